/*
 * Three-button screen whose buttons' enabled state and labels follow the system input-method
 * settings for the id "com.sellarel.input/.SellarelIme". onStart resets all three, then disables
 * the first once that id is in the enabled list. Only in that case it disables the second if the
 * id is also the default, and enables the third. All clicks go to one shared MainButtonListener.
 */
package com.sellarel.input.supporter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.sellarel.input.R;
import com.sellarel.input.settings.InputSettings;
import com.sellarel.input.theme.Utils;

import java.util.List;

public class MainActivity extends Activity {
    InputMethodManager inputMethodManager;
    private Button firstButton;
    private Button switchButton;
    private Button startButton;
    /**
     * Registered in onCreate for the "com.sellarel.input.created" action and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver receiver = new CreatedReceiver(this);

    /**
     * Only ever disables the second button, when the secure default input method equals this id;
     * it never re-enables it, so onStart's reset must come first.
     */
    final void refreshButtonStates() {
        if ("com.sellarel.input/.SellarelIme".equals(Settings.Secure.getString(this.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD))) {
            setButtonState(switchButton, false, R.string.main_second_button_disable);
        }
    }
   
    /**
     * The label is always replaced, so each call must pass the text that matches the new enabled
     * state.
     */
    private static void setButtonState(Button button, boolean enabled, int defaultResId) {
        button.setEnabled(enabled);

        button.setText(defaultResId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        InputSettings.getInstance(this);
        setContentView(R.layout.main);
        
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        MainButtonListener buttonListener = new MainButtonListener(this);
        firstButton = (Button) findViewById(R.id.main_btn_active);
        switchButton = (Button) findViewById(R.id.main_btn_switch);
        startButton  = (Button) findViewById(R.id.main_btn_start);
        
        firstButton.setOnClickListener(buttonListener);
        switchButton.setOnClickListener(buttonListener);        
        startButton.setOnClickListener(buttonListener);

        firstButton.setBackgroundDrawable(Utils.createButtonBackground(this));
        switchButton.setBackgroundDrawable(Utils.createButtonBackground(this));
        startButton.setBackgroundDrawable(Utils.createButtonBackground(this));

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sellarel.input.created");
        registerReceiver(this.receiver, intentFilter);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
        unregisterReceiver(receiver);
        receiver = null;
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
        // All three buttons are reset first so that state from an earlier visit, such as a
        // disabled second button, does not linger.
        setButtonState(firstButton, true, R.string.main_first_button);
        setButtonState(switchButton, true, R.string.main_second_button);
        setButtonState(startButton, false, R.string.main_start_button);
        List<InputMethodInfo> inputInfoList = inputMethodManager.getEnabledInputMethodList();
        for (InputMethodInfo info : inputInfoList) {
            if ("com.sellarel.input/.SellarelIme".equals(info.getId())) {
                setButtonState(firstButton, false, R.string.main_first_button_disable);
                break;
            }
        }
        // A disabled first button is the signal that the id was found enabled; only then is the
        // default checked and the third button enabled.
        if (! firstButton.isEnabled()) {
            refreshButtonStates();
            setButtonState(startButton, true, R.string.main_start_button);            
        }
    }
}
