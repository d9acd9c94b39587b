/*
 * Holds a springboard feature's link key. WPFeatureType names where a feature opens, and APP is
 * its only value.
 */
package epic.mychart.android.library.springboard;

/**
 * A feature the organization adds to the springboard.
 */
public class CustomFeature {
    /**
     * Where a feature opens.
     */
    public enum WPFeatureType {
        APP
    }

    private String linkKey;

    public String getLinkKey() {
        return linkKey;
    }
}
