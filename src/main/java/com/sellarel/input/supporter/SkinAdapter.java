/*
 * Grid adapter over SkinActivity's skin id list, producing one SkinItemView per item. It handles
 * three kinds of item: the add-custom entry with a fixed drawable, the custom skin folder with its
 * bg.jpg decoded on the spot, and built-in ids passed to SkinActivity.loadSkinPreview. It creates
 * the activity's skinInfos map, shares it with SkinActivity, and clears it in release.
 */
package com.sellarel.input.supporter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.sellarel.input.R;
import com.sellarel.input.settings.ScreenInfo;
import com.sellarel.input.views.SkinItemView;

import java.io.File;
import java.util.HashMap;
import java.util.List;

final class SkinAdapter extends BaseAdapter {
    final SkinActivity activity;

    private Context context;
    private List items;
    /**
     * Example: a screen height of 850 gives (850 - 50) / 4 = 200 per item.
     */
    final int itemHeight = (ScreenInfo.screenHeight - 50) / 4;

	public SkinAdapter(SkinActivity activity, Context context, List items) {
        this.activity = activity;
        this.context = context;
        this.items = items;
        // Replaces any existing map, so a new adapter drops earlier cached descriptions.
        activity.skinInfos = new HashMap<String, SkinInfo>();
    }

    public final void release() {
    	if (activity.skinInfos != null) {
    		activity.skinInfos.clear();
    		activity.skinInfos = null;
    	}
    	
    	// The list is emptied in place, so any other holder of the same list sees it cleared.
    	if (items != null) {
    		items.clear();
    		items = null;
    	}
    }
    
    /**
     * The grid redraws only after notifyDataSetChanged, which SkinActivity calls next.
     */
    public final void setItems(List items) {
        this.items = items;
    }

    @Override
    public final int getCount() {
        return (this.items == null) ? 0 : this.items.size();
    }

    @Override
    public final Object getItem(int index) {
        // An index at or past the end gives null instead of throwing.
        return ((this.items == null || index >= this.items.size()) ? null : this.items.get(index));
    }

    @Override
    public final long getItemId(int index) {
        return index;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        SkinItemView imageView;
        String id = (String)this.items.get(position);        
        
        // A recycled view keeps the previous item's content until a branch below overwrites it.
        if (convertView == null) {
            imageView = new SkinItemView(this.context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, this.itemHeight));
            convertView = imageView;
        } else
            imageView = (SkinItemView)convertView;

        imageView.setPosition(position);
       
        if ("custom_skin".equals(id)) {
            imageView.setPreview(null);
            imageView.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.add_skin));
            imageView.setText(null);
            imageView.setSkin("skin_custom");            
        } else if (id.contains("ExampleIme/skin/custom_skin")) {
            SkinInfo skinInfo = this.activity.skinInfos.get(id);
            if (skinInfo == null) {
            	skinInfo = new SkinInfo();
            	skinInfo.title = this.context.getResources().getString(R.string.skin_custom);
                skinInfo.skinId = "custom_skin";
                skinInfo.previewPath = new File(this.activity.skinManager.getCustomSkinDir(), 
                		SkinManager.getDpiFolder() + File.separator + "bg.jpg").getPath();
                this.activity.skinInfos.put(id, skinInfo);
            }
            Bitmap bitmap = BitmapCache.getInstance().get(skinInfo.previewPath);
            if (bitmap == null) {
            	// Decoded on the UI thread; a failed decode is not cached.
            	bitmap = BitmapFactory.decodeFile(skinInfo.previewPath);
            	BitmapCache.getInstance().put(skinInfo.previewPath, bitmap);
            }
            imageView.setPreview(bitmap);
            imageView.setSkin(skinInfo.skinId);
            imageView.setText(skinInfo.title);
        } else {
            SkinActivity.loadSkinPreview(this.activity, id, imageView, position);
        }
        return convertView;
    }

}
