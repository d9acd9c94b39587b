package epic.mychart.android.library.messages;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A topic a customer service message can be about (element CustomerServiceTopic).
 */
public class CustomerServiceTopic implements Parcelable {
    private String id = "";
    private String name = "";

    public CustomerServiceTopic() {
    }

    protected CustomerServiceTopic(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The spinner shows each topic by this text.
     */
    @Override
    public String toString() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    public static final Creator<CustomerServiceTopic> CREATOR = new Creator<CustomerServiceTopic>() {
        @Override
        public CustomerServiceTopic createFromParcel(Parcel in) {
            return new CustomerServiceTopic(in);
        }

        @Override
        public CustomerServiceTopic[] newArray(int size) {
            return new CustomerServiceTopic[size];
        }
    };
}
