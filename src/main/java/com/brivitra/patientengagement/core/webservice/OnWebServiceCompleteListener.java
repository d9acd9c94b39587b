package com.brivitra.patientengagement.core.webservice;

/**
 * Receives the result of a component's web service call.
 */
public interface OnWebServiceCompleteListener<T> {
}
