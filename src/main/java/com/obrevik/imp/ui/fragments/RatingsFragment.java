/*
 * Shows the comments and ratings for one item and lets a logged-in user add their own rating
 * through a dialog. On creation it reads the item type and id from the arguments and a
 * TempRatingParamModel stored under "rating_params". If that model is missing it leaves the
 * screen; otherwise it asks the server whether the user is banned from commenting. Every resume
 * reloads the comment list. Tapping the add button first fetches the user's own ratings to decide
 * what the dialog may still edit, and a confirmed dialog posts the rating, then refreshes the
 * stored score, the ban state and the list. The fields ratingLimitation, isBanned and ratingScore
 * are written by these server callbacks and read when the dialog is built.
 */
package com.obrevik.imp.ui.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.communication.common.CallbackBase;
import com.obrevik.imp.communication.common.IObreVikApi;
import com.obrevik.imp.datamodels.rating.AddRatingModel;
import com.obrevik.imp.datamodels.rating.AddRatingParamModel;
import com.obrevik.imp.datamodels.rating.ClientRatingParamModel;
import com.obrevik.imp.datamodels.rating.CommentsModel;
import com.obrevik.imp.datamodels.rating.GetClientRatingsModel;
import com.obrevik.imp.datamodels.rating.IsClientCommentingBannedModel;
import com.obrevik.imp.datamodels.rating.RatingModel;
import com.obrevik.imp.datamodels.rating.RatingParamModel;
import com.obrevik.imp.datamodels.rating.TempRatingParamModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.ObjectTransferManager;
import com.obrevik.imp.managers.UIManager;
import com.obrevik.imp.ui.dialog.LoginRequestDialog;
import com.obrevik.imp.ui.list.CustomListAdapter;
import com.obrevik.imp.ui.view.ImageHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RatingsFragment extends Fragment implements View.OnClickListener {

    /**
     * Backs the list adapter, which reads rows from it by position; each fetch clears and refills
     * this same list instead of replacing it.
     */
    private List<CommentsModel> items;
    private ListView listView;
    private ImageView addCommentButton;
    private IObreVikApi api;
    /**
     * The type and id come from the fragment arguments and are used only to load the comment list;
     * downloadRating takes its type and id from mTempRatingParamModel instead.
     */
    private String type;
    private String id;
    /**
     * Starts at 0 and is only ever set to 1000, 1001 or 1002 in showRatingError. It is never
     * reset, so a later dialog in the same fragment keeps the last restriction.
     */
    private int ratingLimitation;
    private boolean isBanned;
    /**
     * The user's own earlier score for this item, used to prefill and lock the rating bar in the
     * dialog.
     */
    private float ratingScore;
    private TempRatingParamModel mTempRatingParamModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ratings, container, false);
        IMPApplication.changeLanguage(UIManager.getLanguage());
        // When initVariables finds no stored rating params, the fragment backs out of the screen,
        // but the inflated view is still returned to the framework.
        if (!initVariables(rootView)) {
            getActivity().onBackPressed();
        } else {
            // The ban check is asynchronous, so isBanned stays false and the add button stays
            // active until the server answers.
            setBan();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the direct onResume call after a rating is posted, so
        // the list reflects the new comment.
        getComments();
    }

    public boolean initVariables(View view) {
        Bundle bundle = getArguments();
        items = new ArrayList<CommentsModel>();
        api = ApiManager.getObreVikApi();
        type = bundle.getString("type");
        id = bundle.getString("id");
        listView = (ListView) view.findViewById(R.id.lv_ratings);
        addCommentButton = (ImageView) view.findViewById(R.id.add_comment_button);
        ImageView ivPluss = (ImageView) view.findViewById(R.id.iv_pluss);
        addCommentButton.setOnClickListener(this);
        ivPluss.setImageDrawable(ImageHelper.setColorOnDrawable(getResources().getDrawable(R.drawable.ic_add), getResources().getColor(android.R.color.white)));
        // Returns false when nothing is stored under "rating_params", and onCreateView treats that
        // as a reason to leave the screen.
        mTempRatingParamModel = (TempRatingParamModel) ObjectTransferManager.getTypedObject("rating_params");
        return mTempRatingParamModel != null;
    }

    public void getComments() {

        api.get_client_ratings(new RatingParamModel(type, id), new CallbackBase<RatingModel>(getActivity(), getTargetFragment(), getResources().getString(R.string.dialog_loading), true) {
            @Override
            public void onSuccess(RatingModel ratingModel) {
                // Clearing first keeps repeated loads from showing the same comments twice.
                items.clear();
                items.addAll(ratingModel.Comments);
                setAdapter();
            }
        });
    }

    /**
     * Caches the four row views so findViewById runs once per row view rather than on every bind.
     */
    private static class ViewHolder {
        public TextView tvSignature;
        public RatingBar rbRating;
        public TextView tvDate;
        public TextView tvComment;
    }

    public void setAdapter() {

        if (items != null) {
            CustomListAdapter<CommentsModel> adapter = new CustomListAdapter<CommentsModel>(getActivity(), items, R.layout.listitem_ratings) {
                @Override
                protected Object initViewHolder(View v) {
                    ViewHolder viewHolder = new ViewHolder();
                    viewHolder.tvSignature = (TextView) v.findViewById(R.id.tvSignature);
                    viewHolder.rbRating = (RatingBar) v.findViewById(R.id.rbRating_bar);
                    viewHolder.tvDate = (TextView) v.findViewById(R.id.tvDate);
                    viewHolder.tvComment = (TextView) v.findViewById(R.id.tvComment);
                    return viewHolder;
                }

                @Override
                protected void setupViewsInViewHolder(Object viewHolder, int position, View v) {
                    ViewHolder holder = (ViewHolder) viewHolder;
                    holder.tvSignature.setText(items.get(position).CommentSignature);
                    holder.rbRating.setRating(((items.get(position).RatingScore)));
                    holder.rbRating.setOnClickListener(null);
                    holder.tvDate.setText(items.get(position).CommentDate);
                    holder.tvComment.setText(items.get(position).RatingComment);

                }
            };
            listView.setAdapter(adapter);
        } else {
            // This branch runs only when items is null, so an empty but non-null list shows an
            // empty ListView rather than this toast.
            Toast.makeText(getActivity(), getResources().getString(R.string.toast_no_reviews), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Logged-out users get a login prompt instead of the rating dialog.
        if (ApiManager.isUserIn()) {
            showAlert();
        } else {
            showLoginDialog();
        }
    }

    public void showAlert() {
        showRatingAlert(mTempRatingParamModel);
    }

    private void showRatingDialog(final TempRatingParamModel tempRatingParamModel) {

        // The theme wrapper gives the platform AlertDialog the AppCompat dialog styling.
        AlertDialog.Builder builder = new android.app.AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Base_Theme_AppCompat_Dialog));
        View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_rating, null, false);
        builder.setView(dialogLayout);
        final RatingBar rb = (RatingBar) dialogLayout.findViewById(R.id.rbRatingBar);
        final EditText et = (EditText) dialogLayout.findViewById(R.id.etRatingComment);
        // For a banned user the comment box shows the E1001 text, and removing the key listener
        // blocks typing while keeping the text visible.
        if (isBanned) {
            et.setText(R.string.E1001);
            et.setKeyListener(null);
        }
        // A score of 1001 (earlier comment but no score) locks only the comment. 1000 (earlier
        // score but no comment) locks the bar at the old score. 1002 (both) locks both.
        if (ratingLimitation == 1001) {
            et.setKeyListener(null);
        } else if (ratingLimitation == 1000) {
            rb.setIsIndicator(true);
            rb.setRating(ratingScore);
        } else if (ratingLimitation == 1002) {
            rb.setRating(ratingScore);
            et.setKeyListener(null);
            rb.setIsIndicator(true);
        }
        builder.setTitle(R.string.alert_my_rating);
        builder.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Sends whatever the bar and box hold when OK is pressed. The rating is cast to
                // int, so 3.5 stars is sent as 3.
                addClientRating(tempRatingParamModel, rb, et);
            }
        });
        // Cancel only closes the dialog and nothing is sent.
        builder.setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void addClientRating(final TempRatingParamModel tempRatingParamModel, final RatingBar rb, final EditText et) {
        String nick;
        // Users without a stored nickname are posted under the fixed name "Anonymus".
        if (ApiManager.getNickName() == null) {
            nick = "Anonymus";
        } else {
            nick = ApiManager.getNickName();
        }
        // The item id goes through Integer.parseInt, so a non-numeric id throws
        // NumberFormatException before the request is made.
        api.add_client_rating(new AddRatingParamModel(ApiManager.getToken(), tempRatingParamModel.getItemType(), Integer.parseInt(tempRatingParamModel.getItemId()), (int) (rb.getRating()), et.getText().toString(), nick, 0), new CallbackBase<AddRatingModel>(getActivity(), getTargetFragment(), getResources().getString(R.string.dialog_loading), true) {
            @Override
            public void onSuccess(AddRatingModel addRatingModel) {
                // The local score is set from the bar right away. downloadRating then replaces it
                // with the server's value once that answer arrives.
                ratingScore = rb.getRating();
                downloadRating();
                onResume();
            }
        });
    }

    private void showRatingAlert(final TempRatingParamModel tempRatingParamModel) {
        api.get_client_ratings_by_client(new ClientRatingParamModel(ApiManager.getToken()), new CallbackBase<GetClientRatingsModel>(getActivity(), getTargetFragment(), "", true) {
            @Override
            public void onSuccess(GetClientRatingsModel getClientRatingsModel) {
                if (getClientRatingsModel != null) {
                    boolean error = false;
                    // Checks each of the user's ratings against this item. Venue ids are compared
                    // as strings and program ids as ints. Any other item type never matches, so
                    // the dialog opens without restrictions.
                    for (int i = 0; i < getClientRatingsModel.Comments.size(); i++) {
                        if (tempRatingParamModel.getItemType().equals("Venue_Id")) {
                            if (String.valueOf(getClientRatingsModel.Comments.get(i).Item_Id).equals(tempRatingParamModel.getItemId())) {
                                showRatingError(getClientRatingsModel, i, tempRatingParamModel);
                                error = true;
                            }
                        } else if (tempRatingParamModel.getItemType().equals("NetProgram_Id")) {
                            if (getClientRatingsModel.Comments.get(i).Item_Id == Integer.parseInt(tempRatingParamModel.getItemId())) {
                                showRatingError(getClientRatingsModel, i, tempRatingParamModel);
                                error = true;
                            }
                        }
                    }
                    // The plain dialog opens only when no earlier rating for this item was found;
                    // otherwise showRatingError decides what to show.
                    if (!error) {
                        showRatingDialog(tempRatingParamModel);
                    }
                }
            }
        });
    }

    private void showLoginDialog() {
        new LoginRequestDialog(getActivity());
    }

    /**
     * Picks the restriction from the user's earlier rating. Score 4 with comment "" gives 1000 and
     * opens the dialog. Score 0 with comment "nice" gives 1001 and opens the dialog. Score 4 with
     * "nice" gives 1002 and shows only the error, with no dialog. Score 0 with "" matches no
     * branch, so nothing is shown, and the caller opens no dialog because error is already true.
     */
    private void showRatingError(GetClientRatingsModel getClientRatingsModel, int i, final TempRatingParamModel tempRatingParamModel) {
        ratingScore = getClientRatingsModel.Comments.get(i).RatingScore;
        if (getClientRatingsModel.Comments.get(i).RatingScore > 0 && getClientRatingsModel.Comments.get(i).RatingComment.equals("")) {
            ratingLimitation = 1000;
            showRatingDialog(tempRatingParamModel);
            // The dialog is shown first and the error message after it.
            UIManager.showErrorMessage(getActivity(), 1000, Collections.singletonList(getString(R.string.E1000)));
        } else if (!getClientRatingsModel.Comments.get(i).RatingComment.equals("") && getClientRatingsModel.Comments.get(i).RatingScore == 0) {
            ratingLimitation = 1001;
            showRatingDialog(tempRatingParamModel);
            UIManager.showErrorMessage(getActivity(), 1001, Collections.singletonList(getString(R.string.E1001)));
        } else if (!getClientRatingsModel.Comments.get(i).RatingComment.equals("") && getClientRatingsModel.Comments.get(i).RatingScore > 0) {
            ratingLimitation = 1002;
            UIManager.showErrorMessage(getActivity(), 1002, Collections.singletonList(getString(R.string.E1002)));
        }
    }

    /**
     * When the user is banned, the add button's listener is removed so taps do nothing. A later
     * answer of not banned does not attach it again.
     */
    private void setBan() {
        api.is_client_commenting_banned(new ClientRatingParamModel(ApiManager.getToken()), new CallbackBase<IsClientCommentingBannedModel>(getActivity(), getTargetFragment(), getResources().getString(R.string.dialog_loading), true) {
            @Override
            public void onSuccess(IsClientCommentingBannedModel isClientCommentingBannedModel) {
                isBanned = isClientCommentingBannedModel.IsBanned;
                if (isBanned) {
                    addCommentButton.setOnClickListener(null);
                }
            }
        });
    }

    /**
     * Starts two independent requests. The item's rating list is only used to trigger another ban
     * check, and the user's own ratings are searched for this item to refresh ratingScore.
     */
    private void downloadRating() {
        final TempRatingParamModel tempRatingParamModel = mTempRatingParamModel;
        RatingParamModel ratingParamModel = new RatingParamModel(tempRatingParamModel.getItemType(), tempRatingParamModel.getItemId());
        api.get_client_ratings(ratingParamModel, new CallbackBase<RatingModel>(getActivity(), getTargetFragment(), getResources().getString(R.string.dialog_loading), true) {
            @Override
            public void onSuccess(RatingModel ratingModel) {
                setBan();
            }
        });
        api.get_client_ratings_by_client(new ClientRatingParamModel(ApiManager.getToken()), new CallbackBase<GetClientRatingsModel>(getActivity(), getTargetFragment(), "", true) {
            @Override
            public void onSuccess(GetClientRatingsModel getClientRatingsModel) {
                if (getClientRatingsModel != null) {
                    for (int i = 0; i < getClientRatingsModel.Comments.size(); i++) {
                        if (tempRatingParamModel.getItemType().equals("Venue_Id")) {
                            if (String.valueOf(getClientRatingsModel.Comments.get(i).Item_Id).equals(tempRatingParamModel.getItemId())) {
                                ratingScore = getClientRatingsModel.Comments.get(i).RatingScore;
                                // Stops at the first rating that matches this item, so later
                                // duplicates are ignored.
                                return;
                            }
                        } else if (tempRatingParamModel.getItemType().equals("NetProgram_Id")) {
                            if (getClientRatingsModel.Comments.get(i).Item_Id == Integer.parseInt(tempRatingParamModel.getItemId())) {
                                ratingScore = getClientRatingsModel.Comments.get(i).RatingScore;
                                return;
                            }
                        }
                    }
                }
            }
        });
    }
}
