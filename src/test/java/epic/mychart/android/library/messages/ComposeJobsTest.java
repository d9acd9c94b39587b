/*
 * Robolectric tests that drive ComposeActivity through each compose job as a user would. Each test
 * logs a user into PortalHost, opens the screen through one of ComposeActivity's intent factories,
 * works its pickers and fields with the ComposeTestSupport helpers, and taps Send. It then checks
 * either the alert the screen shows or the request that MessageEndpoints recorded. Waiting is done
 * by running the main looper until a condition holds. A fixed sleep appears only where a test must
 * show that no second request is made. tearDown stops PortalHost after every test, and the
 * multi-provider reply test also stops it between its two passes.
 */
package epic.mychart.android.library.messages;

import static epic.mychart.android.library.messages.ComposeTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.R;
import epic.mychart.android.library.messages.Message.MessageType;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.SessionStore;
import portalstub.MessageEndpoints;
import portalstub.PortalHost;

/**
 * The compose jobs M1..M13, each through the screen's own entry and controls.
 */
@RunWith(RobolectricTestRunner.class)
public class ComposeJobsTest {
    /**
     * Organization handed to providers in replies and the provider entry; its third constructor
     * argument is false, while the external-organization tests m10 and m13 pass true.
     */
    private static final PEOrganizationInfo HOME = new PEOrganizationInfo("ORG1", "Riverside Health", false);

    /**
     * JUnit runs this after every test, including failed ones, so a failing test still stops the
     * host.
     */
    @After
    public void tearDown() {
        PortalHost.stop();
    }

    /**
     * Returns the activity only after open has seen the form become visible or a dialog appear, so
     * callers can interact at once.
     */
    private static ComposeActivity openNew() {
        return open(ComposeActivity.createIntent(context(), MessageType.kMessageTypeMedicalAdvice)).get();
    }

    /**
     * Builds the intent a reply arrives with: fromActivity 1, a one-sender providers list, the
     * original subject, the thread id, the quoted body, the sent date and the patient name. The
     * originalId picks the thread; "MSG-CLOSED" is the thread whose reply the portal refuses in
     * m3.
     */
    private static Intent replyIntent(String originalId) {
        ArrayList<MessageRecipient> from = new ArrayList<>();
        from.add(new MessageRecipient(provider("REC-LEE", "Dr. Ann Lee", HOME)));
        return ComposeActivity.createBaseIntent(context()).putExtra("fromActivity", 1)
                .putParcelableArrayListExtra("extras_providers", from).putExtra("extras_subject", "Lab work")
                .putExtra("extras_original", originalId).putExtra("extras_body", "Please schedule a visit.")
                .putExtra("extras_datesent", "3/2/2026").putExtra("extras_to_name", "Alice Example");
    }

