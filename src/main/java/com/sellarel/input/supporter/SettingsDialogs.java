/*
 * Builds and shows the keyboard's popups (the options menu and three single-choice lists for
 * keyboard height, handwriting stroke type and input method) and opens the settings and skin
 * activities. Each popup view is inflated on its first show, kept in a field and reused after
 * that. Every show recomputes the popup size, and for the lists it reloads the current value into
 * the adapter so the checked row matches. The listener classes receive this object and call back
 * its package-private methods to apply a choice.
 */
package com.sellarel.input.supporter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sellarel.input.R;
import com.sellarel.input.settings.InputSettings;
import com.sellarel.input.settings.ScreenInfo;
import com.sellarel.input.settings.SettingsActivity;

/**
 * Class for manipulating dialogs.
 */
public final class SettingsDialogs {
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static SettingsDialogs instance = null;

    /**
     * Used for inflation, resources and starting activities; package-visible so the adapter and
     * the listeners can reach it.
     */
    Context context;

    /** keyboard height dialog view. */
    View heightView;
    /** handwriting stroke type dialog view. */
    View strokeView;
    private ViewGroup optionsView;
    private View inputMethodView;

    private SettingsDialogs() {
    }

    private SettingsDialogs(Context context) {
        this.context = context;
    }

    /**
     * The context argument is used only on the first call; after that, the stored instance and its
     * original context are returned.
     */
    public static SettingsDialogs getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsDialogs(context);
        }
        return instance;
    }

    /** Apply the keyboard height at the given index and refresh the input view. */
    void setKeyboardHeight(int index) {
        // The index is stored first, so the refresh that follows builds the input view with the
        // new height.
        InputSettings.getInstance(context).setPortraitRatioIndex(index);
        InputViewManager.getInstance().refreshInputView();
    }

    /** Open the settings activity. */
    void openSettings() {
        Intent i = new Intent(context, SettingsActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an Activity,
        // such as the input method service.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /** Show the keyboard height dialog. */
    void showHeightDialog() {
        // The adapter and the click listener are attached only when the view is first inflated;
        // later shows reuse that view.
        if (heightView == null) {
            heightView = LayoutInflater.from(context).inflate(R.layout.dialog_title_list, null);
            ((TextView) heightView.findViewById(R.id.text_title)).setText(R.string.adjust_keyboard_height);

            ListView listView = (ListView) heightView.findViewById(R.id.list_content);
            listView.setAdapter(new ChoiceAdapter(this, R.array.keyboard_height));
            listView.setOnItemClickListener(new HeightItemClickListener(this));
        }
        // The width is a fixed 220 dp and the height is the bottom-row height from ScreenInfo; the
        // popup is centred on the current root input view.
        int windowWidth = ScreenInfo.dpToPx(220);
        int windowHeight = ScreenInfo.bottomRowHeight;
        View hostView = InputViewManager.getInstance().getCurrentRootView();
        PopupWindowManager.getInstance().showPopup(hostView, heightView, Gravity.CENTER,
                windowWidth, windowHeight, 0, 0);

        // The selection is set after the popup is shown; notifyDataSetChanged makes the visible
        // rows rebind, which moves the check mark to the stored ratio index.
        ListView listView = (ListView) heightView.findViewById(R.id.list_content);
        ChoiceAdapter adapter = (ChoiceAdapter) listView.getAdapter();
        // After the first inflation the list always holds a ChoiceAdapter, so this check matters
        // only if no adapter is set.
        if (adapter != null) {
            adapter.setSelectedIndex(InputSettings.getInstance().getPortraitRatioIndex());
            adapter.notifyDataSetChanged();
        }
    }

    /** Show the handwriting stroke type dialog. */
    void showStrokeDialog() {
        if (strokeView == null) {
            strokeView = LayoutInflater.from(context).inflate(R.layout.dialog_title_list, null);
            ((TextView) strokeView.findViewById(R.id.text_title)).setText(R.string.handwriting_stroke_type);

            ListView listView = (ListView) strokeView.findViewById(R.id.list_content);
            listView.setAdapter(new ChoiceAdapter(this, R.array.hw_stroke_type));
            listView.setOnItemClickListener(new StrokeTypeItemClickListener(this));
        }
        int windowWidth = ScreenInfo.dpToPx(220);
        int windowHeight = ScreenInfo.bottomRowHeight;
        View hostView = InputViewManager.getInstance().getCurrentRootView();
        PopupWindowManager.getInstance().showPopup(hostView, strokeView, Gravity.CENTER,
                windowWidth, windowHeight, 0, 0);

        ListView listView = (ListView) strokeView.findViewById(R.id.list_content);
        ChoiceAdapter adapter = (ChoiceAdapter) listView.getAdapter();
        if (adapter != null) {
            // Stroke type is a static field of InputSettings, the same field that
            // StrokeTypeItemClickListener compares and writes.
            adapter.setSelectedIndex(InputSettings.strokeType);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Drops the cached options view, so the next showOptions inflates and wires a new one.
     */
    public final void dismissOptions() {
        optionsView = null;
    }

    /**
     * show options popup.
     */
    public final void showOptions(View anchor, int yOffset) {
        // A single listener instance serves every child of the options layout and tells them apart
        // by view id.
        if (optionsView == null) {
            OptionsClickListener optionsClickListener = new OptionsClickListener(this);
            ViewGroup v = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_options, null);
            optionsView = v;
            // Only the direct children of the inflated layout get the listener; views nested
            // inside them are not wired.
            for (int i = 0, length = v.getChildCount(); i < length; ++i) {
                v.getChildAt(i).setOnClickListener(optionsClickListener);
            }
        }
        // The dimension resources are cast to int, which drops any fraction of a pixel.
        int window_width = (int) context.getResources().getDimension(R.dimen.option_dlg_width);
        int window_height = (int) context.getResources().getDimension(R.dimen.option_dlg_height);
        // Unlike the list dialogs, this popup is placed against the caller's anchor with no
        // gravity, an x offset of 3 and the caller's y offset.
        PopupWindowManager.getInstance().showPopup(anchor, optionsView, Gravity.NO_GRAVITY,
                window_width, window_height, 3, yOffset);
    }

    /**
     * choose input method dialog.
     */
    public final void showInputMethodDialog() {
        if (inputMethodView == null) {
            inputMethodView = LayoutInflater.from(context).inflate(R.layout.dialog_title_list, null);
            ((TextView) inputMethodView.findViewById(R.id.text_title)).setText(R.string.switch_keyboard);

            ListView listView = (ListView) inputMethodView.findViewById(R.id.list_content);
            listView.setAdapter(new ChoiceAdapter(this, R.array.input_method));
            listView.setOnItemClickListener(new InputMethodItemClickListener(this));
        }

        // This list is wider than the other two, at 240 dp.
        int windowWidth = ScreenInfo.dpToPx(240);
        int windowHeight = ScreenInfo.bottomRowHeight;

        final View anchor = InputViewManager.getInstance().getCurrentRootView();
        PopupWindowManager.getInstance().showPopup(anchor, inputMethodView, Gravity.CENTER,
                windowWidth, windowHeight, 0, 0);
        ListView listView = (ListView) inputMethodView.findViewById(R.id.list_content);
        ChoiceAdapter adapter = (ChoiceAdapter) listView.getAdapter();
        if (adapter != null) {
            // The checked row is the current candidate mode, the same value
            // InputMethodItemClickListener compares against.
            adapter.setSelectedIndex(InputViewManager.getInstance().getCandidateMode());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * open skin settings.
     */
    public final void openSkinSettings() {
        // Uses the same launch pattern as openSettings, for the skin activity.
        Intent intent = new Intent(context, SkinActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
