/*
 * Declares the home page contract: access checks for a UserContext, a URL and web-view fragment,
 * refresh and show calls, and overlay fragments chosen by HomepageOverlayType. A native home view
 * is produced by createHomepageView, and bindHomepageView later takes such a View together with a
 * UserContext and an IPEPerson.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

public interface IHomePageComponentAPI extends IComponentAPI {

    /**
     * Overlay kinds, each paired with an integer id from 0 to 3 that getId returns and fromId
     * matches.
     */
    enum HomepageOverlayType {
        NONE(0),
        USE_DEFAULT_LOGIC(1),
        PROXY_SPLASH_SCREEN(2),
        ONBOARDING_SCREEN(3);

        private int _id;
        HomepageOverlayType(int id) {
            _id = id;
        }

        public int getId() {
            return _id;
        }

        /**
         * Linear scan over values(); an unknown id falls back to NONE rather than null. For
         * example, fromId(3) gives ONBOARDING_SCREEN and fromId(7) gives NONE.
         */
        public static HomepageOverlayType fromId(int id) {
            for(HomepageOverlayType layoutType : HomepageOverlayType.values()) {
                if(layoutType.getId() == id) {
                    return layoutType;
                }
            }
            return NONE;
        }
    }

    Fragment createHomepageOverlayFragment(UserContext userContext, HomepageOverlayType overlayFragmentType, IPEPerson selectedPerson);
    String getHomepageUrl(PatientContext patientContext, Context parentContext);


    /**
     * Three access checks here (this one, getHomepageAccess and getUserHomepageAccess) take the
     * same UserContext argument and differ only by name in this interface.
     */
    ComponentAccessResult getHomepageAccessState(UserContext userContext);

    ComponentAccessResult getHomepageAccess(UserContext userContext);

    void showHomepage(Context context);


    View createHomepageOverlayView(Context context, Fragment containerFragment, UserContext userContext);

    void refreshHomepage(Context context);

    MyChartWebViewFragment createHomepageWebFragment(UserContext userContext, PatientContext patientContext, Context context);

    View createHomepageView(Context context, FragmentActivity containerActivity, UserContext userContext);

    ComponentAccessResult getUserHomepageAccess(UserContext userContext);

    void bindHomepageView(View view, UserContext userContext, IPEPerson person);

}