    @Test
    public void m1_newMedicalAdviceMessageIsSentAndScreenCloses() throws Exception {
        login("alice", false);
        // Collects every MESSAGE_SENT local broadcast; exactly one is expected once the success
        // alert is dismissed.
        List<Intent> broadcasts = new ArrayList<>();
        // The receiver is registered before the screen opens, so a broadcast sent at any point in
        // the flow is caught.
        LocalBroadcastManager.getInstance(context()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("epic.mychart.android.library.messages.ComposeActivity#MESSAGE_SENT"));

        ComposeActivity activity = openNew();
        fill(activity, "Dr. Raj Patel", "Medication question", "Can I take ibuprofen?");
        // The screen title follows the chosen subject, so choosing a subject renames the screen
        // before anything is sent.
        assertEquals("Medication question", activity.getTitle().toString());
        send(activity);

        // Sending is asynchronous. waitForSent runs the looper until the endpoint holds one
        // request and returns it; reading sentMessages straight after send could find nothing.
        MessageEndpoints.SentMessage sent = waitForSent(1);
        assertEquals("SendMessage", sent.method());
        // The screen turns the chosen display texts into ids from the portal data: the recipient
        // into REC-PATEL and the subject into SUB-MED. The Subject field still carries the visible
        // text.
        assertEquals("REC-PATEL", sent.field("To"));
        assertEquals("Medication question", sent.field("Subject"));
        assertEquals("SUB-MED", sent.field("SubjectID"));
        assertEquals("Can I take ibuprofen?", sent.field("Body"));
        // A new medical-advice message is sent with MessageType "11"; the reply test expects "-1"
        // and the customer-service test expects "14".
        assertEquals("11", sent.field("MessageType"));
        assertEquals("Your message has been sent.", alertMessage());
        dismissAlert();
        // The broadcast and the finishing state are checked only after the success alert is
        // dismissed.
        assertEquals(1, broadcasts.size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void m2_sendIsRefusedUntilRecipientSubjectAndMessageAreThere() throws Exception {
        login("alice", false);
        ComposeActivity activity = openNew();
        String[] alerts = new String[4];
        send(activity);
        alerts[0] = alertMessage();
        dismissAlert();
        choose(activity, R.id.Compose_ToButton, "Nurse Advice Line");
        send(activity);
        alerts[1] = alertMessage();
        dismissAlert();
        choose(activity, R.id.Compose_SubjectButton, "Symptom question");
        send(activity);
        alerts[2] = alertMessage();
        dismissAlert();
        // Text of only spaces and line breaks gets its own blank-message alert, not the
        // empty-message one shown for no text at all.
        type(activity, R.id.Compose_Message, "  \n ");
        send(activity);
        alerts[3] = alertMessage();

        assertArrayEquals(new String[]{"Please choose a recipient.", "Please choose a subject.", "Please enter a message.",
                "Your message is blank. Please enter a message."}, alerts);
        // None of the four refused attempts reached the endpoint.
        assertTrue(MessageEndpoints.sentMessages().isEmpty());
    }

    @Test
    public void m3_replyQuotesTheOriginalAndARejectedReplyBlocksRetry() throws Exception {
        login("alice", false);
        ComposeActivity activity = open(replyIntent("MSG-1")).get();
        // The screen adds "Re: " to the original subject "Lab work". The rules test shows that a
        // subject already starting with "Re: " is left as it is.
        assertEquals("Re: Lab work", text(activity, R.id.Compose_SubjectNone));
        EditText message = activity.findViewById(R.id.Compose_Message);
        // The quote starts with two line breaks, so the user's reply can go at position 0 above
        // the quote header, which holds the sender and the sent date.
        assertTrue(message.getText().toString().startsWith("\n\n----- Message -----\nFrom: Dr. Ann Lee\nSent: 3/2/2026"));
        // Inserting at index 0 puts the text above the quote as a user would type it; setText
        // would replace the quote entirely.
        message.getText().insert(0, "Thanks, will do.");
        send(activity);
        MessageEndpoints.SentMessage sent = waitForSent(1);
        // A reply goes out as MessageType -1, with ParentMessageID taken from extras_original and
        // To from the single provider in the intent.
        assertEquals("-1", sent.field("MessageType"));
        assertEquals("MSG-1", sent.field("ParentMessageID"));
        assertEquals("REC-LEE", sent.field("To"));
        assertTrue(sent.field("Body").startsWith("Thanks, will do.\n\n----- Message -----"));
        assertEquals("Your message has been sent.", alertMessage());
        dismissAlert();

        // The second screen replies to MSG-CLOSED, which the portal data lists under
        // closedThreads, so the server refuses it.
        ComposeActivity closed = open(replyIntent("MSG-CLOSED")).get();
        ((EditText) closed.findViewById(R.id.Compose_Message)).getText().insert(0, "One more thing");
        send(closed);
        assertEquals("This message no longer accepts replies.", alertMessage());
        dismissAlert();
        // After a refused reply the screen leaves RESULT_CANCELED with a flag that asks the
        // message fragment to disable replying.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());
        assertTrue(shadowOf(closed).getResultIntent().getBooleanExtra(
                "epic.mychart.android.library.messages.MessageFragment#ExtraShouldDisableReply", false));
        // Even with the thread open again, the screen sends no second try.
        PortalHost.server().data().getAsJsonObject("messages").remove("closedThreads");
        send(closed);
        assertEquals("This message no longer accepts replies.", alertMessage());
        // Waiting for a condition cannot prove that something did not happen. The sleep gives any
        // stray request time to arrive, and a count of 1 means only the MSG-1 reply was ever sent.
        Thread.sleep(300);
        assertEquals(1, MessageEndpoints.sentMessages().size());
    }

    @Test
    public void m3_replyToSeveralProvidersSendsToTheChosenOne() throws Exception {
        // The same flow runs once without and once with the h2g feature bit, because login edits
        // the user record for the second pass.
        for (boolean h2g : new boolean[]{false, true}) {
            login("alice", h2g);
            ArrayList<MessageRecipient> from = new ArrayList<>();
            from.add(new MessageRecipient(provider("REC-LEE", "Dr. Ann Lee", HOME)));
            from.add(new MessageRecipient(provider("REC-PATEL", "Dr. Raj Patel", HOME)));
            // Replaces the one-sender list from replyIntent with two senders, so the recipient
            // becomes a choice instead of fixed text.
            ComposeActivity activity = open(replyIntent("MSG-2").putParcelableArrayListExtra("extras_providers", from)).get();
            choose(activity, R.id.Compose_ToButton, "Dr. Raj Patel");
            ((EditText) activity.findViewById(R.id.Compose_Message)).getText().insert(0, "Thanks");
            send(activity);
            assertEquals("REC-PATEL", waitForSent(1).field("To"));
            // Stopping the host ends each pass so the next login starts again.
            PortalHost.stop();
        }
    }

    @Test
    public void m4_questionAboutATestResultStartsWithTheResultLine() throws Exception {
        login("alice", false);
        // The result is parsed from portal XML and marked DateOnly, so the screen's opening line
        // must name the day without an " at " time.
        TestResultDetail result = ResponseParser.parse("<TestResultDetail><Name>Lipid Panel</Name>"
                + "<Date>2026-03-02T09:15:00</Date><DateOnly>true</DateOnly><RecipientList><Recipients><MessageRecipient><ID>REC-PATEL</ID>"
                + "<Key>PROV-PATEL</Key><Name>Dr. Raj Patel</Name></MessageRecipient></Recipients></RecipientList></TestResultDetail>", "TestResultDetail", TestResultDetail.class);
        // The controller is kept so the activity can be recreated later in the test.
        ActivityController<ComposeActivity> controller = open(ComposeActivity.createIntentFromTestResult(context(), result));
        ComposeActivity activity = controller.get();
        String blurb = text(activity, R.id.Compose_Message);
        assertTrue(blurb, blurb.startsWith("I have a question about my Lipid Panel result from ") && !blurb.contains(" at "));
        // The result's own provider is the only recipient.
        assertEquals("Dr. Raj Patel", text(activity, R.id.Compose_ToText));
        choose(activity, R.id.Compose_SubjectButton, "Symptom question");
        send(activity);
        // The generated opening line alone does not count as a message; Send still asks for one
        // until the user adds text.
        assertEquals("Please enter a message.", alertMessage());
        dismissAlert();

        ((EditText) activity.findViewById(R.id.Compose_Message)).append(" Is my LDL high?");
        // Recreation destroys the activity and builds a new one. The test waits for the new form
        // to show, then sends through controller.get(), because the old reference points at the
        // destroyed instance.
        controller.recreate();
        waitFor(() -> controller.get().findViewById(R.id.Compose_Parent).getVisibility() == View.VISIBLE);
        send(controller.get());
        MessageEndpoints.SentMessage sent = waitForSent(1);
        // The body is the opening line plus the appended question, so both the generated text and
        // the typed text survived recreation.
        assertEquals(blurb + " Is my LDL high?", sent.field("Body"));
        assertEquals("REC-PATEL", sent.field("To"));
    }

    @Test
    public void m5_providerEntryNarrowsRecipientsToThatProvider() throws Exception {
        login("alice", false);
        // The provider is passed by its id PROV-PATEL, yet the request goes to REC-PATEL. The
        // screen resolves the provider to a recipient through the portal data.
        ComposeActivity activity = open(ComposeActivity.createProviderIntent(context(), provider("PROV-PATEL", "Dr. Raj Patel", HOME))).get();
        assertEquals("Dr. Raj Patel", text(activity, R.id.Compose_ToText));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.Compose_ToText).getVisibility());
        choose(activity, R.id.Compose_SubjectButton, "Medication question");
        type(activity, R.id.Compose_Message, "Refill please");
        send(activity);
        assertEquals("REC-PATEL", waitForSent(1).field("To"));
    }

