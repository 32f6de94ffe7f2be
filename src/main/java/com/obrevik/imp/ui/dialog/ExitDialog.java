/*
 * Leave-the-app confirmation built with AlertDialog.Builder in the AppCompat dialog theme.
 */
package com.obrevik.imp.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import com.obrevik.imp.R;

/**
 * Asks whether to leave the app; yes finishes the activity. Constructing it shows it.
 */
public class ExitDialog extends AlertDialog {

  public ExitDialog(final Activity activity) {
    super(activity);
    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.Base_Theme_AppCompat_Dialog));
    builder.setTitle(R.string.alert);
    builder.setMessage(R.string.alert_exit);
    builder.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
        activity.finish();
      }
    });
    // A null listener still dismisses the dialog, leaving the activity open.
    builder.setNegativeButton(R.string.alert_cancel, null);
    // What appears is the builder's own dialog, not this instance, so callers do not call show().
    builder.show();
  }
}
