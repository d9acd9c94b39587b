package epic.mychart.android.library.customactivities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ServiceError;
import epic.mychart.android.library.dialogs.DialogHelper;

/**
 * Base of the titled screens. One lifecycle serves two families of hooks; each name of one family
 * delegates by default to its partner in the other, so a screen overrides only its own family:
 * getLayoutId/getContentLayoutId, initViews/setupViews, isDataReady/isDataLoaded,
 * onDataLoaded/refreshUi, onActivityResultReceived/handleActivityResult.
 * <p>
 * onCreate: initialize, content view, views, restoreState (when recreated), retained data, then
 * onDataLoaded when the data is already there, else loadData.
 */
public abstract class TitledMyChartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize(savedInstanceState);

        int layoutId = getLayoutId();
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        initViews();

        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
        boolean retainedRestored = false;
        Object retained = getLastCustomNonConfigurationInstance();
        if (retained != null) {
            retainedRestored = restoreRetainedData(retained);
        }

        if (retainedRestored || (isDataReady() && !requiresReload())) {
            onDataLoaded();
        } else {
            loadData();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState(outState);
    }

    /**
     * Only a fully set up screen hands its data to the recreated activity.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return isInitialized() ? getRetainedData() : null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onActivityResultReceived(requestCode, resultCode, data);
    }

    //region Hooks
    /**
     * First step of onCreate, before the content view is set.
     */
    protected void initialize(Bundle savedInstanceState) {
    }

    protected int getLayoutId() {
        return getContentLayoutId();
    }

    /**
     * @return the layout to show, or 0 for none.
     */
    protected int getContentLayoutId() {
        return 0;
    }

    protected void initViews() {
        setupViews();
    }

    protected void setupViews() {
    }

    /**
     * @return true when the data must be loaded again even though it is ready.
     */
    protected boolean requiresReload() {
        return false;
    }

    protected abstract void loadData();

    protected boolean isDataReady() {
        return isDataLoaded();
    }

    protected boolean isDataLoaded() {
        return false;
    }

    protected void onDataLoaded() {
        refreshUi();
    }

    protected void refreshUi() {
    }

    /**
     * @return true once the screen is fully set up.
     */
    protected boolean isInitialized() {
        return isDataReady();
    }

    protected void onActivityResultReceived(int requestCode, int resultCode, Intent data) {
        handleActivityResult(requestCode, resultCode, data);
    }

    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void saveState(Bundle outState) {
    }

    protected void restoreState(Bundle savedInstanceState) {
    }

    /**
     * @return the live data handed to the activity recreated after a configuration change.
     */
    protected Object getRetainedData() {
        return null;
    }

    /**
     * @return true when the retained data makes loading unnecessary.
     */
    protected boolean restoreRetainedData(Object retainedData) {
        return false;
    }
    //endregion

    //region Dialogs
    public void showAlert(int messageId) {
        DialogHelper.show(this, 0, messageId, 0, null);
    }

    public void showTitledAlert(int messageId, int titleId) {
        DialogHelper.show(this, titleId, messageId, 0, null);
    }

    public void showErrorMessage(int messageId) {
        showTitledAlert(messageId, R.string.wp_generic_error_title);
    }

    /**
     * @param finishOnDismiss finish the activity once the alert is dismissed.
     */
    public void showMessageAlert(String message, String title, boolean finishOnDismiss) {
        DialogHelper.show(this, title, message, getString(R.string.wp_generic_ok),
                finishOnDismiss ? new DialogHelper.DialogCallback() {
                    @Override
                    public void onButtonClick(DialogInterface dialog, int button) { }

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                } : null);
    }

    /**
     * Tells that the screen's data could not be loaded.
     */
    public void showLoadError(ServiceError error, boolean finishOnDismiss) {
        showMessageAlert(messageOf(error, R.string.wp_generic_loaderror), getString(R.string.wp_generic_loaderror_title), finishOnDismiss);
    }

    /**
     * Tells that a request failed.
     */
    public void handleServiceError(ServiceError error, boolean finishOnDismiss) {
        showMessageAlert(messageOf(error, R.string.wp_generic_error), getString(R.string.wp_generic_error_title), finishOnDismiss);
    }

    private String messageOf(ServiceError error, int fallbackId) {
        String message = error != null ? error.getMessage() : null;
        return (message == null || message.trim().isEmpty()) ? getString(fallbackId) : message;
    }
    //endregion
}
