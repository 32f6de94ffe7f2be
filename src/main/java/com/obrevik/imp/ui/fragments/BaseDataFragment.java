/*
 * Builds a detail screen as an expandable list whose header stacks a title bar, an address bar, a
 * description bar, an image slider and an operation bar with like, watched, rating and comment
 * controls. onCreateView inflates the layout, starts the model request through the subclass hook
 * getModel and attaches the header. When the model arrives, a subclass has* hook fills each bar or
 * the bar is hidden, and the list data and adapter are built from the same model. The like and
 * watched controls call the API with parameter objects taken from the model, then recolour their
 * icon and change the count parsed from the label text. Ratings are downloaded only when the
 * subclass supplies rating parameters and the application allows ratings.
 */
package com.obrevik.imp.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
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
import com.obrevik.imp.datamodels.favorite.FavoriteContainerModel;
import com.obrevik.imp.datamodels.favorite.ModifyFavoriteParamModel;
import com.obrevik.imp.datamodels.favorite.TempFavoriteParamModel;
import com.obrevik.imp.datamodels.media.ImageModel;
import com.obrevik.imp.datamodels.rating.RatingModel;
import com.obrevik.imp.datamodels.rating.RatingParamModel;
import com.obrevik.imp.datamodels.rating.TempRatingParamModel;
import com.obrevik.imp.datamodels.watched.ModifyWatchedParamModel;
import com.obrevik.imp.datamodels.watched.TempWatchedParamModel;
import com.obrevik.imp.datamodels.watched.WatchedContainerModel;
import com.obrevik.imp.managers.AnalyticsManager;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.PictureManager;
import com.obrevik.imp.managers.UIManager;
import com.obrevik.imp.ui.Constants;
import com.obrevik.imp.ui.IAction;
import com.obrevik.imp.ui.dialog.LoginRequestDialog;
import com.obrevik.imp.ui.list.ExpListAdapter;
import com.obrevik.imp.ui.view.FixedRatioImageView;
import com.obrevik.imp.ui.view.ImageHelper;
import com.obrevik.imp.ui.view.Utils;

import java.util.HashMap;
import java.util.List;

/**
 * T is the model type returned through getModel and passed to every header hook; C is the child
 * type of the list data map handed to the adapter. The has* hooks fill the views they receive and
 * return false to have that bar hidden.
 */
public abstract class BaseDataFragment<T, C> extends Fragment implements View.OnClickListener {

    private static final String TAG = "BaseDataFragment";
    /**
     * An average exactly equal to this value leaves the star in the plain font colour; any other
     * average highlights it in the primary colour.
     */
    private static final float EMPTY_STARS = 0f;

    /**
     * Protected so that subclasses can configure it in handleListView.
     */
    protected ExpandableListView expListView;

    /**
     * Inflated once and kept in the field, so a later onCreateView on the same instance reuses
     * this header instead of inflating a new one.
     */
    private View layoutHeader;

    private View titleBar;
    private TextView tvTitle;
    private TextView tvSubTitle;

    private View addressBar;
    private TextView tvAddressTitle;
    private TextView tvAddressSubtitle;
    private ImageView ivAddressIcon;

    private View descriptionBar;
    protected TextView tvDescription;
    protected ImageView ivDescriptionExpander;

    private View imageBar;
    private FixedRatioImageView ivGallery;
    private View imagePresenter;
    private ImageView ivLeftArrow;
    private ImageView ivRightArrow;
    private LinearLayout llLike;
    private LinearLayout llWatched;
    private LinearLayout llStar;
    private LinearLayout llComment;

    private ImageView ivWatchedButton;
    private ImageView ivStar;
    private TextView tvStar;
    private ImageView ivCommentButton;
    private TextView tvComment;
    private ImageView ivFavoriteButton;
    private TextView tvLike;
    private TextView tvWatched;

    private View operationBar;

