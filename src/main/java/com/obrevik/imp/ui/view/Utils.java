/*
 * Static helpers for the UI: date strings, toolbar logo, title and menu setup, deep-link id
 * extraction, screen size, and activity launches that pass an event through ObjectTransferManager.
 * They also filter tab titles and icons by the application's feature flags, format numbers
 * compactly, and read and write text files in app-private storage. The only shared state is the
 * suffix table, which the static block fills once and which is only read afterwards.
 */
package com.obrevik.imp.ui.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.TypedValue;
import android.view.Display;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.datamodels.event.EventModel;
import com.obrevik.imp.managers.ObjectTransferManager;
import com.obrevik.imp.managers.UIManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

public class Utils {

    /**
     * Maps thresholds to unit suffixes; format uses floorEntry to pick the largest key not above
     * the value, so 2,500,000 maps to 1,000,000 and "M".
     */
    private final static NavigableMap<Long, String> suffixes = new TreeMap<>();

    static {
        suffixes.put(1_000L, "k");
        suffixes.put(1_000_000L, "M");
        suffixes.put(1_000_000_000L, "G");
        suffixes.put(1_000_000_000_000L, "T");
        suffixes.put(1_000_000_000_000_000L, "P");
        suffixes.put(1_000_000_000_000_000_000L, "E");
    }

    /**
     * Parses the "yyyy-MM-dd HH:mm:ss" form in the default time zone and returns null if parsing
     * fails. A new SimpleDateFormat is made for each call, since that class holds internal parse
     * state and is not meant to be shared across threads.
     */
    public static Date stringToDate(String dateString) {
        java.util.Date date = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date = dateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static String getCurrentDateInString() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(c.getTime());
    }

    /**
     * Adds days to today (a negative count goes back) and appends the end-of-day time, giving the
     * same form that stringToDate parses; days 0 gives today's date followed by " 23:59:59".
     */
    public static String getDateAfterDaysInString(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(c.getTime()) + " 23:59:59";
    }


