/*
 * Keeps app-wide UI state in a singleton built by init: an intent category taken from the package
 * name, a language and country from preferences with the device locale as fallback, and a crash
 * handler that relaunches the app. Activities are opened through implicit intents made of an
 * action below plus that category. A counted progress dialog lets repeated show and hide calls
 * from one element share a single dialog. Error codes become text through string resources named
 * after the code, shown through pluggable hooks or a network-settings dialog. PrefsManager must be
 * initialized first.
 */
package com.obrevik.imp.managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.obrevik.imp.communication.common.ApiErrorCodes;

import java.util.List;
import java.util.Locale;

/**
 * <p>
 * This UIManager is responsible to all visual presentation exclude the data
 * displays.
 * 
 * Hold display moves, like translate and progress animations, names of the
 * activities, Intents and so on.
 */
public class UIManager {
	/******************************************
	 * GLOBAL VARS *
	 ******************************************/
	private static UIManager instance;
	private static Context context;
	private String category;
	private String language;
	private String country;
	private static String actualUiElementName;
	public static ProgressDialog progressDialog;
	public static final String TAG = "errorMsg";

	/**
	 * Outstanding show requests from actualUiElementName; the dialog is dismissed only when hide
	 * calls bring this back to zero.
	 */
	private static int progressDialogCount;

	/*
	 * Use can setup the theme color of the progress dialog. By default it's
	 * disabled (-1). Theme ids can look like this: android.R.style.Theme_Dialog
	 */
	public static int progressDialogTheme = -1;

	/**
	 * Returning true consumes the error; returning false, or leaving errorHandler null, lets
	 * showErrorMessage build and show its own text.
	 */
	public static interface ErrorHandler {
		boolean handleError(Activity context, int code, List params);
	}

	public static interface ErrorMessagePresenter {
		void ShowErrorMessage(Activity context, String mes);
	}

	/**
	 * When errorMessagePresenter is null, any error the handler declines is dropped, network
	 * errors included.
	 */
	public static ErrorHandler errorHandler;
	public static ErrorMessagePresenter errorMessagePresenter;

	/******************************************
	 * ACTIVITY NAMES *
	 ******************************************/
	public static final String MAIN_ACTIVITY = "com.obrevik.intent.action.MAIN";
	/**
	 * The getIntentFor methods pair one of these actions with the package category, so each target
	 * activity's intent filter must list both to be resolved.
	 */
	public static final String ENTRY_ACTIVITY = "com.obrevik.intent.action.ENTRY",
			ENTRY_4_4_ACTIVITY = "com.obrevik.intent.action.ENTRY_4_4",
			HISTORY_ACTIVITY = "com.obrevik.intent.action.HISTORY",
			ACTOR_ACTIVITY = "com.obrevik.intent.action.ACTOR",
			EVENT_ACTIVITY = "com.obrevik.intent.action.EVENT",
			ENDPOINTS_ACTIVITY = "com.obrevik.intent.action.ENDPOINTS",
			EVENT_DETAILS_ACTIVITY = "com.obrevik.intent.action.EVENT_DETAILS",
			FIND_ACTIVITY = "com.obrevik.intent.action.FIND",
			READER_ACTIVITY = "com.obrevik.imp.reader.SCAN";
	public static final String AUDITORIUM_ACTIVITY = "com.obrevik.intent.action.AUDITORIUM",
			WEBVIEW_ACTIVITY = "com.obrevik.intent.action.WEBVIEW",
			SELECTED_EVENTS_ACTIVITY = "com.obrevik.intent.action.SELECTED_EVENTS",
			WATCHED_AND_FAVORITES_ACTIVITY = "com.obrevik.intent.action.FAVORITE",
			LOGIN_ACTIVITY = "com.obrevik.intent.action.LOGIN",
			PROGRAM_ACTIVITY = "com.obrevik.intent.action.PROGRAM",
			PROGRAM_NAMES_ACTIVITY = "com.obrevik.intent.action.PROGRAM_NAMES",
			MY_PROFILE_ACTIVITY = "com.obrevik.intent.action.MYPROFILE",
			SETTINGS_ACTIVITY = "com.obrevik.intent.action.SETTINGS",
			PAY_ACTIVITY = "com.obrevik.intent.action.PAY",
			INFORMATION_ACTIVITY = "com.obrevik.intent.action.INFORMATION",
			VENUE_ACTIVITY = "com.obrevik.intent.action.VENUE",
			NOTIFICATIONS_ACTIVITY = "com.obrevik.intent.action.NOTIFICATIONS";

	public static final String TICKETS_ACTIVITY = "com.obrevik.intent.action.TICKETS";
	public static final String SEARCH_ACTIVITY = "com.obrevik.intent.action.SEARCH";
	public static final String QR_ACTIVITY = "com.obrevik.intent.action.QR";

	private UIManager(Context context) {
		this.context = context;
		category = context.getPackageName() + ".category";
		language = PrefsManager.getString(PrefsManager.LANGUAGE, context
				.getResources().getConfiguration().locale.getLanguage());
		country = PrefsManager.getString(PrefsManager.COUNTRY, context
				.getResources().getConfiguration().locale.getCountry());

		// Replaces the default crash handler. Any uncaught exception relaunches the app's launch
		// activity in a new process.
		final Thread.UncaughtExceptionHandler old = Thread
				.getDefaultUncaughtExceptionHandler();
		// restart the application after a crash
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable throwable) {
				throwable.printStackTrace();

				// The relaunch is started before the process is killed, so the app reopens on its
				// launch activity.
				Intent i = context.getPackageManager()
						.getLaunchIntentForPackage(context.getPackageName());
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
				// the crashed thread may be the main one, whose looper is dead: this process ends
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
	}

