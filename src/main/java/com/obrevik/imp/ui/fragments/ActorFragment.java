/*
 * Shows a person's details screen by filling in the hooks of BaseDataFragment: getModel requests
 * the person for the "actorId" intent extra, and the resulting PersonModel feeds the title,
 * description, image and operation bars and an expandable list of actual and past programs.
 * Tapping a program opens it in the single-top program activity; tapping the description toggles
 * between full text and five lines. listData and its key order are shared by the adapter and the
 * click listener, and pModel, set in hasTitleBar, is what getFavoriteCount reads.
 */
package com.obrevik.imp.ui.fragments;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevik.imp.R;
import com.obrevik.imp.communication.common.CallbackBase;
import com.obrevik.imp.communication.common.IObreVikApi;
import com.obrevik.imp.datamodels.favorite.TempFavoriteParamModel;
import com.obrevik.imp.datamodels.media.ImageModel;
import com.obrevik.imp.datamodels.person.PersonModel;
import com.obrevik.imp.datamodels.person.PersonParamModel;
import com.obrevik.imp.datamodels.person.PersonProgramModel;
import com.obrevik.imp.datamodels.rating.TempRatingParamModel;
import com.obrevik.imp.datamodels.watched.TempWatchedParamModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.UIManager;
import com.obrevik.imp.ui.list.ExpListAdapter;
import com.obrevik.imp.ui.view.FixedRatioImageView;
import com.obrevik.imp.ui.view.ImageHelper;
import com.obrevik.imp.ui.view.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A színész részleteit megjelenítő fragment.
 */
public class ActorFragment<C> extends BaseDataFragment<PersonModel, C> implements AdapterView.OnItemClickListener, View.OnClickListener {
  /**
   * A LinkedHashMap keeps insertion order, which onChildClick relies on to turn a group position
   * back into its key; actual programs are inserted before past ones.
   */
  private final HashMap<String, List<C>> listData = new LinkedHashMap<>();
  /**
   * Set by getModel and reused as the item id for favorite and watched requests.
   */
  private String personId;

  private boolean isExpandedTextView = false;

  private PersonModel pModel;

  @Override
  protected void getModel(CallbackBase<PersonModel> callback) {
    // Integer.parseInt throws NumberFormatException if the extra is missing or not numeric, so the
    // launching intent must carry a numeric string.
    personId = getActivity().getIntent().getStringExtra("actorId");

    IObreVikApi api = ApiManager.getObreVikApi();
    PersonParamModel personParamModel = new PersonParamModel(Integer.parseInt(personId), ApiManager.getToken());
    api.get_person(personParamModel, callback);
  }

  @Override
  protected HashMap<String, List<C>> createListDataFromModel(PersonModel model) {
    // Empty groups are left out, so with no actual programs the past group becomes group 0. The
    // unchecked casts assume C is PersonProgramModel, as the child binder and click listener cast
    // back to it. Repeated calls overwrite the same keys instead of adding groups.
    if (model.actual_programs.size() > 0) {
      listData.put(getString(R.string.map_actual_events), new ArrayList<C>(((List<C>) model.actual_programs)));
    }

    if (model.past_programs.size() > 0) {
      listData.put(getString(R.string.map_past_events), new ArrayList<C>(((List<C>) model.past_programs)));
    }
    return listData;
  }

