/*
 * Lets a patient send a refill request for medications picked earlier, whose IDs and
 * per-medication comments arrive in the launching intent. Loading fetches the patient's preferred
 * pharmacies, puts fill pharmacies from the intent in front of them, collects the delivery methods
 * they offer and may preselect a pharmacy. When the session patient has the direct-refill tag, a
 * delivery method filters which pharmacies are visible. Picking a non-free-text pharmacy then
 * fetches payment info, which decides whether a payment amount and card are needed, and pickup can
 * open a date picker that leads into a time picker. Submitting validates the form, posts an XML
 * request and merges the returned medication state into the session store. It then either opens a
 * payment confirmation or goes back to the medication list.
 */
package epic.mychart.android.library.medications;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.billing.BillingUtils;
import epic.mychart.android.library.billing.CreditCard;
import epic.mychart.android.library.billing.PaymentConfirmationActivity;
import epic.mychart.android.library.billing.PaymentResponse;
import epic.mychart.android.library.billing.WebBillPaymentActivity;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.customobjects.ServiceError;
import epic.mychart.android.library.customviews.CustomButton;
import epic.mychart.android.library.fragments.DatePickerFragment;
import epic.mychart.android.library.fragments.TimePickerFragment;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.messages.MaxLengthInputFilter;
import epic.mychart.android.library.utilities.AsyncCallback;
import epic.mychart.android.library.utilities.AuditLogger;
import epic.mychart.android.library.utilities.ColorUtil;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.RequestBuilder;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.SessionStore;
import epic.mychart.android.library.utilities.TextChecks;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements both picker listeners so that onDateSet can chain straight into the time picker and
 * both pickers report back here. The field dismissReason tells the shared dismiss and cancel
 * callbacks whether another picker is about to open.
 */
public class MedRefillActivity extends TitledMyChartActivity implements TimePickerFragment.TimePickerListener, DatePickerFragment.DatePickerListener
{
    //region Class Fields
    private ArrayList<Medication> medications;
    /**
     * Medication IDs chosen for refill, in order; refillComments is read by the same running
     * index, so both lists must have the same length and order.
     */
    private ArrayList<String> medicationIds;
    /**
     * One comment per entry of medicationIds, at the same position; null or blank entries show no
     * comment row and are sent as an empty Comment element.
     */
    private ArrayList<String> refillComments;
    /**
     * Delivery methods offered across all pharmacies, built by buildDeliveryMethodList and sorted
     * by type; get(0) is the default choice in updateDeliveryOptions.
     */
    private ArrayList<DeliveryMethod> deliveryMethods;
    /**
     * Built anew on every selectPharmacyList call; the item click and the button handlers dismiss
     * it through this field.
     */
    private AlertDialog pharmacyDialog;
    /**
     * Created once on the first selectDeliveryMethod call and reused afterwards, together with
     * deliveryAdapter.
     */
    private AlertDialog deliveryDialog;
    private View loadingView;
    private View bodyView;
    private TableLayout medsTable;
    private TextView pharmacyNameView;
    private TextView deliveryMethodView;
    private TextView pickupTimeView;
    private TextView paymentMethodView;
    private TextView paymentAmountView;
    private EditText commentsEdit;
    private CustomButton requestButton;
    private RelativeLayout pickupTimeLayout;
    private RelativeLayout paymentMethodLayout;
    private RelativeLayout paymentAmountLayout;
    private RelativeLayout deliveryMethodLayout;

    private TextView medsHeaderView;
    private TextView optionsHeaderView;
    private View deliveryRowSeparator;
    private View paymentMethodSeparator;
    private View paymentAmountSeparator;
    private View pickupTimeSeparator;

    private Locale originalLocale;
    private ArrayList<Pharmacy> pharmacies;
    private ArrayList<Pharmacy> visiblePharmacies; // The subset of 'pharmacies' that is visible
                                                   //(accounting for the current delivery method)
    private String pickupDate;
    /**
     * Formatted pickup time sent as the Time element; empty for a date-only pickup or when no
     * pickup is chosen.
     */
    private String pickupTime;
    /**
     * Created by onDateSet with the chosen day and given hour and minute by onTimeSet;
     * launchTimePicker reads it, so it must run after onDateSet, and clearPickupDateTime sets it
     * back to null.
     */
    private Calendar pickupCalendar;
    /**
     * True when the time picker gave no valid time, so the display and request carry only the
     * date.
     */
    private boolean dateOnlyPickup;
    private DeliveryMethod selectedDeliveryMethod;
    /**
     * -1 means no pharmacy. Once visiblePharmacies exists it indexes that list, and before then it
     * indexes pharmacies; rebuildVisiblePharmacies remaps it between the two.
     */
    private int selectedPharmacyIndex;
    private int paymentMethodIndex;
    /**
     * Set once the pharmacy response has been handled or a saved pharmacy list is restored;
     * isDataLoaded and refreshUi key off it.
     */
    private boolean pharmaciesLoaded;
    /**
     * Note from the pharmacy response, passed to the delivery method list adapter as an empty
     * string when absent.
     */
    private String preferredPharmacyNote;
    /**
     * Chosen payment category; updateDeliveryUi sets it only when exactly one category is offered,
     * and isPaymentRequired reports false while it is null.
     */
    private Category selectedPaymentCategory;
    /**
     * Payment info for the current pharmacy and medications; null until loadPaymentInfo's callback
     * stores it.
     */
    private MedRefillPaymentInfoResponse paymentInfo;
    /**
     * Kept after submitRefill parses it so showPaymentConfirmation can pass it on.
     */
    private MedicationRefillResponse refillResponse;
    /**
     * Card returned by the web payment screen. A card ID of -1 makes buildRefillRequest write the
     * full card details instead of a CardID.
     */
    private CreditCard selectedCard;
    private DeliveryMethodAdapter deliveryAdapter;
    private PharmacyListAdapter lvAdapter;
    /**
     * Set from the payment amounts in applyDeliveryMethod and updateDeliveryUi; validateRefillForm
     * demands a card only while this is true.
     */
    private boolean paymentRequired;
    /**
     * True after updateDeliveryUi handles Pickup and false after Mail or Courier. While true,
     * payment is never required and the delivery and card checks in validateRefillForm are
     * skipped.
     */
    private boolean pickupSelected;
    private String cvv;
    /**
     * Chosen pickup instant; saveState stores it as milliseconds and refreshUi reapplies it after
     * a restore.
     */
    private Date pickupDateTime;
    /**
     * Branded tint for option labels; it stays 0 when there is no current theme.
     */
    private int tintColor;

    /**
     * Indicates if DirectRefill is enabled.
     */
    private final boolean directRefillEnabled =
            SessionStore.currentPatientHasTag("MEDSDIRECTREFILL");

    /**
     * When this feature is on, setupViews hides the page-level comment box. The box's text is
     * still sent as the Comments element.
     */
    private final boolean medLevelCommentsEnabled = SessionStore
            .hasFeature2017(AuthenticateResponse.Available2017Features.MED_LEVEL_COMMENTS);
    /**
     * From the pharmacy response: lets the user type a pharmacy and adds a Pickup delivery method
     * for it.
     */
    private boolean allowFreeTextPharmacy;
    /**
     * From the pharmacy response: the server accepts a pickup time, which is one of the conditions
     * for showing the pickup row.
     */
    private boolean pickupAllowed;

    /**
     * Used to track the reason the dialog was closed.
     */
    private enum dialogDismissReason
    {
        CANCEL(0),       /*(ie back press, touch outside of dialog bounds)*/
        FINISHED(1),     /*The entire process was completed. The dialog will not be recalled*/
        LAUNCHANOTHERDIALOG(2), /* The dialog will be set up for the next dialog to recall itself*/
        OTHER(3);        /* The dialog was called for some reason not listed*/

        /**
         * Numeric code for each reason; getValue is the only reader and has no caller in this
         * class.
         */
        private int value = 0;

        dialogDismissReason(int value)
        {
            this.value = value;
        }

        private int getValue(){return value;}
    }
    /**
     * Picker callbacks set this before the picker closes. onPickerDismissed and onPickerCancelled
     * then read it, and only LAUNCHANOTHERDIALOG keeps them from restoring the locale and
     * orientation. Each path puts it back to CANCEL.
     */
    private dialogDismissReason dismissReason = dialogDismissReason.CANCEL;

    /**
     * buildRefillRequest sends MedRefill.ordinal() as the Workflow element; MedRefill is the
     * eighth constant, so its ordinal is 7, equal to its value field.
     */
    public enum PaymentWorkflow
    {
        other(0),
        ProfessionalBill(1),
        HospitalBill(2),
        EVisit(3),
        Copay(4),
        Auth(5),
        SBO(6),
        MedRefill(7);

        int value = 0;
        PaymentWorkflow(int value)
        {
           this.value = value;
        }
    }
    /**
     * Only ever reset to -1 by resetPaymentState.
     */
    private int paymentRequestCode = -1;
    //endregion

    //region Life Cycle
    @Override
    protected int getContentLayoutId()
    {
        return R.layout.wp_med_refill;
    }

    /**
     * Sets the title, reads the theme tint, binds views, and applies the comment limits and the
     * feature-dependent visibility. It then draws the medication rows without prices, because
     * payment info is not loaded yet.
     */
    @Override
    protected void setupViews()
    {
        this.setTitle(CustomStrings.get(this, CustomStrings.StringType.RX_REFILL_DETAILS_HEADER));

        // Cache the theme tint color used for the option labels.
        IPETheme theme = ContextProvider.getCurrentTheme();
        if(theme != null)
        {
            // Must be read before bindViews, which applies tintColor to the header and option
            // labels.
            tintColor = theme.getBrandedColor(this,IPETheme.BrandedColor.TINT_COLOR);

        }

        bindViews();

        // Limits the page comment to 500 characters, with a message built from the same number;
        // the character-set filter comes second in the filter chain.
        commentsEdit.setFilters(new InputFilter[]{new MaxLengthInputFilter(this, 500,
                this.getString(R.string.wp_medicationrefill_refillCommentsMaxlength, String.valueOf(500))),
                new CharacterSetInputFilter(this)});

        // The delivery row is only shown for direct refill. applyPharmacy hides it again when
        // direct refill is off, and updateDeliveryOptions hides it when no methods exist.
        if (directRefillEnabled)
        {
            deliveryMethodLayout.setVisibility(View.VISIBLE);
            deliveryRowSeparator.setVisibility(View.VISIBLE);
        }

        if (medLevelCommentsEnabled)
        {
            commentsEdit.setVisibility(View.GONE);
        } else
        {
            commentsEdit.setVisibility(View.VISIBLE);
        }

        // false because paymentInfo is still null here; price columns are filled only after
        // updateDeliveryUi sees a payment option.
        populateMedicationRows(false);
        // With direct refill this shows a restored pickup instant; without it, the pickup row is
        // hidden for good.
        refreshPickupTimeDisplay();
    }

