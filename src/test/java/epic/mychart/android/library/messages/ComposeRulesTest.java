/*
 * Robolectric tests of the rules the compose screen rests on. They cover how a reply's quote is
 * protected and what is saved across recreation, how chosen attachments are refused, how
 * unlabelled attachments are numbered against the three-slot limit, and the signature, viewer and
 * single-topic rules. The screen tests use the ComposeTestSupport helpers against PortalHost. The
 * signature and viewer tests call FileSignatureChecker and ViewerUtil directly and need no login.
 */
package epic.mychart.android.library.messages;

import static epic.mychart.android.library.messages.ComposeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ChosenFile;
import epic.mychart.android.library.customobjects.StoredFile;
import epic.mychart.android.library.messages.Message.MessageType;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.FileSignatureChecker;
import portalstub.MessageEndpoints;
import portalstub.PortalHost;

/**
 * The rules the compose jobs rest on: reply text, attachment checks, numbering and limits,
 * file signatures, viewer defaults, a single customer service topic.
 */
@RunWith(RobolectricTestRunner.class)
public class ComposeRulesTest {
    /**
     * The allowed image types in the exact form the screen's refusal alerts print them.
     */
    private static final String IMAGE_TYPES = "jpg, jpeg, png, gif";

    @After
    public void tearDown() {
        PortalHost.stop();
    }

    @Test
    public void replyKeepsTheQuoteIntactAndSavesOnlyTheTypedText() throws Exception {
        login("alice", false);
        ArrayList<MessageRecipient> from = new ArrayList<>();
        // This provider carries a null organization.
        from.add(new MessageRecipient(provider("REC-LEE", "Dr. Ann Lee", null)));
        // The subject already starts with "Re: ", and the assertion below shows it is not prefixed
        // a second time.
        ActivityController<ComposeActivity> controller = open(ComposeActivity.createBaseIntent(context())
                .putExtra("fromActivity", 1).putParcelableArrayListExtra("extras_providers", from)
                .putExtra("extras_subject", "Re: Lab work").putExtra("extras_original", "MSG-1").putExtra("extras_body", "Hello"));
        ComposeActivity activity = controller.get();
        assertEquals("Re: Lab work", text(activity, R.id.Compose_SubjectNone));
        EditText message = activity.findViewById(R.id.Compose_Message);
        String quote = message.getText().toString();

        // With only the quote present, Send reports the message as blank, so quoted text never
        // counts as the user's message.
        send(activity);
        assertEquals("Your message is blank. Please enter a message.", alertMessage());
        dismissAlert();
        // For a quote of length L, this removes the six characters from L-8 up to L-2 inside the
        // quote. The text comes back unchanged, so the quote cannot be edited.
        message.getText().delete(quote.length() - 8, quote.length() - 2);
        assertEquals(quote, message.getText().toString());

        message.getText().insert(0, "Hi");
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        // Saving stores only the typed text under PARCEL_MESSAGE, not the quote.
        assertEquals("Hi", saved.getString("PARCEL_MESSAGE"));
        // Index 3 is one character past "Hi", inside the quote's leading text. The saved value
        // becomes "Hi\nX", so that leading character now counts as typed text.
        message.getText().insert(3, "X");
        controller.saveInstanceState(saved);
        assertEquals("Hi\nX", saved.getString("PARCEL_MESSAGE"));
        controller.recreate();
        waitFor(() -> controller.get().findViewById(R.id.Compose_Parent).getVisibility() == View.VISIBLE);
        Spannable shown = ((EditText) controller.get().findViewById(R.id.Compose_Message)).getText();
        // On restore the screen shows the saved typed text and then the whole quote again.
        assertEquals("Hi\nX" + quote, shown.toString());
        // The coloured quote span starts at index 6, two characters past the four characters of
        // "Hi\nX".
        assertEquals(6, shown.getSpanStart(shown.getSpans(0, shown.length(), ForegroundColorSpan.class)[0]));
    }

    @Test
    public void attachmentsAreCheckedForTypeSizeAndContent() throws Exception {
        login("alice", false);
        ComposeActivity activity = open(ComposeActivity.createIntent(context(), MessageType.kMessageTypeMedicalAdvice)).get();
        byte[] png = image("png");
        // Arrays.copyOf pads the PNG with zero bytes to 1048577, one byte over the 1048576 limit
        // the alert names.
        byte[] large = Arrays.copyOf(png, 1048577);
        // The remaining-slots label also opens the chooser. Only the launch of a picker is checked
        // here, and its result is never delivered.
        choose(activity, R.id.Compose_AttachmentScrollLabel, "Choose a photo");
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());

