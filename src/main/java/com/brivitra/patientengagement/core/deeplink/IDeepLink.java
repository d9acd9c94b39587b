package com.brivitra.patientengagement.core.deeplink;

/**
 * A parsed deep link.
 */
public interface IDeepLink {
}
