package com.brivitra.patientengagement.core.deeplink;

/**
 * Options for navigating a deep link.
 */
public enum DeepLinkOption {
}
