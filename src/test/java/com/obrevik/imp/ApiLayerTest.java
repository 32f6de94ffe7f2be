/*
 * Tests the IObreVikApi that ApiManager gives to the app, that is, the cached API layered over the
 * network API. The tests cover token renewal from the stored login, answers served from the disk
 * cache, and the error codes for being offline and for a server that does not answer. The tests
 * drive the layer through ApiManager's static settings: user name, password, token, cache
 * configuration and port. A cache miss answers later through the main looper. A cache hit answers
 * during the call itself. The tests tell the two apart by Result.done.
 */
package com.obrevik.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.obrevik.imp.communication.common.IObreVikApi;
import com.obrevik.imp.datamodels.category.CategoryContainerModel;
import com.obrevik.imp.datamodels.category.CategoryParamModel;
import com.obrevik.imp.datamodels.client.ClientProfileModel;
import com.obrevik.imp.datamodels.client.ClientProfileParamModel;
import com.obrevik.imp.datamodels.client.ClientTokenModel;
import com.obrevik.imp.datamodels.client.ClientTokenParamModel;
import com.obrevik.imp.managers.ApiManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's API layer as IMPApplication sets it up: the cached API over the network API.
 */
public class ApiLayerTest extends AppTest {

    /**
     * Read once for each test object; later settings made through ApiManager still change how its
     * calls behave.
     */
    private final IObreVikApi api = ApiManager.getObreVikApi();

    @Test
    public void anExpiredTokenIsRenewedWithTheStoredLoginAndTheCallRepeated() throws Exception {
        ApiManager.setUserName("demo@obrevik.example");
        ApiManager.setPassword("demo1234");
        Result<ClientTokenModel> login = new Result<>();
        api.get_token(new ClientTokenParamModel("demo@obrevik.example", "demo1234"), login);
        String token = login.await().token;
        ApiManager.setToken(token);
        // Once the server rejects this token, the profile call below can only succeed by getting a
        // new token.
        server.expireToken(token);

        Result<ClientProfileModel> profile = new Result<>();
        api.get_client_profile(new ClientProfileParamModel(token), profile);
        assertEquals("demo@obrevik.example", profile.await().email);
        // The stored token changed, so the layer logged in again with the stored name and password
        // and then repeated the call.
        assertNotEquals(token, ApiManager.getToken());

        // the stored password no longer logs in: the call answers its 5002
        ApiManager.setPassword("changed");
        server.expireToken(ApiManager.getToken());
        Result<ClientProfileModel> refused = new Result<>();
        api.get_client_profile(new ClientProfileParamModel(ApiManager.getToken()), refused);
        // The renewal itself fails here, and the call answers the login's 5002 instead of its own
        // result.
        assertEquals(Integer.valueOf(5002), refused.awaitCode());
    }

    @Test
    public void cachedCallsAreAnsweredFromTheDiskCacheUntilRefreshedOrLoggedOut() throws Exception {
        Result<CategoryContainerModel> first = new Result<>();
        api.get_categories(new CategoryParamModel(), first);
        // A miss goes to the network on a background thread, so nothing has answered when the call
        // returns.
        assertFalse(first.done);
        assertFalse(first.await().isEmpty());

        // a hit answers at once, on this thread, without a request
        Result<CategoryContainerModel> cached = new Result<>();
        api.get_categories(new CategoryParamModel(), cached);
        assertTrue(cached.done);
        assertEquals(first.value.keySet(), cached.value.keySet());

        // Forcing a refresh for this call name skips the cached entry once, so the call goes to
        // the network again.
        ApiManager.getCacheConfiguration().setForceRefresh("get_categories");
        Result<CategoryContainerModel> refreshed = new Result<>();
        api.get_categories(new CategoryParamModel(), refreshed);
        assertFalse(refreshed.done);
        assertNotNull(refreshed.await());

        // After logout the cache no longer answers, so the next call goes to the network again.
        ApiManager.logout();
        Result<CategoryContainerModel> afterLogout = new Result<>();
        api.get_categories(new CategoryParamModel(), afterLogout);
        assertFalse(afterLogout.done);
        afterLogout.await();

        // offline with nothing cached: code 2
        ApiManager.logout();
        Application app = RuntimeEnvironment.getApplication();
        // Removing the active network and broadcasting the change, then idling the main looper,
        // lets the app's receiver see that it is offline.
        shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Result<CategoryContainerModel> offline = new Result<>();
        api.get_categories(new CategoryParamModel(), offline);
        // The code is read without waiting, so the offline answer must arrive during the call
        // itself.
        assertEquals(Integer.valueOf(2), offline.errorCode);
    }

    @Test
    public void aServerThatDoesNotAnswerGivesCode3() throws Exception {
        // Nothing listens on port 1, so the request fails and the call answers code 3.
        ApiManager.getApiConfiguration().setApiPort(1);
        Result<CategoryContainerModel> result = new Result<>();
        api.get_categories(new CategoryParamModel(), result);
        assertEquals(Integer.valueOf(3), result.awaitCode());
    }
}
