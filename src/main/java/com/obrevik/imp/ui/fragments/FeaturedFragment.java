/*
 * Shows a news feed as a list whose header is an auto-advancing image slider. On resume or
 * pull-to-refresh, three API requests run independently: the slider response refills
 * sliderNewsList and starts the timer, while the capital and normal responses each append to
 * featuredList, which backs the list adapter, so row order depends on which response arrives
 * first. A java.util.Timer ticks every seven seconds on a background thread and hands the work to
 * the UI thread to advance imagePosition and redraw the header; the prev/next buttons restart that
 * timer and move the index themselves. Taps on the header or a row go through one dispatcher that
 * picks a program, search, venue or browser action from the item's type string. The timer is
 * started in onStart and when slider data arrives, and cancelled in onStop and onDestroyView.
 */
package com.obrevik.imp.ui.fragments;

import android.app.ListFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.communication.common.CallbackBase;
import com.obrevik.imp.communication.common.IObreVikApi;
import com.obrevik.imp.communication.common.RefreshCallback;
import com.obrevik.imp.datamodels.news.NewsContainerModel;
import com.obrevik.imp.datamodels.news.NewsModel;
import com.obrevik.imp.datamodels.news.NewsParamModel;
import com.obrevik.imp.managers.AnalyticsManager;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.PictureManager;
import com.obrevik.imp.managers.UIManager;
import com.obrevik.imp.ui.Constants;
import com.obrevik.imp.ui.IAction;
import com.obrevik.imp.ui.list.CustomListAdapter;
import com.obrevik.imp.ui.view.FixedRatioImageView;
import com.obrevik.imp.ui.view.ImageHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FeaturedFragment extends ListFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	public static final String TAG = "FeaturedFragment";

	private FixedRatioImageView ivSlider;
	private IAction imageViewSizeListener;
	/**
	 * Height reported by the slider's size-change listener; -1 until the image view is first
	 * measured.
	 */
	private int sliderImageViewHeight;
	private LinearLayout llSliderDescription;
	private TextView tvSliderTitle;
	private TextView tvSliderText;
	private View imagePresenter;
	private Timer timer;
	/**
	 * Index into sliderNewsList of the slide on screen; clamped into range when slider data
	 * arrives, wrapped at both ends when stepping, and -1 when the slider list is empty.
	 */
	private int imagePosition;
	private View layoutHeader;
	private CustomListAdapter<NewsModel> listAdapter;
	/**
	 * Capital and normal lists each hold the latest response of their kind, and both are appended
	 * into featuredList, which is what the adapter shows.
	 */
	private final List<NewsModel> normalNewsList = new ArrayList<NewsModel>();
	private final List<NewsModel> capitalNewsList = new ArrayList<NewsModel>();
	private final List<NewsModel> sliderNewsList = new ArrayList<NewsModel>();
	private final List<NewsModel> featuredList = new ArrayList<NewsModel>();
	/**
	 * Translation key used by both the slider and the list rows; it starts as "hu" and switches to
	 * the UI language once a slide has a translation for it.
	 */
	private String translationKey = "hu";

	private SwipeRefreshLayout mSwipeRefreshLayout;
	private ImageView ivNextButton;
	private ImageView ivPrevButton;
	/**
	 * Set by prev/next so the timer's first tick after a restart, which fires with no delay, does
	 * not advance the slide a second time.
	 */
	private boolean isButtonClicked = false;

	/**
	 * Milliseconds between automatic slides.
	 */
	private static final int SLIDING_TIME = 7000;
	private static final String SLIDER_NEWS_TYPE_PROGRAM = "program";
	private static final String SLIDER_NEWS_TYPE_OTHER = "other";
	private static final String SLIDER_NEWS_TYPE_SEARCH = "search";
	private static final String SLIDER_NEWS_TYPE_VENUE = "venue";

	private IObreVikApi api = ApiManager.getObreVikApi();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_featured, container, false);

		IMPApplication.changeLanguage(UIManager.getLanguage());

		// initSliderViews must run first because setSliderViews uses the slider image and buttons
		// it looks up.
		initSliderViews(inflater);
		setSliderViews();
		initSwipeRefresh(v);
		setListAdapterWithViewHolder();
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Cleared first because the capital and normal callbacks append rather than replace;
		// without this each resume would duplicate every row.
		featuredList.clear();
		listAdapter.notifyDataSetChanged();
		loadNews();

	}

	@Override
	public void onDestroyView() {
		setListAdapter(null);
		cancelTimedSlider();
		capitalNewsList.clear();
		normalNewsList.clear();
		featuredList.clear();
		if (listAdapter != null)
			listAdapter.clear();
		// Pairs with the registration in onActivityCreated, so the image view stops calling into
		// this fragment after its view is gone.
		ivSlider.removeOnSizeChangedListener(imageViewSizeListener);
		super.onDestroyView();
	}

	/**
	 * Nulls the field as well, because a cancelled Timer cannot schedule again and
	 * initSliderNewsTimedSlider only builds a new one when the field is null.
	 */
	private void cancelTimedSlider() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Not forced, so the API layer may serve cached responses here.
	 */
	private void loadNews() {
		getSliderNews(false);
		getCapitalNews(false);
		getNormalNews(false);
	}

	private void initSwipeRefresh(View v) {
		mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.fragment_featured_swipe_refresh_layout);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Without network the spinner is turned off at once, but the requests below are
				// still issued.
				if (!ApiManager.checkNetwork()) {
					mSwipeRefreshLayout.setRefreshing(false);
				}
				// The capital and normal callbacks append, as on resume.
				featuredList.clear();
				listAdapter.notifyDataSetChanged();
				// Passing true marks each endpoint name for forced refresh in the cache
				// configuration before its call is made.
				getSliderNews(true);
				getCapitalNews(true);
				getNormalNews(true);
			}
		});
		mSwipeRefreshLayout.setColorSchemeResources(R.color.color_primary);
	}

	private void initSliderViews(LayoutInflater inflater) {
		// The header is inflated once per fragment instance and kept across view recreation; its
		// child views are looked up again on each call.
		if (layoutHeader == null) {
			layoutHeader = inflater.inflate(R.layout.layout_featured_image_slider, null);
		}
		ivSlider = (FixedRatioImageView) layoutHeader.findViewById(R.id.ivSliderImage);
		llSliderDescription = (LinearLayout) layoutHeader.findViewById(R.id.llSliderContent);
		tvSliderTitle = (TextView) layoutHeader.findViewById(R.id.tvSliderTitle);
		tvSliderText = (TextView) layoutHeader.findViewById(R.id.tvSliderText);
		imagePresenter = layoutHeader.findViewById(R.id.imagePresenter);
		ivNextButton = (ImageView) layoutHeader.findViewById(R.id.buttonNext);
		ivPrevButton = (ImageView) layoutHeader.findViewById(R.id.buttonPrev);
		// Header taps reach onClick, which handles them only if the header's id matches the
		// layout_featured_image_slider case.
		layoutHeader.setOnClickListener(this);
	}

	private void setSliderViews() {
		ivSlider.setTargetRatio(1.2673267326732673);
		sliderImageViewHeight = -1;
		// Size-change args arrive as width, height, old width, old height, so index 1 is the new
		// height.
		imageViewSizeListener = new IAction() {

			@Override
			public void doAction(Object... args) {
				// args: w, h, oldw, oldh
				sliderImageViewHeight = (Integer) args[1];
			}
		};

		// Both arrow drawables are tinted with the primary colour.
		ivNextButton
				.setImageDrawable(ImageHelper.setColorOnDrawable(getResources().getDrawable(R.drawable.button_next),
						getResources().getColor(R.color.color_primary)));
		ivPrevButton
				.setImageDrawable(ImageHelper.setColorOnDrawable(getResources().getDrawable(R.drawable.button_prev),
						getResources().getColor(R.color.color_primary)));
	}

	private void getSliderNews(boolean forceRefresh) {
		if (forceRefresh) {
			ApiManager.getCacheConfiguration().setForceRefresh("get_slider_news");
		}
		api.get_slider_news(new NewsParamModel(), new CallbackBase<NewsContainerModel>(null, getTargetFragment(),
				new RefreshCallback() {
					@Override
					public void setRefreshing(boolean refreshing) {
						mSwipeRefreshLayout.setRefreshing(refreshing);
					}
				}) {

					@Override
					public void onSuccess(NewsContainerModel newsContainerModel) {
						// Replaces rather than appends, so a refresh never duplicates slides.
						sliderNewsList.clear();
						sliderNewsList.addAll(newsContainerModel.values());

						// Clamps the index into the new list: a position of 5 with 3 new items
						// becomes 2, and an empty list leaves -1, which updateSliderImages and the
						// buttons treat as nothing to show.
						if (imagePosition < 0) {
							imagePosition = 0;
						}
						if (imagePosition >= sliderNewsList.size()) {
							imagePosition = sliderNewsList.size() - 1;
						}

						// Starts the timer only if none is running and there are slides.
						initSliderNewsTimedSlider();
						if (sliderNewsList.size() == 0) {
							llSliderDescription.setVisibility(View.GONE);
						}
						listAdapter.notifyDataSetChanged();
					}
				});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (layoutHeader != null) {
			getListView().addHeaderView(layoutHeader);
		}
		getListView().setOnItemClickListener(this);
		// Removed again in onDestroyView.
		ivSlider.addOnSizeChangedListener(imageViewSizeListener);
		layoutHeader.findViewById(R.id.buttonNext).setOnClickListener(this);
		layoutHeader.findViewById(R.id.buttonPrev).setOnClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Restarts the timer cancelled in onStop, but only if slider data is already loaded.
		initSliderNewsTimedSlider();
	}

	private void initSliderNewsTimedSlider() {
		// The null check keeps a second timer from starting while one is running.
		if (timer == null && sliderNewsList.size() > 0) {
			timer = new Timer();
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					// getActivity is null once the fragment is detached; that tick is skipped but
					// the timer keeps running until cancelled.
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// After a button press the immediate first tick only clears the
								// flag and redraws, so the slide the button chose stays for a full
								// interval.
								if (isButtonClicked) {
									isButtonClicked = false;
								} else {
									imagePosition++;
								}
								// Wraps past the end: with 3 slides, position 2 advances to 3 and
								// resets to 0.
								if (imagePosition >= sliderNewsList.size()) {
									imagePosition = 0;
								}
								updateSliderImages();
							}
						});
					}
				}
			}, 0, // on start delay
					SLIDING_TIME); // sliding time
		}
	}

	private void updateSliderImages() {
		// A position of -1 (left by an empty response) or no slides hides the description instead
		// of indexing.
		if (imagePosition >= 0 && sliderNewsList.size() != 0) {
			NewsModel newsModel = sliderNewsList.get(imagePosition);
			// The slider loads Image_Retina, while list rows load Image.
			PictureManager.getUIL().displayImage(newsModel.Image_Retina, ivSlider, PictureManager.getDIO());
			// If the current language has no translation, the previous key is kept.
			if (newsModel.translations.containsKey(UIManager.getLanguage())) {
				translationKey = UIManager.getLanguage();
			}
			tvSliderText.setText(Html.fromHtml(newsModel.translations.get(translationKey).Subtitle));
			tvSliderTitle.setText(Html.fromHtml(newsModel.translations.get(translationKey).Title));
			tvSliderText.setText(Html.fromHtml(newsModel.translations.get(translationKey).Content));

			imagePresenter.setVisibility(View.VISIBLE);
			llSliderDescription.setVisibility(View.VISIBLE);
		} else {
			llSliderDescription.setVisibility(View.GONE);
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops ticks while the fragment is not visible; onStart builds a new timer.
		cancelTimedSlider();
	}

	private void getCapitalNews(boolean forceRefresh) {
		if (forceRefresh) {
			ApiManager.getCacheConfiguration().setForceRefresh("get_capital_news");
		}
		api.get_capital_news(new NewsParamModel(), new CallbackBase<NewsContainerModel>(getActivity(),
				getTargetFragment(), new RefreshCallback() {
					@Override
					public void setRefreshing(boolean refreshing) {
						mSwipeRefreshLayout.setRefreshing(refreshing);
					}
				}) {
					@Override
					public void onSuccess(NewsContainerModel newsContainerModel) {
						// isAdded skips responses that arrive after the fragment has been
						// detached.
						if (isAdded()) {
							capitalNewsList.clear();
							capitalNewsList.addAll(newsContainerModel.values());
							// Appended so capital and normal results combine in one list;
							// whichever response arrives first comes first.
							featuredList.addAll(capitalNewsList);
							listAdapter.notifyDataSetChanged();
						}
					}
				});

	}

	private void getNormalNews(boolean forceRefresh) {
		if (forceRefresh) {
			ApiManager.getCacheConfiguration().setForceRefresh("get_normal_news");
		}
		api.get_normal_news(new NewsParamModel(), new CallbackBase<NewsContainerModel>(getActivity(),
				getTargetFragment(), new RefreshCallback() {
					@Override
					public void setRefreshing(boolean refreshing) {
						mSwipeRefreshLayout.setRefreshing(refreshing);
					}
				}) {
					@Override
					public void onSuccess(NewsContainerModel newsContainerModel) {
						if (isAdded()) {
							normalNewsList.clear();
							normalNewsList.addAll(newsContainerModel.values());
							// Appended after or before the capital items, depending on arrival
							// order.
							featuredList.addAll(normalNewsList);
							listAdapter.notifyDataSetChanged();
						}
					}
				});
	}

	private void setListAdapterWithViewHolder() {
		// Row setup reads featuredList directly by position, so it must stay in step with the list
		// given to the adapter.
		listAdapter = new CustomListAdapter<NewsModel>(getActivity(), featuredList, R.layout.listitem_all_in) {
			@Override
			protected Object initViewHolder(View view) {
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.ivImage = (FixedRatioImageView) view.findViewById(R.id.ivListItemImage);
				viewHolder.ivGradient = (FixedRatioImageView) view.findViewById(R.id.ivGradient);
				// Image and gradient share one ratio so the gradient overlays the picture exactly.
				viewHolder.ivImage.setTargetRatio(Constants.pictureRatio);
				viewHolder.ivGradient.setTargetRatio(Constants.pictureRatio);

				viewHolder.tvTitle = (TextView) view.findViewById(R.id.tvListItemTitle);
				viewHolder.tvSubtitle = (TextView) view.findViewById(R.id.tvListItemSubtitle);
				return viewHolder;
			}

			@Override
			protected void setupViewsInViewHolder(Object viewHolder, int position, View view) {

				final NewsModel newsModel = featuredList.get(position);
				final ViewHolder vh = (ViewHolder) viewHolder;

				// The gradient is applied to every row, including ones with a null model.
				ImageHelper.setGradientOnDrawable(vh.ivGradient, getActivity());

				if (newsModel != null) {
					PictureManager.getUIL().displayImage(newsModel.Image, vh.ivImage, PictureManager.getDIO());
					// Uses the translation key last chosen by the slider.
					vh.tvTitle.setText(newsModel.translations.get(translationKey).Title);
					vh.tvSubtitle.setText(newsModel.translations.get(translationKey).Subtitle);
				}
			}
		};
		setListAdapter(listAdapter);
	}

	private static class ViewHolder {
		public FixedRatioImageView ivImage;
		public FixedRatioImageView ivGradient;
		public TextView tvTitle;
		public TextView tvSubtitle;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_featured_image_slider:
			if (sliderNewsList.size() > 0) {
				NewsModel newsModel = sliderNewsList.get(imagePosition);
				sliderNewsClick(newsModel);
			}
			break;
		case R.id.buttonPrev:
			// -1 means there are no slides, so the arrows do nothing.
			if (imagePosition >= 0) {
				isButtonClicked = true;
				// Restarting the timer puts the next automatic advance a full interval after the
				// press.
				cancelTimedSlider();
				initSliderNewsTimedSlider();
				imagePosition--;
				// Wraps backwards: from 0 with 4 slides it moves to 3.
				if (imagePosition < 0) {
					imagePosition = sliderNewsList.size() - 1;
				}
				updateSliderImages();
			}
			break;

		case R.id.buttonNext:
			if (imagePosition >= 0) {
				isButtonClicked = true;
				cancelTimedSlider();
				initSliderNewsTimedSlider();
				imagePosition++;
				if (imagePosition >= sliderNewsList.size()) {
					imagePosition = 0;
				}
				updateSliderImages();
			}
			break;
		default:
			break;
		}
	}

	private void sliderNewsClick(NewsModel newsModel) {
		AnalyticsManager.send("FeaturedSlider", "Click", newsModel.Link, newsModel.NetProgram_Id);

		// Each type runs its action only when its target field is set: a positive program id, or a
		// non-empty search, venue or link.
		switch (newsModel.type) {
		case SLIDER_NEWS_TYPE_PROGRAM:
			if (newsModel.NetProgram_Id > 0)
				openProgram(newsModel);
			break;
		case SLIDER_NEWS_TYPE_SEARCH:
			if (newsModel.search != null && !newsModel.search.equals(""))
				search(newsModel);
			break;
		case SLIDER_NEWS_TYPE_VENUE:
			if (newsModel.venue != null && !newsModel.venue.equals(""))
				openVenue(newsModel);
			break;
		case SLIDER_NEWS_TYPE_OTHER:
			if (newsModel.Link != null && !newsModel.Link.equals(""))
				openInBrowser(newsModel);
			break;
		default:
			break;
		}
	}

	private void openProgram(NewsModel newsModel) {
		Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.PROGRAM");
		// The program id is sent as a string extra.
		intent.putExtra("programId", Integer.toString(newsModel.NetProgram_Id));
		// CLEAR_TOP removes any activities above an existing instance of the target, so it comes
		// to the front rather than being stacked again.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

	}

	private void search(NewsModel newsModel) {
		Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.SEARCH");
		intent.putExtra("search", newsModel.search);
		startActivity(intent);
	}

	private void openVenue(NewsModel newsModel) {
		Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.VENUE");
		intent.putExtra("venueId", newsModel.venue);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void openInBrowser(NewsModel newsModel) {
		// ACTION_VIEW with the link's URI hands it to whatever app handles that URI.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(newsModel.Link));
		startActivity(intent);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Looks up the row by the adapter's id rather than by position, then routes it through the
		// same type-based dispatch as slider taps.
		NewsModel newsModel = featuredList.get((int) id);
		sliderNewsClick(newsModel);
	}
}
