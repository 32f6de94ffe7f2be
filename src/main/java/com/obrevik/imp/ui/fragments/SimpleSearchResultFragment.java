/*
 * Shows the search results held in the host SearchActivity's searchResultData list as rows with an
 * image, a title and a subtitle, and opens a detail screen when a row is tapped. onCreateView
 * inflates the layout, applies the language and takes the list reference. onActivityCreated then
 * wraps that list in a CustomListAdapter whose callbacks fill each row by testing the item's
 * runtime type: PersonModel, EventModel or VenueContentModel. The adapter and onItemClick both
 * read the same list by position, so list indices must match row positions. The host activity has
 * to be a SearchActivity, or the cast in onCreateView throws.
 */
package com.obrevik.imp.ui.fragments;

import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.datamodels.event.EventModel;
import com.obrevik.imp.datamodels.person.PersonModel;
import com.obrevik.imp.datamodels.venue.VenueContentModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.PictureManager;
import com.obrevik.imp.managers.UIManager;
import com.obrevik.imp.ui.Constants;
import com.obrevik.imp.ui.activities.SearchActivity;
import com.obrevik.imp.ui.list.CustomListAdapter;
import com.obrevik.imp.ui.view.FixedRatioImageView;
import com.obrevik.imp.ui.view.ImageHelper;

import java.util.List;

/**
 * This class represents the fragment for showing the search results for VenueContentModel-, PersonModel-
 * and EventModel-Objects.
 *
 * @param <T> the object type PersonModel, VenueContentModel or EventModel for the list.
 */
public class SimpleSearchResultFragment<T> extends ListFragment implements AdapterView.OnItemClickListener {
    /**
     * The host activity's result list itself, taken by reference in onCreateView; row setup and
     * click handling both index into it.
     */
    private List<T> list;
    /**
     * Raw-typed; built in setListAdapterWithViewHolder just before it is attached.
     */
    private CustomListAdapter listAdapter;

    /**
     * Method for initiating a view.
     *
     * @param inflater LayoutInflater
     * @param container ViewGroup
     * @param savedInstanceState Bundle
     * @return the view for the fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_simple_search_result, container, false);
        // Switches the app language to the one UIManager reports before any row text is set.
        IMPApplication.changeLanguage(UIManager.getLanguage());
        // The list is taken here so it is already set when onActivityCreated builds the adapter
        // from it.
        list = ((SearchActivity) getActivity()).searchResultData;
        return rootView;
    }

    /**
     * Method for initiating the activity.
     *
     * @param savedInstanceState Bundle
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The null-adapter step runs only on first creation; the adapter build and listener below
        // run in both cases, so the adapter is always rebuilt from the current list.
        if (savedInstanceState == null) {
            setListAdapter(null);
            getListView().setOnItemClickListener(this);
        }
        setListAdapterWithViewHolder();
        setListAdapter(listAdapter);

        getListView().setOnItemClickListener(this);
    }

    /**
     * This method starts a new activity depending on what model is clicked in the list.
     *
     * @param parent AdapterView<?>
     * @param view View
     * @param position int
     * @param id long
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The type comes from the adapter's item while the model is read from list, so this relies
        // on both holding the same items in the same order; rows of any other type do nothing.
        if (parent.getItemAtPosition(position) instanceof PersonModel) {
            PersonModel actorModel = (PersonModel) list.get(position);

            Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.ACTOR");
            // Each target screen gets its own extra key: "actorId", "programId" or "venueId".
            intent.putExtra("actorId", actorModel.Actor_Id);
            startActivity(intent);
        } else if (parent.getItemAtPosition(position) instanceof EventModel) {
            EventModel eventModel = (EventModel) list.get(position);

            Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.PROGRAM");
            intent.putExtra("programId", eventModel.NetProgram_Id);
            startActivity(intent);
        } else if (parent.getItemAtPosition(position) instanceof VenueContentModel) {
            VenueContentModel venueModel = (VenueContentModel) list.get(position);

            Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.VENUE");
            // The venue screen receives ServerName as its "venueId" value.
            intent.putExtra("venueId", venueModel.ServerName);
            startActivity(intent);
        }
    }

    /**
     * Set the custom list adapter with a view holder and initialize all views in the view holder.
     */
    private void setListAdapterWithViewHolder() {
        // initViewHolder looks up a row's views and setupViewsInViewHolder fills them for a given
        // position.
        listAdapter = new CustomListAdapter<T>(getActivity(), list, R.layout.listitem_all_in) {

            @Override
            protected Object initViewHolder(View view) {
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.ivGradient = (FixedRatioImageView) view.findViewById(R.id.ivGradient);
                viewHolder.ivImage = (FixedRatioImageView) view.findViewById(R.id.ivListItemImage);
                // Both image views get the same target ratio, so the gradient and the picture keep
                // the same shape.
                viewHolder.ivImage.setTargetRatio(Constants.pictureRatio);
                viewHolder.ivGradient.setTargetRatio(Constants.pictureRatio);
                viewHolder.tvTitle = (TextView) view.findViewById(R.id.tvListItemTitle);
                viewHolder.tvSubtitle = (TextView) view.findViewById(R.id.tvListItemSubtitle);
                return viewHolder;
            }

            @Override
            protected void setupViewsInViewHolder(Object viewHolder, int position, View view) {
                ViewHolder vh = (ViewHolder) viewHolder;

                ImageHelper.setGradientOnDrawable(vh.ivGradient, getActivity());

                // These stay null for an item of none of the three types.
                String url = null;
                String title = null;
                String subTitle = null;
                T item = list.get(position);
                if (item instanceof PersonModel) {
                    PersonModel personModel = (PersonModel) list.get(position);
                    // Last name, a space, then first name; person rows get an empty subtitle.
                    title = String.format("%s %s", personModel.LastName, personModel.FirstName);
                    subTitle = "";
                    // The URL is taken only when default_image exists and its toString() is not
                    // empty; otherwise url stays null.
                    if (personModel.default_image != null && !personModel.default_image.toString().equals("")) {
                        url = personModel.default_image.url;
                    }
                } else if (list.get(position) instanceof EventModel) {
                    EventModel eventModel = (EventModel) list.get(position);
                    url = eventModel.ThumbURL;
                    title = eventModel.Name;
                    subTitle = eventModel.VenueName;
                } else if (list.get(position) instanceof VenueContentModel) {
                    VenueContentModel venueContentModel = (VenueContentModel) list.get(position);
                    url = venueContentModel.default_image.url;
                    title = venueContentModel.ServerName;
                    subTitle = venueContentModel.City;
                }
                // The screen width is appended as text to the end of the URL, so a width of 1080
                // adds "1080".
                PictureManager.getUIL().displayImage(url + ApiManager.getScreenSizeWidth(), vh.ivImage, PictureManager.getDIO());

                vh.tvTitle.setText(title);
                vh.tvSubtitle.setText(subTitle);
            }
        };
    }

    /**
     * The view holder for the list adapter.
     */
    private static class ViewHolder {
        /**
         * Filled once in initViewHolder and reused each time the row is set up; ivGradient gets
         * the gradient from ImageHelper and ivImage the loaded picture.
         */
        public FixedRatioImageView ivGradient;
        public FixedRatioImageView ivImage;
        public TextView tvTitle;
        public TextView tvSubtitle;
    }
}
