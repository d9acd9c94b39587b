/*
 * Represents a file picked for a new message and makes its preview thumbnail. The ChosenFile
 * constructor copies path, extension and type, then builds the thumbnail at once through
 * getBitmap, and later calls reuse the cached bitmap. Only path, extension, type and label cross a
 * Parcel, so an unparcelled copy rebuilds its thumbnail on its first getBitmap call, which needs a
 * Context. writeToParcel and the Parcel constructor must write and read those four values in the
 * same order.
 */
package epic.mychart.android.library.messages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ChosenFile;

/**
 * A file attached to a new message: the local file, its extension (the FileType sent), its type,
 * the label the user gave it and a thumbnail.
 */
public class Attachment implements Parcelable {

    public enum AttachmentType {
        IMAGE,
        VIDEO,
        PDF
    }

    private final String path;
    private final String fileType;
    private final AttachmentType attachmentType;
    private String label = "";
    private Bitmap bitmap;
    /**
     * Set as soon as any thumbnail attempt has run, so a null result (a PDF, or a file that won't
     * decode) is not retried on later calls.
     */
    private boolean thumbnailMade;

    /**
     * Builds the attachment and its thumbnail (reads the file: call off the main thread).
     */
    public Attachment(Context context, ChosenFile chosenFile) {
        this.path = chosenFile.getSource();
        this.fileType = chosenFile.getExtension();
        this.attachmentType = chosenFile.getAttachmentType();
        getBitmap(context);
    }

    protected Attachment(Parcel in) {
        path = in.readString();
        fileType = in.readString();
        // The type travels as its ordinal, so both sides need the same AttachmentType order.
        attachmentType = AttachmentType.values()[in.readInt()];
        label = in.readString();
    }

    public String getPath() {
        return path;
    }

    /**
     * The file's extension, e.g. "jpg".
     */
    public String getFileType() {
        return fileType;
    }

    public AttachmentType getAttachmentType() {
        return attachmentType;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * The thumbnail, made on first use; null when the file gives none (e.g. a PDF).
     */
    public Bitmap getBitmap(Context context) {
        if (!thumbnailMade) {
            thumbnailMade = true;
            // Target edge in pixels, taken from a dimension resource and rounded to an int.
            int side = Math.round(context.getResources().getDimension(R.dimen.wp_compose_attachmentside));
            if (attachmentType == AttachmentType.IMAGE) {
                bitmap = decodeSampled(side);
            } else if (attachmentType == AttachmentType.VIDEO) {
                bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
            }
        }
        return bitmap;
    }

    private Bitmap decodeSampled(int side) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the width and height into options, without decoding pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while both edges, divided by the next sample, stay at least side.
        // Example: side 100 and a 1000x800 image go 2, 4, 8, then stop because 1000/16 is 62, so
        // the decode is 125x100. When side is 0, sample stays 1.
        while (side > 0 && options.outWidth / (sample * 2) >= side && options.outHeight / (sample * 2) >= side) {
            sample *= 2;
        }
        // Second pass decodes the pixels at the chosen power-of-two reduction.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(fileType);
        dest.writeInt(attachmentType.ordinal());
        dest.writeString(label);
    }

    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };
}
