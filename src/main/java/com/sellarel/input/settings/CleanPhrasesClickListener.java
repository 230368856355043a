/*
 * Dialog button handler that calls the native engine's CleanUserPhrases through the ImeController
 * singleton, then dismisses the dialog; the held activity is not used.
 */
package com.sellarel.input.settings;

import android.content.DialogInterface;

import com.sellarel.input.supporter.ImeController;

final class CleanPhrasesClickListener implements DialogInterface.OnClickListener {
  final UpdateSettingActivity activity;

  CleanPhrasesClickListener (UpdateSettingActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    ImeController.getInstance().getJni().CleanUserPhrases();
    dialog.dismiss();
  }
}
