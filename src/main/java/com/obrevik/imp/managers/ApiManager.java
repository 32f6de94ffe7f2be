/*
 * Holds the app-wide API clients, saved login data and connectivity state in a singleton created
 * by init. Construction loads user data from preferences, parses network.xml from the assets into
 * an ApiConfiguration, builds only the clients named in the Api set, records the display size and
 * takes an initial connectivity reading. The static getters and setters all go through the
 * instance, so init must have succeeded first, and each setter also persists its value through
 * PrefsManager. ConnectionChangeReceiver updates the static connectivity flags that checkNetwork
 * and goneOffline read.
 */
package com.obrevik.imp.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.iainconnor.objectcache.CacheManager;
import com.obrevik.imp.communication.cached.ObreVikApiCached;
import com.obrevik.imp.communication.common.ApiType;
import com.obrevik.imp.communication.common.IAdmissionApi;
import com.obrevik.imp.communication.common.IObreVikApi;
import com.obrevik.imp.communication.common.ILoginServerApi;
import com.obrevik.imp.communication.configurations.ApiConfiguration;
import com.obrevik.imp.communication.configurations.CacheConfiguration;
import com.obrevik.imp.communication.network.AdmissionApiNetwork;
import com.obrevik.imp.communication.network.ObreVikApiNetwork;
import com.obrevik.imp.communication.network.LoginServerApiNetwork;

