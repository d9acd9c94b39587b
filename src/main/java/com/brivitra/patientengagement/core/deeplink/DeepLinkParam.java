package com.brivitra.patientengagement.core.deeplink;

/**
 * Names of the values passed along with a deep link.
 */
public enum DeepLinkParam {
}
