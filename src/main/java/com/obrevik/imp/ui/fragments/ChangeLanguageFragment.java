/*
 * Lists the languages the server offers and lets the user switch the UI language. onCreateView
 * starts the request, and the reply fills languages and builds the adapter. The current language
 * is shown in the primary color, compared case-insensitively. A tap applies the chosen language
 * code, closes this activity and brings the main activity back, with a "login" flag stored in
 * ObjectTransferManager.
 */
package com.obrevik.imp.ui.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.communication.common.CallbackBase;
import com.obrevik.imp.communication.common.IObreVikApi;
import com.obrevik.imp.communication.common.RefreshCallback;
import com.obrevik.imp.datamodels.event.EventParamModel;
import com.obrevik.imp.datamodels.language.LanguageModel;
import com.obrevik.imp.datamodels.language.LanguagesModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.ObjectTransferManager;
import com.obrevik.imp.managers.UIManager;
import com.obrevik.imp.ui.list.CustomListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChangeLanguageFragment extends Fragment implements AdapterView.OnItemClickListener
{
	IObreVikApi                  api = ApiManager.getObreVikApi();
	List<LanguageModel> languages = new ArrayList<>();
	CustomListAdapter<LanguageModel> adapter;
	ListView                         languageList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_change_language, container, false);
		IMPApplication.changeLanguage(UIManager.getLanguage());
		languageList = (ListView) view.findViewById(R.id.lv_language_list);
		apicall();
		return view;
	}

	public void apicall()
	{
		api.get_language_list(new EventParamModel(),
				new CallbackBase<LanguagesModel>(getActivity(), getTargetFragment(), new RefreshCallback()
				{
					// This screen has no refresh spinner, so refresh changes are ignored.
					@Override
					public void setRefreshing(boolean bool){
					}
				}) {
					@Override
					public void onSuccess(LanguagesModel languagesModel)
					{
						// The answer may come after the screen is gone.
						if (!isAdded()) {
							return;
						}
						// May be null, in which case setListView leaves the list without an
						// adapter.
						languages = languagesModel.Languages;
						setListView();
					}
				}
		);
	}

	public void setListView()
	{
		if(languages != null){
			// The row layout includes an image view, which setupViewsInViewHolder hides in every
			// row.
			adapter = new CustomListAdapter<LanguageModel>(getActivity(), languages, R.layout.listitem_information)
			{
				@Override
				protected Object initViewHolder(View view) {
					ViewHolder viewHolder = new ViewHolder();
					viewHolder.ivImage = (ImageView) view.findViewById(R.id.iv_logo);
					viewHolder.tvLanguage = (TextView) view.findViewById(R.id.tv_listitem_information);
					return viewHolder;
				}

				@Override
				protected void setupViewsInViewHolder(Object viewHolder, int pos, View view) {
					((ViewHolder) viewHolder).ivImage.setVisibility(View.GONE);
					((ViewHolder) viewHolder).tvLanguage.setText(languages.get(pos).LanguageDisplayName);
					// Highlight the currently selected language
					if(UIManager.getLanguage().toLowerCase().equals(languages.get(pos).LanguageCode.toLowerCase()))
						((ViewHolder) viewHolder).tvLanguage.setTextColor(getResources().getColor(R.color.color_primary));
					else
						((ViewHolder) viewHolder).tvLanguage.setTextColor(getResources().getColor(R.color.font_color));
				}
			};

			languageList.setAdapter(adapter);
			languageList.setOnItemClickListener(this);
		}
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Applies the language before the activity finishes and main is restarted, so the new
        // screen is built with it.
        IMPApplication.changeLanguage(languages.get(position).LanguageCode);
		getActivity().finish();
		ObjectTransferManager.putObject("login", true);
		Intent i = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.MAIN");
		// setFlags replaces the intent's flags, leaving only REORDER_TO_FRONT. That flag brings an
		// existing main activity in the task to the front instead of creating a new one.
		i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(i);
    }

	private static class ViewHolder
	{
		public TextView tvLanguage;
		public ImageView ivImage;
	}
}
