/*
 * Supplies the rows of a single-choice list from a string-array resource, showing each as a
 * checked text view where only the row at the selected index is checked. The owning dialogs set
 * the index after showing the list and then call notifyDataSetChanged, so the check mark follows
 * the current setting.
 */
package com.sellarel.input.supporter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.sellarel.input.R;
import com.sellarel.input.settings.ScreenInfo;

final class ChoiceAdapter extends BaseAdapter {
    final SettingsDialogs owner;

    /**
     * -1 means no row is checked until setSelectedIndex is called, since no position equals -1.
     */
    private int selected = -1;
    private String[] items;

    public ChoiceAdapter(SettingsDialogs dialogs, int resId) {
        owner = dialogs;
        items = dialogs.context.getResources().getStringArray(resId);
    }

    /** Set index for selected item. */
    public final void setSelectedIndex(int index) {
        selected = index;
    }

    @Override
    public final int getCount() {
        return items != null ? items.length : 0;
    }

    @Override
    public final Object getItem(int position) {
        return items != null ? items[position] : null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView textView = null;
        if (convertView == null) {
            textView = (CheckedTextView) LayoutInflater.from(owner.context).inflate(R.layout.checked_text, null);
            // Top and bottom padding are 10 dp in pixels; the left padding is 10 pixels as given,
            // and the right is 0.
            int padding = ScreenInfo.dpToPx(10);
            textView.setPadding(10, padding, 0, padding);
        } else {
            textView = (CheckedTextView) convertView;
        }
        textView.setText(items[position]);
        // The check state is set on every bind, so a recycled view never keeps the check from its
        // previous row.
        textView.setChecked(position == selected);
        return textView;
    }
}
