/*
 * Admission-side calls for login, events, venues, tickets and barcode checks; each is void and
 * answers through its ICallback. Models come from the datamodels.admission packages, so
 * EventContainerModel and VenueContainerModel here are different classes from the same-named ones
 * in IObreVikApi.
 */
package com.obrevik.imp.communication.common;

import com.obrevik.imp.datamodels.admission.barcode.BarcodeParamModel;
import com.obrevik.imp.datamodels.admission.barcode.CheckBarcodeResultModel;
import com.obrevik.imp.datamodels.admission.event.EventContainerModel;
import com.obrevik.imp.datamodels.admission.event.EventParamModel;
import com.obrevik.imp.datamodels.admission.ticket.TicketParamModel;
import com.obrevik.imp.datamodels.admission.user.LoginParamModel;
import com.obrevik.imp.datamodels.admission.user.LoginResponse;
import com.obrevik.imp.datamodels.admission.venue.VenueContainerModel;
import com.obrevik.imp.datamodels.admission.venue.VenueParamModel;

public interface IAdmissionApi {

    void login(LoginParamModel loginParam, ICallback<LoginResponse> callback);
    void get_event_list(EventParamModel eventParam, ICallback<EventContainerModel> callback);
    /**
     * This is the only call here whose result is a String rather than a model.
     */
    void get_tickets(TicketParamModel ticketParam, ICallback<String> callback);
    void check_barcode(BarcodeParamModel barcodeParam, ICallback<CheckBarcodeResultModel> callback);
    void get_venue_list(VenueParamModel venueParam, ICallback<VenueContainerModel> cb);
    /**
     * It has the same param and result types as check_barcode; the two differ only in which call
     * is made.
     */
    void check_barcode_tn(BarcodeParamModel barcodeParam, ICallback<CheckBarcodeResultModel> callback);
}