        // The content is a real PNG, but the .bmp name is not among the allowed types, so the file
        // is refused by its name.
        attach(activity, "Choose a photo", file("scan.bmp", png));
        assertEquals("scan.bmp can't be attached. Allowed image types: " + IMAGE_TYPES + ".", alertMessage());
        dismissAlert();
        attach(activity, "Choose a photo", file("large.png", large));
        assertEquals("The image has 1048577 bytes; images can have at most 1048576 bytes.", alertMessage());
        dismissAlert();
        // The name is allowed but the content is plain text, so the file is refused for what it
        // contains.
        attach(activity, "Choose a photo", file("note.jpg", "just text".getBytes()));
        assertEquals("note.jpg is not a valid image. Allowed image types: " + IMAGE_TYPES + ".", alertMessage());
        dismissAlert();
        // After three refusals only the add slot remains in the list.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.Compose_AttachmentList)).getChildCount());
    }

    @Test
    public void unlabelledAttachmentsAreNumberedPerTypeUpToTheLimit() throws Exception {
        login("alice", false);
        ComposeActivity activity = open(ComposeActivity.createIntent(context(), MessageType.kMessageTypeMedicalAdvice)).get();
        // Bytes fed to the screen as the content of a video file.
        byte[] mp4 = {0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0};
        attach(activity, "Choose a photo", file("a.png", image("png")));
        // Cancelling the label dialog leaves the attachment unlabelled, so the screen names it.
        label(null);
        attach(activity, "Choose a video", file("b.mp4", mp4));
        label(null);
        attach(activity, "Choose a photo", file("c.jpg", image("jpg")));
        label(null);
        ViewGroup thumbnails = activity.findViewById(R.id.Compose_AttachmentList);
        // Unlabelled files are numbered per type: the two images are 1 and 2 and the video is 1.
        // Three attachments fill every slot, so the remaining-slots label is gone.
        assertEquals(Arrays.asList("Image 1", "Video 1", "Image 2"), descriptions(thumbnails));
        assertEquals(View.GONE, activity.findViewById(R.id.Compose_AttachmentScrollLabel).getVisibility());

        choose(thumbnails.getChildAt(1), "Delete");
        // Deleting the video keeps the images' numbers, brings the add slot back as the last child
        // and frees one slot.
        assertEquals(Arrays.asList("Image 1", "Image 2", "Add an attachment."), descriptions(thumbnails));
        assertEquals("1 remaining", text(activity, R.id.Compose_AttachmentScrollLabel));

        fill(activity, "Dr. Raj Patel", "Symptom question", "Two pictures");
        send(activity);
        MessageEndpoints.SentMessage sent = waitForSent(1);
        // The generated names are sent as the labels.
        assertEquals("Image 1", sent.attachments().get(0).label());
        assertEquals("Image 2", sent.attachments().get(1).label());
        assertEquals("jpg", sent.attachments().get(1).fileType());
    }

    private static List<String> descriptions(ViewGroup thumbnails) {
        // Reads each child's content description in order, including the add slot's "Add an
        // attachment.".
        List<String> names = new ArrayList<>();
        for (int i = 0; i < thumbnails.getChildCount(); i++) {
            names.add(String.valueOf(thumbnails.getChildAt(i).getContentDescription()));
        }
        return names;
    }

    @Test
    public void fileSignaturesMustMatchAnAllowedType() throws Exception {
        byte[] webp = {'R', 'I', 'F', 'F', 0, 0, 0, 0, 'W', 'E', 'B', 'P', 'V', 'P', '8', ' '};
        byte[] avi = {'R', 'I', 'F', 'F', 0, 0, 0, 0, 'A', 'V', 'I', ' ', 'L', 'I', 'S', 'T'};
        // Type names match regardless of case, and a file's content must match one of the listed
        // types.
        assertTrue(FileSignatureChecker.matchesSignature(chosen("x.webp", webp), Arrays.asList("WEBP")));
        // A file named .webp whose content does not match is refused, whatever its name.
        assertFalse(FileSignatureChecker.matchesSignature(chosen("x.webp", avi), Arrays.asList("webp")));
        assertTrue(FileSignatureChecker.matchesSignature(chosen("x.avi", avi), Arrays.asList("avi")));
        // Any one type in the list is enough for a match.
        assertTrue(FileSignatureChecker.matchesSignature(chosen("x.gif", "GIF87a....".getBytes()), Arrays.asList("png", "gif")));
        // Content shorter than a full signature does not match.
        assertFalse(FileSignatureChecker.matchesSignature(chosen("x.gif", "GIF".getBytes()), Arrays.asList("gif")));
        // Exemption here depends on the name alone, since both files are empty; .PNG is checked
        // while .raw is exempt.
        assertFalse(FileSignatureChecker.isExempt(chosen("x.PNG", new byte[0])));
        assertTrue(FileSignatureChecker.isExempt(chosen("x.raw", new byte[0])));
    }

    private static ChosenFile chosen(String name, byte[] content) throws Exception {
        // Writes the content to a cache file and wraps its file URI the way a picked file is
        // wrapped.
        return new ChosenFile(context(), StoredFile.fromUri(context(), FileUtil.FileType.MYCHART_INTERNAL_CACHE, Uri.fromFile(file(name, content))));
    }

    @Test
    public void viewerDefaultsFollowTheSettings() {
        MessageViewer self = viewer("W1", false);
        MessageViewer usual = viewer("W2", true);
        MessageViewer other = viewer("W3", false);
        List<MessageViewer> all = Arrays.asList(self, usual, other);
        // Shown by the results: under Defaults with Restrictable only the IsDefault viewer is
        // chosen; with Shared every viewer except W1, the id passed last, is chosen; under Hidden
        // none is chosen.
        assertEquals(Arrays.asList(usual), ViewerUtil.getDefaultViewers(context(), all,
                GetMessageViewersResponse.MessageViewerSetting.Defaults, GetMessageViewersResponse.ConfidentialitySetting.Restrictable, "W1", "W1"));
        assertEquals(Arrays.asList(usual, other), ViewerUtil.getDefaultViewers(context(), all,
                GetMessageViewersResponse.MessageViewerSetting.Defaults, GetMessageViewersResponse.ConfidentialitySetting.Shared, "W1", "W1"));
        assertTrue(ViewerUtil.getDefaultViewers(context(), all,
                GetMessageViewersResponse.MessageViewerSetting.Hidden, GetMessageViewersResponse.ConfidentialitySetting.Shared, "W1", "W1").isEmpty());
        // toRequestValue joins the chosen viewers' WPRs with commas and leaves out W1, the third
        // argument. All three give "W2,W3"; W1 and W2 give "W2".
        assertEquals("W2,W3", ViewerUtil.toRequestValue(all, all, "W1", "W0"));
        assertEquals("W2", ViewerUtil.toRequestValue(all, Arrays.asList(self, usual), "W1", "W0"));
    }

    private static MessageViewer viewer(String wpr, boolean isDefault) {
        // Builds a viewer the way the portal XML describes one, with the WPR also used as its
        // name.
        return epic.mychart.android.library.utilities.ResponseParser.parse("<MessageViewer><WPR>" + wpr + "</WPR><Name>" + wpr
                + "</Name><IsDefault>" + isDefault + "</IsDefault></MessageViewer>", "MessageViewer", MessageViewer.class);
    }

    @Test
    public void singleCustomerServiceTopicIsFixedAndSent() throws Exception {
        login("alice", false);
        OrganizationInfo lakeside = new OrganizationInfo(new PEOrganizationInfo("ORG2", "Lakeside Clinic", true));
        ComposeActivity activity = open(ComposeActivity.createIntentWithOrganization(context(), MessageType.kMessageTypeCustomerService, lakeside)).get();
        // An organization with only one customer-service topic has it filled in already. Send
        // needs no topic choice, and the request carries TOP-REC with the organization's OrgID.
        assertEquals("Records request", text(activity, R.id.Compose_TopicText));
        type(activity, R.id.Compose_SubjectNone, "Records");
        type(activity, R.id.Compose_Message, "Please send my records.");
        send(activity);
        MessageEndpoints.SentMessage sent = waitForSent(1);
        assertEquals("TOP-REC", sent.field("TopicID"));
        assertEquals("ORG2", sent.field("OrgID"));
    }
}
