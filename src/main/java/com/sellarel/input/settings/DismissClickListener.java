/*
 * Dialog button handler that only dismisses its dialog; the held activity reference plays no part
 * in onClick.
 */
package com.sellarel.input.settings;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
  final UpdateSettingActivity activity;

  DismissClickListener (UpdateSettingActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
