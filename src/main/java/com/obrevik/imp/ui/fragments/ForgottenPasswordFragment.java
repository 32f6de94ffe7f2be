/*
 * Asks for an email address and sends it to the forgotten-password API call, then shows a
 * confirmation alert once the call succeeds. The field is read when the button is pressed, so the
 * text current at that moment is what gets sent.
 */
package com.obrevik.imp.ui.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.communication.common.CallbackBase;
import com.obrevik.imp.communication.common.IObreVikApi;
import com.obrevik.imp.datamodels.client.ClientTokenParamModel;
import com.obrevik.imp.datamodels.client.RegisterModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.UIManager;

/**
 * 
 * Use it to recover your password.
 * 
 * This fragment will be called to ask the email and will try to send an email to reset password
 * 
 */
public class ForgottenPasswordFragment extends Fragment
{
	/**
	 * Last submitted address; it is set on each button press, before the request is made.
	 */
	private String email;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_forgotten_password, container, false);
		IMPApplication.changeLanguage(UIManager.getLanguage());
		final EditText etEmail = (EditText) v.findViewById(R.id.etEmail);
		Button btnNewPassword = (Button) v.findViewById(R.id.btnNewPassword);

		/*
		 * Read the email, then call ForgottenPassword API
		 */
		btnNewPassword.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				email = etEmail.getText().toString();
				IObreVikApi api = ApiManager.getObreVikApi();
				// CallbackBase is given the wait-dialog text. Only success is handled here; other
				// outcomes are left to CallbackBase.
				api.forgotten_password(new ClientTokenParamModel(email), new CallbackBase<RegisterModel>(getActivity(), getTargetFragment(), getResources().getString(R.string.dialog_please_wait), true)
				{
					@Override
					public void onSuccess(RegisterModel registerModel)
					{
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
						alertDialog.setTitle(R.string.alert);
						alertDialog.setMessage(R.string.alert_email);
						// The OK button adds nothing to the dialog's own behaviour of closing when
						// a button is pressed.
						alertDialog.setNegativeButton(R.string.alert_ok, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int id)
							{
								return;
							}
						});
						alertDialog.create();
						alertDialog.show();
					}
				});
			}
		});

		return v;
	}
}
