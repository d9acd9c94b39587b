/*
 * Recipient spinner that keeps a provider picture in step with the chosen entry.
 */
package epic.mychart.android.library.messages;

import android.widget.TextView;

import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.customviews.SelectionSpinner;

/**
 * Spinner of message recipients that shows the chosen recipient's picture next to it.
 */
public class RecipientSpinner extends SelectionSpinner<MessageRecipient> {
    private final ProviderImageView imageView;

    public RecipientSpinner(TextView view, int promptResId, ProviderImageView imageView) {
        super(view, promptResId);
        this.imageView = imageView;
    }

    public ProviderImageView getImageView() {
        return imageView;
    }

    @Override
    public void setSelectedIndex(int index) {
        // The base class records the choice first, so getSelectedItem returns the new entry; when
        // it returns null, the picture keeps its last provider.
        super.setSelectedIndex(index);
        MessageRecipient recipient = getSelectedItem();
        if (recipient != null) {
            // The label is the recipient's toString: the display name if loaded, else the raw
            // name.
            imageView.setProvider(recipient, recipient.toString());
        }
    }
}
