/*
 * Describes one preferred pharmacies request as a namespace, a path and an XML body. The namespace
 * depends on a session flag and also goes into the body's opening tag.
 */
package epic.mychart.android.library.medications;

import java.util.List;

import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.SessionStore;

/**
 * Asks for the pharmacies the patient may use for a refill of the given medications. Servers with
 * the 2019 medications module take the medication ids (2018 service, POST); older ones answer the
 * patient's pharmacies for the bare path (GET).
 */
public class PreferredPharmaciesRequest
{
    private final List<String> medicationIds;

    public PreferredPharmaciesRequest(List<String> medicationIds)
    {
        this.medicationIds = medicationIds;
    }

    public CustomAsyncTask.Namespace getNamespace()
    {
        // The session flag is read on every call; getBody calls this too, so its opening tag names
        // the same namespace.
        return SessionStore.hasMoMedications() ? CustomAsyncTask.Namespace.MyChart_2018_Service
                : CustomAsyncTask.Namespace.MyChart_2012_Service;
    }

    public String getPath()
    {
        return "medication/preferredpharmacies";
    }

    public String getBody()
    {
        StringBuilder body = new StringBuilder();
        body.append(ResponseParser.openNamespacedTag("PreferredPharmaciesRequest", getNamespace()));
        body.append(ResponseParser.openTag("MedicationIDs"));
        // One string element per id, in list order. An empty list yields an empty MedicationIDs
        // element, and a duplicate id is sent twice.
        for (String id : medicationIds)
        {
            body.append(ResponseParser.buildElement("string", id));
        }
        body.append(ResponseParser.closeTag("MedicationIDs"));
        body.append(ResponseParser.closeTag("PreferredPharmaciesRequest"));
        return body.toString();
    }
}
