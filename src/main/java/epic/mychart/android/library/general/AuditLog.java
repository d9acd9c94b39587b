/*
 * Collects audit entries in the order they are added; both methods lock the same object, so adds
 * and reads from different threads do not overlap.
 */
package epic.mychart.android.library.general;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The audit entries of one login session, oldest first.
 */
public class AuditLog {
    private final List<AuditLogItem> items = new ArrayList<>();

    public synchronized void add(AuditLogItem item) {
        items.add(item);
    }

    public synchronized List<AuditLogItem> getItems() {
        // Returns a read-only copy, so entries added later do not appear in a list already handed
        // out.
        return Collections.unmodifiableList(new ArrayList<>(items));
    }
}
