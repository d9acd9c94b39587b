package epic.mychart.android.library.utilities;

import androidx.annotation.Nullable;

/**
 * Object representing a value stored in the Session.
 */
public class SessionValue {
    // The value represented by this object.
    private Object value;

    /**
     * Wrapping lets a key hold null and still be present in the session map.
     */
    public SessionValue(@Nullable Object value) {
        setValue(value);
    }

    /**
     * Gets the stored {@link Object}.
     * @return The stored {@link Object}.
     */
    public Object getValue() {
        return value;
    }

    /**
     * Sets the value of this session entry.
     * @param value The value to set.
     */
    public void setValue(@Nullable Object value) {
        this.value = value;
    }
}
