package epic.mychart.android.library.customobjects;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import epic.mychart.android.library.messages.Attachment;

/**
 * A file the user picked or captured for an attachment. Its source is the local file it can be
 * read from; a shared document has none until it is copied ({@link #setSource}).
 */
public class ChosenFile {
    private final Context context;
    private final StoredFile storedFile;
    private String source;
    private Attachment.AttachmentType attachmentType;

    public ChosenFile(Context context, StoredFile storedFile) {
        this.context = context.getApplicationContext();
        this.storedFile = storedFile;
        this.source = storedFile.getPath();
    }

    /**
     * The local file path, or null while a shared document is not copied.
     */
    public String getSource() {
        return source;
    }

    /**
     * Sets the local copy the file is read from from now on.
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * The file's name (with its extension).
     */
    public String getName() {
        return storedFile.getName();
    }

    /**
     * The extension, lower case, "" for none.
     */
    public String getExtension() {
        String name = getName();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    public long getSize() {
        return source != null ? new File(source).length() : storedFile.getSize();
    }

    public InputStream openInputStream() throws IOException {
        if (source != null) {
            return new FileInputStream(source);
        }
        InputStream stream = context.getContentResolver().openInputStream(storedFile.getUri(context));
        if (stream == null) {
            throw new IOException("Cannot read " + getName());
        }
        return stream;
    }

    public Attachment.AttachmentType getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(Attachment.AttachmentType attachmentType) {
        this.attachmentType = attachmentType;
    }
}
