/*
 * Coordinates key and handwriting input for the attached SellarelIme. bindKeys puts the shared
 * touch and long-click listeners on every Key in a view tree, and KeyTouchListener reports a
 * finished press back to onKeyPressed, which turns it into a handler message or composing text.
 * Strokes gather in handwritingGlyph, taken from the HWReng recognizer. startLongPressTimer posts
 * a RecogniseTask through a main-looper ControlHandler, and that task reads candidateSource,
 * inputMode and both glyphs. Hint and compose popups are built on first show and dropped by
 * destroyViews. release frees the recognizer and native engine and clears the singleton.
 */
package com.sellarel.input.supporter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cyderio.template.TextPicManager;
import com.sellarel.input.SellarelIme;
import com.sellarel.input.R;
import com.sellarel.input.engine.SellarelJni;
import com.sellarel.input.engine.HWCharset;
import com.sellarel.input.engine.HWReng;
import com.sellarel.input.engine.HW_Glyph;
import com.sellarel.input.keyboard.BaseKeyboard;
import com.sellarel.input.keyboard.KeyboardMode;
import com.sellarel.input.settings.InputSettings;
import com.sellarel.input.settings.ScreenInfo;
import com.sellarel.input.views.BaseCandidates;
import com.sellarel.input.views.Key;

import java.io.File;

/**
 * Singleton that ties the key views, the handwriting recognizer and the native engine to the
 * attached SellarelIme. Most static helpers return quietly when no ime is attached.
 */
public final class ImeController {
	
	/**
	 * Cleared by release, so the next getInstance or attachIme constructs a new controller with a
	 * new recognizer and engine.
	 */
	private static ImeController instance = null;
	/**
	 * KeyTouchListener and RecogniseTask use it directly; of the static helpers, only sendMessage,
	 * sendKeyEvent, formatResString and getAppContext check it for null first.
	 */
	static SellarelIme ime = null;
	
	/**
	 * 8 dp. Each constructor sets it from ScreenInfo.density, so at density 2.0 it is 16 px, also
	 * after a release and rebuild.
	 */
	static float touchSlop = 8f;

	private TextView composeText;
	private TextView hintText;
	
	private Toast maxComposeToast;
	
	/**
	 * The constructor multiplies this by ScreenInfo.density, so afterwards it holds pixels; at
	 * density 1.5, 35 × 1.5 = 52.5, and the int compound assignment truncates that to 52.
	 */
	private int composeHeight = 35;	//dp
	public int charset = HWCharset.HW_CHARSET_GB13000.getValue();
	
	/**
	 * prevPressTime, lastKey and cycleIndex carry multi-tap state between onKeyPressed calls, and
	 * a repeat press of the same key within 1000 ms advances cycleIndex.
	 */
	private long prevPressTime = 0;
	private long lastPressTime = 0;
	private Key lastKey = null;
	/**
	 * Set by onKeyPressed, and also by KeyTouchListener on touch down for sticky keys the ime can
	 * handle.
	 */
	Key currentKey = null;
	private int cycleIndex = 0;

	/**
	 * Obtained from recognizer.getGlyph in the constructor rather than created here.
	 */
	HW_Glyph handwritingGlyph = null;
	/**
	 * RecogniseTask appends this into handwritingGlyph before word recognition in wordPhraseRecog
	 * mode.
	 */
	public HW_Glyph regionGlyph = new HW_Glyph();
	/**
	 * True from startLongPressTimer until cancelLongPressTimer runs or RecogniseTask finishes.
	 */
	boolean longPressPending = false;
	InputMode inputMode = InputMode.none;
	
	private KeySoundPlayer soundPlayer;
	private Vibrator vibrator = null;
	/**
	 * Android pattern of off and on times: wait 1 ms, then vibrate 20 ms; vibrate passes repeat
	 * -1, so the pattern plays once.
	 */
	private long[] vibratePattern = new long[] {1, 20};
	
	private PopupWindow composePopup = null;	
	PopupWindow hintPopup = null;
	
	private KeyTouchListener touchListener = null;
	private KeyLongClickListener longClickListener = null;
	
	CandidateSource candidateSource = null;
	
	private SellarelJni jni = new SellarelJni();
	HWReng recognizer;
	/**
	 * One Runnable is reused for every post, so removeCallbacks in cancelLongPressTimer finds the
	 * posted instance.
	 */
	private Runnable longPressTask = new RecogniseTask(this);
	private Handler timerHandler = new ControlHandler(this);
	
