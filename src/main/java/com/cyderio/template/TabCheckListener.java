/*
 * Switches the one ListView of the font list popup between the template, bubble and font adapters
 * when a tab is chosen. Any other id leaves the current adapter in place.
 */
package com.cyderio.template;

import android.widget.ListView;
import android.widget.RadioGroup;

import com.sellarel.input.R;

final class TabCheckListener implements RadioGroup.OnCheckedChangeListener {
    
    final TextPicManager manager;
    private final ListView list;
    
    TabCheckListener(TextPicManager textPicManager, ListView list) {
        this.manager = textPicManager;
        this.list = list;
    }
    
    @Override
    public final void onCheckedChanged(RadioGroup group, int id) {
        switch (id) {
            case R.id.font_list_xfont:
                this.list.setAdapter(manager.xfontAdapter);
                break;
            case R.id.font_list_bubble:
                this.list.setAdapter(manager.bubbleAdapter);
                break;
            case R.id.font_list_font:
                this.list.setAdapter(manager.fontAdapter);
                // Rebinds the rows so that checkbox and highlight changes made while another tab
                // was showing are drawn fresh.
                manager.fontAdapter.notifyDataSetChanged();
                break;
        }
    }
}