    @Test
    public void m6_presetSubjectIsFixedAndSentWithoutSubjectId() throws Exception {
        login("alice", false);
        // Presets the subject "Flu shot" on a medical-advice intent. The screen then hides the
        // subject picker and shows the text as fixed.
        Intent preset = ComposeActivity.putMedicalAdviceExtras(
                ComposeActivity.createIntent(context(), MessageType.kMessageTypeMedicalAdvice), "Flu shot", 4);
        ComposeActivity presetActivity = open(preset).get();
        assertEquals(View.GONE, presetActivity.findViewById(R.id.Compose_SubjectButton).getVisibility());
        assertEquals("Flu shot", text(presetActivity, R.id.Compose_SubjectNone));
        choose(presetActivity, R.id.Compose_ToButton, "Dr. Ann Lee (PCP)");
        type(presetActivity, R.id.Compose_Message, "When can I get it?");
        send(presetActivity);
        MessageEndpoints.SentMessage sent = waitForSent(1);
        assertEquals("Flu shot", sent.field("Subject"));
        // The preset subject was not chosen from the subject list, so SubjectID goes out empty
        // while Subject carries the text.
        assertEquals("", sent.field("SubjectID"));
    }

    @Test
    public void m7_customerServiceMessageNeedsATopicAndHasNoRecipient() throws Exception {
        login("alice", false);
        ComposeActivity activity = open(ComposeActivity.createIntent(context(), MessageType.kMessageTypeCustomerService)).get();
        // Customer-service messages offer no attachments; the viewer section is also gone by the
        // end of the test.
        assertEquals(View.GONE, activity.findViewById(R.id.Compose_AttachmentGroup).getVisibility());
        type(activity, R.id.Compose_SubjectNone, "Login trouble");
        type(activity, R.id.Compose_Message, "I can't sign in on my tablet.");
        send(activity);
        // A typed subject and message are not enough: without a topic the screen refuses to send.
        assertEquals("Please choose a topic.", alertMessage());
        dismissAlert();
        choose(activity, R.id.Compose_TopicText, "Website help");
        send(activity);

        MessageEndpoints.SentMessage sent = waitForSent(1);
        assertEquals("14", sent.field("MessageType"));
        // Customer-service messages have no recipient: To is empty, and the chosen topic travels
        // as TopicID.
        assertEquals("", sent.field("To"));
        assertEquals("TOP-WEB", sent.field("TopicID"));
        assertEquals("Login trouble", sent.field("Subject"));
        assertEquals(View.GONE, activity.findViewById(R.id.Compose_ViewerParent).getVisibility());
    }