  @Override
  protected ExpListAdapter createAdapterFromListData(HashMap<String, List<C>> listData) {
    return new ExpListAdapter<String, C>(getActivity(), listData, R.layout.listgroup_search_result, R.layout.listchild) {

      @Override
      protected Object initGroupViewHolder(View v) {
        ViewHolder.Group viewHolderGroup = new ViewHolder().new Group();
        viewHolderGroup.tvGroupTitle = (TextView) v.findViewById(R.id.tvGroupTitle);
        viewHolderGroup.tvCountPrograms = (TextView) v.findViewById(R.id.tv_search_result_count);
        return viewHolderGroup;
      }

      @Override
      protected Object initChildViewHolder(View v) {
        ViewHolder.Child viewHolderChild = new ViewHolder().new Child();

        viewHolderChild.tvTitle = (TextView) v.findViewById(R.id.tvListItemTitle);
        viewHolderChild.tvSubtitle = (TextView) v.findViewById(R.id.tvListItemSubtitle);
        viewHolderChild.rlListItemImage = (RelativeLayout) v.findViewById(R.id.rlListItemImage);
        viewHolderChild.ivPreview = (ImageView) v.findViewById(R.id.ivListItemImage);

        return viewHolderChild;
      }

      @Override
      protected void setupGroupViewsInViewHolder(Object vh, String groupName) {
        // The count is the size of that group's list, e.g. 3 past programs show "3" beside the
        // upper-cased title.
        String numberOfPrograms = Integer.valueOf(listData.get(groupName).size()).toString();

        ViewHolder.Group vhGroup = (ViewHolder.Group) vh;
        vhGroup.tvGroupTitle.setText(groupName.toUpperCase());
        vhGroup.tvCountPrograms.setText(numberOfPrograms);
      }

      @Override
      protected void setupChildViewsInViewHolder(Object vh, C model, int position) {
        ViewHolder.Child vhChild = (ViewHolder.Child) vh;
        PersonProgramModel programModel = (PersonProgramModel) model;

        vhChild.tvTitle.setText(programModel.Name);

        // ConnectionComment must be non-null; an empty string hides the subtitle so the title
        // stands alone.
        if (!programModel.ConnectionComment.equals("")) {
          vhChild.tvSubtitle.setText(programModel.ConnectionComment);
          vhChild.tvSubtitle.setVisibility(View.VISIBLE);
        } else {
          vhChild.tvSubtitle.setVisibility(View.GONE);
        }

        // Child rows never show the preview image, so ivPreview is looked up but left untouched.
        vhChild.rlListItemImage.setVisibility(View.GONE);

        // The child click listener is installed again on each child bind; each call replaces the
        // previous listener, so the effect stays the same.
        ActorFragment.this.handleListView(ActorFragment.this.expListView);
      }
    };
  }

