/*
 * Holds the server's attachment limits and answers whether a file's extension is allowed for
 * images or videos. Extensions are compared case-insensitively against the part after the last
 * dot. A kind counts as allowed only when it has both an extension list and a positive size limit.
 * Parcel support writes and reads the five fields in one fixed order, which the two methods must
 * keep in step.
 */
package epic.mychart.android.library.messages;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The server's rules for message attachments (element AttachmentSettings): how many, which file
 * extensions and how large (bytes) images and videos may be.
 */
public class AttachmentSettings implements Parcelable {
    private int maxAttachments;
    private long maxImageSize;
    private long maxVideoSize;
    /**
     * Start as empty lists so allowsImages and isAllowed work on a fresh object.
     */
    private ArrayList<String> imageExtensions = new ArrayList<>();
    private ArrayList<String> videoExtensions = new ArrayList<>();

    public AttachmentSettings() {
    }

    protected AttachmentSettings(Parcel in) {
        maxAttachments = in.readInt();
        maxImageSize = in.readLong();
        maxVideoSize = in.readLong();
        // Reads the lists back in the form writeStringList wrote them.
        imageExtensions = in.createStringArrayList();
        videoExtensions = in.createStringArrayList();
    }

    public int getMaxAttachments() {
        return maxAttachments;
    }

    public long getMaxImageSize() {
        return maxImageSize;
    }

    public long getMaxVideoSize() {
        return maxVideoSize;
    }

    public List<String> getImageExtensions() {
        return imageExtensions;
    }

    public List<String> getVideoExtensions() {
        return videoExtensions;
    }

    /**
     * Images are allowed when at least one extension and a size above 0 are.
     */
    public boolean allowsImages() {
        return !imageExtensions.isEmpty() && maxImageSize > 0;
    }

    public boolean allowsVideos() {
        // Same rule as allowsImages, for videos.
        return !videoExtensions.isEmpty() && maxVideoSize > 0;
    }

    /**
     * @param fileName A file name or a bare extension.
     */
    public boolean isImageExtensionAllowed(String fileName) {
        return isAllowed(fileName, imageExtensions);
    }

    public boolean isVideoExtensionAllowed(String fileName) {
        return isAllowed(fileName, videoExtensions);
    }

    private static boolean isAllowed(String fileName, List<String> extensions) {
        if (fileName == null) {
            return false;
        }
        // lastIndexOf gives -1 when there is no dot, so the whole string is used. "photo.JPG"
        // gives "jpg", "jpg" stays "jpg", and "a.tar.gz" gives "gz". Locale.US keeps lowercasing
        // the same on devices set to other languages.
        String extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        for (String allowed : extensions) {
            // Both sides are lowercased, so the server list may use any case.
            if (allowed.toLowerCase(Locale.US).equals(extension)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(maxAttachments);
        dest.writeLong(maxImageSize);
        dest.writeLong(maxVideoSize);
        dest.writeStringList(imageExtensions);
        dest.writeStringList(videoExtensions);
    }

    public static final Creator<AttachmentSettings> CREATOR = new Creator<AttachmentSettings>() {
        @Override
        public AttachmentSettings createFromParcel(Parcel in) {
            return new AttachmentSettings(in);
        }

        @Override
        public AttachmentSettings[] newArray(int size) {
            return new AttachmentSettings[size];
        }
    };
}
