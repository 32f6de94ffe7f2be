/*
 * Fetches promotions, sending the current location when one is known, and shows them in a list.
 * Each row is either HTML rendered in a web view or an image with a title and subtitle. Each
 * successful response replaces promotionList with the returned Items and builds a fresh adapter
 * over it, so the adapter and the click handler read the same list. Pull to refresh simply repeats
 * the request, with the spinner switched through a RefreshCallback passed to CallbackBase. Tapping
 * a program, venue or actor row opens the matching screen by intent action.
 */
package com.obrevik.imp.ui.fragments;

import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.communication.common.CallbackBase;
import com.obrevik.imp.communication.common.IObreVikApi;
import com.obrevik.imp.communication.common.RefreshCallback;
import com.obrevik.imp.datamodels.promotion.PromotionContent;
import com.obrevik.imp.datamodels.promotion.PromotionModel;
import com.obrevik.imp.datamodels.promotion.PromotionParamModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.LocationManager;
import com.obrevik.imp.managers.PictureManager;
import com.obrevik.imp.managers.UIManager;
import com.obrevik.imp.ui.Constants;
import com.obrevik.imp.ui.list.CustomListAdapter;
import com.obrevik.imp.ui.view.FixedRatioImageView;
import com.obrevik.imp.ui.view.ImageHelper;

import java.util.ArrayList;
import java.util.List;

public class PromotionFragment extends ListFragment {

	private IObreVikApi api = ApiManager.getObreVikApi();
	/**
	 * Replaced wholesale on every successful response rather than updated in place. The adapter
	 * and onListItemClick both index into whichever list is current.
	 */
	private List<PromotionContent> promotionList = new ArrayList<PromotionContent>();
	private CustomListAdapter<PromotionContent> listAdapter;
	private SwipeRefreshLayout mSwipeRefreshLayout;

	@Override
	public View onCreateView(LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		View v = inflater
				.inflate(R.layout.fragment_promotion, container, false);
		
		IMPApplication.changeLanguage(UIManager.getLanguage());
		
		initSwipeRefresh(v);
		
		getPromotion();

		return v;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The adapter exists only after a first successful response, so it may still be null here.
		if (listAdapter != null) listAdapter.clear();
	}

