package com.obrevik.imp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obrevik.imp.communication.common.ICallback;
import com.obrevik.imp.managers.AnalyticsManager;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.BasketManager;
import com.obrevik.imp.managers.LocationManager;
import com.obrevik.imp.managers.ObjectTransferManager;
import com.obrevik.imp.managers.PictureManager;
import com.obrevik.imp.managers.PrefsManager;
import com.obrevik.imp.managers.TicketManager;
import com.obrevik.imp.managers.UIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Base of the app's tests: the app starts as Robolectric starts it (IMPApplication from the
 * manifest), against the replacement API server of stubs/server, fresh for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static StubServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = StubServer.start(18765);
        } else {
            server.reset();
        }
    }

    /**
     * The managers are process-wide singletons that refuse a second init; the next test's
     * IMPApplication starts them again.
     */
    @After
    public void resetManagers() throws Exception {
        Class<?>[] managers = {ApiManager.class, UIManager.class, BasketManager.class, PictureManager.class,
                TicketManager.class, LocationManager.class, PrefsManager.class};
        for (Class<?> manager : managers) {
            Field instance = manager.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        for (Field map : new Field[]{ObjectTransferManager.class.getDeclaredField("map"),
                AnalyticsManager.class.getDeclaredField("mTrackers")}) {
            map.setAccessible(true);
            ((Map<?, ?>) map.get(null)).clear();
        }
    }

    /**
     * Runs the main looper until the condition holds: API calls answer on background threads and
     * post their callbacks to it.
     */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /**
     * A callback that keeps what an API call answered.
     */
    protected static class Result<T> implements ICallback<T> {
        public T value;
        public Integer errorCode;
        public List errors;
        public boolean done;

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onSuccess(T response) {
            value = response;
            done = true;
        }

        @Override
        public void onFailed(int errorCode, List errorMessageParams) {
            this.errorCode = errorCode;
            errors = errorMessageParams;
            done = true;
        }

        @Override
        public void onPostExecute() {
        }

        /** Waits for the answer; fails if it is an error. */
        public T await() throws Exception {
            idleUntil(() -> done);
            if (errorCode != null) {
                throw new AssertionError("failed with " + errorCode + " " + errors);
            }
            return value;
        }

        /** Waits for the answer and returns its error code (null on success). */
        public Integer awaitCode() throws Exception {
            idleUntil(() -> done);
            return errorCode;
        }
    }
}