    @Test
    public void m8_chosenAndCapturedPhotosAreLabelledPreviewedAndStreamed() throws Exception {
        login("alice", false);
        // These three lines make the device report a camera, register one camera and grant the
        // camera permission, so "Take a photo" can start an image-capture activity.
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ComposeActivity activity = openNew();
        byte[] png = image("png");
        attach(activity, "Choose a photo", file("rash.png", png));
        label("Rash");
        // One attachment is added and two slots are left; the rules test shows that a third
        // attachment removes this label.
        assertEquals("2 remaining", text(activity, R.id.Compose_AttachmentScrollLabel));

        ViewGroup thumbnails = activity.findViewById(R.id.Compose_AttachmentList);
        // Child 0 is the first thumbnail, so child 1 is the add slot.
        choose(thumbnails.getChildAt(1), "Take a photo");
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] jpeg = image("jpg");
        // Acting as the camera app, the test writes the JPEG to the file URI the screen put in
        // EXTRA_OUTPUT. It then reports RESULT_OK with no data intent, since the picture arrives
        // through that file.
        Files.write(new File(output.getPath()).toPath(), jpeg);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        // The capture is first given an empty label, then renamed through Change label; the
        // request later carries "Knee".
        label("");
        choose(thumbnails.getChildAt(1), "Change label");
        label("Knee");
        choose(thumbnails.getChildAt(1), "Preview");
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, preview.getAction());
        // Preview opens ACTION_VIEW on the very file the capture was written to.
        assertEquals(output.getPath(), preview.getData().getPath());

        fill(activity, "Dr. Ann Lee (PCP)", "Symptom question", "Rash and swollen knee");
        send(activity);
        MessageEndpoints.SentMessage sent = waitForSent(1);
        // With attachments the screen uses sendMessageWithAttachments. It sends each file's bytes
        // unchanged, with its type and label, in the order the files were added.
        assertEquals("sendMessageWithAttachments", sent.method());
        assertEquals(2, sent.attachments().size());
        assertEquals("png", sent.attachments().get(0).fileType());
        assertEquals("Rash", sent.attachments().get(0).label());
        assertArrayEquals(png, sent.attachments().get(0).data());
        assertEquals("Knee", sent.attachments().get(1).label());
        assertArrayEquals(jpeg, sent.attachments().get(1).data());
    }

    @Test
    public void m9_viewerTakenOffIsNotSent() throws Exception {
        login("alice", false);
        ComposeActivity activity = openNew();
        // The viewer list loads after the form shows, so the test waits for the label to name the
        // default viewer before tapping it.
        waitFor(() -> text(activity, R.id.Compose_ViewerListLabel).equals("Carol Caregiver"));
        activity.findViewById(R.id.Compose_ViewerListLabel).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, dialog.getListView().getCount());
        // Tapping the only viewer unchecks it, and the positive button applies the change. The
        // label then reads "No one else" and the request carries an empty Viewers field.
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(0), 0, 0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No one else", text(activity, R.id.Compose_ViewerListLabel));

        fill(activity, "Dr. Raj Patel", "Symptom question", "Private question");
        send(activity);
        assertEquals("", waitForSent(1).field("Viewers"));
    }

    @Test
    public void m9_sharedViewerCannotBeTakenOff() throws Exception {
        // Before login, the portal data marks viewer WPR100 as Shared, which the screen must not
        // let the user take off.
        PortalHost.server().data().getAsJsonObject("messages").getAsJsonObject("organizations").getAsJsonObject("ORG1")
                .getAsJsonObject("viewers").getAsJsonObject("WPR100").addProperty("confidentiality", "Shared");
        login("alice", false);
        ComposeActivity activity = openNew();
        // startsWith is used because the label of a shared viewer may carry more text after the
        // name; the full text is saved to compare later.
        waitFor(() -> text(activity, R.id.Compose_ViewerListLabel).startsWith("Carol Caregiver"));
        String label = text(activity, R.id.Compose_ViewerListLabel);
        activity.findViewById(R.id.Compose_ViewerListLabel).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(0), 0, 0);
        // The tap leaves the shared viewer checked, and after confirming, the label is unchanged.
        assertTrue(dialog.getListView().isItemChecked(0));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(label, text(activity, R.id.Compose_ViewerListLabel));
    }

    @Test
    public void m10_externalOrganizationShowsItsHeaderAndNameAndGetsTheMessage() throws Exception {
        // Login sets the h2g bit, and the intent names an external organization (third argument
        // true).
        login("alice", true);
        OrganizationInfo lakeside = new OrganizationInfo(new PEOrganizationInfo("ORG2", "Lakeside Clinic", true));
        ComposeActivity activity = open(ComposeActivity.createIntentWithOrganization(context(), MessageType.kMessageTypeMedicalAdvice, lakeside)).get();
        // The header, the external-organization row and the fixed recipient all come from that
        // organization's portal data.
        assertEquals("Lakeside Clinic answers messages within two business days.", text(activity, R.id.Compose_MessageHeader));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.Compose_h2g_view).getVisibility());
        assertEquals("Lakeside Clinic", text(activity, R.id.Compose_external_org));
        assertEquals("Dr. Mina Kim", text(activity, R.id.Compose_ToText));
        choose(activity, R.id.Compose_SubjectButton, "General question");
        type(activity, R.id.Compose_Message, "Can you send my records?");
        send(activity);
        MessageEndpoints.SentMessage sent = waitForSent(1);
        assertEquals("REC-KIM", sent.field("To"));
        // The request marks the message external and names the organization by OrgID.
        assertEquals("true", sent.field("IsExternal"));
        assertEquals("ORG2", sent.field("OrgID"));
    }

    @Test
    public void m11_proxyMessageCarriesTheNotice() throws Exception {
        login("carol", false);
        // A different user logs in and switches to the first account they may act for. Messages
        // then go out on that patient's behalf.
        SessionStore.switchUser(context(), 0);
        ComposeActivity activity = openNew();
        fill(activity, "Dr. Raj Patel", "Symptom question", "Daniel has a fever.");
        send(activity);
        // The screen puts a line naming the sender and the patient, followed by a blank line, in
        // front of the typed body.
        assertEquals("This message was sent by Carol Caregiver on behalf of Daniel Ward.\n\nDaniel has a fever.",
                waitForSent(1).field("Body"));
    }

    @Test
    public void m12_choicesAndTextSurviveRecreation() throws Exception {
        login("alice", false);
        ActivityController<ComposeActivity> controller = open(ComposeActivity.createIntent(context(), MessageType.kMessageTypeMedicalAdvice));
        ComposeActivity before = controller.get();
        fill(before, "Dr. Raj Patel", "Symptom question", "Headache since Monday");
        controller.recreate();
        ComposeActivity after = controller.get();
        waitFor(() -> after.findViewById(R.id.Compose_Parent).getVisibility() == View.VISIBLE);

        // After recreation both picker buttons show the earlier choices and the message field
        // keeps its text.
        assertEquals("Dr. Raj Patel", text(after, R.id.Compose_ToButton));
        assertEquals("Symptom question", text(after, R.id.Compose_SubjectButton));
        assertEquals("Headache since Monday", text(after, R.id.Compose_Message));
        send(after);
        // The request still goes to REC-PATEL, so the restored recipient is a real selection and
        // not just a button label.
        assertEquals("REC-PATEL", waitForSent(1).field("To"));
    }

    @Test
    public void m13_loadErrorIsShownAndClosesTheScreen() throws Exception {
        login("alice", true);
        // ORG9 does not exist in the portal data, so loading the screen fails.
        OrganizationInfo unknown = new OrganizationInfo(new PEOrganizationInfo("ORG9", "Nowhere", true));
        // open returns here on the error dialog, since the form never becomes visible.
        ComposeActivity activity = open(ComposeActivity.createIntentWithOrganization(context(), MessageType.kMessageTypeMedicalAdvice, unknown)).get();
        assertEquals("Unknown organization ORG9", alertMessage());
        assertEquals(View.GONE, activity.findViewById(R.id.Compose_Parent).getVisibility());
        dismissAlert();
        // Dismissing the load error closes the screen, and nothing was sent.
        assertTrue(activity.isFinishing());
        assertNull(lastSent());
    }
}