import java.io.InputStream;
import java.util.EnumSet;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ApiManager {

    /**
     * Read once, in initObreVikAPI, to choose which client getObreVikApi returns; changing it
     * after init has no effect.
     */
    public static boolean CACHED = true;
    //Keys in network.xml file:
    private static final String API_SCHEME = "scheme";
    private static final String API_HOST = "host";
    private static final String API_PORT = "port";
    private static final String API_PATH = "path";
    private static final String API_TYPE = "type";
    private static final String API_VERSION = "version";
    private static final String API_SOCKET_TIMEOUT = "socketTimeout";
    private static final String API_CONNECTION_TIMEOUT = "connectionTimeout";

    private static final String NETWORK_CONFIG_FILE = "network.xml";
    private static final String CACHE_CONFIG = "cache_expiry.xml";
    /**
     * Static so the broadcast receiver, which has no instance, can update them.
     */
    private static boolean isNetworkConnected;
    private static boolean isNetworkGoneOffline;

    /**
     * Clients for APIs missing from this set stay null, and their getters then return null.
     */
    EnumSet<Api> apis;

    ApiConfiguration apiConfiguration;
    CacheConfiguration cacheConfiguration;

    IObreVikApi obreVikApi;
    ObreVikApiNetwork obreVikApiNetwork;
    ObreVikApiCached obreVikApiCached;
    IAdmissionApi admissionApi;
    ILoginServerApi loginServerApi;

    String token,userName, password, appID;
    String nickName;
    Point screenSize;
    Context context;

    /**
     * User data is loaded before the APIs. If initAPIs throws, construction fails and no instance
     * is published. Both connectivity flags are reset here, and isNetworkConnected is then set
     * when the active network is connected or connecting.
     */
    private ApiManager(Context context, EnumSet<Api> apis) throws Exception {
        this.context = context;
        this.apis = apis;
        initUserData();
        initAPIs();
        initScreenSize();
        isNetworkGoneOffline = false;
        isNetworkConnected = false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            isNetworkConnected = true;
        }
    }

    private void initAPIs() throws Exception {

        // The stream is closed in finally so it is released even when parsing fails.
        InputStream input = context.getAssets().open(NETWORK_CONFIG_FILE);
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        Document doc;
        try {
            doc = dBuilder.parse(input);
        } finally {
            input.close();
        }
        doc.getDocumentElement().normalize();
        Element config = doc.getDocumentElement();
        apiConfiguration = new ApiConfiguration();
        // Each value is the text of the first element with that tag anywhere under the root. A
        // missing element makes item(0) null, which throws NullPointerException. Port and the
        // timeouts must parse as int, e.g. <port>443</port> gives 443, and type must spell an
        // ApiType constant exactly or valueOf throws.
        apiConfiguration.setApiScheme(config.getElementsByTagName(API_SCHEME).item(0).getTextContent());
        apiConfiguration.setApiHost(config.getElementsByTagName(API_HOST ).item(0).getTextContent());
        apiConfiguration.setApiPort(Integer.parseInt(config.getElementsByTagName(API_PORT).item(0).getTextContent()));
        apiConfiguration.setApiPath(config.getElementsByTagName(API_PATH).item(0).getTextContent());
        apiConfiguration.setApiType(ApiType.valueOf(config.getElementsByTagName(API_TYPE).item(0).getTextContent()));
        apiConfiguration.setApiVersion(config.getElementsByTagName(API_VERSION).item(0).getTextContent());
        apiConfiguration.setSocketTimeout(Integer.parseInt(config.getElementsByTagName(API_SOCKET_TIMEOUT).item(0).getTextContent()));
        apiConfiguration.setConnectionTimeout(Integer.parseInt(config.getElementsByTagName(API_CONNECTION_TIMEOUT).item(0).getTextContent()));

        // The configuration is filled before any client is built, because the ObreVik and
        // admission clients take it at construction.
        if (apis.contains(Api.OBREVIK)) {
            initObreVikAPI();
        }
        if(apis.contains(Api.ADMISSION)) {
            initAdmissionAPI();
        }
        if (apis.contains(Api.LOGIN)) {
            initLoginServerAPI();
        }
    }


    private void initObreVikAPI() throws Exception {
        // Builds both clients whatever CACHED says, with the cached client wrapping the network
        // one. The cache configuration gets a one-minute expiry in seconds, 1024 * 1024 * 20 =
        // 20,971,520, and the cache_expiry.xml asset stream.
        cacheConfiguration = new CacheConfiguration(CacheManager.ExpiryTimes.ONE_MINUTE.asSeconds(), 1024 * 1024 * 20, context.getAssets().open(CACHE_CONFIG));
        obreVikApiNetwork = new ObreVikApiNetwork(apiConfiguration);
        obreVikApiCached = new ObreVikApiCached( context, cacheConfiguration, obreVikApiNetwork);
        obreVikApi = CACHED ?  obreVikApiCached:obreVikApiNetwork;
    }

    private void initScreenSize() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        screenSize = new Point();
        display.getSize(screenSize);
    }

    private void clearCache() {
        // obreVikApiCached exists only when Api.OBREVIK was requested, so logout, and through it
        // isUserIn, depend on that client having been built.
        obreVikApiCached.clearCache();
    }

    private void initAdmissionAPI() {
        admissionApi = new AdmissionApiNetwork(apiConfiguration);
    }
    private void initLoginServerAPI() {
        // Unlike the other clients, the login server client is built without the parsed
        // configuration.
        loginServerApi = new LoginServerApiNetwork();
    }

    /**
     * Preferences that are missing leave these fields null. The app id is generated once as a
     * random UUID and saved, so it stays the same across launches until preferences are cleared.
     */
    private void initUserData() {
        userName = PrefsManager.getString("userName", null);
        password = PrefsManager.getString("password", null);
        token = PrefsManager.getString("token", null);
        nickName = PrefsManager.getString("nickname", null);
        appID = PrefsManager.getString("appID", null);
        if (appID == null) {
            appID = UUID.randomUUID().toString();
            PrefsManager.putString("appID",appID);
        }
    }

    /**
     * init singleton; throws if it is already initialized
     */
    public static void init(Context context, EnumSet<Api> apis) throws  Exception {
        // instance is assigned only after construction succeeds. A failed init can therefore be
        // retried, but a successful one cannot be repeated.
        if(instance != null) {
            throw new Exception("ApiManager already initialized!");
        }
        instance = new ApiManager(context, apis);
    }

    /**
     * singleton instance
     */
    private static ApiManager instance;

    public static ApiConfiguration getApiConfiguration() {
        return instance.apiConfiguration;
    }

    public static CacheConfiguration getCacheConfiguration() {
        return instance.cacheConfiguration;
    }

    /**
     * ObreVik API access function.
     * Returns the cached API when CACHED is set, otherwise the network API.
     */
    public static IObreVikApi getObreVikApi() {
        return instance.obreVikApi;
    }

    /**
     * ObreVik API access function.
     * Always returns the network API, even in cached mode.
     */
    public static IObreVikApi getObreVikApiNetwork() {
        return instance.obreVikApiNetwork;
    }

    public static IAdmissionApi getAdmissionApi() {
        return instance.admissionApi;
    }

    public static ILoginServerApi getLoginServerApi() {
        return instance.loginServerApi;
    }

    public static String getAppID() {
        return instance.appID;
    }


    /**
     * get user userName
     * @return userName
     */
    public static String getUserName() {
        return instance.userName;
    }
    /**
     * set user userName
     * @param userName the userName of the user
     */
    public static void setUserName(String userName) {
        instance.userName = userName;
        PrefsManager.putString("userName", userName);
    }

    /**
     * get user password
     * @return user password
     */
    public static String getPassword() {
        return instance.password;
    }
    /**
     * set user password
     * @param password user password
     */
    public static void setPassword(String password) {
        instance.password = password;
        PrefsManager.putString("password", password);
    }

    public static String getNickName() {
        return instance.nickName;
    }

    public static void setNickName(String nickName) {
        instance.nickName = nickName;
        PrefsManager.putString("nickname", nickName);
    }

    /**
     * get user token
     * @return user token
     */
    public static String getToken() {
        // Logs only whether a token exists, never its value.
        Log.d("ApiManager", "My token " + (instance.token != null ? "is set" : "is null"));
        return instance.token;
    }
    /**
     * set user token
     * @param token user token
     */
    public static void setToken(String token) {
        instance.token = token;
        PrefsManager.putString("token", token);
    }

    public static boolean isUserIn() {
        // Requires token, user name and password all to be non-null; the nickname is not checked.
        // Any missing value triggers logout, which also clears the cache and the other stored
        // credentials.
        if(instance.token != null && instance.userName != null && instance.password != null) {
            return true;
        } else {
            logout();
            return false;
        }
    }

    public static String getScreenSizeWidth() {
        // The width is captured once at construction. For example, a display 1080 pixels wide
        // gives /w1080.
        return "/w" + String.valueOf(instance.screenSize.x);
    }


    public static void logout() {
        // Clears cached responses and the in-memory and stored token, password and user name. The
        // nickname and app id are kept.
        instance.clearCache();
        instance.token = null;
        instance.password = null;
        instance.userName = null;
        PrefsManager.remove("token");
        PrefsManager.remove("password");
        PrefsManager.remove("userName");
    }

    public static boolean checkNetwork() {
        // Reflects whichever came last: the constructor's reading or the receiver's latest
        // broadcast.
        return isNetworkConnected;
    }

    public static boolean goneOffline() {
        // The first call after construction, or after the receiver sees a connection, sets the
        // flag and returns false; later calls return true. Each offline spell therefore yields
        // false only once.
        if (!isNetworkGoneOffline) {
            isNetworkGoneOffline = true;
            return false;
        }
        return true;
    }

    public static class  ConnectionChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive( Context context, Intent intent ) {

            ConnectivityManager connectivityManager;
            NetworkInfo activeNetInfo;
            NetworkInfo mobNetInfo;
            connectivityManager = ( ConnectivityManager ) context.getSystemService( Context.CONNECTIVITY_SERVICE );
            activeNetInfo = connectivityManager.getActiveNetworkInfo();
            mobNetInfo = connectivityManager.getNetworkInfo( ConnectivityManager.TYPE_MOBILE );
            // && binds tighter than ||, so the device counts as online when either the active
            // network or the mobile network is connected. Losing the connection only clears
            // isNetworkConnected; goneOffline's flag is reset only on reconnection.
            if ( activeNetInfo != null && activeNetInfo.isConnected() || mobNetInfo != null && mobNetInfo.isConnected() )
            {
                isNetworkConnected = true;
                isNetworkGoneOffline = false;
            }
            else
            {
                isNetworkConnected = false;
            }
        }

    }

    /**
     * Selects which clients the constructor builds.
     */
    public enum Api { OBREVIK, ADMISSION, LOGIN }
}
