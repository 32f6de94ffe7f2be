/*
 * Shows the profile menu, whose rows are the strings of the myprofile array resource, and routes
 * each tap by comparing the tapped row's text with localized menu labels. The language entry works
 * for everyone. Every other entry needs a login token; without one, a login request dialog is
 * created instead. The chosen entry either replaces the content frame with another fragment,
 * animated and added to the back stack, or starts a single-top activity by intent action.
 */
package com.obrevik.imp.ui.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.UIManager;
import com.obrevik.imp.ui.dialog.LoginRequestDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyProfileFragment extends Fragment implements AdapterView.OnItemClickListener {
    private TextView tvHeader;
    private ListView menuList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myprofile, container, false);
        // Applies the language chosen in the app before the header and menu strings are read in
        // setViews.
        IMPApplication.changeLanguage(UIManager.getLanguage());
        initViews(view);
        setViews();

        return view;
    }

    /**
     * This method initializes views.
     *
     * @param view the view which contains the components.
     */
    private void initViews(View view) {
        tvHeader = (TextView) view.findViewById(R.id.tv_listgroup_information);
        menuList = (ListView) view.findViewById(R.id.lv_myprofile);
    }

    /**
     * This method sets views on the profile fragment.
     */
    private void setViews() {
        // The header is shown in capitals whatever the case of the my_profile string.
        tvHeader.setAllCaps(true);
        tvHeader.setText(R.string.my_profile);
        String[] menus = getResources().getStringArray(R.array.myprofile);
        List<String> navDrawerItems = new ArrayList<>();
        Collections.addAll(navDrawerItems, menus);
        // An ArrayAdapter given only a layout id needs row_myprofile to be a TextView, which
        // onItemClick relies on when it casts the row.
        ListAdapter adapter = new ArrayAdapter<>(getActivity(), R.layout.row_myprofile, navDrawerItems);
        menuList.setAdapter(adapter);
        menuList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TextView option = (TextView) view;
        String optionString = option.getText().toString();
        // Matching is by displayed text, so the menu array and these label strings must resolve to
        // the same words. When the user is logged in, a row whose text matches no label does
        // nothing.
        if (optionString.equals(getString(R.string.menu_language))) {
            changeLanguage(optionString);
        } else {
            // A null token means no logged-in user; every entry except language then leads only to
            // the login dialog.
            if (ApiManager.getToken() != null) {
                if (optionString.equals(getString(R.string.menu_change_data))) {
                    changeUserDataFragment();
                } else if (optionString.equals(getString(R.string.menu_change_password))) {
                    changeUserPasswordFragment();
                } else if (optionString.equals(getString(R.string.menu_ratings))) {
                    changeMyRatingFragment();
                } else if (optionString.equals(getString(R.string.menu_watched_favorites))) {
                    Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.FAVORITE");
                    startActivity(intent);
                } else if (optionString.equals(getString(R.string.menu_tickets))) {
                    Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.TICKETS");
                    startActivity(intent);
                } else if (optionString.equals(getString(R.string.menu_notifications))) {
                    Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.NOTIFICATIONS");
                    startActivity(intent);
                }
            } else {
                new LoginRequestDialog(getActivity());
            }
        }
    }

    /**
     * This method opens the fragment for ratings when user clicks on the ratings item.
     */
    private void changeMyRatingFragment() {
        MyRatingFragment myRatingFragment = new MyRatingFragment();
        // The four animations are enter, exit and the reverse pair used when popping back. The
        // back stack entry is named after the fragment class, and the same pattern is used by the
        // other menu transactions.
        getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left).replace(R.id.content_frame, myRatingFragment).addToBackStack(myRatingFragment.getClass().getName()).commit();
    }

    /**
     * This method opens the fragment for change user password when user clicks on the change password item.
     */
    private void changeUserPasswordFragment() {
        ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();
        getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left).replace(R.id.content_frame, changePasswordFragment).addToBackStack(changePasswordFragment.getClass().getName()).commit();
    }

    /**
     * This method opens the fragment for user data when user clicks on the change data item.
     */
    private void changeUserDataFragment() {
        EditInformationFragment editInformationFragment = new EditInformationFragment();
        getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left).replace(R.id.content_frame, editInformationFragment).addToBackStack(editInformationFragment.getClass().getName()).commit();
    }

    /**
     * This method opens the fragment for change language when user clicks on the language item.
     */
    private void changeLanguage(String optionString) {
        // Proceeds only when the passed text is the language label, which onItemClick has already
        // checked.
        if (optionString.equals(getString(R.string.menu_language))) {
            ChangeLanguageFragment changeLanguageFragment = new ChangeLanguageFragment();
            getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left).replace(R.id.content_frame, changeLanguageFragment).addToBackStack(changeLanguageFragment.getClass().getName()).commit();
        }
    }

}
