package com.obrevik.imp.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.managers.UIManager;

/**
 * The search screen before a search: it tells how many characters start one.
 */
public class SearchFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IMPApplication.changeLanguage(UIManager.getLanguage());
        return inflater.inflate(R.layout.fragment_search, container, false);
    }
}
