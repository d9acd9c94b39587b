/*
 * Wraps the topic list of a customer service settings answer; the list starts empty rather than
 * null.
 */
package epic.mychart.android.library.messages;

import java.util.ArrayList;

/**
 * Answer of GetCustomerServiceSettings (element CustomerServiceSettings).
 */
public class CustomerServiceSettingsResponse {
    private ArrayList<CustomerServiceTopic> topics = new ArrayList<>();

    public ArrayList<CustomerServiceTopic> getTopics() {
        return topics;
    }
}
