/*
 * Static helpers. log appends entries to the session's audit log, and openFile starts a viewer for
 * a file and logs that. The rest map categories to names and format money.
 */
package epic.mychart.android.library.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.general.AuditLog;
import epic.mychart.android.library.general.AuditLogItem;
import epic.mychart.android.library.springboard.CustomFeature;

/**
 * Writes the session's audit log, and small helpers around what it logs.
 */
public final class AuditLogger {
    private AuditLogger() {
    }

    /**
     * Appends the entry to the session's audit log; without a logged-in session it is dropped.
     */
    public static void log(AuditLogItem item) {
        AuditLog auditLog = SessionStore.getAuditLog();
        if (auditLog != null) {
            auditLog.add(item);
        }
    }

    /**
     * Opens the file in the app the system picks for its type (from the content when mimeType is
     * null), for a result when forResult is set and the context is an activity.
     */
    public static void openFile(Context context, Uri uri, String mimeType, boolean forResult, int requestCode, CustomFeature.WPFeatureType featureType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // When mimeType is null, the content resolver's guess is used, and that guess may itself
        // be null for an unknown URI.
        intent.setDataAndType(uri, mimeType != null ? mimeType : context.getContentResolver().getType(uri));
        // Lets the receiving app read a content URI that it could not otherwise access.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The entry is logged before the activity starts, so it exists even if no app can open the
        // file. featureType supplies the entry's text through its enum name.
        log(new AuditLogItem(AuditLogItem.LogType.OpenFile, AuditLogItem.CommandActionType.Get, featureType.name()));
        // Only an activity can receive a result; any other context starts the viewer without one.
        if (forResult && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Keeps the order of categories. The list must not be null.
     */
    public static List<String> getCategoryNames(List<Category> categories) {
        List<String> names = new ArrayList<>();
        for (Category category : categories) {
            names.add(category.getName());
        }
        return names;
    }

    /**
     * The amount in the currency format of the session's locale.
     */
    public static String formatCurrency(BigDecimal amount) {
        // For a US locale, an amount of 12.5 gives "$12.50".
        return NumberFormat.getCurrencyInstance(LocaleUtil.getLocale()).format(amount);
    }
}
