/*
 * Lets the signed-in user change their password by entering the old one and the new one twice.
 * When both new entries match, it sends the old and new passwords with the session token to the
 * profile-edit API. On success it stores the new password in ApiManager, shows a short toast and
 * leaves the screen. On a failure reply all three fields are emptied. On a mismatch only the two
 * new-password fields are emptied and a long toast is shown.
 */
package com.obrevik.imp.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.communication.common.CallbackBase;
import com.obrevik.imp.communication.common.IObreVikApi;
import com.obrevik.imp.datamodels.client.ClientProfileModel;
import com.obrevik.imp.datamodels.client.ClientProfileParamModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.UIManager;

import java.util.List;

public class ChangePasswordFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        IMPApplication.changeLanguage(UIManager.getLanguage());

        final EditText etOldPassword = (EditText) view.findViewById(R.id.etOldPassword);
        final EditText etNewPassword = (EditText) view.findViewById(R.id.etNewPassword);
        final EditText etNewPasswordConfirm = (EditText) view.findViewById(R.id.etNewPasswordConfirm);
        Button btnNewPassword = (Button) view.findViewById(R.id.btnNewPassword);

        btnNewPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The compare is exact and case-sensitive, so two empty fields count as a match
                // and the request is still sent.
                if (etNewPassword.getText().toString().equals(etNewPasswordConfirm.getText().toString())) {
                    IObreVikApi api = ApiManager.getObreVikApi();
                    // The request is only built after the match check, so a mismatch never reaches
                    // the server.
                    api.edit_client_profile(new ClientProfileParamModel(
                            ApiManager.getToken(),
                            etOldPassword.getText().toString(),
                            etNewPassword.getText().toString()),
                            new CallbackBase<ClientProfileModel>(ChangePasswordFragment.this.getActivity(),
                                    ChangePasswordFragment.this.getTargetFragment(),
                                    getResources().getString(R.string.dialog_please_wait), true) {
                                @Override
                                public void onSuccess(ClientProfileModel clientProfileModel) {
                                    // The field is read again at reply time, so the stored value
                                    // is whatever the field holds when the answer arrives.
                                    ApiManager.setPassword(etNewPassword.getText().toString());
                                    Toast.makeText(ChangePasswordFragment.this.getActivity(), R.string.success_password_change, Toast.LENGTH_SHORT).show();
                                    // Acts like a back press, so the user returns to the previous
                                    // screen rather than staying here.
                                    ChangePasswordFragment.this.getActivity().onBackPressed();
                                }

                                @Override
                                public void onFailed(int errorCode, List data) {
                                    // The base handling runs first, then the fields are cleared so
                                    // the user must type everything again.
                                    super.onFailed(errorCode, data);
                                    etOldPassword.setText(ChangePasswordFragment.this.getResources().getString(R.string.empty_text));
                                    etNewPassword.setText(ChangePasswordFragment.this.getResources().getString(R.string.empty_text));
                                    etNewPasswordConfirm.setText(ChangePasswordFragment.this.getResources().getString(R.string.empty_text));
                                }
                            });
                } else {
                    // The old password is kept here, since only the new pair disagreed.
                    etNewPassword.setText("");
                    etNewPasswordConfirm.setText("");
                    Toast.makeText(ChangePasswordFragment.this.getActivity(), R.string.passwords_not_match, Toast.LENGTH_LONG).show();
                }
            }
        });
        return view;
    }
}
