/*
 * Routes clicks on the candidate area's icons by view id. The switch, skin and options icons go to
 * SettingsDialogs, and the text-picture icon to a TextPicManager popup given the area. The expand
 * button sends a message to the area's IME controller. Clicks on any other id are ignored.
 */
package com.sellarel.input.views;

import android.content.Context;
import android.view.View;

import com.cyderio.template.TextPicManager;
import com.sellarel.input.R;
import com.sellarel.input.settings.ScreenInfo;
import com.sellarel.input.supporter.SettingsDialogs;
import com.sellarel.input.supporter.SpeechHelper;

final class CandidatesAreaClickListener implements View.OnClickListener {
  final CandidatesArea area;

  private CandidatesAreaClickListener(CandidatesArea area){
    this.area = area;
  }

  CandidatesAreaClickListener(CandidatesArea area, byte ignored){
    this(area);
  }

  public final void onClick(View view)
  {
    Context context = this.area.getContext();
    switch (view.getId()) {
    default:
      break;
    case R.id.icon_switch:
      SettingsDialogs.getInstance(context).showInputMethodDialog();
      break;
    case R.id.icon_speech:
      SpeechHelper speechHelper = SpeechHelper.getInstance(context);
      // The area is passed to showDialog. Listening starts only when it returns true; on false the
      // click ends here.
      boolean ready = speechHelper.showDialog(this.area);
      if(ready) {
        speechHelper.startListening();
      }
      break;
    case R.id.icon_skin:
      SettingsDialogs.getInstance(context).openSkinSettings();
      break;
    case R.id.icon_text_pic:
      TextPicManager.getInstance(context).showInputPopup(this.area);
      break;
    case R.id.icon_options:
      // The options receive the area's candidate icons and the current number-row height from
      // ScreenInfo.
      SettingsDialogs.getInstance(context).showOptions(this.area.candidateIcons, ScreenInfo.numberRowHeight);
      break;
    case R.id.expand_btn:
      // Message -11 (open the table) while candidates show, -5 (hide the keyboard) otherwise.
      if (this.area.hasCandidates())
    	  this.area.imeController.sendMessage(-11, null);
      else
    	  this.area.imeController.sendMessage(-5, null);
    }
  }
}
