/*
 * Static helpers that both compose test classes use to act like a user. They log in against
 * PortalHost, open the screen, pick from choice dialogs, type, send through the menu, read and
 * dismiss alerts, add attachments through picker results, answer the label dialog, and read what
 * MessageEndpoints recorded. All UI work runs on Robolectric's main looper. Helpers idle it after
 * each click so dialogs and handlers settle, and waitFor keeps running it until asynchronous
 * portal replies arrive. Dialogs are always found as ShadowDialog's latest dialog, so each
 * interaction must finish before the next one starts.
 */
package epic.mychart.android.library.messages;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import epic.mychart.android.library.R;
import portalstub.MessageEndpoints;
import portalstub.PortalHost;

/**
 * Drives the compose screen the way a user does, against the portal stand-in.
 */
final class ComposeTestSupport {

    /**
     * Only static helpers; the class is never instantiated.
     */
    private ComposeTestSupport() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Logs the user in; h2g gives the user the 2019 H2G actions feature first (no such user in the data).
     */
    static void login(String username, boolean h2g) throws Exception {
        // Marks external storage as mounted before every login, so code that checks the storage
        // state sees it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        if (h2g) {
            // Edits the matching user record in the portal data before logging in. The OR keeps
            // the user's other feature bits, and a matched record must have Features2019 or
            // getAsLong fails.
            for (JsonElement user : PortalHost.server().data().getAsJsonArray("users")) {
                JsonObject entry = user.getAsJsonObject();
                if (entry.get("Username").getAsString().equals(username)) {
                    entry.addProperty("Features2019", entry.get("Features2019").getAsLong() | 2);
                }
            }
        }
        PortalHost.login(context(), username);
    }

    /**
     * Runs the main looper until the condition holds (background requests answer meanwhile).
     */
    static void waitFor(BooleanSupplier condition) {
        // Fails with "timed out" when runUntil gives up before the condition holds.
        assertTrue("timed out", PortalHost.runUntil(condition));
    }

    static ActivityController<ComposeActivity> open(Intent intent) {
        // setup takes the activity through create, start and resume to visible.
        ActivityController<ComposeActivity> controller = Robolectric.buildActivity(ComposeActivity.class, intent).setup();
        ComposeActivity activity = controller.get();
        // Either outcome ends the wait, so a load error that keeps the form hidden returns a
        // controller instead of timing out.
        waitFor(() -> activity.findViewById(R.id.Compose_Parent).getVisibility() == View.VISIBLE
                || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return controller;
    }

    /**
     * Clicks the view that opens a choice dialog and picks the item with the given text.
     */
    static void choose(ComposeActivity activity, int viewId, String item) {
        choose(activity.findViewById(viewId), item);
    }

    static void choose(View view, String item) {
        // The click posts the dialog, and idling the looper shows it. The latest dialog is then
        // cast to AlertDialog and searched.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are compared by their text, and the first match wins; the test fails when no
            // item matches.
            if (String.valueOf(list.getAdapter().getItem(i)).equals(item)) {
                // Builds a fresh item view to click and passes the position as the id.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no item " + item);
    }

    /**
     * Picks the recipient and subject and types the message.
     */
    static void fill(ComposeActivity activity, String to, String subject, String body) {
        choose(activity, R.id.Compose_ToButton, to);
        choose(activity, R.id.Compose_SubjectButton, subject);
        type(activity, R.id.Compose_Message, body);
    }

    static void type(ComposeActivity activity, int viewId, String text) {
        ((TextView) activity.findViewById(viewId)).setText(text);
    }

    static String text(ComposeActivity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    static void send(ComposeActivity activity) {
        // Invokes the Send options-menu item. Idling runs only the work already posted, so portal
        // replies may still be pending and callers wait through alertMessage or waitForSent.
        shadowOf(activity).clickMenuItem(R.id.ComposeMenu_Send);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * @return the message of the latest dialog, waiting until one is showing.
     */
    static String alertMessage() {
        // The latest dialog may be one dismissed earlier, so the wait also requires it to be
        // showing. That makes the helper wait for a new alert.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // A standard AlertDialog shows its message in android.R.id.message.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertNotNull(message);
        return message.getText().toString();
    }

    static void dismissAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Adds a file through the add slot, the chooser dialog and the picker's answer.
     */
    static void attach(ComposeActivity activity, String chooserItem, File file) {
        ViewGroup thumbnails = activity.findViewById(R.id.Compose_AttachmentList);
        // The last child of the attachment list is taken as the add slot.
        choose(thumbnails.getChildAt(thumbnails.getChildCount() - 1), chooserItem);
        // Takes the picker the chooser started and answers it with the file's URI as the result
        // data.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(picker);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * A real (tiny) image in the given format: the screen decodes it for the thumbnail.
     */
    static byte[] image(String format) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // ImageIO writes a 4×4 RGB image in the named format, so the bytes carry that format's
        // real header and decode for the thumbnail.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), format, bytes);
        return bytes.toByteArray();
    }

    static File file(String name, byte[] content) throws IOException {
        // Files go in the app's cache directory; writing the same name again overwrites the file.
        File file = new File(context().getCacheDir(), name);
        Files.write(file.toPath(), content);
        return file;
    }

    /**
     * Answers the label dialog that follows an added attachment (null label: cancel).
     */
    static void label(String label) {
        // The wait requires a showing dialog that contains an EditText, which tells the label
        // dialog apart from the chooser.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && findEditText(ShadowDialog.getLatestDialog().getWindow().getDecorView()) != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // null presses the negative button; any other value, even an empty string, is typed and
        // confirmed with the positive button.
        if (label == null) {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        } else {
            findEditText(dialog.getWindow().getDecorView()).setText(label);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first EditText in the view tree, or null.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static MessageEndpoints.SentMessage lastSent() {
        List<MessageEndpoints.SentMessage> sent = MessageEndpoints.sentMessages();
        // The most recent recorded request, or null when none was recorded.
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }

    static MessageEndpoints.SentMessage waitForSent(int count) {
        // count is the total recorded so far, and the most recent request is returned, not the
        // count-th one.
        waitFor(() -> MessageEndpoints.sentMessages().size() >= count);
        return lastSent();
    }

    /**
     * A provider as another component hands it over.
     */
    static IMessagingComponentAPI.IMessageProvider provider(String id, String name, PEOrganizationInfo organization) {
        // Only the id, name and organization vary. The provider reports an unencrypted id, is not
        // a PCP and has no photo or out-of-contact date.
        return new IMessagingComponentAPI.IMessageProvider() {
            public PEOrganizationInfo getPEOrganizationForMessage() { return organization; }
            public boolean isIdEncrypted() { return false; }
            public boolean isPcp() { return false; }
            public String getPcpType() { return ""; }
            public String getId() { return id; }
            public String getName() { return name; }
            public String getPhotoUrl() { return ""; }
            public Date getOutOfContactEndDate() { return null; }
        };
    }
}
