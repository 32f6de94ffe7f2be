/*
 * Shows the payment summary for the current basket (a terms text with clickable links, the
 * client's email and the basket total) and starts the payment when Pay is tapped. The payment
 * method id and the client profile are read from ObjectTransferManager when the view is created,
 * and onClick later reuses both fields. onClick asks the API to start a transaction; if that
 * fails, it asks for the basket's transaction in progress instead. Either answer's redirect URL
 * goes to startTransaction, which swaps the content frame for a web view.
 */
package com.obrevik.imp.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.communication.common.CallbackBase;
import com.obrevik.imp.communication.common.IObreVikApi;
import com.obrevik.imp.communication.common.RefreshCallback;
import com.obrevik.imp.datamodels.client.ClientProfileModel;
import com.obrevik.imp.datamodels.transaction.GetTransactionInProgressParamModel;
import com.obrevik.imp.datamodels.transaction.ReturnUrl;
import com.obrevik.imp.datamodels.transaction.StartTransactionModel;
import com.obrevik.imp.datamodels.transaction.StartTransactionParamModel;
import com.obrevik.imp.datamodels.transaction.TransactionInProgressModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.BasketManager;
import com.obrevik.imp.managers.ObjectTransferManager;
import com.obrevik.imp.managers.UIManager;

import java.util.List;

public class PaymentSumFragment extends Fragment implements View.OnClickListener {

    /**
     * One API instance, taken when the fragment is built, serves both the start request and the
     * in-progress request.
     */
    private IObreVikApi api = ApiManager.getObreVikApi();
    private String paymentMethodId;
    private ClientProfileModel clientProfileModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_pay_method_chooser, container, false);
        IMPApplication.changeLanguage(UIManager.getLanguage());

        // Both values are read again on each view creation, so a recreated view picks up whatever
        // the transfer store holds at that moment.
        paymentMethodId = (String) ObjectTransferManager.getObject("payment_method_id");
        clientProfileModel = (ClientProfileModel) ObjectTransferManager.getTypedObject("Client_Data");

        // If either value is missing, the fragment pops itself with Back. The inflated view is
        // still returned, but initView is skipped, so the Pay button never gets a listener and
        // onClick cannot run with null fields.
        if (paymentMethodId == null || clientProfileModel == null) {
            getActivity().onBackPressed();
        } else {
            initView(view);
        }
        return view;
    }

    private void initView(View view) {

        TextView tvAszf = (TextView) view.findViewById(R.id.aszf_accept);
        // Without LinkMovementMethod, links inside the terms text would show but would not react
        // to taps.
        tvAszf.setMovementMethod(LinkMovementMethod.getInstance());

        TextView tvEmail = (TextView) view.findViewById(R.id.tv_email);
        String email = clientProfileModel.email;
        tvEmail.setText(email);

        TextView tvPaySum = (TextView) view.findViewById(R.id.tv_pay_sum);
        // The total is shown exactly as BasketManager returns it, with no formatting here.
        tvPaySum.setText(BasketManager.getBasketSum());

        Button btnPay = (Button) view.findViewById(R.id.btn_pay);
        btnPay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // The request carries the basket id, the chosen payment method, the client profile and a
        // new ReturnUrl, plus the fixed values false and "PDF" passed as they stand.
        StartTransactionParamModel stpm = new StartTransactionParamModel(BasketManager.getBasketId(), paymentMethodId, false, "PDF", clientProfileModel, new ReturnUrl());

        // This callback shows the loading-dialog text while the start request runs, and handles
        // both of its outcomes.
        CallbackBase<StartTransactionModel> startTransaction = new CallbackBase<StartTransactionModel>(getActivity(), getResources().getString(R.string.dialog_loading), true) {
            @Override
            public void onSuccess(StartTransactionModel startTransactionModel) {

                Log.e("redirect url", startTransactionModel.redirect_url);

                startTransaction(startTransactionModel.redirect_url);
            }

            @Override
            public void onFailed(int errorCode, List params) {
                // Fall back to the transaction already in progress for this basket
                GetTransactionInProgressParamModel gtipm = new GetTransactionInProgressParamModel(BasketManager.getBasketId(), true);

                // The nested callback gets a RefreshCallback that ignores refresh changes and does
                // not override onFailed. A failure of this second request therefore triggers no
                // further fallback here.
                api.get_transaction_in_progress(gtipm, new CallbackBase<TransactionInProgressModel>(getActivity(), new RefreshCallback() {
                    @Override
                    public void setRefreshing(boolean isRefreshing) {
                    }
                }) {
                    @Override
                    public void onSuccess(TransactionInProgressModel transactionInProgressModel) {
                        startTransaction(transactionInProgressModel.RedirectURL);
                    }
                });
            }
        };

        // The call returns at once; navigation happens later, only from one of the callbacks
        // above.
        api.start_transaction(stpm, startTransaction);
    }

    /**
     * The URL is passed to WebViewFragment under the "information" key. The replace is added to
     * the back stack, so Back returns to this summary. The answer may come while the app is in the
     * background, after its state was saved, or after the screen is gone, which opens nothing.
     */
    private void startTransaction(String URL) {
        WebViewFragment webViewFragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("information", URL);
        webViewFragment.setArguments(bundle);
        if (isAdded()) {
            getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.content_frame, webViewFragment).commitAllowingStateLoss();
        }
    }
}
