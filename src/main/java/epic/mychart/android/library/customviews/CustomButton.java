package epic.mychart.android.library.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button that can look disabled while still taking clicks, so a tap can explain what is missing.
 */
public class CustomButton extends AppCompatButton
{
    private static final float DISABLED_ALPHA = 0.4f;

    public CustomButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Shows the button enabled or disabled without changing whether it is clickable.
     */
    public void setPseudoEnabled(boolean enabled)
    {
        setAlpha(enabled ? 1f : DISABLED_ALPHA);
    }
}
