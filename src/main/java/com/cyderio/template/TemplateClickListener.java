/*
 * Handles clicks on the two buttons of the text input popup. One toggles the font list over the
 * current keyboard root view. The other turns the typed text into an image through SaveTextTask.
 */
package com.cyderio.template;

import android.view.View;
import android.widget.Toast;

import com.sellarel.input.R;
import com.sellarel.input.supporter.InputViewManager;

final class TemplateClickListener implements android.view.View.OnClickListener {
    
    final TextPicManager manager;
    
    TemplateClickListener(TextPicManager textPicManager) {
        this.manager = textPicManager;
    }
    
    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_pic_input_template:
                View anchor = InputViewManager.getInstance().getCurrentRootView();
                manager.showFontList(anchor);
                break;
            case R.id.text_pic_input_btn:
                // Text made only of whitespace counts as empty and is not rendered.
                if (manager.editText.getText().toString().trim().length() == 0)
                    Toast.makeText(manager.context, R.string.hint_text_empty, Toast.LENGTH_SHORT).show();
                else
                    new SaveTextTask(manager).execute();
                break;
        }
        
    }
}
