package com.obrevik.imp.ui.activities;

import android.app.Fragment;
import android.os.Bundle;

import com.obrevik.imp.R;
import com.obrevik.imp.communication.common.CallbackBase;
import com.obrevik.imp.datamodels.client.ClientProfileModel;
import com.obrevik.imp.datamodels.client.ClientProfileParamModel;
import com.obrevik.imp.datamodels.purchase.GetBasketModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.ObjectTransferManager;
import com.obrevik.imp.ui.Constants;
import com.obrevik.imp.ui.fragments.PaymentSumFragment;

/**
 * Payment of the basket handed over by the basket tab: it pays with the basket's payment method,
 * for the buyer data of the user's profile, and then shows the summary.
 */
public class PayActivity extends ContentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			final GetBasketModel basket = ObjectTransferManager.getTypedObject(Constants.BASKET);
			ApiManager.getObreVikApi().get_client_data(new ClientProfileParamModel(ApiManager.getToken()),
					new CallbackBase<ClientProfileModel>(this, getString(R.string.dialog_loading), true) {
						@Override
						public void onSuccess(ClientProfileModel clientProfileModel) {
							ObjectTransferManager.putObject(Constants.PAYMENT_METHOD_ID, basket.payment_method_id);
							ObjectTransferManager.putObject(Constants.CLIENT_DATA, clientProfileModel);
							getFragmentManager().beginTransaction().replace(R.id.content_frame, new PaymentSumFragment()).commitAllowingStateLoss();
						}
					});
		}
	}

	/**
	 * Empty until the buyer data has arrived.
	 */
	@Override
	protected Fragment createFragment() {
		return new Fragment();
	}
}
