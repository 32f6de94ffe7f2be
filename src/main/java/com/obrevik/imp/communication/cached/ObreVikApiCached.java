/*
 * Wraps another IObreVikApi so that list-style read calls are answered from a disk cache. Entries
 * are keyed by call name, request contents and the current user name, and the network is used only
 * when no usable entry exists. A cached read first asks CacheConfiguration whether a refresh is
 * forced, then tries loadFromCache, then checks ApiManager.checkNetwork before delegating through
 * a CallbackInterceptor. The interceptor writes the response to the cache with a per-call expiry
 * before forwarding it. A few calls delegate through the interceptor without reading the cache,
 * the remaining calls forward the caller's callback untouched, and modifying calls also record the
 * affected item id in a shared list.
 */
package com.obrevik.imp.communication.cached;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.iainconnor.objectcache.CacheManager;
import com.iainconnor.objectcache.DiskCache;
import com.obrevik.imp.communication.common.ApiErrorCodes;
import com.obrevik.imp.communication.common.ICallback;
import com.obrevik.imp.communication.common.IObreVikApi;
import com.obrevik.imp.communication.configurations.CacheConfiguration;
import com.obrevik.imp.datamodels.audit.FreeTicketsModel;
import com.obrevik.imp.datamodels.audit.FreeTicketsParamModel;
import com.obrevik.imp.datamodels.category.CategoryContainerModel;
import com.obrevik.imp.datamodels.category.CategoryParamModel;
import com.obrevik.imp.datamodels.city.CityContainerModel;
import com.obrevik.imp.datamodels.city.CityParamModel;
import com.obrevik.imp.datamodels.client.ClientProfileModel;
import com.obrevik.imp.datamodels.client.ClientProfileParamModel;
import com.obrevik.imp.datamodels.client.ClientTokenModel;
import com.obrevik.imp.datamodels.client.ClientTokenParamModel;
import com.obrevik.imp.datamodels.client.RegisterModel;
import com.obrevik.imp.datamodels.event.EventContainerModel;
import com.obrevik.imp.datamodels.event.EventParamModel;
import com.obrevik.imp.datamodels.event.ToplistContainerModel;
import com.obrevik.imp.datamodels.favorite.FavoriteContainerModel;
import com.obrevik.imp.datamodels.favorite.GetFavoriteParamModel;
import com.obrevik.imp.datamodels.favorite.ModifyFavoriteParamModel;
import com.obrevik.imp.datamodels.favorite.ModifyFavoriteParamModelForGame;
import com.obrevik.imp.datamodels.game.GameModel;
import com.obrevik.imp.datamodels.game.GameParamModel;
import com.obrevik.imp.datamodels.gcm.SimpleModel;
import com.obrevik.imp.datamodels.gcm.query.GetNotificationsModel;
import com.obrevik.imp.datamodels.gcm.query.GetNotificationsParamModel;
import com.obrevik.imp.datamodels.gcm.query.NotificationModel;
import com.obrevik.imp.datamodels.gcm.query.SingleNotificationParamModel;
import com.obrevik.imp.datamodels.gcm.register.AddPushTargetParamModel;
import com.obrevik.imp.datamodels.gcm.register.DeletePushTargetParamModel;
import com.obrevik.imp.datamodels.gcm.register.GetPushTargetsModel;
import com.obrevik.imp.datamodels.gcm.register.GetPushTargetsParamModel;
import com.obrevik.imp.datamodels.language.LanguagesModel;
import com.obrevik.imp.datamodels.nearby.NearbyParamModel;
import com.obrevik.imp.datamodels.news.NewsContainerModel;
import com.obrevik.imp.datamodels.news.NewsParamModel;
import com.obrevik.imp.datamodels.person.PersonModel;
import com.obrevik.imp.datamodels.person.PersonParamModel;
import com.obrevik.imp.datamodels.program.ProgramModel;
import com.obrevik.imp.datamodels.program.ProgramParamModel;
import com.obrevik.imp.datamodels.promotion.PromotionModel;
import com.obrevik.imp.datamodels.promotion.PromotionParamModel;
import com.obrevik.imp.datamodels.purchase.AuditModel;
import com.obrevik.imp.datamodels.purchase.AuditParamModel;
import com.obrevik.imp.datamodels.purchase.AuditTicketInBasketModel;
import com.obrevik.imp.datamodels.purchase.AuditTicketInBasketParamModel;
import com.obrevik.imp.datamodels.purchase.DeleteBasketItemModel;
import com.obrevik.imp.datamodels.purchase.DeleteBasketItemParamModel;
import com.obrevik.imp.datamodels.purchase.GetBasketModel;
import com.obrevik.imp.datamodels.purchase.GetBasketParamModel;
import com.obrevik.imp.datamodels.purchase.SectorPricesModel;
import com.obrevik.imp.datamodels.purchase.SectorPricesParamModel;
import com.obrevik.imp.datamodels.purchase.TicketToBasketModel;
import com.obrevik.imp.datamodels.purchase.TicketToBasketParamModel;
import com.obrevik.imp.datamodels.rating.AddRatingModel;
import com.obrevik.imp.datamodels.rating.AddRatingParamModel;
import com.obrevik.imp.datamodels.rating.ClientRatingParamModel;
import com.obrevik.imp.datamodels.rating.GetClientRatingsModel;
import com.obrevik.imp.datamodels.rating.IsClientCommentingBannedModel;
import com.obrevik.imp.datamodels.rating.RatingModel;
import com.obrevik.imp.datamodels.rating.RatingParamModel;
import com.obrevik.imp.datamodels.rating.ReportCommentParamModel;
import com.obrevik.imp.datamodels.search.SearchModel;
import com.obrevik.imp.datamodels.search.SearchParamModel;
import com.obrevik.imp.datamodels.shortlink.ShortlinkDataModel;
import com.obrevik.imp.datamodels.shortlink.ShortlinkParamModel;
import com.obrevik.imp.datamodels.ticket.ClientTicketModel;
import com.obrevik.imp.datamodels.ticket.ClientTicketParamModel;
import com.obrevik.imp.datamodels.transaction.GetTransactionInProgressParamModel;
import com.obrevik.imp.datamodels.transaction.StartTransactionModel;
import com.obrevik.imp.datamodels.transaction.StartTransactionParamModel;
import com.obrevik.imp.datamodels.transaction.TransactionInProgressModel;
import com.obrevik.imp.datamodels.venue.VenueContainerModel;
import com.obrevik.imp.datamodels.venue.VenueDetailModel;
import com.obrevik.imp.datamodels.venue.VenueDetailParamModel;
import com.obrevik.imp.datamodels.venue.VenueParamModel;
import com.obrevik.imp.datamodels.watched.GetWatchedParamModel;
import com.obrevik.imp.datamodels.watched.ModifyWatchedParamModel;
import com.obrevik.imp.datamodels.watched.WatchedContainerModel;
import com.obrevik.imp.managers.ApiManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Caching decorator over another IObreVikApi. Read-only list calls are answered from a disk
 * cache when possible. Other calls pass straight to the wrapped api. Cached entries are written
 * only through CallbackInterceptor after a successful network response.
 */
