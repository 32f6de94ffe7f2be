/*
 * Initialises the app's managers, registers the application as the API error handler, and loads
 * feature flags and limits from an XML asset into a process-wide singleton. onCreate stores the
 * instance first, so the static getters and changeLanguage work only after it has run. Any failure
 * during setup is stored rather than thrown, and getInitException exposes it. Values parsed before
 * a failure are kept; the rest stay at their defaults of false, 0 or null.
 */
package com.obrevik.imp.application;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;

import com.obrevik.imp.R;
import com.obrevik.imp.communication.common.ApiErrorCodes;
import com.obrevik.imp.managers.AnalyticsManager;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.BasketManager;
import com.obrevik.imp.managers.LocationManager;
import com.obrevik.imp.managers.PictureManager;
import com.obrevik.imp.managers.PrefsManager;
import com.obrevik.imp.managers.TicketManager;
import com.obrevik.imp.managers.UIManager;
import com.obrevik.imp.ui.dialog.IMPErrorMessagePresenter;

import java.io.InputStream;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class IMPApplication extends Application implements UIManager.ErrorHandler {

    private static IMPApplication instance;
    private static String TAG = "IMPApplication";
    /**
     * Stays null after a clean start, and otherwise holds the exception that ended setup in
     * onCreate.
     */
    private Exception initException = null;
    private boolean hasPromotion = false, firstStart = true;
    private boolean ratingAllowed, mainEventAllowed, toplistAllowed, featuredAllowed, actualAllowed, lastMinuteAllowed, findAllowed;

    private int maxSearchItems, daysForActual;
    private String defaultCountry;
    /**
     * Keyed by the issuer id joined with either its extra id or its venue name. Each value holds
     * the id, the venue name and the first net event id, all as strings.
     */
    private Map<String, String[]> specialTIIdMap;

    private static final String APP_CONFIG_FILE = "appconfig.xml";

    private static final String RATING_ALLOWED = "rating_allowed";
    private static final String FIND_ALLOWED = "find_allowed";
    private static final String FEATURED_ALLOWED = "featured_allowed";
    private static final String TOPLIST_ALLOWED = "toplist_allowed";
    private static final String MAIN_EVENT_ALLOWED = "main_event_allowed";
    private static final String ACTUAL_ALLOWED = "actual_allowed";
    private static final String LAST_MINUTE_ALLOWED = "last_minute_allowed";
    private static final String MAX_SEARCH_ITEMS = "max_search_items";
    private static final String DAYS_FOR_ACTUAL = "days_for_actual";
    private static final String DEFAULT_COUNTRY = "default_country";
    private static final String SPECIAL_TI = "special_ticketissuer";
    private static final String SPECIAL_TI_ID = "id";
    private static final String SPECIAL_TI_VENUENAME = "venuename";
    private static final String SPECIAL_TI_NETEID = "first_netevent_id";
    private static final String SPECIAL_TI_EXTRA_ID = "extra_id";

    // aspect ratio of images
    private final static float imgRatio = 1.699f;


    @Override
    public void onCreate() {
        super.onCreate();

        // Set before the try block so the instance exists even if setup fails.
        instance = this;

        try {

            PrefsManager.init(this);

            // Only the OBREVIK API is enabled.
            ApiManager.init(this, EnumSet.of(ApiManager.Api.OBREVIK));

            // The presenter, handler and theme are all assigned before UIManager.init runs.
            UIManager.errorMessagePresenter = new IMPErrorMessagePresenter();
            UIManager.errorHandler = this;
            UIManager.progressDialogTheme = 1;

            UIManager.init(this);

            // The placeholder drawable is assigned before PictureManager.init runs.
            PictureManager.placeholder = getResources().getDrawable(R.drawable.placeholder);

            BasketManager.init(this);

            PictureManager.init(this);

            TicketManager.init(this);

            LocationManager.init(this);

            AnalyticsManager.init(this);

            // appconfig.xml is read from the assets folder, and the finally block closes it even
            // when parsing throws.
            InputStream xmlInput = this.getAssets().open(APP_CONFIG_FILE);

            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc;
            try {
                doc = dBuilder.parse(xmlInput);
            } finally {
                xmlInput.close();
            }
            doc.getDocumentElement().normalize();


            Element el = doc.getDocumentElement();

                 // Each setting is the text of the first element with that tag anywhere under the
                 // root. A missing tag makes item(0) null, so the call throws and setup ends.
                 // parseBoolean gives true only for "true" in any letter case, so any other value
                 // reads as false. parseInt throws on non-numeric text.
                 ratingAllowed = Boolean.parseBoolean(el.getElementsByTagName(RATING_ALLOWED).item(0).getTextContent());
                 findAllowed = Boolean.parseBoolean(el.getElementsByTagName(FIND_ALLOWED).item(0).getTextContent());
                 featuredAllowed = Boolean.parseBoolean(el.getElementsByTagName(FEATURED_ALLOWED).item(0).getTextContent());
                 toplistAllowed = Boolean.parseBoolean(el.getElementsByTagName(TOPLIST_ALLOWED).item(0).getTextContent());
                 mainEventAllowed = Boolean.parseBoolean(el.getElementsByTagName(MAIN_EVENT_ALLOWED).item(0).getTextContent());
                 actualAllowed = Boolean.parseBoolean(el.getElementsByTagName(ACTUAL_ALLOWED).item(0).getTextContent());
                 lastMinuteAllowed = Boolean.parseBoolean(el.getElementsByTagName(LAST_MINUTE_ALLOWED).item(0).getTextContent());
                 maxSearchItems = Integer.parseInt(el.getElementsByTagName(MAX_SEARCH_ITEMS).item(0).getTextContent());
                 daysForActual = Integer.parseInt(el.getElementsByTagName(DAYS_FOR_ACTUAL).item(0).getTextContent());
                 defaultCountry = el.getElementsByTagName(DEFAULT_COUNTRY).item(0).getTextContent();

            // The map is assigned before the loop, so an exception partway through leaves only the
            // entries added so far.
            NodeList specsList = el.getElementsByTagName(SPECIAL_TI);
            specialTIIdMap = new HashMap<String, String[]>();

            if(specsList != null && specsList.getLength()>0) {

                int specId =0;
                String specVenueName = "";
                String specNetEventId = "";
                String specExtraId = "";
                String issuerKey= "";

                for(int i=0; i<specsList.getLength(); i++) {
                    NodeList childNodes = specsList.item(i).getChildNodes();

                    // Only direct children are scanned, matched by node name, so text and
                    // whitespace nodes match none. A repeated child overwrites the earlier value.
                    // Integer.valueOf throws on text that is not a plain number, including a
                    // number with surrounding whitespace.
                    for (int j=0; j<childNodes.getLength(); j++) {
                        if (childNodes.item(j).getNodeName().equals(SPECIAL_TI_ID)) {
                            specId = Integer.valueOf(childNodes.item(j).getTextContent());
                        } else if (childNodes.item(j).getNodeName().equals(SPECIAL_TI_VENUENAME)) {
                            specVenueName = childNodes.item(j).getTextContent();
                        } else if (childNodes.item(j).getNodeName().equals(SPECIAL_TI_NETEID)) {
                            specNetEventId =childNodes.item(j).getTextContent();
                        } else if (childNodes.item(j).getNodeName().equals(SPECIAL_TI_EXTRA_ID)){
                            specExtraId = childNodes.item(j).getTextContent();
                        }
                    }
                    // An issuer is kept only if it has a positive id and a non-empty venue name.
                    // For example, id 12, venue "Hall" and no extra id give key "12_Hall" and
                    // value {"12","Hall",netEventId}; with extra id "B" the key is "12_B". A later
                    // issuer with the same key replaces the earlier one.
                    if(specId > 0 && specVenueName.length() > 0) {
                        issuerKey = specExtraId.length() > 0 ? String.valueOf(specId) + "_" + specExtraId : String.valueOf(specId) + "_" + specVenueName;
                        specialTIIdMap.put(issuerKey, new String[] {String.valueOf(specId), specVenueName, specNetEventId});
                    }
                    // Reset so values from one issuer never carry over into the next.
                    specId = 0;
                    specVenueName = "";
                    specNetEventId = "";
                    specExtraId = "";
                }
            }

        } catch (Exception e) {
            // Caught so that an exception in setup does not stop the application from starting;
            // callers check it later through getInitException.
            initException = e;
        }
    }

    /**
     * Returns null after a clean onCreate.
     */
    public static Exception getInitException() {
        return instance.initException;
    }

    @Override
    public boolean handleError(Activity activity, int errorCode, List errorParams) {
        boolean handled = false;
        switch (errorCode) {
            case ApiErrorCodes.MISSING_TOKEN:
            case ApiErrorCodes.TOKEN_EXPIRED:
                handled = true;
                break;
            case ApiErrorCodes.MISSING_BASKET_ID:
            case ApiErrorCodes.NO_TICKETS:
            case ApiErrorCodes.WRONG_BASKET_ID:
                handled = true;
                break;
            case ApiErrorCodes.BASKET_IS_EMPTY:
                if (BasketManager.getTimer() != null) {
                    BasketManager.stopCountdown();
                    BasketManager.setTimer(null);
                }
                handled = true;
                break;
        }

        return handled;
    }

    /**
     * A null code does nothing. Any other code is passed to UIManager. The locale is switched only
     * when the code equals one of the en, hu, sk or pl string resources, compared
     * case-sensitively. The code is then lowercased to build the Locale, which becomes both the
     * JVM default and the resource configuration.
     */
    public static void changeLanguage(String internationalCode) {

        if(internationalCode != null) {
            UIManager.setLanguage(internationalCode);
            if(internationalCode.equals(instance.getString(R.string.en)) ||
                    internationalCode.equals(instance.getString(R.string.hu)) ||
                    internationalCode.equals(instance.getString(R.string.sk)) ||
                    internationalCode.equals(instance.getString(R.string.pl)) ) {
                Configuration config = instance.getResources().getConfiguration();
                Locale locale = new Locale(internationalCode.toLowerCase());
                Locale.setDefault(locale);
                config.locale = locale;
                instance.getResources().updateConfiguration(config, instance.getResources().getDisplayMetrics());
            }
        }
    }

    public static void setHasPromotion(boolean has) {
        instance.hasPromotion = has;
    }

    public static void setFirstStart(boolean firstSt) {
        instance.firstStart = firstSt;
    }

    public static boolean isFirstStart() {
        return instance.firstStart;
    }

    public static boolean hasPromotion() {
        return instance.hasPromotion;
    }

    public static boolean isRatingAllowed() {
        return instance.ratingAllowed;
    }

    public static boolean isMainEventAllowed() {
        return instance.mainEventAllowed;
    }

    public static boolean isToplistAllowed() {
        return instance.toplistAllowed;
    }

    public static boolean isFeaturedAllowed() {
        return instance.featuredAllowed;
    }

    public static boolean isActualAllowed() {
        return instance.actualAllowed;
    }

    public static boolean isLastMinuteAllowed() {
        return instance.lastMinuteAllowed;
    }

    public static boolean isFindAllowed() {
        return instance.findAllowed;
    }

    /**
     * Returns the map itself, not a copy, so changes made by a caller are seen everywhere. It is
     * null if setup failed before the map was created.
     */
    public static Map<String, String[]> getSpecialTicketIssuerIdMap() {
        return instance.specialTIIdMap;
    }

    public static int getMaxSearchItem() {
        return instance.maxSearchItems;
    }

    public static int getDaysForActual() {
        return instance.daysForActual;
    }

    public static String getDefaultCountry() {
        return instance.defaultCountry;
    }

}
