/*
 * Declares an access check and a fragment factory for happening-soon content, both scoped to a
 * single EncounterContext.
 */
package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;

public interface IHappeningSoonComponentAPI extends IComponentAPI {
    ComponentAccessResult getHappeningSoonAccess(EncounterContext encounterContext);
    Fragment createHappeningSoonFragment(EncounterContext encounterContext);
}
