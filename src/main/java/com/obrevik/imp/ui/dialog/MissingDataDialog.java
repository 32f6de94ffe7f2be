package com.obrevik.imp.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;

import com.obrevik.imp.R;

/**
 * Ez a dialog jelenik meg, ha egy szükséges adat nincs megadva.
 */
public class MissingDataDialog extends AlertDialog {

  /**
   * Konstruktor.
   *
   * @param context a megjelenítő context
   * @param data    a hiányzó adat neve
   */
  public MissingDataDialog(final Context context, final String data) {
    super(context);
    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.Base_Theme_AppCompat_Dialog));

    builder.setTitle(R.string.alert);
    // The resource string is a format pattern, and data fills its placeholder with the name of the
    // missing item.
    builder.setMessage(String.format(context.getResources().getString(R.string.alert_missing_statement), data));
    builder.setPositiveButton(R.string.alert_ok, null);
    builder.create();
    // Constructing this object already shows the message, so callers need not call show().
    builder.show();
  }
}
