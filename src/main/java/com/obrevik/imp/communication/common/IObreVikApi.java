/*
 * Declares the main API's calls, named after the server functions, grouped by banner comments into
 * news, location, venue, favorites and watched items, events, search, tickets, basket, person,
 * shortlink, push notifications, client account and ratings. Each method is void and hands its
 * outcome to the ICallback given, typed by the model it should yield, instead of returning a
 * value. Most methods take a dedicated param model, and most names equal strings in ApiConstants.
 * Several calls share a result type; for example, get_nearby, get_event_list and
 * get_event_list_count all yield EventContainerModel.
 */
package com.obrevik.imp.communication.common;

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

public interface IObreVikApi {

    /**************************************************************************************** newsfeed methods **/

    void get_capital_news(NewsParamModel newsParam, ICallback<NewsContainerModel> cb);
    /**
     * The three news calls share NewsParamModel as input and NewsContainerModel as output; the
     * caller picks capital, slider or normal news only by which method it calls.
     */
    void get_slider_news(NewsParamModel newsParam, ICallback<NewsContainerModel> cb);
    void get_normal_news(NewsParamModel searchParam, ICallback<NewsContainerModel> cb);

    /**************************************************************************************** location methods **/
    void get_nearby(NearbyParamModel loc, ICallback<EventContainerModel> callback);
    /**
     * get_nearby above takes its own NearbyParamModel yet answers with EventContainerModel, the
     * same type get_event_list yields.
     */
    void get_city_list(CityParamModel cityParam, ICallback<CityContainerModel> callback);

    /**************************************************************************************** venue methods **/
    void get_venue_list(VenueParamModel categoryParam, ICallback<VenueContainerModel> callback);
    /**
     * get_venue takes a VenueDetailParamModel and yields one VenueDetailModel, the single-venue
     * counterpart of the list call.
     */
    void get_venue(VenueDetailParamModel venueParam, ICallback<VenueDetailModel> callback);
    void get_program(ProgramParamModel programParam, ICallback<ProgramModel> callback);

    /*************************************************************************************** favorite methods**/
    void get_favorites(GetFavoriteParamModel favoriteParam, ICallback<FavoriteContainerModel> callback);
    /**
     * This call answers with a GameModel from a GameParamModel, not a favorites container.
     */
    void get_favorites_game(GameParamModel gameParam, ICallback<GameModel> callback);
    void add_favorite(ModifyFavoriteParamModel addParam, ICallback<FavoriteContainerModel> callback);
    void delete_favorite(ModifyFavoriteParamModel removeParam, ICallback<FavoriteContainerModel> callback);
    /**
     * This overload of add_favorite is chosen at compile time by the declared type of the
     * argument, so the caller must pass a ModifyFavoriteParamModelForGame-typed value to reach it.
     * Deletion has no game-specific overload.
     */
    void add_favorite(ModifyFavoriteParamModelForGame addParam, ICallback<FavoriteContainerModel> callback);

    /**
     * Watched items mirror favorites: add and delete share ModifyWatchedParamModel, and all three
     * calls answer with WatchedContainerModel.
     */
    void get_watched_items(GetWatchedParamModel getParam, ICallback<WatchedContainerModel> callback);
    void add_watched_item(ModifyWatchedParamModel addParam, ICallback<WatchedContainerModel> callback);
    void delete_watched_item(ModifyWatchedParamModel addParam, ICallback<WatchedContainerModel> callback);

    /***************************************************************************************** event methods**/
    void get_event_list(EventParamModel eventParam, ICallback<EventContainerModel> eventContainerCallback);
    /**
     * This call reuses EventParamModel as input but yields LanguagesModel.
     */
    void get_language_list(EventParamModel eventParam, ICallback<LanguagesModel> callback);
    void get_event_list_count(EventParamModel eventParam, ICallback<EventContainerModel> eventContainerCallback);
    /**
     * Also driven by EventParamModel, this call yields a ToplistContainerModel instead of an event
     * container.
     */
    void get_toplist(EventParamModel eventParam, ICallback<ToplistContainerModel> callback);
    void get_promotion(PromotionParamModel eventParam, ICallback<PromotionModel> callback);

    /****************************************************************************************** search methods**/
    void search(SearchParamModel searchParam, ICallback<SearchModel> callback);

    /****************************************************************************************** ticket methods**/
    void get_categories(CategoryParamModel categoryParam, ICallback<CategoryContainerModel> callback);

    /**
     * Its name equals ApiConstants.GET_AUDIT_OPENGL; it takes an AuditParamModel and yields an
     * AuditModel.
     */
    void get_audit_opengl(AuditParamModel auditParam, ICallback<AuditModel> callback);

    void get_sector_prices(SectorPricesParamModel sectorPricesParam, ICallback<SectorPricesModel> callback);

    /**
     * It yields a StartTransactionModel; get_transaction_in_progress below reads a transaction
     * through its own param model and TransactionInProgressModel.
     */
    void start_transaction(StartTransactionParamModel stParam, ICallback<StartTransactionModel> callback);

    /**
     * Unlike every other method here, this takes a plain URL string instead of a param model and
     * answers with a String instead of a model, and no ApiConstants entry carries its name.
     */
    void download_auditorium(String url, ICallback<String> callback);