	private ImeController() {
		
		// User and hot dictionary files live in the app files dir. This is skipped when no ime is
		// attached; attachIme then opens them for a controller built by getInstance before it.
		if (ime != null) {
			String dir = ime.getFilesDir() + File.separator;
			jni.Create(dir + "user.cyk", 
					dir + "hot.cyk");
		}
		
		recognizer = new HWReng();
		recognizer.SetCharset(HWCharset.HW_CHARSET_GB13000.getValue());
		handwritingGlyph = recognizer.getGlyph();
		
		touchListener = new KeyTouchListener(this);
		longClickListener = new KeyLongClickListener(this);
		
		composeHeight *= ScreenInfo.density;
		touchSlop = 8f * ScreenInfo.density;
		
	}
	
	/**
	 * Builds the singleton lazily, without locking; a controller built here before attachIme has
	 * no dictionaries open until attachIme runs.
	 */
	public static ImeController getInstance() {
		
		if (instance == null) {
			instance = new ImeController();
		}
		return instance;
	}
	
	/**
	 * Sets ime before constructing so the constructor can open the dictionary files. An instance
	 * built earlier keeps its state; one built before any ime opens the files here.
	 */
	public static ImeController attachIme(SellarelIme ime) {
		
		// opened is false only when a controller exists that was built with no ime, so its
		// constructor skipped jni.Create. For example, after getInstance and then attachIme, the
		// files are opened here once; a second attachIme finds ime already set and does not reopen
		// them.
		boolean opened = instance == null || ImeController.ime != null;
		ImeController.ime = ime;
		
		if (instance == null) {
			instance = new ImeController();
		} else if (!opened) {
			String dir = ime.getFilesDir() + File.separator;
			instance.jni.Create(dir + "user.cyk", dir + "hot.cyk");
		}
		
		return instance;
	}

	/**
	 * Returns an empty string without formatting when no ime is attached.
	 */
	public static String formatResString(int resId, Object...args) {
		return (null != ime) ? String.format(ime.getApplicationContext().getResources()
				.getString(resId), args) : "";
	}
	
	/**
	 * Hands code and arg to the ime's handler as a pooled Message, then hides any
	 * PopupWindowManager popup, so each routed key also closes the open popup.
	 */
	public static void sendMessage(int code, Object arg) {
		
		if (null == ime) {
			return;
		}
		
		Message message = Message.obtain();
		message.what = code;
		message.obj = arg;
		ime.sendHandlerMessage(message);
		PopupWindowManager.getInstance().hidePopup();
		
	}
	
	/**
	 * Unlike sendMessage, this leaves popups open.
	 */
	public static void sendKeyEvent(int code) {
		
		if (null == ime) {
			return;
		}
		
		ime.sendMessageNow(code);
		
	}
	
	public static boolean isTextPicShowing() {
		
		return TextPicManager.getInstance(ime).isAnyShowing();
		
	}
	
	public static void notifyInputFinished() {
		ime.cancelPendingUpdate();
	}
    
	public static Context getAppContext() {
		return ime != null ? ime.getApplicationContext() : null;
	}
	
	/**
	 * A positive delay posts MSG_HIDE_POPUP, which ControlHandler checks again when it arrives;
	 * zero or a negative delay dismisses at once. If the popup is not showing, nothing is done.
	 */
	public final void hideHint(final int delay) {
		if (hintPopup != null && hintPopup.isShowing()) {
			if (delay > 0) {
				timerHandler.sendEmptyMessageDelayed(ControlHandler.MSG_HIDE_POPUP, delay);
			} else {
				hintPopup.dismiss();
			}
		}
	}
	
