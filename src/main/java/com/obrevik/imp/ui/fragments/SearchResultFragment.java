/*
 * Shows search results as an expandable list grouped into programs, persons and venues, skipping
 * any empty group. setSearchModel may be called before the fragment is attached: it always stores
 * the model, and builds the list only when the fragment is added, so onResume reapplies the stored
 * model. Clicking a child opens the detail screen for a person, program or venue when its position
 * is below the app's maximum search item count. A click at or beyond that count puts the whole
 * group's list on SearchActivity and replaces this fragment with SimpleSearchResultFragment.
 */
package com.obrevik.imp.ui.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.datamodels.event.EventModel;
import com.obrevik.imp.datamodels.person.PersonModel;
import com.obrevik.imp.datamodels.search.SearchModel;
import com.obrevik.imp.datamodels.venue.VenueContentModel;
import com.obrevik.imp.managers.UIManager;
import com.obrevik.imp.ui.activities.SearchActivity;
import com.obrevik.imp.ui.list.ExpandableListAdapterForSearchResult;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class SearchResultFragment extends Fragment implements
        ExpandableListView.OnChildClickListener {
    private ExpandableListView expListView;

    private SearchModel searchModel;

    /**
     * Maps each upper-cased group title to its item list. A LinkedHashMap keeps insertion order,
     * which onChildClick depends on to turn a group position back into a key.
     */
    private HashMap<String, List> searchData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_result, container, false);
        IMPApplication.changeLanguage(UIManager.getLanguage());
        expListView = (ExpandableListView) rootView
                .findViewById(R.id.expandable_result);
        expListView.setOnChildClickListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies whatever model was stored while the fragment was not yet added; with none
        // stored, nothing is built.
        setSearchModel(searchModel);
    }

    public void setSearchModel(SearchModel searchModel) {
        this.searchModel = searchModel;
        if (isAdded() && searchModel != null) {
            searchData = new LinkedHashMap<String, List>();

            // Only non-empty categories become groups, so there are zero to three groups, always
            // in program, person, venue order.
            if (searchModel.program != null
                    && searchModel.program.items.size() > 0) {
                searchData.put(
                        getString(R.string.map_programs).toUpperCase(),
                        searchModel.program.items);
            }
            if (searchModel.person != null
                    && searchModel.person.items.size() > 0) {
                searchData.put(getActivity().getResources().getString(R.string.map_persons)
                        .toUpperCase(), searchModel.person.items);
            }
            if (searchModel.venue != null
                    && searchModel.venue.items.size() > 0) {
                searchData.put(getString(R.string.map_venues).toUpperCase(),
                        searchModel.venue.items);
            }

            ExpandableListAdapterForSearchResult listAdapter = new ExpandableListAdapterForSearchResult(
                    getActivity(), searchData, IMPApplication.getMaxSearchItem());

            expListView.setAdapter(listAdapter);
            expListView.requestLayout();
            // The first group is expanded only when at least one group exists.
            if (expListView.getAdapter().getCount() > 0) {
                expListView.expandGroup(0);
            }

        }
    }

    private void showAllItems(List list) {
        ((SearchActivity) getActivity()).searchResultData = list;

        FragmentManager fm = getFragmentManager();
        SimpleSearchResultFragment simpleSearchResultFragment = new SimpleSearchResultFragment();
        // Adding to the back stack lets Back return to this grouped view.
        fm.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,
                                     R.anim.slide_in_right, R.anim.slide_out_left)
                .replace(R.id.content_frame, simpleSearchResultFragment)
                .addToBackStack(simpleSearchResultFragment.getClass().getName())
                .commit();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        // Relies on the key order matching group order. For example, with no person results, group
        // 1 is the venues group.
        String key = (String) searchData.keySet().toArray()[groupPosition];
        List list = searchData.get(key);
        if (list.get(childPosition) instanceof PersonModel) {
            // With a maximum of 5, positions 0 to 4 open a detail screen and position 5 or higher
            // opens the full list.
            if (childPosition < IMPApplication.getMaxSearchItem()) {
                PersonModel actorModel = (PersonModel) list.get(childPosition);
                Intent intent = UIManager
                        .getIntentForSingleTopActivity("com.obrevik.intent.action.ACTOR");
                intent.putExtra("actorId", actorModel.Actor_Id);
                startActivity(intent);
            } else {
                showAllItems(list);
            }
        } else if (list.get(childPosition) instanceof EventModel) {
            if (childPosition < IMPApplication.getMaxSearchItem()) {
                EventModel eventModel = (EventModel) list.get(childPosition);
                Intent intent = UIManager
                        .getIntentForSingleTopActivity("com.obrevik.intent.action.PROGRAM");
                intent.putExtra("programId", eventModel.NetProgram_Id);
                startActivity(intent);
            } else {
                showAllItems(list);
            }
        } else if (list.get(childPosition) instanceof VenueContentModel) {
            if (childPosition < IMPApplication.getMaxSearchItem()) {
                VenueContentModel venueModel = (VenueContentModel) list
                        .get(childPosition);
                Intent intent = UIManager
                        .getIntentForSingleTopActivity("com.obrevik.intent.action.VENUE");
                intent.putExtra("venueId", venueModel.ServerName);
                startActivity(intent);
            } else {
                showAllItems(list);
            }
        }

        // Returning false reports the click as not consumed, even when a screen was opened.
        return false;
    }
}
