package epic.mychart.android.library.customobjects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A named choice the server offers (message subject, payment category), sent back by its ID.
 */
public class Category implements Parcelable {

    private String id;
    private String name;

    public Category() {
    }

    protected Category(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getName() {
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

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
