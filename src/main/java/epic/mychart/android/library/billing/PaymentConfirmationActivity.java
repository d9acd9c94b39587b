package epic.mychart.android.library.billing;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.math.BigDecimal;
import java.util.ArrayList;

import epic.mychart.android.library.R;
import epic.mychart.android.library.medications.MedicationLookup;
import epic.mychart.android.library.medications.MedicationTextFormatter;
import epic.mychart.android.library.utilities.AuditLogger;
import epic.mychart.android.library.utilities.SessionStore;

/**
 * Confirms an approved card payment: the card, the amount, the confirmation number and, for a
 * refill, the medications paid for.
 */
public class PaymentConfirmationActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wp_billing_payment_confirmation);
        setTitle(R.string.wp_billing_confirmation_title);

        Bundle extras = getIntent().getExtras();
        CreditCard card = extras.getParcelable("CreditCard");
        PaymentResponse details = extras.getParcelable("ConfirmationDetails");
        ((TextView) findViewById(R.id.billing_confirmation_card)).setText(BillingUtils.describeCard(this, card));
        ((TextView) findViewById(R.id.billing_confirmation_amount))
                .setText(AuditLogger.formatCurrency(new BigDecimal(extras.getString("RefillAuthAmount"))));
        ((TextView) findViewById(R.id.billing_confirmation_number)).setText(details.getConfirmationNumber());

        TextView itemsView = (TextView) findViewById(R.id.billing_confirmation_items);
        if (BillingUtils.PaymentContext.values()[extras.getInt("PaymentContext")] == BillingUtils.PaymentContext.RX_REFILL)
        {
            StringBuilder names = new StringBuilder();
            ArrayList<String> orderIds = extras.getStringArrayList("SelectedMeds");
            for (String orderId : orderIds)
            {
                names.append(names.length() > 0 ? "\n" : "").append(MedicationTextFormatter.getMedicationName(
                        MedicationLookup.findMedication(orderId, SessionStore.getMedicationList()), this));
            }
            itemsView.setText(names);
            itemsView.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.billing_confirmation_done).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
    }
}
