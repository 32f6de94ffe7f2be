/*
 * String constants naming the main API's server functions, grouped under banner comments by area:
 * events and favorites, venues, news, search, location, basket, person, shortlink, push targets
 * and notifications, and client account and ratings. Every value is lowercase snake_case. The
 * constant name does not always spell the same words as its value, so match a method by the value.
 */
package com.obrevik.imp.communication.common;

/**
 * Function name strings for the main API. Most values equal an IObreVikApi method name, so the
 * string, not the constant name, is what has to stay in step with the method.
 */
public class ApiConstants{

    /************************************************************************************* event api values**/
    public static final String GET_EVENT_LIST = "get_event_list";
    /**
     * get_event_list_count is a separate call, yet IObreVikApi gives it the same
     * EventContainerModel result as get_event_list.
     */
    public static final String GET_EVENT_LIST_COUNT = "get_event_list_count";
    /**
     * get_language_list sits with the events; IObreVikApi sends it an EventParamModel but expects
     * a LanguagesModel back.
     */
    public static final String GET_LANGUAGE_LIST = "get_language_list";
    public static final String GET_TOPLIST = "get_toplist";
    public static final String GET_PROMOTION = "get_promotion";
    public static final String GET_NEARBY = "get_nearby";
    public static final String GET_FAVORITES = "get_favorites";
    /**
     * The value is singular add_favorite while the constant name is plural; IObreVikApi overloads
     * add_favorite for ModifyFavoriteParamModel and ModifyFavoriteParamModelForGame, so this one
     * string names both.
     */
    public static final String ADD_FAVORITES = "add_favorite";
    /**
     * The value is singular delete_favorite again; unlike add, deletion has only the
     * ModifyFavoriteParamModel form.
     */
    public static final String DELETE_FAVORITES = "delete_favorite";
    /**
     * In IObreVikApi this call takes a GameParamModel and yields a GameModel, not the
     * FavoriteContainerModel the other favorite calls return.
     */
    public static final String GET_FAVORITES_GAME = "get_favorites_game";

    public static final String GET_WATCHED_ITEMS = "get_watched_items";
    public static final String ADD_WATCHED_ITEM = "add_watched_item";
    public static final String DELETE_WATCHED_ITEM = "delete_watched_item";
    /************************************************************************************* venue api values **/
    public static final String GET_VENUE_LIST = "get_venue_list";
    public static final String GET_VENUE = "get_venue";
    public static final String GET_PROGRAM = "get_program";

    /*************************************************************** capital news, normal news, sliders api**/
    public static final String GET_CAPITAL_NEWS = "get_capital_news";
    public static final String GET_NORMAL_NEWS = "get_normal_news";
    public static final String GET_SLIDER_NEWS = "get_slider_news";

    /*************************************************************************************** search api values**/
    public static final String SEARCH = "search";

    /*********************************************************************************location api values**/
    public static final String GET_CITY_LIST = "get_city_list";

    /*********************************************************************************** basket api values**/
    public static final String ADD_TICKET_TO_BASKET = "add_ticket_to_basket";
    public static final String GET_CATEGORIES = "get_categories";
    public static final String GET_AUDIT = "get_audit";
    public static final String GET_AUDIT_FREE_TICKETS = "get_audit_free_tickets";
    public static final String GET_SECTOR_PRICES = "get_sector_prices";
    /**
     * The value reads audit_ticket_in_basket, matching the IObreVikApi method, not the to_basket
     * wording of the constant name.
     */
    public static final String AUDIT_TICKET_TO_BASKET = "audit_ticket_in_basket";
    public static final String START_TRANSACTION = "start_transaction";
    public static final String DELETE_BASKET_ITEM = "delete_basket_item";
    public static final String GET_BASKET = "get_basket";
    public static final String GET_AUDIT_SECTOR = "get_audit_sector" ;
    public static final String GET_AUDIT_OPENGL = "get_audit_opengl" ;
    public static final String GET_TRANSACTION_IN_PROGRESS = "get_transaction_in_progress";

    /******************************************************************************************** actor api **/
    public static final String GET_ACTOR = "get_person";

    /********************************************************************************** shortlinkapi values **/
    public static final String GET_SHORTLINK_DATA = "get_shortlink_data";
    /********************************************************************************** gcm api values **/
    public static final String ADD_CLIENT_PUSH_TARGET = "add_client_push_target";
    public static final String GET_CLIENT_PUSH_TARGETS = "get_client_push_targets";
    public static final String DELETE_CLIENT_PUSH_TARGET = "delete_client_push_target";
    public static final String GET_CLIENT_NOTIFICATIONS = "get_client_notifications";
    /**
     * get_client_notification_by_id and delete_client_notification both take a
     * SingleNotificationParamModel.
     */
    public static final String GET_CLIENT_NOTIFICATION_BY_ID = "get_client_notification_by_id";
    public static final String DELETE_CLIENT_NOTIFICATION= "delete_client_notification";

    /********************************************************************************** user account api **/
    public static final String REGISTER_CLIENT = "register_client";
    public static final String FORGOTTEN_PASSWORD = "forgotten_password";
    public static final String EDIT_CLIENT_PROFILE = "edit_client_profile";
    public static final String GET_CLIENT_PROFILE = "get_client_profile";
    /**
     * edit_client_profile, get_client_profile and get_client_data all use ClientProfileParamModel
     * and ClientProfileModel in IObreVikApi.
     */
    public static final String GET_CLIENT_DATA = "get_client_data" ;
    public static final String GET_TOKEN = "get_token";
    public static final String GET_CLIENT_TICKETS = "get_client_tickets";
    public static final String GET_CLIENT_RATINGS = "get_client_ratings";
    public static final String ADD_CLIENT_RATING = "add_client_rating";

    public static final String REPORT_COMMENT = "report_comment";
    /**
     * The value spells commenting, matching IObreVikApi.is_client_commenting_banned, while the
     * constant name shortens it.
     */
    public static final String IS_CLIENT_COMMENT_BANNED = "is_client_commenting_banned";
    public static final String GET_CLIENT_RATINGS_BY_CLIENT = "get_client_ratings_by_client";
}
