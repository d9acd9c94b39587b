/*
 * Models a message recipient, filled by parsing, from a component's provider, or from a Parcel.
 * The display name is built lazily from a Context and cached. Until it exists, toString falls back
 * to the raw name, so a list shown before getDisplayName or loadDisplayName runs shows no PCP
 * marking. matches compares two recipients by ID and then by name. All seven fields cross a Parcel
 * in one fixed order, including the cached display name.
 */
package epic.mychart.android.library.messages;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

/**
 * Someone a message can be sent to. {@code id} is what the To field carries; {@code key} is the
 * provider ID behind it, which a provider passed in from elsewhere is matched against.
 */
public class MessageRecipient implements Parcelable {
    private String id = "";
    private String key = "";
    private String name = "";
    private String photoUrl = "";
    private boolean isPcp;
    private OrganizationInfo organization;
    /**
     * Null until loadDisplayName runs; getDisplayName and toString both test for that null.
     */
    private String displayName;

    public MessageRecipient() {
    }

    /**
     * Wraps a provider given by a component.
     */
    public MessageRecipient(IMessagingComponentAPI.IMessageProvider provider) {
        this.id = provider.getId();
        // Both fields get the provider ID, so a provider passed in can be matched by key.
        this.key = provider.getId();
        this.name = provider.getName();
        this.photoUrl = provider.getPhotoUrl();
        this.isPcp = provider.isPcp();
    }

    protected MessageRecipient(Parcel in) {
        id = in.readString();
        key = in.readString();
        name = in.readString();
        photoUrl = in.readString();
        isPcp = in.readByte() != 0;
        // The class loader lets the nested OrganizationInfo be rebuilt; a null organization
        // written by writeParcelable reads back as null.
        organization = in.readParcelable(OrganizationInfo.class.getClassLoader());
        displayName = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public OrganizationInfo getOrganization() {
        return organization;
    }

    public void setOrganization(OrganizationInfo organization) {
        this.organization = organization;
    }

    /**
     * Whether the other recipient is the same person: the same ID, or else the same name.
     */
    public boolean matches(MessageRecipient other) {
        if (other == null) {
            return false;
        }
        // IDs are compared exactly, and only when this one is not blank, so two blank IDs never
        // match on ID.
        if (!StringUtils.isNullOrWhiteSpace(id) && id.equals(other.id)) {
            return true;
        }
        // Different IDs still fall through to the names. Names match after trimming and ignoring
        // case: " Pat " and "pat" match. A blank name on this side never matches.
        return !StringUtils.isNullOrWhiteSpace(name) && other.name != null
                && name.trim().equalsIgnoreCase(other.name.trim());
    }

    /**
     * Builds the name shown for this recipient; a primary care provider is marked as such.
     */
    public void loadDisplayName(Context context) {
        // Recomputes on every call and replaces the cached value; the PCP string is a format
        // resource that takes the name.
        displayName = isPcp ? context.getString(R.string.wp_compose_recipient_pcp, name) : name;
    }

    public String getDisplayName(Context context) {
        if (displayName == null) {
            loadDisplayName(context);
        }
        return displayName;
    }

    /**
     * The recipient spinner lists recipients by this text.
     */
    @Override
    public String toString() {
        return displayName != null ? displayName : name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(key);
        dest.writeString(name);
        dest.writeString(photoUrl);
        dest.writeByte((byte) (isPcp ? 1 : 0));
        dest.writeParcelable(organization, flags);
        dest.writeString(displayName);
    }

    public static final Creator<MessageRecipient> CREATOR = new Creator<MessageRecipient>() {
        @Override
        public MessageRecipient createFromParcel(Parcel in) {
            return new MessageRecipient(in);
        }

        @Override
        public MessageRecipient[] newArray(int size) {
            return new MessageRecipient[size];
        }
    };
}
