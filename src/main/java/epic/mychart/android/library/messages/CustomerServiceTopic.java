/*
 * Customer service topic built on Category, adding only a spinner label and its own Parcel
 * creator.
 */
package epic.mychart.android.library.messages;

import android.os.Parcel;

import epic.mychart.android.library.customobjects.Category;

/**
 * A topic a customer service message can be about (element CustomerServiceTopic): a named choice
 * sent back by its ID.
 */
public class CustomerServiceTopic extends Category {

    public CustomerServiceTopic() {
    }

    /**
     * All parcelled state belongs to Category, so reading is left wholly to it.
     */
    protected CustomerServiceTopic(Parcel in) {
        super(in);
    }

    /**
     * The spinner shows each topic by this text.
     */
    @Override
    public String toString() {
        return getName();
    }

    /**
     * Declared here so unparcelling through this class yields CustomerServiceTopic objects, built
     * by the constructor above.
     */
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
