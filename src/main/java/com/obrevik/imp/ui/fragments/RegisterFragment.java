/*
 * Registers a new account from an email and a password typed twice. The email field is prefilled
 * from the "email" argument. The button handler compares the two password fields; on a match it
 * copies the email and password into fields and sends the registration, and on success shows a
 * toast and opens the main screen. login() chains a token request, a profile request for the
 * nickname and push registration, storing the token, user name and password in ApiManager along
 * the way. login() reads api, which is assigned only in register(), so register() must have run
 * first.
 */
package com.obrevik.imp.ui.fragments;

import android.app.Fragment;
import android.content.Intent;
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
import com.obrevik.imp.datamodels.client.ClientTokenModel;
import com.obrevik.imp.datamodels.client.ClientTokenParamModel;
import com.obrevik.imp.datamodels.client.RegisterModel;
import com.obrevik.imp.gcm.GcmHelper;
import com.obrevik.imp.gcm.GcmListener;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.UIManager;

public class RegisterFragment extends Fragment implements View.OnClickListener {

	private EditText etEmail, etPassword, etPasswordConfirm;
	private String email, password;
	private IObreVikApi api;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_register, container,
				false);
		IMPApplication.changeLanguage(UIManager.getLanguage());
		initView(view);
		setEmail();
		return view;
	}

	private void initView(View view) {
		Button btnRegister = (Button) view.findViewById(R.id.btnSignin);
		etEmail = (EditText) view.findViewById(R.id.etEmail);
		etPassword = (EditText) view.findViewById(R.id.etPassword);
		etPasswordConfirm = (EditText) view.findViewById(R.id.etPasswordConfirm);
		btnRegister.setOnClickListener(this);
	}

	/**
	 * An empty "email" argument leaves the field as the layout defines it; any other value is
	 * copied into it.
	 */
	private void setEmail() {
		email = getArguments().getString("email");
		if (!email.equals("")) {
			etEmail.setText(email);
		}
	}
	
	private void register() {
		api = ApiManager.getObreVikApi();
		api.register_client(new ClientTokenParamModel(email, password),
                            new CallbackBase<RegisterModel>(getActivity(), getTargetFragment(),
                                                            getResources().getString(R.string.dialog_please_wait), true) {
                                    @Override
                                    public void onSuccess(RegisterModel registerModel) {
                                    	// The answer may come after the screen is gone.
                                    	if (!isAdded()) {
                                    		return;
                                    	}
                                    	Toast.makeText(getActivity(), R.string.register_success, Toast.LENGTH_LONG).show();
                                    	Intent intent = UIManager
                                    					.getIntentForSingleTopActivity("com.obrevik.intent.action.MAIN");
										startActivity(intent);
                                    }
                                    
                            });
	}
	
	@Override
	public void onClick(View v) {
		// The two password fields must match exactly as typed, including case and spaces.
		if (etPassword.getText().toString().equals(
				etPasswordConfirm.getText().toString())){
			email = etEmail.getText().toString();
			password = etPassword.getText().toString();
			register();
		} else {
			// On a mismatch both password fields are cleared so the user retypes them, while the
			// email stays.
			etPassword.setText("");
			etPasswordConfirm.setText("");
			Toast.makeText(getActivity(), R.string.register_password_error, Toast.LENGTH_LONG).show();
		}
	}
	
	public void login() {
		api.get_token(new ClientTokenParamModel(email, password),
                      new CallbackBase<ClientTokenModel>(getActivity(), getTargetFragment(),
                                                         getResources().getString(R.string.dialog_loading), true) {
                              @Override
                              public void onSuccess(ClientTokenModel clientTokenModel) {
                                 // The profile request only fills in the nickname. The token, user
                                 // name and password below are stored straight away, without
                                 // waiting for it.
                                 api.get_client_profile(new ClientProfileParamModel(clientTokenModel.token),
                                                        new CallbackBase<ClientProfileModel>(getActivity(), getTargetFragment(), 
                                                         getResources().getString(R.string.dialog_loading), true) {
                                                 @Override
                                                 public void onSuccess(ClientProfileModel clientProfileModel) {
                                                 		ApiManager.setNickName(clientProfileModel.nickname);
                                                 	}
	                                             }
                            						);
                              	ApiManager.setToken(clientTokenModel.token);
                              	ApiManager.setUserName(email);
                              	ApiManager.setPassword(password);
                              	
                              	// The listener is set before registration starts so that the
                              	// result is reported to it; only a failure is shown, as a short
                              	// toast.
                              	GcmHelper.setCallback(new GcmListener() {
							        	@Override
							        	public void onGcmRegistrationFinished(boolean result) {
							        		if (!result) {
							        			Toast.makeText(getActivity(), getResources().getString(R.string.gcm_general_error), Toast.LENGTH_SHORT).show();
							        		}
							        	}
							        });
								GcmHelper.startGcmRegistration(getActivity());
                          }
                      });
	}
	
}