    @Override
    protected boolean requiresReload() { return false; }

    @Override
    protected void loadData()
    {
        // All loading starts with the pharmacy list; payment info is fetched later, when a
        // pharmacy is selected.
        loadPharmacies();
    }

    @Override
    protected boolean isDataLoaded()
    {
        return pharmaciesLoaded;
    }

    /**
     * Rebuilds the screen from the fields after the pharmacy response or a state restore. It then
     * recomputes the submit button from validateRefillForm, whether or not the data is loaded.
     */
    @Override
    protected void refreshUi()
    {
        //If we have already fetched the pharmacy list, then recreate
        if( pharmaciesLoaded )
        {
            // populate associated data on screen rotation
            if (pharmacies.size() == 0 && !allowFreeTextPharmacy)
            {
                // With no pharmacies and no free-text option there is nothing to request from, so
                // the empty message replaces the request form and button.
                TextView noPharmaciesText = (TextView)findViewById(R.id.medicationrefill_pharmaciesEmpty);
                noPharmaciesText.setText(CustomStrings.get(this, CustomStrings.StringType.RX_REFILL_NO_AVAILABLE_PHARMACIES));
                noPharmaciesText.setVisibility(View.VISIBLE);
                findViewById(R.id.medicationrefill_requestView).setVisibility(View.GONE);
                requestButton.setVisibility(View.GONE);
            }
            else
            {
                Pharmacy pharmacy;
                // The index refers to visiblePharmacies when that list exists and to pharmacies
                // otherwise; after a restore both lists come back from the bundle.
                if (selectedPharmacyIndex != -1)
                {
                    if (visiblePharmacies != null)
                    {
                        pharmacy = visiblePharmacies.get(selectedPharmacyIndex);
                    } else
                    {
                        pharmacy = pharmacies.get(selectedPharmacyIndex);
                    }

                    setTextNormal(pharmacyNameView, pharmacy.getName());

                    if(pharmacies.size() == 0 && !allowFreeTextPharmacy)
                    {
                        pharmacyNameView.setTextColor(ColorUtil.getColor(this, R.color.wp_SubtleTextColor));
                    }
                }
                else
                {
                    // No pharmacy chosen yet, so the request cannot be sent.
                    setSubmitEnabledState(false);
                }

                if (selectedDeliveryMethod != null)
                {
                    // Reapplying the method rebuilds the visible pharmacy list, refreshes the
                    // pharmacy and payment rows and recomputes paymentRequired, which are not
                    // stored in the bundle.
                    applyDeliveryMethod(selectedDeliveryMethod);
                    if(selectedDeliveryMethod.getType() == DeliveryMethod.DeliveryMethodType.Pickup && pickupDateTime != null)
                    {
                        // Restores the pickup label and the pickupDate and pickupTime strings from
                        // the saved instant, always as a date-and-time pickup.
                        applyPickupDateTime(pickupDateTime);
                    }
                }
            }
        }

        // Decides the final button state after all of the steps above.
        setSubmitEnabledState(validateRefillForm(false));
    }

    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 2 is the request code startWebBillPayment passes to startActivityForResult; other codes
        // only lead to the revalidation below.
        switch(requestCode)
        {
            case 2:
            {
                //WebBillPayment returned.
                if(resultCode == Activity.RESULT_OK)
                {
                    // The card is kept only when the payment screen returns RESULT_OK with its
                    // "success" flag set; otherwise selectedCard is left as it was.
                    Bundle bundle = data.getExtras();
                    if(bundle.getBoolean("success"))
                    {
                        //This was successful and we have a payment method selected.
                        selectedCard = (CreditCard)bundle.getParcelable("SelectedCard");
                        NumberFormat numberFormat = LocaleUtil.getNumberFormat();

                        // The month string is parsed to an int and formatted with the app's number
                        // format, so a month of "03" is shown as 3 in the locale's digits, then
                        // placed with the year into the expiration string resource.
                        String expiration =
                                this.getString(R.string.wp_billing_creditcardexpirationdate, numberFormat.format(Integer.parseInt(selectedCard.getExpirationMonth())), selectedCard.getExpirationYear());
                        // The label is the localized card type name, a space, then the expiration
                        // text.
                        setTextNormal(paymentMethodView, this.getString(BillingUtils.getCardTypeNameResource(selectedCard.getCardType().getValue())) + " " + expiration);

                    }
                }
            }
            break;
        }

