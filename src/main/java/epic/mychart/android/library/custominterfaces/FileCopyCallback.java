package epic.mychart.android.library.custominterfaces;

import java.io.IOException;

import epic.mychart.android.library.customobjects.ChosenFile;

/**
 * Progress of copying a chosen file into the app's cache (called on a background thread for
 * onFileReady, on the main thread for onFileError and onFileDone).
 */
public interface FileCopyCallback {
    /**
     * The copy is written; the file's source now is the copy.
     */
    void onFileReady(ChosenFile updatedChosenFile);

    void onFileError(IOException e);

    void onFileDone(ChosenFile updatedChosenFile);
}
