/*
 * Shows the signed-in user's favorites in an expandable list, with up to three groups (programs,
 * persons, venues) filled from the lists in a FavoriteContainerModel. onCreateView finds the views
 * and builds an adapter that wraps the listData map. onResume shows either the login prompt or the
 * favorites panel and then fetches favorites. A successful fetch refills listData in place and
 * notifies the adapter. Pulling to refresh, and a successful delete from a row's remove icon, both
 * refetch with a forced cache refresh. The adapter and the click handlers find a group by its
 * position in the map's key order.
 */
package com.obrevik.imp.ui.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.communication.common.CallbackBase;
import com.obrevik.imp.communication.common.IObreVikApi;
import com.obrevik.imp.communication.common.RefreshCallback;
import com.obrevik.imp.datamodels.favorite.FavoriteContainerModel;
import com.obrevik.imp.datamodels.favorite.FavoriteModel;
import com.obrevik.imp.datamodels.favorite.GetFavoriteParamModel;
import com.obrevik.imp.datamodels.favorite.ModifyFavoriteParamModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.PictureManager;
import com.obrevik.imp.managers.UIManager;
import com.obrevik.imp.ui.Constants;
import com.obrevik.imp.ui.list.ExpListAdapter;
import com.obrevik.imp.ui.view.FixedRatioImageView;
import com.obrevik.imp.ui.view.ImageHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class FavoritesFragment extends Fragment {
    /**
     * A LinkedHashMap keeps insertion order, so a group position used as an index into
     * keySet().toArray() gives the groups in the order createList added them. The adapter holds
     * this same instance, which is why createList clears and refills it rather than replacing it.
     */
    private final HashMap<String, List<FavoriteModel>> listData = new LinkedHashMap<String, List<FavoriteModel>>();
    ExpandableListView expListView;
    private LinearLayout llFav;
    private LinearLayout llLogin;
    private TextView tvNoFavs;
    private ExpListAdapter listAdapter;
    private FavoriteContainerModel favoriteContainerModel;
    private IObreVikApi api = ApiManager.getObreVikApi();
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);

        IMPApplication.changeLanguage(UIManager.getLanguage());
        initSwipeRefresh(view);
        initViews(view);
        // createView uses expListView, which initViews sets, so the order of these calls matters.
        createView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Visibility is chosen again on every resume, so a change in login state since the last
        // resume shows up when the fragment returns.
        if (ApiManager.isUserIn()) {
            llLogin.setVisibility(View.GONE);
            llFav.setVisibility(View.VISIBLE);
        } else {
            llLogin.setVisibility(View.VISIBLE);
            llFav.setVisibility(View.GONE);
        }
        // The fetch runs whatever the login state, and without the force-refresh flag.
        getFavorites(false);
    }

    private void getFavorites(boolean forceRefresh) {
        if (forceRefresh) {
            // Flags the "get_favorites" entry in the cache configuration before the request is
            // made.
            ApiManager.getCacheConfiguration().setForceRefresh("get_favorites");
        }


        api.get_favorites(new GetFavoriteParamModel(Constants.FAVORITEPARAM_IS_FULL, ApiManager.getToken()),
                new CallbackBase<FavoriteContainerModel>(getActivity(), getTargetFragment(), new RefreshCallback() {
                    @Override
                    public void setRefreshing(boolean refreshing) {
                        mSwipeRefreshLayout.setRefreshing(refreshing);
                    }
                }) {
                    @Override
                    public void onSuccess(FavoriteContainerModel favModel) {
                        // The response can arrive after the fragment is detached, and then
                        // getString in createList would throw, so the result is dropped.
                        if (isAdded()) {
                            favoriteContainerModel = favModel;
                            createList();
                            // createList changes the map the adapter already wraps, so this
                            // notification is what redraws the list.
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    private void initViews(View view) {
        expListView = (ExpandableListView) view.findViewById(R.id.expandable_favorites);
        llFav = (LinearLayout) view.findViewById(R.id.ll_fav);
        llLogin = (LinearLayout) view.findViewById(R.id.ll_login_request);
        tvNoFavs = (TextView) view.findViewById(R.id.tv_no_favs);
    }

    private void initSwipeRefresh(View v) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.fragment_favorites_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no network the spinner is stopped at once, but the forced fetch is still
                // made.
                if (!ApiManager.checkNetwork()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                getFavorites(true);
            }
        });
        mSwipeRefreshLayout.setColorSchemeResources(R.color.color_primary);
    }

    private void createView() {
        if (listData != null) {
            // Group rows use the search-result group layout and child rows use listitem_all_in.
            // The group keys are localized strings.
            listAdapter = new ExpListAdapter<String, FavoriteModel>(getActivity(), listData, R.layout.listgroup_search_result, R.layout.listitem_all_in) {

                @Override
                protected Object initChildViewHolder(View view) {
                    // Group and Child are inner classes, so each needs an enclosing ViewHolder
                    // instance to be created.
                    ViewHolder.Child viewHolderChild = new ViewHolder().new Child();
                    viewHolderChild.tvTitle = (TextView) view.findViewById(R.id.tvListItemTitle);
                    viewHolderChild.ivGradient = (FixedRatioImageView) view.findViewById(R.id.ivGradient);
                    viewHolderChild.ivPreview = (FixedRatioImageView) view.findViewById(R.id.ivListItemImage);
                    viewHolderChild.ivPreview.setTargetRatio(Constants.pictureRatio);
                    viewHolderChild.ivGradient.setTargetRatio(Constants.pictureRatio);
                    viewHolderChild.tvSubtitle = (TextView) view.findViewById(R.id.tvListItemSubtitle);
                    viewHolderChild.ivRemove = (ImageView) view.findViewById(R.id.ivRemove);
                    return viewHolderChild;
                }

                @Override
                protected Object initGroupViewHolder(View view) {
                    ViewHolder.Group viewHolderGroup = new ViewHolder().new Group();
                    viewHolderGroup.tvGroupTitle = (TextView) view.findViewById(R.id.tvGroupTitle);
                    viewHolderGroup.tvCountPrograms = (TextView) view.findViewById(R.id.tv_search_result_count);
                    return viewHolderGroup;
                }

                @Override
                protected void setupGroupViewsInViewHolder(Object viewHolder, String group) {
                    // The count comes from the size of that group's list, so a group holding 3
                    // favorites shows "3".
                    String countProgram = Integer.valueOf(listData.get(group).size()).toString();
                    ViewHolder.Group vhGroup = (ViewHolder.Group) viewHolder;
                    vhGroup.tvGroupTitle.setText(group.toUpperCase());
                    vhGroup.tvCountPrograms.setText(countProgram);
                }

                @Override
                protected void setupChildViewsInViewHolder(Object viewHolder, FavoriteModel child, int groupPosition) {
                    ViewHolder.Child vhChild = (ViewHolder.Child) viewHolder;
                    // The remove icon is tinted with the primary color on every bind.
                    vhChild.ivRemove.setImageDrawable(ImageHelper
                            .setColorOnDrawable(
                                    getResources().getDrawable(R.drawable.remove_from_list),
                                    getResources().getColor(R.color.color_primary)));

                    vhChild.ivRemove.setVisibility(View.VISIBLE);
                    // The group key is found by its position in the map's insertion order. For
                    // example, with no persons, position 1 is the venues group.
                    String key = (String) listData.keySet().toArray()[groupPosition];
                    // A new click listener is attached on each bind and replaces the one on a
                    // recycled row. The type string sent to the delete call depends on which group
                    // the row is in.
                    if (key.equals(getString(R.string.map_programs))) {
                        removeFavorite(vhChild.ivRemove, Integer.toString(child.Id), "program");
                    } else if (key.equals(getString(R.string.map_persons))) {
                        removeFavorite(vhChild.ivRemove, Integer.toString(child.Id), "actor");
                    } else if (key.equals(getString(R.string.map_venues))) {
                        removeFavorite(vhChild.ivRemove, Integer.toString(child.Id), "venue");
                    }

                    String url = null;
                    // An empty image string is turned into a null URL.
                    if (child.Image.equals("")) {
                        url = null;
                    } else {
                        url = child.Image;
                    }
                    String title = child.Name;


                    String time = null;

                    ImageHelper.setGradientOnDrawable(vhChild.ivGradient, getActivity());
                    vhChild.tvTitle.setText(title);
                    if (time == null) {
                        vhChild.tvSubtitle.setVisibility(View.GONE);
                        ImageHelper.setGradientOnDrawableOneRow(vhChild.ivGradient, getActivity());
                    } else {
                        vhChild.tvSubtitle.setText(time);
                        ImageHelper.setGradientOnDrawable(vhChild.ivGradient, getActivity());
                    }
                    vhChild.ivPreview.setVisibility(View.VISIBLE);
                    // The screen width is appended straight onto the URL string before it is
                    // passed to the image loader.
                    PictureManager.getUIL().displayImage(url + ApiManager.getScreenSizeWidth(), vhChild.ivPreview, PictureManager.getDIO());

                }
            };


            expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    Intent intent;
                    // This uses the same position-to-key lookup as the adapter, so both depend on
                    // createList's insertion order.
                    String key = (String) listData.keySet().toArray()[groupPosition];
                    FavoriteModel favoriteModel = listData.get(key).get(childPosition);
                    if (key.equals(getString(R.string.map_programs))) {
                        intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.PROGRAM");
                        intent.putExtra("programId", Integer.toString(favoriteModel.Id));
                        FavoritesFragment.this.startActivity(intent);
                    } else if (key.equals(getString(R.string.map_persons))) {
                        intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.ACTOR");
                        intent.putExtra("actorId", Integer.toString(favoriteModel.Id));
                        FavoritesFragment.this.startActivity(intent);
                    } else {
                        intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.VENUE");
                        // Venues are opened by Name under the "venueId" extra, while programs and
                        // actors pass their numeric Id as a string.
                        intent.putExtra("venueId", favoriteModel.Name);
                        FavoritesFragment.this.startActivity(intent);
                    }
                    // Returning false reports the click as not consumed.
                    return false;
                }
            });
            expListView.setAdapter(listAdapter);
        }
    }

    /**
     * Only attaches a listener here; the delete request is sent when the icon is tapped. A
     * successful delete triggers a forced refetch, which rebuilds the whole list, and a failed one
     * shows a long toast.
     */
    public void removeFavorite(ImageView ivDeleteButton, String id, final String type) {
        ivDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                api.delete_favorite(new ModifyFavoriteParamModel(ApiManager.getToken(), type, id),
                        new CallbackBase<FavoriteContainerModel>(getActivity(), getTargetFragment(), getResources().getString(R.string.dialog_loading), true) {
                            @Override
                            public void onSuccess(FavoriteContainerModel favoriteModel) {
                                getFavorites(true);
                            }

                            @Override
                            public void onFailed(int errorCode, List params) {
                                Toast.makeText(getActivity(), R.string.unsuccessful_operation, Toast.LENGTH_LONG).show();
                            }
                        });
            }
        });
    }

    /**
     * Rebuilds listData from favoriteContainerModel and adds a group only when its list is
     * non-empty, in the order programs, persons, venues. For example, with 0 programs, 2 actors
     * and 1 venue there are two groups, persons at position 0 and venues at position 1. The
     * empty-state text is shown when the model is null or all three lists are empty.
     */
    private void createList() {
        listData.clear();
        if (favoriteContainerModel != null
                && (favoriteContainerModel.NetProgram_Ids.size() != 0
                || favoriteContainerModel.Actor_Ids.size() != 0
                || favoriteContainerModel.Venue_Ids.size() != 0)) {
            tvNoFavs.setVisibility(View.GONE);
            if (favoriteContainerModel.NetProgram_Ids.size() > 0)
                listData.put(getString(R.string.map_programs), favoriteContainerModel.NetProgram_Ids);
            if (favoriteContainerModel.Actor_Ids.size() > 0)
                listData.put(getString(R.string.map_persons), favoriteContainerModel.Actor_Ids);
            if (favoriteContainerModel.Venue_Ids.size() > 0)
                listData.put(getString(R.string.map_venues), favoriteContainerModel.Venue_Ids);
        } else {
            tvNoFavs.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The holders returned by the init methods are stored by the adapter and cast back to Group or
     * Child in the setup methods.
     */
    private static class ViewHolder {

        public class Group extends ViewHolder {

            public TextView tvGroupTitle;
            public TextView tvCountPrograms;
        }


        public class Child extends ViewHolder {

            public FixedRatioImageView ivPreview;
            public FixedRatioImageView ivGradient;
            public TextView tvTitle;
            public TextView tvSubtitle;
            public ImageView ivRemove;
        }
    }
}