	/**
	 * Builds a 59 × 69 dp popup once and positions it only when it is not already showing, so a
	 * call while it is visible just replaces the text.
	 */
	public final void showHint(View parent, String hint) {
		
		if (hintPopup== null) {
			
			int width = (int) (59 * ScreenInfo.density);
			int height = (int) (69 * ScreenInfo.density);
			hintText = new TextView(ime.getApplicationContext());
			hintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
			hintText.setGravity(Gravity.CENTER_HORIZONTAL);
			hintText.setTextColor(Color.BLACK);
			hintText.setPadding(0, ScreenInfo.dpToPx(5), 0, 0);
			
			hintPopup = new PopupWindow(hintText, width, height, false);
			Drawable bgDrawable = ime.getResources().getDrawable(R.drawable.bg_popup);
			hintPopup.setBackgroundDrawable(bgDrawable);
			hintPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            hintPopup.setIgnoreCheekPress();
		}
		hintText.setText(hint);
		
		int[] location = new int[2];
		parent.getLocationInWindow(location);
		
		if (!hintPopup.isShowing()) {
        	// Centres the popup over parent and places it 69 dp above parent's top. At density 2,
        	// a 100 px key at x 200 gives x = 200 + (100 − 118) / 2 = 191, and y = top − 138.
        	int x = (int)(location[0] + ((float)parent.getWidth() - 59 * ScreenInfo.density)/2f);
        	int y = (int)(location[1] - 69 * ScreenInfo.density);
			hintPopup.showAtLocation(parent, Gravity.NO_GRAVITY , x, y);
		}
	}
	
	/**
	 * Walks the view tree depth first and sets listener on each Key; BaseCandidates subtrees are
	 * not entered, so their keys are left alone.
	 */
	public final void setKeyTouchListeners(ViewGroup parent, OnTouchListener listener) {
		
		int childCount = parent.getChildCount();
		for (int i=0; i<childCount; ++i) {
			View child = parent.getChildAt(i);
			if (child instanceof ViewGroup) {
				
				if (!(child instanceof BaseCandidates)) {
					setKeyTouchListeners((ViewGroup) child, listener);
				}
				
			} else if (child instanceof Key) {
				
				Key key = (Key) child;
				key.setOnTouchListener(listener);
				
			}
		}
		
	}
	
	/**
	 * Same walk as setKeyTouchListeners, but a null listener falls back to the shared
	 * touchListener, only keys already long-clickable get the long-click listener, and every key
	 * visited receives mode.
	 */
	public final void bindKeys(ViewGroup parent, KeyboardMode mode, OnTouchListener listener) {
		
		int childCount = parent.getChildCount();
		for (int i=0; i<childCount; ++i) {
			View child = parent.getChildAt(i);
			if (child instanceof ViewGroup) {
				
				if (!(child instanceof BaseCandidates)) {
					bindKeys((ViewGroup) child, mode, listener);
				}
				
			} else if (child instanceof Key) {
				
				Key key = (Key) child;
				key.setOnTouchListener(null == listener ? touchListener : listener);
				if (key.isLongClickable()) {
					key.setOnLongClickListener(longClickListener);
				}
				key.setMode(mode);
				
			}
		}
	}
	
	/**
	 * Does nothing until the keyboard has built its root view.
	 */
	public final void bindCandidates(BaseKeyboard view) {
		View rootView = view.getCurrentView();
		if (rootView != null) {
			// The root view must contain candidate_area as a BaseCandidates, or the cast or
			// onInit fails.
			BaseCandidates candidates = (BaseCandidates) rootView.findViewById(R.id.candidate_area);
			candidates.onInit(this);
			view.setCandidates(candidates);
		}
	}
	
	public final void setCandidateSource(CandidateSource source) {
		candidateSource = source;
	}
	
	public final void setInputMode(InputMode inputMode) {
		this.inputMode = inputMode;
    }
	
	/**
	 * A key with an empty or null label sends its code alone. In compose mode a multi-character
	 * label cycles: for "abc", presses each within 1000 ms of the last give a, b, c, then a again,
	 * while a slower press or a different key restarts at a and first commits the composition.
	 * Otherwise the first label character is sent with the code.
	 */
	public final void onKeyPressed(Key key) {
		
		lastPressTime = System.currentTimeMillis();
		currentKey = key;
		int keyCode = currentKey.getCode();
		
		String label = currentKey.getLabel();
		if (label == null || label.length() == 0) {
			sendMessage(keyCode, null);
		} else {
			char primaryCode = label.charAt(0);
			
			int valueCount = label.length();
			if (valueCount > 1 && InputViewManager.getInstance().shouldShowCompose()) {
				if (lastPressTime - prevPressTime <= 1000 && lastKey == currentKey) {
					// The pre-increment comes before the modulo, so from index 2 with length 3 the
					// result wraps to 0.
					cycleIndex = ++cycleIndex % valueCount;
					primaryCode = label.charAt(cycleIndex);
				} else {
					cycleIndex = 0;
					//commit compose text
					ime.finishComposing();
				}
				ime.setComposingText(String.valueOf(primaryCode));
				
				if (null != ime) {
					Message message = Message.obtain();
					// -110 is queued with a delay; KeyTouchListener removes pending -110 messages
					// on the next touch down.
					message.what = -110;
					message.obj = null;
					ime.sendDelayedMessage(message);
					PopupWindowManager.getInstance().hidePopup();
				}
				
			} else {
				String text = String.valueOf(primaryCode);
				sendMessage(keyCode, text);
			}
		}
		// Recorded after every press, including keys with no label, so such a press also breaks a
		// multi-tap cycle.
		lastKey = currentKey;
		prevPressTime = lastPressTime;
	}
	
