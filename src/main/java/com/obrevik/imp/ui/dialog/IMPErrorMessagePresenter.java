/*
 * Implements the UI manager's error-message hook by showing a themed alert with the given text and
 * one OK button that only dismisses it.
 */
package com.obrevik.imp.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.ContextThemeWrapper;

import com.obrevik.imp.R;
import com.obrevik.imp.managers.UIManager;

public class IMPErrorMessagePresenter implements UIManager.ErrorMessagePresenter {

  public IMPErrorMessagePresenter() {

  }

  @Override
  public void ShowErrorMessage(Activity activity, String message) {

    // A null activity shows nothing, so the message is dropped without any error.
    if (activity != null) {
      AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.Base_Theme_AppCompat_Dialog));

      builder.setTitle(R.string.alert);
      builder.setMessage(message);
      builder.setPositiveButton(R.string.alert_ok, null);

      builder.show();
    }
  }
}
