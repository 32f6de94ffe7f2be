/*
 * Lists the client's ratings in an expandable list, with one group per rated item name and that
 * item's rating as its single child. Each resume requests the ratings from the server. On success,
 * if the fragment is still added, createView rebuilds listData through createList and sets a new
 * ExpListAdapter on the list. Tapping a child opens the program or venue screen, chosen by the
 * rating's ItemType. listData is shared by createList, the adapter and the child click handler,
 * and its insertion order is what maps group positions back to keys.
 */
package com.obrevik.imp.ui.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.communication.common.CallbackBase;
import com.obrevik.imp.communication.common.IObreVikApi;
import com.obrevik.imp.datamodels.rating.ClientRatingParamModel;
import com.obrevik.imp.datamodels.rating.CommentsModel;
import com.obrevik.imp.datamodels.rating.GetClientRatingsModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.UIManager;
import com.obrevik.imp.ui.list.ExpListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class MyRatingFragment extends Fragment {
    /**
     * LinkedHashMap keeps the groups in the order the comments arrive, which onChildClick relies
     * on when it turns a group position into a key.
     */
    private final HashMap<String, List<CommentsModel>> listData = new LinkedHashMap<>();
    /**
     * Root view kept from onCreateView, so that createView can find the list once the server
     * answers.
     */
    View view;
    private GetClientRatingsModel clientRatingsModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_ratings, container, false);
        IMPApplication.changeLanguage(UIManager.getLanguage());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        IObreVikApi api = ApiManager.getObreVikApi();
        // Runs on every resume, so coming back to this screen fetches the ratings again and
        // rebuilds the list.
        api.get_client_ratings_by_client(new ClientRatingParamModel(ApiManager.getToken()), new CallbackBase<GetClientRatingsModel>(getActivity(), getTargetFragment(), null, true) {
            @Override
            public void onSuccess(GetClientRatingsModel getClientRatingsModel) {
                // The answer may come after the user has left the screen.
                if (isAdded()) {
                    clientRatingsModel = getClientRatingsModel;
                    createView();
                    Toast.makeText(getActivity(), getResources().getString(R.string.msg_rating_success), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * This method creates rating expListView in "My Rating" fragment.
     * CallBack from ExpListAdapter, initGroupViewHolder method override. This method calls when we want to initialize group items in view holder.
     * CallBack from ExpListAdapter, initChildViewHolder method override. This method calls when we want to initialize child items in view holder.
     */
    private void createView() {
        ExpandableListView expListView = (ExpandableListView) view.findViewById(R.id.expandable_ratings);
        // listData must be rebuilt before the adapter is created over it.
        createList();

        ExpListAdapter<String, CommentsModel> listAdapter = new ExpListAdapter<String, CommentsModel>(getActivity(), listData, R.layout.listgroup_rating, R.layout.list_child_rating) {
            @Override
            protected Object initGroupViewHolder(View view) {
                // Group and Child are inner classes, so each needs an enclosing ViewHolder
                // instance, created here and not kept.
                ViewHolder.Group viewHolderGroup = new ViewHolder().new Group();

                viewHolderGroup.tvGroupTitle = (TextView) view.findViewById(R.id.tvGroupTitle);
                viewHolderGroup.tvDate = (TextView) view.findViewById(R.id.tv_search_result_count);

                return viewHolderGroup;
            }

            @Override
            protected Object initChildViewHolder(View view) {
                ViewHolder.Child viewHolderChild = new ViewHolder().new Child();

                viewHolderChild.rbRating = (RatingBar) view.findViewById(R.id.rbRatingBar);
                viewHolderChild.tvComment = (TextView) view.findViewById(R.id.tvRatingComment);
                viewHolderChild.tvDate = (TextView) view.findViewById(R.id.tvRatingDate);
                return viewHolderChild;
            }

            @Override
            protected void setupGroupViewsInViewHolder(Object viewHolder, String group) {
                ViewHolder.Group vhGroup = (ViewHolder.Group) viewHolder;
                // Uppercases the title with the device's default locale.
                vhGroup.tvGroupTitle.setText(group.toUpperCase());
            }

            @Override
            protected void setupChildViewsInViewHolder(Object viewHolder, CommentsModel child, int groupPosition) {
                ViewHolder.Child vhChild = (ViewHolder.Child) viewHolder;
                vhChild.rbRating.setRating(child.RatingScore);

                // An empty comment hides its text view. The else branch must make the view visible
                // again, because row views are reused for other children.
                if (child.RatingComment.equals("")) {
                    vhChild.tvComment.setVisibility(View.GONE);
                } else {
                    vhChild.tvComment.setVisibility(View.VISIBLE);
                    vhChild.tvComment.setText(child.RatingComment);
                }
                vhChild.tvDate.setText(child.CommentDate);

            }
        };

        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The group position indexes the key set in insertion order. Each group holds one
                // comment, so get(0) is the tapped rating.
                String key = (String) listData.keySet().toArray()[groupPosition];
                CommentsModel commentsModel = listData.get(key).get(0);

                // Programs are opened by their numeric id turned into a string, and venues by the
                // rating's Name. Any other ItemType opens nothing.
                if (commentsModel.ItemType.equals("NetProgram_Id")) {
                    Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.PROGRAM");
                    intent.putExtra("programId", Integer.toString(commentsModel.Item_Id));
                    startActivity(intent);
                } else if (commentsModel.ItemType.equals("Venue_Id")) {
                    Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.VENUE");
                    intent.putExtra("venueId", commentsModel.Name);
                    startActivity(intent);
                }
                // Returning false leaves the click unconsumed, so the list's default handling
                // still applies.
                return false;
            }
        });

        // Removes the default expand arrow from each group.
        expListView.setGroupIndicator(null);
        expListView.setAdapter(listAdapter);
    }

    /**
     * This method create dataSet from client ratings model for  Expanded List View.
     */
    private void createList() {
        // Cleared first, so a reload after a resume does not keep groups from an earlier response.
        listData.clear();
        for (int i = 0; i < clientRatingsModel.Comments.size(); i++) {
            List<CommentsModel> model = new ArrayList<>();
            model.add(clientRatingsModel.Comments.get(i));
            // Comments that share a Name collapse into one group: the later comment replaces the
            // earlier one, and the group keeps its first position. For example, comments X1, Y, X2
            // give the groups X → [X2] and Y → [Y].
            listData.put(clientRatingsModel.Comments.get(i).Name, model);
        }
    }

    private static class ViewHolder {
        public class Group extends ViewHolder {
            public TextView tvGroupTitle;
            public TextView tvDate;
        }

        public class Child extends ViewHolder {
            public RatingBar rbRating;
            public TextView tvComment;
            public TextView tvDate;
        }
    }
}
