/*
 * Pairs a patient with the UserContext that can see it. The constructor is package-private, so
 * only session code such as ContextProvider.setPatients creates these.
 */
package com.brivitra.patientengagement.core.session;

/**
 * A patient as seen by a logged-in user.
 */
public class PatientContext {
    private final UserContext userContext;
    private final IPEPerson patient;

    PatientContext(UserContext userContext, IPEPerson patient) {
        this.userContext = userContext;
        this.patient = patient;
    }
}
