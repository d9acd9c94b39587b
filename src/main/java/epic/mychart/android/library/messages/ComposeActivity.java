/*
 * Drives a screen where the user writes a new message, a reply, a question about a test result or
 * a customer service request, and sends it with optional image or video attachments. loadData
 * reads the launching intent's 'fromActivity' and message-type extras and picks one loader. Each
 * loader's success callback stores recipients, subjects, topics and attachment settings, sets
 * ready, and calls onDataLoaded, which fills and configures the views. The send menu item
 * validates the fields and then builds an XML request with RequestBuilder: as an in-memory string
 * when there are no attachments, or through writeRequest when there are. Attachments pass from
 * onUserChoseType through a picker or camera activity into onActivityResultReceived, which
 * validates the file, wraps or copies it, and adds a thumbnail and a label dialog. Typed text,
 * chosen indexes, focus and a pending camera file are kept across recreation by saveState and
 * restoreState under the PARCEL_ and KEY_ constants.
 */
package epic.mychart.android.library.messages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.file.FileChooserType;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;
import com.google.android.material.snackbar.Snackbar;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.custominterfaces.FileCopyCallback;
import epic.mychart.android.library.custominterfaces.ComposeCallbacks;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.customobjects.ChosenFile;
import epic.mychart.android.library.customobjects.ServiceError;
import epic.mychart.android.library.customobjects.StoredFile;
import epic.mychart.android.library.customviews.CustomHorizontalScrollView;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.customviews.SelectionSpinner;
import epic.mychart.android.library.fragments.AttachmentDialogFragment;
import epic.mychart.android.library.general.AuditLogItem;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.ProxyUtil;
import epic.mychart.android.library.images.ImageFeatures;
import epic.mychart.android.library.messages.Attachment.AttachmentType;
import epic.mychart.android.library.messages.Message.MessageType;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.utilities.AsyncCallback;
import epic.mychart.android.library.utilities.AuditLogger;
import epic.mychart.android.library.utilities.ColorUtil;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.FileSignatureChecker;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.PreferenceStore;
import epic.mychart.android.library.utilities.RequestBuilder;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.SessionStore;
import epic.mychart.android.library.utilities.TextChecks;
import epic.mychart.android.library.utilities.UriUtil;
import epic.mychart.android.library.dialogs.DialogHelper;
import epic.mychart.android.library.timer.InactivityTimer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Screen for composing new messages and replies.
 */
public class ComposeActivity extends TitledMyChartActivity implements ComposeCallbacks, ViewerSelectionFragment.ViewersListener, FileUtil.FileChooserTypeSelectionListener {
    /**
     * Filled by loadMessageViewers from the viewers response; it is passed both to the
     * default-viewer computation and to the viewer picker dialog.
     */
    private GetMessageViewersResponse.ConfidentialitySetting confidentialitySetting;
    /**
     * Filled only by loadMessageViewers and used only to compute the default viewers.
     */
    private GetMessageViewersResponse.MessageViewerSetting viewerSetting;
    /**
     * Its text comes from getHeaderText in bindViews; for an external organization a loader may
     * replace it with header text from the server.
     */
    private TextView headerText;  // Header text for the compose view
    /**
     * In a reply this comes from the intent extras; otherwise loadMessageViewers fills it, but
     * only while it is still empty.
     */
    private ArrayList<MessageViewer> allViewers = new ArrayList<>(0); // All message viewers.
    /**
     * Computed once by ViewerUtil.getDefaultViewers when viewers load; when it is empty the whole
     * viewer row stays hidden.
     */
    private ArrayList<MessageViewer> selectedViewers = new ArrayList<>(0); // The list of viewers pre-checked.
    /**
     * Starts as a copy of selectedViewers and is replaced by onViewersSelected;
     * buildMessageRequest sends whatever this list holds.
     */
    private ArrayList<MessageViewer> viewerList = new ArrayList<>(0); // The list of selected viewers.

    /**
     * Stays hidden behind loadingView until configureFields makes it visible.
     */
    private RelativeLayout contentLayout;  // Layout containing the compose feature.

    // These are injected values or necessary fields passed into
    // this activity that control its functionality.
    private String originalId = "",
            originalMessage = "";
    /**
     * For replies it is read from the intent; updateAttachmentSettings compares it with the evisit
     * type to choose which upload tag applies, and saveState writes the reply type in its place
     * when it is null.
     */
    private MessageType originalMessageType = MessageType.kMessageTypeReply;
    /**
     * When false in a reply, updateAttachmentSettings turns attachments off before any patient tag
     * or server setting is checked.
     */
    private boolean allowReplyAttachments = false;

    /**
     * customSubject means the free-text subject box is used instead of the subject spinner;
     * singleRecipient means the To line shows one fixed recipient and no spinner is used; the last
     * two record which launch path loadData took.
     */
    private boolean customSubject = false,
            singleRecipient = false,
            isMessageReply = false,
            isResultQuestion = false;
    /**
     * All four are derived in updateAttachmentSettings; allowCapture also needs a camera and media
     * capture support, and allowAttachments gates the whole attachment area in configureFields.
     */
    private boolean allowAttachments = false, allowPhotos = false, allowVideos = false, allowCapture = false;

    /**
     * addedBlurb is the prefilled test-result text placed at the start of the body;
     * originalMessageBlock is the two-newline separator plus the quoted original text appended at
     * the end of a reply.
     */
    private String addedBlurb = "", originalMessageBlock = "";

    // Elements of the activity that appear on it initially.
    private SelectionSpinner subjectSpinner;
    /**
     * Created as a RecipientSpinner by setupToSpinner in each recipient loader; it stays null for
     * customer service, so code that touches it first checks the message type or singleRecipient.
     */
    private SelectionSpinner providerSpinner;
    /**
     * Created only by showTopicSpinner when customer service settings return more than one topic;
     * otherwise it stays null and topicIndex carries the choice.
     */
    private SelectionSpinner<CustomerServiceTopic> topicSpinner;

    /**
     * Positions restored from saved state, with -1 meaning nothing chosen; onDataLoaded pushes
     * them back into the spinners once the spinners exist.
     */
    private int providerIndex = -1, subjectIndex = -1, topicIndex = -1;

    // Recipients, subjects and topics loaded for this message.
    private ArrayList<MessageRecipient> recipients;
    /**
     * A null or empty list switches the screen to a free-text subject in configureFields.
     */
    private ArrayList<Category> subjects;
    /**
     * Filled only by loadCustomerServiceSettings or restored state; configureFields and
     * validateMessage read its size only for customer service.
     */
    private ArrayList<CustomerServiceTopic> topics;
    /**
     * Set on the provider launch path (fromActivity 3) and carried across recreation.
     */
    private boolean isMedAdviceRequest = false;
    /**
     * The first provider passed in the intent; selectMatchingRecipient compares the loaded
     * recipients against it.
     */
    private MessageRecipient providerRecipient;
    /**
     * Length of addedBlurb; configureFields adds it to the length limit so the blurb doesn't use
     * up the 5000-character allowance, and validateMessage uses it to detect an unchanged body.
     */
    private int blurbLength;
    /**
     * Set when a provider was passed in, so that onDataLoaded narrows the recipients exactly once
     * and then clears it.
     */
    private boolean pendingRecipientMatch;
    /**
     * Starts as a default OrganizationInfo; intent extras replace it, with OrganizationInfo(false)
     * used when the extra is missing. Its external flag and org ID go into every request this
     * screen sends.
     */
    private OrganizationInfo organization = new OrganizationInfo();

    // Is this screen fully loaded?
    private boolean ready = false, initialized = false;
    /**
     * retryAllowed becomes false after a failed reply and then blocks further sends; sendFailed
     * chooses which error text showSendError shows for a reply.
     */
    private boolean retryAllowed = true, sendFailed = false;

    // UI components
    private EditText messageEditText, subjectEditText;
    /**
     * Clicking it opens the viewer picker; its focus is one of the states saveState records.
     */
    private TextView viewersLabel;
    /**
     * Hidden at bind time and shown by updateViewersSection only when there are default viewers.
     */
    private View viewerParent;
    /**
     * Shows the single topic's name, or acts as the view behind the topic spinner when there are
     * several.
     */
    private TextView topicText;
    private View topicParent;
    /**
     * View behind the recipient spinner; hidden until setupRecipientView shows it for more than
     * one recipient.
     */
    private TextView toButton;
    private View toParent;
    /**
     * Shows the recipient's display name when there is exactly one recipient.
     */
    private TextView toText;
    /**
     * Shared with the RecipientSpinner and also used directly for a single recipient when provider
     * images are enabled.
     */
    private ProviderImageView providerImage;
    /**
     * Shown by showExternalOrgInfo only when the organization is external.
     */
    private LinearLayout h2gView;
    private TextView externalOrgText;
    private ImageView externalIcon;
    /**
     * Visible while data loads; configureFields hides it once the fields are set up.
     */
    private View loadingView;
    private LinearLayout rootLayout;

    /**
     * messageText holds the user's own typed body from saved state, without the quoted original;
     * subjectText holds the subject from the intent or saved state. onDataLoaded and
     * configureFields put them into the boxes.
     */
    private String messageText = "", subjectText = "";
    /**
     * Read from the intent for customer service; it is sent when loading the settings and again
     * with the message when it is not blank.
     */
    private String encMessageInfo;
    /**
     * Both come from the viewers response and are passed to ViewerUtil for the default viewers and
     * for the request value.
     */
    private String viewersUserWpr, viewersPatientWpr;

    /**
     * When true, finish sends a local broadcast asking the web view to refresh.
     */
    private boolean shouldRefreshWebview;

    /**
     * Defaults to medical advice; readIntentExtras overrides it from the intent's type name. It
     * selects the header text, title, audit entries, viewer request code and the request type
     * code.
     */
    private MessageType messageType = MessageType.kMessageTypeMedicalAdvice;

    // Attachments.
    private AttachmentSettings attachmentSettings;
    /**
     * Order matters: a thumbnail's tag is its index in this list, and default labels number
     * attachments of one type by their position here.
     */
    private ArrayList<Attachment> attachments = new ArrayList<>();
    /**
     * The attachment row; hidden at bind time, shown by configureFields when attachments are
     * allowed and toggled by setAttachmentLoading.
     */
    private View attachmentGroup;
    private View attachmentLoading;

    /**
     * Index of the attachment the menu and label dialog act on; set when a thumbnail is clicked or
     * an attachment is added, and kept in saved state.
     */
    private int attachmentIndex;
    /**
     * Holds one ImageView per attachment plus, while under the limit, one trailing add-attachment
     * thumbnail.
     */
    private LinearLayout attachmentList;

    /**
     * Built together with attachmentMenu in showAttachmentMenu; both are dismissed in onDestroy.
     */
    private AlertDialog labelDialog;
    private AlertDialog attachmentMenu;
    private AttachmentDialogFragment attachmentDialog;

    // Controls for the scroll view that shows the attachments.
    private TextView attachmentHint;
    /**
     * Its scroll listener and layout changes drive updateScrollArrows; it also serves as the
     * anchor for snackbars.
     */
    private CustomHorizontalScrollView attachmentScrollView;
    /**
     * Shown or hidden by updateScrollArrows to signal thumbnails lying off either edge.
     */
    private ImageView rightArrow, leftArrow;
    /**
     * The input inside labelDialog, limited to 30 characters; its hint is the default label for
     * the current attachment.
     */
    private EditText labelEditText;
    /**
     * Length of originalMessageBlock, including the two leading newlines, and zero when not
     * replying; it is used to split typed text from the quoted part.
     */
    private int originalTextLength;

    // The correct focused view to use after onCreate() finishes.
    private FocusOn initialFocus = FocusOn.Nothing;

    // Keys for saved state.
    private static final String EXTRA_MSG_BASE = ".messages.ComposeActivity#";

    /**
     * Bundle keys for saveState and restoreState; each value must be written and read under the
     * same constant.
     */
    private static final String PARCEL_SELECTEDPROVIDER = "PARCEL_SELECTEDPROVIDER";

    private static final String PARCEL_SELECTEDTOPIC = "PARCEL_SELECTEDTOPIC";
    private static final String PARCEL_CUSTOMSUBJECT = "PARCEL_CUSTOMSUBJECT";
    private static final String PARCEL_SELECTEDSUBJECT = "PARCEL_SELECTEDSUBJECT";
    private static final String PARCEL_ORIGINALMESSAGE = "PARCEL_ORIGINALMESSAGE";
    private static final String PARCEL_MESSAGE = "PARCEL_MESSAGE";
    private static final String PARCEL_ADDEDBLURB = "PARCEL_ADDEDBLURB";
    private static final String PARCEL_SUBJECT = "PARCEL_SUBJECT";
    private static final String PARCEL_ORIGINALID = "PARCEL_ORIGINALID";
    private static final String PARCEL_ORIGINALMESSAGETYPE = "PARCEL_ORIGINALMESSAGETYPE";
    private static final String PARCEL_ORIGINALMESSAGEALLOWSREPLYATTACHMENTS = "PARCEL_ORIGINALMESSAGEALLOWSREPLYATTACHMENTS";

    private static final String PARCEL_MESSAGETYPE = "PARCEL_MESSAGETYPE";
    private static final String PARCEL_MESSAGEINFO = "PARCEL_MESSAGEINFO";
    private static final String PARCEL_ALLOW_ATTACHMENTS = "PARCEL_ALLOW_ATTACHMENTS";
    private static final String PARCEL_ISMSGREPLY = "PARCEL_ISMSGREPLY";
    private static final String PARCEL_ISRESULTQUESTION = "PARCEL_ISRESULTQUESTION";
    private static final String PARCEL_ISMEDADVICEREQUEST = "PARCEL_ISMEDADVICEREQUEST";
    private static final String PARCEL_BLURBLENGTH = "PARCEL_BLURBLENGTH";

    /**
     * KEY_ constants carry the EXTRA_MSG_BASE prefix; the FocusOn name is stored under this one.
     */
    private static final String KEY_INITIALFOCUS = EXTRA_MSG_BASE + "initialFocus";
    private static final String KEY_PROVIDERS = EXTRA_MSG_BASE + "providers";
    private static final String KEY_SUBJECTS = EXTRA_MSG_BASE + "subjects";
    private static final String KEY_TOPICS = EXTRA_MSG_BASE + "topics";

    private static final String KEY_ALLOW_CAPTURE = EXTRA_MSG_BASE + "allowCapture";
    private static final String KEY_ALLOW_PHOTOS = EXTRA_MSG_BASE + "allowPhotos";
    private static final String KEY_ALLOW_VIDEOS = EXTRA_MSG_BASE + "allowVideos";

    private static final String KEY_ATTACHMENTSETTINGS = EXTRA_MSG_BASE + "attachmentSettings";
    private static final String KEY_ATTACHMENTS = EXTRA_MSG_BASE + "attachments";
    private static final String PARCEL_CURRENTATTACHMENT = "PARCEL_CURRENTATTACHMENT";