    private ExpListAdapter listAdapter;
    /**
     * Set in setupTitleBar, and only when hasTitleBar returns true; the like handlers and the
     * analytics calls of all four add and remove methods read it. Its isFavorite flag is flipped
     * after each successful call, so the next tap makes the opposite request.
     */
    private TempFavoriteParamModel tempFavoriteParams;
    /**
     * Set in setupOperationBar, and only when the operation bar is shown; its isWatched flag picks
     * between add and remove on each tap and is updated after each successful call.
     */
    private TempWatchedParamModel tempWatchedParamModel;
    /**
     * Holds the last non-null result of downloadRating.
     */
    private RatingModel ratings;

    /**
     * Fetched when the fragment instance is created and shared by all API calls below.
     */
    private IObreVikApi api = ApiManager.getObreVikApi();

    /**
     * Filled by setupImageBar from getImageModels; the size listener and both arrow listeners
     * index into it with currentImageIndex, which the wrap-around logic keeps between 0 and size
     * minus 1.
     */
    private List<ImageModel> imageModels;
    private int currentImageIndex = 0;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_base_data, container, false);
        // The language is applied before any string resource is read by the setup calls below.
        IMPApplication.changeLanguage(UIManager.getLanguage());
        expListView = (ExpandableListView) rootView.findViewById(R.id.explistDetailView);
        // Starts the model request; its success path fills header views that initHeader creates,
        // so those views must already exist when the callback runs.
        setupExpList();
        initHeader(inflater);

        return rootView;
    }

    private void initHeader(LayoutInflater inflater) {
        // Inflated without a parent so that it can be added to the list as a header view.
        if (layoutHeader == null)
            layoutHeader = inflater.inflate(R.layout.layout_basedata_header, null);

        // Each init step only looks up views; content and visibility are set later by the matching
        // setup step once the model is known.
        initTitleBar();
        initAddressBar();
        initDescriptionBar();
        initImageBar();
        initOperationBar();

        // The header is added here, while the adapter is set only in the model callback; older
        // Android list views accept header views only before setAdapter.
        expListView.addHeaderView(layoutHeader);
    }

    private void initTitleBar() {
        titleBar = layoutHeader.findViewById(R.id.titleBar);
        // Passing null still marks the view clickable, so taps on the bar are consumed by it
        // rather than treated as a tap on the list header row.
        titleBar.setOnClickListener(null);
        tvTitle = (TextView) titleBar.findViewById(R.id.tvItemTitle);
        tvSubTitle = (TextView) titleBar.findViewById(R.id.tvItemSubtitle);
    }

    private void initAddressBar() {
        addressBar = layoutHeader.findViewById(R.id.address_bar);
        tvAddressTitle = (TextView) addressBar.findViewById(R.id.tvListTitle);
        tvAddressSubtitle = (TextView) addressBar.findViewById(R.id.tvListSubtitle);
        ivAddressIcon = (ImageView) addressBar.findViewById(R.id.address_icon);
    }

    private void initOperationBar() {
        operationBar = layoutHeader.findViewById(R.id.operationBar);
        // Same as the title bar: the null listener makes the bar consume taps that miss its
        // buttons.
        operationBar.setOnClickListener(null);
        // The watched button is looked up in the whole header, while the other operation views
        // come from operationBar.
        ivWatchedButton = (ImageView) layoutHeader.findViewById(R.id.ivWatchedButton);
        ivStar = (ImageView) operationBar.findViewById(R.id.ivStar);
        ivCommentButton = (ImageView) operationBar.findViewById(R.id.ivComment);
        ivFavoriteButton = (ImageView) operationBar.findViewById(R.id.ivLike);
        tvStar = (TextView) operationBar.findViewById(R.id.tvStar);
        tvLike = (TextView) operationBar.findViewById(R.id.tvLike);
        tvComment = (TextView) operationBar.findViewById(R.id.tvComment);
        tvWatched = (TextView) operationBar.findViewById(R.id.tvWatched);
        llStar = (LinearLayout) operationBar.findViewById(R.id.llstar);
        llComment = (LinearLayout) operationBar.findViewById(R.id.llComment);
        llLike = (LinearLayout) operationBar.findViewById(R.id.llLike);
        llWatched = (LinearLayout) operationBar.findViewById(R.id.llWatched);

    }

    private void initDescriptionBar() {
        descriptionBar = layoutHeader.findViewById(R.id.description_bar);
        tvDescription = (TextView) descriptionBar.findViewById(R.id.description_text);
        ivDescriptionExpander = (ImageView) descriptionBar.findViewById(R.id.description_button);
    }

    private void initImageBar() {
        imageBar = layoutHeader.findViewById(R.id.imageBar);
        // Same as the title bar: the null listener makes the bar consume taps.
        imageBar.setOnClickListener(null);
        ivGallery = (FixedRatioImageView) imageBar.findViewById(R.id.ivSliderImage);
        // The gallery sizes itself to the ratio in Constants.pictureRatio.
        ivGallery.setTargetRatio(Constants.pictureRatio);
        imagePresenter = layoutHeader.findViewById(R.id.imagePresenter);

        ivLeftArrow = (ImageView) imageBar.findViewById(R.id.buttonPrev);
        ivRightArrow = (ImageView) imageBar.findViewById(R.id.buttonNext);
        // Both arrow drawables are tinted with the primary colour through ImageHelper.
        ivRightArrow.setImageDrawable(ImageHelper.setColorOnDrawable(getResources().getDrawable(R.drawable.button_next), getResources().getColor(R.color.color_primary)));
        ivLeftArrow.setImageDrawable(ImageHelper.setColorOnDrawable(getResources().getDrawable(R.drawable.button_prev), getResources().getColor(R.color.color_primary)));
        // The llSliderContent block starts hidden, and nothing later in this class shows it again.
        imageBar.findViewById(R.id.llSliderContent).setVisibility(View.GONE);

    }

    /**
     * Order matters: setupTitleBar assigns tempFavoriteParams before setupOperationBar installs
     * the handlers that read it.
     */
    private void setupHeader(T model) {
        setupTitleBar(model);
        setupAddressBar(model);
        setupDescriptionBar(model);
        setupImageBar(model);
        setupOperationBar(model);
    }

    private void setupExpList() {

        // The loading flag is true here, unlike the like and watched requests, which pass false.
        getModel(new CallbackBase<T>(getActivity(), getTargetFragment(), getResources().getString(R.string.dialog_loading), true) {

            @Override
            public void onSuccess(T t) {

                // The header is filled before the adapter is built, and both work from the same
                // model t.
                setupHeader(t);
                // createListDataFromModel turns the model into a map from String keys to child
                // lists, which the subclass then wraps in its adapter.
                listAdapter = createAdapterFromListData(createListDataFromModel(t));
                expListView.setAdapter(listAdapter);
                handleListView(expListView);
                // Opens the first group, which requires the adapter to have at least one group.
                expListView.expandGroup(0);

            }
            @Override
            public void onFailed(int errorCode, List params) {
                // On failure the screen closes itself through a back press, but only while still
                // attached, since getActivity returns null after detach.
                if (getActivity() != null)
                    getActivity().onBackPressed();
            }
        });
    }

    protected abstract ExpListAdapter createAdapterFromListData(HashMap<String, List<C>> listData);

    protected abstract HashMap<String, List<C>> createListDataFromModel(T model);

    protected abstract void handleListView(ExpandableListView expListView);

    /**
     * Every header and list setup step runs from onSuccess of the callback passed here; onFailed
     * closes the screen.
     */
    protected abstract void getModel(CallbackBase<T> callbackBase);

    protected abstract TempFavoriteParamModel getFavoriteParams(T model);

    protected abstract TempWatchedParamModel getWatchedParams(T model);

    protected abstract Integer getFavoriteCount();

    /**
     * Called in setupOperationBar and again in downloadRating; a null result hides the star and
     * comment entries.
     */
    protected abstract TempRatingParamModel getRatingParams();

    protected abstract void openRatingsFragment();

    protected abstract List<ImageModel> getImageModels(T model);

    /**
     * Receives the description views to fill; returning false hides the bar, but the expander icon
     * is still set afterwards.
     */
    protected abstract boolean hasDescriptionBar(T model, View descriptionBar, TextView tvDescription, ImageView ivDescriptionExpander);

    protected abstract boolean hasAddressBar(T model, View addressBar, TextView tvAddressTitle, TextView tvAddressSubtitle,
            ImageView ivAddressIcon);

    protected abstract boolean hasImageBar(T model, View imageBar, FixedRatioImageView ivGallery, View imagePresenter, ImageView ivLeftArrow,
            ImageView ivRightArrow);

    /**
     * Selects the opened or closed expander icon in setupDescriptionBar.
     */
    protected abstract boolean isDescriptionOpened();

    protected abstract boolean hasTitleBar(T model, View titleBar, TextView tvTitle, TextView tvSubTitle);

    /**
     * Receives the operation views to fill, including the count labels. tvWatched and tvLike must
     * hold plain integers, because the toggle handlers read them with Integer.parseInt, which
     * throws NumberFormatException on any other text. Returning false hides the whole bar, and no
     * handlers are installed.
     */
    protected abstract boolean hasOperationBar(T model, ImageView ivWatchedButton, ImageView ivStar, ImageView ivCommentButton,
            ImageView ivFavoriteButton, TextView tvWatched, TextView tvStar, TextView tvComment, TextView tvLike, LinearLayout llComment,
            LinearLayout llStar);

    /**
     * Removes the watched mark on the server. On success the icon and label turn the font colour,
     * isWatched is cleared and the label count drops by one, for example from 5 to 4; on failure
     * only a long toast appears and nothing local changes.
     */
    private void delWatchedItem() {
        // The analytics event is sent before the request, so it is recorded whether or not the
        // call succeeds.
        AnalyticsManager.send("Watched", "DelWatched", tempFavoriteParams.item_id, 0);
        api.delete_watched_item(
                new ModifyWatchedParamModel(ApiManager.getToken(), tempWatchedParamModel.item_id, tempWatchedParamModel.item_type, "both", Constants.WATCHED_SOURCE_ID),
                new CallbackBase<WatchedContainerModel>(getActivity(), getTargetFragment(), getResources().getString(R.string.dialog_loading), false) {
                    @Override
                    public void onSuccess(WatchedContainerModel watchedContainerModel) {
                        ivWatchedButton.setImageDrawable(ImageHelper.setColorOnDrawable(getResources().getDrawable(R.drawable.watch), getResources()
                                .getColor(R.color.font_color)));
                        tvWatched.setTextColor(getResources().getColor(R.color.font_color));
                        tempWatchedParamModel.isWatched = false;
                        // The count is read back from the label rather than the model, so the
                        // label holds the only running copy of it on this screen.
                        Integer newWatchedCount = Integer.parseInt(tvWatched.getText().toString());
                        newWatchedCount = --newWatchedCount;
                        tvWatched.setText(newWatchedCount.toString());
                    }

                    @Override
                    public void onFailed(int errorCode, List params) {
                        Toast.makeText(getActivity(), R.string.unsuccessful_operation, Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Besides the isUserIn check in the click handler, a null token here shows the login dialog
     * instead of calling the API. On success the icon and label turn the primary colour, isWatched
     * is set and the count rises by one, for example from 4 to 5.
     */
    private void addWatchedItem() {

        if (ApiManager.getToken() == null) {
            new LoginRequestDialog(getActivity());
        } else {
            AnalyticsManager.send("Watched", "AddWatched", tempFavoriteParams.item_id, 0);
            api.add_watched_item(
                    new ModifyWatchedParamModel(ApiManager.getToken(), tempWatchedParamModel.item_id, tempWatchedParamModel.item_type, "both", Constants.WATCHED_SOURCE_ID),
                    new CallbackBase<WatchedContainerModel>(getActivity(), getTargetFragment(), getResources().getString(R.string.dialog_loading),
                            false) {
                        @Override
                        public void onSuccess(WatchedContainerModel watchedContainerModel) {
                            ivWatchedButton.setImageDrawable(ImageHelper.setColorOnDrawable(getResources().getDrawable(R.drawable.watch), getResources()
                                    .getColor(R.color.color_primary)));
                            tvWatched.setTextColor(getResources().getColor(R.color.color_primary));
                            tempWatchedParamModel.isWatched = true;
                            Integer newWatchedCount = Integer.parseInt(tvWatched.getText().toString());
                            newWatchedCount = ++newWatchedCount;
                            tvWatched.setText(newWatchedCount.toString());
                        }

                        @Override
                        public void onFailed(int errorCode, List params) {
                            Toast.makeText(getActivity(), R.string.unsuccessful_operation, Toast.LENGTH_LONG).show();
                        }
                    });
        }

    }

    /**
     * Removes the favorite on the server; on success the like icon and label return to the font
     * colour, isFavorite is cleared and the count drops by one, for example from 12 to 11.
     */
    private void delFavItem() {
        AnalyticsManager.send("Favorite", "DelFavorite", tempFavoriteParams.item_id, 0);
        api.delete_favorite(new ModifyFavoriteParamModel(ApiManager.getToken(), tempFavoriteParams.item_type, tempFavoriteParams.item_id),
                new CallbackBase<FavoriteContainerModel>(getActivity(), getTargetFragment(), getResources().getString(R.string.dialog_loading), false) {
                    @Override
                    public void onSuccess(FavoriteContainerModel favoriteContainerModel) {
                        ivFavoriteButton.setImageDrawable(ImageHelper.setColorOnDrawable(getResources().getDrawable(R.drawable.like), getResources()
                                .getColor(R.color.font_color)));
                        tvLike.setTextColor(getResources().getColor(R.color.font_color));
                        tempFavoriteParams.isFavorite = false;
                        Integer newFavoriteCount = Integer.parseInt(tvLike.getText().toString());
                        newFavoriteCount = --newFavoriteCount;
                        tvLike.setText(newFavoriteCount.toString());
                    }

                    @Override
                    public void onFailed(int errorCode, List params) {
                        Toast.makeText(getActivity(), R.string.unsuccessful_operation, Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * With a null token it shows the login dialog; otherwise a successful add turns the like icon
     * and label primary, sets isFavorite and raises the count by one, for example from 11 to 12.
     */
    private void addFavItem() {

        if (ApiManager.getToken() == null) {
            new LoginRequestDialog(getActivity());
        } else {
            AnalyticsManager.send("Favorite", "AddFavorite", tempFavoriteParams.item_id, 0);
            api.add_favorite(new ModifyFavoriteParamModel(ApiManager.getToken(), tempFavoriteParams.item_type, tempFavoriteParams.item_id),
                    new CallbackBase<FavoriteContainerModel>(getActivity(), getTargetFragment(), getResources().getString(R.string.dialog_loading), false) {
                        @Override
                        public void onSuccess(FavoriteContainerModel favoriteContainerModel) {
                            ivFavoriteButton.setImageDrawable(ImageHelper.setColorOnDrawable(getResources().getDrawable(R.drawable.like), getResources()
                                    .getColor(R.color.color_primary)));
                            tvLike.setTextColor(getResources().getColor(R.color.color_primary));
                            tempFavoriteParams.isFavorite = true;
                            Integer newFavoriteCount = Integer.parseInt(tvLike.getText().toString());
                            newFavoriteCount = ++newFavoriteCount;
                            tvLike.setText(newFavoriteCount.toString());
                        }

                        @Override
                        public void onFailed(int errorCode, List params) {
                            Toast.makeText(getActivity(), R.string.unsuccessful_operation, Toast.LENGTH_LONG).show();
                        }
                    });
        }
    }

    /**
     * Hides the image bar when the hook returns false or supplies no images; otherwise it wires
     * the gallery. With 3 images the right arrow steps through indexes 0, 1 and 2 and then wraps
     * to 0, and the left arrow wraps from 0 to 2.
     */
    private void setupImageBar(T model) {

        if (!hasImageBar(model, imageBar, ivGallery, imagePresenter, ivLeftArrow, ivRightArrow)) {
            imageBar.setVisibility(View.GONE);
        } else {
            imageModels = getImageModels(model);

            if (imageModels != null && imageModels.size() > 0) {
                // The current image is loaded only once the gallery reports a size, and each size
                // change loads it again; params[1] is cast to Integer and used as the minimum
                // height.
                ivGallery.addOnSizeChangedListener(new IAction() {

                    @Override
                    public void doAction(Object... params) {
                        // The request URL is the original image URL with ApiManager's screen width
                        // value appended as text.
                        PictureManager.getUIL().displayImage(
                                imageModels.get(currentImageIndex).ImageURLOriginal + ApiManager.getScreenSizeWidth(), ivGallery, PictureManager.getDIO());
                        ivGallery.setMinimumHeight((Integer) params[1]);
                    }
                });
                ivLeftArrow.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (currentImageIndex > 0)
                            currentImageIndex--;
                        else
                            currentImageIndex = imageModels.size() - 1;

                        PictureManager.getUIL().displayImage(
                                imageModels.get(currentImageIndex).ImageURLOriginal + ApiManager.getScreenSizeWidth(), ivGallery, PictureManager.getDIO());
                    }
                });
                ivRightArrow.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (currentImageIndex < imageModels.size() - 1)
                            currentImageIndex++;
                        else
                            currentImageIndex = 0;

                        PictureManager.getUIL().displayImage(
                                imageModels.get(currentImageIndex).ImageURLOriginal + ApiManager.getScreenSizeWidth(), ivGallery, PictureManager.getDIO());
                    }
                });
                // With a single image both arrows are hidden, since wrapping around would only
                // reload the same picture.
                if (imageModels.size() == 1) {
                    ivLeftArrow.setVisibility(View.GONE);
                    ivRightArrow.setVisibility(View.GONE);
                }
            } else {
                // A null or empty image list hides the bar even when hasImageBar returned true.
                imageBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The expander icon is tinted in the font colour whether or not the bar is shown, and
     * isDescriptionOpened chooses the opened or closed drawable.
     */
    private void setupDescriptionBar(T model) {
        if (!hasDescriptionBar(model, descriptionBar, tvDescription, ivDescriptionExpander)) {
            descriptionBar.setVisibility(View.GONE);
        }
        if (isDescriptionOpened())
            ivDescriptionExpander.setImageDrawable(ImageHelper.setColorOnDrawable(getResources().getDrawable(R.drawable.expander_opened),
                    getResources().getColor(R.color.font_color)));
        else {
            ivDescriptionExpander.setImageDrawable(ImageHelper.setColorOnDrawable(getResources().getDrawable(R.drawable.expander_closed), getResources()
                    .getColor(R.color.font_color)));
        }

    }

    private void setupAddressBar(T model) {
        if (!hasAddressBar(model, addressBar, tvAddressTitle, tvAddressSubtitle, ivAddressIcon))
            addressBar.setVisibility(View.GONE);
    }

    private void setupTitleBar(T model) {
        tvTitle.setText("hello");
        // The hook may overwrite the title text. A false result hides the bar and skips loading
        // the favorite parameters.
        if (!hasTitleBar(model, titleBar, tvTitle, tvSubTitle))
            titleBar.setVisibility(View.GONE);
        else {
            // Shown titles are limited to three lines.
            tvTitle.setMaxLines(3);
            tempFavoriteParams = getFavoriteParams(model);
        }
    }

    private void setupOperationBar(T model) {

        // A false result hides the bar and leaves every operation control without a click handler.
        if (!hasOperationBar(model, ivWatchedButton, ivStar, ivCommentButton, ivFavoriteButton, tvWatched, tvStar, tvComment, tvLike, llComment, llStar))
            operationBar.setVisibility(View.GONE);

        else {

            // Star and comment icons start in the font colour; showRating turns the star primary
            // once a non-zero average arrives.
            ivStar.setImageDrawable(ImageHelper.setColorOnDrawable(getResources().getDrawable(R.drawable.star), getResources().getColor(R.color.font_color)));
            ivCommentButton.setImageDrawable(ImageHelper.setColorOnDrawable(getResources().getDrawable(R.drawable.comment), getResources()
                    .getColor(R.color.font_color)));

            // A signed-in tap toggles on isFavorite: false calls addFavItem and true calls
            // delFavItem. A tap while signed out opens the login dialog.
            llLike.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (ApiManager.isUserIn()) {
                        if (tempFavoriteParams.isFavorite == false)
                            addFavItem();

                        else
                            delFavItem();
                    } else {
                        new LoginRequestDialog(getActivity());
                    }

                }
            });

            // Read before the watched listener is installed, so the very first tap already has the
            // flag.
            tempWatchedParamModel = getWatchedParams(model);

            llWatched.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (ApiManager.isUserIn()) {
                        if (tempWatchedParamModel.isWatched == false)
                            addWatchedItem();

                        else
                            delWatchedItem();
                    } else {
                        new LoginRequestDialog(getActivity());
                    }
                }
            });

            // The star and comment entries both open the same ratings screen for signed-in users.
            llStar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (ApiManager.isUserIn()) {
                        openRatingsFragment();
                    } else {
                        new LoginRequestDialog(getActivity());
                    }
                }
            });

            llComment.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (ApiManager.isUserIn()) {
                        openRatingsFragment();
                    } else {
                        new LoginRequestDialog(getActivity());
                    }
                }
            });

            // Rating data is downloaded only when the subclass supplies rating parameters and the
            // application allows ratings; otherwise the star and comment entries are hidden.
            if (getRatingParams() != null && IMPApplication.isRatingAllowed())
                downloadRating();

            else {
                llStar.setVisibility(View.GONE);
                llComment.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Fetches the ratings for the item type and id from getRatingParams, then shows the average
     * and the number of comments that have text.
     */
    private void downloadRating() {

        TempRatingParamModel tempRatingParamModel = getRatingParams();
        RatingParamModel ratingParamModel = new RatingParamModel(tempRatingParamModel.getItemType(), tempRatingParamModel.getItemId());

        api.get_client_ratings(ratingParamModel, new CallbackBase<RatingModel>(getActivity(), getTargetFragment(), getResources().getString(R.string.dialog_loading), true) {

            @Override
            public void onSuccess(RatingModel ratingModel) {

                // A null result leaves the star and comment labels as the hook set them.
                if (ratingModel != null) {
                    ratings = ratingModel;
                    showRating(ratingModel);
                    // Only comments with non-empty text are counted
                    int commentCount = 0;
                    // For comments whose texts are "Great", "" and null, the count comes out as 1.
                    for (int i = 0; i < ratingModel.Comments.size(); i++) {
                        if (ratingModel.Comments.get(i).RatingComment != null && !ratingModel.Comments.get(i).RatingComment.equals("")) {
                            commentCount++;
                        }
                    }
                    tvComment.setText(Utils.format(commentCount));
                }

            }
        });
    }

    /**
     * With an average of 0.0 the star stays in the font colour and the label reads "0.0"; with 3.5
     * both turn primary and the label reads "3.5".
     */
    private void showRating(RatingModel ratingModel) {

        if (ratingModel.Average != EMPTY_STARS) {
            tvStar.setTextColor(getResources().getColor(R.color.color_primary));
            ivStar.setImageDrawable(ImageHelper.setColorOnDrawable(getResources().getDrawable(R.drawable.star), getResources().getColor(R.color.color_primary)));
        }
        tvStar.setText(Float.toString(ratingModel.Average));
        // The bar is made visible explicitly once a rating has been shown.
        operationBar.setVisibility(View.VISIBLE);
    }

    /**
     * Acts only on the llLike id, applying the same toggle as the llLike listener; any other id
     * does nothing. This runs only for views that register the fragment itself as their listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.llLike:
            if (ApiManager.isUserIn()) {
                if (tempFavoriteParams.isFavorite == false)
                    addFavItem();
                else
                    delFavItem();
            } else {
                new LoginRequestDialog(getActivity());
            }
            break;
        }

    }

}
