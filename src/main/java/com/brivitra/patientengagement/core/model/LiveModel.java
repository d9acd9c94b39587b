package com.brivitra.patientengagement.core.model;

/**
 * Data a component view observes.
 */
public class LiveModel {
}
