/*
 * Confirms a skin change: when clicked it dismisses the dialog and starts an asynchronous
 * SkinLoadTask with the stored skin path, whatever the button, since which is ignored.
 */
package com.sellarel.input.supporter;

import android.content.DialogInterface;

/** Dialog click listener for confirmation of setting skin. */
final class SkinConfirmListener implements DialogInterface.OnClickListener {
    final SkinActivity owner;
    private final String skinPath;

    SkinConfirmListener(SkinActivity activity, String skinPath) {
        owner = activity;
        this.skinPath = skinPath;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        new SkinLoadTask(owner).execute(skinPath);
    }
}
