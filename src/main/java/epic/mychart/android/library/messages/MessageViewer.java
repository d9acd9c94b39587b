/*
 * Models one message viewer, identified by WPR, with a name and a default flag, and moves it
 * through a Parcel.
 */
package epic.mychart.android.library.messages;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A person who can see the patient's messages (element MessageViewer).
 */
public class MessageViewer implements Parcelable {
    /**
     * WPR and name start empty rather than null.
     */
    private String wpr = "";
    private String name = "";
    /**
     * Whether the viewer sees new messages unless the patient takes them off.
     */
    private boolean isDefault;

    public MessageViewer() {
    }

    protected MessageViewer(Parcel in) {
        wpr = in.readString();
        name = in.readString();
        // The flag travels as one byte, 1 or 0, as writeToParcel stores it; the three reads follow
        // the write order.
        isDefault = in.readByte() != 0;
    }

    public String getWpr() {
        return wpr;
    }

    public String getName() {
        return name;
    }

    public boolean isDefault() {
        return isDefault;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(wpr);
        dest.writeString(name);
        dest.writeByte((byte) (isDefault ? 1 : 0));
    }

    public static final Creator<MessageViewer> CREATOR = new Creator<MessageViewer>() {
        @Override
        public MessageViewer createFromParcel(Parcel in) {
            return new MessageViewer(in);
        }

        @Override
        public MessageViewer[] newArray(int size) {
            return new MessageViewer[size];
        }
    };
}
