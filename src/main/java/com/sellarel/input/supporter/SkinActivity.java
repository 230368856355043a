/*
 * Skin picker with a two-column grid: an add-custom entry, then the custom skin folder if a custom
 * background exists, then each built-in skin id. Built-in entries are described by a skin.ini in
 * assets, cached per id in skinInfos, with previews from BitmapCache or loaded asynchronously.
 * Request codes 1 (image at bg.jpg in the temporary folder) and 2 (Uri in the result intent) both
 * lead to a crop under code 3. A successful crop loads the skin and rebuilds the list. Dialogs use
 * the system-alert window type.
 */
package com.sellarel.input.supporter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;

import com.sellarel.input.R;
import com.sellarel.input.settings.InputSettings;
import com.sellarel.input.views.SkinItemView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SkinActivity extends Activity {
    SkinAdapter adapter = null;
    SkinManager skinManager = null;
    private GridView gridView = null;
    /**
     * Created by SkinAdapter's constructor and set to null by its release, so it exists only while
     * an adapter is live.
     */
    HashMap<String, SkinInfo> skinInfos = null;
    private final String configFileName = "skin.ini";

    /**
     * Positions index this list, so the add-custom entry is always at position 0. The custom
     * folder is listed by its path, which SkinAdapter tells apart from built-in ids by a
     * substring.
     */
    private List buildSkinList() {
        List<String> items = new ArrayList<String>();
        items.add("custom_skin");

        if (this.skinManager.hasCustomBackground()) {
            items.add(this.skinManager.getCustomSkinDir().getPath());
        }
        
        for (String id : this.skinManager.listInnerSkins()) {
        	items.add(id);
        }

        return items;
    }
    
    /**
     * Crops to the keyboard's proportions and size; for example {720, 400} gives aspect 720:400
     * and a 720x400 output. The result is written to the background Uri, not returned in the
     * intent, and arrives as request code 3.
     */
    private void startCrop(Uri uri) {
    	final int[] dimension = InputSettings.getInstance(this).getSoftKeyboardSize();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", dimension[0]);
        intent.putExtra("aspectY", dimension[1]);
        intent.putExtra("outputX", dimension[0]);
        intent.putExtra("outputY", dimension[1]);
        intent.putExtra("return-data", false);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, SkinManager.getBackgroundUri());
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 3);
    }

    /**
     * Uses the cached description or parses the asset skin.ini; if opening fails it shows the
     * download-arrow image and stops. A cached preview is shown at once with id and title.
     * Otherwise the view shows its loading state and SkinPreviewLoader receives the description,
     * view and position.
     */
    static void loadSkinPreview(SkinActivity activity, String id, SkinItemView imageView, int position) {
        SkinInfo skinInfo;
        if (activity.skinInfos.containsKey(id)) {
            skinInfo = activity.skinInfos.get(id);
        } else {
            skinInfo = new SkinInfo();
            try {
                InputStream is = activity.getAssets().open(id + File.separator + activity.configFileName);
                parseSkinIni(is, id, skinInfo);
                // Only a successful parse is cached, so a missing file is tried again on every
                // bind.
                activity.skinInfos.put(id, skinInfo);
            } catch (IOException e) {
                e.printStackTrace();
                imageView.setPreview(BitmapFactory.decodeResource(activity.getResources(), R.drawable.arrow_download));
                return;
            }
        }
        Bitmap bitmap = BitmapCache.getInstance().get(skinInfo.previewPath);
        if (bitmap == null) {
            imageView.setLoading();
            imageView.setPreview(null);
            new SkinPreviewLoader(activity).execute(skinInfo, imageView, position);
        } else {
            imageView.setPreview(bitmap);
            imageView.setSkin(skinInfo.skinId);
            imageView.setText(skinInfo.title);
        }
    }

    static void showChangeSkinDialog(SkinActivity activity, String skinTitle, String skinId) {
        String message = String.format(activity.getResources().getString(R.string.skin_change_message), skinTitle);
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.skin_title).setIcon(R.drawable.icon)
                .setMessage(message).setPositiveButton(R.string.ok, new SkinConfirmListener(activity, skinId))
                .setNegativeButton(R.string.cancel, null).create();
        // TYPE_SYSTEM_ALERT lets the dialog show above other windows but needs the system alert
        // window permission.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }
    
    /**
     * Blank lines are skipped. Keys match by prefix, so any line starting with a key name counts
     * as that key, and later lines replace earlier ones. The preview is joined to the skin folder:
     * folder "a" and value "b.png" give "a/b.png".
     */
    static void parseSkinIni(InputStream is, String skinPath, SkinInfo skinInfo) 
    		throws IOException {
        InputStreamReader inputReader = new InputStreamReader(is, "utf-8");
        BufferedReader bufferedReader = new BufferedReader(inputReader);        
        String line;
        String result;

        while ((line = bufferedReader.readLine()) != null) {
            line = line.trim();
            if (line.length() == 0) {
                continue;
            }

            result = SkinManager.getValue(line);
            
            if (line.startsWith("preview")) {
                skinInfo.previewPath = skinPath + File.separator + result;
            } else if (line.startsWith("skin_name")) {
                skinInfo.title = SkinManager.getValue(line);
            } else if (line.startsWith("skin_id")) {
                skinInfo.skinId = SkinManager.getValue(line);
            }
        }
        
        bufferedReader.close();
        inputReader.close();
    }

    static void showAddCustomSkinDialog(SkinActivity activity) {
        // Positive and neutral buttons share one listener, which receives the pressed button's
        // index.
        SkinPickDialogListener listener = new SkinPickDialogListener(activity);
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.skin_add_custom)
                .setIcon(R.drawable.icon).setPositiveButton(R.string.skin_from_camera, listener)
                .setNeutralButton(R.string.skin_from_album, listener).setNegativeButton(R.string.cancel, null).create();
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 1 and 2 only deliver a source image and both continue into startCrop without
        // checking resultCode; only code 3 checks for RESULT_OK.
        switch (requestCode) {
        case 1: {
            File tmp = SkinManager.getTmpSkinDir();
            File tmp_file = new File(tmp, "bg.jpg");
            // If the file is missing, as when no image was written there, nothing happens.
            if (tmp_file.exists()) {
                Uri fileUri = Uri.fromFile(tmp_file);
                this.startCrop(fileUri);
            }
            break;
        }

        case 2: {
            if (data != null) {
                Uri srcUri = data.getData();
                startCrop(srcUri);
            }
            break;
        }

        case 3: {
            if (RESULT_OK == resultCode) {
                new SkinLoadTask(this).execute(this.skinManager.getCustomSkinDir().getPath());                
                // The list is rebuilt right after SkinLoadTask starts, not when it finishes, and
                // gains the folder entry only if hasCustomBackground already reports it.
                this.adapter.setItems(buildSkinList());
                this.adapter.notifyDataSetChanged();
            }
            break;
        }

        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.skinManager = SkinManager.getInstance(this);

        this.gridView = new GridView(this);
        this.gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        this.gridView.setNumColumns(2);
        this.gridView.setHorizontalSpacing(8);
        this.gridView.setVerticalSpacing(8);
        this.gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        this.gridView.setPadding(5, 5, 5, 5);
        this.gridView.setOnItemClickListener(new SkinItemClickListener(this));

        setContentView(this.gridView);

        // The adapter's constructor creates skinInfos, so it must be built before the grid binds
        // any item.
        this.adapter = new SkinAdapter(this, this, buildSkinList());
        this.gridView.setAdapter(this.adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null)
            adapter.release();
        gridView = null;
        adapter = null;
    }
}