    /**
     * Written only while a camera capture is pending, so its target file can be found again after
     * recreation.
     */
    private static final String KEY_TEMP_IMAGE_KEY = EXTRA_MSG_BASE + "tempImageKey";
    private static final String KEY_TEMP_IMAGE_FILE_PATH = EXTRA_MSG_BASE + "tempImageFilePath";


    /**
     * Intent extra names shared by the static intent builders and the readers in loadData,
     * bindViews and readOrganizationExtra.
     */
    private static String KEY_ORGANIZATION = "extras_msgOrganization";
    private static String KEY_MESSAGE_TYPE = "extras_messagetype";

    /**
     * Read once in loadData into shouldRefreshWebview.
     */
    private static final String KEY_SHOULD_REFRESH_WEB = "extras_msgShouldRefreshWebview";

    /**
     * Maps a capture target URI string to its StoredFile; createTempImageUri fills it, and
     * onActivityResultReceived looks the file up through the URI kept in PreferenceStore under
     * 'imageUri'.
     */
    private final Map<String, StoredFile> tempImages = new HashMap<>();

    @Override
    protected int getLayoutId() { return R.layout.wp_msg_compose; }

    /**
     * Returns null, so no object is retained this way; the screen's state goes through saveState
     * and restoreState instead.
     */
    @Override
    protected Object getRetainedData() {
        return null;
    }

    @Override
    protected void initViews() {
        // The loading view and content layout are found here because configureFields later swaps
        // their visibility.
        contentLayout = this.findViewById(R.id.Compose_Parent);
        loadingView = this.findViewById(R.id.wp_setting_loading);

        this.setTitle(R.string.wp_compose_title);
        // bindViews also reads the message type and organization from the intent, so the header
        // text matches the launch type before any data loads.
        bindViews();
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        // Missing keys default to -1, meaning no selection; onDataLoaded applies these indexes
        // after data arrives.
        providerIndex = savedInstanceState.getInt(PARCEL_SELECTEDPROVIDER, -1);
        topicIndex = savedInstanceState.getInt(PARCEL_SELECTEDTOPIC, -1);
        customSubject = savedInstanceState.getBoolean(PARCEL_CUSTOMSUBJECT, false);
        allowAttachments = savedInstanceState.getBoolean(PARCEL_ALLOW_ATTACHMENTS, false);

        subjectIndex = savedInstanceState.getInt(PARCEL_SELECTEDSUBJECT, -1);
        // Strings read here are null when the bundle lacks them; messageText is appended to the
        // message box in onDataLoaded.
        originalMessage = savedInstanceState.getString(PARCEL_ORIGINALMESSAGE);
        messageText = savedInstanceState.getString(PARCEL_MESSAGE);
        // Message types are stored as their integer values and mapped back with getEnum.
        messageType = MessageType.getEnum(savedInstanceState.getInt(PARCEL_MESSAGETYPE));
        encMessageInfo = savedInstanceState.getString(PARCEL_MESSAGEINFO);
        subjectText = savedInstanceState.getString(PARCEL_SUBJECT);
        originalId = savedInstanceState.getString(PARCEL_ORIGINALID);
        originalMessageType = MessageType.getEnum(savedInstanceState.getInt(PARCEL_ORIGINALMESSAGETYPE));
        allowReplyAttachments = savedInstanceState.getBoolean(PARCEL_ORIGINALMESSAGEALLOWSREPLYATTACHMENTS);
        isMessageReply = savedInstanceState.getBoolean(PARCEL_ISMSGREPLY, false);
        isResultQuestion = savedInstanceState.getBoolean(PARCEL_ISRESULTQUESTION, false);
        isMedAdviceRequest = savedInstanceState.getBoolean(PARCEL_ISMEDADVICEREQUEST, false);
        addedBlurb = savedInstanceState.getString(PARCEL_ADDEDBLURB);
        blurbLength = savedInstanceState.getInt(PARCEL_BLURBLENGTH, 0);

        attachmentIndex = savedInstanceState.getInt(PARCEL_CURRENTATTACHMENT);

        // Recipients, subjects, topics and attachments come back as the lists saveState wrote.
        recipients = savedInstanceState.getParcelableArrayList(KEY_PROVIDERS);
        subjects = savedInstanceState.getParcelableArrayList(KEY_SUBJECTS);
        topics = savedInstanceState.getParcelableArrayList(KEY_TOPICS);
        attachments = savedInstanceState.getParcelableArrayList(KEY_ATTACHMENTS);
        allowCapture = savedInstanceState.getBoolean(KEY_ALLOW_CAPTURE);
        allowPhotos = savedInstanceState.getBoolean(KEY_ALLOW_PHOTOS);
        allowVideos = savedInstanceState.getBoolean(KEY_ALLOW_VIDEOS);

        attachmentSettings = savedInstanceState.getParcelable(KEY_ATTACHMENTSETTINGS);
        // saveState always writes a FocusOn name under this key, which valueOf turns back into the
        // constant.
        initialFocus = FocusOn.valueOf(savedInstanceState.getString(KEY_INITIALFOCUS));

        // Re-registers a pending camera target so onActivityResultReceived can still find its
        // file; when saveState stored none, the key and value read back are null.
        tempImages.put(
                savedInstanceState.getString(KEY_TEMP_IMAGE_KEY, null),
                savedInstanceState.getParcelable(KEY_TEMP_IMAGE_FILE_PATH)
        );
    }

