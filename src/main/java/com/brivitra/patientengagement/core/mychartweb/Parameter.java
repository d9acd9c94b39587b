package com.brivitra.patientengagement.core.mychartweb;

/**
 * A parameter passed to a portal web page.
 */
public class Parameter {
}