	/**
	 * Creates the popup on the first call even when view is null. Text that is blank after
	 * trimming dismisses it. Width is the measured text plus 20 px: text measuring 80 px gives
	 * 100.
	 */
	public final void showComposeText(String text, View view) {
    	
    	if (composePopup == null) {
    		composeText = new TextView(ime);
    		composeText.setTextColor(Color.WHITE);
    		composeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    		composeText.setGravity(Gravity.CENTER);
    		composePopup = new PopupWindow(composeText);
    		composePopup.setFocusable(false);
    		
    		Drawable popupDrawable = ime.getResources().getDrawable(R.drawable.bg_compose);
    		composePopup.setBackgroundDrawable(popupDrawable);
    		composePopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
    		composePopup.setIgnoreCheekPress();
    	}
    	
    	if (view == null) return ;
    	if (text.trim().length() != 0) {
    		composeText.setText(text);
    		int width = (int) composeText.getPaint().measureText(text) + 20;
    		if (!composePopup.isShowing()) {
    			composePopup.setWidth(width);
    			composePopup.setHeight(composeHeight);
    			// With NO_GRAVITY the offset is relative to the window holding view, so the popup
    			// sits composeHeight pixels above that origin.
    			composePopup.showAtLocation(view, Gravity.NO_GRAVITY, 0, -composeHeight);
    		} else {
    			composePopup.update(width, composeHeight);
    		}
    	} else {
    		composePopup.dismiss();
    	}
    }
	
	public final void hideComposePopup() {
		if (composePopup != null && composePopup.isShowing()) {
			composePopup.dismiss();
		}
	}
	
	/**
	 * Vibration and sound each follow their own InputSettings flag; the message is sent in every
	 * case.
	 */
	public final void sendKeyWithFeedback(int code, Object arg) {
		vibrate();
		playSound();
		sendMessage(code, arg);
	}
	
	/**
	 * Index 0 holds the RecogniseWord result and index 1 the RecognisePhrase result; the phrase
	 * pass runs first, using the given code point.
	 */
	public final String[] recogniseCandidates(int unicode) {
		
		String phrases = recognizer.RecognisePhrase(unicode);
        String words = recognizer.RecogniseWord(false);
        return new String[] {words, phrases};
        
	}
	
	/**
	 * Hides all three kinds of popup, with the hint dismissed at once rather than on a timer.
	 */
	public final void resetState() {
		
		hideComposePopup();
        hideHint(0);
        PopupWindowManager.getInstance().hidePopup();
        
	}
	
	/**
	 * Called when the composition is dropped: no popup of it stays up.
	 */
	public final void resetAll() {
		resetState();
	}
	
	/**
	 * The hint popup over a key blocks opening the candidate table.
	 */
	public final boolean isPopupShowing() {
		return hintPopup != null && hintPopup.isShowing();
	}
	
	/**
	 * The popups are dismissed before their references are dropped, so the next showHint or
	 * showComposeText builds new popups and text views.
	 */
	public final void destroyViews() {
		
		hideComposePopup();
        hideHint(0);
        SettingsDialogs.getInstance(ime).dismissOptions();
        TextPicManager.getInstance(ime).resetPopups();
        
        composePopup = null;
        hintPopup = null;
        
	}
	
	public final KeyTouchListener getTouchListener() {
		
		return touchListener;
		
	}
	
	public final void clearGlyph() {
		
		if (handwritingGlyph.Count > 0) {
			handwritingGlyph.clear();
		}
		
	}
	
	public final boolean isLongPressPending() {
		
		return longPressPending;
		
	}
	
	/**
	 * Each call posts longPressTask again. cancelLongPressTimer removes every pending post of it,
	 * but only while longPressPending is true.
	 */
	public final void startLongPressTimer() {
		
		longPressPending = true;
		timerHandler.postDelayed(longPressTask, InputSettings.delayTime);
		
	}
	