    @Override
    protected void saveState(Bundle savedInstanceState) {
        // Save which subject was being edited
        savedInstanceState.putInt(PARCEL_SELECTEDPROVIDER, this.providerSpinner != null ? this.providerSpinner.getSelectedIndex() : -1);
        // With no topic spinner the last known topicIndex is saved instead, so a single
        // preselected topic (index 0) survives.
        savedInstanceState.putInt(PARCEL_SELECTEDTOPIC, this.topicSpinner != null ? this.topicSpinner.getSelectedIndex() : this.topicIndex);
        savedInstanceState.putBoolean(PARCEL_CUSTOMSUBJECT, this.customSubject);
        savedInstanceState.putBoolean(PARCEL_ALLOW_ATTACHMENTS, this.allowAttachments);
        savedInstanceState.putInt(PARCEL_SELECTEDSUBJECT, this.subjectSpinner != null ? this.subjectSpinner.getSelectedIndex() : -1);
        savedInstanceState.putString(PARCEL_ORIGINALMESSAGE, this.originalMessage);
        // getMessageText strips the quoted original, so it isn't appended a second time when the
        // reply is rebuilt.
        savedInstanceState.putString(PARCEL_MESSAGE, this.getMessageText());
        savedInstanceState.putString(PARCEL_SUBJECT, this.subjectEditText != null ? this.subjectEditText.getText().toString() : "");
        savedInstanceState.putString(PARCEL_ORIGINALID, this.originalId);
        // A null original type is saved as the reply type.
        savedInstanceState.putInt(PARCEL_ORIGINALMESSAGETYPE, (this.originalMessageType != null ? this.originalMessageType : MessageType.kMessageTypeReply).getValue());
        savedInstanceState.putBoolean(PARCEL_ORIGINALMESSAGEALLOWSREPLYATTACHMENTS, allowReplyAttachments);
        savedInstanceState.putInt(PARCEL_MESSAGETYPE, this.messageType.getValue());
        savedInstanceState.putString(PARCEL_MESSAGEINFO, this.encMessageInfo);
        savedInstanceState.putBoolean(PARCEL_ISMSGREPLY, this.isMessageReply);
        savedInstanceState.putBoolean(PARCEL_ISRESULTQUESTION, this.isResultQuestion);
        savedInstanceState.putBoolean(PARCEL_ISMEDADVICEREQUEST, this.isMedAdviceRequest);
        savedInstanceState.putString(PARCEL_ADDEDBLURB, this.addedBlurb);
        savedInstanceState.putInt(PARCEL_BLURBLENGTH, this.blurbLength);

        savedInstanceState.putInt(PARCEL_CURRENTATTACHMENT, this.attachmentIndex);

        savedInstanceState.putParcelableArrayList(KEY_PROVIDERS, recipients);
        savedInstanceState.putParcelableArrayList(KEY_SUBJECTS, subjects);
        savedInstanceState.putParcelableArrayList(KEY_TOPICS, topics);
        // Attachments are saved as parcelables, so restored thumbnails are rebuilt in
        // configureFields from this list.
        savedInstanceState.putParcelableArrayList(KEY_ATTACHMENTS, attachments);
        savedInstanceState.putBoolean(KEY_ALLOW_CAPTURE, allowCapture);
        savedInstanceState.putBoolean(KEY_ALLOW_PHOTOS, allowPhotos);
        savedInstanceState.putBoolean(KEY_ALLOW_VIDEOS, allowVideos);
        savedInstanceState.putParcelable(KEY_ATTACHMENTSETTINGS, attachmentSettings);

        // Convert the current focused view into a ruling saved-state variable
        FocusOn newFocus = FocusOn.Nothing;
        // subjectSpinner is created in bindViews, so unlike the provider and topic spinners it is
        // not null-checked.
        if(this.subjectSpinner.isActive()) {
            newFocus = FocusOn.SubjectSelection;
        } else if(this.providerSpinner != null && this.providerSpinner.isActive()) {
            newFocus = FocusOn.ProviderSelection;
        } else if(this.subjectEditText.hasFocus()) {
            newFocus = FocusOn.SubjectBox;
        } else if(this.messageEditText.hasFocus()) {
            newFocus = FocusOn.MessageBox;
        } else if (this.viewersLabel.hasFocus()) {
            newFocus = FocusOn.ViewerBox;
        } else if(this.topicSpinner != null && this.topicSpinner.isActive()) {
            newFocus = FocusOn.RegardingBox;
        }

        savedInstanceState.putString(KEY_INITIALFOCUS, newFocus.name());
        // The 'imageUri' entry exists only between createTempImageUri and a successful capture
        // result.
        String tempImageUri = PreferenceStore.get("imageUri", "");
        // If temp image file didn't get deleted (e.g., the user ended up *not* taking the picture),
        // make sure we keep track of it for next time
        if(!StringUtils.isNullOrWhiteSpace(tempImageUri)) {
            // The file is saved only if this activity instance created it and still holds it in
            // tempImages.
            StoredFile tempImgPath = tempImages.get(tempImageUri);
            if(tempImgPath != null) {
                savedInstanceState.putString(KEY_TEMP_IMAGE_KEY, tempImageUri);
                savedInstanceState.putParcelable(KEY_TEMP_IMAGE_FILE_PATH, tempImgPath);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Sends the bundle straight through restoreState, the same path used to read saved state
        // elsewhere.
        restoreState(savedInstanceState);
    }

    @Override
    protected boolean isInitialized() {
        // Becomes true only at the end of onDataLoaded.
        return this.initialized;
    }

    @Override
    protected boolean isDataReady() {
        // Set by each loader's success callback just before onDataLoaded; onOptionsItemSelected
        // refuses to send while it is false.
        return this.ready;
    }

    @Override
    public void loadData() {
        // Chooses one loader from the 'fromActivity' extra: 1 is a reply, 2 a test result
        // question, 3 a question to a given provider, 4 a medical advice request with a given
        // subject; otherwise customer service or plain medical advice by message type. Each loader
        // ends by calling onDataLoaded.
        Bundle bundle = this.getIntent().getExtras();
        // For H2G actions the organization comes from the intent; a missing extra gives a
        // non-external OrganizationInfo.
        if (SessionStore.hasH2GActions()) {
            if (bundle != null) {
                organization = bundle.getParcelable(KEY_ORGANIZATION);
            }
            if (organization == null) {
                organization = new OrganizationInfo(false);
            }
        }
        // Initialize based on data provided.
        if(bundle != null && bundle.getInt("fromActivity") == 1) {
            // Reply path: recipients, subject and quoted original all come from the intent.
            isMessageReply = true;
            recipients = bundle.getParcelableArrayList("extras_providers");
            String reSubject = bundle.getString("extras_subject");

            if(TextChecks.isNullOrEmpty(reSubject))
            {
                // A missing subject is replaced by the 'no subject' text before the reply prefix
                // is added.
                reSubject = getString(R.string.wp_messages_no_subject);
            }

            // Handle any re-subjects a little more nicely by preventing
            // "Re:Re:Re:FOO" follow-ups.
            String replySubject = LocaleUtil.shouldUseEnglish() ? getEnglishContext().getString(R.string.wp_compose_replysubject ) : this.getString(R.string.wp_compose_replysubject);

            // Example: 'Lab results' becomes the prefix, a space and 'Lab results'; a subject that
            // already starts with the prefix is kept as is, so repeated replies don't stack
            // prefixes.
            if(!reSubject.startsWith(replySubject))
            {
                reSubject = replySubject + " " + reSubject;
            }

            subjectText = reSubject;
            originalId = bundle.getString("extras_original");
            // Must run after recipients is read above, because the template uses the first
            // recipient's name.
            originalMessage = buildOriginalMessageText(bundle);
            originalMessageType = MessageType.getEnum(bundle.getInt("extras_original_message_type"));
            allowReplyAttachments = bundle.getBoolean("extras_allow_attachments");

            String userWpr = bundle.getString("extras_viewers_userwpr");
            String patientWpr = bundle.getString("extras_viewers_patientwpr");
            allViewers = bundle.getParcelableArrayList("extras_viewers");
            // Viewers passed with the reply are rebuilt with the user and patient identifiers;
            // loadMessageViewers then keeps them rather than the server list.
            allViewers = GetMessageViewersResponse.createViewers(allViewers, userWpr, patientWpr);

            // Replies load only attachment settings and header text; recipients stay as passed in
            // the intent.
            loadReplySettings();

        } else if (bundle != null && bundle.getInt("fromActivity") == 2) {
            // Test result path: the body extra becomes the blurb that onDataLoaded places at the
            // start of the message.
            isResultQuestion = true;
            recipients = bundle.getParcelableArrayList("extras_providers");
            subjectText = bundle.getString("extras_subject");
            addedBlurb = bundle.getString("extras_body");
            if(addedBlurb == null) {
                addedBlurb="";
            }
            // blurbLength is 0 when the body extra is missing.
            blurbLength = addedBlurb != null ? addedBlurb.length() : 0;
            loadRecipientsAndSettings();
        } else if(bundle != null && bundle.getInt("fromActivity") == 3) {
            // Provider path: loads the full recipient list, then onDataLoaded narrows it to the
            // provider passed in.
            isMedAdviceRequest = true;

            // The provider is matched against the loaded recipients in onDataLoaded().
            pendingRecipientMatch = true;

            recipients = bundle.getParcelableArrayList("extras_providers");
            if (recipients != null && !recipients.isEmpty() ) {
                // Only the first passed provider is used for matching; it takes the current
                // organization.
                providerRecipient = recipients.get(0);
                if (providerRecipient != null) {
                    providerRecipient.setOrganization(organization);
                }
            }

            loadRecipientsAndSettings();
        } else if(bundle != null && bundle.getInt("fromActivity") == 4) {
            // Subject-only path: recipients come from the server and the given subject fills the
            // free-text subject box.
            subjectText = bundle.getString("extras_subject");
            loadMedicalAdviceRecipients();

        } else if (messageType == MessageType.kMessageTypeCustomerService ){
            if (bundle != null) {
                // The info value defaults to an empty string when the extra is absent.
                encMessageInfo = bundle.getString("extras_encmsginfo", "");
            }
            loadCustomerServiceSettings();

        } else {
            // Any other launch loads the standard medical advice recipients and subjects.
            loadRecipientsAndSettings();
        }

        if (SessionStore.hasFeature2017(AuthenticateResponse.Available2017Features.MESSAGE_VIEWERS)) {
            // Viewers load alongside the main loader; their callback only updates the viewer
            // section.
            loadMessageViewers();
        }

        // A missing bundle means no refresh on finish.
        shouldRefreshWebview = bundle != null && bundle.getBoolean(KEY_SHOULD_REFRESH_WEB);
        // Runs after the organization is settled above, so the external organization banner
        // reflects the final value.
        showExternalOrgInfo();
    }

    /**
     * Set up the views we will be using very early on.
     */
    private void bindViews() {
        // Sections start hidden and are revealed by the loaders or configureFields only when they
        // have content.
        this.subjectEditText = findViewById(R.id.Compose_SubjectNone);
        this.messageEditText = findViewById(R.id.Compose_Message);

        this.rootLayout = findViewById(R.id.Compose_LinearLayout);

        viewersLabel = findViewById(R.id.Compose_ViewerListLabel);
        viewerParent = findViewById(R.id.Compose_ViewerParent);
        viewerParent.setVisibility(View.GONE);

        topicText = findViewById(R.id.Compose_TopicText);
        topicParent = findViewById(R.id.Compose_TopicParent);
        topicParent.setVisibility(View.GONE);

        this.toButton = findViewById(R.id.Compose_ToButton);
        this.toButton.setVisibility(View.GONE);
        this.toParent = findViewById(R.id.wp_Compose_ToParent);
        this.toParent.setVisibility(View.GONE);
        this.toText = findViewById(R.id.Compose_ToText);
        this.providerImage = findViewById(R.id.wp_provider_image);

        this.attachmentGroup = findViewById(R.id.Compose_AttachmentGroup);
        this.attachmentGroup.setVisibility(View.GONE);
        this.attachmentList = findViewById(R.id.Compose_AttachmentList);
        this.attachmentHint = findViewById(R.id.Compose_AttachmentScrollLabel);
        this.attachmentScrollView = findViewById(R.id.Compose_AttachmentScrollView);
        this.leftArrow = findViewById(R.id.Compose_AttachmentLeftArrow);
        this.rightArrow = findViewById(R.id.Compose_AttachmentRightArrow);
        this.attachmentLoading = findViewById(R.id.wp_compose_attachmentloading);

        h2gView = findViewById(R.id.Compose_h2g_view);
        externalOrgText = findViewById(R.id.Compose_external_org);
        externalIcon = findViewById(R.id.Compose_external_data_icon);

        TextView regardingBox = findViewById(R.id.Compose_RegardingText);
        // The regarding line shows the session's current name straight away, without waiting for
        // data.
        regardingBox.setText(SessionStore.getRegardingName());

        // Set initial UI settings
        this.readIntentExtras();
        // Both intent readers run before the header text is set, so getHeaderText sees the final
        // message type and organization.
        this.readOrganizationExtra();
        headerText = findViewById(R.id.Compose_MessageHeader);
        headerText.setText(getHeaderText(this.messageType));
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            // The header background uses the theme's warning color when a theme is available.
            headerText.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
        }

        // The subject spinner always exists after binding; the provider and topic spinners are
        // created later by the loaders.
        this.subjectSpinner = new SelectionSpinner<>((TextView)findViewById(R.id.Compose_SubjectButton),R.string.wp_compose_subjectspinnerprompt);
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void onDataLoaded() {
        // Called from each loader's success callback after ready is set, and narrows the
        // recipients to the passed provider when needed.
        if(this.pendingRecipientMatch)
        {
            this.selectMatchingRecipient();
            this.pendingRecipientMatch = false;
        }

        // Appends restored typed text to what the box holds; the quoted original or the blurb is
        // then added around it.
        this.messageEditText.setText(this.messageEditText.getText() + this.messageText);

        boolean isCustomerService = messageType == MessageType.kMessageTypeCustomerService;

        // The quote is appended before configureFields so originalTextLength is known when the
        // length filters are built.
        if (this.isMessageReply) {
            appendOriginalMessage();
            this.configureFields();
            AuditLogger.log(new AuditLogItem(AuditLogItem.LogType.Messaging, AuditLogItem.CommandActionType.Get, "new reply to message"));
        } else if (this.isResultQuestion) {
            this.configureFields();

            // The blurb goes in only on a fresh start: restored text already holds it.
            if (TextChecks.isNullOrEmpty(this.messageText)) {
                // Example: blurb 'About my result' and an empty box give 'About my result'; the
                // user then types after it.
                this.messageEditText.setText(this.addedBlurb + this.messageEditText.getText());
            }

            AuditLogger.log(new AuditLogItem(AuditLogItem.LogType.MedicalAdviceRequest, AuditLogItem.CommandActionType.Get, "new test result message"));
        } else if (isCustomerService) {
            this.configureFields();

            AuditLogger.log(new AuditLogItem(AuditLogItem.LogType.CustomerServiceRequest, AuditLogItem.CommandActionType.Get, "custsvc-form"));
        } else {
            this.configureFields();
            AuditLogger.log(new AuditLogItem(AuditLogItem.LogType.MedicalAdviceRequest, AuditLogItem.CommandActionType.Get, "medAdvice-form"));
        }

        // With a free-text subject there is no spinner selection to restore.
        if (!this.customSubject) {
            this.subjectSpinner.setSelectedIndex(this.subjectIndex);
        }

        if (!this.singleRecipient && !isCustomerService) {
            // Applies the restored provider selection to the spinner created by setupToSpinner.
            this.providerSpinner.setSelectedIndex(this.providerIndex);
        }

        if (isCustomerService && this.topicSpinner != null) {
            // topicSpinner is null when there are fewer than two topics, and then topicIndex is
            // already set by configureFields.
            this.topicSpinner.setSelectedIndex(this.topicIndex);
        }

        // Focus whatever view the activity was on before it was destroyed
        this.applyInitialFocus();

        // Set the title as necessary.
        updateTitle();

        // Accessibility hooks and the initialized flag come last, after all fields are in place.
        this.setupAccessibility();
        this.initialized = true;
    }

    @Override
    public void finish() {
        // The refresh request goes out through LocalBroadcastManager before the activity finishes,
        // so only receivers in this process see it.
        if (shouldRefreshWebview) {
            // Ask the web view to refresh.
            Intent intent = new Intent("MyChartWebViewFragmentManager.ACTION_REFRESH");

            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }

        super.finish();
    }

    @Override
    protected void onActivityResultReceived(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // The request code is the FileChooserType value passed to startActivityForResult in
        // onUserChoseType.
        FileChooserType chooserType = FileChooserType.fromValue(requestCode);

        // If this was not a known activity, or didn't exit successfully...
        if (chooserType == null || resultCode != Activity.RESULT_OK) {
            return;
        }

        StoredFile image = null;
        // Capture results carry no data; the file is the one created by createTempImageUri, found
        // through the URI saved in PreferenceStore.
        if(chooserType == FileChooserType.ImageTaker || chooserType == FileChooserType.VideoTaker) {
            String tempImageUri = PreferenceStore.get("imageUri", "");

            if(!TextChecks.isNullOrEmpty(tempImageUri)) {
                image = tempImages.get(tempImageUri);

                // Since we have the image saved *here*, it no longer needs to be kept in the preference store.
                PreferenceStore.remove("imageUri");
            }
        } else if (imageReturnedIntent != null) {
            // Picker results are read from the returned URI into the internal cache area.
            image = StoredFile.fromUri(this, FileUtil.FileType.MYCHART_INTERNAL_CACHE, imageReturnedIntent.getData());
        }

        // If the image we tried to grab was still null after trying to populate it,
        // or somehow the file didn't exist
        if (image == null || !image.exists()) {
            Snackbar.make(this.attachmentScrollView, R.string.wp_attach_filenotfounderror, Snackbar.LENGTH_SHORT).show();
            return;
        }

        // The chooser type, not the file contents, decides image or video validation; both the
        // photo picker and the camera count as images.
        ChosenFile chosenFile = new ChosenFile(this, image);
        AttachmentType type;

        // Validate signature and file size for this image
        boolean valid;
        if(chooserType == FileChooserType.ImageTaker || chooserType == FileChooserType.ImageChooser) {
            type = AttachmentType.IMAGE;
            valid = validateImageFile(chosenFile);
        } else {
            type = AttachmentType.VIDEO;
            valid = validateVideoFile(chosenFile);
        }
        // The type is stored on the chosen file before the validity check, so it is set even when
        // the file is rejected.
        chosenFile.setAttachmentType(type);

        if (!valid) {
            return;
        }

        // Each failure path returns without touching the attachment list or the loading state.
        if (!DeviceUtil.isExternalStorageAvailable()) {
            Snackbar.make(this.attachmentScrollView, R.string.wp_generic_toast_extstoragenotavailable, Snackbar.LENGTH_SHORT).show();
            return;
        }

        //Add the thumbnail and show the label dialog on a different thread.
        this.setAttachmentLoading(true);

        // Without a source the file is copied first; otherwise the attachment is created in the background.
        if(TextChecks.isNullOrEmpty(chosenFile.getSource())) {
            // addDownloadedAttachment copies the file into the internal cache first and reports
            // back through addAttachmentToActivity.
            this.addDownloadedAttachment(chosenFile);
        } else {
            // Attachment creation runs off the main thread; onPostExecute then adds it to the list
            // and views on the main thread.
            new AsyncTask<ChosenFile, Integer, Attachment>() {
                @Override
                protected Attachment doInBackground(ChosenFile... chosenFiles) {
                    return createAttachment(chosenFiles[0]);
                }

                @Override
                protected void onPostExecute(Attachment attachment) {
                    addAttachmentToActivity(attachment);
                }
            }.execute(chosenFile);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getMenuInflater();
        // The send item is inflated only once, even if the menu is rebuilt while it is already
        // present.
        if (menu.findItem(R.id.ComposeMenu_Send) == null) {
            menuInflater.inflate(R.menu.wp_compose, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Free dialog resources.
        if(this.labelDialog != null) {
            // Open dialogs are dismissed so they are not left attached to a destroyed window.
            this.labelDialog.dismiss();
        }

        if(this.attachmentMenu != null) {
            this.attachmentMenu.dismiss();
        }

        // Temporary files are deleted only when the activity is really finishing, not on a
        // configuration change, so a pending capture file survives recreation.
        if(isFinishing()) {
            DeviceUtil.deleteTempFiles(this);
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only adds a cancel audit entry for the current type; the key is still passed on, so
        // normal back handling proceeds.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if (messageType == MessageType.kMessageTypeReply) {
                AuditLogger.log(new AuditLogItem(AuditLogItem.LogType.Messaging, AuditLogItem.CommandActionType.Get, "reply-cancel"));
            } else if (messageType == MessageType.kMessageTypeMedicalAdvice) {
                AuditLogger.log(new AuditLogItem(AuditLogItem.LogType.MedicalAdviceRequest, AuditLogItem.CommandActionType.Get, "Cancel med advice request"));
            } else if (messageType == MessageType.kMessageTypeCustomerService) {
                AuditLogger.log(new AuditLogItem(AuditLogItem.LogType.CustomerServiceRequest, AuditLogItem.CommandActionType.Get, "Cancel customer service request"));
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.ComposeMenu_Send) {
            // Sending needs loaded data and no earlier failed reply; otherwise the error dialog is
            // shown again.
            if(this.ready && this.retryAllowed) {
                this.sendMessage();
            } else {
                this.showSendError();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Call FileUtil callback to launch image intent.
        UserContext userContext = SessionStore.getUserContext();

        // Without a user context the permission result is ignored, so no picker is launched.
        if(userContext != null) {
            FileUtil.handlePermissionsResult(requestCode, permissions, grantResults, this, userContext);
        }
    }

    @Override
    public void onUserChoseType(FileChooserType chooserType) {
        if(chooserType == null) {
            return;
        }

        // Capture choices first create a temporary file URI; if that fails, no intent is built and
        // the toast below is shown.
        Intent imageIntent = null;
        switch (chooserType) {
            case ImageTaker:
                Uri imageUri = createTempImageUri("jpg");
                if(imageUri != null) {
                    imageIntent = FileUtil.getImageCaptureIntent(imageUri);
                }
                break;
            case ImageChooser:
                imageIntent = FileUtil.getImageChooserIntent(getImageExtensions());
                break;
            case VideoTaker:
                Uri videoUri = createTempImageUri("mp4");
                if(videoUri != null) {
                    imageIntent = FileUtil.getVideoCaptureIntent(videoUri);
                }
                break;
            case VideoChooser:
                imageIntent = FileUtil.getVideoChooserIntent(getVideoExtensions());
                break;
            default:
                // do nothing
        }

        // Try to start activity
        if(imageIntent != null) {
            try {
                // The request code carries the chooser type back to onActivityResultReceived.
                startActivityForResult(imageIntent, chooserType.getValue());
                return;
            } catch (Exception e) {
                // do nothing, we'll just end up displaying an error.
            }
        }

        // Either the intent didn't exist, is failing on this device, or we got an exception launching the activity
        Toast.makeText(this, com.brivitra.patientengagement.core.R.string.wp_core_filechooser_attachmenterror, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUserCanceledTypeSelection() {
        // do nothing, user canceled attachment
    }

    @Override
    public boolean supportsStreaming() {
        // Returns true; writeRequest below writes the request body to a stream.
        return true;
    }

    @Override
    public void writeRequest(OutputStream stream) throws IOException, OutOfMemoryError {
        // Used when attachments are present; unlike the plain send it uses the 2011 namespace and
        // writes each attachment's Base64 data straight into the stream as UTF-8 XML.
        RequestBuilder requestBuilder = new RequestBuilder(CustomAsyncTask.Namespace.MyChart_2011_Service);
        requestBuilder.setWriter(new OutputStreamWriter(stream, "UTF-8"));
        requestBuilder.startDocument();

        requestBuilder.startElement("SendMessageWithAttachments");
        this.buildMessageRequest(requestBuilder);

        requestBuilder.startElement("Attachments");
        // The same 1023-byte buffer is reused for every attachment's Base64 encoding.
        byte[] buffer = new byte[1023];
        for(int i = 0; i < this.attachments.size(); i++) {
            Attachment attachment = this.attachments.get(i);

            requestBuilder.startElement("Attachment");
                requestBuilder.startElement("Base64Data");
                requestBuilder.writeBase64Data(this.getContentResolver(), buffer.length, buffer, attachment);
                requestBuilder.endElement("Base64Data");
                requestBuilder.addElement("FileType", attachment.getFileType());
                // Unlabeled attachments get a default label; for example, the second image gets
                // the image label numbered 2 from getAttachmentLabel.
                requestBuilder.addElement("Label", StringUtils.isNullOrWhiteSpace(attachment.getLabel()) ? getAttachmentLabel(i) : attachment.getLabel());
            requestBuilder.endElement("Attachment");
        }
        requestBuilder.endElement("Attachments");
        // IsExternal and OrgID follow the attachments inside SendMessageWithAttachments, after the
        // same fields buildMessageRequest writes for the plain send.
        requestBuilder.addElement("IsExternal", Boolean.toString(organization.isExternal()));
        requestBuilder.addElement("OrgID", organization.getOrgId());

        requestBuilder.endElement("SendMessageWithAttachments");
        requestBuilder.endDocument();
        requestBuilder.flush();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The superclass runs first; the arrow update below is delayed because the new layout
        // isn't measured yet.
        super.onConfigurationChanged(newConfig);

        // The layout change isn't visible immediately, so update the arrows after 100 ms.
        this.attachmentScrollView.postDelayed(() -> updateScrollArrows(), 100);
    }

    /*============================================================================================*/
    /* -------------------------------  User Interface Methods  ---------------------------------- */
    /*============================================================================================*/
    @SuppressWarnings("UnusedParameters")
    private boolean onMessageKey(View v, int keyCode, KeyEvent event) {
        // Set the title
        this.updateTitle();
        // Returning false leaves the key event unconsumed, so the text box still handles it.
        return false;
    }

    /**
     * Show the list of viewers when the user clicks on the viewer label.
     * @param view - The clicked viewer label view.
     */
    private void showViewers(View view) {
        // Both the defaults and the current choice are passed, along with the confidentiality
        // setting; a retained fragment keeps its instance across configuration changes.
        ViewerSelectionFragment fragment = ViewerSelectionFragment.newInstance(
                selectedViewers, viewerList, confidentialitySetting);

        fragment.setRetainInstance(true);
        fragment.show(getSupportFragmentManager(), "messages.ViewerFragment");
    }

    @Override
    public void onViewersSelected(ArrayList<MessageViewer> viewers) {
        // Replaces the current list outright; buildMessageRequest sends whatever is stored here.
        viewerList = viewers;
        viewersLabel.setText(MessageTextUtil.getViewerNames(this,viewers));
    }

    @SuppressWarnings("UnusedParameters")
    private void onSubjectFocusChanged(View view, boolean hasFocus) {
        // Refreshes the window title from the subject when the subject spinner gains or loses
        // focus.
        this.updateTitle();
    }

    private void onAttachmentLabelClick(View view) {
        // Tapping the hint text opens the same file-type chooser as the add thumbnail.
        this.showAttachmentChooser();
    }

    private void onAttachmentThumbnailClick(ImageView imageView, View view) {
        // If this thumbnail represents an attachment...
        if((Integer)imageView.getTag() < this.attachments.size()) {
            // Each thumbnail's tag is its position; a position below the attachment count is an
            // existing attachment, and the trailing add thumbnail's position equals the count.
            this.attachmentIndex = (Integer)imageView.getTag();
            CharSequence attachmentName = this.getAttachmentName(this.attachmentIndex);
            // The menu was created with a placeholder title, so the attachment's name is set
            // before each show.
            this.attachmentMenu.setTitle(attachmentName);
            this.attachmentMenu.show();
        } else {
            this.showAttachmentChooser();
        }
    }

    @SuppressWarnings("UnusedParameters")
    private void onAttachmentMenuClick(DialogInterface dialogInterface, int which) {
        // which follows the order of menuOptions in showAttachmentMenu: 0 preview, 1 change label,
        // 2 delete.
        Attachment attachment = this.attachments.get(this.attachmentIndex);

        switch(which) {
            case 0:
                // Launch the view file OS interface.
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(TextChecks.normalize(attachment.getFileType()));
                // The MIME type comes from the normalized file type used as an extension, and it
                // is used to build a file URI for the viewer.
                Uri uri = UriUtil.getFileUri(attachment.getPath(), mimeType);

                AuditLogger.openFile(this, uri, null, false, 0, CustomFeature.WPFeatureType.APP);
                break;
            case 1:
                // Change the label
                this.loadAttachmentLabel();
                this.labelDialog.setTitle(R.string.wp_attach_changelabeltitle);
                this.labelDialog.show();
                break;
            case 2:
                // Remove Attachment
                this.removeAttachment();
                break;
            default:
                // we don't know what this value is, do nothing
                break;
        }
    }

    @SuppressWarnings("UnusedParameters")
    private void onChangeLabelConfirm(DialogInterface dialogInterface, int i) {
        // Stores the text as typed, even when empty; an empty label makes getAttachmentName and
        // the send request fall back to the default label.
        Attachment attachment = this.attachments.get(this.attachmentIndex);
        attachment.setLabel(labelEditText.getText().toString());
        dialogInterface.dismiss();
    }

    @SuppressWarnings("UnusedParameters")
    private static void onLabelCancel(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    @SuppressWarnings("UnusedParameters")
    private void onAttachmentScrolled(int x, int y, int oldX, int oldY) {
        this.updateScrollArrows();
    }

    /*============================================================================================*/
    /* ----------------------------------  Convenience Methods  ---------------------------------- */
    /*============================================================================================*/
    /**
     * Adds the extras for asking the given provider a medical advice question.
     *
     * @param intent   The intent to fill.
     * @param provider The {@link IMessagingComponentAPI.IMessageProvider} to send the message to.
     */
    public static Intent putProviderExtras(Intent intent, IMessagingComponentAPI.IMessageProvider
            provider) {
        // A null provider leaves the intent unchanged and returns it.
        if (provider != null) {
            // Wrap with message recipient.
            MessageRecipient recipient = new MessageRecipient(provider);

            // A one-element list matches the 'extras_providers' list that loadData reads, taking
            // its first entry as providerRecipient.
            ArrayList<MessageRecipient> recipients = new ArrayList<>(1);
            recipients.add(recipient);

            // Add the extras to the intent.
            intent.putParcelableArrayListExtra("extras_providers", recipients);
            intent.putExtra(KEY_MESSAGE_TYPE, MessageType.kMessageTypeMedicalAdvice.toString());
            // fromActivity 3 sends loadData down the provider path, which later narrows the loaded
            // recipients to this provider.
            intent.putExtra("fromActivity", 3);
            // The organization is built from the provider's own organization, so the recipient
            // request targets it.
            intent.putExtra(KEY_ORGANIZATION, new OrganizationInfo(provider.getPEOrganizationForMessage()));
        }

        return intent;
    }

    /**
     * keyMessageFrom becomes the 'fromActivity' extra; value 4 loads the recipients and keeps the
     * given subject.
     */
    public static Intent putMedicalAdviceExtras(Intent intent, String subject, int keyMessageFrom) {
        // Add the extras to the intent.
        intent.putExtra(KEY_MESSAGE_TYPE, MessageType.kMessageTypeMedicalAdvice.toString());
        intent.putExtra("extras_subject", subject);
        intent.putExtra("fromActivity", keyMessageFrom);

        return intent;
    }

    public static boolean isMedicalAdviceEnabled() {
        // Medical advice availability follows the current patient's MEDICALADVICE tag.
        return SessionStore.currentPatientHasTag("MEDICALADVICE");
    }

    /*============================================================================================*/
    /* ----------------------------------  Private Methods  -------------------------------------*/
    /*============================================================================================*/

    /**
     * Re-map the current device locale to English.
     * @return A context on which {@link Context#getString(int)} is guaranteed to give the same values
     * as in values/strings.xml.
     */
    private Context getEnglishContext() {
        // The current configuration is copied so only the locale changes; the original resources
        // are left alone.
        Configuration configuration = new Configuration(getResources().getConfiguration());
        configuration.setLocale(Locale.ENGLISH);

        return createConfigurationContext(configuration);
    }

    @SuppressLint("SetTextI18n")
    private void appendOriginalMessage() {
        // Include the original message
        this.originalMessageBlock = "\n\n" + this.originalMessage;
        // Example: a 40-character original gives originalTextLength 42, counting the two newlines.
        this.originalTextLength = originalMessageBlock.length();
        this.messageEditText.setText(this.messageEditText.getText() + this.originalMessageBlock);
        // Example: restored text 'Hi' (2 characters) plus a 42-character block gives length 44;
        // the color span runs from 44 - 42 + 2 = 4 to 44, covering only the quoted text.
        Spannable s = this.messageEditText.getText();
        // The color starts at the quoted message, after any restored typed text and the "\n\n"
        // separator.
        s.setSpan(new ForegroundColorSpan(ColorUtil.getColor(getResources(), R.color.wp_OriginalMessageText)), s.length() - this.originalTextLength + 2, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void updateAttachmentSettings(AttachmentSettings attachSettings) {
        // Checks run in order and the first refusal returns: customer service, a reply without
        // reply attachments, a missing upload tag for an internal organization, then the server
        // settings.
        this.allowAttachments = true;

        if(this.messageType != null && this.messageType == MessageType.kMessageTypeCustomerService) {
            // Customer Service doesn't support attachments.
            this.allowAttachments = false;
            return;
        }

        if(this.isMessageReply && !this.allowReplyAttachments){
            // if message is reply and reply doesn't allow attachment then we don't allow it.
            this.allowAttachments = false;
            return;
        }

        // External organizations skip the patient tag checks and rely only on the server settings.
        if(!this.organization.isExternal()) {
            // Example: an evisit reply needs the IMAGEUPLOADEVISIT tag, while any other type needs
            // IMAGEUPLOAD.
            boolean isEvisit = (this.originalMessageType == MessageType.kMessageTypeEvisit);

            // Look for evisit uploads.
            boolean evisitUploadAllow = SessionStore.currentPatientHasTag("IMAGEUPLOADEVISIT");

            // Look for general uploads.
            boolean imageUploadAllow = SessionStore.currentPatientHasTag("IMAGEUPLOAD");

            // If it's not an evisit message or uploads aren't allowed for evisit
            // or uploads aren't allowed for normal...
            if (isEvisit ? !evisitUploadAllow : !imageUploadAllow) {
                this.allowAttachments = false;
                return;
            }
        }

        // Settings are stored only when uploads are otherwise allowed, so attachmentSettings may
        // stay null when attachments are off.
        if(attachSettings != null) {
            // This is the settings data from the webservice
            this.attachmentSettings = attachSettings;

            this.allowPhotos = attachSettings.allowsImages();
            this.allowVideos = this.attachmentSettings.allowsVideos();

            // If the hardware supports capturing...
            this.allowCapture = DeviceUtil.hasCamera(this.getApplicationContext()) && DeviceUtil.canCaptureMedia();

            // Attachments also need external storage, a limit above 0 and at least one allowed
            // media type; a limit of 0 disables them even when images are allowed.
            this.allowAttachments = DeviceUtil.isExternalStorageAvailable() && this.attachmentSettings.getMaxAttachments() > 0 && (this.allowPhotos || this.allowVideos);
        } else {
            // If there are no settings, we cannot upload.
            this.allowAttachments = false;
        }
    }

    private void updateViewersSection() {
        // No default viewers means the section stays hidden; otherwise the label shows the current
        // choice and opens the picker on click.
        if (selectedViewers.size() == 0) {
            viewerParent.setVisibility(View.GONE);
        } else {
            viewerParent.setVisibility(View.VISIBLE);
            findViewById(R.id.wp_separator_for_viewers).setVisibility(View.VISIBLE);

            viewersLabel.setText(MessageTextUtil.getViewerNames(this,viewerList));
            viewersLabel.setOnClickListener(this::showViewers);
        }
    }

    private void removeAttachment() {
        // After removal, thumbnails from the removed index through the new size are refreshed, so
        // each shifts left one slot and the last refreshed slot becomes the add thumbnail.
        this.attachments.remove(this.attachmentIndex);
        for(int i = this.attachmentIndex; i <= this.attachments.size(); i++) {
            updateAttachmentThumbnail(i);
        }

        // Example with a limit of 5 and 3 attachments: removing one leaves 2 attachments and 4
        // views, slot 2 becomes the add thumbnail and view 3 is removed. If the list was full, the
        // freed last slot becomes the add thumbnail and no view is removed.
        if(this.attachments.size() + 1 < this.attachmentSettings.getMaxAttachments()) {
            this.attachmentList.removeViewAt(this.attachments.size() + 1);
        }

        this.updateAttachmentHint();
    }

    private String joinWithSeparator(List<String> array) {
        // Example: jpg, png and gif give 'jpg', separator, 'png', separator, 'gif', with the
        // configured primary separator only between items.
        StringBuilder buffer = new StringBuilder();
        int length = array.size();
        for(int i = 0; i < length; i++) {
            buffer.append(array.get(i));
            if(i != length - 1) // add all but last element
            {
                buffer.append(CustomStrings.get(this, CustomStrings.StringType.LIST_SEPARATOR_PRIMARY));
            }
        }
        return buffer.toString();
    }

    /**
     * Based on the type of the current message, get the default title.
     */
    private String getDefaultTitle(MessageType messageType) {
        // Used by updateTitle when there is no subject to show.
        if (messageType == MessageType.kMessageTypeCustomerService) {
            return CustomStrings.get(this, CustomStrings.StringType.CUST_SVC_TITLE);
        }
        return CustomStrings.get(this, CustomStrings.StringType.MED_ADVICE_TITLE);
    }

    /**
     * Based on the type of the current message, get the header text.
     *
     * @param messageType The type of message used to generate header text.
     *
     * @return The type of message header.
     */
    private String getHeaderText(MessageType messageType) {
        if (messageType == MessageType.kMessageTypeCustomerService) {
            return CustomStrings.get(this, CustomStrings.StringType.CUSTOMER_SERVICE_HEADER);
        } else {
            // For an external organization the header names it; the loaders may later replace it
            // with server text.
            return (organization != null && organization.isExternal()) ? getString(R.string.wp_compose_h2g_header, organization.getName()) :
                    CustomStrings.get(this, CustomStrings.StringType.MEDICAL_ADVICE_HEADER);
        }
    }

    private void showAttachmentMenu() {
        // The dialog fragment is created only once per activity instance.
        if(this.attachmentDialog == null) {
            this.attachmentDialog = AttachmentDialogFragment.newInstance(allowCapture, allowPhotos, allowVideos, false);
        }

        CharSequence[] menuOptions = new CharSequence[]{
            getString(R.string.wp_attach_preview),
            getString(R.string.wp_attach_changelabel),
            getString(R.string.wp_attach_delete)
        };
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        // Placeholder title; onAttachmentThumbnailClick sets the attachment's name before showing
        // the menu.
        alertBuilder.setTitle("temp");
        alertBuilder.setItems(menuOptions, (dialogInterface, i) -> onAttachmentMenuClick(dialogInterface, i));

        this.attachmentMenu = alertBuilder.create();

        alertBuilder = new AlertDialog.Builder(this);
        this.labelEditText = new EditText(this);
        // Labels are limited to 30 characters and to the allowed character set.
        String maxLength = Integer.toString(30);
        this.labelEditText.setFilters(new InputFilter[]{
            new MaxLengthInputFilter(this, 30, getString(R.string.wp_attach_maxlabellength, maxLength)),
            new CharacterSetInputFilter(this),
        });
        alertBuilder.setView(this.labelEditText);

        // OK stores the label on the attachment at attachmentIndex; cancel only closes the dialog.
        alertBuilder.setPositiveButton(R.string.wp_generic_ok, (dialogInterface, i) -> onChangeLabelConfirm(dialogInterface, i));

        alertBuilder.setNegativeButton(R.string.wp_generic_cancel, (dialogInterface, i) -> onLabelCancel(dialogInterface, i));

        this.labelDialog = alertBuilder.create();
    }

    private String getAttachmentLabel(int index) {
        // Numbers attachments per type by position: with image, video, image the labels are image
        // 1, video 1 and image 2.
        AttachmentType attachmentType = this.attachments.get(index).getAttachmentType();

        int attachmentNumber = 1;
        for(int i = 0; i < index; i++) {
            if(this.attachments.get(i).getAttachmentType() == attachmentType) {
                attachmentNumber++;
            }
        }

        // Types other than image, video and PDF get an empty label.
        String attachmentLabel = "";
        switch(attachmentType) {
            case IMAGE:
                attachmentLabel = this.getString(R.string.wp_attach_image, attachmentNumber);
                break;
            case VIDEO:
                attachmentLabel = this.getString(R.string.wp_attach_video, attachmentNumber);
                break;
            case PDF:
                attachmentLabel = this.getString(R.string.wp_attach_pdf, attachmentNumber);
                break;
            default:
                // Do nothing.
                break;
        }

        return attachmentLabel;
    }

    private void readOrganizationExtra() {
        // Read intent extras
        Bundle bundle = this.getIntent().getExtras();
        // Without any extras the organization keeps its current value.
        if(bundle != null) {
            organization = bundle.getParcelable(KEY_ORGANIZATION);
            if (organization == null) {
                organization = new OrganizationInfo(false);
            }
        }
    }

    private void readIntentExtras() {
        // Read intent extras
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null) {
            String tempMessageType = bundle.getString(KEY_MESSAGE_TYPE);
            if (!TextChecks.isNullOrEmpty(tempMessageType)) {
                // valueOf needs the enum constant name, as the static intent builders put it with
                // toString.
                this.messageType = MessageType.valueOf(tempMessageType);
            }
        }
    }

    private String getAttachmentName(int index) {
        String attachmentName = this.attachments.get(index).getLabel();

        // A blank label falls back to the numbered default label.
        if(StringUtils.isNullOrWhiteSpace(attachmentName)) {
            attachmentName = this.getAttachmentLabel(index);
        }

        return attachmentName;
    }

    /**
     * The text the user entered, without the quoted original message.
     */
    private String getMessageText() {
        // Returns only the typed part; the quoted original and its separator are cut from the end.
        String message = "";
        if (this.messageEditText != null) {
            String text = this.messageEditText.getText().toString();
            // In a non-reply originalTextLength is 0, so the whole text is kept; an empty box
            // gives 0 and returns an empty string.
            int enteredLength = text.length() - this.originalTextLength;
            if (enteredLength > 0 && enteredLength <= text.length()) {
                if (this.isMessageReply) {
                    // Example: typed 'Hi' with a 42-character block gives 44 characters,
                    // enteredLength 2 and end 4; 'Hi' plus two newlines ends with the separator,
                    // so 'Hi' is returned.
                    int end = enteredLength + 2;
                    if (end > text.length()) {
                        return "";
                    }
                    String withSeparator = text.substring(0, end);
                    if (!withSeparator.endsWith("\n\n")) {
                        // If the first enteredLength + 2 characters don't end with the separator,
                        // one character is dropped and enteredLength + 1 characters are kept.
                        end--;
                        message = withSeparator.substring(0, end);
                    } else {
                        message = withSeparator.substring(0, enteredLength);
                    }
                } else {
                    message = text.substring(0, enteredLength);
                }
            }
        }
        return message;
    }

    private void updateTitle() {
        String title;
        // The title is the typed subject or the selected subject's name, falling back to the
        // default title when blank or nothing is selected.
        if (this.customSubject) {
            title = this.subjectEditText.getText().toString();
        } else {
            int selectedIndex = this.subjectSpinner.getSelectedIndex();
            if (selectedIndex > -1) {
                title = this.subjects.get(selectedIndex).getName();
            } else {
                title = null;
            }
        }

        if (StringUtils.isNullOrWhiteSpace(title)) {
            setTitle(getDefaultTitle(this.messageType));
        } else {
            setTitle(title);
        }
    }

    private void addTextWatcher(EditText editText, boolean watchTitle) {
        // The key listener and title refresh apply only to the subject box; every edit in either
        // box resets the inactivity timer.
        if (watchTitle) {
            editText.setOnKeyListener((v, keyCode, event) -> onMessageKey(v, keyCode, event));
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (watchTitle) {
                    updateTitle();
                }
                InactivityTimer.reset();
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
        });
    }

    private void setupAccessibility() {
        if (AccessibilityUtil.isAccessibilityEnabled(this)) {
            // Make sure the focus goes into the editing field (not in the empty character space)
            // when arriving on this screen

            // Accessibility: Focus on the Message Edit Text
            ViewCompat.setAccessibilityDelegate(this.rootLayout, new AccessibilityDelegateCompat() {
                @Override
                public boolean onRequestSendAccessibilityEvent(ViewGroup host, View view, AccessibilityEvent event) {
                    // When accessibility focus lands on the message box, it takes input focus and
                    // opens the keyboard.
                    if(event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED
                            && view.getId() == messageEditText.getId() )
                    {
                        messageEditText.requestFocus();
                        InputMethodManager inputMethodManager=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(messageEditText, InputMethodManager.SHOW_IMPLICIT);
                        // The cursor is placed after pending work; example: typed 'Hi' plus a
                        // 42-character quote gives length 44, so the cursor goes to 2, and with no
                        // quote it goes to the end.
                        messageEditText.post(new Runnable() {
                            @Override
                            public void run() {
                                // Place the cursor before the quoted original message
                                messageEditText.setSelection(messageEditText.getText().length() - originalTextLength);
                            }
                        });
                    }

                    return super.onRequestSendAccessibilityEvent(host, view, event);
                }
            });
        }
    }

    private void scrollAttachmentsToEnd() {

        // Focus on the end of the attachments.
        this.attachmentScrollView.fullScroll(View.FOCUS_RIGHT);
    }

    private void setupSpinner(SelectionSpinner spinner, List<String> spinnerText, boolean watchSubjects) {
        // Shows the spinner's view and opens its selection on click.
        spinner.getView().setVisibility(View.VISIBLE);
        spinner.getView().setOnClickListener(new SpinnerClickListener(this, spinner));

        // Only the subject spinner watches for changes, refreshing the title on focus change and
        // on selection.
        if(watchSubjects)
        {
            spinner.getView().setOnFocusChangeListener((v,hasFocus) -> onSubjectFocusChanged(v,hasFocus));
            spinner.setOnSelectionListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateTitle();
                }
            });
        }

        spinner.setItems(spinnerText);
    }

    private void setupTopicChoices(SelectionSpinner<CustomerServiceTopic> spinner, List<CustomerServiceTopic> spinnerText) {
        // Like setupSpinner but typed for topics and with no title watching.
        spinner.getView().setVisibility(View.VISIBLE);
        spinner.getView().setOnClickListener(new SpinnerClickListener(this, spinner));
        spinner.setItems(spinnerText);
    }

    private void loadMessageViewers() {
        // Captured so the callback can pass the activity to ViewerUtil.
        ComposeActivity activity = this;
        // The request code is '24' for customer service and empty otherwise.
        MessageService.getMessageViewers(getViewersRequestCode(messageType),
                new MessageService.MessageViewersCallback() {
                    @Override
                    public void onViewersError(ServiceError error) {
                        // On error the viewer section is simply hidden.
                        if (viewerParent != null) {
                            viewerParent.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onViewersLoaded(GetMessageViewersResponse viewersResponse) {
                        // Viewers passed with a reply take precedence over the server list.
                        if (allViewers.isEmpty()) {
                            allViewers = viewersResponse.getViewers();
                        }
                        viewerSetting = viewersResponse.getViewerSetting();
                        confidentialitySetting = viewersResponse.getConfidentialitySetting();
                        viewersUserWpr = viewersResponse.getUserWpr();
                        viewersPatientWpr = viewersResponse.getPatientWpr();
                        // Defaults are computed from the kept viewer list, and the current choice
                        // starts as a copy of them.
                        selectedViewers = new ArrayList<>(ViewerUtil.getDefaultViewers(activity, allViewers, viewerSetting, confidentialitySetting, viewersUserWpr, viewersPatientWpr));
                        viewerList = new ArrayList<>(selectedViewers);
                        updateViewersSection();
                    }
                }, organization);
    }

    private static String getViewersRequestCode(MessageType type) {
        // Returns '24' only for customer service; every other type gets an empty code.
        String code = "";
        if (type == MessageType.kMessageTypeCustomerService) {
            code = "24";
        }
        return code;
    }

    private void configureFields() {
        // Is this customer service or not?
        boolean isCustomerService = messageType == MessageType.kMessageTypeCustomerService;

        // Set the length filter for the message
        String maxLength = Integer.toString(5000);
        // Example: in a reply with a 42-character quote the limit is 5042, so the user still gets
        // 5000 characters; the second filter is given 41.
        if(this.originalTextLength > 0) {
            this.messageEditText.setFilters(new InputFilter[]{
                    new MaxLengthInputFilter(this, (originalTextLength + 5000), getString(R.string.wp_compose_maxmessagelength, maxLength)),
                    new CharLengthInputFilter(originalTextLength - 1),
                    new CharacterSetInputFilter(this),
            });
        } else {
            // For a test result question the blurb length is added, so the prefilled text doesn't
            // reduce the 5000-character allowance.
            this.messageEditText.setFilters(new InputFilter[]{
                    new MaxLengthInputFilter(this, (blurbLength + 5000), getString(R.string.wp_compose_maxmessagelength, maxLength)),
                    new CharacterSetInputFilter(this),
            });
        }

        // Stop showing the spinner, now that everything is set up.
        loadingView.setVisibility(View.GONE);
        // The content replaces the loading view only after the length filters are set.
        contentLayout.setVisibility(View.VISIBLE);
        // Add change listeners
        addTextWatcher(this.messageEditText, false);

        // Customer Service doesn't support choosing a subject.
        if(this.subjects == null || this.subjects.isEmpty() || isCustomerService) {
            // A free-text subject is used when no subjects loaded or for customer service; the
            // subject box gets a 100-character limit and the intent or restored subject.
            this.customSubject = true;

            subjectSpinner.getView().setVisibility(View.GONE);

            maxLength = Integer.toString(100);
            this.subjectEditText.setFilters(new InputFilter[]{
                new MaxLengthInputFilter(this, 100, getString(R.string.wp_compose_maxsubjectlength, maxLength)),
                new CharacterSetInputFilter(this),
            });

            this.subjectEditText.setText(subjectText);
            this.subjectEditText.setVisibility(View.VISIBLE);
            // The subject box also refreshes the title on every change.
            this.addTextWatcher(this.subjectEditText, true);
        } else {
            List<String> subjectLabels = AuditLogger.getCategoryNames(this.subjects);
            // Subject names are listed in the same order as subjects, so spinner indexes map
            // directly into that list.
            this.setupSpinner(this.subjectSpinner, subjectLabels, true);
        }

        // Customer service only, hide provider list
        if(isCustomerService) {
            // Several topics get a picker; exactly one is shown as plain text and preselected as
            // index 0; with none the topic row is left as it was.
            if (topics.size() > 1) {
                this.setupTopicChoices(this.topicSpinner, topics);
                this.findViewById(R.id.wp_separator_for_topic).setVisibility(View.VISIBLE);
            } else if (topics.size() == 1) {
                topicText.setText(topics.get(0).getName());
                this.topicIndex = 0;
                this.findViewById(R.id.wp_separator_for_topic).setVisibility(View.VISIBLE);
            }
        } else {
            // Several recipients get the recipient spinner with display names loaded first;
            // exactly one is shown as fixed text; none shows an alert.
            if (this.recipients.size() > 1) {
                for (MessageRecipient recipient : this.recipients) {
                    // Initialize the provider name here.
                    recipient.loadDisplayName(this);
                }
                this.setupRecipientView((RecipientSpinner)this.providerSpinner, recipients);

            } else if(this.recipients.size() == 1) {
                MessageRecipient recipient = this.recipients.get(0);
                toText.setVisibility(View.VISIBLE);
                toText.setText(recipient.getDisplayName(this));

                if (ImageFeatures.areProviderImagesEnabled()) {
                    providerImage.setVisibility(View.VISIBLE);
                    providerImage.setProvider(recipient, recipient.getDisplayName(this));
                } else {
                    providerImage.setVisibility(View.GONE);
                }

                // singleRecipient makes later code send to recipients.get(0) and skip the spinner.
                this.singleRecipient = true;
            } else {
                showTitledAlert(R.string.wp_compose_alert_noselectableprovider_message, R.string.wp_compose_alert_noselectableprovider_title);
            }
        }

        // Attachments.
        if(this.allowAttachments) {
            // Builds the attachment menu and the label dialog before any thumbnail can be clicked.
            this.showAttachmentMenu();

            // Add the attachment thumbnails.
            this.attachmentList.removeAllViews();

            // In case there is more than one at the moment.
            int attachmentCount = Math.min(this.attachmentSettings.getMaxAttachments(), this.attachments.size() + 1);
            // Example: a limit of 5 with 2 restored attachments builds 3 thumbnails, the last
            // being the add thumbnail; with 5 attachments only 5 are built and no add thumbnail
            // appears.
            for(int i = 0; i < attachmentCount; i++) {
                this.addAttachmentThumbnail();
            }

            // The hint opens the chooser, and scrolling updates the edge arrows.
            this.attachmentHint.setOnClickListener(view -> onAttachmentLabelClick(view));
            // Bind a scroll listener to move the arrows visible/invisible
            this.attachmentScrollView.setOnScrollChangedListener((scrollX, scrollY, oldX, oldY) -> onAttachmentScrolled(scrollX, scrollY, oldX, oldY));

            this.updateAttachmentHint();

            // Show the attachment area.
            this.attachmentGroup.setVisibility(View.VISIBLE);
            this.findViewById(R.id.wp_separator_for_attachement).setVisibility(View.VISIBLE);
        }
    }

    private void addAttachmentThumbnail() {
        // The new view's position is the current child count, stored as its tag so the click
        // handler knows which attachment it stands for.
        int position = this.attachmentList.getChildCount();

        ImageView imageView = new ImageView(this);
        imageView.setTag(position);

        // Thumbnails are square, sized and spaced from dimension resources rounded to whole
        // pixels.
        int dimen = Math.round(getResources().getDimension(R.dimen.wp_compose_attachmentside));
        int margin = Math.round(getResources().getDimension(R.dimen.wp_compose_attachmentleftrightmargin));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dimen, dimen);

        layoutParams.setMargins(margin, 0, margin, 0);
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        imageView.setOnClickListener(view -> onAttachmentThumbnailClick(imageView, view));

        this.attachmentList.addView(imageView);
        // The image is chosen right away from the position: an attachment or the add image.
        this.updateAttachmentThumbnail(position);
    }

    private void updateAttachmentThumbnail(int position) {
        // Positions below the attachment count show the bitmap or a type-specific placeholder; the
        // position equal to the count shows the add image.
        ImageView imageView = (ImageView) this.attachmentList.getChildAt(position);

        if(position < this.attachments.size()) {
            Attachment attachment = this.attachments.get(position);
            Bitmap bitmap = attachment.getBitmap(this);

            if(bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else if(attachment.getAttachmentType() == AttachmentType.VIDEO) {
                imageView.setImageResource(R.drawable.wp_no_thumbnail_video);
            } else {
                imageView.setImageResource(R.drawable.wp_no_thumbnail_image);
            }

            // The content description is the attachment's label or its numbered default label.
            imageView.setContentDescription(getAttachmentName(position));
        } else {
            imageView.setImageResource(R.drawable.wp_add_attachment);
            imageView.setBackgroundResource(R.color.wp_message_compose_thumbnail_background);
            imageView.setContentDescription(this.getString(R.string.wp_attach_hintstart));
        }
    }

    private void updateAttachmentHint() {
        // The hint hides at the limit. Example with a limit of 5: 0 attachments show the start
        // text plus the end text with 5 remaining, the start part colored with the primary text
        // color; 2 attachments show only the end text with 3.
        if(this.attachments.size() < this.attachmentSettings.getMaxAttachments()) {
            this.attachmentHint.setVisibility(View.VISIBLE);
        } else {
            this.attachmentHint.setVisibility(View.GONE);
        }

        String remaining = Integer.toString(this.attachmentSettings.getMaxAttachments() - this.attachments.size());

        String end = String.format(this.getString(R.string.wp_attach_hintend), remaining);

        if(this.attachments.size() == 0) {
            String start = this.getString(R.string.wp_attach_hintstart);
            this.attachmentHint.setText(String.format("%1$s %2$s", start, end), TextView.BufferType.SPANNABLE);

            Spannable spannable = (Spannable)this.attachmentHint.getText();
            spannable.setSpan(new ForegroundColorSpan(
                    UiUtil.getColorFromAttribute(this, android.R.attr.textColorPrimary)), 0, start.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            this.attachmentHint.setText(spannable);
        } else {
            this.attachmentHint.setText(end);
        }

        // Update the scroll arrows, asynchronously.
        this.attachmentScrollView.post(() -> updateScrollArrows());
    }

    /**
     * The right arrow shows when the last child's right edge lies past the visible width plus
     * scroll offset; the left arrow shows whenever the first child's left edge differs from the
     * scroll offset.
     */
    private void updateScrollArrows() {
        // Check to see if there are any attachments off the right.
        View lastChild = this.attachmentScrollView.getChildAt(this.attachmentScrollView.getChildCount() - 1);
        if(lastChild.getRight() <= this.attachmentScrollView.getWidth() + this.attachmentScrollView.getScrollX()) {
            this.rightArrow.setVisibility(View.INVISIBLE);
        } else {
            this.rightArrow.setVisibility(View.VISIBLE);
        }

        // Check to see if there are any attachments off the left.
        if(this.attachmentScrollView.getChildAt(0).getLeft() == this.attachmentScrollView.getScrollX()) {
            this.leftArrow.setVisibility(View.INVISIBLE);
        } else {
            this.leftArrow.setVisibility(View.VISIBLE);
        }
    }

    private void setAttachmentLoading(boolean isLoading) {
        // The attachment row and its loading indicator are always shown one at a time.
        this.attachmentGroup.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        this.attachmentLoading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    private void applyInitialFocus() {

        // Set the focus as necessary (the positions for these may have been saved when
        // the parent activity took control from this one for any reason.)
        switch (this.initialFocus) {
            // Spinner states reopen their selection dialogs, and the viewer state reopens the
            // picker by simulating a click.
            case SubjectBox:
                this.subjectEditText.requestFocus();
                break;
            case MessageBox:
                this.messageEditText.requestFocus();
                break;
            case SubjectSelection:
                this.subjectSpinner.showSelection(this, subjectSpinner.getView());
                break;
            case ProviderSelection:
                this.providerSpinner.showSelection(this, providerSpinner.getView());
                break;
            case ViewerBox:
                this.viewersLabel.callOnClick();
                break;
            case RegardingBox:
                // The topic spinner is reopened only for customer service.
                if(this.messageType == MessageType.kMessageTypeCustomerService) {
                    this.topicSpinner.showSelection(this, topicSpinner.getView());
                }
                break;
            default:
                break;
        }
    }

    private boolean validateVideoFile(ChosenFile videoFile) {
        long videoLength = videoFile.getSize();
        String fileName = videoFile.getName();
        String errorMessage;

        // Checks run in order: extension, size, then file signature; the first failure builds the
        // error message.
        if(!this.attachmentSettings.isVideoExtensionAllowed(fileName)) {
            errorMessage = this.getString(R.string.wp_attach_wrongvideoextension, fileName, joinWithSeparator(this.attachmentSettings.getVideoExtensions()));
        } else if(videoLength > this.attachmentSettings.getMaxVideoSize()) {
            String len = Long.toString(videoLength);
            String sizeUpperBound = Long.toString(this.attachmentSettings.getMaxVideoSize());
            errorMessage = this.getString(R.string.wp_attach_videotoolarge, len, sizeUpperBound);
        } else {
            // The file passes when its signature matches one of the allowed video extensions or
            // the checker exempts it.
            if (FileSignatureChecker.isExempt(videoFile) || FileSignatureChecker.matchesSignature(videoFile, this.attachmentSettings.getVideoExtensions())) {
                return true;
            }
            errorMessage = this.getString(R.string.wp_attach_wrongvideosignature, fileName, joinWithSeparator(this.attachmentSettings.getVideoExtensions()));
        }

        // If there was an error to show...
        if(!TextChecks.isNullOrEmpty(errorMessage)) {
            this.showMessageAlert(errorMessage, "", false);
        }
        // Any path that reaches here rejects the file.
        return false;
    }

    /**
     * Takes a file and makes sure everything about it
     * is okay to add as an attachment.
     *
     * @param imageFile The file we are interrogating
     */
    private boolean validateImageFile(ChosenFile imageFile) {
        long imageLength = imageFile.getSize();
        String fileName = imageFile.getName();
        String errorMessage;

        // Same order as the video check: extension, size, then signature against the image
        // extensions.
        if(!this.attachmentSettings.isImageExtensionAllowed(fileName)) {
            errorMessage = this.getString(R.string.wp_attach_wrongimageextension, fileName, this.joinWithSeparator(this.attachmentSettings.getImageExtensions()));
        } else if(imageLength > this.attachmentSettings.getMaxImageSize()) {
            String len = Long.toString(imageLength);
            String sizeUpperBound = Long.toString(this.attachmentSettings.getMaxImageSize());

            errorMessage = this.getString(R.string.wp_attach_imagetoolarge, len, sizeUpperBound);
        } else {
            // The file passes when it is exempt or its signature matches one of the allowed image
            // extensions.
            if (FileSignatureChecker.isExempt(imageFile) || FileSignatureChecker.matchesSignature(imageFile, this.attachmentSettings.getImageExtensions())) {
                return true;
            }
            errorMessage = this.getString(R.string.wp_attach_wrongimagesignature, fileName, this.joinWithSeparator(this.attachmentSettings.getImageExtensions()));
        }

        // If there was an error to show...
        if(!TextChecks.isNullOrEmpty(errorMessage)) {
            this.showMessageAlert(errorMessage, "", false);
        }
        return false;
    }

    private void addAttachmentToActivity(Attachment attachment) {
        // A null attachment, from a failed copy or creation, only shows a not-found message.
        if (attachment == null) {
            Snackbar.make(this.attachmentScrollView, R.string.wp_attach_filenotfounderror, Snackbar.LENGTH_SHORT).show();
        } else {
            // Add the attachment to the collection.
            this.attachments.add(attachment);
            // The new attachment takes over the former add thumbnail at its index.
            this.updateAttachmentThumbnail(this.attachments.size() - 1);

            // Add a new attachment thumbnail only if there are more to attach.
            if (this.attachmentSettings.getMaxAttachments() > this.attachments.size()) {
                // A fresh add thumbnail is appended only while the count is still below the limit.
                this.addAttachmentThumbnail();
            }

            // The label dialog below edits the attachment just added.
            this.attachmentIndex = this.attachments.size() - 1;
            this.updateAttachmentHint();

            // Scrolling is posted so it runs after the new thumbnail is laid out.
            this.attachmentScrollView.post(() -> scrollAttachmentsToEnd());

            this.loadAttachmentLabel();
            this.labelDialog.setTitle(R.string.wp_attach_addlabeltitle);
            this.labelDialog.show();
        }

        // The loading state is cleared on both paths so the attachment row comes back.
        this.setAttachmentLoading(false);
    }

    private void loadAttachmentLabel() {

        // A blank label clears the box so the hint shows the default label instead.
        String attachmentLabel = this.attachments.get(this.attachmentIndex).getLabel();
        if(StringUtils.isNullOrWhiteSpace(attachmentLabel)) {
            this.labelEditText.setText("");
        } else {
            this.labelEditText.setText(attachmentLabel);
        }

        this.labelEditText.setHint(this.getAttachmentLabel(this.attachmentIndex));
    }

    private Attachment createAttachment(ChosenFile chosenFile) {
        // Called on the background thread from onActivityResultReceived and from the file copy
        // callback.
        return new Attachment(this, chosenFile);
    }

    private void showAttachmentChooser() {
        // Capture options are offered only together with their matching picker, so a camera adds
        // nothing for a disallowed media type.
        Set<FileChooserType> choices = new HashSet<>();

        if(this.allowPhotos) {
            choices.add(FileChooserType.ImageChooser);
            if(this.allowCapture) {
                choices.add(FileChooserType.ImageTaker);
            }
        }

        if(this.allowVideos) {
            choices.add(FileChooserType.VideoChooser);
            if(this.allowCapture) {
                choices.add(FileChooserType.VideoTaker);
            }
        }

        FileUtil.showFileChooserDialog(this, choices);
    }

    private String[] getImageExtensions() {
        // The allowed image extensions are passed to the picker intent as an array.
        return this.attachmentSettings.getImageExtensions().toArray(new String[0]);
    }

    private String[] getVideoExtensions() {
        return this.attachmentSettings.getVideoExtensions().toArray(new String[0]);
    }

    /**
     * Two passes: first the provider's ID against each recipient key, then
     * MessageRecipient.matches; the first hit replaces the list with that single recipient, and no
     * match leaves it unchanged.
     */
    private void selectMatchingRecipient() {
        // First pass. Check using the provider ID
        for (MessageRecipient recipient : this.recipients) {
            if (providerRecipient.getId().equals(recipient.getKey())) {
                // Free to set organization if not set
                if (recipient.getOrganization() == null) {
                    // A matched recipient without an organization takes the provider's.
                    recipient.setOrganization(providerRecipient.getOrganization());
                }

                // Keep only the matching recipient.
                this.recipients.clear();
                // The list is cleared during the loop, then the method returns at once, so
                // iteration never continues over the changed list.
                this.recipients.add(recipient);
                return;
            }
        }

        // Second pass, check whether the recipients otherwise match.
        for (MessageRecipient recipient : this.recipients) {
            if (providerRecipient.matches(recipient)) {

                // Keep only the matching recipient.
                this.recipients.clear();
                this.recipients.add(recipient);
                return;
            }
        }
    }

    private void setupToSpinner() {
        // Every loader calls this, even when configureFields later shows a single fixed recipient.
        this.toParent.setVisibility(View.VISIBLE);
        providerSpinner = new RecipientSpinner(this.toButton, R.string.wp_compose_tospinnerprompt, providerImage);
    }

    private void setupRecipientView(RecipientSpinner spinner, List<MessageRecipient> recipients) {
        spinner.getView().setVisibility(View.VISIBLE);
        // One listener serves both the recipient name and the provider image.
        SpinnerClickListener clickListener = new SpinnerClickListener(this, spinner);
        spinner.getView().setOnClickListener( clickListener );

        findViewById(R.id.wp_separator_for_recipient).setVisibility(View.VISIBLE);
        if (ImageFeatures.areProviderImagesEnabled()) {
            spinner.getImageView().setVisibility(View.VISIBLE);
            spinner.getImageView().setOnClickListener( clickListener );
        }
        spinner.setItems(recipients);
    }

    private void buildMessageRequest(RequestBuilder requestBuilder) throws IllegalArgumentException, IllegalStateException, IOException {

        // The type code is '-1' for any reply, '14' for customer service and '11' otherwise.
        String messageTypeCode = getMessageTypeCode(this.messageType, this.isMessageReply);

        // Prepend a proxy notice to the message body when sent by a proxy
        String body = this.messageEditText.getText().toString();
        // The proxy notice goes ahead of the full box text, which in a reply still holds the
        // quoted original.
        if (SessionStore.isCurrentProxy() && !SessionStore.isProxyNoticeSuppressed()) {
            String proxyMark = getString(R.string.wp_compose_messagesentbyproxynotice,
                    SessionStore.getAuthenticateResponse().getName(),
                    ProxyUtil.getDisplayName(SessionStore.getCurrentPatientAccess()));

            body = proxyMark + "\n\n" +body;
        }

        String subject;
        String subjectId;

        // A free-text subject is sent with an empty subject ID.
        if(this.customSubject) {
            subject = this.subjectEditText.getText().toString();
            subjectId = "";
        } else {
            // The name and ID come from the spinner's selection, which validateMessage has already
            // checked is not negative.
            subject = this.subjects.get(this.subjectSpinner.getSelectedIndex()).getName();
            subjectId = this.subjects.get(this.subjectSpinner.getSelectedIndex()).getId();
        }

        // Customer service messages have no recipient
        requestBuilder.addElement("To", messageTypeCode.equals("14") ? "" :
                (this.singleRecipient ? this.recipients.get(0) : this.recipients.get(this.providerSpinner.getSelectedIndex())).getId());
        // ReplyTo and Confidential are always empty; To above is empty for customer service and
        // otherwise holds the single or selected recipient's ID.
        requestBuilder.addElement("ReplyTo", "");
        requestBuilder.addElement("Subject", subject);
        requestBuilder.addElement("Body", body);
        requestBuilder.addElement("MessageType" , messageTypeCode);
        // ParentMessageID is the original ID in a reply and empty otherwise.
        requestBuilder.addElement("ParentMessageID", this.originalId);
        requestBuilder.addElement("Confidential", "");
        // Viewers
        requestBuilder.addElement("Viewers", ViewerUtil.toRequestValue(viewerList, allViewers, viewersUserWpr, viewersPatientWpr));
        // SubjectID follows the viewer value built from the current list and identifiers.
        requestBuilder.addElement("SubjectID", subjectId);

        // Customer service adds TopicID when topics exist, throwing if none is chosen, and
        // EncMsgInfo when present.
        if (messageTypeCode.equals("14")) {
            if (topicSpinner != null) {
                this.topicIndex = topicSpinner.getSelectedIndex();
            }
            // pass the Customer Service Topic ID
            if (topics.size() > 0) {
                if (this.topicIndex < 0) {
                    // On the plain send path, sendMessage catches this and shows the send error.
                    throw new IllegalArgumentException("No selected topic.");
                }
                requestBuilder.addElement("TopicID", topics.get(this.topicIndex).getId());
            }

            if (!StringUtils.isNullOrWhiteSpace(encMessageInfo)) {
                requestBuilder.addElement("EncMsgInfo", encMessageInfo);
            }
        }
    }

    /**
     * This responder should only respond to successful validation.
     */
    private void sendMessage() {
        // Validation shows its own alert and stops the send on failure.
        if(!this.validateMessage(true)) {
            return;
        }

        CustomAsyncTask<String> sendMessageTask = new CustomAsyncTask<>(ComposeActivity.this, getString(R.string.wp_compose_sending), new AsyncCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // Success is judged by whether the normalized response contains a true element
                // value.
                String expectedResult = ">true</"; // Used to parse results.
                String cleansedResult = TextChecks.normalize(result);

                if(cleansedResult.contains(expectedResult)) {
                    // On success, dismissing the dialog broadcasts MESSAGE_SENT and closes the
                    // screen.
                    DialogHelper.show(ComposeActivity.this, R.string.wp_compose_title_messagesent, R.string.wp_compose_alert_messagesent, R.string.wp_compose_alert_messagesent_ok,

                            new DialogHelper.DialogCallback() {
                                @Override
                                public void onButtonClick(DialogInterface dialog, int button) {

                                }

                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    LocalBroadcastManager.getInstance(ComposeActivity.this).sendBroadcast(new Intent("epic.mychart.android.library.messages.ComposeActivity#MESSAGE_SENT"));
                                    ComposeActivity.this.finish();
                                }
                            });
                } else {
                    if(messageType == MessageType.kMessageTypeCustomerService)
                        AuditLogger.log(new AuditLogItem(AuditLogItem.LogType.CustomerServiceRequest, AuditLogItem.CommandActionType.Put, "failed sending a message"));
                        else
                        AuditLogger.log(new AuditLogItem(AuditLogItem.LogType.MedicalAdviceRequest, AuditLogItem.CommandActionType.Put, "failed sending a message"));

                    // A failed reply blocks further sends through onOptionsItemSelected.
                    if (isMessageReply)
                        retryAllowed = false;

                    // A response without the success marker sets sendFailed to false; for a reply
                    // this makes showSendError show the no-reply text and mark the reply disabled.
                    sendFailed = false;
                    showSendError();
                }
            }

            @Override
            public void onError(ServiceError error) {

                if(messageType == MessageType.kMessageTypeCustomerService)
                    AuditLogger.log(new AuditLogItem(AuditLogItem.LogType.CustomerServiceRequest, AuditLogItem.CommandActionType.Put, "failed sending a message"));
                else
                    AuditLogger.log(new AuditLogItem(AuditLogItem.LogType.MedicalAdviceRequest, AuditLogItem.CommandActionType.Put, "failed sending a message"));

                if (isMessageReply)
                    retryAllowed = false;

                // Service errors set sendFailed, so a reply shows the generic send error instead.
                sendFailed = true;
                showSendError();
            }
        });

        // With attachments the request goes through executeWithAttachments with this activity
        // passed in; writeRequest holds the matching body.
        if(this.attachments.size() > 0) {
            sendMessageTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2011_Service);
            sendMessageTask.executeWithAttachments("sendMessageWithAttachments", this, SessionStore.getServer());
        } else {
            try {
                // Without attachments the request is built in memory under the 2010 namespace,
                // with the same fields plus IsExternal and OrgID.
                RequestBuilder requestBuilder = new RequestBuilder(CustomAsyncTask.Namespace.MyChart_2010_Service);
                requestBuilder.startDocument();
                requestBuilder.startElement("SendMessage");

                this.buildMessageRequest(requestBuilder);
                requestBuilder.addElement("IsExternal", Boolean.toString(organization.isExternal()));
                requestBuilder.addElement("OrgID", organization.getOrgId());

                requestBuilder.endElement("SendMessage");
                requestBuilder.endDocument();

                sendMessageTask.executeRequest("SendMessage", requestBuilder.toString(), SessionStore.getServer());
            } catch (Exception ex) {
                // Any failure while building, such as the missing-topic exception, is treated like
                // a failed send.
                if (isMessageReply) {
                    retryAllowed = false;
                }
                sendFailed = true;
                showSendError();
            }
        }
    }

    private boolean validateMessage(boolean showError) {
        // Checks run in a fixed order and the first failing one returns false, showing its alert
        // only when showError is true.
        int messageLengthTest = this.messageEditText.getText().length();
        // For validating the customer service message, we check the customer service topic, otherwise the recipient.
        if (messageType != MessageType.kMessageTypeCustomerService && !this.singleRecipient && this.providerSpinner.getSelectedIndex() < 0) {
            // Validate that the provider is specified.
            if(showError) { this.showAlert(R.string.wp_compose_alert_recipient); }
            // A recipient is required unless it is customer service or a single fixed recipient.
            return false;
        }

        // Validate that the customer service topic is specified.
        if ( this.topicSpinner != null ) {
            // The topic spinner's current selection is copied into topicIndex before the check.
            this.topicIndex = this.topicSpinner.getSelectedIndex();
        }
        if ( messageType == MessageType.kMessageTypeCustomerService && topics.size() > 0 && this.topicIndex < 0) {
            if(showError) { this.showAlert(R.string.wp_compose_alert_choosetopic); }
            // With subjects loaded, one must be picked.
            return false;
        } else if(!this.customSubject && this.subjectSpinner.getSelectedIndex() < 0) {

            // Validate that the subject is specified.
            if(showError) { this.showAlert(R.string.wp_compose_alert_choosesubject); }
            return false;
        } else if(this.customSubject && this.subjectEditText.getText().length() == 0) {
            // Validate that the custom subject is specified.
            if(showError) { this.showAlert(R.string.wp_compose_alert_entersubject); }
            // A free-text subject may be neither empty nor only white space.
            return false;
        } else if(this.customSubject && StringUtils.isNullOrWhiteSpace(this.subjectEditText.getText())) {
            // Validate that the custom subject is specified.
            if(showError) { this.showAlert(R.string.wp_compose_alert_entersubject); }
            return false;
        } else if(messageLengthTest == this.originalTextLength & !this.isMessageReply) {
            // For a non-reply originalTextLength is 0, so this fires when the box is empty.
            if(showError) { this.showAlert(R.string.wp_compose_alert_nomessage); }
            return false;
        } else if(StringUtils.isNullOrWhiteSpace(this.messageEditText.getText())) {
            // If it's all white space
            if(showError) { this.showAlert(R.string.wp_compose_alert_messagewhitespace); }
            return false;
        } else if(this.isMessageReply && (messageLengthTest < this.originalTextLength)) {
            // A reply whose box is shorter than the quoted block has lost part of the quote.
            if(showError) { this.showAlert(R.string.wp_compose_alert_nomessage); }
            return false;
        } else if(this.isMessageReply && StringUtils.isNullOrWhiteSpace(this.messageEditText.getText().toString().substring(0, messageLengthTest-this.originalTextLength+1))) {
            // If it's all white space
            if(showError) { this.showAlert(R.string.wp_compose_alert_messagewhitespace); }
            // The check above looks at the typed part plus one character; example: typed 'Hi' with
            // a 42-character quote in 44 characters checks the first 3 characters, 'Hi' and a
            // newline.
            return false;
        } else if(messageLengthTest == (this.blurbLength+this.originalTextLength) && this.messageEditText.getText().toString().equals(this.addedBlurb + this.originalMessageBlock)) {

            // If message is unaltered
            if(showError) { this.showAlert(R.string.wp_compose_alert_nomessage); }
            // The unchanged check catches a test result question whose box still holds only the
            // blurb.
            return false;
        }

        return true;
    }

    @Override
    protected boolean restoreRetainedData(Object result) {
        // Returns false; nothing is restored from retained data.
        return false;
    }

    private void loadRecipientsAndSettings() {
        // H2G sessions post an XML request with the organization and parse the response string;
        // otherwise a REST call returns MedicalAdviceSettings directly. Both paths set attachment
        // settings, recipients, the recipient spinner and subjects, then ready and onDataLoaded.
        if (SessionStore.hasH2GActions() ) {
            CustomAsyncTask medicalAdviceTask = new CustomAsyncTask<>(this,
                    new AsyncCallback<String>() {
                        @Override
                        public void onSuccess(String responseString) {
                            MedicalAdviceRecipientsResponse recipientsResponse = ResponseParser.parse(
                                    responseString,
                                    "GetMedicalAdviceRecipientsResponse",
                                    MedicalAdviceRecipientsResponse.class);

                            MedicalAdviceSettings medicalAdviceSettings = recipientsResponse.getSettings();

                            // Attachment settings are applied before the recipients, so
                            // configureFields sees the final allowAttachments.
                            updateAttachmentSettings(medicalAdviceSettings.getAttachmentSettings());

                            // A test result that names its own providers keeps them.
                            if (!isResultQuestion || recipients == null || recipients.isEmpty()) {
                                recipients = medicalAdviceSettings.getRecipients();
                                // Additional recipients are appended after the main ones, so the
                                // spinner lists the main recipients first.
                                recipients.addAll(medicalAdviceSettings.getAdditionalRecipients());
                            }
                            if (organization != null && organization.isExternal()) {
                                //Assign the organization to each of the recipients
                                for (MessageRecipient recipient : recipients) {
                                    // Every recipient takes the external organization.
                                    recipient.setOrganization(organization);
                                }
                            }
                            setupToSpinner();

                            subjects = medicalAdviceSettings.getSubjects();
                            if ((organization != null) && organization.isExternal() && !TextChecks.isNullOrEmpty(recipientsResponse.getHeaderText())) {
                                // Server header text replaces the default header only for an
                                // external organization and only when not empty.
                                headerText.setText(recipientsResponse.getHeaderText());
                            }

                            // ready must be true before onDataLoaded, as in every load callback.
                            ready = true;
                            onDataLoaded();
                        }

                        @Override
                        public void onError(ServiceError error) {
                            showLoadError(error, true);
                        }
                    });

            try {
                medicalAdviceTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2019_Service);
                medicalAdviceTask.executeRequest("getMedicalAdviceRecipients",
                        buildRecipientsRequest(organization),
                        SessionStore.getServer());
            } catch (IOException e) {
                // A failure building the request goes to the same error path as a service error.
                showLoadError(new ServiceError(e), true);
            }
        } else {
            CustomAsyncTask medicalAdviceTask = new CustomAsyncTask<>(new AsyncCallback<MedicalAdviceSettings>() {

                @Override
                public void onSuccess(MedicalAdviceSettings result) {
                    updateAttachmentSettings(result.getAttachmentSettings());

                    // Same rule as above: a test result question keeps providers passed in the
                    // intent.
                    if (!isResultQuestion || recipients == null || recipients.isEmpty()) {
                        recipients = result.getRecipients();
                        recipients.addAll(result.getAdditionalRecipients());
                    }

                    setupToSpinner();

                    subjects = result.getSubjects();

                    ready = true;
                    onDataLoaded();
                }

                @Override
                public void onError(ServiceError error) {
                    showLoadError(error, true);
                }
            });
            medicalAdviceTask.executeRest(
                    "medicalAdviceRecipients",
                    null,
                    MedicalAdviceSettings.class,
                    "MedicalAdviceSettings",
                    SessionStore.getServer());
        }
    }

    private void loadMedicalAdviceRecipients() {
        // Unlike loadRecipientsAndSettings it always replaces the recipients and doesn't read
        // subjects, so on a fresh start configureFields uses a free-text subject.
        if (SessionStore.hasH2GActions()) {
            CustomAsyncTask medicalAdviceTask = new CustomAsyncTask<>(this,
                    new AsyncCallback<String>() {
                        @Override
                        public void onSuccess(String responseString) {
                            MedicalAdviceRecipientsResponse recipientsResponse = ResponseParser.parse(
                                    responseString,
                                    "GetMedicalAdviceRecipientsResponse",
                                    MedicalAdviceRecipientsResponse.class);

                            MedicalAdviceSettings medicalAdviceSettings = recipientsResponse.getSettings();

                            updateAttachmentSettings(medicalAdviceSettings.getAttachmentSettings());

                            // Main recipients first, then the additional ones.
                            recipients = medicalAdviceSettings.getRecipients();
                            recipients.addAll(medicalAdviceSettings.getAdditionalRecipients());
                            if (organization != null && organization.isExternal()) {
                                //Assign the organization to each of the recipients
                                for (MessageRecipient recipient : recipients) {
                                    recipient.setOrganization(organization);
                                }
                            }
                            if ((organization != null) && organization.isExternal() && !TextChecks.isNullOrEmpty(recipientsResponse.getHeaderText())) {
                                headerText.setText(recipientsResponse.getHeaderText());
                            }
                            // The spinner is created after the header text, before ready is set.
                            setupToSpinner();
                            ready = true;
                            onDataLoaded();
                        }

                        @Override
                        public void onError(ServiceError error) {
                            showLoadError(error, true);
                        }
                    });

            try {
                medicalAdviceTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2019_Service);
                medicalAdviceTask.executeRequest("getMedicalAdviceRecipients",
                        buildRecipientsRequest(organization),
                        SessionStore.getServer());
            } catch (IOException e) {
                showLoadError(new ServiceError(e), true);
            }
        } else {
            CustomAsyncTask medicalAdviceTask = new CustomAsyncTask<>(new AsyncCallback<MedicalAdviceSettings>() {

                @Override
                public void onSuccess(MedicalAdviceSettings result) {
                    updateAttachmentSettings(result.getAttachmentSettings());

                    recipients = result.getRecipients();
                    // Additional recipients are appended after the main ones.
                    recipients.addAll(result.getAdditionalRecipients());

                    setupToSpinner();

                    ready = true;
                    onDataLoaded();
                }

                @Override
                public void onError(ServiceError error) {
                    showLoadError(error, true);
                }
            });
            medicalAdviceTask.executeRest(
                    "medicalAdviceRecipients",
                    null,
                    MedicalAdviceSettings.class,
                    "MedicalAdviceSettings",
                    SessionStore.getServer());
        }
    }

    /**
     * Builds a GetMedicalAdviceRecipientsRequest element with IsExternal as 'true' or 'false' and
     * the OrgID, as a string under the 2019 namespace.
     */
    private static String buildRecipientsRequest(OrganizationInfo organization) throws IOException {
        RequestBuilder requestBuilder = new RequestBuilder(CustomAsyncTask.Namespace.MyChart_2019_Service);
        requestBuilder.startDocument();
        requestBuilder.startElement("GetMedicalAdviceRecipientsRequest");
        requestBuilder.addElement("IsExternal", String.valueOf(organization.isExternal()));
        requestBuilder.addElement("OrgID", organization.getOrgId());
        requestBuilder.endElement("GetMedicalAdviceRecipientsRequest");
        requestBuilder.endDocument();

        return requestBuilder.toString();
    }

    private void loadReplySettings() {
        // Reply settings give only attachment settings and optional header text; recipients stay
        // as passed in the intent.
        if (SessionStore.hasH2GActions() ) {
            CustomAsyncTask replySettingsTask = new CustomAsyncTask<>(this,
                    new AsyncCallback<String>() {
                        @Override
                        public void onSuccess(String responseString) {
                            MessageReplySettingsResponse replySettingsResponse = ResponseParser.parse(
                                    responseString,
                                    "GetMessageReplySettingsResponse",
                                    MessageReplySettingsResponse.class);
                            // Attachment settings from the parsed response go through the same
                            // checks as the other loaders.
                            updateAttachmentSettings(replySettingsResponse.getAttachmentSettings());
                            if ((organization != null) && organization.isExternal() && !TextChecks.isNullOrEmpty(replySettingsResponse.getHeaderText())) {
                                headerText.setText(replySettingsResponse.getHeaderText());
                            }

                            setupToSpinner();
                            ready = true;
                            onDataLoaded();
                        }

                        @Override
                        public void onError(ServiceError error) {
                            showLoadError(error, true);
                        }
                    });

            try {
                replySettingsTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2019_Service);
                replySettingsTask.executeRequest("getMessageReplySettings",
                        buildReplySettingsRequest(organization, originalId),
                        SessionStore.getServer());
            } catch (IOException e) {
                showLoadError(new ServiceError(e), true);
            }
        } else {
            CustomAsyncTask<AttachmentSettings> attachmentSettingsTask = new CustomAsyncTask<>(this, new AsyncCallback<AttachmentSettings>() {

                @Override
                public void onSuccess(AttachmentSettings result) {
                    updateAttachmentSettings(result);
                    setupToSpinner();
                    ready = true;
                    onDataLoaded();
                }

                @Override
                public void onError(ServiceError error) {
                    showLoadError(error, true);
                }
            });
            // The non-H2G path turns off the task's own progress display and calls the REST reply
            // settings endpoint under the 2011 namespace.
            attachmentSettingsTask.setShowProgress(false);
            attachmentSettingsTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2011_Service);

            attachmentSettingsTask.executeRest("message/replySettings", null, AttachmentSettings.class, "AttachmentSettings", SessionStore.getServer());
        }
    }

    /**
     * Like buildRecipientsRequest, with the original message ID added so the server can answer for
     * that thread.
     */
    private static String buildReplySettingsRequest(OrganizationInfo organization, String originalMessageID) throws IOException {
        RequestBuilder requestBuilder = new RequestBuilder(CustomAsyncTask.Namespace.MyChart_2019_Service);
        requestBuilder.startDocument();
        requestBuilder.startElement("GetMessageReplySettingsRequest");
        requestBuilder.addElement("IsExternal", String.valueOf(organization.isExternal()));
        requestBuilder.addElement("OrgID", organization.getOrgId());
        requestBuilder.addElement("OriginalMessageID", originalMessageID);
        requestBuilder.endElement("GetMessageReplySettingsRequest");
        requestBuilder.endDocument();

        return requestBuilder.toString();
    }

    private void loadCustomerServiceSettings() {
        // Always uses the XML request; IsExternal and OrgID are added only for an external
        // organization.
        CustomAsyncTask<String> customerServiceSettingsTask = new CustomAsyncTask<>(new AsyncCallback<String>() {

            @Override
            public void onSuccess(String response) {
                CustomerServiceSettingsResponse customerServiceSettingsResponse = ResponseParser.parse(response,
                        "CustomerServiceSettings",
                        CustomerServiceSettingsResponse.class);

                // An unparsed response is turned into a load error.
                if (customerServiceSettingsResponse == null) {
                    showLoadError(new ServiceError(new Exception("Failed to get customer service settings")), true);
                    return;
                }
                // Passing null still runs the customer service check first, which turns
                // attachments off.
                updateAttachmentSettings(null);  // No attachments for customer service.

                topics = customerServiceSettingsResponse.getTopics();
                // One topic reveals the plain topic row; several create the topic spinner, which
                // configureFields then fills.
                if (topics.size() == 1) {
                    topicParent.setVisibility(View.VISIBLE);
                } else if (topics.size() > 1) {
                    showTopicSpinner();
                }

                ready = true;
                onDataLoaded();
            }

            @Override
            public void onError(ServiceError error) {
                showLoadError(error, true);
            }
        });

        try {
            RequestBuilder requestBuilder = new RequestBuilder(CustomAsyncTask.Namespace.MyChart_2019_Service);
            requestBuilder.startDocument();
            requestBuilder.startElement("GetCustomerServiceSettingsRequest");
            requestBuilder.addElement("EncMsgInfo", encMessageInfo);
            if (organization.isExternal()) {
                requestBuilder.addElement("IsExternal", String.valueOf(organization.isExternal()));
                requestBuilder.addElement("OrgID", organization.getOrgId());
            }
            requestBuilder.endElement("GetCustomerServiceSettingsRequest");
            requestBuilder.endDocument();

            String request = requestBuilder.toString();
            customerServiceSettingsTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2019_Service);
            customerServiceSettingsTask.executeRequest("GetCustomerServiceSettings", request, SessionStore.getServer());
        } catch (Exception ex) {
            // Any failure while building or starting the request becomes a load error.
            showLoadError(new ServiceError(ex), true);
        }
    }

    private void showExternalOrgInfo() {
        // Only an external organization shows its icon and name in the banner.
        if (organization.isExternal()) {
            CommunityUtil.loadOrganizationIcon(this, organization, externalIcon);
            externalOrgText.setText(organization.getName());
            h2gView.setVisibility(View.VISIBLE);
        }
    }

    private void showTopicSpinner() {
        topicParent.setVisibility(View.VISIBLE);
        // The topic spinner is built on topicText, so the plain topic text view acts as the
        // picker.
        topicSpinner = new SelectionSpinner<>(topicText, R.string.wp_message_topics);
    }

    /**
     * Creates an intent for composing a message of the given type.
     */
    public static Intent createIntent(Context context, MessageType messageType) {
        // Only the type extra is set; without 'fromActivity', loadData chooses customer service or
        // plain medical advice from this type.
        Intent intent = createBaseIntent(context);

        intent.putExtra(KEY_MESSAGE_TYPE, messageType.toString());

        return intent;
    }

    /**
     * Creates an intent for composing a message of the given type to the given organization.
     */
    public static Intent createIntentWithOrganization(Context context, MessageType messageType, OrganizationInfo organization) {
        // Adds the organization, which bindViews and loadData read to target the request.
        Intent intent = createBaseIntent(context);

        intent.putExtra(KEY_ORGANIZATION, organization);
        intent.putExtra(KEY_MESSAGE_TYPE, messageType.toString());

        return intent;
    }

    /**
     * @param context - The application's activity context.
     *
     * @return An intent for a medical advice message to the given provider.
     */
    public static Intent createProviderIntent(Context context, IMessagingComponentAPI.IMessageProvider provider) {

        // Combines the base intent with the provider extras, sending loadData down the provider
        // path.
        Intent intent = ComposeActivity.createIntent(context, MessageType.kMessageTypeMedicalAdvice);
        ComposeActivity.putProviderExtras(intent, provider);

        return intent;
    }

    /**
     * Create an intent to launch an activity to send a provider a question based
     * on a test result.
     *
     * @param context      The application's activity context.
     * @param testDetail The test details object to use.
     *
     * @return A new compose activity with all of the properties appropriately set.
     */
    public static Intent createIntentFromTestResult(Context context, TestResultDetail testDetail) {
        // Create the blank intent based on the component Medical Advice request type.
        Intent intent = ComposeActivity.createIntent(context, Message.MessageType.kMessageTypeMedicalAdvice);

        // Recipients stay null when the result has no recipient list; then no providers extra is
        // written and the loader uses the server's list.
        ArrayList<MessageRecipient> recipients = null;

        // Use the result's recipients, if any
        if(testDetail.getRecipientList() != null) {
            recipients = testDetail.getRecipientList().getRecipients();
        }

        // Generate some text to place in the popups
        String testName = testDetail.getName();

        String date = DateUtil.formatDate(context, testDetail.getDate());

        String subject = String.format(context.getString(R.string.wp_testdetail_composesubject), testName);

        String body;
        // The body depends on the date: no date, date only, or date plus time.
        if(date.length() == 0) {
            body = context.getString(R.string.wp_testdetail_composebodynodate, testName);
        } else if(testDetail.isDateOnly()) {
            body = context.getString(R.string.wp_testdetail_composebodydateonly, testName, date);
        } else {
            String time = DateUtil.format(context, testDetail.getDate(), DateUtil.DateFormatType.TIME);
            body = context.getString(R.string.wp_testdetail_composebody, testDetail.getName(), date, time);
        }

        if(recipients != null) {
            intent.putParcelableArrayListExtra("extras_providers", recipients);
        }
        // fromActivity 2 sends loadData down the test result path, where the body becomes the
        // blurb.
        intent.putExtra("fromActivity", 2);
        // Pre-populate the body with a line describing the test and its date.
        intent.putExtra("extras_body", body);
        intent.putExtra("extras_subject", subject);
        // The result's organization is added only for H2G sessions.
        if (SessionStore.hasH2GActions()) {
            intent.putExtra(KEY_ORGANIZATION, testDetail.getOrganization());
        }

        return intent;
    }

    /**
     * Note that data has to be added into the intent after creation.
     */
    public static Intent createBaseIntent(Context context) {
        // Carries no extras; callers add them before starting the activity.
        return new Intent(context, ComposeActivity.class);
    }

    private String buildOriginalMessageText(Bundle bundle) {
        // Fills the template with the sent date, the first recipient's name, the to name, subject
        // and body, using the English context when English is forced.
        return LocaleUtil.shouldUseEnglish() ?
                this.getEnglishContext().getString(R.string.wp_compose_origmsgtemplate,
                        bundle.getString("extras_datesent"),
                        MessageTextUtil.getRecipientName(recipients.get(0)),
                        bundle.getString("extras_to_name"),
                        bundle.getString("extras_subject"),
                        bundle.getString("extras_body"))
                : this.getString(R.string.wp_compose_origmsgtemplate,
                bundle.getString("extras_datesent"),
                MessageTextUtil.getRecipientName(recipients.get(0)),
                bundle.getString("extras_to_name"),
                bundle.getString("extras_subject"),
                bundle.getString("extras_body"));
    }

    private static String getMessageTypeCode(MessageType msgType, boolean replyFlag) {
        // A reply takes precedence over the message type.
        if (replyFlag) {
            return "-1";
        }
        if (msgType == MessageType.kMessageTypeCustomerService) {
            return "14";
        }
        return "11";
    }

    private Uri createTempImageUri(String extension) {
        // Example: 'jpg' creates a new cached file whose URI string becomes both the map key and
        // the PreferenceStore 'imageUri' entry.
        StoredFile path = new StoredFile(this, FileUtil.FileType.MYCHART_INTERNAL_CACHE, extension);
        Uri outputFileUri = path.getUri(this);

        // A null URI registers nothing and makes onUserChoseType show the error toast.
        if(outputFileUri == null) {
            return null;
        }

        String key = outputFileUri.toString();
        tempImages.put(key, path);
        PreferenceStore.put("imageUri", key);
        return outputFileUri;
    }

    private void addDownloadedAttachment(ChosenFile chosenFile) {
        // Copy the file, then create the attachment from it.
        FileCopyCallback fileCopyCallback = new FileCopyCallback() {
            // Holds the attachment between onFileReady and onFileDone.
            private Attachment attachment = null;

            @Override
            public void onFileReady(ChosenFile updatedChosenFile) {
                attachment = ComposeActivity.this.createAttachment(chosenFile);
            }

            @Override
            public void onFileError(IOException e) {
                // A copy error is reported as a null attachment, which shows the not-found
                // message.
                addAttachmentToActivity(null);
            }

            @Override
            public void onFileDone(ChosenFile updatedChosenFile) {
                // onFileDone hands over whatever onFileReady built, which may still be null.
                addAttachmentToActivity(attachment);
            }
        };

        // Copy the file
        DeviceUtil.copyFile(this, chosenFile, FileUtil.FileType.MYCHART_INTERNAL_CACHE, fileCopyCallback);
    }

    private void showSendError() {
        // closeFragment is true only for a reply whose last failure was not a service error; then
        // dismissing sets a canceled result asking the message screen to disable replying.
        boolean closeFragment = this.isMessageReply && !this.sendFailed;
        DialogHelper.DialogCallback callback = !closeFragment ? null : new DialogHelper.DialogCallback() {
            @Override
            public void onButtonClick(DialogInterface dialog, int button) { }

            @Override
            public void onDismiss(DialogInterface dialog) {
                Intent result = new Intent();
                result.putExtra("epic.mychart.android.library.messages.MessageFragment#ExtraShouldDisableReply", true);
                setResult(Activity.RESULT_CANCELED, result);
            }
        };

        int failureMsg;

        if(closeFragment) {
            // The no-reply text goes with the result that disables replying; every other case gets
            // the generic error.
            failureMsg = R.string.wp_compose_sendingnoreply;
        } else {
            failureMsg = R.string.wp_compose_sendingerror;
        }

        // With a null callback the dialog is shown without any result being set.
        DialogHelper.show(this, 0, failureMsg, 0, callback);
    }

    /**
     * Constants are saved by name, so renaming one makes valueOf fail on bundles saved under the
     * old name.
     */
    private enum FocusOn {
        ProviderSelection,
        SubjectSelection,
        RegardingBox,
        SubjectBox,
        ViewerBox,
        MessageBox,
        Nothing
    }

}
