package com.obrevik.imp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Looper;

import com.obrevik.imp.communication.common.ICallback;
import com.obrevik.imp.communication.common.IObreVikApi;
import com.obrevik.imp.datamodels.client.ClientTokenModel;
import com.obrevik.imp.datamodels.client.ClientTokenParamModel;
import com.obrevik.imp.datamodels.client.RegisterModel;
import com.obrevik.imp.managers.AnalyticsManager;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.BasketManager;
import com.obrevik.imp.managers.LocationManager;
import com.obrevik.imp.managers.ObjectTransferManager;
import com.obrevik.imp.managers.PictureManager;
import com.obrevik.imp.managers.PrefsManager;
import com.obrevik.imp.managers.TicketManager;
import com.obrevik.imp.managers.UIManager;
import com.obrevik.imp.ui.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

/**
 * Base of the app's tests: the app starts as Robolectric starts it (IMPApplication from the
 * manifest), against the replacement API server of stubs/server, fresh for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static StubServer server;

    /** The port network.xml names; -Dstub.port=... gives a run its own. */
    private static final int PORT = Integer.getInteger("stub.port", 18765);

    /** The app's AsyncTasks that are started and have not run yet. */
    private static final AtomicInteger started = new AtomicInteger();

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = StubServer.start(PORT);
        } else {
            server.reset();
        }
        ApiManager.getApiConfiguration().setApiPort(PORT);
        // the app's calls run on AsyncTask's pool as before, counted from their start until they
        // have run, so that settle() also sees a call that no pool thread has taken up yet
        ShadowPausedAsyncTask.overrideExecutor(call -> {
            started.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                try {
                    call.run();
                } finally {
                    started.decrementAndGet();
                }
            });
        });
    }

    /**
     * The managers are process-wide singletons that refuse a second init; the next test's
     * IMPApplication starts them again.
     */
    @After
    public void resetManagers() throws Exception {
        // what is still under way would answer, or tick, into the next test's app
        settle();
        for (ActivityController<?> activity : activities) {
            if (!activity.get().isDestroyed()) {
                activity.pause().stop().destroy();
            }
        }
        activities.clear();
        settle();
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
     * Runs the main looper until no API call is under way or waits to answer: the calls run at
     * once, so their answers come in any order.
     */
    protected static void settle() throws Exception {
        ThreadPoolExecutor calls = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        idleUntil(() -> started.get() == 0 && calls.getActiveCount() == 0 && calls.getQueue().isEmpty()
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Opens the app as the launcher does and waits until its tabs are built. */
    protected static MainActivity startMain() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.obrevik.demo");
        MainActivity main = (MainActivity) follow(launch);
        idleUntil(() -> main.viewPager != null);
        return main;
    }

    /** The controller of the activity {@link #follow} started last: it hands on new intents. */
    protected static ActivityController<?> controller;

    /** The activities the test started, ended after it. */
    private static final List<ActivityController<?>> activities = new ArrayList<>();

    /** Logs the demo user in as LoginFragment leaves it, without its screen. */
    protected static void logIn() throws Exception {
        logIn("demo@obrevik.example", "demo1234");
    }

    /** Logs a user in as LoginFragment leaves it: token, e-mail and password stored. */
    protected static void logIn(String email, String password) throws Exception {
        Result<ClientTokenModel> token = new Result<>();
        ApiManager.getObreVikApi().get_token(new ClientTokenParamModel(email, password), token);
        ApiManager.setToken(token.await().token);
        ApiManager.setUserName(email);
        ApiManager.setPassword(password);
    }

    /** Registers a user with nothing of their own yet (no birth date, no ratings) and logs them in. */
    protected static void logInAsNewUser() throws Exception {
        Result<RegisterModel> registered = new Result<>();
        ApiManager.getObreVikApi().register_client(new ClientTokenParamModel("new@obrevik.example", "new12345"), registered);
        registered.await();
        logIn("new@obrevik.example", "new12345");
    }

    /** The app's API from now on, with the calls of these names held until the test runs them. */
    protected static List<Runnable> hold(String... calls) throws Exception {
        Field instance = ApiManager.class.getDeclaredField("instance");
        Field field = ApiManager.class.getDeclaredField("obreVikApi");
        instance.setAccessible(true);
        field.setAccessible(true);
        Object manager = instance.get(null);
        IObreVikApi real = (IObreVikApi) field.get(manager);
        List<Runnable> held = new ArrayList<>();
        field.set(manager, Proxy.newProxyInstance(IObreVikApi.class.getClassLoader(), new Class<?>[]{IObreVikApi.class}, (proxy, method, args) -> {
            Runnable run = () -> {
                try {
                    method.invoke(real, args);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            };
            if (Arrays.asList(calls).contains(method.getName())) {
                held.add(run);
            } else {
                run.run();
            }
            return null;
        }));
        return held;
    }

    /** Runs a held call and waits until its answer is handled. */
    protected static void answer(Runnable held) throws Exception {
        ThreadPoolExecutor calls = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long done = calls.getCompletedTaskCount();
        held.run();
        idleUntil(() -> calls.getCompletedTaskCount() > done);
        settle();
    }

    /** A pull to refresh, as the user's swipe ends it. */
    protected static void pullToRefresh(android.support.v4.widget.SwipeRefreshLayout layout) throws Exception {
        Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** A tap on a child row of an expandable list. */
    protected static void tapChild(android.widget.ExpandableListView list, int group, int child) {
        list.expandGroup(group);
        list.performItemClick(null, list.getFlatListPosition(
                android.widget.ExpandableListView.getPackedPositionForChild(group, child)), 0);
    }

    /** Waits for the next activity the app starts. */
    protected static Intent started() throws Exception {
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return nextStarted();
    }

    /** The intent the app started last, or null. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Starts the activity that the manifest chooses for the intent, as Android would; fails when
     * no activity takes it.
     */
    protected static Activity follow(Intent intent) throws Exception {
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertTrue("no activity for " + intent, target != null);
        Class<? extends Activity> type = Class.forName(target.activityInfo.name).asSubclass(Activity.class);
        controller = Robolectric.buildActivity(type, intent).setup();
        activities.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return (Activity) controller.get();
    }

    /** The activity's fragment of this class (from its tabs or its content frame). */
    protected static <F extends Fragment> F fragment(Activity activity, Class<F> type) throws Exception {
        idleUntil(() -> find(activity, type) != null);
        return find(activity, type);
    }

    private static <F extends Fragment> F find(Activity activity, Class<F> type) {
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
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
