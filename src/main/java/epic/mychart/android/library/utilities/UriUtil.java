/*
 * Turns an app file's path into the file URI a viewer opens.
 */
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
     * The URI a viewer opens the file at path through.
     *
     * @param mimeType The type the file is viewed as; a file URI carries none, so viewers read it
     *                 from the file's extension, which the app's files keep.
     */
    public static Uri getFileUri(String path, String mimeType) {
        return Uri.fromFile(new File(path));
    }
}