	/**
	 * Before the first call, every static method that reads instance throws NullPointerException.
	 */
	public static void init(Context context) throws Exception {
		if (instance != null)
			throw new IllegalStateException("UIManager already initialized!");
		instance = new UIManager(context);
	}

	public static Intent getIntentForSingleTopActivity(String name) {
		return new Intent(name).addCategory(instance.category).addFlags(
				Intent.FLAG_ACTIVITY_SINGLE_TOP);
	}

	public static Intent getIntentForActivity(String name) {
		return new Intent(name).addCategory(instance.category);
	}

	public static Intent getIntentForActivity(String name, int flags) {
		Intent act_intent = new Intent(name).addCategory(instance.category);
		if (flags != 0) {
			act_intent.addFlags(flags);
		}
		return act_intent;
	}

	/**
	 * The device locale is used only when the field is null, for example after setLanguage(null);
	 * getCountry follows the same rule.
	 */
	public static String getLanguage() {
		return (instance.language != null) ? instance.language : Locale
				.getDefault().getLanguage();
	}

	public static void setLanguage(String language) {
		instance.language = language;
		PrefsManager.putString(PrefsManager.LANGUAGE, language);
	}

	public static String getCountry() {
		return (instance.country != null) ? instance.country : Locale
				.getDefault().getCountry();
	}

	public static void setCountry(String country) {
		instance.country = country;
		PrefsManager.putString(PrefsManager.COUNTRY, country);
	}

	/**
	 * Example: show(a) twice leaves one dialog with count 2; hide(a) drops it to 1 and the dialog
	 * stays; a second hide(a) reaches 0 and dismisses it. If show(b) arrives while a owns the
	 * dialog, a's dialog is replaced and a's later hide calls are ignored. With enable false
	 * nothing happens.
	 */
	public static void showProgressBar(Activity context, String elem,
			CharSequence message, boolean enable) {
		// Null and the empty string count as the same owner, which also keeps equals from seeing
		// null.
		if (elem == null) {
			elem = "";
		}

		if (enable) {
			// the same elem already shows the dialog, just count the request
			if ((elem.equals(actualUiElementName)) && (progressDialogCount > 0)) {
				progressDialogCount++;
			} else {
				// A different elem takes over the counter and shows a new dialog in place of the
				// old one.
				actualUiElementName = elem;
				progressDialogCount = 1;
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				// The default of -1 uses the platform dialog theme; 0 or more is passed as a theme
				// resource id.
				progressDialog = (progressDialogTheme > -1) ? new ProgressDialog(
						context, progressDialogTheme)
						: new ProgressDialog(context);
				progressDialog.setIndeterminate(true);
				progressDialog.setMessage(message);

				progressDialog.show();

			}
		}
	}

	/**
	 * Uses the same null-to-empty rule as showProgressBar, so a hide with null matches a show with
	 * null.
	 */
	public static void hideProgressBar(String elem) {
		if (elem == null) {
			elem = "";
		}
		// hide only that dialog which had beer created by the elem
		if (elem.equals(actualUiElementName)) {
			progressDialogCount--;
			if (progressDialogCount == 0) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Example: code 42 with params ["x"] looks up the string resource E42 and formats "x" into it;
	 * a code with no resource falls back to E9999.
	 */
	public static void showErrorMessage(Activity context, int code, List params) {
		if (errorHandler == null || !errorHandler.handleError(context, code, params)) {
			if (errorMessagePresenter != null) {
				String errMsg, packageName = instance.context.getPackageName();
				try {
					Log.e(TAG, "Error id: " + code + " params "
							+ (params == null ? "null" : params.toString()));
					int id = instance.context.getResources().getIdentifier(
							"E" + code, "string", packageName);
					// getIdentifier returns 0 when no resource of that name exists.
					if (id == 0) {
						id = instance.context.getResources().getIdentifier(
								"E9999", "string", packageName);
					}
					// With null params a single empty argument is passed, so a format with one %s
					// still works.
					errMsg = String.format(instance.context.getResources()
							.getString(id), (params == null ? new Object[] {""}
							: params.toArray()));
				} catch (Exception e) {
					// A missing E9999 or a format mismatch lands here, and the exception message
					// becomes the shown text.
					errMsg = e.getMessage();
				}
				// Network codes get the settings dialog instead of the presenter, but only when a
				// presenter is set, since this branch sits inside that check.
				if (code == ApiErrorCodes.NETWORK_ERROR || code == ApiErrorCodes.NETWORK_INVALID) {
					createNetErrorDialog(context, errMsg);
				} else {
					errorMessagePresenter.ShowErrorMessage(context, errMsg);
				}
			}
		}
	}

	/**
	 * Shows nothing when ApiManager.goneOffline() returns true. Labels are looked up by resource
	 * name in the init context, while the dialog is built on the calling activity.
	 */
	protected static void createNetErrorDialog(Activity context, String msg) {
		if(!ApiManager.goneOffline()) {
			String packageName = instance.context.getPackageName();
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// Not cancelable, so the back key does not close it and the user has to pick a button.
			builder.setMessage(msg)
					.setTitle(
							instance.context.getResources().getString(
									instance.context.getResources()
											.getIdentifier(
													"dialog_network_short",
													"string", packageName)))
					.setCancelable(false)
					.setPositiveButton(
							instance.context.getResources().getString(
									instance.context.getResources()
											.getIdentifier("alert_settings",
													"string", packageName)),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Intent intent = new Intent(
											Settings.ACTION_WIFI_SETTINGS);
									context.startActivity(intent);
								}
							})
					.setNegativeButton(
							instance.context.getResources().getString(
									instance.context.getResources()
											.getIdentifier("alert_cancel",
													"string", packageName)),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									ApiManager.goneOffline();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		} 
	}
}
