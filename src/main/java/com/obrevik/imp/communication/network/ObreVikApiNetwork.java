/*
 * Turns each call of the app's API interface into a background network request that reports back
 * only through a callback. Every JSON method builds a fresh ApiCallTaskJson from the shared
 * ApiConfiguration, an endpoint name, the caller's parameter model and the Gson type of the
 * wrapped response, then starts it on AsyncTask's thread pool and returns at once;
 * download_auditorium does the same with an ApiCallTaskString and a url. If building or starting a
 * task throws, handleException logs the error and calls onFailed on the caller's thread before the
 * method returns, picking the error code by whether the exception is an UnknownHostException. The
 * only shared state is the configuration given to the constructor, which every task reads. Because
 * tasks run on a pool, requests issued back to back may finish in any order, so a caller that
 * needs one result before the next request must start the second from the first callback.
 */
package com.obrevik.imp.communication.network;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.obrevik.imp.communication.common.ApiErrorCodes;
import com.obrevik.imp.communication.common.ICallback;
import com.obrevik.imp.communication.common.IObreVikApi;
import com.obrevik.imp.communication.configurations.ApiConfiguration;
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

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Network-backed IObreVikApi. Each method starts one asynchronous request and reports the
 * outcome only through its callback. Every JSON method follows the same shape: endpoint name
 * string, parameter model, the Gson type of ApiCallResult wrapping the response model, and the
 * callback. Nothing checks the endpoint string or the response type at compile time, so when
 * adding or editing a method, both must match what the server sends for that endpoint, or decoding
 * yields the wrong model.
 */
public class ObreVikApiNetwork implements IObreVikApi {

    /**
     * Log tag used by handleException, so failures to start a request from this class can be
     * filtered in logcat under one name.
     */
    private static final String TAG = "ObreVikApiNetwork";

    /**
     * Handed unchanged to every task this class creates; it is assigned only in the constructor,
     * so all requests made through one instance share the same configuration object.
     */
    private ApiConfiguration apiConfiguration;

    /**
     * Nothing here checks for null: a null configuration is stored as is and is only passed on to
     * each task when a request starts.
     */
    public ObreVikApiNetwork(ApiConfiguration apiConfiguration) {
        this.apiConfiguration = apiConfiguration;
    }

    /**
     * A new task is built on every call because an AsyncTask instance can be executed only once;
     * the empty anonymous subclass after the TypeToken keeps the full generic type
     * ApiCallResult<SearchModel> available at runtime, which type erasure would otherwise remove.
     */
    @Override
    public void search(SearchParamModel params, ICallback<SearchModel> callback) {
        try {
            // The task's type argument and the TypeToken's type argument are not tied together by
            // the compiler, since the token reaches the constructor as a plain
            // java.lang.reflect.Type; a token naming another model would still compile, so both
            // must be kept in step by hand.
            ApiCallTaskJson<SearchModel> apiCallTaskJson =
                    new ApiCallTaskJson<SearchModel>(apiConfiguration, "search", params,
                            new TypeToken<ApiCallResult<SearchModel>>() {
                            }.getType(), callback);
            // THREAD_POOL_EXECUTOR lets this request run in parallel with others instead of
            // waiting behind them on AsyncTask's default serial executor; the method returns
            // before any response exists.
            apiCallTaskJson.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            // Only exceptions thrown while constructing or starting the task reach this catch;
            // anything that goes wrong later inside the running task happens after this method has
            // returned and is not caught here.
            handleException(e, callback);
        }
    }

