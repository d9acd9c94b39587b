/*
 * Sends the GetMessageViewers request and passes its parsed answer to a callback.
 * getMessageViewers first sets up the async task and its result handling, then builds the request
 * XML and starts the task against the session's server. Each outcome reaches the callback: the
 * parsed answer, a parse failure, a transport error, or an error while building or starting the
 * request.
 */
package epic.mychart.android.library.messages;

import epic.mychart.android.library.customobjects.ServiceError;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.AsyncCallback;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.RequestBuilder;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.SessionStore;

import java.io.IOException;

/**
 * Message requests shared by the message screens.
 */
public class MessageService {

    /**
     * Receives the answer of {@link #getMessageViewers}.
     */
    public interface MessageViewersCallback {
        void onViewersLoaded(GetMessageViewersResponse viewersResponse);

        void onViewersError(ServiceError error);
    }

    /**
     * No instances; only the static method is used.
     */
    private MessageService() {
    }

    /**
     * Loads who can see the patient's messages (2017 GetMessageViewers).
     *
     * @param requestCode  The message type code the viewers are asked for ("" for medical advice).
     * @param organization The organization the message goes to.
     */
    public static void getMessageViewers(String requestCode, MessageViewersCallback callback, OrganizationInfo organization) {
        CustomAsyncTask<String> task = new CustomAsyncTask<>(new AsyncCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The answer is parsed from its GetMessageViewersResponse element. A null parse
                // becomes an error, so onViewersLoaded never gets null.
                GetMessageViewersResponse response = ResponseParser.parse(result, "GetMessageViewersResponse", GetMessageViewersResponse.class);
                if (response == null) {
                    callback.onViewersError(new ServiceError(new Exception("Failed to get message viewers")));
                } else {
                    callback.onViewersLoaded(response);
                }
            }

            @Override
            public void onError(ServiceError error) {
                callback.onViewersError(error);
            }
        });
        try {
            RequestBuilder requestBuilder = new RequestBuilder(CustomAsyncTask.Namespace.MyChart_2017_Service);
            // All element calls sit between startDocument and endDocument, and toString is read
            // only after endDocument.
            requestBuilder.startDocument();
            requestBuilder.startElement("GetMessageViewersRequest");
            requestBuilder.addElement("RequestCode", requestCode);
            // A null organization is sent as not external, with an empty OrgID.
            requestBuilder.addElement("IsExternal", String.valueOf(organization != null && organization.isExternal()));
            requestBuilder.addElement("OrgID", organization != null ? organization.getOrgId() : "");
            requestBuilder.endElement("GetMessageViewersRequest");
            requestBuilder.endDocument();

            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
            task.executeRequest("GetMessageViewers", requestBuilder.toString(), SessionStore.getServer());
        } catch (IOException e) {
            // If building or starting the request throws, the error goes to the callback directly
            // on the calling thread.
            callback.onViewersError(new ServiceError(e));
        }
    }
}
