/*
 * Lets the user filter events by city, venue, category, subcategory and a date range, shows the
 * number of matching events on the Find button, and opens a results screen. onCreateView wires the
 * views and starts three parallel requests for cities, venues and categories. Each reply fills its
 * spinner through setupSpinner, which is given one SpinnerDataSourceParser per model type. Spinner
 * choices are written into one-element lists that every event request sends, and each change asks
 * the server for a fresh count. Replies that arrive while the fragment is not added are dropped.
 */
package com.obrevik.imp.ui.fragments;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.obrevik.imp.R;
import com.obrevik.imp.application.IMPApplication;
import com.obrevik.imp.communication.common.CallbackBase;
import com.obrevik.imp.communication.common.IObreVikApi;
import com.obrevik.imp.communication.common.RefreshCallback;
import com.obrevik.imp.datamodels.category.CategoryContainerModel;
import com.obrevik.imp.datamodels.category.CategoryModel;
import com.obrevik.imp.datamodels.category.CategoryParamModel;
import com.obrevik.imp.datamodels.category.SubCategoryModel;
import com.obrevik.imp.datamodels.city.CityContainerModel;
import com.obrevik.imp.datamodels.city.CityModel;
import com.obrevik.imp.datamodels.city.CityParamModel;
import com.obrevik.imp.datamodels.event.EventContainerModel;
import com.obrevik.imp.datamodels.event.EventModel;
import com.obrevik.imp.datamodels.event.EventParamModel;
import com.obrevik.imp.datamodels.venue.VenueContainerModel;
import com.obrevik.imp.datamodels.venue.VenueModel;
import com.obrevik.imp.datamodels.venue.VenueParamModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.LocationManager;
import com.obrevik.imp.managers.ObjectTransferManager;
import com.obrevik.imp.managers.UIManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FindFragment extends Fragment implements AdapterView.OnItemSelectedListener,
        View.OnClickListener, View.OnFocusChangeListener {

    private static final String TAG = "FindFragment";
    /**
     * Index of the prompt entry in every spinner list: showPrompt inserts the prompt here, and
     * onItemSelected treats this position as "nothing chosen" when the spinner has a prompt.
     */
    private static final int PROMPT_ITEM = 0;
    /**
     * Page number sent with both the count request and the Find request.
     */
    private static final int PAGE = 1;
    /**
     * Page size for the count request; only EventCount is read from that reply, so one result per
     * page is enough.
     */
    private static final int PER_PAGE = 1;

    private IObreVikApi api = ApiManager.getObreVikApi();

    private Map<String, SubCategoryModel> subCategoryContainer = new HashMap<String, SubCategoryModel>();
    /**
     * Filled from the category reply; onItemSelected matches the chosen spinner name against it to
     * get the model and its id.
     */
    private List<CategoryModel> categoryList;
    /**
     * Current category's subcategories, sorted by their natural order; the subcategory spinner
     * position minus one indexes into it.
     */
    private List<SubCategoryModel> subCategoryList;
    /**
     * Venues of the latest venue reply, handed to the results screen along with the events.
     */
    private List<VenueModel> venueList;
    private List<EventModel> eventList;

    /**
     * Last chosen display names; a repeated selection of the same name returns early, so no extra
     * venue fetch or count request runs. They are reset to null when the prompt is chosen.
     */
    private String lastCity;
    private String lastVenue;
    private String lastCategory;


    /**
     * True when the matching spinner was built with a non-null prompt; only then does position 0
     * mean "nothing chosen".
     */
    private boolean hasPromptCities = false;
    private boolean hasPromptVenues = false;
    private boolean hasPromptCategories = false;
    private boolean hasPromptSubcategories = false;

    /**
     * True when both date fields are empty; recomputed before each count and Find request and
     * passed on to the results screen.
     */
    private boolean isProgram;
    /**
     * Stays -1 until the first count reply; showEventsCount leaves the label alone while it is -1,
     * and getEvents sends it as the page size.
     */
    private int eventCount = -1;

    /**
     * Each list holds exactly one element, set to null by initArrays and replaced in place with
     * set(0, ...), so the lists given to EventParamModel always have size one. City and venue hold
     * display names; category and subcategory hold ids.
     */
    private List<String> selectedCity;
    private List<String> selectedVenue;
    private List<String> selectedCategory;
    private List<String> selectedSubCategory;

    private EditText etFromDate;
    private EditText etToDate;

    private Spinner spCity;
    private Spinner spVenue;
    private Spinner spCategory;
    private Spinner spSubCategory;

    private LinearLayout llSubcategory;

    private Button btnFind;
    private Button btnClear;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Fragments need a public no-argument constructor so that the framework can re-create them.
     */
    public FindFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IMPApplication.changeLanguage(UIManager.getLanguage());
        View rootView = inflater.inflate(R.layout.fragment_find, container, false);
        // Order matters: the request callbacks started by setupViews use mSwipeRefreshLayout, and
        // getVenues reads selectedCity.get(0), so both must be set up first.
        initSwipeRefresh(rootView);
        initArrays();
        initViews(rootView);
        setupViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the count on the Find button follows the current filters.
        getEventsCount();
    }

    private void initArrays() {
        selectedCategory = new ArrayList<String>(1);
        selectedCategory.add(null);
        selectedCity = new ArrayList<String>(1);
        selectedCity.add(null);
        selectedVenue = new ArrayList<String>(1);
        selectedVenue.add(null);
        selectedSubCategory = new ArrayList<String>(1);
        selectedSubCategory.add(null);
    }

    private void initViews(View rootView) {
        spCity = (Spinner)rootView.findViewById(R.id.spnCity);
        spVenue = (Spinner)rootView.findViewById(R.id.spnVenue);
        spCategory = (Spinner)rootView.findViewById(R.id.spnCategory);
        spSubCategory = (Spinner)rootView.findViewById(R.id.spnSubCategory);
        etFromDate = (EditText)rootView.findViewById(R.id.etFromDate);
        etToDate = (EditText)rootView.findViewById(R.id.etToDate);
        llSubcategory = (LinearLayout)rootView.findViewById(R.id.llFindSubcategory);
        btnFind = (Button)rootView.findViewById(R.id.btnFind);
        btnClear = (Button)rootView.findViewById(R.id.btnClear);

        // With no key listener the date fields take no typed input; text arrives only through the
        // date picker.
        etToDate.setKeyListener(null);
        etFromDate.setKeyListener(null);
    }

    private void setupViews() {
        // The subcategory spinner stays disabled until a category is chosen in onItemSelected.
        spSubCategory.setEnabled(false);

        spCity.setOnItemSelectedListener(this);
        spVenue.setOnItemSelectedListener(this);
        spCategory.setOnItemSelectedListener(this);
        spSubCategory.setOnItemSelectedListener(this);

        etFromDate.setOnFocusChangeListener(this);
        etToDate.setOnFocusChangeListener(this);
        btnFind.setOnClickListener(this);
        btnClear.setOnClickListener(this);

        // The three requests run independently; venues are first fetched while selectedCity still
        // holds null.
        getCities(getResources().getString(R.string.msg_choose));
        getVenues(getResources().getString(R.string.msg_choose));
        getCategories(getResources().getString(R.string.msg_choose));
    }

    private void initSwipeRefresh(View v) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.fragment_find_swipe_refresh_layout);
        // Pull-to-refresh is off; the layout serves only as a progress indicator, which the
        // request callbacks switch on while a request runs.
        mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.color_primary);
    }

    private void getCities(final String cityPrompt) {
        api.get_city_list(new CityParamModel(),
                new CallbackBase<CityContainerModel>(getActivity(), getTargetFragment(), new RefreshCallback() {
                    @Override
                    public void setRefreshing(boolean refreshing) {
                        mSwipeRefreshLayout.setEnabled(refreshing);
                        mSwipeRefreshLayout.setRefreshing(refreshing);
                    }
                }) {
                    @Override
                    public void onSuccess(CityContainerModel o) {
                        // A reply can arrive after the fragment has been detached, when
                        // getResources would throw, so such replies are ignored.
                        if(isAdded()) {
                            hasPromptCities = hasPrompt(cityPrompt);
                            setupCitySpinner(o, cityPrompt);
                            // Runs after the spinner is built, because the saved city's position
                            // is looked up in the new adapter.
                            setCityFromLocation(o);
                        }
                    }
                });
    }

    private void getVenues(final String venuePrompt) {
        api.get_venue_list(new VenueParamModel(selectedCity.get(0), ApiManager.getToken(), true, 0),
                new CallbackBase<VenueContainerModel>(getActivity(), getTargetFragment(), new RefreshCallback() {
                    @Override
                    public void setRefreshing(boolean refreshing) {
                        mSwipeRefreshLayout.setEnabled(refreshing);
                        mSwipeRefreshLayout.setRefreshing(refreshing);
                    }
                }) {
                    @Override
                    public void onPreExecute() throws Exception {
                        super.onPreExecute();
                        // Find stays disabled until the venue list has arrived
                        btnFind.setOnClickListener(null);
                        // The grey divider colour marks Find as disabled; only setupVenueSpinner,
                        // called from onSuccess, restores the listener and the primary colour.
                        btnFind.setBackgroundColor(getResources().getColor(R.color.divider_color));
                    }

                    @Override
                    public void onSuccess(VenueContainerModel o) {
                        if (isAdded()) {
                            hasPromptVenues = hasPrompt(venuePrompt);
                            // The venue reply is a map whose "venue_list" entry is itself a map of
                            // venues keyed by string.
                            venueList = new ArrayList<VenueModel>(
                                    ((HashMap<String, VenueModel>) o.get("venue_list")).values());
                            setupVenueSpinner(o, venuePrompt);
                        }
                    }
                });
    }

    private void getCategories(final String categoryPrompt) {
        api.get_categories(new CategoryParamModel(),
                new CallbackBase<CategoryContainerModel>(getActivity(), getTargetFragment(), new RefreshCallback() {
                    @Override
                    public void setRefreshing(boolean refreshing) {
                        mSwipeRefreshLayout.setEnabled(refreshing);
                        mSwipeRefreshLayout.setRefreshing(refreshing);
                    }
                }) {
                    @Override
                    public void onSuccess(CategoryContainerModel o) {
                        if(isAdded()) {
                            hasPromptCategories = hasPrompt(categoryPrompt);
                            categoryList = new ArrayList<CategoryModel>(o.values());
                            setupCategorySpinner(o, categoryPrompt);
                        }
                    }
                });
    }

    /**
     * Needs no request: the subcategories come from the category model that is already loaded.
     */
    private void getSubCategories(CategoryModel categoryModel, String prompt) {
        hasPromptSubcategories = hasPrompt(prompt);
        subCategoryList = new ArrayList<SubCategoryModel>(categoryModel.sub_categories.values());
        Collections.sort(subCategoryList);
        setupSubCatSpinner(categoryModel, prompt);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // One listener serves all four spinners and dispatches on the spinner's view id. Android
        // also calls it when a spinner first lays out its selection, so building a spinner can
        // trigger a count request.
        switch (parent.getId()) {
            case R.id.spnCity:
                // A real choice is any position when the spinner has no prompt, or any position
                // above 0 when it has one. With a prompt, position 0 goes to the else branch and
                // position 2 picks the second name.
                if (hasPromptCities && position > PROMPT_ITEM || !hasPromptCities) {
                    Log.d(TAG, "onitemselected city: " + parent.getItemAtPosition(position).toString());

                    if (parent.getItemAtPosition(position).toString().equals(lastCity))
                        return;

                    lastCity = parent.getItemAtPosition(position).toString();
                    selectedCity.set(0, parent.getItemAtPosition(position).toString());
                    // Venues are reloaded for the new city; onPreExecute disables Find until they
                    // arrive.
                    getVenues(getResources().getString(R.string.msg_choose));
                } else {
                    lastCity = null;
                    // Clearing the city resets the venue spinner to its first entry and reloads
                    // venues with a null city.
                    spVenue.setSelection(0);
                    selectedCity.set(0, null);
                    getVenues(getResources().getString(R.string.msg_choose));
                }
                getEventsCount();
                break;

            case R.id.spnVenue:
                if (hasPromptVenues && position > PROMPT_ITEM || !hasPromptVenues) {
                    Log.d(TAG, "onitemselected venue: " + parent.getItemAtPosition(position).toString());

                    if (parent.getItemAtPosition(position).toString().equals(lastVenue))
                        return;

                    lastVenue = parent.getItemAtPosition(position).toString();
                    selectedVenue.set(0, parent.getItemAtPosition(position).toString());
                } else {
                    lastVenue = null;
                    selectedVenue.set(0, null);
                }
                getEventsCount();
                break;

            case R.id.spnCategory:
                CategoryModel categoryModel = null;
                if (hasPromptCategories && position > PROMPT_ITEM || !hasPromptCategories) {
                    // The loop does not break, so if several categories share a name the last
                    // match wins.
                    for (int i = 0; i < categoryList.size(); i++) {
                        if (spCategory.getSelectedItem().toString().equals(categoryList.get(i).name))
                            categoryModel = categoryList.get(i);
                    }

                    // When no category matches the name nothing changes, but the count is still
                    // requested below.
                    if (categoryModel != null) {
                        Log.d(TAG, "onitemselected category: " + parent.getItemAtPosition(position).toString());

                        if (parent.getItemAtPosition(position).toString().equals(lastCategory))
                            return;

                        lastCategory = parent.getItemAtPosition(position).toString();
                        selectedCategory.set(0, categoryModel.id);
                        spSubCategory.setEnabled(true);
                        // Rebuilds the subcategory spinner from this category, which in turn fires
                        // its own selection callback.
                        getSubCategories(categoryModel, getResources().getString(R.string.msg_choose));
                        llSubcategory.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Clearing the category also clears the subcategory and hides its row.
                    lastCategory = null;
                    llSubcategory.setVisibility(View.GONE);
                    selectedCategory.set(0, null);
                    selectedSubCategory.set(0, null);
                }
                getEventsCount();
                break;

            case R.id.spnSubCategory:
                if (hasPromptSubcategories && position > PROMPT_ITEM || !hasPromptSubcategories) {
                    // Sorted again before indexing, so the order matches the one getSubCategories
                    // produced.
                    Collections.sort(this.subCategoryList);
                    // position is shifted by one because of the prompt item
                    selectedSubCategory.set(0, subCategoryList.get(position - 1).id);
                } else {
                    selectedSubCategory.set(0, null);
                }
                getEventsCount();
                break;
        }

    }

    /**
     * True for any non-null text.
     */
    private boolean hasPrompt(String itemPrompt) {
        boolean ret;

        if (itemPrompt != null) {
            ret = true;
        } else {
            ret = false;
        }

        return ret;
    }

    /**
     * No action; the selection lists keep their last values.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnFind:
                getEvents();
                break;
            case R.id.btnClear:
                clearViews();
                break;
        }
    }

    private void getEvents() {
        // True only when both fields are empty; a from-date alone gives false.
        isProgram = (etToDate.getText().toString().equals("") && etFromDate.getText().toString().equals(""));
        // The day bounds are appended to the field text, so a chosen date covers the range from
        // its first to its last second. The last count is sent as the page size, -1 if none has
        // arrived yet.
        api.get_event_list(new EventParamModel(
                        selectedCategory,
                        selectedSubCategory,
                        selectedCity,
                        selectedVenue,
                        isProgram,
                        false,
                        false,
                        etFromDate.getText().toString() + " 00:00:00",
                        etToDate.getText().toString() + " 23:59:59",
                        eventCount,
                        PAGE),
                new CallbackBase<EventContainerModel>(getActivity(), getTargetFragment(), new RefreshCallback() {
                    @Override
                    public void setRefreshing(boolean refreshing) {
                        mSwipeRefreshLayout.setEnabled(refreshing);
                        mSwipeRefreshLayout.setRefreshing(refreshing);
                    }
                }) {
                    @Override
                    public void onSuccess(EventContainerModel o) {
                        if (isAdded()) {
                            // A fresh list for each reply, so results from earlier searches are
                            // not kept.
                            eventList = new ArrayList<>();
                            showFindList(o);
                        }
                    }
                });
    }

    /**
     * The selection lists are cleared first, and the spinners are then reset to position 0. Any
     * onItemSelected calls this causes lead to the prompt branches, which set the same nulls.
     */
    private void clearViews() {
        selectedCategory.set(0,null);
        selectedSubCategory.set(0,null);
        selectedVenue.set(0,null);
        selectedCity.set(0,null);
        spCity.setSelection(0);
        spVenue.setSelection(0);
        spCategory.setSelection(0);
        etToDate.setText(getResources().getString(R.string.empty_text));
        etFromDate.setText(getResources().getString(R.string.empty_text));
        getEventsCount();
    }

    /**
     * A null reply only shows a toast. Events are preferred; Nearbys are used only when Events is
     * null or empty. A reply with neither still opens the results screen with an empty list.
     */
    private void showFindList(EventContainerModel eventsList) {
        if (eventsList == null)
            Toast.makeText(getActivity(), R.string.no_result, Toast.LENGTH_SHORT).show();
        else {
            if (eventsList.Events != null && eventsList.Events.size() > 0)
                eventList.addAll(eventsList.Events);
            else if (eventsList.Nearbys != null && eventsList.Nearbys.size() > 0)
                eventList.addAll(eventsList.Nearbys);

            // The data travels through ObjectTransferManager under these keys rather than as
            // intent extras.
            Intent intent = UIManager.getIntentForActivity("com.obrevik.intent.action.FIND");
            ObjectTransferManager.putObject("isProgram", isProgram);
            ObjectTransferManager.putObject(getString(R.string.map_events), eventList);
            ObjectTransferManager.putObject("venue_list", venueList);
            // SINGLE_TOP reuses the target activity if it is already on top of the task and
            // delivers the intent to its onNewIntent.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.etFromDate:
                if (hasFocus) {
                    final Calendar calendar = Calendar.getInstance();
                    DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), createListener(etFromDate),
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH)
                    );
                    datePickerDialog.setOnCancelListener(createCancelListener(etFromDate));
                    datePickerDialog.show();
                }
                break;
            case R.id.etToDate:
                if (hasFocus) {
                    final Calendar calendar = Calendar.getInstance();
                    DatePickerDialog datePickerDialog =
                            new DatePickerDialog(getActivity(), createListener(etToDate),
                                    calendar.get(Calendar.YEAR),
                                    calendar.get(Calendar.MONTH),
                                    calendar.get(Calendar.DAY_OF_MONTH)
                            );
                    datePickerDialog.setOnCancelListener(createCancelListener(etToDate));
                    datePickerDialog.show();
                }
                break;
        }
    }

    /**
     * After a date is set, the field is filled, the count is refreshed, and focus is cleared so
     * that the next tap can gain focus again and reopen the picker.
     */
    private DatePickerDialog.OnDateSetListener createListener(final EditText etDate) {
        return new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                FindFragment.setDate(etDate, year, monthOfYear, dayOfMonth);
                getEventsCount();
                etDate.clearFocus();
            }
        };
    }

    // A cancelled picker clears the focus too, so that the next tap reopens it.
    private DialogInterface.OnCancelListener createCancelListener(final EditText etDate) {
        return new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                etDate.clearFocus();
            }
        };
    }

    /**
     * DatePicker months are zero-based like Calendar's, so monthOfYear 0 is printed as month 01.
     * The yyyy-MM-dd text is what the event requests later extend with a time.
     */
    private static void setDate(EditText editText, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        editText.setText(dateFormat.format(calendar.getTime()));
    }

    private void getEventsCount() {
        // Uses the same empty-field rule as getEvents.
        isProgram = (etToDate.getText().toString().equals("") && etFromDate.getText().toString().equals(""));
        // This callback toggles only the refreshing animation, not the layout's enabled flag as
        // the other requests do.
        api.get_event_list_count(
                new EventParamModel(
                        selectedCategory,
                        selectedSubCategory,
                        selectedCity,
                        selectedVenue,
                        isProgram,
                        false,
                        false,
                        etFromDate.getText().toString() + " 00:00:00",
                        etToDate.getText().toString() + " 23:59:59",
                        PER_PAGE,
                        PAGE),
                new CallbackBase<EventContainerModel>(getActivity(), getTargetFragment(), new RefreshCallback() {
                    @Override
                    public void setRefreshing(boolean refreshing) {
                        mSwipeRefreshLayout.setRefreshing(refreshing);
                    }
                }) {
                    @Override
                    public void onSuccess(EventContainerModel o) {
                        if (isAdded()) {
                            // Kept both for the button label and as the page size of the next
                            // Find.
                            eventCount = o.EventCount;
                            showEventsCount();
                        }
                    }
                });
    }

    private void showEventsCount() {
        // The btn_find string is used as a format with the count inserted as text; the label is
        // unchanged until a count has arrived.
        if (eventCount != -1)
            btnFind.setText(String.format(getResources().getString(R.string.btn_find), Integer.toString(eventCount)));
    }

    /**
     * Preselects the city from LocationManager when it is set, is not the empty_text string, and
     * matches a fetched name. The selection then fires onItemSelected, which reloads the venues
     * and the count.
     */
    private void setCityFromLocation(CityContainerModel objCities) {
        String savedCity = LocationManager.getCurrentCity();
        if (savedCity != null && !savedCity.equals(getResources().getString(R.string.empty_text))) {
            for(int i = 0; i < objCities.size(); ++i) {
                // The key array is rebuilt on every pass; index i takes the i-th key in the map's
                // current iteration order.
                String key =
                        (String) objCities.keySet().toArray()[i];
                CityModel cityModel = (CityModel) objCities.get(key);
                String cityName = cityModel.name;
                if (cityName.equals(savedCity)) {
                    // The cast holds because setupSpinner always installs an ArrayAdapter; the
                    // position is the name's index in the list, prompt included.
                    spCity.setSelection(((ArrayAdapter) spCity.getAdapter()).getPosition(savedCity));
                    break;
                }
            }
        }
    }

    /**
     * Builds the spinner contents from the map's values: fixed-order names first, then the
     * other names sorted alphabetically, with the prompt inserted at index 0 last. A new adapter
     * replaces the old list and its selection.
     */
    private void setupSpinner(Map fetchedData, Spinner spinner, String promptText, SpinnerDataSourceParser parser) {
        List<String> otherDataList = new ArrayList<>();
        List<String> defaultSortedDataList = new ArrayList<>();
        List<Integer> fixedOrderNumbersList = new ArrayList<>();

        // Items with a fixed order come first, the rest follow alphabetically
        sortFixedOrderData(fetchedData, parser, fixedOrderNumbersList);
        // Example: A with fixed 2, B with fixed 1, and C and D with 0 collect the numbers [1, 2],
        // giving [B, A]; then [C, D] is appended, and the prompt makes [prompt, B, A, C, D].
        addFixedOrderDataToSpinner(fetchedData, parser, defaultSortedDataList, fixedOrderNumbersList);
        sortOtherData(fetchedData, parser, otherDataList);
        addOtherDataToSpinner(otherDataList, defaultSortedDataList);
        showPrompt(promptText, defaultSortedDataList);

        // Replacing the adapter drops the old selection; the same item layout serves the closed
        // spinner and its dropdown.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown_item, defaultSortedDataList);
        spinner.setAdapter(spinnerAdapter);
    }

    private void showPrompt(String promptText, List<String> defaultSortedDataList) {
        // With null or empty prompt text nothing is inserted, and position 0 is then a real item.
        if (promptText != null && !promptText.equals("")) defaultSortedDataList.add(PROMPT_ITEM, promptText);
    }

    private void addOtherDataToSpinner(List<String> otherDataList, List<String> defaultSortedDataList) {
        defaultSortedDataList.addAll(otherDataList);
    }

    private void sortOtherData(Map fetchedData, SpinnerDataSourceParser parser, List<String> datas) {
        for(int i = 0; i < fetchedData.size(); ++i) {
            String key = (String) fetchedData.keySet().toArray()[i];
            Object item = fetchedData.get(key);
            // Items with a fixed place are listed above already.
            if (parser.getFixedOrderNumber(item) == 0) datas.add(parser.parseData(item));
        }
        Collections.sort(datas);
    }

    private void sortFixedOrderData(Map fetchedData, SpinnerDataSourceParser parser, List<Integer> fixedOrderNumbers) {
        for(int i = 0; i < fetchedData.size(); ++i) {
            String key = (String) fetchedData.keySet().toArray()[i];
            Object item = fetchedData.get(key);
            Integer number = parser.getFixedOrderNumber(item);
            // Zero means "no fixed place"; each other number is collected once per item, so
            // repeated numbers repeat in the list.
            if (number != 0) fixedOrderNumbers.add(number);
        }
        Collections.sort(fixedOrderNumbers);
    }

    private static void addFixedOrderDataToSpinner(Map fetchedData, SpinnerDataSourceParser parser,
                                                   List<String> defaultSortedDataList, List<Integer> fixedOrderNumbers) {
        for(int i = 0; i < fixedOrderNumbers.size(); ++i) {
            // One name per collected number, in ascending order of the numbers.
            defaultSortedDataList.add(parser.getFixedOrderName(fetchedData, fixedOrderNumbers.get(i)));
        }
    }

    private void setupCitySpinner(CityContainerModel objCities, final String cityPrompt) {
        this.setupSpinner(objCities, spCity, cityPrompt, new SpinnerDataSourceParser() {
            @Override
            public String parseData(Object item) {
                return ((CityModel) item).name;
            }

            @Override
            public Integer getFixedOrderNumber(Object item) {
                // The int field is boxed to match the interface.
                return ((CityModel) item).sortOrderFixed;
            }

            @Override
            public String getFixedOrderName(Map o, Integer number) {
                String fixedOrderName = null;
                for(int i = 0; i < o.size(); ++i) {
                    String key = (String) o.keySet().toArray()[i];
                    CityModel item = (CityModel) o.get(key);
                    // The loop does not break, so when several cities share a number the last one
                    // in iteration order wins, and that name is listed once per repeat of the
                    // number.
                    if (item.sortOrderFixed == number.intValue()) fixedOrderName = item.name;
                }
                return fixedOrderName;
            }
        });
    }

    private void setupVenueSpinner(VenueContainerModel objVenue, final String venuePrompt) {
        // Undoes the disabling done in onPreExecute by reattaching the click listener and the
        // primary colour.
        btnFind.setOnClickListener(this);
        btnFind.setBackgroundColor(getResources().getColor(R.color.color_primary));
        // Spinner names come from the nested "venue_list" map, the same one stored in venueList.
        this.setupSpinner((Map) objVenue.get("venue_list"), spVenue, venuePrompt, new SpinnerDataSourceParser() {
            @Override
            public String parseData(Object item) {
                return ((VenueModel) item).name;
            }

            @Override
            public Integer getFixedOrderNumber(Object item) {
                return ((VenueModel) item).sortOrderFixed;
            }

            @Override
            public String getFixedOrderName(Map o, Integer number) {
                String fixedOrderName = null;
                for(int i = 0; i < o.size(); ++i) {
                    String key = (String) o.keySet().toArray()[i];
                    VenueModel item = (VenueModel) o.get(key);
                    // Same lookup as for cities: the last venue with a matching number wins.
                    if (item.sortOrderFixed == number.intValue()) fixedOrderName = item.name;
                }
                return fixedOrderName;
            }
        });
    }

    private void setupCategorySpinner(CategoryContainerModel objCategory, final String categoryPrompt) {
        this.setupSpinner(objCategory, spCategory, categoryPrompt, new SpinnerDataSourceParser() {
            @Override
            public String parseData(Object item) {
                return ((CategoryModel) item).name;
            }

            @Override
            public Integer getFixedOrderNumber(Object item) {
                // Categories have no fixed order; with no numbers collected, getFixedOrderName
                // is never called.
                return 0;
            }

            @Override
            public String getFixedOrderName(Map o, Integer number) {
                return null;
            }
        });
    }

    private void setupSubCatSpinner(CategoryModel category, final String categoryPrompt) {
        this.setupSpinner(category.sub_categories, spSubCategory, categoryPrompt, new SpinnerDataSourceParser() {
            @Override
            public String parseData(Object item) {
                return ((SubCategoryModel) item).name;
            }

            @Override
            public Integer getFixedOrderNumber(Object item) {
                // Subcategories have no fixed order either, so their names are only sorted
                // alphabetically.
                return 0;
            }

            @Override
            public String getFixedOrderName(Map o, Integer number) {
                return null;
            }
        });
    }

    /**
     * Adapts each model type to setupSpinner: the display name of an item, its fixed order number
     * (0 meaning none), and the name that belongs to a given number.
     */
    private interface SpinnerDataSourceParser {
        String parseData(Object item);
        Integer getFixedOrderNumber(Object item);
        String getFixedOrderName(Map o, Integer number);
    }
}
