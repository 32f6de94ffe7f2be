/*
 * Loads the signed-in user's profile into a form, lets the user edit it, and sends the whole form
 * back to the profile-edit API. onCreateView binds the views and then calls setData, which fills
 * each field from the server reply. The birth-date field opens a date picker whenever it gains
 * focus, and the picked date is written back into the field. The button sends every field in one
 * request after a phone-length check. On success the returned nickname is stored in ApiManager and
 * the screen closes if the fragment is still attached.
 */
package com.obrevik.imp.ui.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.communication.common.CallbackBase;
import com.obrevik.imp.communication.common.IObreVikApi;
import com.obrevik.imp.datamodels.client.ClientProfileModel;
import com.obrevik.imp.datamodels.client.ClientProfileParamModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.UIManager;
import com.obrevik.imp.ui.view.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class EditInformationFragment extends Fragment implements View.OnFocusChangeListener, DatePickerDialog.OnDateSetListener, View.OnClickListener, TextView.OnEditorActionListener {
    private static final String TIME_FORMAT = " 00:00:00";

    EditText etFirstName;
    EditText etLastName;
    EditText etNickName;
    EditText etBirthDate;
    EditText etCountry;
    EditText etRemark;
    EditText etCity;
    EditText etStreet;
    EditText etZip;
    EditText etPhone;
    EditText etCompany;
    CheckBox cbNewsletter;
    Button btnChange;
    /**
     * Set to the fragment itself in initView, so the picker reports back to onDateSet.
     */
    private DatePickerDialog.OnDateSetListener date;

    /**
     * Starts at the current date and keeps the last picked date, so the picker opens there; a
     * birth date loaded from the server does not change it.
     */
    private final Calendar myCalendar = Calendar.getInstance();
    private IObreVikApi api = ApiManager.getObreVikApi();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_profile, container, false);
        IMPApplication.changeLanguage(UIManager.getLanguage());

        initView(view);
        setData();

        return view;
    }

    private void initView(View view) {
        etFirstName = (EditText) view.findViewById(R.id.etFirstName);
        etFirstName.setOnEditorActionListener(this);

        etLastName = (EditText) view.findViewById(R.id.etLastName);
        etLastName.setOnEditorActionListener(this);

        etNickName = (EditText) view.findViewById(R.id.etNickName);
        etNickName.setOnEditorActionListener(this);

        etBirthDate = (EditText) view.findViewById(R.id.etBirthDate);
        etBirthDate.setOnEditorActionListener(this);

        // Focus on this field opens the date picker instead of relying on typing.
        etBirthDate.setOnFocusChangeListener(this);
        etBirthDate.setOnKeyListener(null);

        etCountry = (EditText) view.findViewById(R.id.etCountry);
        etCountry.setOnEditorActionListener(this);

        etCity = (EditText) view.findViewById(R.id.etCity);
        etCity.setOnEditorActionListener(this);

        etZip = (EditText) view.findViewById(R.id.etZip);
        etZip.setOnEditorActionListener(this);

        etStreet = (EditText) view.findViewById(R.id.etStreet);
        etStreet.setOnEditorActionListener(this);

        etPhone = (EditText) view.findViewById(R.id.etPhone);
        etPhone.setOnEditorActionListener(this);

        etCompany = (EditText) view.findViewById(R.id.etCompany);
        etCompany.setOnEditorActionListener(this);
        etRemark = (EditText) view.findViewById(R.id.etRemark);
        etRemark.setOnEditorActionListener(this);

        cbNewsletter = (CheckBox) view.findViewById(R.id.etNewsletter);

        btnChange = (Button) view.findViewById(R.id.btnChange);
        btnChange.setOnClickListener(this);

        // Must run before any focus change reaches onFocusChange, which passes this listener to
        // the picker.
        date = this;
    }

    /**
     * Asks for the profile by token and fills the form when the reply arrives. Each text field is
     * set only when its value is non-null, so null values leave the field as the layout defines
     * it. The newsletter box is always set from the reply.
     */
    private void setData() {
        api.get_client_profile(new ClientProfileParamModel(
                        ApiManager.getToken()),
                new CallbackBase<ClientProfileModel>(getActivity(),
                        getTargetFragment(),
                        getResources().getString(R.string.dialog_loading), true) {
                    @Override
                    public void onSuccess(ClientProfileModel clientProfileModel) {
                        if (clientProfileModel.firstname != null) {
                            etFirstName.setText(clientProfileModel.firstname);
                        }
                        if (clientProfileModel.lastname != null) {
                            etLastName.setText(clientProfileModel.lastname);
                        }
                        if (clientProfileModel.nickname != null) {
                            etNickName.setText(clientProfileModel.nickname);
                        }
                        if (clientProfileModel.birthdate != null) {
                            // The server value is parsed by Utils.stringToDate and shown as
                            // year-month-day, the same pattern onDateSet writes and onClick
                            // extends.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            etBirthDate.setText(sdf.format(Utils.stringToDate(clientProfileModel.birthdate)));
                        }
                        if (clientProfileModel.country != null) {
                            etCountry.setText(clientProfileModel.country);
                        }
                        if (clientProfileModel.city != null) {
                            etCity.setText(clientProfileModel.city);
                        }
                        if (clientProfileModel.zip != null) {
                            etZip.setText(clientProfileModel.zip);
                        }
                        if (clientProfileModel.street != null) {
                            etStreet.setText(clientProfileModel.street);
                        }
                        if (clientProfileModel.phone != null) {
                            etPhone.setText(clientProfileModel.phone);
                        }
                        if (clientProfileModel.company != null) {
                            etCompany.setText(clientProfileModel.company);
                        }
                        if (clientProfileModel.remark != null) {
                            etRemark.setText(clientProfileModel.remark);
                        }

                        cbNewsletter.setChecked(clientProfileModel.newsletter);

                    }
                });
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Runs only on gaining focus. Losing focus does nothing.
        if (hasFocus) {
            new DatePickerDialog(getActivity(), date, myCalendar
                    .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH)).show();
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
        myCalendar.set(Calendar.YEAR, year);
        // The picker gives a zero-based month and Calendar takes the same, so month index 0 is
        // shown as "01" by the pattern below.
        myCalendar.set(Calendar.MONTH, monthOfYear);
        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        etBirthDate.setText(sdf.format(myCalendar.getTime()));
        // Dropping focus means that focusing the field again fires onFocusChange and reopens the
        // picker.
        etBirthDate.clearFocus();
    }

    @Override
    public void onClick(View v) {
        // An empty phone is allowed, and so is any length of 6 or more. Lengths 1 to 5 are
        // rejected: for example "12345" shows the toast and nothing is sent, while "123456" goes
        // through.
        if (etPhone.getText().toString().length() < 6 && etPhone.getText().toString().length() > 0) {
            Toast.makeText(getActivity(), getResources().getString(R.string.toast_invalid_phone), Toast.LENGTH_SHORT).show();
        } else {
            // All fields are sent as they stand, with empty strings where the user left them
            // blank.
            api.edit_client_profile(new ClientProfileParamModel(
                            ApiManager.getToken(),
                            etFirstName.getText().toString(),
                            etLastName.getText().toString(),
                            etNickName.getText().toString(),
                            etCompany.getText().toString(),
                            etPhone.getText().toString(),
                            etRemark.getText().toString(),
                            cbNewsletter.isChecked(),
                            etCity.getText().toString(),
                            etZip.getText().toString(),
                            etStreet.getText().toString(),
                            etCountry.getText().toString(),
                            etBirthDate.getText().toString().equals("") ? "" : etBirthDate.getText().toString() + TIME_FORMAT),
                    new CallbackBase<ClientProfileModel>(getActivity(), getTargetFragment(), getResources().getString(R.string.dialog_please_wait), true) {
                        @Override
                        public void onSuccess(ClientProfileModel clientProfileModel) {
                            // The nickname comes from the server reply, not from the form field.
                            ApiManager.setNickName(clientProfileModel.nickname);
                            // The screen may be gone when the answer comes.
                            if (isAdded()) {
                                EditInformationFragment.this.getActivity().onBackPressed();
                            }
                        }
                    });
        }
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only a key event carrying ENTER is consumed, and it hides the keyboard. Editor actions
        // that arrive with a null event return false, so the default IME handling still runs.
        boolean handled = false;
        if (event != null) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                handled = true;
            }
        }
        return handled;
    }
}