  @Override
  protected void handleListView(ExpandableListView expListView) {
    expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
      @Override
      public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The key comes from the map's iteration order, e.g. group 1 with both groups present is
        // the past-events key.
        String key = (String) listData.keySet().toArray()[groupPosition];
        PersonProgramModel programModel = (PersonProgramModel) listData.get(key).get(childPosition);

        Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.PROGRAM");
        // The program id is passed as a string extra, the same way this fragment receives actorId.
        intent.putExtra("programId", Integer.toString(programModel.NetProgram_Id));
        startActivity(intent);

        // Returning false reports the click as not handled.
        return false;
      }
    });
  }

  @Override
  protected boolean hasTitleBar(PersonModel model, View titleBar, TextView tvTitle, TextView tvSubTitle) {
    // Cached for getFavoriteCount, which throws a NullPointerException if called before this has
    // run.
    pModel = model;
    // The title puts the last name first, separated by one space.
    tvTitle.setText(String.format("%s %s", model.LastName, model.FirstName));

    // An empty Birth hides the subtitle; a non-empty one is shown as is.
    if (model.Birth.equals("")) {
      tvSubTitle.setVisibility(View.GONE);
    } else {
      tvSubTitle.setText(model.Birth);
    }

    return true;
  }

  @Override
  protected boolean hasAddressBar(PersonModel model, View addressBar, TextView tvAddressTitle, TextView tvAddressSubtitle, ImageView ivAddressIcon) {
    return false;
  }

  @Override
  protected boolean hasDescriptionBar(PersonModel model, View descriptionBar, TextView tvDescription, ImageView ivDescriptionExpander) {
    // Info is rendered as HTML; null or empty info returns false and no click listener is
    // attached.
    if (model.info != null && !model.info.equals("")) {
      tvDescription.setText(Html.fromHtml(model.info));

      descriptionBar.setOnClickListener(this);

      return true;
    } else {
      return false;
    }
  }

  @Override
  protected boolean hasImageBar(PersonModel model, View imageBar, FixedRatioImageView ivGallery, View imagePresenter, ImageView ivLeftArrow, ImageView ivRightArrow) {
    // The image bar is shown only when at least one image exists; the views passed in are not
    // configured here.
    return model.images.size() != 0;
  }

  @Override
  protected boolean hasOperationBar(PersonModel model, ImageView ivWatchedButton, ImageView ivStar, ImageView ivCommentButton,
                                    ImageView ivLikeButton, TextView tvWatched, TextView tvStar, TextView tvComment, TextView tvLike,
                                    LinearLayout llComment, LinearLayout llStar) {
    tvWatched.setText(Utils.format(model.WatchedCount));
    tvLike.setText(Integer.toString(model.FavoriteCount));

    // Favorite and watched states are shown by tinting the icon and its count with the primary
    // color when set and with the font color otherwise.
    if (model.IsFavorite) {
      ivLikeButton.setImageDrawable(ImageHelper.setColorOnDrawable(getResources().getDrawable(R.drawable.like), getResources().getColor(R.color.color_primary)));
      tvLike.setTextColor(getResources().getColor(R.color.color_primary));
    } else {
      ivLikeButton.setImageDrawable(ImageHelper.setColorOnDrawable(getResources().getDrawable(R.drawable.like), getResources().getColor(R.color.font_color)));
      tvLike.setTextColor(getResources().getColor(R.color.font_color));
    }

    if (model.IsWatched) {
      ivWatchedButton.setImageDrawable(ImageHelper.setColorOnDrawable(getResources().getDrawable(R.drawable.watch), getResources().getColor(R.color.color_primary)));
      tvWatched.setTextColor(getResources().getColor(R.color.color_primary));
    } else {
      ivWatchedButton.setImageDrawable(ImageHelper.setColorOnDrawable(getResources().getDrawable(R.drawable.watch), getResources().getColor(R.color.font_color)));
      tvWatched.setTextColor(getResources().getColor(R.color.font_color));
    }

    // Comment and rating sections are always hidden for persons, matching the empty
    // openRatingsFragment and the null getRatingParams.
    llComment.setVisibility(View.GONE);
    llStar.setVisibility(View.GONE);

    return true;
  }

  @Override
  protected void openRatingsFragment() {
  }

  @Override
  protected List<ImageModel> getImageModels(PersonModel model) {
    List<ImageModel> list = new ArrayList<>();

    for (int i = 0; i < model.images.size(); i++) {
      ImageModel imageModel = new ImageModel();
      // Only the big image URL is copied, into ImageURLOriginal; the other ImageModel fields keep
      // their defaults.
      imageModel.ImageURLOriginal = model.images.get(i).ImageURLBig;
      list.add(imageModel);
    }

    return list;
  }

  @Override
  protected TempFavoriteParamModel getFavoriteParams(PersonModel model) {
    // Favorite and watched requests identify the person by personId and the item type "actor",
    // with the current flag taken from the model.
    String itemType = "actor";
    boolean isFav = model.IsFavorite;

    return new TempFavoriteParamModel(personId, itemType, isFav);
  }

  @Override
  protected TempWatchedParamModel getWatchedParams(PersonModel model) {
    String itemType = "actor";
    boolean isWatched = model.IsWatched;

    return new TempWatchedParamModel(personId, itemType, isWatched);
  }

  @Override
  protected TempRatingParamModel getRatingParams() {
    return null;
  }

  @Override
  protected Integer getFavoriteCount() {
    return pModel.FavoriteCount;
  }

  @Override
  protected boolean isDescriptionOpened() {
    return isExpandedTextView;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.description_bar:
        if (!isExpandedTextView) { //Részletesség kinyílik, a szöveg teljes egészében megjelenik
          // Clearing the bitmap first drops any earlier image before the tinted expander drawable
          // is set.
          ivDescriptionExpander.setImageBitmap(null);
          ivDescriptionExpander.setImageDrawable(ImageHelper.setColorOnDrawable(getResources().getDrawable(R.drawable.expander_opened), getResources().getColor(R.color.font_color)));
          // Integer.MAX_VALUE removes the line limit; collapsing restores a five-line cap.
          tvDescription.setMaxLines(Integer.MAX_VALUE);
          // The same flag is returned by isDescriptionOpened.
          isExpandedTextView = true;
        } else { //Részletesség bezárul, 5 sor lesz kirajzolva
          ivDescriptionExpander.setImageBitmap(null);
          ivDescriptionExpander.setImageDrawable(ImageHelper.setColorOnDrawable(getResources().getDrawable(R.drawable.expander_closed), getResources().getColor(R.color.font_color)));
          tvDescription.setMaxLines(5);
          isExpandedTextView = false;
        }
        break;
      default:
        break;
    }
  }


  /**
   * Group and Child are inner, non-static classes of ViewHolder, so each instance needs an
   * enclosing ViewHolder and is created with new ViewHolder().new Group() in the adapter.
   */
  private static class ViewHolder {

    public class Group extends ViewHolder {

      public TextView tvGroupTitle;
      public TextView tvCountPrograms;
    }

    public class Child extends ViewHolder {

      public TextView tvTitle;
      public TextView tvSubtitle;
      public RelativeLayout rlListItemImage;
      public ImageView ivPreview;
    }
  }
}
