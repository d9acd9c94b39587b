/*
 * Runs the attachment flow for an activity that implements FileChooserTypeSelectionListener.
 * showFileChooserDialog lists the allowed types, and a tap goes to onTypeChosen. A camera type
 * without the permission first requests it, using the type's value as the request code. The
 * activity must pass its permission result to handlePermissionsResult, which maps the code back
 * and calls onUserChoseType. The activity then builds a capture or chooser intent here. Files live
 * in one cache folder, and the capture_ prefix is all that separates capture targets from cached
 * files when deleting.
 */
package com.brivitra.patientengagement.core.utilities.file;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.UserContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Choosing, capturing and keeping files for attachments.
 */
public class FileUtil {

    /**
     * Prefix of capture targets: files made for the camera to write into.
     */
    public static final String TEMPORARY_PREFIX = "capture_";

    /**
     * Where the app keeps files.
     */
    public enum FileType {
        /** The app's private cache: chosen files copied for sending, capture targets. */
        MYCHART_INTERNAL_CACHE("attachments");

        /**
         * Subfolder name inside the context's cache directory.
         */
        private final String folder;

        FileType(String folder) {
            this.folder = folder;
        }

        /**
         * @return The folder, made when missing; null when it can't be made.
         */
        public File getDirectory(Context context) {
            File directory = new File(context.getCacheDir(), folder);
            // mkdirs runs only when the folder is missing. A plain file with the same name makes
            // mkdirs fail, so null is returned.
            return directory.isDirectory() || directory.mkdirs() ? directory : null;
        }
    }

    /**
     * The host of a chooser dialog learns what the user picked.
     */
    public interface FileChooserTypeSelectionListener {
        /**
         * Receives the final type, only after the camera permission has been granted where one is
         * needed.
         */
        void onUserChoseType(FileChooserType chooserType);

        /**
         * Called only when the dialog is cancelled; choosing an item never calls it.
         */
        void onUserCanceledTypeSelection();
    }

    private FileUtil() {
    }

    /**
     * Shows the given choices (in the order of {@link FileChooserType}) to an activity that is a
     * {@link FileChooserTypeSelectionListener}.
     */
    public static void showFileChooserDialog(Activity activity, Collection<FileChooserType> choices) {
        createFileChooserDialog(activity, choices).show();
    }

    public static AlertDialog createFileChooserDialog(Activity activity, Collection<FileChooserType> choices) {
        // The cast happens while the dialog is built, so an activity that is not a listener throws
        // ClassCastException before anything is shown.
        FileChooserTypeSelectionListener listener = (FileChooserTypeSelectionListener) activity;
        List<FileChooserType> types = new ArrayList<>();
        // Walking the enum, not the collection, fixes the order and drops duplicates: choices
        // {VideoTaker, ImageChooser} show ImageChooser first.
        for (FileChooserType type : FileChooserType.values()) {
            if (choices.contains(type)) {
                types.add(type);
            }
        }
        // Labels share indexes with types, so the tapped position `which` maps straight back to
        // its type.
        CharSequence[] labels = new CharSequence[types.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = activity.getString(types.get(i).getLabelResId());
        }
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.wp_core_filechooser_title)
                .setItems(labels, (dialog, which) -> onTypeChosen(activity, types.get(which)))
                .setOnCancelListener(dialog -> listener.onUserCanceledTypeSelection())
                .create();
    }

    /**
     * Hands the chosen type to the activity; a camera type first asks for the camera permission
     * when it is not granted, and the permission result continues in
     * {@link #handlePermissionsResult}.
     */
    private static void onTypeChosen(Activity activity, FileChooserType type) {
        // Non-camera types skip the check. For ImageTaker the request code is 7102, which
        // handlePermissionsResult later maps back.
        if (type.usesCamera() && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, type.getValue());
        } else {
            ((FileChooserTypeSelectionListener) activity).onUserChoseType(type);
        }
    }

    /**
     * Continues a choice that waited for a permission: granted goes on to the activity's
     * onUserChoseType, denied tells the user. Request codes of other requests are ignored.
     *
     * @param userContext The signed-in user; a result arriving without one is dropped.
     */
    public static void handlePermissionsResult(int requestCode, String[] permissions, int[] grantResults, Activity activity, UserContext userContext) {
        // Codes of other permission requests give null and are left alone.
        FileChooserType type = FileChooserType.fromValue(requestCode);
        // With no user context, the result is dropped without a toast.
        if (type == null || userContext == null) {
            return;
        }
        // An empty result array counts as denied; [GRANTED] passes, but [] does not.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            // Every listed permission must be granted.
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            ((FileChooserTypeSelectionListener) activity).onUserChoseType(type);
        } else {
            Toast.makeText(activity, R.string.wp_core_filechooser_permissiondenied, Toast.LENGTH_SHORT).show();
        }
    }

    public static Intent getImageCaptureIntent(Uri output) {
        return getCaptureIntent(MediaStore.ACTION_IMAGE_CAPTURE, output);
    }

    public static Intent getVideoCaptureIntent(Uri output) {
        return getCaptureIntent(MediaStore.ACTION_VIDEO_CAPTURE, output);
    }

    private static Intent getCaptureIntent(String action, Uri output) {
        Intent intent = new Intent(action);
        // The camera app writes straight into the given URI.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // Lets the receiving app read and write the output URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * A picker of images with the given extensions.
     */
    public static Intent getImageChooserIntent(String[] extensions) {
        return getChooserIntent("image/*", extensions);
    }

    public static Intent getVideoChooserIntent(String[] extensions) {
        return getChooserIntent("video/*", extensions);
    }

    /**
     * The wildcard type opens the picker, and EXTRA_MIME_TYPES narrows it to the listed
     * extensions.
     */
    private static Intent getChooserIntent(String type, String[] extensions) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(type);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        List<String> mimeTypes = new ArrayList<>();
        for (String extension : extensions) {
            // Locale.US makes "JPG" become "jpg" whatever the device locale. Unknown extensions
            // give null and are skipped, and "jpg" with "jpeg" adds image/jpeg only once.
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
            if (mimeType != null && !mimeTypes.contains(mimeType)) {
                mimeTypes.add(mimeType);
            }
        }
        // When no extension maps, no filter is added and the picker offers every file of the
        // wildcard type.
        if (!mimeTypes.isEmpty()) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toArray(new String[0]));
        }
        return intent;
    }

    /**
     * Deletes the files kept in the cache (chosen files copied for sending).
     */
    public static void deleteCachedFiles(Context context) {
        deleteFiles(context, false);
    }

    /**
     * Deletes the capture targets.
     */
    public static void deleteTemporaryFiles(Context context) {
        deleteFiles(context, true);
    }

    private static void deleteFiles(Context context, boolean temporary) {
        // Creates the folder if it is missing, even though the call is only deleting.
        File directory = FileType.MYCHART_INTERNAL_CACHE.getDirectory(context);
        File[] files = directory == null ? null : directory.listFiles();
        // A missing or uncreatable folder, or a failed listing, deletes nothing.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Deletes a file only when having the prefix matches the flag: "capture_1.jpg" goes
            // only when temporary is true, "report.pdf" only when false.
            if (file.getName().startsWith(TEMPORARY_PREFIX) == temporary) {
                file.delete();
            }
        }
    }
}