	public final void cancelLongPressTimer() {
		
		if (longPressPending) {
			longPressPending = false;
			timerHandler.removeCallbacks(longPressTask);
		}
		
	}
	
	public final HW_Glyph getHandwritingGlyph() {
		
		return handwritingGlyph;
		
	}
	
	public final HWReng getRecognizer() {
		
		return recognizer;
		
	}
	
	/**
	 * Returns -1 when there are no strokes or when isLargeEnough fails at twice
	 * handwritingSensitivity. Otherwise it returns recognizer.getPssbHandle after
	 * RecogniseCompose.
	 */
	public final int recogniseComposeCode() {
		
		int unicode = -1;
		final boolean handwritingValid = (handwritingGlyph.Count > 0 
				&& handwritingGlyph.isLargeEnough(2 * InputSettings.handwritingSensitivity));
		if (handwritingValid) {
			recognizer.RecogniseCompose();
			unicode = recognizer.getPssbHandle();
		}
		return unicode;
	
	}

	public final String recogniseWord() {
		return recognizer.RecogniseWord(false);
	}
	
	/**
	 * Sizes the phrase search from the ime's phrase count and length, and returns null when
	 * SetPhrases rejects them.
	 */
	public final String recognisePhrase() {
		
		int count = ime.getPhraseCount();
		int length = ime.getPhraseLength();
    	boolean ok = recognizer.SetPhrases(count, length);
    	
    	return (ok) ? recognizer.RecognisePhrase(0) : null;
    	
	}
	
	/**
	 * After the first call the same Toast is reused, with its text and duration reset before
	 * showing.
	 */
	public final void showMaxComposeHint() {
		
		final String hint = ime.getResources().getString(R.string.max_compose_hint);
		if (maxComposeToast != null) {
			maxComposeToast.setText(hint);
			maxComposeToast.setDuration(Toast.LENGTH_SHORT);
		} else {
			maxComposeToast = Toast.makeText(ime, hint, Toast.LENGTH_SHORT);
		}
		maxComposeToast.show();
		
	}
	
	public final SellarelJni getJni() {
		
		return jni;
		
	}

	public final InputMode getInputMode() {
		
		return inputMode;
		
	}
	
	/**
	 * Frees the recognizer and engine and nulls each, so a repeat call skips them. Clearing
	 * instance makes the next getInstance or attachIme construct a fresh controller.
	 */
	public final void release() {
		
		ime.cancelPendingUpdate();

		if (recognizer != null) {
			recognizer.release();
			recognizer = null;
		}
		if (jni != null) {
			jni.Destroy();
			jni = null;
		}
		
		touchListener = null;
		composePopup = null;
		composeText = null;
		maxComposeToast = null;
		candidateSource = null;

		instance = null;
		
	}
	
	/**
	 * The hint appears 50 ms later, when ControlHandler asks the current keyboard to show it.
	 */
	public final void scheduleShowHint() {
		timerHandler.sendEmptyMessageDelayed(ControlHandler.MSG_SHOW_HINT, 50);
	}
	
	/**
	 * The Vibrator service is looked up on first use and cached.
	 */
	final void vibrate() {
		
		if (InputSettings.pressVibrate) {
			if (vibrator == null) {
				vibrator = (Vibrator) ime.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
			}
			vibrator.vibrate(vibratePattern, -1);
		}
		
	}
	
	final void playSound() {
		
		if (InputSettings.pressSound) {
			if (soundPlayer == null) {
				soundPlayer = KeySoundPlayer.getInstance(ime.getApplicationContext());
			}
			soundPlayer.playKeySound();
		}
		
	}

	/**
	 * With associate, asks for candidates tied to the ime's candidate address and shows them only
	 * if non-empty. Without it, runs RecogniseCompose and passes getPssbHandle straight to
	 * ime.selectCandidate.
	 */
	void recogniseAndCommit(boolean associate) {
		
		if (associate) {
			String candidates = recognizer.Recognise(ime.getCandidateAddress(), associate);
			if (candidates != null && candidates.length() > 0) {
				ime.updateCandidateSelection(candidates, null, true);
			}
		} else {
			recognizer.RecogniseCompose();
			ime.selectCandidate(recognizer.getPssbHandle());
		}
		
	}
	
}