    /**
     * Reuses EventContainerModel, the response type of get_event_list and get_event_list_count, so
     * a change to that model's fields changes how all three endpoints are decoded.
     */
    @Override
    public void get_nearby(NearbyParamModel params, ICallback<EventContainerModel> callback) {
        try {
            ApiCallTaskJson<EventContainerModel> apiCallTaskJson =
                    new ApiCallTaskJson<EventContainerModel>(apiConfiguration, "get_nearby", params,
                            new TypeToken<ApiCallResult<EventContainerModel>>() {
                            }.getType(), callback);
            apiCallTaskJson.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * Takes an EventParamModel, the same parameter type as the event list methods and get_toplist;
     * there is no separate parameter model for the language list here.
     */
    @Override
    public void get_language_list(EventParamModel params, ICallback<LanguagesModel> callback) {
        try {
            ApiCallTaskJson<LanguagesModel> apiCallTaskJson =
                    new ApiCallTaskJson<LanguagesModel>(apiConfiguration, "get_language_list", params,
                            new TypeToken<ApiCallResult<LanguagesModel>>() {
                            }.getType(), callback);
            apiCallTaskJson.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * ClientTicketParamModel in, ClientTicketModel out; the endpoint string, the task's type
     * argument and the TypeToken all name the same model pair.
     */
    @Override
    public void get_client_tickets(ClientTicketParamModel params, ICallback<ClientTicketModel> callback) {
        try {
            ApiCallTaskJson<ClientTicketModel> apiCallTaskJson =
                    new ApiCallTaskJson<ClientTicketModel>(apiConfiguration, "get_client_tickets", params,
                            new TypeToken<ApiCallResult<ClientTicketModel>>() {
                            }.getType(), callback);
            apiCallTaskJson.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * Same shape as search, with PromotionParamModel sent and the reply decoded into
     * PromotionModel.
     */
    @Override
    public void get_promotion(PromotionParamModel params, ICallback<PromotionModel> callback) {
        try {
            ApiCallTaskJson<PromotionModel> apiCallTaskJson =
                    new ApiCallTaskJson<PromotionModel>(apiConfiguration, "get_promotion", params,
                            new TypeToken<ApiCallResult<PromotionModel>>() {
                            }.getType(), callback);
            apiCallTaskJson.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * The reply for "get_categories" is decoded as CategoryContainerModel; if the server's shape
     * for this endpoint changes, this is the type that has to change with it.
     */
    @Override
    public void get_categories(CategoryParamModel params, ICallback<CategoryContainerModel> callback) {
        try {
            ApiCallTaskJson<CategoryContainerModel> apiCallTaskJson =
                    new ApiCallTaskJson<CategoryContainerModel>(apiConfiguration, "get_categories", params,
                            new TypeToken<ApiCallResult<CategoryContainerModel>>() {
                            }.getType(), callback);
            apiCallTaskJson.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * List form of the venue lookup: VenueParamModel in, VenueContainerModel out. The single-venue
     * call get_venue uses a different pair of models, so the two cannot share a parameter object.
     */
    @Override
    public void get_venue_list(VenueParamModel params, ICallback<VenueContainerModel> callback) {
        try {
            ApiCallTaskJson<VenueContainerModel> apiCallTaskJson =
                    new ApiCallTaskJson<VenueContainerModel>(apiConfiguration, "get_venue_list", params,
                            new TypeToken<ApiCallResult<VenueContainerModel>>() {
                            }.getType(), callback);
            apiCallTaskJson.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * CityParamModel in, CityContainerModel out, decoded from the "get_city_list" reply.
     */
    @Override
    public void get_city_list(CityParamModel params, ICallback<CityContainerModel> callback) {
        try {
            ApiCallTaskJson<CityContainerModel> apiCallTaskJson =
                    new ApiCallTaskJson<CityContainerModel>(apiConfiguration, "get_city_list", params,
                            new TypeToken<ApiCallResult<CityContainerModel>>() {
                            }.getType(), callback);
            apiCallTaskJson.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * Shares both EventParamModel and EventContainerModel with get_event_list_count; only the
     * endpoint string tells the two requests apart.
     */
    @Override
    public void get_event_list(EventParamModel params, ICallback<EventContainerModel> callback) {
        try {
            ApiCallTaskJson<EventContainerModel> apiCallTaskJson =
                    new ApiCallTaskJson<EventContainerModel>(apiConfiguration, "get_event_list", params,
                            new TypeToken<ApiCallResult<EventContainerModel>>() {
                            }.getType(), callback);
            apiCallTaskJson.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * Uses exactly the same parameter and response types as get_event_list, so the count is read
     * from an EventContainerModel rather than from a bare number; swapping the two endpoint
     * strings would still compile and decode without error.
     */
    @Override
    public void get_event_list_count(EventParamModel params, ICallback<EventContainerModel> callback) {
        try {
            ApiCallTaskJson<EventContainerModel> apiCallTaskJson =
                    new ApiCallTaskJson<EventContainerModel>(apiConfiguration, "get_event_list_count", params,
                            new TypeToken<ApiCallResult<EventContainerModel>>() {
                            }.getType(), callback);
            apiCallTaskJson.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * ProgramParamModel in, ProgramModel out; a single model rather than a container, as with
     * get_person and get_venue.
     */
    @Override
    public void get_program(ProgramParamModel params, ICallback<ProgramModel> callback) {
        try {
            ApiCallTaskJson<ProgramModel> apiCallTaskJson =
                    new ApiCallTaskJson<ProgramModel>(apiConfiguration, "get_program", params,
                            new TypeToken<ApiCallResult<ProgramModel>>() {
                            }.getType(), callback);
            apiCallTaskJson.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * Detail form of the venue lookup, paired with VenueDetailParamModel and VenueDetailModel
     * rather than the list types used by get_venue_list.
     */
    @Override
    public void get_venue(VenueDetailParamModel params, ICallback<VenueDetailModel> callback) {
        try {
            ApiCallTaskJson<VenueDetailModel> apiCallTaskJson =
                    new ApiCallTaskJson<VenueDetailModel>(apiConfiguration, "get_venue", params,
                            new TypeToken<ApiCallResult<VenueDetailModel>>() {
                            }.getType(), callback);
            apiCallTaskJson.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * PersonParamModel in, PersonModel out, decoded from the "get_person" reply.
     */
    @Override
    public void get_person(PersonParamModel params, ICallback<PersonModel> callback) {
        try {
            ApiCallTaskJson<PersonModel> apiCallTaskJson =
                    new ApiCallTaskJson<PersonModel>(apiConfiguration, "get_person", params,
                            new TypeToken<ApiCallResult<PersonModel>>() {
                            }.getType(), callback);
            apiCallTaskJson.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * First of three news methods that share NewsParamModel and NewsContainerModel and differ only
     * in the endpoint string; a mistyped string in any of them still compiles and still decodes
     * into the same type, so only the server reply shows the mistake.
     */
    @Override
    public void get_capital_news(NewsParamModel params, ICallback<NewsContainerModel> callback) {
        try {
            ApiCallTaskJson<NewsContainerModel> apiCallTaskJson =
                    new ApiCallTaskJson<NewsContainerModel>(apiConfiguration, "get_capital_news", params,
                            new TypeToken<ApiCallResult<NewsContainerModel>>() {
                            }.getType(), callback);
            apiCallTaskJson.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * Same types as get_capital_news; only the endpoint name "get_slider_news" differs.
     */
    @Override
    public void get_slider_news(NewsParamModel params, ICallback<NewsContainerModel> callback) {
        try {
            ApiCallTaskJson<NewsContainerModel> apiCallTaskJson =
                    new ApiCallTaskJson<NewsContainerModel>(apiConfiguration, "get_slider_news", params,
                            new TypeToken<ApiCallResult<NewsContainerModel>>() {
                            }.getType(), callback);
            apiCallTaskJson.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * Same types as the other two news methods; only the endpoint name "get_normal_news" differs.
     */
    @Override
    public void get_normal_news(NewsParamModel params, ICallback<NewsContainerModel> callback) {
        try {
            ApiCallTaskJson<NewsContainerModel> apiCallTaskJson =
                    new ApiCallTaskJson<NewsContainerModel>(apiConfiguration, "get_normal_news", params,
                            new TypeToken<ApiCallResult<NewsContainerModel>>() {
                            }.getType(), callback);
            apiCallTaskJson.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * The params argument is accepted to match the interface but is not used by this method.
     */
    @Override
    public void get_toplist(EventParamModel params, ICallback<ToplistContainerModel> callback) {
        try {
            // null is passed in place of params, so no field the caller sets on the
            // EventParamModel reaches the request.
            ApiCallTaskJson<ToplistContainerModel> apiCallTaskJson =
                    new ApiCallTaskJson<ToplistContainerModel>(apiConfiguration, "get_toplist", null,
                            new TypeToken<ApiCallResult<ToplistContainerModel>>() {
                            }.getType(), callback);
            apiCallTaskJson.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * GetFavoriteParamModel in, FavoriteContainerModel out; add_favorite and delete_favorite
     * return the same container type, so one callback implementation can serve all three.
     */
    @Override
    public void get_favorites(GetFavoriteParamModel params, ICallback<FavoriteContainerModel> callback) {
        try {
            ApiCallTaskJson<FavoriteContainerModel> apiCallTaskJson =
                    new ApiCallTaskJson<FavoriteContainerModel>(apiConfiguration, "get_favorites", params,
                            new TypeToken<ApiCallResult<FavoriteContainerModel>>() {
                            }.getType(), callback);
            apiCallTaskJson.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * Two add_favorite overloads post to the same "add_favorite" endpoint; Java picks between them
     * by the static type of the argument at compile time, and the server can tell the cases apart
     * only by the fields the chosen model carries.
     */
    @Override
    public void add_favorite(ModifyFavoriteParamModel params, ICallback<FavoriteContainerModel> callback) {
        try {
            ApiCallTaskJson<FavoriteContainerModel> apiCallTaskJson =
                    new ApiCallTaskJson<FavoriteContainerModel>(apiConfiguration, "add_favorite", params,
                            new TypeToken<ApiCallResult<FavoriteContainerModel>>() {
                            }.getType(), callback);
            apiCallTaskJson.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * Game form of add_favorite: identical endpoint and response type, with
     * ModifyFavoriteParamModelForGame as the only difference from the overload above.
     */
    @Override
    public void add_favorite(ModifyFavoriteParamModelForGame params, ICallback<FavoriteContainerModel> callback) {
        try {
            ApiCallTaskJson<FavoriteContainerModel> apiCallTaskJson =
                    new ApiCallTaskJson<FavoriteContainerModel>(apiConfiguration, "add_favorite", params,
                            new TypeToken<ApiCallResult<FavoriteContainerModel>>() {
                            }.getType(), callback);
            apiCallTaskJson.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * Only a ModifyFavoriteParamModel version exists for deleting, so there is no game counterpart
     * of this overload here; the reply is decoded like add_favorite's.
     */
    @Override
    public void delete_favorite(ModifyFavoriteParamModel params, ICallback<FavoriteContainerModel> callback) {
        try {
            ApiCallTaskJson<FavoriteContainerModel> apiCallTaskJson =
                    new ApiCallTaskJson<FavoriteContainerModel>(apiConfiguration, "delete_favorite", params,
                            new TypeToken<ApiCallResult<FavoriteContainerModel>>() {
                            }.getType(), callback);
            apiCallTaskJson.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * Watched items follow the favorites layout: a read call with its own parameter model and two
     * modify calls sharing ModifyWatchedParamModel, all decoded into WatchedContainerModel.
     */
    @Override
    public void get_watched_items(GetWatchedParamModel params, ICallback<WatchedContainerModel> callback) {
        try {
            ApiCallTaskJson<WatchedContainerModel> apiCallTaskJson =
                    new ApiCallTaskJson<WatchedContainerModel>(apiConfiguration, "get_watched_items", params,
                            new TypeToken<ApiCallResult<WatchedContainerModel>>() {
                            }.getType(), callback);
            apiCallTaskJson.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * Shares ModifyWatchedParamModel and WatchedContainerModel with delete_watched_item; only the
     * endpoint string differs.
     */
    @Override
    public void add_watched_item(ModifyWatchedParamModel params, ICallback<WatchedContainerModel> callback) {
        try {
            ApiCallTaskJson<WatchedContainerModel> apiCallTaskJson =
                    new ApiCallTaskJson<WatchedContainerModel>(apiConfiguration, "add_watched_item", params,
                            new TypeToken<ApiCallResult<WatchedContainerModel>>() {
                            }.getType(), callback);
            apiCallTaskJson.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * Same types as add_watched_item; the endpoint name alone selects deletion over addition.
     */
    @Override
    public void delete_watched_item(ModifyWatchedParamModel params, ICallback<WatchedContainerModel> callback) {
        try {
            ApiCallTaskJson<WatchedContainerModel> apiCallTaskJson =
                    new ApiCallTaskJson<WatchedContainerModel>(apiConfiguration, "delete_watched_item", params,
                            new TypeToken<ApiCallResult<WatchedContainerModel>>() {
                            }.getType(), callback);
            apiCallTaskJson.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * Unlike get_favorites, the game favorites come back as a single GameModel and are requested
     * with GameParamModel, not with the favorite parameter models.
     */
    @Override
    public void get_favorites_game(GameParamModel params, ICallback<GameModel> callback) {
        try {
            ApiCallTaskJson<GameModel> apiCallTaskJson =
                    new ApiCallTaskJson<GameModel>(apiConfiguration, "get_favorites_game", params,
                            new TypeToken<ApiCallResult<GameModel>>() {
                            }.getType(), callback);
            apiCallTaskJson.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * ClientTokenParamModel is shared by get_token, register_client and forgotten_password; only
     * this one decodes into ClientTokenModel.
     */
    @Override
    public void get_token(ClientTokenParamModel params, ICallback<ClientTokenModel> callback) {
        try {
            ApiCallTaskJson<ClientTokenModel> apiCallTaskJson =
                    new ApiCallTaskJson<ClientTokenModel>(apiConfiguration, "get_token", params,
                            new TypeToken<ApiCallResult<ClientTokenModel>>() {
                            }.getType(), callback);
            apiCallTaskJson.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * Sends the same ClientTokenParamModel type as get_token but decodes the reply as
     * RegisterModel, the type forgotten_password also uses.
     */
    @Override
    public void register_client(ClientTokenParamModel params, ICallback<RegisterModel> callback) {
        try {
            ApiCallTaskJson<RegisterModel> apiCallTaskJson =
                    new ApiCallTaskJson<RegisterModel>(apiConfiguration, "register_client", params,
                            new TypeToken<ApiCallResult<RegisterModel>>() {
                            }.getType(), callback);
            apiCallTaskJson.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * Same parameter and response types as register_client, so the two differ only in the endpoint
     * string.
     */
    @Override
    public void forgotten_password(ClientTokenParamModel params, ICallback<RegisterModel> callback) {
        try {
            ApiCallTaskJson<RegisterModel> apiCallTaskJson =
                    new ApiCallTaskJson<RegisterModel>(apiConfiguration, "forgotten_password", params,
                            new TypeToken<ApiCallResult<RegisterModel>>() {
                            }.getType(), callback);
            apiCallTaskJson.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * First of three profile methods that all take ClientProfileParamModel and decode
     * ClientProfileModel; reading, editing and fetching client data differ only by endpoint
     * string.
     */
    @Override
    public void get_client_profile(ClientProfileParamModel params, ICallback<ClientProfileModel> callback) {
        try {
            ApiCallTaskJson<ClientProfileModel> apiCallTaskJson =
                    new ApiCallTaskJson<ClientProfileModel>(apiConfiguration, "get_client_profile", params,
                            new TypeToken<ApiCallResult<ClientProfileModel>>() {
                            }.getType(), callback);
            apiCallTaskJson.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * Same types as get_client_profile; the endpoint name "edit_client_profile" is the only thing
     * that makes this request a change rather than a read.
     */
    @Override
    public void edit_client_profile(ClientProfileParamModel params, ICallback<ClientProfileModel> callback) {
        try {
            ApiCallTaskJson<ClientProfileModel> apiCallTaskJson =
                    new ApiCallTaskJson<ClientProfileModel>(apiConfiguration, "edit_client_profile", params,
                            new TypeToken<ApiCallResult<ClientProfileModel>>() {
                            }.getType(), callback);
            apiCallTaskJson.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * Same types as the other profile methods, sent to "get_client_data".
     */
    @Override
    public void get_client_data(ClientProfileParamModel params, ICallback<ClientProfileModel> callback) {
        try {
            ApiCallTaskJson<ClientProfileModel> apiCallTaskJson =
                    new ApiCallTaskJson<ClientProfileModel>(apiConfiguration, "get_client_data", params,
                            new TypeToken<ApiCallResult<ClientProfileModel>>() {
                            }.getType(), callback);
            apiCallTaskJson.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * RatingParamModel in, RatingModel out; the per-client variant below uses a different
     * parameter and response pair.
     */
    @Override
    public void get_client_ratings(RatingParamModel params, ICallback<RatingModel> callback) {
        try {
            ApiCallTaskJson<RatingModel> apiCallTaskJson =
                    new ApiCallTaskJson<RatingModel>(apiConfiguration, "get_client_ratings", params,
                            new TypeToken<ApiCallResult<RatingModel>>() {
                            }.getType(), callback);
            apiCallTaskJson.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * AddRatingParamModel in, AddRatingModel out; report_comment also decodes its reply as
     * AddRatingModel.
     */
    @Override
    public void add_client_rating(AddRatingParamModel params, ICallback<AddRatingModel> callback) {
        try {
            ApiCallTaskJson<AddRatingModel> apiCallTaskJson =
                    new ApiCallTaskJson<AddRatingModel>(apiConfiguration, "add_client_rating", params,
                            new TypeToken<ApiCallResult<AddRatingModel>>() {
                            }.getType(), callback);
            apiCallTaskJson.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * Takes ClientRatingParamModel, the same type as is_client_commenting_banned, and decodes
     * GetClientRatingsModel.
     */
    @Override
    public void get_client_ratings_by_client(ClientRatingParamModel params, ICallback<GetClientRatingsModel> callback) {
        try {
            ApiCallTaskJson<GetClientRatingsModel> apiCallTaskJson =
                    new ApiCallTaskJson<GetClientRatingsModel>(apiConfiguration, "get_client_ratings_by_client", params,
                            new TypeToken<ApiCallResult<GetClientRatingsModel>>() {
                            }.getType(), callback);
            apiCallTaskJson.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * Shares ClientRatingParamModel with get_client_ratings_by_client; the reply is a separate
     * IsClientCommentingBannedModel.
     */
    @Override
    public void is_client_commenting_banned(ClientRatingParamModel params, ICallback<IsClientCommentingBannedModel> callback) {
        try {
            ApiCallTaskJson<IsClientCommentingBannedModel> apiCallTaskJson =
                    new ApiCallTaskJson<IsClientCommentingBannedModel>(apiConfiguration, "is_client_commenting_banned", params,
                            new TypeToken<ApiCallResult<IsClientCommentingBannedModel>>() {
                            }.getType(), callback);
            apiCallTaskJson.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * Sends ReportCommentParamModel but decodes the reply as AddRatingModel, the same response
     * type as add_client_rating.
     */
    @Override
    public void report_comment(ReportCommentParamModel params, ICallback<AddRatingModel> callback) {
        try {
            ApiCallTaskJson<AddRatingModel> apiCallTaskJson =
                    new ApiCallTaskJson<AddRatingModel>(apiConfiguration, "report_comment", params,
                            new TypeToken<ApiCallResult<AddRatingModel>>() {
                            }.getType(), callback);
            apiCallTaskJson.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * FreeTicketsParamModel in, FreeTicketsModel out, decoded from the "get_audit_free_tickets"
     * reply.
     */
    @Override
    public void get_audit_free_tickets(FreeTicketsParamModel params, ICallback<FreeTicketsModel> callback) {
        try {
            ApiCallTaskJson<FreeTicketsModel> apiCallTaskJson =
                    new ApiCallTaskJson<FreeTicketsModel>(apiConfiguration, "get_audit_free_tickets", params,
                            new TypeToken<ApiCallResult<FreeTicketsModel>>() {
                            }.getType(), callback);
            apiCallTaskJson.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * AuditParamModel in, AuditModel out, decoded from the "get_audit_opengl" reply.
     */
    @Override
    public void get_audit_opengl(AuditParamModel params, ICallback<AuditModel> callback) {
        try {
            ApiCallTaskJson<AuditModel> apiCallTaskJson =
                    new ApiCallTaskJson<AuditModel>(apiConfiguration, "get_audit_opengl", params,
                            new TypeToken<ApiCallResult<AuditModel>>() {
                            }.getType(), callback);
            apiCallTaskJson.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * SectorPricesParamModel in, SectorPricesModel out.
     */
    @Override
    public void get_sector_prices(SectorPricesParamModel params, ICallback<SectorPricesModel> callback) {
        try {
            ApiCallTaskJson<SectorPricesModel> apiCallTaskJson =
                    new ApiCallTaskJson<SectorPricesModel>(apiConfiguration, "get_sector_prices", params,
                            new TypeToken<ApiCallResult<SectorPricesModel>>() {
                            }.getType(), callback);
            apiCallTaskJson.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * Requests run in parallel, so calling get_basket right after this without waiting for this
     * callback does not ensure the add reaches the server first; chain the calls through the
     * callback when the order matters.
     */
    @Override
    public void add_ticket_to_basket(TicketToBasketParamModel params, ICallback<TicketToBasketModel> callback) {
        try {
            ApiCallTaskJson<TicketToBasketModel> apiCallTaskJson =
                    new ApiCallTaskJson<TicketToBasketModel>(apiConfiguration, "add_ticket_to_basket", params,
                            new TypeToken<ApiCallResult<TicketToBasketModel>>() {
                            }.getType(), callback);
            apiCallTaskJson.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * AuditTicketInBasketParamModel in, AuditTicketInBasketModel out.
     */
    @Override
    public void audit_ticket_in_basket(AuditTicketInBasketParamModel params, ICallback<AuditTicketInBasketModel> callback) {
        try {
            ApiCallTaskJson<AuditTicketInBasketModel> apiCallTaskJson =
                    new ApiCallTaskJson<AuditTicketInBasketModel>(apiConfiguration, "audit_ticket_in_basket", params,
                            new TypeToken<ApiCallResult<AuditTicketInBasketModel>>() {
                            }.getType(), callback);
            apiCallTaskJson.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * GetBasketParamModel in, GetBasketModel out; see add_ticket_to_basket and delete_basket_item
     * for ordering with changes to the basket.
     */
    @Override
    public void get_basket(GetBasketParamModel params, ICallback<GetBasketModel> callback) {
        try {
            ApiCallTaskJson<GetBasketModel> apiCallTaskJson =
                    new ApiCallTaskJson<GetBasketModel>(apiConfiguration, "get_basket", params,
                            new TypeToken<ApiCallResult<GetBasketModel>>() {
                            }.getType(), callback);
            apiCallTaskJson.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * Like adding, deleting runs on the pool with no ordering against other basket requests, so a
     * following get_basket should be started from this callback.
     */
    @Override
    public void delete_basket_item(DeleteBasketItemParamModel params, ICallback<DeleteBasketItemModel> callback) {
        try {
            ApiCallTaskJson<DeleteBasketItemModel> apiCallTaskJson =
                    new ApiCallTaskJson<DeleteBasketItemModel>(apiConfiguration, "delete_basket_item", params,
                            new TypeToken<ApiCallResult<DeleteBasketItemModel>>() {
                            }.getType(), callback);
            apiCallTaskJson.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * StartTransactionParamModel in, StartTransactionModel out; like every method here, returning
     * without an exception only means the task was started, not that the transaction began.
     */
    @Override
    public void start_transaction(StartTransactionParamModel params, ICallback<StartTransactionModel> callback) {
        try {
            ApiCallTaskJson<StartTransactionModel> apiCallTaskJson =
                    new ApiCallTaskJson<StartTransactionModel>(apiConfiguration, "start_transaction", params,
                            new TypeToken<ApiCallResult<StartTransactionModel>>() {
                            }.getType(), callback);
            apiCallTaskJson.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * GetTransactionInProgressParamModel in, TransactionInProgressModel out.
     */
    @Override
    public void get_transaction_in_progress(GetTransactionInProgressParamModel params, ICallback<TransactionInProgressModel> callback) {
        try {
            ApiCallTaskJson<TransactionInProgressModel> apiCallTaskJson =
                    new ApiCallTaskJson<TransactionInProgressModel>(apiConfiguration, "get_transaction_in_progress", params,
                            new TypeToken<ApiCallResult<TransactionInProgressModel>>() {
                            }.getType(), callback);
            apiCallTaskJson.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * GetPushTargetsParamModel in, GetPushTargetsModel out; the add and delete calls below decode
     * into SimpleModel instead.
     */
    @Override
    public void get_client_push_targets(GetPushTargetsParamModel params, ICallback<GetPushTargetsModel> callback) {
        try {
            ApiCallTaskJson<GetPushTargetsModel> apiCallTaskJson =
                    new ApiCallTaskJson<GetPushTargetsModel>(apiConfiguration, "get_client_push_targets", params,
                            new TypeToken<ApiCallResult<GetPushTargetsModel>>() {
                            }.getType(), callback);
            apiCallTaskJson.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * Decodes the reply as SimpleModel, the response type shared with delete_client_push_target
     * and delete_client_notification.
     */
    @Override
    public void add_client_push_target(AddPushTargetParamModel params, ICallback<SimpleModel> callback) {
        try {
            ApiCallTaskJson<SimpleModel> apiCallTaskJson =
                    new ApiCallTaskJson<SimpleModel>(apiConfiguration, "add_client_push_target", params,
                            new TypeToken<ApiCallResult<SimpleModel>>() {
                            }.getType(), callback);
            apiCallTaskJson.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * DeletePushTargetParamModel in, SimpleModel out.
     */
    @Override
    public void delete_client_push_target(DeletePushTargetParamModel params, ICallback<SimpleModel> callback) {
        try {
            ApiCallTaskJson<SimpleModel> apiCallTaskJson =
                    new ApiCallTaskJson<SimpleModel>(apiConfiguration, "delete_client_push_target", params,
                            new TypeToken<ApiCallResult<SimpleModel>>() {
                            }.getType(), callback);
            apiCallTaskJson.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * GetNotificationsParamModel in, GetNotificationsModel out; the single-notification calls
     * below share one parameter model instead.
     */
    @Override
    public void get_client_notifications(GetNotificationsParamModel params, ICallback<GetNotificationsModel> callback) {
        try {
            ApiCallTaskJson<GetNotificationsModel> apiCallTaskJson =
                    new ApiCallTaskJson<GetNotificationsModel>(apiConfiguration, "get_client_notifications", params,
                            new TypeToken<ApiCallResult<GetNotificationsModel>>() {
                            }.getType(), callback);
            apiCallTaskJson.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * SingleNotificationParamModel is shared with delete_client_notification; this call decodes a
     * NotificationModel.
     */
    @Override
    public void get_client_notification_by_id(SingleNotificationParamModel params, ICallback<NotificationModel> callback) {
        try {
            ApiCallTaskJson<NotificationModel> apiCallTaskJson =
                    new ApiCallTaskJson<NotificationModel>(apiConfiguration, "get_client_notification_by_id", params,
                            new TypeToken<ApiCallResult<NotificationModel>>() {
                            }.getType(), callback);
            apiCallTaskJson.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * Same parameter type as get_client_notification_by_id, but the reply is a SimpleModel.
     */
    @Override
    public void delete_client_notification(SingleNotificationParamModel params, ICallback<SimpleModel> callback) {
        try {
            ApiCallTaskJson<SimpleModel> apiCallTaskJson =
                    new ApiCallTaskJson<SimpleModel>(apiConfiguration, "delete_client_notification", params,
                            new TypeToken<ApiCallResult<SimpleModel>>() {
                            }.getType(), callback);
            apiCallTaskJson.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * The one method here that does not use ApiCallTaskJson: it takes a url string instead of an
     * endpoint name and a parameter model.
     */
    @Override
    public void download_auditorium(String url, ICallback<String> callback) {
        try {
            // No TypeToken is passed because the callback is typed ICallback<String>, so there is
            // no wrapped model for Gson to decode into.
            ApiCallTaskString apiCallTaskString =
                new ApiCallTaskString(apiConfiguration, url, callback);
            apiCallTaskString.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * ShortlinkParamModel in, ShortlinkDataModel out.
     */
    @Override
    public void get_shortlink_data(ShortlinkParamModel params, ICallback<ShortlinkDataModel> callback) {
        try {
            ApiCallTaskJson<ShortlinkDataModel> apiCallTaskJson =
                new ApiCallTaskJson<ShortlinkDataModel>(apiConfiguration, "get_shortlink_data", params,
                    new TypeToken<ApiCallResult<ShortlinkDataModel>>() {
                    }.getType(), callback);
            apiCallTaskJson.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            handleException(e, callback);
        }
    }

    /**
     * Generic only so that one helper fits every callback type; it never produces a result value
     * and calls onFailed on the current thread, so a caller may receive the failure before the API
     * method returns.
     */
    private <T> void handleException(Exception e, ICallback<T> callback) {
        // Falls back to toString when getMessage is null, so the log line is still non-empty and
        // names the exception class.
        Log.e(TAG, e.getMessage() != null ? e.getMessage() : e.toString());
        // Failure code 2 marks an unreachable host, 1 any other error
        if (e instanceof UnknownHostException) {
            // The error list is empty in this branch, so callers receive no message text for this
            // case.
            callback.onFailed(ApiErrorCodes.NETWORK_ERROR, new ArrayList<String>());
        } else {
            // Arrays.asList over a single message gives a fixed-size one-element list; when
            // getMessage is null the list holds one null entry instead of being empty as in the
            // branch above.
            callback.onFailed(ApiErrorCodes.INTERNAL_ERROR, Arrays.asList(e.getMessage()));
        }
    }
}
