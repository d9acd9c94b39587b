package epic.mychart.android.library.utilities;

import android.net.Uri;

import java.io.File;

/**
 * URIs of the app's files.
 */
public class UriUtil {

    private UriUtil() {
    }

    /**
     * The URI of the file at path, for a viewer of the given MIME type; null when there is no
     * file or no known type to view it as.
     */
    public static Uri getFileUri(String path, String mimeType) {
        if (path == null || mimeType == null) {
            return null;
        }
        return Uri.fromFile(new File(path));
    }
}