	private void initSwipeRefresh(final View v) {
		mSwipeRefreshLayout = (SwipeRefreshLayout) v
				.findViewById(R.id.fragment_promotion_swipe_refresh_layout);
		mSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Nothing is cleared before the request. The old rows stay until the new
						// response swaps in a new list and adapter.
						getPromotion();
					}
				});

		mSwipeRefreshLayout.setColorSchemeResources(R.color.color_primary);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		PromotionContent promotionContent = promotionList.get(position);

		Intent intentCustomActionBar = null;

		// Only "program", "venue" and "actor" start a screen. Any other ItemType, such as "html",
		// does nothing on click.
		if (promotionContent.ItemType.equals("program")) {

			intentCustomActionBar = UIManager
					.getIntentForSingleTopActivity("com.obrevik.intent.action.PROGRAM");

			intentCustomActionBar.putExtra("programId",
					promotionContent.Item_Id);

			startActivity(intentCustomActionBar);

		} else if (promotionContent.ItemType.equals("venue")) {

			intentCustomActionBar = UIManager
					.getIntentForSingleTopActivity("com.obrevik.intent.action.VENUE");

			// TicketIssuer_Id arrives as a string and is parsed to an int for the venue screen. A
			// non-numeric value makes Integer.parseInt throw NumberFormatException.
			intentCustomActionBar.putExtra("ticket_issuer",
					Integer.parseInt(promotionContent.TicketIssuer_Id));

			intentCustomActionBar.putExtra("venueId",
					promotionContent.Item_Id);
			// Tells the venue screen it was opened from a promotion.
			intentCustomActionBar.putExtra("promotion", true);

			startActivity(intentCustomActionBar);

		} else if (promotionContent.ItemType.equals("actor")) {

			intentCustomActionBar = UIManager
					.getIntentForSingleTopActivity("com.obrevik.intent.action.ACTOR");

			intentCustomActionBar.putExtra("actorId", promotionContent.Item_Id);

			startActivity(intentCustomActionBar);

		}
	}

	private static class ViewHolder {

		public WebView wv_promotion;
		public RelativeLayout rl_all;
		public FixedRatioImageView ivGradient;
		public FixedRatioImageView ivImage;
		public TextView tvTitle;
		public TextView tvSubtitle;
	}

	private void setPromotionListAdapter() {

		// Skipped when the fragment has no activity, which leaves the previous adapter in place.
		if (promotionList != null && getActivity() != null) {
			// Every call builds a new adapter over the current promotionList and sets it on the
			// list.
			listAdapter = new CustomListAdapter<PromotionContent>(
					getActivity(), promotionList, R.layout.listitem_all_in) {

				@Override
				protected Object initViewHolder(View view) {

					ViewHolder viewHolder = new ViewHolder();

					viewHolder.rl_all = (RelativeLayout) view
							.findViewById(R.id.all);

					viewHolder.wv_promotion = (WebView) view
							.findViewById(R.id.wv_promotion);

					viewHolder.ivImage = (FixedRatioImageView) view
							.findViewById(R.id.ivListItemImage);

					viewHolder.ivGradient = (FixedRatioImageView) view
							.findViewById(R.id.ivGradient);

					viewHolder.ivImage
							.setTargetRatio(Constants.pictureRatio);

					viewHolder.ivGradient
							.setTargetRatio(Constants.pictureRatio);

					viewHolder.tvTitle = (TextView) view
							.findViewById(R.id.tvListItemTitle);

					viewHolder.tvSubtitle = (TextView)

					view.findViewById(R.id.tvListItemSubtitle);

					return viewHolder;

				}

				@Override
				protected void setupViewsInViewHolder(Object viewHolder,
						int position, View view) {

					PromotionContent promotionContent = promotionList
							.get(position);

					ViewHolder vh = (ViewHolder) viewHolder;

					// HTML promotions are shown in the web view instead of the image row
					if (promotionContent.ItemType.equals("html")) {

						// Blanking the web view first clears any HTML a recycled row may still
						// show from an earlier item.
						vh.wv_promotion.loadUrl("about:blank");

						vh.wv_promotion.loadDataWithBaseURL(null, promotionContent.HtmlContent,
								"text/html; charset=utf-8",
								"UTF-8", null);

						// Rows are recycled, so each branch sets the visibility of both the web
						// view and the image layout.
						vh.rl_all.setVisibility(View.GONE);
						vh.wv_promotion.setVisibility(View.VISIBLE);

					} else {

						vh.wv_promotion.setVisibility(View.GONE);
						vh.rl_all.setVisibility(View.VISIBLE);

						// The screen width is appended to the image URL when loading the picture.
						PictureManager
								.getUIL()
								.displayImage(
										promotionContent.Image
												+ ApiManager.getScreenSizeWidth(),
										vh.ivImage,
										PictureManager.getDIO());

						ImageHelper.setGradientOnDrawable(vh.ivGradient,
								getActivity());

						vh.tvTitle.setText(promotionContent.Title);
						vh.tvSubtitle.setText(promotionContent.Subtitle);

					}

				}

			};

			setListAdapter(listAdapter);
		}

	}

	private void getPromotion() {

		PromotionParamModel promotionParamModel = null;

		// The location is converted to float latitude and longitude. Without a location, the
		// parameterless model is sent.
		if (LocationManager.getCurrentLocation() != null) {

			promotionParamModel = new PromotionParamModel(
					(float) LocationManager.getCurrentLocation().getLatitude(),
					(float) LocationManager.getCurrentLocation().getLongitude());
		} else {

			promotionParamModel = new PromotionParamModel();

		}

		api.get_promotion(
				promotionParamModel, 
				new CallbackBase<PromotionModel>(getActivity(), getTargetFragment(),
				new RefreshCallback() {
					
					@Override
					public void setRefreshing(boolean refreshing) {
						// Lets CallbackBase switch the pull-to-refresh spinner on and off through
						// this callback.
						mSwipeRefreshLayout.setRefreshing(refreshing);
					}
				}

		) {

					@Override
					public void onSuccess(PromotionModel promotionModel) {
						// The new list object replaces the old one, so the adapter must be rebuilt
						// to see it.
						promotionList = promotionModel.Items;
						setPromotionListAdapter();


					}

				});
	}
}
