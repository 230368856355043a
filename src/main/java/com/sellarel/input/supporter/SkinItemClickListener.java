/*
 * Handles taps in the skin list. The first row opens the add-custom-skin dialog, and any other row
 * asks to confirm a switch to that skin, passing the row's text and the adapter item at that
 * position. Nothing happens for the row already checked, for a row with no text, or while the
 * activity has no adapter.
 */
package com.sellarel.input.supporter;

import android.view.View;
import android.widget.AdapterView;

import com.sellarel.input.views.SkinItemView;

/** OnItemClickListener of SkinActivity. */
final class SkinItemClickListener implements AdapterView.OnItemClickListener {
    final SkinActivity owner;

    SkinItemClickListener(SkinActivity activity) {
        owner = activity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View v, int position, long id) {
        if (owner.adapter != null) {
            if (position == 0) {
                SkinActivity.showAddCustomSkinDialog(owner);
            } else {
                SkinItemView textView = (SkinItemView) v;
                if (textView != null && !textView.isChecked() && textView.getText() != null) {
                    SkinActivity.showChangeSkinDialog(owner, textView.getText(),
                            (String) owner.adapter.getItem(position));
                }
            }
        }
    }
}
