/*
 * Starts picking a picture for a custom skin from the dialog's buttons: positive opens the camera
 * and neutral opens the gallery. Any button then dismisses the dialog. The results come back to
 * the activity under request code 1 for the camera and 2 for the gallery.
 */
package com.sellarel.input.supporter;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/** Dialog click listener to choose a picture from the camera or the gallery. */
final class SkinPickDialogListener implements DialogInterface.OnClickListener {
    final SkinActivity owner;

    SkinPickDialogListener(SkinActivity activity) {
        owner = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
            // camera
            SkinManager.clearTmpSkin();
            // The temporary skin folder is cleared first, and then EXTRA_OUTPUT tells the camera
            // to write the full picture to bg.jpg in that folder, instead of returning a thumbnail
            // in the result intent.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File imgFile = new File(SkinManager.getTmpSkinDir(), "bg.jpg");
            Uri uri = Uri.fromFile(imgFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            owner.startActivityForResult(intent, 1);
            break;
        case DialogInterface.BUTTON_NEUTRAL:
            // gallery
            Intent i = new Intent(Intent.ACTION_PICK, null);
            i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            owner.startActivityForResult(i, 2);
            break;
        default:
            break;
        }
        dialog.dismiss();
    }
}