    public static void initToolbar(ActionBarActivity act, Context context, Toolbar toolbar) {
        if (toolbar != null) {
            act.setSupportActionBar(toolbar);

            Drawable resizedLogo;
            Drawable logo = context.getResources().getDrawable(R.drawable.logo);
            int logoWidth = 0;
            int logoHeight = 0;
            // The logo is only rescaled and set when its intrinsic width is over 10 px; the cast
            // below requires the resource to be a BitmapDrawable, or it throws ClassCastException.
            if (logo.getIntrinsicWidth() > 10) {
                final TypedValue tv = new TypedValue();
                if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                    logoHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
                    // Keeps the aspect ratio at the action bar's height: a 200x100 logo with a 56
                    // px bar gives a rate of 0.56 and a width of 112.
                    logoWidth = getLogoWidth(logoHeight, logo.getIntrinsicHeight(), logo.getIntrinsicWidth());
                }
                Bitmap bitmap = ((BitmapDrawable) logo).getBitmap();
                resizedLogo = new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bitmap, logoWidth, logoHeight, true));
                toolbar.setLogo(resizedLogo);
            }

            // Builds a two-color title from two string resources, each wrapped in a font tag
            // carrying its own color resource value.
            toolbar.setTitle(Html.fromHtml("<font color=" + context.getResources().getColor(R.color.title_first_part) + ">"
                    + context.getResources().getString(R.string.app_title_first) + "</font>"
                    + "<font color=" + context.getResources().getColor(R.color.title_second_part) + ">"
                    + context.getResources().getString(R.string.app_title_second) + "</font>"));
        }
    }

    private static int getLogoWidth(float targetHeight, float logoHeight, int logoWidth) {
        float rate = targetHeight / logoHeight;
        return Math.round(logoWidth * rate);
    }

    public static void redirectToFragment(Activity act, Bundle savedInstanceState, Fragment fragmentToRedirect) {
        // When an activity is recreated, the FragmentManager restores fragments that were already
        // added, so adding only on a fresh start avoids a second copy in content_frame.
        if (savedInstanceState == null) {
            act.getFragmentManager().beginTransaction().add(R.id.content_frame, fragmentToRedirect).commit();
        }
    }

    /**
     * For a VIEW intent, the URI split on "/" gives scheme, "", host, type, id at indexes 0 to 4.
     * A path with fewer segments gives null. Otherwise the extras are checked in order and the
     * first non-null wins; the result is null if none is set.
     */
    public static String getDeeplinkId(Intent i) {
        String itemId = null;
        String action = i.getAction();
        Uri data = i.getData();

        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            String[] separate = data.toString().split("/");
            itemId = separate.length > 4 ? separate[4] : null;
            if(itemId != null && !separate[3].equals("venue") && itemId.contains("-")) {
                String[] address = itemId.split("-");
                itemId = address[address.length -1];
            }
        }
        else if(i.getStringExtra("programId") != null) {
            itemId = i.getStringExtra("programId");
        }
        else if(i.getStringExtra("actorId") != null) {
            itemId = i.getStringExtra("actorId");
        }
        else if(i.getStringExtra("venueId") != null) {
            itemId = i.getStringExtra("venueId");
        }
        return itemId;
    }
    
    public static void initOptionsMenu(final Context context, Toolbar toolbar) {
		// Clearing first keeps repeated calls from stacking duplicate menu items.
		toolbar.getMenu().clear();
		toolbar.inflateMenu(R.menu.menu_main);
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Handle item selection
		        boolean result = false;
		        // Only the search item is handled; any other item returns false, so it is not
		        // reported as consumed.
		        switch (item.getItemId()) {
		        case R.id.action_search:
		        	Intent i = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.SEARCH");		        	
	        		context.startActivity(i);
		            result = true;
		            break;
				}
		        return result;
			}
		});
	}
    
    /**
     * Returns the default display's size in pixels, as reported by Display.getSize.
     */
    public static Point getScreenRes(Context context) {
    	WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    public static void showAuditorium(EventModel event, Intent i, Context context) {
        // Both launchers store the event under the same key, so a later call replaces the earlier
        // event; extra "1" tells the target activity which screen to open.
        ObjectTransferManager.putObject("programGetEvent", event);
        i.putExtra("1", "audit");
        context.startActivity(i);
    }

    public static void startTicketChooser(EventModel event, Intent i, Context context) {
        ObjectTransferManager.putObject("programGetEvent", event);
            i.putExtra("1", "arrival");
            context.startActivity(i);
    }

    public static List<String> filterStringArray(Context context, String[] orig){
    List<String> filteredStrings = new ArrayList<>();
    for(final String s : orig){
        // Each clause lets s through when its feature flag is on or when s is not that feature's
        // tab title. So only titles of disabled features are dropped, and the original order is
        // kept.
        if (((IMPApplication.isToplistAllowed())||!s.equals(context.getResources().getString(R.string.sliding_tab_toplist)))
                &&((IMPApplication.isFindAllowed())||!s.equals(context.getResources().getString(R.string.sliding_tab_find)))
                &&((IMPApplication.hasPromotion())||!s.equals(context.getResources().getString(R.string.sliding_tab_promotion)))
                &&((IMPApplication.isFeaturedAllowed())||!s.equals(context.getResources().getString(R.string.sliding_tab_featured)))
                &&((IMPApplication.isMainEventAllowed())||!s.equals(context.getResources().getString(R.string.sliding_tab_programs)))
                &&((IMPApplication.isLastMinuteAllowed())||!s.equals(context.getResources().getString(R.string.sliding_tab_last_minute)))
                &&((IMPApplication.isActualAllowed())||!s.equals(context.getResources().getString(R.string.sliding_tab_actual))))
        {
            filteredStrings.add(s);
        }
    }
    return filteredStrings;
}

    public static String format(long value) {
        //Long.MIN_VALUE == -Long.MIN_VALUE so we need an adjustment here
        if (value == Long.MIN_VALUE) return format(Long.MIN_VALUE + 1);
        // A negative value formats its magnitude and adds a minus sign, so -1500 gives "-1.5k".
        if (value < 0) return "-" + format(-value);
        if (value < 1000) return Long.toString(value); //deal with easy case

        Map.Entry<Long, String> e = suffixes.floorEntry(value);
        Long divideBy = e.getKey();
        String suffix = e.getValue();

        // Holds ten times the shown number: 1234 gives 12, shown as "1.2k". 12345 gives 123, which
        // is 100 or more, so the decimal is dropped and it shows "12k". 1000 gives 10, and since
        // 1.0 equals 1 it shows "1k".
        long truncated = value / (divideBy / 10); //the number part of the output times 10
        boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
        return hasDecimal ? (truncated / 10d) + suffix : (truncated / 10) + suffix;
    }

    public static String convertStreamToString(InputStream is) throws Exception{
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        // Decodes with the platform default charset. readLine strips each line ending and one "\n"
        // is appended per line, so "\r\n" input comes out as "\n" and any non-empty result ends
        // with a newline.
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        // Closing the reader also closes the stream that was passed in.
        reader.close();
        return sb.toString();

    }

    public static String readFromInternalStorage(Context context, String fileName) {
        // Starts as an empty string, so a missing or unreadable file yields "" rather than null;
        // the exception is only printed.
        String fileContents = "";
        try {
            FileInputStream fis = context.openFileInput(fileName);
            fileContents = convertStreamToString(fis);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return fileContents;
    }

    public static void writeToInternalStorage(Context context,String fileName, String modelString, String errorString) {

        try {
           // MODE_PRIVATE replaces any existing content of the file, and the string is encoded
           // with the default charset.
           FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
           fos.write(modelString.getBytes());
           fos.close();
        } catch (IOException e) {
            // With a null errorString, a failed write gives no message.
            if(errorString!=null){
                Toast.makeText(context, errorString, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static class FilterIcons {
        public List<String> iconNames;
        public List<Drawable> filteredIcons;

        /**
         * iconNames and filteredIcons are filled together, so index i in both lists is the same
         * kept icon. The test mirrors filterStringArray, with icon resources in place of tab
         * titles.
         */
        public FilterIcons(Context context, TypedArray orig){
            iconNames = new ArrayList<>();
            filteredIcons = new ArrayList<>();
            for(int i= 0; i < orig.length(); i++){
                if(((IMPApplication.isToplistAllowed())||orig.getResourceId(i, -1) != R.drawable.list_icon_toplist_orange)
                        &&((IMPApplication.isFindAllowed())||orig.getResourceId(i, -1) != R.drawable.list_icon_search_orange)
                        &&((IMPApplication.hasPromotion())||orig.getResourceId(i, -1) != R.drawable.list_icon_promotion)
                        &&((IMPApplication.isFeaturedAllowed())||orig.getResourceId(i, -1) != R.drawable.list_icon_featured_orange)
                        &&((IMPApplication.isMainEventAllowed())||orig.getResourceId(i, -1) != R.drawable.list_icon_programs)
                        &&((IMPApplication.isLastMinuteAllowed())||orig.getResourceId(i, -1) != R.drawable.list_icon_last_minute)
                        &&((IMPApplication.isActualAllowed())||orig.getResourceId(i, -1) != R.drawable.list_icon_actual))
                {
                    iconNames.add(context.getResources().getResourceEntryName(orig.getResourceId(i, -1)));
                    filteredIcons.add(context.getResources().getDrawable(orig.getResourceId(i, -1)));
                }
            }

        }
    }
}
