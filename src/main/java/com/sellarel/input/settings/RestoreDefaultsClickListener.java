/*
 * Dialog button listener that closes the dialog, then has the settings activity restore its
 * defaults, whichever button was pressed.
 */
package com.sellarel.input.settings;

import android.content.DialogInterface;

final class RestoreDefaultsClickListener implements DialogInterface.OnClickListener {
  final SettingsActivity activity;

  RestoreDefaultsClickListener (SettingsActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    this.activity.restoreDefaults(); 
  }
}