public class ObreVikApiCached implements IObreVikApi {
    private static final String TAG = "ObreVikApiCached";
    /**
     * Joins the parts of every key built by getRequestCacheKey, so lookups and stores must both go
     * through that method to agree.
     */
    private static final String KEY_DELIMITER="#";
    /**
     * Supplies the forced-refresh decision per call name, the per-call and fallback expiry times,
     * and the disk cache size used in the constructor.
     */
    private CacheConfiguration cacheConfiguration;
    /**
     * Created once in the constructor from the DiskCache; every load, store and clear in this
     * class goes through this reference.
     */
    private CacheManager cacheManager;
    /**
     * The implementation that performs the real requests; each method ends up here unless the
     * cache answers first or the network pre-check fails.
     */
    private IObreVikApi api;
    /**
     * Item ids touched by get_venue and by the favorite and watched add/delete calls; an id is
     * appended on every such call, duplicates included, and nothing in this class removes entries.
     */
    private List<String> mModifiedEntity;

    /**
     * Sits between the wrapped api and the caller's callback so that a successful response is
     * stored under the same function name and request used for lookups. The functionName given
     * here must equal the string the read path passes to loadFromCache, or stored entries are
     * never found.
     */
    public class CallbackInterceptor<S, T> implements ICallback<T> {
        final private String functionName;
        private S request;
        /**
         * Set from the constructor; every forwarded call dereferences it, so it must not be null.
         */
        private ICallback<T>callback=null;
        public CallbackInterceptor(String functionName, S request, ICallback<T> callback){
            this.functionName=functionName;
            this.request=request;
            this.callback=callback;
        }

        @Override
        public void onPreExecute() throws Exception {
            // Lifecycle calls are forwarded unchanged, so the caller sees the same sequence as
            // without caching when a request actually goes through the wrapped api.
            callback.onPreExecute();
        }

        @Override
        public void onPostExecute() throws Exception {
            callback.onPostExecute();
        }
        @Override
        public void onSuccess(T response) {
            // Network availability is checked again at delivery time, so a response is stored and
            // passed on as a success only while ApiManager reports a connection.
            if (ApiManager.checkNetwork()) {
                // Storing happens before the caller is notified, so a repeat request made from
                // inside the caller's onSuccess already finds the fresh entry.
                storeToCache(functionName, request, response);
                callback.onSuccess(response);
            }
            else {
                // Without a connection the received response is not cached; it is wrapped in a
                // one-element list and reported as NETWORK_ERROR, so a caller can still read it
                // from params at index 0.
                List<T> erroneousResponse = new ArrayList<T>();
                erroneousResponse.add(response);
                callback.onFailed(ApiErrorCodes.NETWORK_ERROR, erroneousResponse);
            }
        }

        @Override
        public void onFailed(int errorCode, List params) {
            // Failures are forwarded as they are and never touch the cache, so an older entry
            // under the same key stays available for later reads.
            callback.onFailed(errorCode, params);
        }
    }

