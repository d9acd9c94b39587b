/*
 * Keys under which ComponentAPIProvider caches each component it has found.
 */
package com.brivitra.patientengagement.core.component;

/**
 * Names the installed components.
 */
public enum ComponentAPIKey {
    MyChartNow
}
