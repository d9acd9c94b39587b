/*
 * Holds a patient the logged-in user can act for, copied either from the login model's patient
 * entry or from the logged-in user. The account, name, nickname, tags and index never change. The
 * photo is decoded lazily from an image URI through the Context's content resolver and kept until
 * the URI changes or a reload is requested.
 */
package epic.mychart.android.library.general;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import epic.mychart.android.library.api.interfaces.IWPPatient;

/**
 * A patient the logged-in user can access, at its position in the session's patient list.
 */
public class PatientAccess implements IWPPatient {
    private final String accountId;
    private final String name;
    private final String nickname;
    private final List<String> tags;
    /**
     * The position in the session's patient list; -1 for the logged-in user.
     */
    private final int index;
    private Uri imageUri;
    private Bitmap photo;

    public PatientAccess(com.brivitra.patientengagement.authentication.login.models.PatientAccess access, int index) {
        this.accountId = access.getAccountId();
        this.name = access.getName();
        this.nickname = access.getNickname();
        this.tags = access.getTags();
        // The caller supplies the position, so it matches the order of the session's patient list
        // only as far as the caller keeps it so.
        this.index = index;
    }

    /**
     * The logged-in user as a patient.
     */
    public PatientAccess(AuthenticateResponse user) {
        this.accountId = user.getAccountId();
        this.name = user.getName();
        // The logged-in user has no nickname here, so a display name built from it falls back to
        // the name.
        this.nickname = null;
        this.tags = user.getTags();
        this.index = -1;
    }

    @Override
    public String getAccountId() {
        return accountId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getNickname() {
        return nickname;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
        // Dropping the kept photo makes the next getPhoto decode the new image.
        this.photo = null;
    }

    /**
     * The patient's photo, decoded once from the stored image and kept, or null when there is no
     * image.
     *
     * @param reload Decode the image again instead of using the kept photo.
     */
    public Bitmap getPhoto(Context context, boolean reload) {
        if (imageUri == null) {
            return null;
        }
        if (photo == null || reload) {
            try (InputStream in = context.getContentResolver().openInputStream(imageUri)) {
                // openInputStream can return null, and decodeStream returns null for data it
                // cannot decode; try-with-resources closes the stream either way.
                photo = in == null ? null : BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                // A failed read leaves the photo null, so the next call tries to decode it again.
                photo = null;
            }
        }
        return photo;
    }
}