    void get_transaction_in_progress(GetTransactionInProgressParamModel param, ICallback<TransactionInProgressModel> callback);

    /**************************************************************************************** basket methods **/
    void add_ticket_to_basket(TicketToBasketParamModel ticketToBasketParam, ICallback<TicketToBasketModel> callback);

    /**
     * Each basket call pairs a param model with a same-named result model, for example
     * AuditTicketInBasketParamModel to AuditTicketInBasketModel. This method's name matches the
     * ApiConstants value audit_ticket_in_basket, held by AUDIT_TICKET_TO_BASKET.
     */
    void audit_ticket_in_basket(AuditTicketInBasketParamModel auditTicketInBasketParamModel, ICallback<AuditTicketInBasketModel> callback);

    void delete_basket_item(DeleteBasketItemParamModel deleteBasketItemParamModel, ICallback<DeleteBasketItemModel> callback);

    void get_basket(GetBasketParamModel getBasketParamModel, ICallback<GetBasketModel> callback);

    /**************************************************************************************************** actor **/
    void get_person(PersonParamModel personParam, ICallback<PersonModel> callback);

    /************************************************************************************************ shortlink **/
    void get_shortlink_data(ShortlinkParamModel shortlinkParam, ICallback<ShortlinkDataModel> callback);

    /*************************************************************************************************** gcm  **/
    void add_client_push_target(AddPushTargetParamModel addPushTargetParamModel, ICallback<SimpleModel> iCallback);
    /**
     * add_client_push_target above and delete_client_push_target answer with SimpleModel, while
     * this list call returns GetPushTargetsModel.
     */
    void get_client_push_targets(GetPushTargetsParamModel getPushTargetsParamModel, ICallback<GetPushTargetsModel> iCallback);
    void delete_client_push_target(DeletePushTargetParamModel deletePushTargetParamModel, ICallback<SimpleModel> iCallback);
    /**
     * get_client_notification_by_id and delete_client_notification share
     * SingleNotificationParamModel; fetching yields a NotificationModel, while deleting yields
     * only a SimpleModel.
     */
    void get_client_notification_by_id(SingleNotificationParamModel singleNotificationParamModel, ICallback<NotificationModel> iCallback);
    void get_client_notifications(GetNotificationsParamModel getNotificationsParamModel, ICallback<GetNotificationsModel> iCallback);
    void delete_client_notification(SingleNotificationParamModel singleNotificationParamModel, ICallback<SimpleModel> iCallback);

    /********************************** client account */
    void register_client(ClientTokenParamModel clientTokenParamModel, ICallback<RegisterModel> iCallback);
    /**
     * register_client above, get_token and forgotten_password all take ClientTokenParamModel;
     * registration and forgotten_password both yield RegisterModel, and get_token yields a
     * ClientTokenModel.
     */
    void get_token(ClientTokenParamModel clientTokenParamModel, ICallback<ClientTokenModel> iCallback);
    /**
     * Editing and reading the profile share ClientProfileParamModel and ClientProfileModel.
     */
    void edit_client_profile(ClientProfileParamModel clientProfileParamModel, ICallback<ClientProfileModel> iCallback);
    void get_client_profile(ClientProfileParamModel clientProfileParamModel, ICallback<ClientProfileModel> iCallback);
    void forgotten_password(ClientTokenParamModel clientTokenParamModel, ICallback<RegisterModel> iCallback);

    void get_client_tickets(ClientTicketParamModel clientTicketParam, ICallback<ClientTicketModel> callback);

    /************************************************************************************************** rating  **/
    void get_client_ratings(RatingParamModel clientTicketParam, ICallback<RatingModel> callback);

    /**
     * This call takes AddRatingParamModel, whereas get_client_ratings above uses RatingParamModel
     * and yields RatingModel.
     */
    void add_client_rating(AddRatingParamModel addRatingParamModel, ICallback<AddRatingModel> iCallback);

    /**
     * This is a third call on ClientProfileParamModel and ClientProfileModel, besides
     * edit_client_profile and get_client_profile.
     */
    void get_client_data(ClientProfileParamModel clientProfileParamModel, ICallback<ClientProfileModel> iCallback);
    /**
     * This free-tickets call sits among the rating methods but is typed by the audit package's
     * FreeTicketsParamModel and FreeTicketsModel.
     */
    void get_audit_free_tickets(FreeTicketsParamModel paramModel, ICallback<FreeTicketsModel> iCallback);

    /**
     * It shares AddRatingModel as its result type with add_client_rating.
     */
    void report_comment(ReportCommentParamModel reportCommentParamModel, ICallback<AddRatingModel> addRatingCallback);

    /**
     * is_client_commenting_banned and get_client_ratings_by_client both take
     * ClientRatingParamModel, yielding IsClientCommentingBannedModel and GetClientRatingsModel
     * respectively.
     */
    void is_client_commenting_banned(ClientRatingParamModel clientRatingParamModel, ICallback<IsClientCommentingBannedModel> iCallback);

    void get_client_ratings_by_client(ClientRatingParamModel clientRatingParamModel, ICallback<GetClientRatingsModel> iCallback);

}
