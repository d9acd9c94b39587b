package epic.mychart.android.library.custominterfaces;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A screen that writes its own (large) send request, e.g. a message with attachments.
 */
public interface ComposeCallbacks {
    /**
     * Whether the request may be sent in chunks as it is written.
     */
    boolean supportsStreaming();

    void writeRequest(OutputStream stream) throws IOException, OutOfMemoryError;
}
