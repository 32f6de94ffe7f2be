package com.obrevik.imp.ui;

public class Constants {
	public static final String RECEIVER = "hu.obrevik.imp.ui";
	public static final String FILENAME = "User";
	public static final String DATEFORMAT = "yyyy-MM-dd";
	public static final String TIMEFORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Both midnight suffixes start with a space, so appending one to a DATEFORMAT date gives a
	 * TIMEFORMAT string: "yyyy-MM-dd" + " 00:00:00" matches "yyyy-MM-dd HH:mm:ss". TO_MIDNIGHT
	 * makes the range end at the last second of the day.
	 */
	public static final String FROM_MIDNIGHT = " 00:00:00";
	public static final String TO_MIDNIGHT = " 23:59:59";
	public static final String LOGIN = "login";
	public static final String LOGOUT = "logout";
	public static final String BASKET = "basket";
	public static final String EVENT = "event";
	public static final String TICKET = "ticket";
	// type of instantiated list object
	public static final String TYPE = "type";
	public static final String VENUE_LIST = "venue_list";
	public static final String TYPE_VENUE_ID = "Venue_Id";
	public static final String TYPE_ACTOR_ID = "Actor_Id";
	public static final String TYPE_NETPROGRAM_ID = "NetProgram_Id";
	// contains information about which company issued the purchased tickets
	public static final String PROMOTION_TICKET_ISSUER = "ticket_issuer";
	/**
	 * These are the strings "0" and "1", so compare them as strings, not ints.
	 */
	public static final String TICKET_ARRIVAL_ORDER_NO = "0";
	public static final String TICKET_ARRIVAL_ORDER_YES = "1";
	public static final int FAVORITEPARAM_IS_FULL = 1; // Id/Name is also needed with the type
	// external constants

	public static final String REDIRECT_URL = "redirectUrl";

	public static final String PAYMENT_METHOD_ID = "payment_method_id";
	public static final String INTENT_PROGRAM_DATA = "programData";
	public static final String INTENT_CURRENT_FRAGMENT_IN_MAIN = "ViewPagerSetFragment";

	public static final String INTENT_SEARCH = "search";
	public static final String INTENT_PROGRAMID_STR = "programId";
	public static final String INTENT_ACTORID_STR = "actorId";
	/**
	 * FindActivity puts the venue's name under this key, not a numeric id.
	 */
	public static final String INTENT_VENUEID_STR = "venueId";
	public static final String INTENT_TICKET_ARRIVAL = "arrival";
	public static final String INTENT_TICKET_AUDIT = "audit";
	public static final String INTENT_TICKET_ARRIVAL_OR_AUDIT = "1";
	public static final String INTENT_PROGRAM_GET_EVENT = "programGetEvent";
	public static final String INTENT_INFORMATION = "information";


	/**
	 * FindActivity reads this key and VENUE_LIST from ObjectTransferManager, not from Intent
	 * extras, and casts the value to Boolean.
	 */
	public static final String INTENT_ISPROGRAM = "isProgram";

	public static final String PROMOTION_TYPE_HTML = "html";
	public static final String IS_PROMOTION = "promotion";
	public static final String RATING_PARAMS = "rating_params";

	public static final String ROBOTOCONDENSED_LIGHT_FONT = "RobotoCondensed-Light.ttf";
	public static final String CURRENCY = "currency";

	// shared pref constants
	public static final String ID = "id";
	public static final String BUNDLE_EMAIL = "email";
	public static final String FRAGMENT = "fragment";
	public static final String FAVORITE_TYPE_PROGRAM = "program";
	public static final String FAVORITE_TYPE_ACTOR = "actor";
	public static final String FAVORITE_TYPE_VENUE = "venue";

	public static final String CLIENT_DATA = "Client_Data";
	// Google Cloud Messaging
	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

	// notification prefences which user sets in notification settings		
	public static final String NOTIFICATION_BOTH = "both";

	// If the user starts through a notification for watching a movie, only the NetProgramId is known, not the given Id.
	// It needs to be inserted for verification.
	public static final int WATCHED_SOURCE_ID = -1;

	public static final float pictureRatio = 1.6949f;
}
