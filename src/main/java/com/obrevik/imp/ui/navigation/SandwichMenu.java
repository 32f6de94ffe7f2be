/*
 * Builds and runs the app's left navigation drawer. The constructor picks one of two title and
 * icon resource arrays depending on whether an API token is set, tints each icon with the primary
 * color, fills the drawer list and connects an ActionBarDrawerToggle to the toolbar. A tap goes to
 * the inner listener, which turns the row's icon name into a drawable id and switches on it,
 * mostly starting a screen by intent action with a "fragment" extra, then marks the row and closes
 * the drawer. The nearby entry chains two API calls, venues then nearby events, and hands both
 * results to ObjectTransferManager before starting the find screen.
 */
package com.obrevik.imp.ui.navigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.communication.common.CallbackBase;
import com.obrevik.imp.communication.common.IObreVikApi;
import com.obrevik.imp.datamodels.event.EventContainerModel;
import com.obrevik.imp.datamodels.event.EventModel;
import com.obrevik.imp.datamodels.nearby.NearbyParamModel;
import com.obrevik.imp.datamodels.venue.VenueContainerModel;
import com.obrevik.imp.datamodels.venue.VenueModel;
import com.obrevik.imp.datamodels.venue.VenueParamModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.LocationManager;
import com.obrevik.imp.managers.ObjectTransferManager;
import com.obrevik.imp.managers.UIManager;
import com.obrevik.imp.ui.view.ImageHelper;
import com.obrevik.imp.ui.view.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SandwichMenu {
    private DrawerLayout drawerLayout;
    private ListView drawerListView;
    private ActionBarDrawerToggle actionBarDrawerToggle;

    /**
     * The toggle is created in the constructor, so this returns null only if the constructor has
     * not finished.
     */
    public ActionBarDrawerToggle getActionBarDrawerToggle() {
        return actionBarDrawerToggle;
    }

    /**
     * Assigned at field initialization, which runs before the constructor body.
     */
    private IObreVikApi api = ApiManager.getObreVikApi();
    /**
     * Kept as a field because the click listener reads iconNames by row position, so it must stay
     * in step with the rows built in the constructor.
     */
    private Utils.FilterIcons icons;

    /**
     * Both lists stay null until the nearby flow fills them from its API callbacks.
     */
    private List<EventModel> eventList;
    private List<VenueModel> venueList;

    private Context context;
    private Activity activity;

    public SandwichMenu(final Activity activity, final Context context, View rootView, Toolbar toolbar) {
        this.context = context;
        this.activity = activity;

        // Runs before any string array is read below, so the menu titles are resolved after the
        // language change.
        IMPApplication.changeLanguage(UIManager.getLanguage());

        List<String> navDrawerMenuTitles;
        // No token means no logged-in session, so the login variants of the title and icon arrays
        // are used; otherwise the logout variants.
        if (ApiManager.getToken() == null) {
            navDrawerMenuTitles = Utils.filterStringArray(context, context.getResources().getStringArray(R.array.nav_drawer_items_login));
            icons = new Utils.FilterIcons(context, context.getResources().obtainTypedArray(R.array.nav_drawer_icons_login));
        } else {
            navDrawerMenuTitles = Utils.filterStringArray(context, context.getResources().getStringArray(R.array.nav_drawer_items_logout));
            icons = new Utils.FilterIcons(context, context.getResources().obtainTypedArray(R.array.nav_drawer_icons_logout));
        }
        // Titles and icons are paired by index in the loop below, so the filtered icon list must
        // be at least as long as the title list and in the same order, or get(i) throws.
        List<Drawable> navDrawerMenuIcons = icons.filteredIcons;

        ArrayList<NavDrawerItem> navDrawerItems = new ArrayList<NavDrawerItem>();
        for (int i = 0; i < navDrawerMenuTitles.size(); i++) {
            // Every icon is recolored with color_primary before it goes into its row.
            navDrawerItems.add(new NavDrawerItem(navDrawerMenuTitles.get(i), ImageHelper.setColorOnDrawable(navDrawerMenuIcons.get(i), context.getResources().getColor(R.color.color_primary))));
        }

        drawerLayout = (DrawerLayout) rootView.findViewById(R.id.drawer_layout);
        drawerListView = (ListView) rootView.findViewById(R.id.left_drawer);

        drawerListView.setAdapter(new NavDrawerListAdapter(context, navDrawerItems));
        drawerListView.setOnItemClickListener(new DrawerItemClickListener());

        // The same app_name string serves as both the open and the close description.
        actionBarDrawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        // Registering the toggle as the drawer listener lets it follow the drawer's open and close
        // events.
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
    }

    /* Events and venues for "nearby" SandwichMenu entry. */
    private void getNearbyEventsAndVenues(final Location location) {
        // The events call is nested inside the venue callback, so venueList is always set before
        // showFindList runs, and both requests show the loading dialog.
        api.get_venue_list(new VenueParamModel(), new CallbackBase<VenueContainerModel>(activity, context.getResources().getString(R.string.dialog_loading), true) {
            @Override
            public void onSuccess(VenueContainerModel venueContainerModel) {

                // The venue_list entry is cast to a HashMap and only its values are copied, so
                // keys are dropped and the order follows HashMap iteration; a missing entry throws
                // here.
                venueList = new ArrayList(((HashMap) venueContainerModel.get("venue_list")).values());
                // Asks for nearby items with "day" and the given location, longitude before
                // latitude.
                api.get_nearby(new NearbyParamModel("day", location.getLongitude(), location.getLatitude()), new CallbackBase<EventContainerModel>(activity, context.getResources().getString(R.string.dialog_loading), true) {
                    @Override
                    public void onSuccess(EventContainerModel eventContainerModel) {

                        // A fresh list on each success keeps results from an earlier tap from
                        // piling up.
                        eventList = new ArrayList<>();
                        showFindList(eventContainerModel);
                    }
                });
            }
        });
    }

    /**
     * The positive button opens the system location settings screen; the negative button has an
     * empty handler, so it only closes the dialog.
     */
    public void showGpsAlert() {
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.dialog_enable_location))
                .setPositiveButton("Enable", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        context.startActivity(myIntent);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /* Put results into ObjectTransferManager and go to FIND intent. */
    private void showFindList(EventContainerModel eventContainerModel) {
        // A null container shows a short no-result toast and does not navigate.
        if(eventContainerModel == null) {
            Toast.makeText(context, R.string.no_result, Toast.LENGTH_SHORT).show();
        }
        else {
            // Events wins over Nearbys; Nearbys is read only when Events is null or empty, and if
            // both are empty the find screen still opens with an empty list.
            if(eventContainerModel.Events != null && eventContainerModel.Events.size() > 0)
                eventList.addAll(eventContainerModel.Events);
            else if (eventContainerModel.Nearbys != null && eventContainerModel.Nearbys.size() > 0)
                eventList.addAll(eventContainerModel.Nearbys);

            Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.FIND");
            // The objects are stored before startActivity so the find screen can read them under
            // these keys; the events key comes from the map_events string resource.
            ObjectTransferManager.putObject("isProgram", false);
            ObjectTransferManager.putObject(context.getString(R.string.map_events), eventList);
            ObjectTransferManager.putObject("venue_list", venueList);
            context.startActivity(intent);
        }
    }

    public void close() {
        drawerLayout.closeDrawer(drawerListView);
    }

    /**
     * Handles taps on the drawer rows; the outer class's context, icons and drawer views are
     * shared through the inner class.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            displayView(position);
        }

        public void displayView(int position) {
            // The row position is turned into an icon name and then a drawable id, so each row's
            // action is chosen by its icon and not by its title or position; an unknown name
            // resolves to 0 and falls to the default case.
            int icon = context.getResources().getIdentifier(icons.iconNames.get(position), "drawable", context.getPackageName());

            switch (icon) {
                case R.drawable.list_icon_programs:
                    Intent programsIntent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.MAIN");
                    // REORDER_TO_FRONT brings a running MAIN screen forward instead of stacking a
                    // new one, and the "fragment" extra carries a string resource id that names
                    // the tab to show.
                    programsIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    programsIntent.putExtra("fragment", R.string.sliding_tab_programs);
                    context.startActivity(programsIntent);
                    break;
                case R.drawable.list_icon_nearby:
                    Location location = LocationManager.getCurrentLocation();
                    // With no known location the user is asked to turn location on, and no request
                    // is made.
                    if (location == null) {
                        showGpsAlert();
                    } else {
                        getNearbyEventsAndVenues(location);
                    }
                    break;
                case R.drawable.list_icon_promotion:
                    Intent promotionIntent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.MAIN");
                    promotionIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    promotionIntent.putExtra("fragment", R.string.sliding_tab_promotion);
                    context.startActivity(promotionIntent);
                    break;
                case R.drawable.list_icon_rolunk:
                    Intent rolunkIntent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.WEBVIEW");
                    rolunkIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    rolunkIntent.putExtra("fragment", R.string.sliding_tab_promotion);
                    context.startActivity(rolunkIntent);
                    break;
                case R.drawable.list_icon_login:
                    // One row serves both states: without a token it opens login; with a token it
                    // logs out, leaves a "logout" flag for the main screen, brings main to the
                    // front and shows a toast.
                    if (ApiManager.getToken() == null) {
                        Intent loginIntent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.LOGIN");
                        context.startActivity(loginIntent);
                    } else {
                        ApiManager.logout();
                        ObjectTransferManager.putObject("logout", true);
                        Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.MAIN");
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        context.startActivity(intent);
                        Toast.makeText(context, context.getString(R.string.logout_success), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.drawable.list_icon_user:
                    // Unlike the other entries, the profile screen is started through
                    // getIntentForActivity rather than the single-top variant.
                    Intent registrationIntent = UIManager.getIntentForActivity("com.obrevik.intent.action.MYPROFILE");
                    context.startActivity(registrationIntent);
                    break;
                case R.drawable.list_icon_information_orange:
                    Intent informationIntent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.INFORMATION");
                    context.startActivity(informationIntent);
                    break;
                case R.drawable.basket:
                    Intent basketIntent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.MAIN");
                    basketIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    basketIntent.putExtra("fragment", R.string.sliding_tab_basket);
                    context.startActivity(basketIntent);
                    break;
                case R.drawable.list_icon_reader:
                    Intent readerIntent = UIManager.getIntentForSingleTopActivity("com.obrevik.imp.reader.SCAN");
                    // The accepted barcode formats go to the scan screen as one comma-separated
                    // string.
                    readerIntent.putExtra("SCAN_FORMATS", "CODE_39,CODE_93,CODE_128,DATA_MATRIX,ITF,CODABAR,EAN_13,EAN_8,UPC_A,QR_CODE,PDF_417");
                    context.startActivity(readerIntent);
                    break;
                case R.drawable.list_icon_featured_orange:
                    Intent featuredIntent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.MAIN");
                    featuredIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    featuredIntent.putExtra("fragment", R.string.sliding_tab_featured);
                    context.startActivity(featuredIntent);
                    break;
                case R.drawable.list_icon_actual:
                    Intent actualIntent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.MAIN");
                    actualIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    actualIntent.putExtra("fragment", R.string.sliding_tab_actual);
                    context.startActivity(actualIntent);
                    break;
                case R.drawable.list_icon_toplist_orange:
                    Intent toplistIntent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.MAIN");
                    toplistIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    toplistIntent.putExtra("fragment", R.string.sliding_tab_toplist);
                    context.startActivity(toplistIntent);
                    break;
                case R.drawable.list_icon_favorites_orange:
                    Intent favoritesIntent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.MAIN");
                    favoritesIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    favoritesIntent.putExtra("fragment", R.string.sliding_tab_favorites);
                    context.startActivity(favoritesIntent);
                    break;
                case R.drawable.list_icon_last_minute:
                    Intent lastMinuteIntent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.MAIN");
                    lastMinuteIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    lastMinuteIntent.putExtra("fragment", R.string.sliding_tab_last_minute);
                    context.startActivity(lastMinuteIntent);
                    break;
                case R.drawable.list_icon_search_orange:
                    Intent findIntent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.MAIN");
                    findIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    findIntent.putExtra("fragment", R.string.sliding_tab_find);
                    context.startActivity(findIntent);
                    break;
                case R.drawable.list_icon_youtube:
                    // The YouTube and shop entries open external links from string resources with
                    // ACTION_VIEW.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getResources().getString(R.string.youtube_link))));
                    break;
                case R.drawable.list_icon_shop:
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getResources().getString(R.string.shop_link))));
                    break;
                default:
                    break;
            }

            // Runs after every case, including the default, so the row is marked and the drawer
            // closes even while the nearby API calls are still pending.
            drawerListView.setItemChecked(position, true);
            drawerListView.setSelection(position);
            drawerLayout.closeDrawer(drawerListView);
        }
    }
}
