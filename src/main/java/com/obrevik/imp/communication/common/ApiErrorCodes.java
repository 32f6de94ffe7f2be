/*
 * Integer error codes, grouped by blank lines into local and network failures, token codes, basket
 * codes, rating and comment codes, and admission codes.
 */
package com.obrevik.imp.communication.common;

public class ApiErrorCodes {

    public static final int NO_ERRORS = 0;
    public static final int INTERNAL_ERROR = 1;
    public static final int NETWORK_ERROR = 2;
    public static final int SERVER_NOT_RESPONDING_ERROR = 3;
    public static final int NETWORK_INVALID = 20;
    public static final int MISSING_TOKEN = 5001;
    /**
     * Derived from MISSING_TOKEN, so 5001 + 1 = 5002; changing MISSING_TOKEN moves this code too.
     */
    public static final int TOKEN_EXPIRED = MISSING_TOKEN + 1;

    /**
     * The basket codes are not in numeric order, so 5571 follows 5572 here.
     */
    public static final int NO_TICKETS = 5536;
    public static final int BASKET_IS_EMPTY = 5572;
    public static final int MISSING_BASKET_ID = 5571;
    public static final int CANT_HANDLE_ACTION = 5580;
    public static final int WRONG_BASKET_ID = 5651;

    public static final int ONLY_COMMENTING_ERROR = 1000;
    public static final int ONLY_RATING_ERROR = 1001;
    public static final int ALREADY_RATED_ERROR = 1002;
    public static final int LOST_BASKET = 1003;

    public static final int UNKNOWN_ERROR = 9999;

    // ADMISSION
    public static final int CAMERA_INIT_ERROR = 6000;
    public static final int URI_SYNTAX_ERROR = 4000;
}
