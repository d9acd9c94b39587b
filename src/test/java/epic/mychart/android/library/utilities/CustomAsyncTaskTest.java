/*
 * Exercises CustomAsyncTask against the server PortalHost provides. Before each test a user is
 * logged in and the server is kept, so a test can register a handler for a path. Each test then
 * builds a task whose callback only records its outcome, starts a request, and pumps PortalHost
 * until an outcome arrives before asserting. PortalHost.stop runs after every test.
 */
package epic.mychart.android.library.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import epic.mychart.android.library.customobjects.ServiceError;
import epic.mychart.android.library.prelogin.WebServer;
import portalstub.PortalHost;
import portalstub.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class CustomAsyncTaskTest {

    /**
     * The callback writes one of these two and await polls both; a test expects exactly one of
     * them to be set.
     */
    private final AtomicReference<Object> success = new AtomicReference<>();
    private final AtomicReference<ServiceError> failure = new AtomicReference<>();
    private PortalServer server;

    @Before
    public void logIn() throws Exception {
        PortalHost.login(RuntimeEnvironment.getApplication(), "alice");
        server = PortalHost.server();
    }

    @After
    public void stop() {
        PortalHost.stop();
    }

    /**
     * The callback only stores what it receives, so a test reads the result or the error after
     * await returns; T is inferred from the variable the task is assigned to.
     */
    private <T> CustomAsyncTask<T> task() {
        return new CustomAsyncTask<>(new AsyncCallback<T>() {
            @Override
            public void onSuccess(T result) {
                success.set(result);
            }

            @Override
            public void onError(ServiceError error) {
                failure.set(error);
            }
        });
    }

    /**
     * The condition needs a non-null result or an error, so a success that delivers null sets
     * nothing this wait can see.
     */
    private void await() {
        PortalHost.runUntil(() -> success.get() != null || failure.get() != null);
    }

    @Test
    public void postsToNamespacePathWithPatientIndexAndBindsRestAnswer() throws Exception {
        // Holds what the handler received, so the test can check the request after the answer has
        // been bound.
        AtomicReference<String> seen = new AtomicReference<>();
        server.handle("MyChart_2012_Service/thing/get", request -> {
            // Joins the request's patient index and the posted Id with a colon, for example "0:5"
            // when index 0 posts Id 5.
            seen.set(request.patientIndex() + ":" + request.text("Id"));
            // The root name "Category" passed to executeRest selects this inner element, which is
            // bound onto the Category class.
            return "<Wrapper><Category><Id>7</Id><Name>Refills</Name></Category></Wrapper>";
        });
        CustomAsyncTask<epic.mychart.android.library.customobjects.Category> task = task();
        // The namespace must match the prefix the handler was registered under, or the request
        // never reaches it.
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2012_Service);

        task.executeRest("thing/get", "<Q><Id>5</Id></Q>", epic.mychart.android.library.customobjects.Category.class,
                "Category", SessionStore.getServer());
        await();

        assertNull(failure.get());
        assertEquals("Refills", ((epic.mychart.android.library.customobjects.Category) success.get()).getName());
        // Expects the current local user index to travel with the request and the posted Id to
        // arrive unchanged.
        assertEquals(SessionStore.getLocalUserIndex() + ":5", seen.get());
    }

    @Test
    public void unreachableServerBecomesServiceError() throws Exception {
        // The server is read while still logged in, so the request goes to an address nothing
        // answers after the stop.
        WebServer gone = SessionStore.getServer();
        PortalHost.stop();
        CustomAsyncTask<String> task = task();

        task.executeRequest("anything", "<R/>", gone);
        await();

        assertNull(success.get());
        // A transport failure must reach onError as a ServiceError that has a message, and never
        // reach onSuccess.
        assertNotNull(failure.get().getMessage());
    }
}
