package epic.mychart.android.library.billing;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.math.BigDecimal;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.AuditLogger;

/**
 * Confirms an approved card payment: the card, the amount and the confirmation number.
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
