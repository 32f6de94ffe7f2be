/*
 * Asks the user whether to log in; the positive button starts the activity resolved for the login
 * action and the negative button only closes the dialog. Creating an instance shows the builder's
 * dialog at once, with no separate show call.
 */
package com.obrevik.imp.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextThemeWrapper;

import com.obrevik.imp.R;
import com.obrevik.imp.managers.UIManager;

/**
 * Dialog, amelyen kérdezi a felhasználót, bejelentkezzen-e.
 */
public class LoginRequestDialog extends AlertDialog {

  /**
   * Konstruktor.
   *
   * @param context a megjelenítő context
   */
  public LoginRequestDialog(final Context context) {
    super(context);
    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.Base_Theme_AppCompat_Dialog));

    // Add the buttons
    builder.setTitle(R.string.alert);
    builder.setMessage(R.string.alert_login);
    // The positive label is the login string upper-cased with the default locale, while the other
    // buttons use their resources unchanged.
    builder.setPositiveButton(context.getString(R.string.login).toUpperCase(), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
        Intent loginIntent = UIManager.getIntentForActivity("com.obrevik.intent.action.LOGIN");
        // Inside this listener getContext() resolves to the enclosing dialog, so it uses the
        // context given to super, not the themed wrapper.
        getContext().startActivity(loginIntent);
      }
    });

    builder.setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
        // No operation
      }
    });

    // Create the AlertDialog
    builder.create();

    builder.show();
  }
}
