package com.brivitra.patientengagement.core.mychartweb;

import androidx.fragment.app.Fragment;

/**
 * A screen of the portal's web pages inside the app.
 */
public class MyChartWebViewFragment extends Fragment {
    /**
     * How the button back into the app is drawn.
     */
    public enum ButtonStyle {
    }
}
