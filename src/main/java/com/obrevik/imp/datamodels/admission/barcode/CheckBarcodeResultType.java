package com.obrevik.imp.datamodels.admission.barcode;

/**
 * General enum for all result type which is for all stems.
 */
public enum CheckBarcodeResultType {

    /**
     * Each stem maps its own numeric codes onto a subset of these; codes a stem does not map
     * become UNKNOWN_ERROR.
     */
    OK,
    REENTER,
    TICKET_NOT_FOUND,
    DISABLED,
    NO_ADMISSION_PERIOD,
    OUT_OF_DATE,
    EVENT_NOT_FOUND,
    VENUE_NOT_FOUND,
    ENTRY_OFFLINE,
    TAG_LOSTM,
    UNSOLD_TICKET,
    UNKNOWN_ERROR
}
