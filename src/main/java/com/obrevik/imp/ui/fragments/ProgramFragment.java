/*
 * Shows the detail screen for one program by filling in the hooks of BaseDataFragment. getModel
 * loads the program whose id comes from the activity intent. The result is turned into an
 * expandable list of events, actors and creators, and into title, address, description, image and
 * operation bars. Taps on rows, the address bar or the description bar open the auditorium, ticket
 * chooser, actor or venue screens, or expand and collapse the description. hasTitleBar stores the
 * loaded model in pModel. Row rendering, navigation, the rating screen and getFavoriteCount all
 * read pModel, so they rely on hasTitleBar having run first.
 */
package com.obrevik.imp.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevik.imp.R;
import com.obrevik.imp.communication.common.CallbackBase;
import com.obrevik.imp.communication.common.IObreVikApi;
import com.obrevik.imp.datamodels.category.CategoryContainerModel;
import com.obrevik.imp.datamodels.category.CategoryModel;
import com.obrevik.imp.datamodels.category.CategoryParamModel;
import com.obrevik.imp.datamodels.favorite.TempFavoriteParamModel;
import com.obrevik.imp.datamodels.media.ImageModel;
import com.obrevik.imp.datamodels.person.ActorModel;
import com.obrevik.imp.datamodels.program.ProgramEventModel;
import com.obrevik.imp.datamodels.program.ProgramModel;
import com.obrevik.imp.datamodels.program.ProgramParamModel;
import com.obrevik.imp.datamodels.rating.TempRatingParamModel;
import com.obrevik.imp.datamodels.watched.TempWatchedParamModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.ObjectTransferManager;
import com.obrevik.imp.managers.PictureManager;
import com.obrevik.imp.managers.UIManager;
import com.obrevik.imp.ui.list.ExpListAdapter;
import com.obrevik.imp.ui.view.FixedRatioImageView;
import com.obrevik.imp.ui.view.ImageHelper;
import com.obrevik.imp.ui.view.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class ProgramFragment<C> extends BaseDataFragment<ProgramModel, C> implements View.OnClickListener {

    /**
     * A LinkedHashMap keeps the groups in insertion order (events, actors, creators). onChildClick
     * relies on this order to turn a group position back into a key. The map is a field, so the
     * adapter callbacks can read the same groups.
     */
    private final HashMap<String, List<C>> listData = new LinkedHashMap<String, List<C>>();
    private ProgramModel pModel;
    private boolean isExpandedTextView = false;
    private String programId;
    private String TAG = "ProgramFragment";

    @Override
    protected void getModel(CallbackBase<ProgramModel> callback) {
        // The intent extra may hold the id as decimal text. It is parsed as a double and truncated
        // to an int, so "42.0" becomes "42" and "42.9" also becomes "42". The normalised string is
        // kept in programId and reused by the favorite, watched and rating parameters.
        programId = getActivity().getIntent().getStringExtra("programId");
        double doubleProgramId = Double.parseDouble(programId);
        programId = Integer.toString((int) doubleProgramId);

        IObreVikApi api = ApiManager.getObreVikApi();
        ProgramParamModel ppm = new ProgramParamModel(Integer.parseInt(programId), ApiManager.getToken());
        api.get_program(ppm, callback);
    }

    @Override
    protected HashMap<String, List<C>> createListDataFromModel(ProgramModel model) {

        // A group is added only when its list is non-empty, so an empty category produces no
        // header. Each group holds a new ArrayList built from the model's list.
        if (model.Events.size() > 0) {
            listData.put(getString(R.string.map_events), new ArrayList(model.Events));
        }

        if (model.Actors.size() > 0) {
            listData.put(getString(R.string.map_actors), new ArrayList(model.Actors));
        }

        if (model.Creators.size() > 0) {
            listData.put(getString(R.string.map_creators), new ArrayList(model.Creators));
        }

        return listData;
    }

    // setup ExpListAdapter
    @Override
    protected ExpListAdapter createAdapterFromListData(HashMap<String, List<C>> listData) {
        return new ExpListAdapter<String, C>(getActivity(), listData, R.layout.listgroup_search_result,
                R.layout.listchild) {

            @Override
            protected Object initGroupViewHolder(View convertView) {
                ViewHolder vh = new ViewHolder();
                ViewHolder.Group vhGroup = vh.new Group();

                vhGroup.tvGroupTitle = (TextView) convertView.findViewById(R.id.tvGroupTitle);
                vhGroup.tvCountPrograms = (TextView) convertView.findViewById(R.id.tv_search_result_count);

                return vhGroup;
            }

            @Override
            protected Object initChildViewHolder(View convertView) {
                ViewHolder vh = new ViewHolder();
                ViewHolder.Child vhChild = vh.new Child();

                vhChild.tvTitle = (TextView) convertView.findViewById(R.id.tvListItemTitle);
                vhChild.tvSubtitle = (TextView) convertView.findViewById(R.id.tvListItemSubtitle);
                vhChild.ibBuy = (ImageView) convertView.findViewById(R.id.ibBuy);
                vhChild.tvSoldOut = (TextView) convertView.findViewById(R.id.tvSoldOut);
                vhChild.rlListItemImage = (RelativeLayout) convertView.findViewById(R.id.rlListItemImage);
                vhChild.ivListItemImage = (ImageView) convertView.findViewById(R.id.ivListItemImage);
                vhChild.llBuy = (LinearLayout) convertView.findViewById(R.id.ll_buy);

                return vhChild;
            }

            @Override
            protected void setupGroupViewsInViewHolder(Object vh, String group) {
                // The count shown beside the group title is the number of children in that group,
                // for example "3" for three events.
                int countPrograms = listData.get(group).size();
                String count = Integer.valueOf(countPrograms).toString();
                ViewHolder.Group vhGroup = (ViewHolder.Group) vh;
                vhGroup.tvGroupTitle.setText(group.toUpperCase());
                vhGroup.tvCountPrograms.setText(count);
            }

            @Override
            protected void setupChildViewsInViewHolder(Object vh, C child, int position) {
                ViewHolder.Child vhChild = (ViewHolder.Child) vh;
                String title = null;
                String subtitle = null;
                // A recycled row may come from a sold-out event; only such an event shows the label.
                vhChild.tvSoldOut.setVisibility(View.GONE);

                // A row's kind is found by checking which group's list contains the child object.
                // Creators are tested first, then actors, then events. Creator and actor rows hide
                // the buy area and show a thumbnail instead.
                if (listData.containsKey(getString(R.string.map_creators)) &&
                        listData.get(getString(R.string.map_creators)).contains(child)) {
                    ActorModel am = (ActorModel) child;
                    title = String.format("%s %s", am.LastName, am.FirstName);
                    subtitle = am.ActorType;
                    vhChild.llBuy.setVisibility(View.GONE);
                    vhChild.rlListItemImage.setVisibility(View.VISIBLE);
                    // The thumbnail URL is the actor's ThumbURL with the screen width appended,
                    // loaded with the shared image loader and display options.
                    PictureManager.getUIL().displayImage(am.ThumbURL + ApiManager.getScreenSizeWidth(),
                            vhChild.ivListItemImage, PictureManager.getDIO());

                } else if (listData.containsKey(getString(R.string.map_actors)) &&
                        listData.get(getString(R.string.map_actors)).contains(child)) {
                    ActorModel am = (ActorModel) child;
                    vhChild.llBuy.setVisibility(View.GONE);
                    vhChild.rlListItemImage.setVisibility(View.VISIBLE);
                    title = String.format("%s %s", am.LastName, am.FirstName);
                    subtitle = am.ActorType;
                    PictureManager.getUIL().displayImage(am.ThumbURL + ApiManager.getScreenSizeWidth(),
                            vhChild.ivListItemImage, PictureManager.getDIO());


                } else if (listData.get(getString(R.string.map_events)).contains(child)) {

                    ProgramEventModel pe = (ProgramEventModel) child;
                    // The event's date string is parsed twice and formatted with the device's own
                    // date and time formats. The result is joined with a space, such as a date
                    // followed by a time.
                    title = DateFormat.getDateFormat(getActivity()).format(Utils.stringToDate(pe.EventDate)) + " " +
                            DateFormat.getTimeFormat(getActivity()).format(Utils.stringToDate(pe.EventDate));
                    subtitle = pModel.VenueName;
                    vhChild.llBuy.setVisibility(View.VISIBLE);
                    vhChild.ibBuy.setVisibility(View.VISIBLE);
                    vhChild.rlListItemImage.setVisibility(View.GONE);
                    vhChild.ibBuy.setImageDrawable(ImageHelper.setColorOnDrawable(getResources().getDrawable(R.drawable.basket),
                            getResources().getColor(R.color.color_primary)));
                    // A sold-out event shows the label and clears any click listener on the buy
                    // icon. Other events leave the icon's listener as it is.
                    if (!pe.TicketAvailable) {
                        vhChild.tvSoldOut.setVisibility(View.VISIBLE);
                        vhChild.ibBuy.setOnClickListener(null);
                    }
                }

                vhChild.tvTitle.setText(title);
                vhChild.tvSubtitle.setText(subtitle);

            }
        };
    }

    @Override
    protected void handleListView(ExpandableListView expListView) {
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The group key is found by its index in the map's key order. This only works
                // while that order matches the order in which the adapter shows the groups.
                String map = (String) listData.keySet().toArray()[groupPosition];
                List list = listData.get(map);
                // The child's runtime type decides the action: an event goes through the ticket
                // checks, an actor opens the actor screen, and anything else does nothing.
                if (list.get(childPosition) instanceof ProgramEventModel) {
                    openProgramEvent(childPosition, list);
                } else if (list.get(childPosition) instanceof ActorModel) {

                    openActor(childPosition, map);
                }
                // Returning false leaves the click unconsumed.
                return false;
            }
        });
    }

    private void openProgramEvent(int childPosition, List list) {
        ProgramEventModel pe = (ProgramEventModel) list.get(childPosition);
        // Only events with available tickets open anything; any other event shows a short toast.
        // An ArrivalOrder of exactly "0" opens the auditorium view, and any other value opens the
        // ticket chooser.
        if (pe.TicketAvailable) {
            Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.AUDITORIUM");

            if (pe.ArrivalOrder.equals("0")) {
                showAuditorium(pe, intent);
            } else {
                startTicketChooser(pe, intent);
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.event_tickets_not_available), Toast.LENGTH_SHORT).show();
        }
    }

    private void startTicketChooser(ProgramEventModel pe, Intent intent) {
        // The program and the chosen event are put into ObjectTransferManager before the activity
        // starts, so the target screen can read them. The extra under key "1" ("arrival" here,
        // "audit" in showAuditorium) is the only difference between the two paths.
        ObjectTransferManager.putObject("programData", pModel);
        ObjectTransferManager.putObject("programGetEvent", pe);
        intent.putExtra("1", "arrival");
        startActivity(intent);
    }

    private void showAuditorium(ProgramEventModel pe, Intent intent) {
        ObjectTransferManager.putObject("programData", pModel);
        ObjectTransferManager.putObject("programGetEvent", pe);
        intent.putExtra("1", "audit");
        startActivity(intent);
    }

    private void openActor(int childPosition, String map) {
        // This cast holds because openActor is reached only when the tapped child is an
        // ActorModel.
        List<ActorModel> am = (List<ActorModel>) listData.get(map);
        Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.ACTOR");
        // The actor's numeric id is sent as a string extra, for example 15 becomes "15".
        intent.putExtra("actorId", Integer.toString(am.get(childPosition).Actor_Id));
        startActivity(intent);
    }

    @Override
    protected boolean hasTitleBar(ProgramModel model, View titleBar,
                                  TextView tvTitle, TextView tvSubTitle) {

        boolean hasTitleBar = false;

        pModel = model;// used to save the context model, for LIST !!!

        // The title bar appears only when the program has a name. The category subtitle is then
        // filled in asynchronously by getCategory.
        if (model.Name != null) {
            tvTitle.setText(model.Name);
            hasTitleBar = true;
            getCategory(model, tvSubTitle);
        }

        return hasTitleBar;
    }

    @Override
    protected boolean hasAddressBar(ProgramModel model, View addressBar, TextView tvAddressTitle, TextView tvAddressSubtitle, ImageView ivAddressIcon) {

        boolean hasAddressBar = false;

        // The address bar appears when the venue name is not empty. It shows the venue name and
        // the audit address's city, hides the icon, and sends taps to onClick.
        if (!model.VenueName.equals("")) {
            tvAddressTitle.setText(model.VenueName);
            tvAddressSubtitle.setText(model.AuditAddress.City);
            addressBar.setOnClickListener(this);
            ivAddressIcon.setVisibility(View.GONE);
            hasAddressBar = true;
        }
        return hasAddressBar;
    }

    @Override
    protected boolean hasDescriptionBar(ProgramModel model, View descriptionBar,
                                        TextView tvDescription, ImageView ivDescriptionExpander) {

        boolean hasDescriptionBar = false;

        // Both the short and the full description are converted from HTML to plain text;
        // String.valueOf drops the markup spans, so "<b>A</b>" becomes "A". They are then joined
        // with a blank line between them. The bar appears only when the full description is
        // non-empty.
        if (model.Description != null && !model.Description.equals("")) {
            String shortDescription = String.valueOf(Html.fromHtml(model.ShortDescription));
            String description = String.valueOf(Html.fromHtml(model.Description));
            String fullDescription = String.format("%s\n\n%s", shortDescription, description);
            tvDescription.setText(fullDescription);
            descriptionBar.setOnClickListener(this);
            hasDescriptionBar = true;
        }

        return hasDescriptionBar;
    }

    @Override
    protected boolean hasImageBar(ProgramModel model, View imageBar, FixedRatioImageView ivGallery,
                                  View imagePresenter, ImageView ivLeftArrow, ImageView ivRightArrow) {
        // Whether the image bar is shown depends only on whether the model has any images; no
        // views are touched here.
        return model.Images.size() != 0;
    }

    @Override
    protected boolean hasOperationBar(ProgramModel model, ImageView ivWatchedButton, ImageView ivStar,
                                      ImageView ivCommentButton, ImageView ivLikeButton,
                                      TextView tvWatched, TextView tvStar, TextView tvComment, TextView tvLike,
                                      LinearLayout llComment, LinearLayout llStar) {

        // The operation bar is always shown. The counts are formatted by Utils.format, and the
        // like and watched icons and texts take the primary color when set and the font color when
        // not.
        tvWatched.setText(Utils.format(model.WatchedCount));
        tvLike.setText(Utils.format(model.FavoriteCount));

        if (model.IsFavorite) {
            ivLikeButton.setImageDrawable(ImageHelper.setColorOnDrawable(getResources().getDrawable(R.drawable.like),
                    getResources().getColor(R.color.color_primary)));
            tvLike.setTextColor(getResources().getColor(R.color.color_primary));
        } else {
            ivLikeButton.setImageDrawable(ImageHelper.setColorOnDrawable(getResources().getDrawable(R.drawable.like),
                    getResources().getColor(R.color.font_color)));
            tvLike.setTextColor(getResources().getColor(R.color.font_color));
        }

        if (model.IsWatched) {
            ivWatchedButton.setImageDrawable(ImageHelper.setColorOnDrawable(getResources().getDrawable(R.drawable.watch),
                    getResources().getColor(R.color.color_primary)));
            tvWatched.setTextColor(getResources().getColor(R.color.color_primary));
        } else {
            ivWatchedButton.setImageDrawable(ImageHelper.setColorOnDrawable(getResources().getDrawable(R.drawable.watch),
                    getResources().getColor(R.color.font_color)));
            tvWatched.setTextColor(getResources().getColor(R.color.font_color));
        }

        return true;
    }

    @Override
    protected List<ImageModel> getImageModels(ProgramModel model) {
        return model.Images;
    }

    @Override
    protected void openRatingsFragment() {

        RatingsFragment ratingsFragment = new RatingsFragment();
        Bundle bundle = new Bundle();

        // The ratings screen gets the id type "NetProgram_Id" and the model's NetProgram_Id as a
        // string. The replace is added to the back stack, so Back returns here.
        bundle.putString("type", "NetProgram_Id");

        bundle.putString("id", Integer.valueOf(pModel.NetProgram_Id).toString());
        ratingsFragment.setArguments(bundle);
        getFragmentManager().beginTransaction().replace(R.id.content_frame, ratingsFragment).addToBackStack(null).commit();
    }

    @Override
    protected TempFavoriteParamModel getFavoriteParams(ProgramModel model) {

        // Favorite and watched parameters use the normalised programId together with the model's
        // current flag, under the type "program".
        String type = "program";
        String id = programId;
        boolean IsFavorite = model.IsFavorite;

        return new TempFavoriteParamModel(id, type, IsFavorite);
    }

    @Override
    protected TempWatchedParamModel getWatchedParams(ProgramModel model) {

        String type = "program";
        String id = programId;
        boolean IsWatched = model.IsWatched;

        return new TempWatchedParamModel(id, type, IsWatched);
    }

    @Override
    protected TempRatingParamModel getRatingParams() {

        TempRatingParamModel ratingParams = new TempRatingParamModel(true, "NetProgram_Id", programId);
        // The rating parameters are also stored under "rating_params" in ObjectTransferManager
        // before being returned, so another screen can read the same object.
        ObjectTransferManager.putObject("rating_params", ratingParams);
        return ratingParams;
    }

    @Override
    protected Integer getFavoriteCount() {
        return pModel.FavoriteCount;
    }

    @Override
    protected boolean isDescriptionOpened() {
        // Reports the toggle state kept by the description-bar branch of onClick.
        return isExpandedTextView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.address_bar:
                Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.VENUE");
                // The venue screen receives the venue name under the "venueId" key.
                intent.putExtra("venueId", pModel.VenueName);
                startActivity(intent);
                break;

            case R.id.description_bar:
                // Each tap flips the description between unlimited lines and five lines. It also
                // swaps the expander icon between the opened and closed drawables, tinted with the
                // font color, after clearing the previous bitmap.
                if (!isExpandedTextView) {
                    ivDescriptionExpander.setImageBitmap(null);
                    ivDescriptionExpander.setImageDrawable(ImageHelper.setColorOnDrawable(getResources().getDrawable(R.drawable.expander_opened),
                            getResources().getColor(R.color.font_color)));
                    tvDescription.setMaxLines(Integer.MAX_VALUE);
                    isExpandedTextView = true;
                } else {
                    ivDescriptionExpander.setImageBitmap(null);
                    ivDescriptionExpander.setImageDrawable(ImageHelper.setColorOnDrawable(getResources().getDrawable(R.drawable.expander_closed),
                            getResources().getColor(R.color.font_color)));
                    tvDescription.setMaxLines(5);
                    isExpandedTextView = false;
                }
                break;
        }
    }

    /**
     * Child and Group are non-static inner classes, so each one needs an outer ViewHolder
     * instance. That is why the adapter creates one with vh.new before building a Child or Group.
     */
    private static class ViewHolder {

        public class Child extends ViewHolder {
            public TextView tvTitle;
            public TextView tvSubtitle;
            public ImageView ibBuy;
            public TextView tvSoldOut;
            public ImageView ivListItemImage;
            public RelativeLayout rlListItemImage;
            public LinearLayout llBuy;
        }

        public class Group extends ViewHolder {
            public TextView tvGroupTitle;
            public TextView tvCountPrograms;
        }
    }

    private void getCategory(final ProgramModel model, final TextView tvSubTitle) {

        IObreVikApi api = ApiManager.getObreVikApi();

        // The category callback passes the target fragment and the loading text, and leaves its
        // pre, post and failure hooks empty. A failed lookup therefore leaves the subtitle
        // unchanged.
        CallbackBase<CategoryContainerModel> callback =
                new CallbackBase<CategoryContainerModel>(getActivity(),
                        getTargetFragment(), getResources().getString(R.string.dialog_loading), true) {
                    @Override
                    public void onPreExecute() throws Exception {
                    }

                    @Override
                    public void onPostExecute() throws Exception {
                    }

                    @Override
                    public void onSuccess(CategoryContainerModel categoryContainerModel) {

                        // Categories are keyed by the string form of the program's type id, for
                        // example type 3 uses key "3". A missing entry or an empty name hides the
                        // subtitle. If a positive subtype id is also found among the
                        // sub-categories, the subtitle reads "A > B"; otherwise it shows the
                        // category name alone.
                        CategoryModel cm = categoryContainerModel.get(Integer.valueOf(model.ProgramType_Id).toString());

                        if (cm == null || cm.name.equals("")) {
                            tvSubTitle.setVisibility(View.GONE);

                        } else {
                            if (cm.sub_categories != null && model.ProgramSubtype_Id > 0 &&
                                    cm.sub_categories.containsKey(Integer.valueOf(model.ProgramSubtype_Id).toString())) {
                                tvSubTitle.setText(String.format("%s > %s", cm.name, cm.sub_categories.get(Integer.valueOf(
                                        model.ProgramSubtype_Id).toString()).name));

                            } else {
                                tvSubTitle.setText(String.format("%s", cm.name));
                            }
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, List params) {
                    }
                };

        CategoryParamModel categoryParamModel;
        // The category request is sent with an empty parameter model on every call to getCategory.
        categoryParamModel = new CategoryParamModel();
        api.get_categories(categoryParamModel, callback);
    }
}
