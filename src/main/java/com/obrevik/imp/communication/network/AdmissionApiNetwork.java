/*
 * Routes each admission request to the STEM5 or STEM4 form of the remote API, chosen from the
 * configured API type on every call. Each method converts the shared parameter model into the
 * type-specific model, then starts an ApiCallTaskXml (or an ApiCallTaskStringList for tickets)
 * that runs the call in the background and reports to the callback. If a task cannot be created or
 * started, handleException reports the failure to the same callback at once. One example is
 * ApiCallTask's constructor finding no network.
 */
package com.obrevik.imp.communication.network;

import android.util.Log;

import com.obrevik.imp.communication.common.ApiErrorCodes;
import com.obrevik.imp.communication.common.IAdmissionApi;
import com.obrevik.imp.communication.common.ICallback;
import com.obrevik.imp.communication.configurations.ApiConfiguration;
import com.obrevik.imp.datamodels.admission.barcode.BarcodeParamModel;
import com.obrevik.imp.datamodels.admission.barcode.CheckBarcodeResultModel;
import com.obrevik.imp.datamodels.admission.barcode.stems.Stem4BarcodeParamModel;
import com.obrevik.imp.datamodels.admission.barcode.stems.Stem4BarcodeParamModel_TN;
import com.obrevik.imp.datamodels.admission.barcode.stems.Stem4CheckBarcodeResult;
import com.obrevik.imp.datamodels.admission.barcode.stems.Stem5BarcodeParamModel;
import com.obrevik.imp.datamodels.admission.barcode.stems.Stem5CheckBarcodeResult;
import com.obrevik.imp.datamodels.admission.event.EventContainerModel;
import com.obrevik.imp.datamodels.admission.event.EventParamModel;
import com.obrevik.imp.datamodels.admission.event.stems.Stem4EventContainerModel;
import com.obrevik.imp.datamodels.admission.event.stems.Stem4EventParamModel;
import com.obrevik.imp.datamodels.admission.event.stems.Stem5EventContainerModel;
import com.obrevik.imp.datamodels.admission.event.stems.Stem5EventParamModel;
import com.obrevik.imp.datamodels.admission.ticket.TicketParamModel;
import com.obrevik.imp.datamodels.admission.user.LoginParamModel;
import com.obrevik.imp.datamodels.admission.user.LoginResponse;
import com.obrevik.imp.datamodels.admission.venue.VenueContainerModel;
import com.obrevik.imp.datamodels.admission.venue.VenueParamModel;
import com.obrevik.imp.datamodels.admission.venue.stems.Stem4VenueParamModel;

import java.net.UnknownHostException;
import java.util.Arrays;

public class AdmissionApiNetwork implements IAdmissionApi {

	public static final String TAG = AdmissionApiNetwork.class.getName();

	/**
	 * Read on every call, so the API type, host and timeouts all come from this one shared
	 * configuration object.
	 */
	private ApiConfiguration apiConfiguration;

	public AdmissionApiNetwork(ApiConfiguration apiConfiguration) {
		this.apiConfiguration = apiConfiguration;
	}

	@Override
	public void login(LoginParamModel request, ICallback<LoginResponse> cb) {
		// Only STEM5 and STEM4 are handled. For any other type the switch does nothing and cb is
		// never called.
		switch (apiConfiguration.getApiType()) {
		case STEM5:
			try {
				new ApiCallTaskXml<LoginParamModel, LoginResponse>(apiConfiguration, "Login", request, LoginResponse.class, cb).execute();
			} catch (Exception ex) {
				handleException(ex, cb);
			}
			break;
		case STEM4:
			// On this branch nothing is sent, and cb receives neither success nor failure, so a
			// caller waiting on it gets no answer.
			Log.i(TAG, "login is not available on STEM4 interface");
			break;
		}
	}

	@Override
	public void get_venue_list(VenueParamModel request, ICallback<VenueContainerModel> cb) {

		switch (apiConfiguration.getApiType()) {
		case STEM5:
			Log.i(TAG, "get_venue_list is not available on STEM5 interface");
			break;
		case STEM4:
			// The conversion runs outside the try. An exception thrown while converting therefore
			// reaches the caller instead of cb, and the same holds in every branch that converts a
			// model.
			Stem4VenueParamModel parameters = Stem4VenueParamModel.convertFromVenueParamModel(request);
			try {
				new ApiCallTaskXml<Stem4VenueParamModel, VenueContainerModel>(apiConfiguration, "get_venue_list", parameters, VenueContainerModel.class, cb).execute();
			} catch (Exception ex) {
				handleException(ex, cb);
			}
			break;
		}
	}

