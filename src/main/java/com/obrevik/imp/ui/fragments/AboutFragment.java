/*
 * Shows a fixed list of three web pages as a pull-to-refresh list, each row rendering one page in
 * a WebView. onCreateView inflates the layout, applies the UI manager's language, appends the
 * three pages to the shared list, sets up the refresh gesture and binds the adapter; onDestroyView
 * clears the adapter.
 */
package com.obrevik.imp.ui.fragments;

import android.app.ListFragment;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.communication.common.IObreVikApi;
import com.obrevik.imp.datamodels.promotion.PromotionContent;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.UIManager;
import com.obrevik.imp.ui.list.CustomListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Az about fragmentet megvalósító osztály.
 */
public class AboutFragment extends ListFragment {

  private CustomListAdapter<PromotionContent> listAdapter;
  /**
   * Backing list that the row binder reads by position; onCreateView appends to it on every call
   * rather than replacing it.
   */
  private List<PromotionContent> promotionList = new ArrayList<PromotionContent>();
  private SwipeRefreshLayout mSwipeRefreshLayout;

  private IObreVikApi api;

  /**
   * Konstuktor.
   */
  public AboutFragment() {
    super();
    api = ApiManager.getObreVikApi();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_promotion, container, false);

    IMPApplication.changeLanguage(UIManager.getLanguage());

    promotionList.add(new PromotionContent("http://www.tickets.example/articles/486/about/?frame=0"));
    promotionList.add(new PromotionContent("http://www.tickets.example/articles/487/greeting/?frame=0"));
    promotionList.add(new PromotionContent("http://www.tickets.example/articles/488/loyalty-card/?frame=0"));

    initSwipeRefresh(v); //spinning wheel alkalmazásra swipe esetén
    setAboutAdapter();

    return v;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (listAdapter != null) {
      listAdapter.clear();
    }
  }

  /**
   * SwipeRefresh inicializálása.
   */
  private void initSwipeRefresh(View v) {
    mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.fragment_promotion_swipe_refresh_layout);
    mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // There is nothing to reload, so the spinner is stopped right away and the swipe gives
        // only visual feedback.
        mSwipeRefreshLayout.setRefreshing(false);
      }
    });
    mSwipeRefreshLayout.setColorSchemeResources(R.color.color_primary);
  }

  /**
   * Az Adapter beállítása.
   */
  private void setAboutAdapter() {
    // Without an attached activity no adapter is created and setListAdapter is skipped, leaving
    // the list unbound.
    if (promotionList != null && getActivity() != null) {
      listAdapter = new CustomListAdapter<PromotionContent>(getActivity(), promotionList, R.layout.listitem_all_in) {
        @Override
        protected Object initViewHolder(View p_View) {

          ViewHolder holder = new ViewHolder();

          holder.rl_all = (RelativeLayout) p_View.findViewById(R.id.all);
          holder.wv_promotion = (WebView) p_View.findViewById(R.id.wv_promotion);
          return holder;
        }

        @Override
        protected void setupViewsInViewHolder(Object p_ViewHolder, int p_Position, View p_View) {
          // Rows are looked up by position, so their order matches the order of the add calls in
          // onCreateView.
          PromotionContent promotion = promotionList.get(p_Position);
          ViewHolder holder = (ViewHolder) p_ViewHolder;

          // Loading a blank page first resets a reused row's WebView before this row's page is
          // requested.
          holder.wv_promotion.loadUrl("about:blank");
          holder.wv_promotion.loadUrl(promotion.HtmlContent);

          // Every row hides rl_all and shows only the WebView.
          holder.rl_all.setVisibility(View.GONE);
          holder.wv_promotion.setVisibility(View.VISIBLE);



        }
      };


      // Bind to our new adapter.
      setListAdapter(listAdapter);
    }
  }

  /**
   * Holds the two views found once per row view, so later binds skip findViewById.
   */
  private static class ViewHolder {
    public RelativeLayout rl_all;
    public WebView wv_promotion;
  }
}