        //Revalidate the form now that a payment method may have been selected.
        setSubmitEnabledState(validateRefillForm(false));
    }

    /**
     * Pharmacy data is saved only after loading. restoreState uses the presence of the pharmacy
     * list to decide whether everything counts as loaded again.
     */
    @Override
    protected void saveState(Bundle bundle)
    {
        if( pharmaciesLoaded )
        {
            bundle.putParcelableArrayList("ParcelPharmacyList", pharmacies);
            bundle.putInt("SelectedPharmacyIndex", selectedPharmacyIndex);
            bundle.putBoolean("AllowFreeTextPharmacy", allowFreeTextPharmacy);
            bundle.putParcelableArrayList("ParcelVisiblePharmacyList", visiblePharmacies);
            bundle.putParcelableArrayList("ParcelSupportedDeliveryMethods", deliveryMethods);

        }

        if(pickupDateTime != null)
        {
            // Saved as epoch milliseconds; restoreState reads 0 as no pickup.
            bundle.putLong("PickupDateTime", pickupDateTime.getTime());
        }

        if(selectedDeliveryMethod != null )
        {
            // The delivery method is written as a Parcelable under a class-specific key and is
            // read back with an instanceof check.
            bundle.putParcelable(".medications.MedRefillActivity#selectedDeliveryMethod", selectedDeliveryMethod);
        }
    }

    @Override
    protected void restoreState(Bundle bundle)
    {
        // Raw list from the bundle; its presence alone marks the data as loaded, so no reload is
        // started.
        ArrayList parcelPharmacyList = bundle.getParcelableArrayList("ParcelPharmacyList");
        if( parcelPharmacyList != null )
        {
            pharmacies = parcelPharmacyList;
            selectedPharmacyIndex = bundle.getInt("SelectedPharmacyIndex");
            allowFreeTextPharmacy = bundle.getBoolean("AllowFreeTextPharmacy");
            pharmaciesLoaded = true;
            visiblePharmacies = bundle.getParcelableArrayList("ParcelVisiblePharmacyList");
            deliveryMethods = bundle.getParcelableArrayList("ParcelSupportedDeliveryMethods");
        }

        // getLong returns 0 when the key is missing, so 0 means no saved pickup.
        long pickupDateMillis = bundle.getLong("PickupDateTime");
        if( pickupDateMillis != 0)
        {
            pickupDateTime = new Date(pickupDateMillis);
        }

        Parcelable delivery = bundle.getParcelable(".medications.MedRefillActivity#selectedDeliveryMethod");
        if (delivery != null && delivery instanceof DeliveryMethod)
        {
            selectedDeliveryMethod = (DeliveryMethod) delivery;
        }
    }

    /**
     * Runs before views are bound. It sets the empty pickup state and reads the session medication
     * list and the intent lists that every later step indexes.
     */
    @Override
    public void initialize(Bundle savedInstanceState)
    {
        super.initialize(savedInstanceState);

        // -1 is the "no pharmacy" marker tested throughout the class.
        selectedPharmacyIndex = -1;

        // Empty strings mean buildRefillRequest writes empty Date and Time elements when no pickup
        // is chosen.
        pickupDate="";
        pickupTime="";
        medications = SessionStore.getMedicationList();
        // The launching intent must carry extras with both lists; they are read without null
        // checks here and later.
        medicationIds = getIntent().getExtras().getStringArrayList("MedicationIDsList");
        refillComments = getIntent().getExtras().getStringArrayList("RefillCommentsList");
        // Kept so that the picker dismiss handlers can restore the default locale that
        // launchDatePicker and launchTimePicker replace.
        originalLocale = Locale.getDefault();
    }

    /**
     * Registers the views in the activity with their member fields.
     */
    private void bindViews()
    {
        // Without a current theme this returns before any view is looked up, leaving every view
        // field unset.
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme == null)
        {
            return;
        }

        // The same background color is applied to the root and both section headers.
        int bkgColor = theme.getBrandedColor(this,IPETheme.BrandedColor.BACKGROUND_COLOR);

        findViewById(R.id.medicationRefillRoot).setBackgroundColor(bkgColor);

        medsHeaderView = (TextView)findViewById(R.id.medicationrefill_medsheader);
        if (medsHeaderView != null)
        {
            medsHeaderView.setBackgroundColor(bkgColor);
            medsHeaderView.setTextColor(tintColor);
        }

        optionsHeaderView = (TextView)findViewById(R.id.medicationrefill_optionsheader);
        if (optionsHeaderView != null)
        {
            optionsHeaderView.setBackgroundColor(bkgColor);
            optionsHeaderView.setTextColor(tintColor);
        }

        loadingView = findViewById(R.id.medicationrefill_loading);
        medsTable = (TableLayout)findViewById(R.id.medicationrefill_medsTable);

        pharmacyNameView = (TextView)findViewById(R.id.medicationrefill_pharmacyName);

        if (pharmacyNameView != null)
        {
            pharmacyNameView.setTextColor(tintColor);
        }

        pickupTimeView = (TextView) findViewById(R.id.medicationrefill_refillPickupTime);
        if(pickupTimeView != null)
        {
            pickupTimeView.setTextColor(tintColor);
        }

        commentsEdit = (EditText)findViewById(R.id.medicationrefill_comments);
        requestButton = (CustomButton)findViewById(R.id.medicationrefill_requestButton);
        // The request button's click handler goes through refillRequest, which hides the keyboard
        // and validates with error messages shown.
        requestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                refillRequest(view);
            }
        });

        bodyView = findViewById(R.id.medicationrefill_body);

        paymentMethodView = (TextView)findViewById(R.id.medicationrefill_paymentMethodName);
        if (paymentMethodView != null)
        {
            paymentMethodView.setTextColor(tintColor);
        }

        paymentAmountView = (TextView)findViewById(R.id.medicationrefill_paymentAmount);
        deliveryMethodView = (TextView)findViewById(R.id.medicationrefill_refillDeliveryMethod);
        paymentMethodLayout = (RelativeLayout)findViewById(R.id.medicationrefill_selectPaymentMethod);
        pickupTimeLayout = (RelativeLayout)findViewById(R.id.medicationrefill_selectPickupTime);
        deliveryMethodLayout = (RelativeLayout)findViewById(R.id.medicationrefill_selectDeliveryMethod);
        paymentAmountLayout = (RelativeLayout)findViewById(R.id.medicationrefill_paymentAmountLayout);

        if (paymentAmountView != null)
        {
            paymentAmountView.setTextColor(tintColor);
        }

        deliveryRowSeparator = findViewById(R.id.medicationrefill_rowSeparatorDeliveryMethod);
        paymentAmountSeparator = findViewById(R.id.medicationrefill_rowSeparatorPaymentAmount);
        paymentMethodSeparator = findViewById(R.id.medicationrefill_rowSeparatorPaymentMethod);
        pickupTimeSeparator = findViewById(R.id.medicationrefill_rowSeparatorPickupTime);
    }
    //endregion

    /**
     * Builds the custom label for the pharmacy used in our DateTime picker fragment.
     * @param pharmacy - Our selected pharmacy
     * @param showPastDateError - Indicates if we must show our error about selecting a date in the past.
     * @return - The string (maybe built via spannable string) to be used as the title for the picker.
     */
    public CharSequence buildPharmacyLabel(Pharmacy pharmacy, boolean showPastDateError)
    {
        String label = pharmacy.getName() + "\n";

        if(!StringUtils.isNullOrWhiteSpace(pharmacy.getHours()))
        {
            label += pharmacy.getHours();
        }
        else
        {
            label += this.getString(R.string.wp_medicationrefill_noPharmacyHour);
        }

        if(StringUtils.isNullOrWhiteSpace(label))
        {
            label = this.getString(R.string.wp_medicationrefill_noPharmacyHour);
        }

        // The two null and bold style rows line up with the two strings, so only the second one,
        // the error text, is bolded.
        if(showPastDateError)
        {
            //Override label with information about what to do.
            return UiUtil.buildStyledString(
                    this,
                    new String[] { label, this.getString(R.string.wp_datetimepicker_errorPickFuture)},
                    R.string.wp_medicationrefill_datepicker_pastdateselected,
                    new CharacterStyle[][]
                            {
                                    null,
                                    { new StyleSpan(Typeface.BOLD) }
                            }
            );
        }

        return label;
    }

    /**
     * Opens the date picker for the selected visible pharmacy, starting at the chosen pickup date
     * or today. It requires a valid selectedPharmacyIndex into visiblePharmacies;
     * selectPickupDateTime checks for -1 before calling.
     */
    public void launchDatePicker(boolean showPastDateError)
    {
        // The default locale and a portrait lock stay in force until onPickerDismissed or
        // onPickerCancelled restores them.
        Locale.setDefault(LocaleUtil.getLocale());
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // A fresh CANCEL means a plain dismissal restores the locale and orientation; onDateSet
        // replaces it when it opens another picker.
        dismissReason = dialogDismissReason.CANCEL;
        // Cleared here, so the date-only flag is only set again if the following time picker
        // returns no valid time.
        dateOnlyPickup = false;
        Pharmacy pharmacyObj = visiblePharmacies.get(selectedPharmacyIndex);
        Calendar referenceCal = Calendar.getInstance(LocaleUtil.getLocale());

        if(this.pickupDateTime != null)
        {
            referenceCal.setTime(this.pickupDateTime);
        }

        int year = referenceCal.get(Calendar.YEAR);
        int month = referenceCal.get(Calendar.MONTH);
        int day = referenceCal.get(Calendar.DATE);

        CharSequence pharmacyInfo = buildPharmacyLabel(pharmacyObj, showPastDateError);
        // Future limits the picker to dates that have not passed; onDateSet still checks the date
        // itself and reopens this picker with the error text.
        DatePickerFragment datePicker = new DatePickerFragment(year, month, day, DatePickerFragment.AllowedDateType.Future, null);

        datePicker.setMessage(pharmacyInfo);
        datePicker.setPositiveButtonText(this.getString(R.string.wp_medicationrefill_alert_date_positive));
        datePicker.show(this.getSupportFragmentManager(), "MedRefillActivity#launchDatePicker");
    }

    /**
     * Opens the time picker for the day stored in pickupCalendar, so it must only follow
     * onDateSet. It starts at the saved pickup time, or the current time when none is saved.
     */
    public void launchTimePicker(boolean showPastDateError)
    {
        Locale.setDefault(LocaleUtil.getLocale());
        Pharmacy pharmacyObj = visiblePharmacies.get(selectedPharmacyIndex);

        TimePickerFragment.AllowedTimeType timeAllowance = TimePickerFragment.AllowedTimeType.All;
        // When the chosen day is today, only future times are offered; on later days any time is
        // allowed.
        if(DateUtil.isToday(pickupCalendar.getTime()))
        {
            timeAllowance = TimePickerFragment.AllowedTimeType.Future;
        }

        Calendar referenceCal = Calendar.getInstance(LocaleUtil.getLocale());

        if(this.pickupDateTime != null )
        {
            referenceCal.setTime(this.pickupDateTime);
        }

        int hour = referenceCal.get(Calendar.HOUR_OF_DAY);
        int minute = referenceCal.get(Calendar.MINUTE);

        CharSequence pharmacyInfo = buildPharmacyLabel(pharmacyObj, showPastDateError);
        TimePickerFragment timePicker = TimePickerFragment.newInstance(hour, minute, timeAllowance, null);

        timePicker.setMessage(pharmacyInfo);
        // Shows the chosen day in relative form above the time picker.
        timePicker.setDateText(DateUtil.formatDateTime(this, pickupCalendar.getTime(), DateUtil.DateFormatType.RELATIVE));
        timePicker.show(this.getSupportFragmentManager(), "MedRefillActivity#launchTimePicker");
    }

    /*
    * Callback to set the current time
    * */
    @Override
    public boolean onTimeSet(TimePickerFragment dialog, int hour, int minute)
    {
        boolean noTimeChosen = false;
        if(hour >= 0 && minute <0 )
        {
            noTimeChosen = true;
        }

        //Also check for bogus parameters
        if(hour < 0 || minute < 0 )
        {
            noTimeChosen = true;
        }

        if(noTimeChosen == false)
        {
            // Only the hour and minute change; the seconds and milliseconds stay as they were when
            // onDateSet built the calendar from the current time.
            pickupCalendar.set(Calendar.HOUR_OF_DAY, hour);
            pickupCalendar.set(Calendar.MINUTE, minute);

            // For example, picking 09:00 today at 10:30 is before now, so the time picker reopens.
            // LAUNCHANOTHERDIALOG keeps the locale and portrait lock in place for it.
            if(pickupCalendar.before(Calendar.getInstance(LocaleUtil.getLocale())))
            {
                //This time is not in the future so reopen the time picker and let the user know why.
                dismissReason = dialogDismissReason.LAUNCHANOTHERDIALOG;
                launchTimePicker(true);
            }
            else
            {
                dismissReason = dialogDismissReason.FINISHED;
                //This date is valid so instruct the page to update the pickup textview with this data.
                applyPickupDateTime(pickupCalendar.getTime());
            }

        }

        //If no valid time was given, keep only the selected date.
        if(noTimeChosen == true)
        {
            // FINISHED lets the dismiss handler restore the locale and orientation.
            dismissReason = dialogDismissReason.FINISHED;
            this.applyPickupDate(pickupCalendar.getTime());
        }

        return true;
    }

    @Override
    public boolean onDateSet(DatePickerFragment dialog, int year, int month, int day)
    {
        boolean noDateChosen = false;
        if(year < 0 || month < 0 || day < 0)
        {
            noDateChosen = true;
        }
        //If not in an error state then continue setup
        else
        {
            // A new calendar is taken at the current moment and only its date fields are changed,
            // so the time of day is still now until onTimeSet sets it.
            pickupCalendar = Calendar.getInstance(LocaleUtil.getLocale());
            pickupCalendar.set(Calendar.YEAR, year);
            pickupCalendar.set(Calendar.MONTH, month);
            pickupCalendar.set(Calendar.DAY_OF_MONTH, day);


            // The cut-off is the start of today minus 1 ms, the last millisecond of yesterday.
            // Today, which carries the current time of day, passes; yesterday at any time of day
            // is before it.
            Calendar currentDate = Calendar.getInstance(LocaleUtil.getLocale());
            DateUtil.setToStartOfDay(currentDate);
            currentDate.add(Calendar.MILLISECOND, -1); // To prevent an off by 1 error


            if(pickupCalendar.before(currentDate))
            {
                //the user selected a date in the past
                //This date is not in the future so reopen the datepicker and let the user know why.
                dismissReason = dialogDismissReason.LAUNCHANOTHERDIALOG;
                // Both branches open a new picker, so both mark LAUNCHANOTHERDIALOG to keep the
                // locale and orientation until that picker closes.
                launchDatePicker(true);
            }
            else
            {
                //This date is valid so open the TimePicker and let the user select a time.
                dismissReason = dialogDismissReason.LAUNCHANOTHERDIALOG;
                launchTimePicker(false);
            }
        }

        //If the value was invalid then clear out the local cached value.
        if(noDateChosen)
        {
            dismissReason = dialogDismissReason.FINISHED;
            clearPickupDateTime();
        }

        return true;
    }

    /**
     * Shows either the loading view or the body, never both.
     */
    private void showLoading(boolean shown)
    {
        if (shown)
        {
            this.loadingView.setVisibility(View.VISIBLE);
            this.bodyView.setVisibility(View.GONE);
        }
        else
        {
            this.loadingView.setVisibility(View.GONE);
            this.bodyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Enum compareTo orders by declaration order of DeliveryMethodType. That order becomes the
     * order of options in the delivery dialog, and the first entry becomes the default.
     */
    private void sortDeliveryMethods()
    {
        if( deliveryMethods == null )
            return;

        Collections.sort(deliveryMethods, new Comparator<DeliveryMethod>() {
            @Override
            public int compare(DeliveryMethod delivery1, DeliveryMethod delivery2) {
                return delivery1.getType().compareTo(delivery2.getType());
            }
        });
    }

    /**
     * Opens the web payment screen for the selected pharmacy's payment organization, passing the
     * current card's ID or an empty string. The result comes back to handleActivityResult under
     * request code 2.
     */
    private void startWebBillPayment()
    {
        Pharmacy pharmacy = visiblePharmacies.get(selectedPharmacyIndex);
        String cardId = "";
        if (selectedCard != null)
        {
            cardId = String.valueOf(selectedCard.getCardId());
        }
        startActivityForResult(WebBillPaymentActivity.makeIntent(this,pharmacy.getPaymentOrganizationId(), cardId), 2);
    }

    /**
     * Build the rows of medication names in the box describing the refill request.
     * @param includePrices If true medication prices are added to each row
     */
    private void populateMedicationRows(boolean includePrices)
    {
        LayoutInflater inflater = getLayoutInflater();

        // Clears old rows so repeated calls from updateDeliveryUi do not append duplicates.
        medsTable.removeAllViews();

        if(paymentInfo != null && includePrices)
        {
            ArrayList<MedRefillOrder> orders = paymentInfo.getOrders();

            if( orders != null)
            {
                // True as soon as any order has an amount. In that case every row gets a price,
                // and orders without an amount show the "no amount" text; with no amounts at all
                // the price column is left empty.
                boolean haveAmount = false;
                for(MedRefillOrder order : orders)
                {
                    haveAmount = order.getAmount() != null;
                    if(haveAmount)
                        break;
                }

                int index = 0;
                for(MedRefillOrder order : orders)
                {
                    // Orders are matched back to session medications by order ID to get their
                    // display names.
                    Medication currentMed = MedicationLookup.findMedication(order.getOrderId(), medications);
                    TableRow row = (TableRow)inflater.inflate(R.layout.wp_med_name_with_price, medsTable, false);
                    TextView nameView = (TextView)row.findViewById(R.id.medname);
                    TextView nameCommonView = (TextView)row.findViewById(R.id.medcommonname);
                    TextView priceView = (TextView)row.findViewById(R.id.medprice);

                    setTextNormal(nameView, MedicationTextFormatter.getMedicationName(currentMed, this));

                    TextView commentView = (TextView)row.findViewById(R.id.medcomment);
                    String comment = refillComments.get(index++);
                    if(TextChecks.isNullOrEmpty(comment))
                    {
                        commentView.setVisibility(View.GONE);
                    }
                    else
                    {
                        setTextNormal(commentView, this.getString(R.string.wp_medicationrefill_commentText, comment));
                        commentView.setTypeface(null, Typeface.ITALIC);
                        commentView.setVisibility(View.VISIBLE);
                    }


                    String commonName = MedicationTextFormatter.getCommonName(currentMed, this);
                    if (!StringUtils.isNullOrWhiteSpace(commonName))
                    {
                        nameCommonView.setVisibility(View.VISIBLE);
                        setTextNormal(nameCommonView, commonName);
                    }
                    else
                    {
                        nameCommonView.setVisibility(View.GONE);
                    }

                    if(haveAmount)
                    {
                        if( order.getAmount() != null )
                        {
                            setTextNormal(priceView, AuditLogger.formatCurrency(order.getAmount()));
                        }
                        else
                        {
                            setTextNormal(priceView, this.getString(R.string.wp_billing_accountsummarynoamount));
                        }
                    }

                    medsTable.addView(row);
                }
            }
        }
        else
        {
            int index = 0;
            for(String medId : medicationIds)
            {
                // Each ID is looked up in the session medication list kept since initialize.
                Medication currentMed = MedicationLookup.findMedication(medId, medications);
                TableRow row = (TableRow)inflater.inflate(R.layout.wp_med_name_with_price, medsTable, false);
                TextView nameView = (TextView)row.findViewById(R.id.medname);
                TextView nameCommonView = (TextView)row.findViewById(R.id.medcommonname);
                setTextNormal(nameView, MedicationTextFormatter.getMedicationName(currentMed, this));
                TextView commentView = (TextView)row.findViewById(R.id.medcomment);
                String comment = refillComments.get(index++);
                if(TextChecks.isNullOrEmpty(comment))
                {
                    commentView.setVisibility(View.GONE);
                }
                else
                {
                    setTextNormal(commentView, this.getString(R.string.wp_medicationrefill_commentText, comment));
                    commentView.setTypeface(null, Typeface.ITALIC);
                    commentView.setVisibility(View.VISIBLE);
                }

                String commonName = MedicationTextFormatter.getCommonName(currentMed, this);
                if (!StringUtils.isNullOrWhiteSpace(commonName))
                {
                    nameCommonView.setVisibility(View.VISIBLE);
                    setTextNormal(nameCommonView, commonName);
                }
                else
                {
                    nameCommonView.setVisibility(View.GONE);
                }

                medsTable.addView(row);
            }
        }
    }

    /**
     * Merge updates from the refill response into the medications.
     * @param affectedMeds Medications updated by the refill request
     * @param originals Fallback medication list searched when a medication is not in affectedMeds
     */
    private void mergeMedicationUpdates(ArrayList<Medication> affectedMeds, ArrayList<Medication> originals)
    {
        for(String medId : medicationIds)
        {
            Medication originalMed = MedicationLookup.findMedication(medId, medications);
            Medication newMed = null;

            if(affectedMeds != null)
            {
                // indexOf matches with Medication.equals, so the returned objects only need to
                // compare equal, not be the same instances.
                int index = affectedMeds.indexOf(originalMed);
                if( index != -1)
                {
                    newMed = affectedMeds.get(index);
                }
            }

            if(newMed == null && originals != null)
            {
                int index = originals.indexOf(originalMed);
                if( index != -1 )
                {
                    newMed = originals.get(index);
                }
            }

            if( newMed != null  && originalMed != null)
            {
                originalMed.setLastUpdateInstant(newMed.getLastUpdateInstant());
                originalMed.setRefillStatus(newMed.getRefillStatus());
                originalMed.setRefillRequested(newMed.isRefillRequested());
                originalMed.setRefillDetails(newMed.getRefillDetails());

                // Once a refill has been requested, the medication's reminder is turned off.
                if ( originalMed.isRefillRequested() )
                {
                    originalMed.setReminderEnabled(false);
                }
            }
        }
        SessionStore.setMedicationList(medications);
    }

    /**
     * Select a new pharmacy and update the display.
     * @param index - If interacted with `visiblePharmacy` then this is the index into that list
     *                else this is an index into `pharmacies`
     * @param freeText Pharmacy objected preferred by the user that should be selected.
     */
    private void applyPharmacySelection(int index, Pharmacy freeText)
    {
        selectedPharmacyIndex = index;
        // With no index and no typed entry, the label goes back to the bold "select" prompt and
        // submit is disabled.
        if(index == -1 && freeText == null )
        {
            setSelectLabel(pharmacyNameView, R.string.wp_medicationrefill_select);
            setSubmitEnabledState(false);
        }
        else
        {
            // visiblePharmacies.get(index) is only read when freeText is null, because of the
            // short-circuit.
            if(freeText != null || visiblePharmacies.get(index).isFreeText())
            {
                if( freeText != null )
                {
                    // A typed pharmacy is appended to both lists, so the new index is the last
                    // position of the visible list; for example, three visible pharmacies give
                    // index 3.
                    pharmacies.add(freeText);
                    visiblePharmacies.add(freeText);
                    selectedPharmacyIndex = visiblePharmacies.size() -1;

                    lvAdapter.setSelectedIndex(selectedPharmacyIndex);
                    setTextNormal(pharmacyNameView, freeText.getName());
                }
                else
                {
                    setTextNormal(pharmacyNameView, visiblePharmacies.get(index).getName());
                }
                setSubmitEnabledState(true);
            }
            else
            {
                if(directRefillEnabled)
                {
                    // Submit state is not changed here. loadPaymentInfo's callback refreshes the
                    // pharmacy and delivery rows, and validation runs later through
                    // applyDeliveryMethod or refillRequest.
                    loadPaymentInfo();
                }
                else
                {
                    showSelectedPharmacy();
                    setSubmitEnabledState(true);
                }
            }
        }
    }

    /**
     * Show the selected pharmacy in the summary view.
     *  This should only be called after paymentInfo has been updated.
     */
    private void showSelectedPharmacy()
    {
        Pharmacy pharmacy = visiblePharmacies.get(selectedPharmacyIndex);
        setTextNormal(pharmacyNameView, pharmacy.getName());

        if(selectedDeliveryMethod != null)
        {
            updateDeliveryUi(selectedDeliveryMethod.getType());
        }
    }

    /**
     * Show the pickup date (and time) or hide the pickup row when DirectRefill is disabled.
     */
    private void refreshPickupTimeDisplay()
    {
        if (directRefillEnabled)
        {
            if (pickupDateTime != null)
            {
                pickupDate = DateUtil.formatDate(this, pickupDateTime);
                // A date-only pickup shows only the date.
                if (dateOnlyPickup)
                {
                    setTextNormal(pickupTimeView, pickupDate);
                }
                else
                {
                    pickupTime = DateUtil.formatDateTime(this, pickupDateTime, DateUtil.DateFormatType.TIME);
                    setTextNormal(pickupTimeView, this.getString(R.string.wp_medicationrefill_pickupDateTime, pickupDate, pickupTime));
                }
            }
        }
        else
        {
            pickupTimeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Generate the Payment Info request.
     */
    private String buildPaymentInfoRequest()
    {
        StringBuilder refillRequest = new StringBuilder();

        refillRequest.append(ResponseParser.openNamespacedTag("RefillPaymentInformationRequest", CustomAsyncTask.Namespace.MyChart_2012_Service));

          refillRequest.append(ResponseParser.openTag("MedicationOrders"));

          for(String medId : medicationIds)
          {
              // Each ID must resolve to a session medication, since its order ID is read without a
              // null check.
              Medication medication = MedicationLookup.findMedication(medId, medications);

              refillRequest.append(ResponseParser.openNamespacedTag("MedicationForRefill", CustomAsyncTask.Namespace.MyChart_2011_Service));

              refillRequest.append(ResponseParser.buildElement("OrderID", medication.getOrderId()));
              refillRequest.append(ResponseParser.closeTag("MedicationForRefill"));
          }

          refillRequest.append(ResponseParser.closeTag("MedicationOrders"));

        refillRequest.append(ResponseParser.buildElement("PharmacyID",(selectedPharmacyIndex != -1 ?
                visiblePharmacies.get(selectedPharmacyIndex).getId() : "")));
        refillRequest.append(ResponseParser.closeTag("RefillPaymentInformationRequest"));

        return refillRequest.toString();
    }

    /**
     * Generate the refill request
     */
    private String buildRefillRequest()
    {
        String body = "";
        try
        {
            RequestBuilder builder = new RequestBuilder(CustomAsyncTask.Namespace.MyChart_2012_Service);
            builder.startDocument();

            builder.startElement("MedicationRefill");
            //    Put in meds
            builder.startNamespacedElement("MedicationsForRefill", CustomAsyncTask.Namespace.MyChart_2011_Service);
            {
                // Runs in step with medicationIds so each medication gets the comment at its own
                // position.
                int iIndex = 0;
                for (String id : medicationIds)
                {
                    Medication med = MedicationLookup.findMedication(id, medications);
                    builder.startNamespacedElement("MedicationForRefill", CustomAsyncTask.Namespace.MyChart_2011_Service);
                    builder.writeNamespacedElement("OrderID", med.getOrderId(), CustomAsyncTask.Namespace.MyChart_2011_Service);
                    // The update instant from the session store is sent back with each order.
                    builder.writeNamespacedElement("LastUpdateInstant", med.getLastUpdateInstant(),
                            CustomAsyncTask.Namespace.MyChart_2011_Service);
                    String refillComment = refillComments.get(iIndex++);
                    //A missing comment is sent as an empty string
                    String comment = (StringUtils.isNullOrWhiteSpace(refillComment))? "" : refillComment;
                    builder.writeNamespacedElement("Comment", comment, CustomAsyncTask.Namespace.MyChart_2011_Service);
                    builder.endNamespacedElement("MedicationForRefill", CustomAsyncTask.Namespace.MyChart_2011_Service);

                }
            }

            builder.endNamespacedElement("MedicationsForRefill", CustomAsyncTask.Namespace.MyChart_2011_Service);
            //    Pharmacy
            String pharmacyId = "";
            String pharmacyName = "";
            // The index is read against visiblePharmacies when that list exists, matching how
            // refreshUi reads it.
            if (selectedPharmacyIndex != -1)
            {
                Pharmacy selectedPharmacy = null;
                if (visiblePharmacies != null)
                {
                    selectedPharmacy = visiblePharmacies.get(selectedPharmacyIndex);
                } else
                {
                    selectedPharmacy = pharmacies.get(selectedPharmacyIndex);
                }
                pharmacyName = selectedPharmacy.getName();

                //A free text pharmacy is sent without an id.
                if (!selectedPharmacy.isFreeText())
                {
                    pharmacyId = selectedPharmacy.getId();
                }
            }


            // PharmacyID and PharmacyName are always written; both are empty when no pharmacy is
            // selected, and the ID alone is empty for a free-text pharmacy.
            builder.writeNamespacedElement("PharmacyID", pharmacyId, CustomAsyncTask.Namespace.MyChart_2011_Service);

            builder.writeNamespacedElement("PharmacyName", pharmacyName, CustomAsyncTask.Namespace.MyChart_2011_Service);

            // These are empty strings when no pickup was chosen. A date-only pickup sends the date
            // with an empty time.
            builder.writeNamespacedElement("Date", pickupDate, CustomAsyncTask.Namespace.MyChart_2011_Service);
            builder.writeNamespacedElement("Time", pickupTime, CustomAsyncTask.Namespace.MyChart_2011_Service);
            builder.writeNamespacedElement("Comments", commentsEdit.getText().toString(), CustomAsyncTask
            .Namespace.MyChart_2011_Service);

            // The delivery method's numeric ID is sent, and "1" is used when no method is
            // selected.
            if (directRefillEnabled)
            {
                String deliveryMethodId = (selectedDeliveryMethod != null ? Integer.toString(
                selectedDeliveryMethod.getType().getID()) : "1");
                builder.writeNamespacedElement("DeliveryMethod", deliveryMethodId, CustomAsyncTask
                .Namespace.MyChart_2011_Service);
                // Uses the total amount: payment fields are written only when the method is not
                // pickup, a payment category is set and the total is above zero.
                if(isPaymentRequired(true))
                {
                    builder.writeNamespacedElement("PaymentMethod", selectedPaymentCategory.getId(), CustomAsyncTask
                    .Namespace.MyChart_2011_Service);
                    builder.writeElement("Amount", paymentInfo.getTotalAmount().toString());

                    // A card ID of -1 means a card entered on the payment screen, so its details
                    // and store preference are written. A saved card is sent by ID with StoreCard
                    // false.
                    if(selectedCard.getCardId() == -1)
                    {
                        selectedCard.writeToRequest(builder);
                        builder.writeElement("StoreCard", Boolean.toString(selectedCard.shouldStoreCard()));
                    }
                    else
                    {
                        builder.writeElement("CardID", Integer.toString(selectedCard.getCardId()));
                        builder.writeElement("StoreCard", Boolean.toString(false));
                    }

                    builder.writeElement("Cvv", cvv);
                    builder.writeElement("Workflow", Integer.toString(MedRefillActivity.PaymentWorkflow.MedRefill.ordinal()));
                    builder.writeElement("TransactionType", "1");
                }
                else
                {
                    // Direct refill without payment still sends an explicit zero amount.
                    builder.writeElement("Amount", "0");
                }
            }

            builder.endElement("MedicationRefill");
            builder.endDocument();

            body = builder.toString();
        }
        catch(Exception cause)
        {
            ServiceError err = new ServiceError();
            err.setException(cause);
            handleServiceError(err, false);
        }
        return body;
    }

    /**
     * Refresh the pharmacy panel and (in the case of DirectRefill) update the delivery options.
     */
    private void refreshPharmacyDisplay()
    {
        if( selectedPharmacyIndex != -1)
        {
            //We already have a pharmacy selected, check to make sure that it is this pharmacy.
            if(pharmacySupportsDelivery(visiblePharmacies.get(selectedPharmacyIndex)))
            {
                //this pharmacy remains in our valid list
                //however the fees may have changed.

                //Check if we have payment info
                if(paymentInfo != null)
                {
                    // Payment info is already loaded, so only the rows are redrawn for the
                    // possibly changed fees.
                    updateDeliveryUi(selectedDeliveryMethod.getType());
                }
                else
                {
                    loadPaymentInfo();
                }
            }

            setTextNormal(pharmacyNameView, visiblePharmacies.get(selectedPharmacyIndex).getName());
        }
        else
        {
            setSelectLabel(pharmacyNameView, R.string.wp_medicationrefill_select);
        }
    }

    /**
     * Is the current pharmacy able to used the selected delivery method?
     */
    private boolean pharmacySupportsDelivery(Pharmacy pharmacy)
    {
        for( DeliveryMethod method : pharmacy.getDeliveryMethods() )
        {
            if(method.getType() == selectedDeliveryMethod.getType())
            {
                return true;
            }
        }

        return  false;
    }

    /**
     * Update the UI to match the currently selected delivery method.
     */
    private void updateDeliveryUi(DeliveryMethod.DeliveryMethodType type)
    {
        switch( type )
        {
            case Pickup:
                paymentMethodLayout.setVisibility(View.GONE);
                paymentMethodSeparator.setVisibility(View.GONE);
                paymentAmountLayout.setVisibility(View.GONE);
                paymentAmountSeparator.setVisibility(View.GONE);
                Pharmacy selectedPharmacy = null;
                if(selectedPharmacyIndex != -1)
                {
                    // Same index rule as elsewhere: visiblePharmacies when built, otherwise
                    // pharmacies, but only when that list has entries.
                    if( visiblePharmacies != null )
                    {
                        selectedPharmacy = visiblePharmacies.get(selectedPharmacyIndex);
                    }
                    else if (pharmacies.size() > 0)
                    {
                        selectedPharmacy = pharmacies.get(selectedPharmacyIndex);
                    }
                }
                if((selectedPharmacyIndex != -1) && pickupAllowed && (selectedPharmacy != null && selectedPharmacy.allowsPickupTime()))
                {
                    pickupTimeLayout.setVisibility(View.VISIBLE);
                    pickupTimeSeparator.setVisibility(View.VISIBLE);
                }
                else
                {
                    pickupTimeLayout.setVisibility(View.GONE);
                    pickupTimeSeparator.setVisibility(View.GONE);
                }
                populateMedicationRows(false);
                refreshPickupTimeDisplay();
                // Marking pickup turns off payment in isPaymentRequired and skips the delivery and
                // card checks in validateRefillForm.
                pickupSelected = true;
                setSubmitEnabledState(validateRefillForm(false));
                break;
            case Mail:
            case Courier:
                pickupTimeLayout.setVisibility(View.GONE);
                pickupTimeSeparator.setVisibility(View.GONE);
                pickupSelected = false;

                // Payment rows need a selected method, loaded payment info and a selected
                // pharmacy; without them the rows are drawn without prices.
                if (selectedDeliveryMethod != null && paymentInfo != null && selectedPharmacyIndex != -1)
                {
                    DeliveryMethod currentDeliveryMethod = findDeliveryMethod(selectedDeliveryMethod.getType(),
                    visiblePharmacies.get(selectedPharmacyIndex));
                    List<Category> paymentOptions = currentDeliveryMethod.getPaymentCategories();

                    // For example, an authorized amount of 12.50 with at least one payment
                    // category shows the amount row with 12.50 formatted as currency and the
                    // payment method row.
                    if(paymentOptions != null && paymentOptions.size() > 0 &&
                            paymentInfo.getAuthorizedAmount() != null && paymentInfo.getAuthorizedAmount().compareTo(BigDecimal.ZERO) > 0)
                    {
                        paymentAmountLayout.setVisibility(View.VISIBLE);
                        paymentAmountSeparator.setVisibility(View.VISIBLE);

                        setTextNormal(paymentAmountView, AuditLogger.formatCurrency(paymentInfo.getAuthorizedAmount()));

                        paymentMethodLayout.setVisibility(View.VISIBLE);
                        paymentMethodSeparator.setVisibility(View.VISIBLE);
                        // A single category is picked automatically and prices are added to the
                        // rows. With several categories the choice is left as it was, and
                        // paymentRequired comes from applyDeliveryMethod.
                        if (paymentOptions.size() == 1)
                        {
                            selectedPaymentCategory = paymentOptions.get(0);
                            populateMedicationRows(true);
                            paymentRequired = true;
                        }
                    }
                else
                {
                    // No payment is needed, so the rows are hidden and submit is enabled without
                    // further validation.
                    paymentAmountLayout.setVisibility(View.GONE);
                    paymentAmountSeparator.setVisibility(View.GONE);
                    paymentMethodLayout.setVisibility(View.GONE);
                    paymentMethodSeparator.setVisibility(View.GONE);
                    populateMedicationRows(false);
                    setSubmitEnabledState(true);
                }
                }
                else
                {
                    populateMedicationRows(false);
                }
                break;
        }
    }

    /**
     * Returns the pharmacy's own method object of the given type, or null when it offers none, so
     * its payment categories apply to that pharmacy.
     */
    private DeliveryMethod findDeliveryMethod(DeliveryMethod.DeliveryMethodType type, Pharmacy pharmacy)
    {
        ArrayList<DeliveryMethod> methods = pharmacy.getDeliveryMethods();

        for(DeliveryMethod method : methods)
        {
            if(method.getType() == type)
            {
                return method;
            }
        }
        return null;
    }

    /**
     * Runs when the user picks a delivery method. The order matters: the visible pharmacy list is
     * rebuilt, and the selection index remapped, before refreshPharmacyDisplay reads that index.
     * paymentRequired is recomputed before updateDeliveryUi and the final validation.
     */
    private void applyDeliveryMethod(DeliveryMethod method)
    {
        selectedDeliveryMethod = method;
        setTextNormal(deliveryMethodView, MedicationTextFormatter.getDeliveryMethodName(this,
        method.getType()));

        rebuildVisiblePharmacies(method);
        refreshPharmacyDisplay();

        if (method.getType() != DeliveryMethod.DeliveryMethodType.Pickup)
        {
            //Set our controls to match delivery option
            if (method.getPaymentCategories() != null)
            {
                // Payment is needed only when a total above zero is known; with no payment info
                // yet it is false until the fetched info is applied.
                paymentRequired = (paymentInfo != null && paymentInfo.getTotalAmount() != null && paymentInfo.getTotalAmount().compareTo(BigDecimal.ZERO) > 0);
            }
        }
        updateDeliveryUi(method.getType());
        setSubmitEnabledState(validateRefillForm(false));
    }

    /**
     * Stores a date-only pickup: the label shows only the date and an empty Time element is sent.
     */
    private void applyPickupDate(Date date)
    {
        dateOnlyPickup = true;
        pickupDateTime = date;

        pickupDate = DateUtil.formatDate(this,date);
        pickupTime = "";
        setTextNormal(pickupTimeView, pickupDate);
    }

    /**
     * Stores a full pickup instant and shows the date and time through the combined string
     * resource.
     */
    private void applyPickupDateTime(Date date)
    {
        dateOnlyPickup = false;
        pickupDateTime = date;

        pickupDate = DateUtil.formatDate(this, date);
        pickupTime = DateUtil.formatDateTime(this, date, DateUtil.DateFormatType.TIME);
        setTextNormal(pickupTimeView, this.getString(R.string.wp_medicationrefill_pickupDateTime, pickupDate, pickupTime));
    }

    /**
     * Update the delivery options available to the user.
     * @param pharmacy The pharmacy to match a delivery method for, or null
     */
    private void updateDeliveryOptions(Pharmacy pharmacy)
    {
        if(deliveryMethods != null && !deliveryMethods.isEmpty())
        {
            //Update the visible options
            deliveryMethodLayout.setVisibility(View.VISIBLE);
            deliveryRowSeparator.setVisibility(View.VISIBLE);
            deliveryMethodView.setVisibility(View.VISIBLE);

            if(deliveryMethods.size() == 1 )
            {
                setTextNormal(deliveryMethodView, MedicationTextFormatter.getDeliveryMethodName(this, deliveryMethods.get(0).getType()));
                deliveryMethodView.setTextColor(ColorUtil.getColor(this, R.color.wp_SubtleTextColor));
                // With only one method there is nothing to choose, which is why
                // selectDeliveryMethod opens no dialog in this case.
                selectedDeliveryMethod = deliveryMethods.get(0);
                updateDeliveryUi(deliveryMethods.get(0).getType());
            }
            else if(pharmacy != null)
            {
                //Find the delivery option that this pharmacy has in common with the supported delivery methods.
                selectedDeliveryMethod = findMatchingDelivery(pharmacy);
                setTextNormal(deliveryMethodView, MedicationTextFormatter.getDeliveryMethodName(this, selectedDeliveryMethod.getType()));
                deliveryMethodView.setTextColor(ColorUtil.getColor(this, R.color.wp_SubtleTextColor));
                deliveryMethodView.setTextColor(tintColor);
                updateDeliveryUi(selectedDeliveryMethod.getType());
            }
            else
            {
                selectedDeliveryMethod = deliveryMethods.get(0);
                setTextNormal(deliveryMethodView, MedicationTextFormatter.getDeliveryMethodName(this, selectedDeliveryMethod.getType()));
                deliveryMethodView.setTextColor(tintColor);
                updateDeliveryUi(selectedDeliveryMethod.getType());
            }
        }
        else
        {
            deliveryMethodLayout.setVisibility(View.GONE);
            deliveryRowSeparator.setVisibility(View.GONE);
            selectedDeliveryMethod = null;

            // No delivery methods at all, so the pickup layout is drawn and pickupSelected becomes
            // true.
            updateDeliveryUi(DeliveryMethod.DeliveryMethodType.Pickup);
        }
    }

    /**
     * Find the first supported delivery method that the pharmacy also offers.
     */
    private DeliveryMethod findMatchingDelivery(Pharmacy pharmacy)
    {
        for(DeliveryMethod method : pharmacy.getDeliveryMethods())
        {
            for(DeliveryMethod supportedMethod : deliveryMethods)
            {
                if(method.getType() == supportedMethod.getType())
                {
                    return supportedMethod;
                }
            }
        }

        return null;
    }

    /**
     * Generate the list of all delivery methods (for all pharmacies that we could use).
     */
    private void buildDeliveryMethodList(List<Pharmacy> pharmacies)
    {
        if(deliveryMethods == null )
        {
            deliveryMethods = new ArrayList<DeliveryMethod>();
        }

        List<DeliveryMethod.DeliveryMethodType> deliveryTypes = new ArrayList<DeliveryMethod.DeliveryMethodType>(Arrays.asList(DeliveryMethod.DeliveryMethodType.values()));

        if(allowFreeTextPharmacy)
        {
            DeliveryMethod.DeliveryMethodType type = DeliveryMethod.DeliveryMethodType.Pickup;
            deliveryMethods.add(new DeliveryMethod(type));
            // Removing the type means pharmacies' own Pickup entries are never added once the
            // free-text one is in.
            deliveryTypes.remove(type);
        }

        for(Pharmacy pharmacy : pharmacies)
        {
            for(DeliveryMethod method : pharmacy.getDeliveryMethods())
            {
                if(deliveryTypes.contains(method.getType()))
                {
                    if(method.getType() == DeliveryMethod.DeliveryMethodType.Pickup
                            || !BillingUtils.isOnlinePaymentDisabled())
                    {
                        deliveryMethods.add(method);
                    }
                    deliveryTypes.remove(method.getType());
                }


                // Stops scanning once every type has been seen, sorting first just as the normal
                // exit below does.
                if(deliveryTypes.size() == 0)
                {
                    //We have all of the delivery methods that may be used.
                    sortDeliveryMethods();
                    return;
                }
            }
        }

        sortDeliveryMethods();
    }

    /**
     * Construct the array of Pharmacy objects that should be visible to the user.
     */
    private void rebuildVisiblePharmacies(DeliveryMethod deliveryMethod)
    {
        Pharmacy previousSelection = null;

        // On the first build the old index still refers to pharmacies, so the previous selection
        // is read from there.
        if(visiblePharmacies == null)
        {
            visiblePharmacies = new ArrayList<Pharmacy>();

            if(selectedPharmacyIndex != -1)
            {
                previousSelection = pharmacies.get(selectedPharmacyIndex);
            }
        }
        else if (!visiblePharmacies.isEmpty())
        {
            // Later builds read the previous selection from the visible list before clearing it;
            // when that list exists but is empty, the index is left as it was.
            if(selectedPharmacyIndex != -1)
            {
                previousSelection = visiblePharmacies.get(selectedPharmacyIndex);
            }
            visiblePharmacies.clear();
        }

        for(Pharmacy pharmacy : pharmacies)
        {
            for(DeliveryMethod method : pharmacy.getDeliveryMethods())
            {
                if(deliveryMethod != null)
                {
                    //Remove all pharmacies that do not support this delivery method.
                    if(deliveryMethod.getType() == method.getType())
                    {
                        visiblePharmacies.add(pharmacy);
                        break;
                    }
                }
                else
                {
                    //There is no delivery method preference so offer the single pickup option
                    if(DeliveryMethod.DeliveryMethodType.Pickup == method.getType())
                    {
                        visiblePharmacies.add(pharmacy);
                        break;
                    }

                }
            }
        }

        if(previousSelection != null)
        {
            //Find the index for the selected pharmacy in the visible pharmacy list.
            selectedPharmacyIndex = visiblePharmacies.indexOf(previousSelection);
        }

        if(selectedPharmacyIndex == -1 && visiblePharmacies.size() == 1)
        {
            selectedPharmacyIndex = 0;
        }
    }

    /**
     * totalRequired chooses between the total amount, used for the request and response checks,
     * and the authorized amount, used before showing the confirmation. Pickup, a missing payment
     * category or an amount of zero or less all mean no payment.
     */
    private boolean isPaymentRequired( boolean totalRequired)
    {
        if( paymentInfo == null )
            return false;

        BigDecimal amount = (totalRequired)? paymentInfo.getTotalAmount() : paymentInfo.getAuthorizedAmount();
        return (!pickupSelected && selectedPaymentCategory != null && amount.compareTo(BigDecimal.ZERO) > 0);
    }

    // region Async Methods
    /**
     * Fetch list of pharmacies for the patient.
     */
    private void loadPharmacies() {
        showLoading(true);

        final CustomAsyncTask<String> getPharmaciesTask = new CustomAsyncTask<>(MedRefillActivity.this, new AsyncCallback<String>()
        {
            @Override
            public void onSuccess(String txt)
            {
                handlePharmacyResponse(ResponseParser.parse(txt, "PreferredPharmaciesResponse",
                        PreferredPharmaciesResponse.class));
            }

            @Override
            public void onError(ServiceError err)
            {
                handleServiceError(err, true);
            }
        }

        );

        // Send request to server
        getPharmaciesTask.setShowProgress(false);

        PreferredPharmaciesRequest request = new PreferredPharmaciesRequest(medicationIds);

        getPharmaciesTask.setNamespace(request.getNamespace());

        if( request.getNamespace().equals(CustomAsyncTask.Namespace.MyChart_2018_Service) )
        {
            getPharmaciesTask.post(request.getPath(), request.getBody(), SessionStore.getLocalUserIndex());
        }
        else {
            getPharmaciesTask.get(request.getPath(), SessionStore.getLocalUserIndex());
        }
    }

    /**
     * Stores the pharmacy list and server flags, builds delivery methods and preselects a pharmacy
     * when one is named in the intent or is the only one. It always ends by marking data loaded,
     * hiding the loading view and calling refreshUi.
     */
    private void handlePharmacyResponse(PreferredPharmaciesResponse response)
    {
        ArrayList<Pharmacy> pharmacies = response.getPharmacies();
        if( pharmacies == null )
        {
            pharmacies = new ArrayList<>(0);
        }

        allowFreeTextPharmacy = response.allowsFreeTextPharmacy();
        pickupAllowed = response.allowsPickupTime();

        // Fill pharmacies from the intent are each inserted at position 0, so their order
        // reverses: fill pharmacies X and Y with server pharmacy A give Y, X, A. An entry is
        // skipped when the response requires pickup-time pharmacies and it lacks that, or when an
        // equal pharmacy is already listed.
        if( response.includesFillPharmacies() )
        {
            Bundle extras = getIntent().getExtras();

            ArrayList<Pharmacy> fillPharmacies = extras.getParcelableArrayList("FillPharmacies");

            //Put the fill pharmacies at the front of the list, skipping duplicates.
            for (Pharmacy fillPharmacy : fillPharmacies)
            {
                if ((response.requiresPickupTimePharmacies() && !fillPharmacy.allowsPickupTime())
                        || pharmacies.contains(fillPharmacy))
                {
                    continue;
                }
                pharmacies.add(0, fillPharmacy);
            }
        }

        // Stored before the steps below, which read the field as well as the local list.
        this.pharmacies = pharmacies;

        if(pharmacies.size() > 0 || allowFreeTextPharmacy)
        {
            buildDeliveryMethodList(this.pharmacies);

            //check extra spec for a common pharmacy id
            String commonPharmacyId = getIntent().getExtras().getString("CommonPharmacyID");

            Pharmacy commonPharmacy = null;
            if(!StringUtils.isNullOrWhiteSpace(commonPharmacyId) )
            {
                int index = 0;
                for (Pharmacy phar : pharmacies)
                {
                    if (phar.getId().equals(commonPharmacyId))
                    {
                        commonPharmacy = phar;
                        selectedPharmacyIndex = index;
                        break;
                    } else
                    {
                        index++;
                    }
                }
            }


            //If only a single pharmacy was returned then select that pharmacy
            if (pharmacies.size() == 1 && selectedPharmacyIndex == -1)
            {
                selectedPharmacyIndex = 0;
                commonPharmacy = pharmacies.get(0);
            }

            if (commonPharmacy != null)
            {
                applyPharmacy(commonPharmacy);
                setSubmitEnabledState(validateRefillForm(false));
            }
            else
            {
                applyPharmacy(null);
            }
        }
        // Marked loaded before refreshUi so the loaded branch redraws the selection.
        preferredPharmacyNote = response.getNote();
        pharmaciesLoaded = true;
        showLoading(false);
        refreshUi();
    }

    /**
     * Direct refill derives delivery options from the given pharmacy, which may be null. Otherwise
     * delivery and payment state is cleared and those rows are hidden.
     */
    private void applyPharmacy(Pharmacy pharmacy)
    {
        if (directRefillEnabled)
        {
            updateDeliveryOptions(pharmacy);
        } else
        {
            deliveryMethodLayout.setVisibility(View.GONE);
            deliveryRowSeparator.setVisibility(View.GONE);
            selectedDeliveryMethod = null;
            resetPaymentState();
        }
    }


    /**
     * Load the payment information required to complete this request.
     */
    private void loadPaymentInfo()
    {
        if( medicationIds.size() == 0 || selectedPharmacyIndex == -1 )
        {
            return;
        }

        CustomAsyncTask<String> getPaymentInfoTask = new CustomAsyncTask<>(MedRefillActivity.this, new AsyncCallback<String>() {
            @Override
            public void onSuccess(String data) {
                paymentInfo = ResponseParser.parse(data, "RefillPaymentInformationResponse",
                        MedRefillPaymentInfoResponse.class);

                showSelectedPharmacy();
            }

            @Override
            public void onError(ServiceError err)
            {
                handleServiceError(err, true);
            }
        });
        getPaymentInfoTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2012_Service);
        getPaymentInfoTask.setShowProgress(false);
        getPaymentInfoTask.post("medication/refillpaymentinformation", buildPaymentInfoRequest(), SessionStore.getLocalUserIndex());
    }

    /**
     * Reset the payment state and all dependent fields.
     */
    private void resetPaymentState()
    {
        pickupTimeLayout.setVisibility(View.GONE);
        paymentMethodLayout.setVisibility(View.GONE);
        paymentAmountLayout.setVisibility(View.GONE);
        //Ensure that all separators are initialized to not be shown
        paymentMethodSeparator.setVisibility(View.GONE);
        paymentAmountSeparator.setVisibility(View.GONE);
        pickupTimeSeparator.setVisibility(View.GONE);
        paymentMethodIndex = 0;
        paymentRequestCode=-1;
        pickupSelected = false;
        setSelectLabel(paymentMethodView, R.string.wp_medicationrefill_select);
        selectedDeliveryMethod = null;
        selectedPaymentCategory = null;
        selectedCard = null;
        paymentRequired = false;

        // Its return value is not used; the call still sets the submit button state.
        validateRefillForm(false);
    }

    /**
     * Sends the refill request
     */
    private void submitRefill()
    {
        CustomAsyncTask<String> refillTask = new CustomAsyncTask<String>( this, this.getString(R.string.wp_medicationrefill_sendingRequest), new AsyncCallback<String>()
        {
            @Override
            public void onSuccess(String data)
            {
                // -1 means no error so far; Android resource IDs are positive, which is why the
                // check below tests greater than zero.
                int errorMsg = -1;
                refillResponse = ResponseParser.parse(data, "MedicationRefillResponse", MedicationRefillResponse.class);
                if(refillResponse == null )
                {
                    errorMsg = R.string.wp_medications_refill_network_error;
                }

                //Check the response data for confirmation of success
                if(errorMsg < 0)
                {
                    PaymentResponse payment = refillResponse.getPaymentResponse();
                    //Check response for error message
                    if( directRefillEnabled && payment != null && isPaymentRequired(true))
                    {
                        if(payment.getResultStatus() == PaymentResponse.ResultStatus.Declined)
                        {
                            //This is an invalid payment
                            errorMsg = R.string.wp_billing_paymentdeclined;
                        }
                        else if( payment.getResultStatus() == PaymentResponse.ResultStatus.Undefined)
                        {
                            errorMsg = R.string.wp_medications_refill_error;
                        }
                    }
                    else
                    {
                        // Without payment the result string decides: "Success" is fine, the two
                        // pickup-time results get specific messages, and any other value or a
                        // missing result gets the generic error.
                        String result = refillResponse.getResult();
                        if(result != null)
                        {
                            if(result.equalsIgnoreCase("PickupTimeTooSoon"))
                            {
                                errorMsg = R.string.wp_medications_pickup_time_too_soon_error;
                            }
                            else if( result.equalsIgnoreCase("PickupTimeOutsideWorkingHours"))
                            {
                                errorMsg = R.string.wp_medications_pickup_time_outside_hours_error;
                            }
                            else if( !result.equalsIgnoreCase("Success"))
                            {
                                //Fall back to generic
                                errorMsg = R.string.wp_medications_refill_error;
                            }
                        }
                        else
                        {
                            errorMsg = R.string.wp_medications_refill_error;
                        }
                    }
                }

                //Pass refill results (updated medication data) into the store for our later use.
                if(refillResponse != null)
                {
                    // Medication updates are merged even when an error message will be shown.
                    mergeMedicationUpdates(refillResponse.getAffectedMedications(), refillResponse.getOriginalMedications());
                }
                //Show an error message if one exists
                if(errorMsg > 0)
                {
                    showErrorMessage(errorMsg);
                }
                else
                {
                    // Uses the authorized amount; a payment leads to the confirmation screen,
                    // which also finishes this activity.
                    if(directRefillEnabled && isPaymentRequired(false))
                    {
                        //We have no errors and need to show our credit card payment
                        showPaymentConfirmation(refillResponse.getPaymentResponse());
                    }
                    else
                    {

                        //Disable the submit button.
                        setSubmitEnabledState(false);
                        String msg = CustomStrings.get(
                                MedRefillActivity.this,
                                CustomStrings.StringType.RX_REFILL_REQUEST_SUCCESS);
                        Toast toast = Toast.makeText(MedRefillActivity.this, msg, Toast.LENGTH_LONG);
                        toast.show();
                        returnToMedications();
                    }
                }

                // Runs after every handled response, so the button is enabled again even after the
                // success branch disabled it.
                setSubmitEnabledState(true);
            }

            @Override
            public void onError(ServiceError err)
            {
                handleServiceError(err, true);
            }
        });

        String request = buildRefillRequest();
        refillTask.setShowProgress(true);
        refillTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2012_Service);
        refillTask.post("medication/refillRequest", request, SessionStore.getLocalUserIndex());
    }
    // endregion

    // region Validation Methods

    /**
     * Verify that the form is valid
     * @return boolean
     */
    private boolean validateRefillForm(boolean displayErrors)
    {
        int errorMessageResourceId = -1;

        if( medicationIds.size() == 0 )
        {
            errorMessageResourceId = R.string.wp_medicationrefill_noMedsSelected;
        } else if (selectedPharmacyIndex == -1)
        {
            errorMessageResourceId = R.string.wp_medicationrefill_pharmacyRequired;
        } else if (directRefillEnabled)
        {
            if (selectedDeliveryMethod == null && !pickupSelected)
            {
                errorMessageResourceId = R.string.wp_medicationrefill_deliveryMethodRequired;
            } else if(selectedCard == null && !pickupSelected
                    && selectedDeliveryMethod.getPaymentCategories() != null
                    && paymentRequired)

            {
                errorMessageResourceId = R.string.wp_medicationrefill_paymentMethodRequired;
            }
        }

        //if no error was found.
        if(errorMessageResourceId == -1 )
        {
            setSubmitEnabledState(true);
            return true;
        }

        //Display any errors to the user
        if(displayErrors)
        {
            showErrorMessage(errorMessageResourceId);
        }
        setSubmitEnabledState(false);

        return false;
    }

    /**
     * Handle a call to the pickup date time select button
     */
    public void selectPickupDateTime(View v)
    {
        if (selectedPharmacyIndex == -1)
        {
            showErrorMessage(R.string.wp_medicationrefill_pharmacyRequired);
            return;
        }

       launchDatePicker(false);
    }
    /**
     * Set the pickup date time information to clear. Reset all dependent variables.
     */
    public void clearPickupDateTime()
    {
        pickupDateTime = null;
        pickupDate = "";
        pickupTime = "";
        pickupCalendar = null;

        setSelectLabel(pickupTimeView, R.string.wp_medicationrefill_notimeselect);
    }

    // endregion

    // region Notify User UI Methods
    /**
     * Handle a call to the delivery method select button
     */
    @SuppressLint("InflateParams")
    public void selectDeliveryMethod(View v)
    {
        if(deliveryMethods != null && deliveryMethods.size() > 1)
        {
            if (deliveryDialog == null)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View view = getLayoutInflater().inflate(R.layout.wp_simple_list, null);

                builder.setCancelable(true);
                builder.setTitle(R.string.wp_medicationrefill_deliveryMethod);

                deliveryAdapter = new DeliveryMethodAdapter(this,
                        deliveryMethods,
                        (preferredPharmacyNote == null? "" : preferredPharmacyNote),
                        this.deliveryMethods.indexOf(selectedDeliveryMethod)
                        );
                ListView lv = (ListView) view.findViewById(R.id.Simple_List);
                lv.setAdapter(deliveryAdapter);

                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        DeliveryMethod selection = deliveryAdapter.getItem(position);

                        //Update the adapter with the selected index.
                        deliveryAdapter.setSelectedIndex(position);
                        applyDeliveryMethod(selection);

                        deliveryDialog.dismiss();
                    }
                });
                builder.setView(view);
                deliveryDialog = builder.create();
            }

            // On reuse the adapter keeps its last selected index and is refreshed before showing.
            deliveryAdapter.notifyDataSetChanged();
            deliveryDialog.show();
        }

    }

    /**
     * Handle a call to the payment method select button. Bring up a payment method selection page/window.
     */
    public void selectPaymentMethod(View v)
    {
        //If we are not in a valid state for payment, then prompt the user about the error
        if(selectedDeliveryMethod == null)
        {
            showErrorMessage(R.string.wp_medicationrefill_deliveryMethodRequired);
            return;
        }
        else if(selectedPharmacyIndex == -1)
        {
            showErrorMessage(R.string.wp_medicationrefill_pharmacyRequired);
            return;
        }
        else
        {
            if(selectedDeliveryMethod.getPaymentCategories() == null)
            {
                //This pharmacy/delivery method combo does not offer online payment.
                return;
            }
        }

        startWebBillPayment();
    }

    /**
     * Hides the keyboard opened by the comment box, then submits only when validation passes,
     * showing the first error otherwise.
     */
    public void refillRequest(View v)
    {
        InputMethodManager mgr = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(this.commentsEdit.getWindowToken(), 0);


        if( validateRefillForm(true) )
        {
            submitRefill();
        }
    }

    @SuppressLint("InflateParams")
    public void selectPharmacyList(View view)
    {
        if( pharmacies.size() > 0 || allowFreeTextPharmacy)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View dialogView = getLayoutInflater().inflate(R.layout.wp_med_pharmacy_list, null);

            builder.setCancelable(true);
            builder.setTitle(R.string.wp_medicationrefill_pharmacyselect);

            // The visible list is built on first use from the current delivery method, which may
            // be null and then means pickup.
            if(visiblePharmacies == null || visiblePharmacies.isEmpty())
            {
                rebuildVisiblePharmacies(selectedDeliveryMethod);
            }

            // With direct refill, typing a pharmacy is offered only while pickup is selected;
            // otherwise it only needs the server flag.
            boolean allowFreeText = (directRefillEnabled)? allowFreeTextPharmacy && pickupSelected : allowFreeTextPharmacy;
            lvAdapter = new PharmacyListAdapter(this, R.layout.wp_med_pharmacy_row, visiblePharmacies, selectedPharmacyIndex, allowFreeText);

            ListView lv = (ListView) dialogView.findViewById(R.id.medicationpharmacylist_list);
            lv.setAdapter(lvAdapter);
            lv.setItemsCanFocus(true);
            lv.setSelectionFromTop(selectedPharmacyIndex, 0);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    lvAdapter.setSelectedIndex(position);
                    lvAdapter.notifyDataSetChanged();

                    // Positions past the visible list, such as the free-text row, are ignored on
                    // tap; a typed entry is applied through Done.
                    if(position < visiblePharmacies.size())
                    {
                        // The selection is applied only when it changed, so tapping the current
                        // pharmacy does not fetch payment info again.
                        if(selectedPharmacyIndex != lvAdapter.getSelectedIndex())
                        {
                            applyPharmacySelection(lvAdapter.getSelectedIndex(), lvAdapter.getFreeTextPharmacy());

                            lvAdapter.clearFreeTextPharmacy();
                        }

                        pharmacyDialog.dismiss();
                        showSelectedPharmacy();
                    }
                }
            });
            lv.setOnScrollListener(new AbsListView.OnScrollListener()
            {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState)
                {
                    // On a touch scroll, focus leaves any text field so typing does not continue
                    // in a row that scrolls away.
                    if(scrollState == SCROLL_STATE_TOUCH_SCROLL)
                    {
                        View focusedView = getCurrentFocus();
                        if(focusedView != null && focusedView instanceof EditText)
                        {
                            //Remove focus from the edit text.
                            focusedView.clearFocus();
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
                {

                }
            });

            builder.setPositiveButton(R.string.wp_generic_done,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            lvAdapter.commitFreeTextEntry();
                            //Update our currently selected pharmacy index.
                            if(lvAdapter.hasFreeTextEntry() || (selectedPharmacyIndex != lvAdapter.getSelectedIndex()))
                            {
                                applyPharmacySelection(lvAdapter.getSelectedIndex(), lvAdapter.getFreeTextPharmacy());

                                lvAdapter.clearFreeTextPharmacy();
                            }

                            pharmacyDialog.dismiss();
                        }
                    }
            );
            builder.setNegativeButton(R.string.wp_generic_cancel,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            lvAdapter.clearFreeTextPharmacy();

                            pharmacyDialog.dismiss();
                        }
                    }
            );

            builder.setView(dialogView);
            pharmacyDialog = builder.create();
            pharmacyDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    // Every way of closing the dialog, including the buttons, ends here and lets
                    // the screen rotate again.
                    lvAdapter.onDialogDismissed();

                    //Re-enable auto rotate when returning from the dialog
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            });

            lvAdapter.notifyDataSetChanged();
            pharmacyDialog.show();
            // Clears the flags that keep the dialog window from taking focus, so the text field in
            // the list can open the soft keyboard.
            pharmacyDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Attempt to change the text of a textview to show that the user must select an option.
     */
    private void setSelectLabel(TextView target, int labelResourceId)
    {
        if(labelResourceId == R.string.wp_medicationrefill_select)
        {
            target.setTypeface(null, Typeface.BOLD);
        }
        else
        {
            target.setTypeface(null, Typeface.NORMAL);
        }
        target.setText(labelResourceId);
    }

    /**
     * Set the text that is displayed in a textview normally.
     *  Ensures that the formatting matches what we intend.
     */
    private void setTextNormal(TextView target, String label)
    {
        target.setTypeface(null, Typeface.NORMAL);
        target.setText(label);
    }

    /**
     * Every submit button enable or disable in this class goes through this method.
     */
    private void setSubmitEnabledState(boolean state)
    {
        requestButton.setPseudoEnabled(state);
    }

    /**
     * Return to the medications activity.
     */
    private void returnToMedications()
    {
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing medications screen to the front and finishes
        // the activities above it in the task.
        Intent intent = new Intent(this, MedicationsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected Object getRetainedData()
    {
        return null;
    }

    @Override
    protected boolean restoreRetainedData(Object retainedData)
    {
        return false;
    }

    /**
     * LAUNCHANOTHERDIALOG means a new picker has just been opened, so the locale and portrait lock
     * stay in place and only the reason is reset. Any other reason restores the original default
     * locale and lets the screen rotate.
     */
    @Override
    public void onPickerDismissed(boolean valueSet)
    {
        switch(dismissReason)
        {
            case LAUNCHANOTHERDIALOG:
                dismissReason = dialogDismissReason.CANCEL;
                break;
            case FINISHED: //Fall through and act like cancel for now.
            default:
            {
                Locale.setDefault(originalLocale);
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

                dismissReason = dialogDismissReason.CANCEL;
            }
            break;
        }
    }

    /**
     * Same handling as onPickerDismissed: a pending follow-up picker keeps the locale and
     * orientation, and anything else restores them.
     */
    @Override
    public void onPickerCancelled()
    {
        switch(dismissReason)
        {
            case LAUNCHANOTHERDIALOG:
                dismissReason = dialogDismissReason.CANCEL;
                break;
            case FINISHED:
            default:{
                Locale.setDefault(originalLocale);

                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

                dismissReason = dialogDismissReason.CANCEL;
            }
            break;
        }
    }

    /**
     * Passes the card, payment reply, refill reply, selected IDs and authorized amount to the
     * confirmation screen. It then sets RESULT_OK with Success 1 and finishes, so going back does
     * not return to this form. paymentInfo must be loaded, since the authorized amount is read
     * from it.
     */
    private void showPaymentConfirmation(PaymentResponse details)
    {
        Intent intent = new Intent(MedRefillActivity.this, PaymentConfirmationActivity.class);

        intent.putExtra("CreditCard", selectedCard);
        intent.putExtra("ConfirmationDetails", details);
        intent.putExtra("PaymentContext", BillingUtils.PaymentContext.RX_REFILL.ordinal());
        intent.putExtra("RefillPaymentResponse", refillResponse);
        intent.putStringArrayListExtra("SelectedMeds",medicationIds);
        intent.putExtra("RefillAuthAmount", paymentInfo.getAuthorizedAmount().toString());

        MedRefillActivity.this.startActivity(intent);

        Intent data = new Intent();
        data.putExtra("Success", 1);
        data.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        MedRefillActivity.this.setResult(RESULT_OK, data);
        MedRefillActivity.this.finish();
    }
    //endregion
}
