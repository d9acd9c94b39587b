/*
 * Stateless check that hands the provider photo question straight to the session store, so the
 * answer follows whatever session that store holds.
 */
package epic.mychart.android.library.images;

import epic.mychart.android.library.utilities.SessionStore;

/**
 * Which picture features the session's server offers.
 */
public class ImageFeatures {

    private ImageFeatures() {
    }

    /**
     * Whether providers are shown with their photos.
     */
    public static boolean areProviderImagesEnabled() {
        return SessionStore.hasProviderPhotos();
    }
}
