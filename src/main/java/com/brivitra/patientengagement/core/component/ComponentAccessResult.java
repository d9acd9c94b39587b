package com.brivitra.patientengagement.core.component;

/**
 * The answer of a component's access check.
 */
public final class ComponentAccessResult {
}
