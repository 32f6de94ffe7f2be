/*
 * Fetches the user's notifications each time its view is created and fills an expandable list:
 * each NotificationModel is a group showing its message and date, and each NuggetModel is a child
 * showing its name. A tapped program child opens the single-top program screen by id. A tapped
 * event child starts a second request, a search over events, and opens the auditorium screen for
 * the first match on sale, or shows a toast when there is none. Both requests run through
 * CallbackBase with a loading text.
 */
package com.obrevik.imp.ui.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.communication.common.CallbackBase;
import com.obrevik.imp.datamodels.event.EventModel;
import com.obrevik.imp.datamodels.gcm.query.GetNotificationsModel;
import com.obrevik.imp.datamodels.gcm.query.GetNotificationsParamBuilder;
import com.obrevik.imp.datamodels.gcm.query.NotificationModel;
import com.obrevik.imp.datamodels.gcm.query.NuggetModel;
import com.obrevik.imp.datamodels.search.SearchModel;
import com.obrevik.imp.datamodels.search.SearchParamModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.UIManager;
import com.obrevik.imp.ui.list.ExpListAdapterNotis;
import com.obrevik.imp.ui.view.Utils;

/**
 * The user's notifications, one group each, under it the programs or events it names. A program
 * opens its screen, an event its tickets.
 */
public class NotificationsFragment extends Fragment implements ExpandableListView.OnChildClickListener {

    private ExpandableListView expListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the information screen's layout for its expandable list.
        View view = inflater.inflate(R.layout.fragment_information, container, false);
        IMPApplication.changeLanguage(UIManager.getLanguage());
        expListView = (ExpandableListView) view.findViewById(R.id.expandable);
        expListView.setOnChildClickListener(this);
        // The request runs asynchronously; the list has no adapter, and so stays empty, until
        // onSuccess sets one.
        ApiManager.getObreVikApi().get_client_notifications(new GetNotificationsParamBuilder().build(ApiManager.getToken()),
                new CallbackBase<GetNotificationsModel>(getActivity(), getString(R.string.dialog_loading), true) {
                    @Override
                    public void onSuccess(GetNotificationsModel model) {
                        expListView.setAdapter(new ExpListAdapterNotis(getActivity(), model.Notifications,
                                R.layout.listgroup_search_result, R.layout.listitem_information) {
                            @Override
                            protected Object initGroupViewHolder(View view) {
                                // The group holder is a two-element array, title view then count
                                // view, here filled with message and date.
                                return new TextView[]{(TextView) view.findViewById(R.id.tvGroupTitle),
                                        (TextView) view.findViewById(R.id.tv_search_result_count)};
                            }

                            @Override
                            protected Object initChildViewHolder(View view) {
                                // The row's logo is hidden, and only its text view is kept as the
                                // holder.
                                view.findViewById(R.id.iv_logo).setVisibility(View.GONE);
                                return view.findViewById(R.id.tv_listitem_information);
                            }

                            @Override
                            protected void setupGroupViewsInViewHolder(Object viewHolder, NotificationModel notification) {
                                ((TextView[]) viewHolder)[0].setText(notification.Message);
                                ((TextView[]) viewHolder)[1].setText(notification.NotiDate);
                            }

                            @Override
                            protected void setupChildViewsInViewHolder(Object viewHolder, NuggetModel item) {
                                ((TextView) viewHolder).setText(item.name);
                            }
                        });
                    }
                });
        return view;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        NuggetModel item = (NuggetModel) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
        // Any other type, EVENT or null, takes the event path.
        if (item.type == NuggetModel.Type.PROGRAM) {
            Intent intent = UIManager.getIntentForSingleTopActivity(UIManager.PROGRAM_ACTIVITY);
            // The id goes as a string extra, e.g. 42 as "42".
            intent.putExtra("programId", Integer.toString(item.id));
            startActivity(intent);
        } else {
            showEvent(Integer.toString(item.id));
        }
        // Returning false leaves the click unconsumed, so the list's own handling still runs.
        return false;
    }

    /**
     * Finds the event among all events on sale and opens its tickets, as the venue screen does.
     */
    private void showEvent(final String eventId) {
        // Asks for event results with an empty term and PERPAGE_ALL from page 0; the matching by
        // id happens below.
        ApiManager.getObreVikApi().search(new SearchParamModel("", SearchParamModel.TYPE_EVENT, SearchParamModel.PERPAGE_ALL, 0),
                new CallbackBase<SearchModel>(getActivity(), getString(R.string.dialog_loading), true) {
                    @Override
                    public void onSuccess(SearchModel searchModel) {
                        for (EventModel event : searchModel.event.items) {
                            // Matching is on text, so NetEvent_Id must be the nugget's id in plain
                            // decimal: 17 matches "17" but not "017". An event whose
                            // TicketAvailable is not "Y" is passed over.
                            if (event.NetEvent_Id.equals(eventId) && event.TicketAvailable.equals("Y")) {
                                Intent intent = UIManager.getIntentForSingleTopActivity(UIManager.AUDITORIUM_ACTIVITY);
                                // ArrivalOrder "0" goes to showAuditorium; any other value, e.g.
                                // "1", goes to startTicketChooser.
                                if (event.ArrivalOrder.equals("0")) {
                                    Utils.showAuditorium(event, intent, getActivity());
                                } else {
                                    Utils.startTicketChooser(event, intent, getActivity());
                                }
                                // The first match ends the search; later entries with the same id
                                // are never looked at.
                                return;
                            }
                        }
                        // Reached when nothing qualifies, an empty result list included.
                        Toast.makeText(getActivity(), R.string.event_tickets_not_available, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
