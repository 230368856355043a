/*
 * Opens the options popup from the strip's icon in a live session and checks its four rows. The
 * keyboard height and stroke rows each open a checked list, whose choice is saved to preferences
 * and applied. The settings row closes the popup and starts SettingsActivity. option and choose
 * share state only through the application's latest popup window, which the shadow application
 * reports.
 */
package com.sellarel.input.supporter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sellarel.input.R;
import com.sellarel.input.Start.Session;
import com.sellarel.input.settings.InputSettings;
import com.sellarel.input.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OptionsPopupTest {
    /** Drops the instances an earlier test (or process) left, as a new process would. */
    static void fresh() throws Exception {
        for (Class<?> c : new Class<?>[] {AppUpdater.class, SkinManager.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            // setAccessible lets the write reach a non-public field; set(null, null) works because
            // the field is static.
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Opens the options popup from the strip's icon and taps one of its rows. */
    static View option(Session s, int id) {
        s.press("icon_options");
        assertTrue(popup().isShowing());
        // popup() is read again after the click, so the returned view belongs to whichever popup
        // is latest once the row has acted.
        popup().getContentView().findViewById(id).performClick();
        return popup().getContentView();
    }

    /** The list the row opened: its rows and which is checked; then taps row. */
    static void choose(View list, int rows, int checked, int row) {
        ListView lv = list.findViewById(R.id.list_content);
        assertEquals(rows, lv.getAdapter().getCount());
        for (int i = 0; i < rows; i++) {
            // Exactly the row at index checked must show as checked.
            assertEquals(i == checked, ((CheckedTextView) lv.getAdapter().getView(i, null, lv)).isChecked());
        }
        // The click needs no row view; row doubles as the item id.
        lv.performItemClick(null, row, row);
        assertFalse(popup().isShowing());
    }

    @Test
    public void optionsPopup() throws Exception {
        Session s = new Session("text");
        s.press("icon_options");
        // The popup holds four rows.
        assertEquals(4, ((ViewGroup) popup().getContentView()).getChildCount());

        // The height before the change; choosing row 0 of five, where row 2 was checked, must
        // store a portrait ratio above 0.5 and make the keyboard taller.
        int low = s.root().getHeight();
        choose(option(s, R.id.option_adjust_height), 5, 2, 0);
        assertEquals(0, InputSettings.getInstance().getPortraitRatioIndex());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(s.ime).getFloat("softkeyboard_portrait_ratio", 0) > 0.5f);
        assertTrue(s.root().getHeight() > low);

        // The current stroke type is the checked row; choosing row 3 stores "3" and updates
        // InputSettings.strokeType.
        choose(option(s, R.id.option_stroke), 4, InputSettings.strokeType, 3);
        assertEquals("3", PreferenceManager.getDefaultSharedPreferences(s.ime).getString("handwriting_stroke_type", ""));
        assertEquals(3, InputSettings.strokeType);

        option(s, R.id.option_settings);
        assertFalse(popup().isShowing());
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
