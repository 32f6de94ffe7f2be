/*
 * Function name strings for the admission and login-server calls; values mix two spellings, and
 * GET_VENUE_LIST repeats the string used in ApiConstants.
 */
package com.obrevik.imp.communication.common;

public class AdmissionApiConstants {
    /************************************************************************************* event api values**/
    public static final String GET_EVENT_LIST = "ASGetEvents";
    public static final String GET_TICKETS = "MACLSzrtCreateOfflineBarcodeList";
    public static final String CHECK_BARCODE = "ASCheckBarcode";
    public static final String LOGIN = "Login";
    public static final String GET_VENUE_LIST="get_venue_list";
    /**
     * These lowercase values match ILoginServerApi's login and check_new_version method names;
     * LOGIN differs from FUNCTION_LOGIN only by its capital L.
     */
    public static final String FUNCTION_LOGIN = "login";
    public static final String FUNCTION_CHECK_NEW_VERSION = "check_new_version";
}
