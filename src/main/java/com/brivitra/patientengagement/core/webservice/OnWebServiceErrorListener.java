package com.brivitra.patientengagement.core.webservice;

/**
 * Receives the error of a component's web service call.
 */
public interface OnWebServiceErrorListener {
}
