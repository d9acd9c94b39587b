/*
 * Answers questions about the device's storage and cameras, and copies chosen files into app
 * folders. copyFile hands each copy to one shared background thread, so copies run one at a time
 * in the order they were asked for. It reports back through the callback: onFileReady on that
 * thread, then onFileDone or onFileError posted to the main looper. The other methods are single
 * checks that need no setup.
 */
package epic.mychart.android.library.utilities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.brivitra.patientengagement.core.utilities.file.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import epic.mychart.android.library.custominterfaces.FileCopyCallback;
import epic.mychart.android.library.customobjects.ChosenFile;

/**
 * What the device offers (storage, camera) and file work on it.
 */
public final class DeviceUtil {

    /**
     * A single daemon thread means copies never overlap, and a pending copy does not keep the
     * process from exiting.
     */
    private static final Executor FILE_EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "DeviceUtil");
        thread.setDaemon(true);
        return thread;
    });

    private DeviceUtil() {
    }

    public static boolean isExternalStorageAvailable() {
        // Only a mounted, writable state counts; a read-only mount gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean hasCamera(Context context) {
        // FEATURE_CAMERA_ANY is true for a camera facing either way or an external one.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * @return true when a camera can be opened to capture photos or videos.
     */
    @SuppressWarnings("deprecation")
    public static boolean canCaptureMedia() {
        return Camera.getNumberOfCameras() > 0;
    }

    /**
     * Deletes the app's temporary files: copies of chosen files and capture targets.
     */
    public static void deleteTempFiles(Context context) {
        FileUtil.deleteCachedFiles(context);
        FileUtil.deleteTemporaryFiles(context);
    }

    /**
     * Copies the chosen file into the folder of the file type on a background thread and makes the
     * copy its source. The callback hears onFileReady on that thread once the copy is written, then
     * onFileDone, or onFileError, on the main thread.
     */
    public static void copyFile(Context context, ChosenFile chosenFile, FileUtil.FileType fileType, FileCopyCallback callback) {
        // The task runs after this method returns, so it holds the application context rather than
        // a caller context that may be short-lived.
        Context appContext = context.getApplicationContext();
        // Bound to the main looper, so posting from the background thread delivers the callbacks
        // on the main thread.
        Handler main = new Handler(Looper.getMainLooper());
        FILE_EXECUTOR.execute(() -> {
            try {
                File directory = fileType.getDirectory(appContext);
                if (directory == null) {
                    // A missing folder takes the same path as a failed read or write: onFileError
                    // on the main thread.
                    throw new IOException("No folder for " + fileType);
                }
                // A random name keeps copies of same-named files apart and keeps the extension,
                // e.g. "<uuid>.pdf" for a PDF.
                File copy = new File(directory, UUID.randomUUID() + "." + chosenFile.getExtension());
                try (InputStream in = chosenFile.openInputStream(); OutputStream out = new FileOutputStream(copy)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                // Both streams are closed by this point, so the new source names a complete file.
                chosenFile.setSource(copy.getPath());
                callback.onFileReady(chosenFile);
                main.post(() -> callback.onFileDone(chosenFile));
            } catch (IOException e) {
                main.post(() -> callback.onFileError(e));
            }
        });
    }
}
