package epic.mychart.android.library.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.messages.MessageRecipient;

import java.io.InputStream;
import java.net.URL;

/**
 * Shows a provider's photo: the placeholder picture until the photo at the provider's photo URL
 * has loaded.
 */
public class ProviderImageView extends AppCompatImageView {

    public ProviderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProvider(MessageRecipient provider, String name) {
        setContentDescription(name);
        setImageResource(R.drawable.wp_provider_image);
        String photoUrl = provider.getPhotoUrl();
        setTag(photoUrl);
        if (photoUrl == null || !photoUrl.startsWith("http")) {
            return;
        }
        new Thread(() -> {
            try (InputStream stream = new URL(photoUrl).openStream()) {
                Bitmap photo = BitmapFactory.decodeStream(stream);
                post(() -> {
                    // Only if no other provider was set meanwhile.
                    if (photo != null && photoUrl.equals(getTag())) {
                        setImageBitmap(photo);
                    }
                });
            } catch (Exception e) {
                // The placeholder stays.
            }
        }).start();
    }
}
