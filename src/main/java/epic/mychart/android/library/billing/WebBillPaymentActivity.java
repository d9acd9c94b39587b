package epic.mychart.android.library.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.ServiceError;
import epic.mychart.android.library.utilities.AsyncCallback;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.SessionStore;

/**
 * Lists the cards the server holds for a payment organization. The chosen card goes back to the
 * caller as "SelectedCard" with "success" set.
 */
public class WebBillPaymentActivity extends TitledMyChartActivity
{
    private static final String EXTRA_PAYMENT_ORGANIZATION = ".billing.WebBillPaymentActivity#paymentOrganizationId";
    private static final String EXTRA_CARD_ID = ".billing.WebBillPaymentActivity#cardId";

    /** The stored cards answer. */
    private static class StoredCardsResponse
    {
        private ArrayList<CreditCard> cards;
    }

    private ArrayList<CreditCard> cards;
    private ListView listView;

    /**
     * @param cardId id of the card to show as chosen, empty for none
     */
    public static Intent makeIntent(Context context, String paymentOrganizationId, String cardId)
    {
        Intent intent = new Intent(context, WebBillPaymentActivity.class);
        intent.putExtra(EXTRA_PAYMENT_ORGANIZATION, paymentOrganizationId);
        intent.putExtra(EXTRA_CARD_ID, cardId);
        return intent;
    }

    @Override
    protected int getContentLayoutId()
    {
        return R.layout.wp_billing_cards;
    }

    @Override
    protected void setupViews()
    {
        setTitle(R.string.wp_billing_selectcard);
        listView = (ListView) findViewById(R.id.billing_cards_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent data = new Intent();
                data.putExtra("success", true);
                data.putExtra("SelectedCard", cards.get(position));
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    protected boolean isDataLoaded()
    {
        return cards != null;
    }

    @Override
    protected void loadData()
    {
        CustomAsyncTask<String> task = new CustomAsyncTask<>(this, new AsyncCallback<String>()
        {
            @Override
            public void onSuccess(String xml)
            {
                StoredCardsResponse response = ResponseParser.parse(xml, "StoredCardsResponse", StoredCardsResponse.class);
                cards = response.cards != null ? response.cards : new ArrayList<CreditCard>();
                refreshUi();
            }

            @Override
            public void onError(ServiceError error)
            {
                showLoadError(error, true);
            }
        });
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2012_Service);
        String body = ResponseParser.openNamespacedTag("StoredCardsRequest", CustomAsyncTask.Namespace.MyChart_2012_Service)
                + ResponseParser.buildElement("PaymentOrganizationID", getIntent().getStringExtra(EXTRA_PAYMENT_ORGANIZATION))
                + ResponseParser.closeTag("StoredCardsRequest");
        task.post("billing/storedcards", body, SessionStore.getLocalUserIndex());
    }

    @Override
    protected void refreshUi()
    {
        findViewById(R.id.billing_cards_loading).setVisibility(View.GONE);
        findViewById(R.id.billing_cards_empty).setVisibility(cards.isEmpty() ? View.VISIBLE : View.GONE);
        ArrayList<String> labels = new ArrayList<>();
        for (CreditCard card : cards)
        {
            labels.add(BillingUtils.describeCard(this, card));
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, labels));
        String chosenId = getIntent().getStringExtra(EXTRA_CARD_ID);
        for (int i = 0; i < cards.size(); i++)
        {
            listView.setItemChecked(i, String.valueOf(cards.get(i).getCardId()).equals(chosenId));
        }
    }
}
