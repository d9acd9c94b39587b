/*
 * Callback pair for one request. CustomAsyncTask calls exactly one of the two per request, after
 * hiding its progress.
 */
package epic.mychart.android.library.utilities;

import epic.mychart.android.library.customobjects.ServiceError;

/**
 * Receives the outcome of a {@link CustomAsyncTask} on the main thread.
 */
public interface AsyncCallback<T> {
    void onSuccess(T result);

    void onError(ServiceError error);
}
