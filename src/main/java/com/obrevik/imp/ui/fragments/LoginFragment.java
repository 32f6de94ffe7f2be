/*
 * Signs a user in with email and password, then saves the session and closes the screen. onClick
 * copies the fields and calls login, which requests a token. When the token arrives, login
 * requests the profile for the nickname, stores token, user name and password in ApiManager, and
 * starts GCM registration. When registration finishes, ready requests the client's tickets and
 * saves them as JSON in internal storage under the user name. It then puts the "login" flag in
 * ObjectTransferManager and finishes the activity. The two links replace this fragment with the
 * forgotten-password or register screen and add it to the back stack.
 */
package com.obrevik.imp.ui.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.communication.common.CallbackBase;
import com.obrevik.imp.communication.common.IObreVikApi;
import com.obrevik.imp.datamodels.client.ClientProfileModel;
import com.obrevik.imp.datamodels.client.ClientProfileParamModel;
import com.obrevik.imp.datamodels.client.ClientTokenModel;
import com.obrevik.imp.datamodels.client.ClientTokenParamModel;
import com.obrevik.imp.datamodels.ticket.ClientTicketModel;
import com.obrevik.imp.datamodels.ticket.ClientTicketParamModel;
import com.obrevik.imp.gcm.GcmHelper;
import com.obrevik.imp.gcm.GcmListener;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.ObjectTransferManager;
import com.obrevik.imp.managers.UIManager;
import com.obrevik.imp.ui.view.Utils;

public class LoginFragment extends Fragment implements View.OnClickListener {

    private EditText etEmail;
    private EditText etPassword;

    private IObreVikApi api = ApiManager.getObreVikApi();

    /**
     * Copied from the fields when Sign in is tapped, so the callbacks store the values that were
     * sent even if the fields change afterwards.
     */
    private String email;
    private String password;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        IMPApplication.changeLanguage(UIManager.getLanguage());

        initView(view);

        return view;
    }

    private void initView(View v) {
        final Button btnSignin = (Button) v.findViewById(R.id.btnSignin);
        final TextView tvForgottenPassword = (TextView) v.findViewById(R.id.tvForgottenPassword);
        final TextView tvRegister = (TextView) v.findViewById(R.id.tvRegister);
        etEmail = (EditText) v.findViewById(R.id.etEmail);
        etPassword = (EditText) v.findViewById(R.id.etPassword);

        btnSignin.setOnClickListener(this);
        tvForgottenPassword.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
    }

    private void login() {
        // Token request; the rest of the sign-in runs only after it succeeds.
        api.get_token(new ClientTokenParamModel(email, password), new CallbackBase<ClientTokenModel>(getActivity(), getTargetFragment(), getResources().getString(R.string.dialog_loading), true) {
            @Override
            public void onSuccess(ClientTokenModel clientTokenModel) {
                // The answer may come after the screen was left, which leaves the sign-in.
                if (!isAdded()) {
                    return;
                }
                // The nickname is stored whenever this answer comes; nothing below waits for it.
                api.get_client_profile(new ClientProfileParamModel(clientTokenModel.token), new CallbackBase<ClientProfileModel>(LoginFragment.this.getActivity(), LoginFragment.this.getTargetFragment(), LoginFragment.this.getResources().getString(R.string.dialog_loading), true) {
                    @Override
                    public void onSuccess(ClientProfileModel clientProfileModel) {
                        ApiManager.setNickName(clientProfileModel.nickname);
                    }
                });
                // The token is stored before registration starts, because ready later reads it
                // back through ApiManager.getToken() for the tickets request.
                ApiManager.setToken(clientTokenModel.token);
                ApiManager.setUserName(email);
                ApiManager.setPassword(password);
                // The listener is set before registration starts, so the finish callback has a
                // receiver.
                GcmHelper.setCallback(new GcmListener() {
                    @Override
                    public void onGcmRegistrationFinished(boolean success) {
                        // A screen left meanwhile is gone already; the login above stays.
                        if (!isAdded()) {
                            return;
                        }
                        // A failed registration only shows a message; the sign-in still goes on
                        // through ready.
                        if (!success) {
                            Toast.makeText(LoginFragment.this.getActivity(), LoginFragment.this.getResources().getString(R.string.gcm_general_error), Toast.LENGTH_SHORT).show();
                        }
                        ready();
                    }
                });
                GcmHelper.startGcmRegistration(LoginFragment.this.getActivity());
            }
        });
    }

    private void ready() {
        // The application context is captured so the write in onSuccess does not depend on the
        // activity, which is finished a few lines below.
        final Context context = getActivity().getApplicationContext();
        ApiManager.getObreVikApi().get_client_tickets(new ClientTicketParamModel(ApiManager.getToken()), new CallbackBase<ClientTicketModel>(getActivity(), getResources().getString(R.string.dialog_loading), false) {
            @Override
            public void onSuccess(ClientTicketModel clientTicketModel) {
                // The file is named after the user name, the same key MyFutureTicketsFragment
                // reads when it has no network.
                Utils.writeToInternalStorage(context, ApiManager.getUserName(), new Gson().toJson(clientTicketModel), context.getString(R.string.save_ticket_exception));
            }
        });
        // Runs right after the tickets request is sent, without waiting for its answer.
        ObjectTransferManager.putObject("login", true);
        getActivity().finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSignin:
                // The values are read at tap time; login and its callbacks use these fields.
                email = etEmail.getText().toString();
                password = etPassword.getText().toString();
                login();
                break;

            case R.id.tvForgottenPassword:
                ForgottenPasswordFragment forgottenPasswordFragment = new ForgottenPasswordFragment();
                // The back stack entry lets Back return to this sign-in screen.
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                        .replace(R.id.content_frame, forgottenPasswordFragment)
                        .addToBackStack(forgottenPasswordFragment.getClass().toString())
                        .commit();
                break;

            case R.id.tvRegister:
                RegisterFragment registerFragment = new RegisterFragment();
                Bundle bundle = new Bundle();
                // The typed email is passed to the register screen as its "email" argument.
                bundle.putString("email", etEmail.getText().toString());
                registerFragment.setArguments(bundle);
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                        .replace(R.id.content_frame, registerFragment)
                        .addToBackStack(registerFragment.getClass().toString())
                        .commit();
                break;
        }
    }
}