	@Override
	public void get_event_list(EventParamModel request, ICallback<EventContainerModel> cb) {
		// Both API types call ASGetEvents. Only the parameter model and the result class handed to
		// the task differ, so cb stays typed as EventContainerModel either way.
		switch (apiConfiguration.getApiType()) {
		case STEM5:
			Stem5EventParamModel stem5parameters = Stem5EventParamModel.convertFromEventParamModel(request);
			try {
				new ApiCallTaskXml<Stem5EventParamModel, EventContainerModel>(apiConfiguration, "ASGetEvents", stem5parameters, Stem5EventContainerModel.class, cb).execute();
			} catch (Exception ex) {
				handleException(ex, cb);
			}
			break;
		case STEM4:
			Stem4EventParamModel stem4parameters = Stem4EventParamModel.convertFromEventParamModel(request);
			try {
				new ApiCallTaskXml<Stem4EventParamModel, EventContainerModel>(apiConfiguration, "ASGetEvents", stem4parameters, Stem4EventContainerModel.class, cb).execute();
			} catch (Exception ex) {
				handleException(ex, cb);
			}
			break;
		}

	}

	@Override
	public void check_barcode(BarcodeParamModel request, ICallback<CheckBarcodeResultModel> cb) {
		switch (apiConfiguration.getApiType()) {
		case STEM5:
			Stem5BarcodeParamModel stem5parameters = Stem5BarcodeParamModel.convertFromTicketParamModel(request);
			try {
				new ApiCallTaskXml<Stem5BarcodeParamModel, CheckBarcodeResultModel>(apiConfiguration, "ASCheckBarcode", stem5parameters, Stem5CheckBarcodeResult.class, cb).execute();
			} catch (Exception ex) {
				handleException(ex, cb);
			}
			break;
		case STEM4:
			Stem4BarcodeParamModel stem4parameters = Stem4BarcodeParamModel.convertFromTicketParamModel(request);
			try {
				new ApiCallTaskXml<Stem4BarcodeParamModel, CheckBarcodeResultModel>(apiConfiguration, "ASCheckBarcode", stem4parameters, Stem4CheckBarcodeResult.class, cb).execute();
			} catch (Exception ex) {
				handleException(ex, cb);
			}
			break;
		}
	}

	/**
	 * Same as check_barcode except on STEM4, where the _TN parameter model is used. STEM5 requests
	 * are built identically.
	 */
	@Override
	public void check_barcode_tn(BarcodeParamModel request, ICallback<CheckBarcodeResultModel> cb) {
		switch (apiConfiguration.getApiType()) {
		case STEM5:
			Stem5BarcodeParamModel stem5parameters = Stem5BarcodeParamModel.convertFromTicketParamModel(request);
			try {
				new ApiCallTaskXml<Stem5BarcodeParamModel, CheckBarcodeResultModel>(apiConfiguration, "ASCheckBarcode", stem5parameters, Stem5CheckBarcodeResult.class, cb).execute();
			} catch (Exception ex) {
				handleException(ex, cb);
			}
			break;
		case STEM4:
			Stem4BarcodeParamModel_TN stem4parameters_tn = Stem4BarcodeParamModel_TN.convertFromTicketParamModel(request);
			try {
				new ApiCallTaskXml<Stem4BarcodeParamModel_TN, CheckBarcodeResultModel>(apiConfiguration, "ASCheckBarcode", stem4parameters_tn, Stem4CheckBarcodeResult.class, cb).execute();
			} catch (Exception ex) {
				handleException(ex, cb);
			}
			break;
		}
	}

	@Override
	public void get_tickets(TicketParamModel request, ICallback<String> cb) {
		try {
			new ApiCallTaskStringList(apiConfiguration, request.toString(), "MACLSzrtCreateOfflineBarcodeList", cb).execute();
		} catch (Exception ex) {
			handleException(ex, cb);
		}
	}

	/**
	 * Only errors raised while creating or starting a task reach here. Failures during the call
	 * itself are reported by ApiCallTask.doInBackground and onPostExecute. A missing network,
	 * thrown by ApiCallTask's constructor as UnknownHostException, becomes NETWORK_ERROR with no
	 * parameters. Anything else becomes INTERNAL_ERROR, with the message (possibly null) as the
	 * single list entry.
	 */
	private <T> void handleException(Exception e, ICallback<T> cb) {
		if (e instanceof UnknownHostException) {
			cb.onFailed(ApiErrorCodes.NETWORK_ERROR, null);
		} else {
			cb.onFailed(ApiErrorCodes.INTERNAL_ERROR, Arrays.asList(e.getMessage()));
		}

	}
}
