/*
 * Runs the app's loaders and tasks against a StubServer. A SalonListLoader started as a Loader
 * delivers its result through a listener on the main looper, which waitUntil pumps;
 * loadInBackground is also called directly to get a LoaderResult at once. Failures are compared by
 * HttpErrorCode: an error status from the server, a host that cannot be resolved and a refused
 * connection each map to a fixed code.
 */
package com.ixlerex.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.content.Loader;

import com.ixlerex.StubServerRule;
import com.ixlerex.data.StoreDetail;
import com.ixlerex.service.UrlFactory;
import com.ixlerex.task.CancelCheckInTask;
import com.ixlerex.task.SalonListLoader;
import com.ixlerex.task.TaskResultListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class RetrofitNetworkExecutorTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void salonListLoaderDeliversNearestSalonsFirst() throws Exception {
        // A one-element array lets the anonymous listener hand the result back.
        final LoaderResult<List<StoreDetail>>[] delivered = new LoaderResult[1];
        SalonListLoader loader = new SalonListLoader(context, "39.7106", "-104.8140", false);
        loader.registerListener(0, new Loader.OnLoadCompleteListener<LoaderResult<List<StoreDetail>>>() {
            @Override
            public void onLoadComplete(Loader<LoaderResult<List<StoreDetail>>> l, LoaderResult<List<StoreDetail>> data) {
                delivered[0] = data;
            }
        });
        // The load runs off the main thread and delivers through the listener only when the main
        // looper runs, hence the wait below.
        loader.startLoading();
        StubServerRule.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return delivered[0] != null;
            }
        });
        assertNull(delivered[0].getError());
        List<StoreDetail> salons = delivered[0].getData();
        // All five seeded salons come back, nearest first, with distances that never decrease.
        assertEquals(5, salons.size());
        assertEquals("Aurora Town Center", salons.get(0).getTitle());
        assertEquals("Capitol Hill", salons.get(1).getTitle());
        for (int i = 1; i < salons.size(); i++) {
            assertTrue(salons.get(i - 1).getDistance() <= salons.get(i).getDistance());
        }
    }

    @Test
    public void errorStatusesAndFailedConnectionsMapToErrorCodes() throws Exception {
        final HttpError[] async = new HttpError[1];
        // The server rejects this check-in id, which the task reports as INVALID_REQUEST through
        // its listener.
        new CancelCheckInTask(context, "999", new TaskResultListener<String>() {
            @Override
            public void handleNetworkRequestSuccess(String result) {
            }

            @Override
            public void handleNetworkRequestError(HttpError error) {
                async[0] = error;
            }
        }).getUrlDataAndExecute();
        StubServerRule.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return async[0] != null;
            }
        });
        assertEquals(HttpErrorCode.INVALID_REQUEST, async[0].getCode());

        // Non-numeric coordinates make the server answer with an error status.
        HttpError serverError = new SalonListLoader(context, "north", "west", false).loadInBackground().getError();
        assertEquals(HttpErrorCode.UNEXPECTED_HTTP_RESPONSE_STATUS, serverError.getCode());

        // The .invalid domain is reserved and never resolves, so the lookup fails before any
        // connection; the base URL stays changed until the rule's next before.
        UrlFactory.setBaseUrl("http://no-such-host.invalid/");
        HttpError offline = new SalonListLoader(context, "39.7", "-104.9", false).loadInBackground().getError();
        assertEquals(HttpErrorCode.NO_NETWORK, offline.getCode());
        assertEquals("No network connection.", offline.getDescription());

        // Binding port 0 and closing the socket frees a port that nothing listens on, so the
        // connection is refused; that failure also maps to NO_NETWORK.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        UrlFactory.setBaseUrl("http://127.0.0.1:" + closedPort + "/");
        HttpError refused = new SalonListLoader(context, "39.7", "-104.9", false).loadInBackground().getError();
        assertEquals(HttpErrorCode.NO_NETWORK, refused.getCode());
    }
}