    /**
     * Fails with an exception when the package manager cannot return this app's own package info,
     * so callers must handle the declared Exception.
     */
    public ObreVikApiCached(Context context, CacheConfiguration cacheConfiguration, IObreVikApi api) throws Exception {

        mModifiedEntity = new ArrayList<String>();
        this.cacheConfiguration=cacheConfiguration;
        this.api = api;
        // The cache folder is a subdirectory named after the package inside the app's cache
        // directory, for example <cacheDir>/<packageName>.
        String cacheRelativePath = context.getCacheDir().getPath();
        File cacheFile = new File(cacheRelativePath + File.separator + context.getPackageName());
        // Package info is fetched only to pass versionCode to DiskCache as its app version.
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        DiskCache diskCache = new DiskCache(cacheFile, packageInfo.versionCode, cacheConfiguration.getCacheSize());
        // The CacheManager is obtained through getInstance with this DiskCache, and every later
        // cache operation uses the reference kept here.
        cacheManager = CacheManager.getInstance(diskCache);
    }

    public void clearCache() {
        try {
            // Removes every entry for all function names and all users at once. An IOException is
            // only printed, so the caller is not told whether clearing succeeded.
            cacheManager.clear();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected void storeToCache(String functionName, Object request, Object response) {
        // Builds exactly the same key as loadFromCache, so a stored response is found by the next
        // identical request from the same user.
        String key = getRequestCacheKey(functionName, request);
        Log.d(TAG, "Store " + functionName + " with hash " + key);
        // Expiry comes from overrideExpiration for this function name. The trailing true flag is
        // passed to CacheManager.put unchanged.
        cacheManager.put(key, response, overrideExpiration(functionName), true);
    }

    /**
     * The key layout is functionName#requestClass#request.toString()#userName, or
     * functionName#userName when request is null. For example, get_city_list with a CityParamModel
     * whose toString gives X, for user U, yields
     * get_city_list#com.obrevik.imp.datamodels.city.CityParamModel#X#U. Two requests share an
     * entry only when their toString results match, and a class relying on Object.toString
     * includes an identity hash, so each instance gets its own key.
     */
    protected String getRequestCacheKey(String functionName, Object request){
        StringBuilder builder=new StringBuilder();
        builder.append(functionName);
        builder.append(KEY_DELIMITER);
        if (request != null){
            builder.append(request.getClass().getName());
            builder.append(KEY_DELIMITER);
            builder.append(request.toString());
            builder.append(KEY_DELIMITER);
        }
        // Appending the current user name keeps each user's cached results separate on the same
        // device; after the name changes, entries stored under the old name are simply not
        // matched.
        builder.append(ApiManager.getUserName());
        return builder.toString();
    }

    private int overrideExpiration(String functionName){
        int result;
        try{
            // Any exception thrown by the per-function lookup selects the global expiration time
            // from the same configuration instead.
            result=cacheConfiguration.getExpiryForElement(functionName);
        } catch (Exception e){
            result=cacheConfiguration.getExpirationTime();
        }
        Log.i(TAG, "overrideExpiration " + functionName + " felülírva: "+result);
        return result;
    }

    /**
     * Returns null in three cases: no entry under the key, an entry that CacheManager returns as
     * null, or an object that is not an instance of type. Callers treat null as a miss and fall
     * through to the network check.
     */
    protected <T> T loadFromCache(String functionName, Object request, Class<T> type, Type genericType){
        Object result;
        String key = getRequestCacheKey(functionName, request);
        // exists is checked first so a missing key is logged and reported as a miss without
        // attempting to read or deserialize anything.
        if (!cacheManager.exists(key))  {
            Log.i(TAG, "loadFromCache " + key + " kulccsal nem létezik bejegyzés");
            result = null;
        } else {
            // Both the raw class and the generic Type built from a TypeToken are handed to
            // CacheManager; each caller builds that Type for the same class it passes as type.
            Object cacheObject = cacheManager.get(key, type, genericType);
            Log.d(TAG, "Betöltés: " + functionName + ((cacheObject!=null)?" OK":" sikerleten") + " kulcs: "+ key);
            Log.i(TAG, "loadFromCache betöltött objektum típusa: "+((cacheObject!=null)?cacheObject.getClass().toString():"null"));
            try {
                // Class.cast accepts null and returns it, so a null entry passes through this step
                // and the method returns null.
                result = type.cast(cacheObject);
            }catch (ClassCastException e){
                Log.e(TAG, e.toString());
                result = null;
            }
        }
        // The cast to T is unchecked; the type.cast check above is what ensures the returned value
        // matches the requested class.
        return (T)result;
    }

    /**
     * Delivers a cached result by calling onSuccess directly and synchronously. onPreExecute and
     * onPostExecute are not called on this path, so callers must not depend on them for a cache
     * hit.
     */
    protected <T> void invokeCallback(ICallback<T> callback, Object param){
        callback.onSuccess((T)param);
    }
    /**
     * Search events by keyword
     * @param mData
     * @param callback
     */
    @Override
    public void search(SearchParamModel mData, ICallback<SearchModel> callback) {
        // The TypeToken gives the full type used when deserializing a cached entry; every cached
        // read below repeats this pattern with its own model class.
        Type type = new TypeToken<SearchModel>() {}.getType();
        SearchModel mResult = null;
        // When the configuration demands a refresh for this call name, the cache is skipped and
        // mResult stays null, forcing a network call whose result is stored again under the same
        // key.
        if (!cacheConfiguration.isForceRefreshNeed("search")) {
            mResult = loadFromCache("search", mData, SearchModel.class, type);
        }

        if (mResult != null) {
            invokeCallback(callback, mResult);
        }
        else {
            // A miss with no connection fails at once with NETWORK_ERROR and null params, without
            // calling the wrapped api.
            if (!ApiManager.checkNetwork()) {
                callback.onFailed(ApiErrorCodes.NETWORK_ERROR, null);
            }
            else {
                // The interceptor is created as a raw type, so the compiler does not check that
                // its type parameters match the callback. The name string must equal the one used
                // with loadFromCache above.
                CallbackInterceptor interceptor = new CallbackInterceptor("search", mData, callback);
                api.search(mData, interceptor);
            }
        }
    }

    /**
     * Get near by evenets
     * @param mData
     * @param callback
     */
    @Override
    public void get_nearby(NearbyParamModel mData, ICallback<EventContainerModel> callback) {
        // Same cache-then-network flow as search, keyed under get_nearby; each distinct
        // NearbyParamModel, as rendered by its toString, gets its own entry.
        Type mResultType = new TypeToken<EventContainerModel>() {}.getType();
        EventContainerModel mResult = null;
        if (!cacheConfiguration.isForceRefreshNeed("get_nearby")) {
            mResult = loadFromCache("get_nearby", mData, EventContainerModel.class, mResultType);
        }

        if (mResult != null) {
            invokeCallback(callback, mResult);
        } else if (!ApiManager.checkNetwork()) {
            callback.onFailed(ApiErrorCodes.NETWORK_ERROR, null);
        } else {
            CallbackInterceptor interceptor = new CallbackInterceptor("get_nearby", mData, callback);
            api.get_nearby(mData, interceptor);
        }
    }

    /**
     * Get language list
     * @param mData
     * @param callback
     */
    @Override
    public void get_language_list(EventParamModel mData, ICallback<LanguagesModel> callback) {
        // Not cached: the caller's callback goes straight to the wrapped api, so no entry is
        // written and this class performs no network pre-check.
        api.get_language_list(mData, callback);
    }

    /**
     * Get client's tickets
     * @param mData
     * @param callback
     */
    @Override
    public void get_client_tickets(ClientTicketParamModel mData, ICallback<ClientTicketModel> callback) {
        // Only the write side of caching applies. Each success is stored through the interceptor
        // but never read back by this method, and losing the connection before delivery turns a
        // success into NETWORK_ERROR.
        CallbackInterceptor interceptor = new CallbackInterceptor("get_client_tickets", mData, callback);
        api.get_client_tickets(mData, interceptor);
    }

    /**
     * Get promotions
     * @param mData
     * @param callback
     */
    @Override
    public void get_promotion(PromotionParamModel mData, ICallback<PromotionModel> callback) {
        Type mResultType = new TypeToken<PromotionModel>() {}.getType();
        PromotionModel mResult = null;
        // Skipping the cache when a refresh is forced is decided per call name, so promotions can
        // be refreshed independently of the other lists.
        if (!cacheConfiguration.isForceRefreshNeed("get_promotion")) {
            mResult = loadFromCache("get_promotion", mData, PromotionModel.class, mResultType);
        }

        if (mResult != null) {
            invokeCallback(callback, mResult);
        } else if (!ApiManager.checkNetwork()) {
            callback.onFailed(ApiErrorCodes.NETWORK_ERROR, null);
        } else {
            CallbackInterceptor interceptor = new CallbackInterceptor("get_promotion", mData, callback);
            api.get_promotion(mData, interceptor);
        }
    }

    /**
     * Get event categories
     * @param mData
     * @param callback
     */
    @Override
    public void get_categories(CategoryParamModel mData, ICallback<CategoryContainerModel> callback) {
        Type mResultType = new TypeToken<CategoryContainerModel>() {}.getType();
        CategoryContainerModel mResult = null;
        // Keys include the CategoryParamModel contents, so each distinct parameter set is cached
        // and expires separately.
        if (!cacheConfiguration.isForceRefreshNeed("get_categories")) {
            mResult = loadFromCache("get_categories", mData, CategoryContainerModel.class, mResultType);
        }

        if (mResult != null) {
            invokeCallback(callback, mResult);
        } else if (!ApiManager.checkNetwork()) {
            callback.onFailed(ApiErrorCodes.NETWORK_ERROR, null);
        } else {
            CallbackInterceptor interceptor = new CallbackInterceptor("get_categories", mData, callback);
            api.get_categories(mData, interceptor);
        }
    }

    /**
     * Get venues
     * @param mData
     * @param callback
     */
    @Override
    public void get_venue_list(VenueParamModel mData, ICallback<VenueContainerModel> callback) {
        Type mResultType = new TypeToken<VenueContainerModel>() {}.getType();
        VenueContainerModel mResult = null;
        // A cached venue list is served even when the device is offline; the network is checked
        // only after a miss.
        if (!cacheConfiguration.isForceRefreshNeed("get_venue_list")) {
            mResult = loadFromCache("get_venue_list", mData, VenueContainerModel.class, mResultType);
        }

        if (mResult != null) {
            invokeCallback(callback, mResult);
        } else if (!ApiManager.checkNetwork()) {
            callback.onFailed(ApiErrorCodes.NETWORK_ERROR, null);
        } else {
            CallbackInterceptor interceptor = new CallbackInterceptor("get_venue_list", mData, callback);
            api.get_venue_list(mData, interceptor);
        }
    }

    /**
     * Get city list
     * @param mData
     * @param callback
     */
    @Override
    public void get_city_list(CityParamModel mData, ICallback<CityContainerModel> callback) {
        Type mResultType = new TypeToken<CityContainerModel>() {}.getType();
        CityContainerModel mResult = null;
        // Same flow for cities; the returned CityContainerModel is the deserialized entry itself,
        // not a copy made by this class.
        if (!cacheConfiguration.isForceRefreshNeed("get_city_list")) {
            mResult = loadFromCache("get_city_list", mData, CityContainerModel.class, mResultType);
        }

        if (mResult != null) {
            invokeCallback(callback, mResult);
        } else if (!ApiManager.checkNetwork()) {
            callback.onFailed(ApiErrorCodes.NETWORK_ERROR, null);
        } else {
            CallbackInterceptor interceptor = new CallbackInterceptor("get_city_list", mData, callback);
            api.get_city_list(mData, interceptor);
        }
    }

    /**
     * Get event list
     * @param mData
     * @param callback
     */
    @Override
    public void get_event_list(EventParamModel mData, ICallback<EventContainerModel> callback) {
        Type mResultType = new TypeToken<EventContainerModel>() {}.getType();
        EventContainerModel mResult = null;
        // A cache hit for get_event_list reaches the callback only through onSuccess, with no
        // error path.
        if (!cacheConfiguration.isForceRefreshNeed("get_event_list")) {
            mResult = loadFromCache("get_event_list", mData, EventContainerModel.class, mResultType);
        }

        if (mResult != null) {
            invokeCallback(callback, mResult);
        } else if (!ApiManager.checkNetwork()) {
            callback.onFailed(ApiErrorCodes.NETWORK_ERROR, null);
        } else {
            CallbackInterceptor interceptor = new CallbackInterceptor("get_event_list", mData, callback);
            api.get_event_list(mData, interceptor);
        }
    }

    /**
     * Get number of events
     * @param mData
     * @param callback
     */
    @Override
    public void get_event_list_count(EventParamModel mData, ICallback<EventContainerModel> callback) {
        Type mResultType = new TypeToken<EventContainerModel>() {}.getType();
        EventContainerModel mResult = null;
        // This call uses its own key prefix, so a count is never served from a get_event_list
        // entry even though both store EventContainerModel.
        if (!cacheConfiguration.isForceRefreshNeed("get_event_list_count")) {
            mResult = loadFromCache("get_event_list_count", mData, EventContainerModel.class, mResultType);
        }

        if (mResult != null) {
            invokeCallback(callback, mResult);
        } else if (!ApiManager.checkNetwork()) {
            callback.onFailed(ApiErrorCodes.NETWORK_ERROR, null);
        } else {
            CallbackInterceptor interceptor = new CallbackInterceptor("get_event_list_count", mData, callback);
            api.get_event_list_count(mData, interceptor);
        }
    }

    /**
     * Get event program
     * @param mData
     * @param callback
     */
    @Override
    public void get_program(ProgramParamModel mData, ICallback<ProgramModel> callback) {
        // The program response is written to the cache, but this method always asks the wrapped
        // api and never serves from the cache.
        CallbackInterceptor interceptor = new CallbackInterceptor("get_program", mData, callback);
        api.get_program(mData, interceptor);
    }

    /**
     * Get venue details
     * @param mData
     * @param callback
     */
    @Override
    public void get_venue(VenueDetailParamModel mData, ICallback<VenueDetailModel> callback) {
        // source_id is converted to text and recorded on every call, before the request is sent
        // and regardless of its outcome.
        mModifiedEntity.add(Integer.toString(mData.source_id));

        // Like get_program, the venue detail is stored on success but always requested fresh.
        CallbackInterceptor interceptor = new CallbackInterceptor("get_venue", mData, callback);
        api.get_venue(mData, interceptor);
    }

    /**
     * Get person details
     * @param mData
     * @param callback
     */
    @Override
    public void get_person(PersonParamModel mData, ICallback<PersonModel> callback) {
        // Person details follow the same write-only path: stored on success, never read back here.
        CallbackInterceptor interceptor = new CallbackInterceptor("get_person", mData, callback);
        api.get_person(mData, interceptor);
    }

    /**
     * Get main/capital news
     * @param mData
     * @param callback
     */
    @Override
    public void get_capital_news(NewsParamModel mData, ICallback<NewsContainerModel> callback) {
        Type mResultType = new TypeToken<NewsContainerModel>() {}.getType();
        NewsContainerModel mResult = null;
        // Capital, slider and normal news share NewsParamModel and NewsContainerModel but use
        // different function names, so their entries never collide.
        if (!cacheConfiguration.isForceRefreshNeed("get_capital_news")) {
            mResult = loadFromCache("get_capital_news", mData, NewsContainerModel.class, mResultType);
        }

        if (mResult != null) {
            invokeCallback(callback, mResult);
        } else if (!ApiManager.checkNetwork()) {
            callback.onFailed(ApiErrorCodes.NETWORK_ERROR, null);
        } else {
            CallbackInterceptor interceptor = new CallbackInterceptor("get_capital_news", mData, callback);
            api.get_capital_news(mData, interceptor);
        }
    }

    /**
     * Get slider news
     * @param mData
     * @param callback
     */
    @Override
    public void get_slider_news(NewsParamModel mData, ICallback<NewsContainerModel> callback) {
        Type mResultType = new TypeToken<NewsContainerModel>() {}.getType();
        NewsContainerModel mResult = null;
        // The forced-refresh check and the key both use get_slider_news, keeping slider news
        // independent of the other news lists.
        if (!cacheConfiguration.isForceRefreshNeed("get_slider_news")) {
            mResult = loadFromCache("get_slider_news", mData, NewsContainerModel.class, mResultType);
        }

        if (mResult != null) {
            invokeCallback(callback, mResult);
        } else if (!ApiManager.checkNetwork()) {
            callback.onFailed(ApiErrorCodes.NETWORK_ERROR, null);
        } else {
            CallbackInterceptor interceptor = new CallbackInterceptor("get_slider_news", mData, callback);
            api.get_slider_news(mData, interceptor);
        }
    }

    /**
     * Get normal news
     * @param mData
     * @param callback
     */
    @Override
    public void get_normal_news(NewsParamModel mData, ICallback<NewsContainerModel> callback) {
        Type mResultType = new TypeToken<NewsContainerModel>() {}.getType();
        NewsContainerModel mResult = null;
        // A cached normal-news list is reused until CacheManager no longer reports it as existing
        // or a refresh is forced for this name.
        if (!cacheConfiguration.isForceRefreshNeed("get_normal_news")) {
            mResult = loadFromCache("get_normal_news", mData, NewsContainerModel.class, mResultType);
        }

        if (mResult != null) {
            invokeCallback(callback, mResult);
        } else if (!ApiManager.checkNetwork()) {
            callback.onFailed(ApiErrorCodes.NETWORK_ERROR, null);
        } else {
            CallbackInterceptor interceptor = new CallbackInterceptor("get_normal_news", mData, callback);
            api.get_normal_news(mData, interceptor);
        }
    }

    /**
     * Get toplist
     * @param mData
     * @param callback
     */
    @Override
    public void get_toplist(EventParamModel mData, ICallback<ToplistContainerModel> callback) {
        Type mResultType = new TypeToken<ToplistContainerModel>() {}.getType();
        ToplistContainerModel mResult = null;
        // Toplist entries are keyed by the EventParamModel contents and the user name, like
        // get_event_list but under their own prefix.
        if (!cacheConfiguration.isForceRefreshNeed("get_toplist")) {
            mResult = loadFromCache("get_toplist", mData, ToplistContainerModel.class, mResultType);
        }

        if (mResult != null) {
            invokeCallback(callback, mResult);
        } else if (!ApiManager.checkNetwork()) {
            callback.onFailed(ApiErrorCodes.NETWORK_ERROR, null);
        } else {
            CallbackInterceptor interceptor = new CallbackInterceptor("get_toplist", mData, callback);
            api.get_toplist(mData, interceptor);
        }
    }

    /**
     * Get client's favorites
     * @param mData
     * @param callback
     */
    @Override
    public void get_favorites(GetFavoriteParamModel mData, ICallback<FavoriteContainerModel> callback) {
        Type mResultType = new TypeToken<FavoriteContainerModel>() {}.getType();
        FavoriteContainerModel mResult = null;
        // Favorites are cached per request and user name. The add and delete calls below do not
        // remove this entry, so until it expires or a refresh is forced, a read can return the
        // list as it was before the change.
        if (!cacheConfiguration.isForceRefreshNeed("get_favorites")) {
            mResult = loadFromCache("get_favorites", mData, FavoriteContainerModel.class, mResultType);
        }

        if (mResult != null) {
            invokeCallback(callback, mResult);
        } else if (!ApiManager.checkNetwork()) {
            callback.onFailed(ApiErrorCodes.NETWORK_ERROR, null);
        } else if (ApiManager.checkNetwork()) {
            CallbackInterceptor interceptor = new CallbackInterceptor("get_favorites", mData, callback);
            api.get_favorites(mData, interceptor);
        }
    }

    /**
     * Add new favorite
     * @param mData
     * @param callback
     */
    @Override
    public void add_favorite(ModifyFavoriteParamModel mData, ICallback<FavoriteContainerModel> callback) {
        // The favorite's item_value is recorded first; the call then goes straight to the wrapped
        // api with the caller's callback, so the returned container is not cached.
        mModifiedEntity.add(mData.item_value);

        api.add_favorite(mData, callback);
    }

    /**
     * Game variant of add_favorite with the same behaviour: records item_value, then forwards the
     * caller's callback unchanged.
     */
    @Override
    public void add_favorite(ModifyFavoriteParamModelForGame modifyFavoriteParamModelForGame, ICallback<FavoriteContainerModel> callback) {
        mModifiedEntity.add(modifyFavoriteParamModelForGame.item_value);
        api.add_favorite(modifyFavoriteParamModelForGame, callback);
    }

    /**
     * Remove a favorite
     * @param mData
     * @param callback
     */
    @Override
    public void delete_favorite(ModifyFavoriteParamModel mData, ICallback<FavoriteContainerModel> callback) {
        // Removal records the same kind of id as adding, so mModifiedEntity does not tell
        // additions from removals.
        mModifiedEntity.add(mData.item_value);
        api.delete_favorite(mData, callback);
    }

    /**
     * Get watched items for user
     */
    @Override
    public void get_watched_items(GetWatchedParamModel mData, ICallback<WatchedContainerModel> callback) {
        Type mResultType = new TypeToken<WatchedContainerModel>() {}.getType();
        WatchedContainerModel mResult = null;
        // Watched items are cached exactly like favorites, and the add and delete calls below
        // likewise leave this entry in place.
        if (!cacheConfiguration.isForceRefreshNeed("get_watched_items")) {
            mResult = loadFromCache("get_watched_items", mData, WatchedContainerModel.class, mResultType);
        }

        if (mResult != null) {
            invokeCallback(callback, mResult);
        } else if (!ApiManager.checkNetwork()) {
            callback.onFailed(ApiErrorCodes.NETWORK_ERROR, null);
        } else if (ApiManager.checkNetwork()) {
            CallbackInterceptor interceptor = new CallbackInterceptor("get_watched_items", mData, callback);
            api.get_watched_items(mData, interceptor);
        }
    }

    /**
     * Add new watched item for user
     * @param mData
     * @param callback
     */
    @Override
    public void add_watched_item(ModifyWatchedParamModel mData, ICallback<WatchedContainerModel> callback) {
        // item_id is recorded, then the request is forwarded with the original callback, so the
        // updated container is not stored.
        mModifiedEntity.add(mData.item_id);
        api.add_watched_item(mData, callback);
    }

    /**
     * Delete watched item for user
     * @param mData
     * @param callback
     */
    @Override
    public void delete_watched_item(ModifyWatchedParamModel mData, ICallback<WatchedContainerModel> callback) {
        // Deletion is recorded in the same list as additions and forwarded unchanged.
        mModifiedEntity.add(mData.item_id);
        api.delete_watched_item(mData, callback);
    }

    /**
     * Get games of user
     * @param mData
     * @param callback
     */
    @Override
    public void get_favorites_game(GameParamModel mData, ICallback<GameModel> callback) {
        // Unlike get_favorites, game favorites are neither read from nor written to the cache.
        api.get_favorites_game(mData, callback);
    }

    /**
     * Token, registration and password calls forward the original callback, so their responses are
     * never written to disk by this class.
     */
    @Override
    public void get_token(ClientTokenParamModel mData, ICallback<ClientTokenModel> callback) {
        api.get_token(mData, callback);
    }

    @Override
    public void register_client(ClientTokenParamModel mData, ICallback<RegisterModel> callback) {
        api.register_client(mData, callback);
    }

    @Override
    public void forgotten_password(ClientTokenParamModel mData, ICallback<RegisterModel> callback) {
        api.forgotten_password(mData, callback);
    }

    /**
     * Profile reads and edits bypass the cache, so each call reflects whatever the wrapped api
     * returns.
     */
    @Override
    public void get_client_profile(ClientProfileParamModel mData, ICallback<ClientProfileModel> callback) {
        api.get_client_profile(mData, callback);
    }

    @Override
    public void edit_client_profile(ClientProfileParamModel mData, ICallback<ClientProfileModel> callback) {
        api.edit_client_profile(mData, callback);
    }

    @Override
    public void get_client_data(ClientProfileParamModel mData, ICallback<ClientProfileModel> callback) {
        api.get_client_data(mData, callback);
    }

    @Override
    public void get_client_ratings(RatingParamModel mData, ICallback<RatingModel> callback) {
        Type mResultType = new TypeToken<RatingModel>() {}.getType();
        RatingModel mResult = null;
        // Client ratings use the cache-then-network flow, keyed by the RatingParamModel contents.
        if (!cacheConfiguration.isForceRefreshNeed("get_client_ratings")) {
            mResult = loadFromCache("get_client_ratings", mData, RatingModel.class, mResultType);
        }

        if (mResult != null) {
            invokeCallback(callback, mResult);
        } else if (!ApiManager.checkNetwork()) {
            callback.onFailed(ApiErrorCodes.NETWORK_ERROR, null);
        } else if (ApiManager.checkNetwork()) {
            CallbackInterceptor interceptor = new CallbackInterceptor("get_client_ratings", mData, callback);
            api.get_client_ratings(mData, interceptor);
        }
    }

    /**
     * Forwarded directly; existing get_client_ratings entries are left in place after a new rating
     * is added.
     */
    @Override
    public void add_client_rating(AddRatingParamModel mData, ICallback<AddRatingModel> callback) {
        api.add_client_rating(mData, callback);
    }

    @Override
    public void get_client_ratings_by_client(ClientRatingParamModel mData, ICallback<GetClientRatingsModel> callback) {
        Type mResultType = new TypeToken<GetClientRatingsModel>() {}.getType();
        GetClientRatingsModel mResult = null;
        // Ratings written by a client are cached per ClientRatingParamModel under their own
        // prefix.
        if (!cacheConfiguration.isForceRefreshNeed("get_client_ratings_by_client")) {
            mResult = loadFromCache("get_client_ratings_by_client", mData, GetClientRatingsModel.class, mResultType);
        }

        if (mResult != null) {
            invokeCallback(callback, mResult);
        } else if (!ApiManager.checkNetwork()) {
            callback.onFailed(ApiErrorCodes.NETWORK_ERROR, null);
        } else if (ApiManager.checkNetwork()) {
            CallbackInterceptor interceptor = new CallbackInterceptor("get_client_ratings_by_client", mData, callback);
            api.get_client_ratings_by_client(mData, interceptor);
        }
    }

    @Override
    public void is_client_commenting_banned(ClientRatingParamModel mData, ICallback<IsClientCommentingBannedModel> callback) {
        // The ban flag is cached like the list calls, so a cached answer is reused until its entry
        // expires or a refresh is forced for this name.
        Type mResultType = new TypeToken<IsClientCommentingBannedModel>() {}.getType();
        IsClientCommentingBannedModel mResult = null;
        if (!cacheConfiguration.isForceRefreshNeed("is_client_commenting_banned")) {
            mResult = loadFromCache("is_client_commenting_banned", mData, IsClientCommentingBannedModel.class, mResultType);
        }

        if (mResult != null) {
            invokeCallback(callback, mResult);
        } else if (!ApiManager.checkNetwork()) {
            callback.onFailed(ApiErrorCodes.NETWORK_ERROR, null);
        } else if (ApiManager.checkNetwork()) {
            CallbackInterceptor interceptor = new CallbackInterceptor("is_client_commenting_banned", mData, callback);
            api.is_client_commenting_banned(mData, interceptor);
        }
    }

    /**
     * Reporting goes straight through and does not touch any cached rating entry.
     */
    @Override
    public void report_comment(ReportCommentParamModel mData, ICallback<AddRatingModel> callback) {
        api.report_comment(mData, callback);
    }

    /**
     * The audit, sector price, basket and transaction calls below all bypass both the cache and
     * the network pre-check, delivering results only through the caller's callback.
     */
    @Override
    public void get_audit_free_tickets(FreeTicketsParamModel mData, ICallback<FreeTicketsModel> callback) {
        api.get_audit_free_tickets(mData, callback);
    }

    @Override
    public void get_audit_opengl(AuditParamModel mData, ICallback<AuditModel> callback) {
        api.get_audit_opengl(mData, callback);
    }

    @Override
    public void get_sector_prices(SectorPricesParamModel mData, ICallback<SectorPricesModel> callback) {
        api.get_sector_prices(mData, callback);
    }

    /**
     * Because the callback is not wrapped, this class adds no delivery-time network check here;
     * only CallbackInterceptor performs that check.
     */
    @Override
    public void add_ticket_to_basket(TicketToBasketParamModel mData, ICallback<TicketToBasketModel> callback) {
        api.add_ticket_to_basket(mData, callback);
    }

    @Override
    public void audit_ticket_in_basket(AuditTicketInBasketParamModel mData, ICallback<AuditTicketInBasketModel> callback) {
        api.audit_ticket_in_basket(mData, callback);
    }


    /**
     * The basket is always fetched fresh, and the result is never stored.
     */
    @Override
    public void get_basket(GetBasketParamModel mData, ICallback<GetBasketModel> callback) {
        api.get_basket(mData, callback);
    }

    @Override
    public void delete_basket_item(DeleteBasketItemParamModel mData, ICallback<DeleteBasketItemModel> callback) {
        api.delete_basket_item(mData, callback);
    }

    /**
     * Transaction calls are forwarded with the original callback and nothing is recorded in
     * mModifiedEntity.
     */
    @Override
    public void start_transaction(StartTransactionParamModel mData, ICallback<StartTransactionModel> callback) {
        api.start_transaction(mData, callback);
    }

    @Override
    public void get_transaction_in_progress(GetTransactionInProgressParamModel mData, ICallback<TransactionInProgressModel> callback) {
        api.get_transaction_in_progress(mData, callback);
    }

    /**
     * Push-target and notification calls below are plain pass-throughs with no caching and no
     * recorded ids.
     */
    @Override
    public void get_client_push_targets(GetPushTargetsParamModel mData, ICallback<GetPushTargetsModel> callback) {
        api.get_client_push_targets(mData, callback);
    }

    @Override
    public void add_client_push_target(AddPushTargetParamModel mData, ICallback<SimpleModel> callback) {
        api.add_client_push_target(mData, callback);
    }

    @Override
    public void delete_client_push_target(DeletePushTargetParamModel mData, ICallback<SimpleModel> callback) {
        api.delete_client_push_target(mData, callback);
    }

    @Override
    public void get_client_notifications(GetNotificationsParamModel mData, ICallback<GetNotificationsModel> callback) {
        api.get_client_notifications(mData, callback);
    }

    @Override
    public void get_client_notification_by_id(SingleNotificationParamModel mData, ICallback<NotificationModel> callback) {
        api.get_client_notification_by_id(mData, callback);
    }

    @Override
    public void delete_client_notification(SingleNotificationParamModel mData, ICallback<SimpleModel> callback) {
        api.delete_client_notification(mData, callback);
    }

    /**
     * The path string is passed on unchanged, and the resulting String is not cached.
     */
    @Override
    public void download_auditorium(String path, ICallback<String> callback) {
        api.download_auditorium(path, callback);
    }


    /**
     * Get shortlink data
     * @param mData
     * @param callback
     */
    @Override
    public void get_shortlink_data(ShortlinkParamModel mData, ICallback<ShortlinkDataModel> callback) {
        // Shortlink data is requested through the wrapped api every time, with the caller's
        // callback unchanged.
        api.get_shortlink_data(mData, callback);
    }

}
