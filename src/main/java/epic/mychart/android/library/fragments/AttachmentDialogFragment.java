/*
 * Builds the list of attachment sources from flags stored in the fragment's arguments and passes
 * it to FileUtil to create the dialog. The chosen source reaches the host activity through that
 * dialog, and a cancel reaches it through onCancel. The flags live in the arguments bundle, so a
 * recreated fragment rebuilds the same choices.
 */
package epic.mychart.android.library.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.utilities.file.FileChooserType;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog offering the ways to add an attachment (choose or capture a photo or video, as allowed).
 * The host activity, a {@link FileUtil.FileChooserTypeSelectionListener}, receives the choice.
 */
public class AttachmentDialogFragment extends DialogFragment {
    private static final String ARG_CAPTURE = "allowCapture";
    private static final String ARG_PHOTOS = "allowPhotos";
    private static final String ARG_VIDEOS = "allowVideos";

    /**
     * @param allowCapture Whether capture choices join the photo and video choices.
     * @param cancelable   Whether back or a tap outside closes the dialog.
     */
    public static AttachmentDialogFragment newInstance(boolean allowCapture, boolean allowPhotos, boolean allowVideos, boolean cancelable) {
        AttachmentDialogFragment fragment = new AttachmentDialogFragment();
        // Arguments, not fields, hold the flags, so they are restored when the framework recreates
        // the fragment.
        Bundle args = new Bundle();
        args.putBoolean(ARG_CAPTURE, allowCapture);
        args.putBoolean(ARG_PHOTOS, allowPhotos);
        args.putBoolean(ARG_VIDEOS, allowVideos);
        fragment.setArguments(args);
        // This is the DialogFragment setting, so it covers both back and outside taps for the
        // dialog the fragment shows.
        fragment.setCancelable(cancelable);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        boolean capture = args.getBoolean(ARG_CAPTURE);
        // With every flag on, the order is ImageChooser, ImageTaker, VideoChooser, VideoTaker.
        // Capture adds a taker only next to an allowed type, and with neither type allowed the
        // list is empty.
        List<FileChooserType> choices = new ArrayList<>();
        if (args.getBoolean(ARG_PHOTOS)) {
            choices.add(FileChooserType.ImageChooser);
            if (capture) {
                choices.add(FileChooserType.ImageTaker);
            }
        }
        if (args.getBoolean(ARG_VIDEOS)) {
            choices.add(FileChooserType.VideoChooser);
            if (capture) {
                choices.add(FileChooserType.VideoTaker);
            }
        }
        return FileUtil.createFileChooserDialog(requireActivity(), choices);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Nothing is reported when the fragment is detached (getActivity is null) or the activity
        // does not implement the listener.
        if (getActivity() instanceof FileUtil.FileChooserTypeSelectionListener) {
            ((FileUtil.FileChooserTypeSelectionListener) getActivity()).onUserCanceledTypeSelection();
        }
    }
}
