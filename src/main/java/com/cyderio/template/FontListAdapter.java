/*
 * Feeds the font tab of the font list, with one FontItem for each font MixLayoutManager has
 * loaded. Each bound row shows the font's preview and a checkbox. The box is checked only when the
 * font's name equals the stored "always_used" value. The row is highlighted when the name equals
 * TextPicManager's selected font. Checkbox changes go to the listener passed in, which reads the
 * font name from the box's tag.
 */
package com.cyderio.template;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.etrump.mixlayout.FontInfo;
import com.etrump.mixlayout.MixLayoutManager;
import com.sellarel.input.R;
import com.sellarel.input.settings.ScreenInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public final class FontListAdapter extends BaseAdapter {
    
    private final int selectedColor = 0xFF7092BE;
    
    private CompoundButton.OnCheckedChangeListener checkListener;
    /**
     * A raw list of FontItem objects, rebuilt in place by reload.
     */
    List items = null;
    /**
     * FontItemClickListener recognises font rows by this view id.
     */
    private final int itemViewId = 2;
    private Context context;
    
    public FontListAdapter(Context c,
            CompoundButton.OnCheckedChangeListener checkListener) {
        super();
        context = c;
        this.checkListener = checkListener;
        reload();
    }
    
    /**
     * Evicts each old item's cached preview before the list is cleared, so bitmaps of replaced
     * items are not kept in the cache.
     */
    private void recycleItems() {
        if (items != null)
            for (FontItem item : (List<FontItem>) items)
                item.evictCache();
    }
    
    /**
     * Rebuilds the items from the fonts MixLayoutManager holds now, so it must run after the font
     * folder is loaded. TextPicManager.refreshFonts does both steps in that order. A null font
     * vector leaves the list empty.
     */
    public final void reload() {
        if (items == null)
            items = new ArrayList();
        
        recycleItems();
        items.clear();
        
        Vector fonts = MixLayoutManager.getInstance().getFonts();
        if (fonts != null)
            for (Object loaded : fonts) {
                FontInfo fontInfo = (FontInfo) loaded;
                FontItem font = new FontItem();
                font.setText(fontInfo.getName());
                font.setFolder(fontInfo.getFolder());
                items.add(font);
            }
    }
    
    @Override
    public final int getCount() {
        return items.size();
    }
    
    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }
    
    @Override
    public final long getItemId(int position) {
        // Ids are positions, so they shift whenever reload changes the list.
        return position;
    }
    
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // New rows get a fixed 60 dp height and id 2; recycled rows keep both.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.listitem_font, null);
            int height = ScreenInfo.dpToPx(60.0F);
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.FILL_PARENT, height));
            convertView.setId(itemViewId);
        }
        
        FontItemHolder holder = (FontItemHolder) convertView.getTag();
        if (holder == null) {
            holder = new FontItemHolder();
            holder.thumbnail = (ImageView) convertView
                    .findViewById(R.id.ItemImage);
            holder.checkBox = (CheckBox) convertView
                    .findViewById(R.id.font_list_item_cb);
            convertView.setTag(holder);
        }
        
        final String text = ((FontItem) items.get(position)).getText();
        ((FontItem) items.get(position)).loadPreview(holder.thumbnail);
        holder.checkBox.setTag(text);
        // The listener is attached after the box is set on each bind, so binding does not fire it,
        // and the checkbox tag reports the font of the row now shown.
        holder.checkBox.setOnCheckedChangeListener(null);
        
        String alwaysUsed = PreferenceManager
                .getDefaultSharedPreferences(context).getString("always_used",
                        "");
        // Each bind sets the box explicitly, so a recycled row never carries a stale check. Only
        // the row whose name equals the stored value ends up checked.
        if (alwaysUsed.equals(text))
            holder.checkBox.setChecked(true);
        else
            holder.checkBox.setChecked(false);
        holder.checkBox.setOnCheckedChangeListener(checkListener);
        
        // Reset first, because the view may be a recycled row that was highlighted before.
        convertView.setBackgroundColor(Color.DKGRAY);
        // This uses the existing singleton; the context passed here matters only if no instance
        // exists yet.
        String selectedFont = TextPicManager.getInstance(context).getSelectedFont();
        if (selectedFont != null && selectedFont.equals(text))
            convertView.setBackgroundColor(selectedColor);
        
        return convertView;
    }
}
