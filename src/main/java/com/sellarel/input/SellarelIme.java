/*
 * Runs the input method: key presses from the soft keyboards and from the hardware keyboard become
 * integer message ids, which handleImeMessage turns into composing, candidate, commit,
 * keyboard-switch and image-sharing steps. The engine object sellarelJni holds the pinyin state.
 * Methods feed it keys through FilterEvent, Commit or CommitPinyin, then read back compbuffer,
 * commitbuffer, buffer1, buffer2 and the GetCand strings; these are space-separated lists split
 * into the shared candidates array. composition mirrors the composing text sent to the editor, and
 * candidatesFresh records whether the long candidate list has been fetched since the last key.
 * Keyboards come from inputViewManager by integer type; type 6 is the CandidateTable, which
 * remembers the keyboard it was opened from as its sub keyboard. onCreate builds the engine and
 * views, onStartInputView picks a keyboard for each editor, and onUpdateSelection resets input
 * after any selection change the service did not cause.
 */
package com.sellarel.input;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.inputmethodservice.InputMethodService;
import android.net.Uri;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Toast;

import com.etrump.mixlayout.MixLayoutManager;
import com.cyderio.template.TextPicManager;
import com.sellarel.input.keyboard.BaseKeyboard;
import com.sellarel.input.keyboard.CandidateKeyboard;
import com.sellarel.input.keyboard.CandidateTable;
import com.sellarel.input.keyboard.EngineType;
import com.sellarel.input.keyboard.HandwritingPhraseKeyboard;
import com.sellarel.input.keyboard.KeyboardMode;
import com.sellarel.input.keyboard.PinyinLatinKeyboard;
import com.sellarel.input.keyboard.PinyinNineKeyboard;
import com.sellarel.input.keyboard.SymbolKeyboard;
import com.sellarel.input.engine.SellarelJni;
import com.sellarel.input.settings.IntroduceActivity;
import com.sellarel.input.settings.InputSettings;
import com.sellarel.input.settings.ScreenInfo;
import com.sellarel.input.settings.UserAccount;
import com.sellarel.input.supporter.AppUpdater;
import com.sellarel.input.supporter.ImeController;
import com.sellarel.input.supporter.InputMode;
import com.sellarel.input.supporter.InputViewManager;
import com.sellarel.input.supporter.KeyboardType;
import com.sellarel.input.supporter.PopupWindowManager;
import com.sellarel.input.theme.PunctuationMapper;
import com.sellarel.input.theme.Utils;
import com.tencent.mm.sdk.openapi.WXEmojiObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *  Input Method Service for Sellarel Input Method
 */
public class SellarelIme extends InputMethodService {


    /**
     * Shared screen metrics. They are refreshed from the resource configuration in onCreate and
     * again on every configuration change, before the views are rebuilt.
     */
    private ScreenInfo screenInfo;

    /*
     * Bit 0: pinyin uses keyboard 1, bit 1: English uses keyboard 1,
     * bit 2: English mode is active.
     */
    int alterKeyboardFlags = 0;

    /**
     * Obtained from ImeController.attachIme in onCreate and the source of sellarelJni, so it must
     * be attached before anything touches the engine. It is released and set to null in onDestroy.
     */
    ImeController controller = null;

    /**
     * Both slide-out animations share one KeyboardAnimationListener created in onCreate; both are
     * set to null in onDestroy.
     */
    Animation leftOutAnimation = null;

    Animation rightOutAnimation = null;

    /**
     * Gate for switchKeyboard: while this is false, switchKeyboard does nothing. The Back handling
     * in onKeyDown sets it back to true after clearing pending input.
     */
    boolean firstInput = true;

    /**
     * Set when a hardware letter key yields an upper-case character. onKeyUp clears it for keys
     * other than Alt, Shift and Enter. The default branch of handleImeMessage ORs it into the
     * fuzzyBase flag passed to filterKeyEvent.
     */
    boolean upperCaseTyped = false;

    /* Input Type */
    KeyboardType editorKeyboardType = KeyboardType.normal;

    /**
     * True once the engine's long list (GetCand with 2000) has been fetched for the current input,
     * and false after a keystroke fetches only the short list (GetCand with 3). Case -11 and
     * getCandidateAddress refetch only while it is false.
     */
    boolean candidatesFresh = false;

    /**
     * True when the next selection reports come from this service's own commit or composing text.
     * onUpdateSelection then skips the reset and clears it once they are in.
     */
    private boolean committedFlag = false;
    /**
     * Recomputed in onStartInputView. When it is true and the physical candidate bar setting is
     * on, keyboard 9 is shown instead of the usual keyboard.
     */
    private boolean hardKeyboardShown = false;

    /**
     * Default shared preferences. onCreate reads the saved keyboard, the alter flags and
     * show_introduce from them, and savePreferences writes the first two back.
     */
    private SharedPreferences preferences;

    /* WeiXin API */
    IWXAPI weixinApi = null;

    /**
     * First handwritten character picked in region one. In region two it is joined with the second
     * character to ask the engine for associations, and then reset to empty.
     */
    public String handwritingText = "";
    /**
     * Carries the integer-id messages; created in onCreate only after the engine has been taken
     * from the controller.
     */
    ImeMessageHandler messageHandler;
    InputViewManager inputViewManager;

    /**
     * Text currently shown as composing in the editor. It is copied from sellarelJni.compbuffer
     * after each engine step, or set to the first candidate by updateCandidateSelection. Empty
     * means nothing is pending.
     */
    String composition = "";

    /**
     * Shared candidate list split from the engine's space-separated strings; null means no
     * candidates. Case -11 gives up opening the table when this is null and no fresh list can be
     * fetched.
     */
    String[] candidates;

    /**
     * Engine taken from controller in onCreate and set to null in onDestroy. Its string fields
     * compbuffer, commitbuffer, buffer1 and buffer2 are read after each engine call and emptied
     * together by clearBuffers.
     */
    SellarelJni sellarelJni;

    /**
     * Initialize keyboard view.
     *
     * @param kb the given keyboard.
     * @return the initialized keyboard view.
     */
    private View initKeyboardView(BaseKeyboard kb) {
        // The keyboard is made current before setInputView, because the setInputView override
        // calls adjustHeight on whichever keyboard is current at that moment.
        inputViewManager.setCurrentView(kb);
        View v = kb.getView();
        kb.onStartInput(getCurrentInputEditorInfo());
        setInputView(v);
        return v;
    }

    /**
     * Switch Keyboard if the given keyboard type is different from the current one.
     *
     * @param newIndex the keyboard type to which we want to switch.
     * @param animated if true, switch with animation, otherwise switch directly.
     */
    private void selectKeyboard(int newIndex, boolean animated) {
        // Compares a view index with the current keyboard's type, so the two are treated as the
        // same number. When they match nothing happens, and selecting the keyboard already shown
        // keeps its state and candidates.
        if (newIndex != inputViewManager.getCurrentView()
                                        .getKeyboardType()) {
            BaseKeyboard keyboard = inputViewManager.viewAt(newIndex);
            if (animated) {
                enterKeyboard(keyboard);
            } else {
                enterKeyboardDirectly(keyboard);
            }
        }
    }

    /**
     * Dispatches a message posted to the message handler.
     *
     * @param msgId the message id.
     * @param data the message payload.
     */
    final void handleImeMessage(int msgId, Object data) {
        // Several cases read the current keyboard again instead of using this local, because
        // earlier steps in the same case can switch it. englishMode is captured here before any
        // switch, so case -2 picks a symbol tab by the mode of the keyboard being left.
        BaseKeyboard keyboard = inputViewManager.getCurrentView();
        boolean englishMode = keyboard.isEnglishMode();
        switch (msgId) {
            case -113:
                syncHotPhrases((byte[]) data);
                break;
            case -112: {
                // The payload is either an image path or "path|label". When a label part is
                // present it is committed as "[label]" and nothing is shared; for example
                // "a.gif|smile" commits "[smile]".
                String path = (String) data;
                if (path != null) {
                    String label = null;
                    if (path.contains("|")) {
                        int sepIndex = path.indexOf("|");
                        String filePart = path.substring(0, sepIndex);
                        label = path.substring(sepIndex + 1, path.length());
                        if (label != null && label.length() > 0) {
                            label = "[" + label + "]";
                        }
                        path = filePart;
                    }
                    // A path with a bar but nothing after it leaves label as an empty, non-null
                    // string, so empty text is committed and no image is shared.
                    if (label != null) {
                        commitText(label);
                        break;
                    }
                    EditorInfo editorInfo = getCurrentInputEditorInfo();
                    // Only multi-line text-class editors get an image. Any other editor ignores
                    // the path.
                    if (EditorInfo.TYPE_CLASS_TEXT == (editorInfo.inputType & EditorInfo.TYPE_MASK_CLASS)
                        && (editorInfo.inputType & EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE) != 0) {
                        // For one fixed package, a .gif path goes to the IWXAPI client as an emoji
                        // message and any other path is committed as plain text. The client is
                        // created and registered on first use and kept in weixinApi.
                        if (editorInfo.packageName.contains("com.tencent.mm")) {
                            if (path.endsWith(".gif")) {
                                if (path != null) {
                                    if (weixinApi == null) {
                                        weixinApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
                                        weixinApi.registerApp("YOUR_WEIXIN_APP_ID");
                                    }
                                    WXEmojiObject emoji = new WXEmojiObject();
                                    emoji.emojiData = Utils.readFromFile(path, (int) new File(path).length());
                                    WXMediaMessage mediaMessage = new WXMediaMessage(emoji);
                                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                                    // The thumbnail is 150 pixels wide and its height keeps the
                                    // aspect ratio; a 300 by 200 image gives 150 by 100. Integer
                                    // division truncates, so 301 by 200 gives a height of 99.
                                    Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 150,
                                            bitmap.getHeight() * 150 / bitmap.getWidth(), true);
                                    // createScaledBitmap can return the source bitmap itself when
                                    // the size already matches, so the original is recycled only
                                    // when a new bitmap was made.
                                    if (bitmap != thumb) {
                                        bitmap.recycle();
                                    }
                                    mediaMessage.thumbData = Utils.bitmapToPngBytes(thumb);
                                    SendMessageToWX.Req request = new SendMessageToWX.Req();
                                    request.message = mediaMessage;
                                    if (!weixinApi.sendReq(request)) {
                                        Toast.makeText(this, "\u5206\u4eab\u5230\u5fae\u4fe1\u5931\u8d25",
                                                       Toast.LENGTH_SHORT)
                                             .show();
                                    }
                                }
                                break;
                            }
                            commitText(path);
                            break;
                        }
                        // For these packages the image goes through shareImageToApp to a fixed
                        // activity; any other multi-line text editor gets the system chooser.
                        if (editorInfo.packageName.contains("com.tencent.qqphonebook")) {
                            shareImageToApp(path, "com.android.mms", ".ui.ComposeMessageActivity");
                            break;
                        }
                        if (editorInfo.packageName.contains("com.tencent.mobileqq")) {
                            shareImageToApp(path, "com.tencent.mobileqq", ".activity.JumpActivity");
                            break;
                        }
                        if (editorInfo.packageName.contains("im.yixin")) {
                            shareImageToApp(path, "im.yixin", ".activity.share.ShareToSessionActivity");
                            break;
                        }
                        if (editorInfo.packageName.contains("com.alibaba.android.babylon")) {
                            shareImageToApp(path, "com.alibaba.android.babylon",
                                            ".biz.im.activity.RecentIMListActivity");
                            break;
                        }
                        shareImageToApp(path, null, null);
                    }
                }
                break;
            }
            case -111:
                if (keyboard.hasCandidates()) {
                    // The highlighted candidate is confirmed only when the keyboard shows a list;
                    // otherwise the message has no effect.
                    keyboard.confirmCandidate();
                }
                break;
            case -110:
                finishComposing();
                break;
            case -109:
                applySettings();
                break;
            case -108:
                inputViewManager.getCurrentView();
                inputViewManager.viewAt(2);
                break;
            case -106: {
                BaseKeyboard current = inputViewManager.getCurrentView();
                // Acts only when the current keyboard is the one at index 1, which the code casts
                // to PinyinNineKeyboard; on any other keyboard the message does nothing.
                if (current == inputViewManager.viewAt(1)) {
                    ((PinyinNineKeyboard) current).showCandidates();
                }
                break;
            }
            case -104:
                inputViewManager.getCurrentView()
                                .nextCandidatePage();
                break;
            case -103:
                resetInput();
                resetFilter();
                break;
            case -102:
                clearCandidates();
                applySettings();
                // Clears candidates and composition, pushes the grid size and settings to the
                // engine again, then tells the current keyboard its input was cleared.
                keyboard.onInputCleared();
                break;
            case -100:
                resetKeyboardState();
                break;
            case -18:
                setCandidateList((String[]) data);
                break;
            case -17:
                commitText((String) data);
                break;
            case -15: {
                // Handwriting results are handled only when the current keyboard's sub keyboard
                // has type 3, which the code casts to HandwritingPhraseKeyboard. In hwRegion1 the
                // text starts a pick and in hwRegion2 it completes one; in any other input mode
                // the message does nothing.
                String text = (String) data;
                BaseKeyboard current = inputViewManager.getCurrentView();
                BaseKeyboard sub = current.getSubKeyboard();
                if (3 == sub.getKeyboardType()) {
                    HandwritingPhraseKeyboard hwKeyboard = (HandwritingPhraseKeyboard) sub;
                    InputMode mode = controller.getInputMode();
                    // Only the first code point is used for the lookup; results[0] holds
                    // space-separated words and results[1] holds phrases.
                    int codePoint = text.codePointAt(0);
                    if (InputMode.hwRegion1 == mode) {
                        handwritingText = text;
                        String[] results = hwKeyboard.getCandidatesAt(codePoint);
                        String words = results[0];
                        String phrases = results[1];
                        // The phrases become the shared candidates; for example " ab cd " gives
                        // ["ab", "cd"], while a null or empty string gives null.
                        candidates = phrases != null && phrases.length() > 0 ? phrases.trim()
                                                                                      .split(" ") : null;
                        current.showCandidates(candidates);
                        hwKeyboard.showCandidates(candidates);
                        // On the candidate table, word mode is kept and the words are listed under
                        // the handwriting engine type. The mode then moves to hwRegion2, so the
                        // next result completes the pick.
                        if (6 == current.getKeyboardType()) {
                            CandidateTable table = (CandidateTable) current;
                            table.setKeepWordMode(true);
                            if (words != null && words.length() > 0) {
                                table.updateCandidates(EngineType.handwriting, words.trim()
                                                                                    .split(" "));
                            } else {
                                table.refreshView();
                            }
                            controller.setInputMode(InputMode.hwRegion2);
                        }
                        setComposingText(text);
                        break;
                    }
                    if (InputMode.hwRegion2 == mode) {
                        hwKeyboard.onSuspend();
                        // Finishes composing and commits straight through the connection, so the
                        // text replaces the composing character shown in region one.
                        InputConnection connection = getCurrentInputConnection();
                        if (connection != null) {
                            connection.finishComposingText();
                            connection.commitText(text, 1);
                        }
                        // Bit 0 of pinyinSetting turns associations on. The lookup uses both
                        // handwritten characters; a first "a" and a second "b" ask for
                        // associations of "ab".
                        if ((InputSettings.pinyinSetting & 1) > 0) {
                            String assn = sellarelJni.GetAssnCandByUnicodes(handwritingText + text, true)
                                                    .trim();
                            candidates = assn.length() > 0 ? assn.split(" ") : null;
                            hwKeyboard.showCandidates(candidates);
                            controller.setInputMode(InputMode.associate);
                        }
                        // 257 is the transition passed whenever control returns to a sub keyboard,
                        // as in case -7 and commitComposition.
                        switchKeyboard(hwKeyboard, 257);
                        resetKeyboardState();
                        handwritingText = "";
                    }
                }
                break;
            }
            case -14: {
                String pinyin = (String) data;
                // A pinyin spelling was chosen: the engine takes it, then the candidate list is
                // refetched. On the candidate table the long list is fetched and marked fresh;
                // elsewhere only the short list is fetched and freshness is cleared.
                sellarelJni.CommitPinyin(pinyin);
                BaseKeyboard current = inputViewManager.getCurrentView();
                String candText;
                if (6 == current.getKeyboardType()) {
                    candText = sellarelJni.GetCand(2000, false);
                    candidatesFresh = true;
                    CandidateTable table = (CandidateTable) current;
                    table.setWordOnly(false);
                    table.setWordMode(true);
                    BaseKeyboard sub = current.getSubKeyboard();
                    sub.showCandidates(candText.trim()
                                               .split(" "));
                    // A nine-key sub keyboard also records the chosen spelling; case -11 later
                    // reads it back as the table's hint.
                    if (1 == sub.getKeyboardType()) {
                        ((PinyinNineKeyboard) sub).setSelectedCandidate(pinyin);
                    }
                } else {
                    candText = sellarelJni.GetCand(3, false);
                    candidatesFresh = false;
                }
                showCandidates(candText);
                // The engine's composition after taking the spelling replaces the local copy and
                // is shown by the controller.
                composition = new String(sellarelJni.compbuffer);
                controller.showComposeText(composition, current.getCurrentView());
                break;
            }
            case -13:
                commitComposition((String) data);
                break;
            case -11:
                // Opens the candidate table unless a popup is showing or the table (type 6) is
                // already current. The table stores the current keyboard as its sub keyboard. Type
                // 3 means handwriting input; any other type is treated as pinyin input.
                if (!controller.isPopupShowing()) {
                    BaseKeyboard current = inputViewManager.getCurrentView();
                    int type = current.getKeyboardType();
                    if (6 != type) {
                        CandidateTable table = (CandidateTable) inputViewManager.viewAt(6);
                        boolean fromPinyin = 3 != type;
                        InputMode mode = controller.getInputMode();
                        table.setSubKeyboard(current);
                        // Saving the type here lets Back and savePreferences return to the same
                        // keyboard later.
                        if (current.hasCandidateBar()) {
                            InputSettings.keyboardType = current.getKeyboardType();
                        }
                        boolean wordOnly = sellarelJni.word_only > 0;
                        // A stale list is refetched in full. If the engine returns nothing and no
                        // earlier list exists, the candidates are cleared and the table is not
                        // opened.
                        if (!candidatesFresh) {
                            String candText = sellarelJni.GetCand(2000, wordOnly);
                            if (candText != null && candText.length() > 0) {
                                candidates = candText.trim()
                                                     .split(" ");
                                candidatesFresh = true;
                            } else if (candidates == null) {
                                clearCandidates();
                                break;
                            }
                        }
                        initKeyboardView(table);
                        String pinyinCand = sellarelJni.GetPinyinCand();
                        table.setWordOnly(wordOnly);
                        // Word mode is on exactly when the engine still has pinyin candidates.
                        table.setWordMode(pinyinCand.length() > 0);
                        table.setKeepWordMode(false);
                        if (fromPinyin) {
                            String[] pinyinArray;
                            if (pinyinCand.length() > 0) {
                                pinyinArray = pinyinCand.trim()
                                                        .split(" ");
                            } else {
                                pinyinArray = null;
                            }
                            table.showCandidates(candidates);
                            table.updateCandidates(EngineType.pinyin, pinyinArray);
                            // When strokes are present and there is no pinyin list, the table
                            // shows the handwriting-word hint, or the association-filter hint in
                            // associate mode.
                            if (table.hasStrokes() && (pinyinArray == null || pinyinArray.length == 0)) {
                                String hint = getString(R.string.hint_handwritng_word);
                                table.showHint(InputMode.associate == mode ?
                                              getString(R.string.hint_associate_filter) : hint);
                            } else {
                                table.showHint(null);
                            }
                            if (type == 1) {
                                String spelling = ((PinyinNineKeyboard) current).getSelectedCandidate();
                                if (spelling.length() > 0) {
                                    table.updateHint(spelling);
                                }
                            }
                        } else {
                            String[] recognized = null;
                            String[] words;
                            // Only the handwriting phrase keyboard supplies recognized strings.
                            // Filled state 3 takes the first recognition as the handwriting list
                            // and keeps the candidates as words. State 1 takes the joined
                            // recognition as words and the candidates as the handwriting list.
                            // State 2 uses the joined recognition as words only, and any other
                            // state shows no words.
                            if (3 == type) {
                                HandwritingPhraseKeyboard hwKeyboard =
                                        (HandwritingPhraseKeyboard) inputViewManager.viewAt(type);
                                if (3 == hwKeyboard.getFilledState()) {
                                    String text = hwKeyboard.recognizeFirst();
                                    recognized = text != null && text.length() > 0 ? text.trim()
                                                                                         .split(" ") : null;
                                    words = candidates;
                                } else if (1 == hwKeyboard.getFilledState()) {
                                    String text = hwKeyboard.recognizeJoined();
                                    if (text != null && text.length() > 0) {
                                        words = text.trim()
                                                    .split(" ");
                                    } else {
                                        words = null;
                                    }
                                    recognized = candidates;
                                } else if (2 == hwKeyboard.getFilledState()) {
                                    String text = hwKeyboard.recognizeJoined();
                                    if (text != null && text.length() > 0) {
                                        words = text.trim()
                                                    .split(" ");
                                    } else {
                                        words = null;
                                    }
                                } else {
                                    words = null;
                                }
                            } else {
                                words = null;
                            }
                            // In associate mode the table shows only the association list with its
                            // filter hint. The break also skips the alternate-view update further
                            // down.
                            if (InputMode.associate == mode) {
                                table.showCandidates(candidates);
                                table.refreshView();
                                table.showHint(getString(R.string.hint_associate_filter));
                                break;
                            }
                            table.updateCandidates(EngineType.handwriting, recognized);
                            table.showCandidates(words);
                            // The first recognized word is set as composing text, so the editor
                            // previews it.
                            if (words != null && words.length > 0) {
                                setComposingText(words[0]);
                            }
                        }
                        // With showCandidateTable on, the keyboard beside the table shows the same
                        // shared list.
                        if (InputSettings.showCandidateTable) {
                            inputViewManager.getAlternateView()
                                            .showCandidates(candidates);
                        }
                    }
                }
                break;
            case -10: {
                // Posts another -10 message to the handler 50 ms later, with arg1 set to the id.
                // cancelPendingUpdate removes any that are still queued.
                Message msg = messageHandler.obtainMessage(-10);
                msg.arg1 = msgId;
                messageHandler.sendMessageDelayed(msg, 50L);
                break;
            }
            case -9:
                inputViewManager.getCurrentView()
                                .dismissPopup();
                break;
            case -8: {
                InputConnection connection = getCurrentInputConnection();
                if (connection != null) {
                    // Removes up to 5000 characters on each side of the cursor, then clears
                    // candidates and the engine's keys.
                    connection.deleteSurroundingText(5000, 5000);
                }
                clearCandidates();
                resetFilter();
                break;
            }
            case -7: {
                // Returns from the current keyboard to its sub keyboard, or to keyboard 0 when
                // there is none. A Boolean true payload also reapplies settings; a null or false
                // payload skips that.
                BaseKeyboard sub = inputViewManager.getCurrentView()
                                                   .getSubKeyboard();
                switchKeyboard(sub == null ? inputViewManager.viewAt(0) : sub, 257);
                if (data != null && (Boolean) data) {
                    applySettings();
                }
                break;
            }
            case -6: {
                String symbol = (String) data;
                commitText(symbol);
                // With matchCoupleSymbol on and a closing bracket known for the symbol, both are
                // typed together; for example "(" commits "(" and then ")".
                if (InputSettings.matchCoupleSymbol) {
                    String pair = PunctuationMapper.getInstance()
                                                   .getClosingBracket(symbol);
                    if (pair != null) {
                        commitText(pair);
                        // The cursor key is sent only when the text went to the editor rather than
                        // to TextPicManager.
                        if (!TextPicManager.getInstance(this)
                                           .isInputShowing()) {
                            // move the cursor back between the pair
                            sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT);
                        }
                    }
                }
                break;
            }
            case -5:
                hideKeyboard();
                break;
            case -4:
                toggleLanguage();
                break;
            case -3:
                updateCandidates(((Boolean) data).booleanValue());
                break;
            case -2: {
                // Opens the symbol keyboard at a page. Page 2 picks the symbol tab if the previous
                // keyboard was in English mode, and punctuation otherwise. Page 3 picks urls, page
                // 4 expressions, and any other page passes id 0. The payload must be a decimal
                // string, or parseInt throws.
                int page = Integer.parseInt((String) data);
                resetInput();
                applySettings();
                inputViewManager.getCurrentView()
                                .onInputCleared();
                SymbolKeyboard symbolKeyboard = (SymbolKeyboard) inputViewManager.viewAt(5);
                enterKeyboard(symbolKeyboard);
                int tabId = 0;
                switch (page) {
                    case 2:
                        tabId = englishMode ? R.id.symbol_btn_symbol : R.id.symbol_btn_punctuation;
                        break;
                    case 3:
                        tabId = R.id.symbol_btn_urls;
                        break;
                    case 4:
                        tabId = R.id.symbol_btn_expression;
                        break;
                    default:
                        break;
                }
                symbolKeyboard.selectCategoryById(tabId);
                break;
            }
            case -1: {
                // The payload is a decimal index. Indexes 0 and 2 use keyboard 0, and 1 and 3 use
                // keyboard 1, in pinyin and English mode respectively. Indexes 4 and 5 map to
                // keyboards 2 and 3, and any other value is used as the keyboard index itself.
                int index = Integer.parseInt((String) data);
                switch (index) {
                    case 0:
                        selectKeyboard(0, true);
                        if (!inputViewManager.getCurrentView()
                                             .isPinyinMode()) {
                            inputViewManager.getCurrentView()
                                            .setMode(KeyboardMode.pinyinMode);
                        }
                        // An OR followed by an XOR with the same mask clears those bits. Mask 0x05
                        // clears bit 0 (pinyin on keyboard 1) and bit 2 (English active), so 0x07
                        // becomes 0x02.
                        alterKeyboardFlags |= 0x05;
                        alterKeyboardFlags ^= 0x05;
                        break;
                    case 1:
                        selectKeyboard(1, true);
                        if (!inputViewManager.getCurrentView()
                                             .isPinyinMode()) {
                            inputViewManager.getCurrentView()
                                            .setMode(KeyboardMode.pinyinMode);
                        }
                        // Clears bit 2 and sets bit 0, so a later toggle back to Chinese uses
                        // keyboard 1; for example 0x06 becomes 0x03.
                        alterKeyboardFlags |= 0x04;
                        alterKeyboardFlags ^= 0x04;
                        alterKeyboardFlags |= 0x01;
                        break;
                    case 2:
                        selectKeyboard(0, true);
                        if (!inputViewManager.getCurrentView()
                                             .isEnglishMode()) {
                            inputViewManager.getCurrentView()
                                            .setMode(KeyboardMode.engMode);
                        }
                        // Sets bit 2 and clears bit 1, so a later toggle to English uses keyboard
                        // 0; for example 0x03 becomes 0x05.
                        alterKeyboardFlags |= 0x04;
                        alterKeyboardFlags |= 0x02;
                        alterKeyboardFlags ^= 0x02;
                        break;
                    case 3:
                        selectKeyboard(1, true);
                        if (!inputViewManager.getCurrentView()
                                             .isEnglishMode()) {
                            inputViewManager.getCurrentView()
                                            .setMode(KeyboardMode.engMode);
                        }
                        // Sets bits 1 and 2 (English on keyboard 1, English active) and leaves bit
                        // 0 as it was.
                        alterKeyboardFlags |= 0x06;
                        break;
                    case 4:
                        selectKeyboard(2, true);
                        break;
                    case 5:
                        selectKeyboard(3, true);
                        break;
                    default:
                        selectKeyboard(index, true);
                        break;
                }
                // Every selection ends by pushing the new grid size to the engine and dropping the
                // old candidates.
                applySettings();
                clearCandidates();
                break;
            }
            case 0:
                commitCandidate((String) data);
                break;
            case 58:
                handleDelete();
                break;
            case 59:
                inputViewManager.getCurrentView()
                                .toggleShift();
                break;
            case 60: {
                BaseKeyboard current = inputViewManager.getCurrentView();
                // On keyboard 0 with no pending composition, this key toggles the engine's
                // separator flag in setting 2 and updates the key's look. applySettings clears the
                // same flag, so the toggle lasts only until the next applySettings. With
                // composition pending, the key goes to the engine like any other key.
                if (current.getKeyboardType() == 0 && sellarelJni.compbuffer.length() == 0) {
                    PinyinLatinKeyboard latinKeyboard = (PinyinLatinKeyboard) current;
                    int setting = sellarelJni.GetSetting(2);
                    if (isSeparatorEnabled()) {
                        sellarelJni.Setting(sellarelJni.m_option_maxLen, InputSettings.fuzzySetting,
                                           setting & ~sellarelJni.flag_sepa);
                        latinKeyboard.updateSepaKey(false);
                        break;
                    }
                    sellarelJni.Setting(sellarelJni.m_option_maxLen, InputSettings.fuzzySetting,
                                       setting | sellarelJni.flag_sepa);
                    latinKeyboard.updateSepaKey(true);
                    break;
                }
                filterKeyEvent(60, false);
                break;
            }
            case 62: {
                // Space commits the highlighted candidate. With no list it commits the composition
                // as typed, and with neither it types a plain space.
                BaseKeyboard current = inputViewManager.getCurrentView();
                current.onHide();
                String candidate = "";
                if (current.hasCandidates()) {
                    // In associate mode, space commits the highlighted association only when
                    // spaceCommitAssociate is on. Otherwise the associations are dropped and a
                    // plain space is typed.
                    if (InputMode.associate != controller.getInputMode()) {
                        candidate = current.getCandidateText();
                    } else if (InputSettings.spaceCommitAssociate) {
                        candidate = current.getCandidateText();
                    } else {
                        clearCandidates();
                    }
                } else if (composition.length() > 0) {
                    commitText(composition);
                    composition = "";
                    resetAll();
                    break;
                }
                if (candidate.length() > 0) {
                    // When nothing is composing, the keyboard is cleared before the candidate goes
                    // through commitComposition, which handles spacing and associations.
                    if (composition.length() == 0) {
                        current.onInputCleared();
                    }
                    commitComposition(candidate);
                    break;
                }
                commitText(" ");
                break;
            }
            case 66:
                handleEnter();
                break;
            default:
                // In English mode, symbol-type editors, and English without intelligent input,
                // commit the key's string as is. Otherwise the key goes to the engine with
                // fuzzyBase set in shift mode or after an upper-case hardware key. Since == binds
                // tighter than |, the test reads (shiftMode == mode) | upperCaseTyped.
                if (englishMode && (KeyboardType.symbol == editorKeyboardType || !InputSettings.intelligentEnglish)) {
                    commitText((String) data);
                    break;
                }
                filterKeyEvent(msgId, KeyboardMode.shiftMode == inputViewManager.getCurrentView()
                                                                                .getMode() | upperCaseTyped);
                break;
        }
    }

    /**
     * Switch to a new keyboard with animation.
     *
     * @param newKb the new keyboard to switch to.
     * @param transition indicate the transition direction of animation.
     */
    private void switchKeyboard(BaseKeyboard newKb, int transition) {
        // Nothing happens unless firstInput is set. The outgoing keyboard's type is saved only if
        // it has a candidate bar, so bar-less views such as the table never become the saved
        // keyboard.
        if (firstInput) {
            BaseKeyboard curKb = inputViewManager.getCurrentView();
            // save current keyboard.
            if (curKb.hasCandidateBar()) {
                InputSettings.keyboardType = curKb.getKeyboardType();
            }
            View oldView = curKb.getCurrentView();
            inputViewManager.setCurrentView(newKb);
            newKb.getView();
            newKb.onStartInput(getCurrentInputEditorInfo());
            // Without an old view, or with switchAnimation off, the new view is installed at once.
            // Otherwise an AnimationStarter is posted with the old view and the transition, and
            // setInputView is not called here.
            if ((oldView == null) || !InputSettings.switchAnimation) {
                setInputView(newKb.getCurrentView());
            } else {
                Runnable starter = new AnimationStarter(this, oldView, transition);
                messageHandler.post(starter);
            }
        }
    }

    /**
     * Commit text to current editor.
     *
     * @param commitText string to be committed.
     */
    private void commitText(CharSequence commitText) {
        // Null does nothing. Text goes to TextPicManager while its input is showing, and to the
        // bound editor otherwise.
        if (null != commitText) {
            if (TextPicManager.getInstance(this)
                              .isInputShowing()) {
                TextPicManager.getInstance(this)
                              .insertString(commitText.toString());
            } else {
                final InputConnection ic = getCurrentInputConnection();
                if (null != ic) {
                    ic.commitText(commitText, 1);
                }
                // Empty text changes nothing in the field, so no selection report follows and the
                // flag is left as it was. Text sent to TextPicManager never sets it.
                committedFlag |= commitText.length() > 0;
            }
        }
    }

    /**
     * Sends the file as an image/gif stream through ACTION_SEND, either straight to a named
     * activity or through a chooser. The class name is appended to the package, so "pkg" and
     * ".ui.X" give "pkg.ui.X". NEW_TASK is needed because the activity is started from a service.
     */
    private void shareImageToApp(String filename, String pkgName, String className) {
        Intent oIntent = new Intent(Intent.ACTION_SEND);
        Uri oUri = Uri.parse("file://" + filename);
        oIntent.putExtra(Intent.EXTRA_STREAM, oUri);
        oIntent.setType("image/gif");

        if ((null != pkgName) && (null != className)) {
            // send to the given program directly
            oIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            oIntent.setClassName(pkgName, pkgName + className);
            startActivity(oIntent);
        } else {
            Intent sharer = Intent.createChooser(oIntent, getString(R.string.share));
            sharer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(sharer);
        }
    }

    /**
     * Update candidate list of the candidate table.
     *
     * @param updateVocab flag passed to the engine when fetching candidates.
     */
    private void updateCandidates(boolean updateVocab) {
        // Only the candidate table reacts. The engine first gets a short fetch; if the compose
        // code recognised by the controller is longer than zero, it sets the sequence. Then the
        // long list is fetched and shown on both the table and its sub keyboard.
        BaseKeyboard kb = inputViewManager.getCurrentView();
        if (6 != kb.getKeyboardType()) {
            return;
        }
        sellarelJni.GetCand(1, updateVocab);
        int codelen = controller.recogniseComposeCode();
        if (codelen > 0) {
            sellarelJni.SetSequence(codelen);
        }
        String candstr = sellarelJni.GetCand(2000, updateVocab)
                                   .trim();
        candidates = (null != candstr) && (0 < candstr.length()) ?
                     candstr.split(" ") : null;
        kb.showCandidates(candidates);
        kb.getSubKeyboard()
          .showCandidates(candidates);
    }

    /**
     * The engine merges the downloaded hot phrases and returns how many it added. Only a positive
     * count shows a toast and stores UserAccount.lastCheckTime as the last sync time, both in
     * InputSettings and under "last_sync_hot_time".
     */
    private void syncHotPhrases(byte[] response) {
        int addCount = sellarelJni.SyncHotPhrases(response);
        if (addCount > 0) {
            Toast.makeText(this, String.format(getString(R.string.update_phrase_count), addCount),
                           Toast.LENGTH_SHORT)
                 .show();
            InputSettings.lastSyncHotTime = UserAccount.lastCheckTime;
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this)
                                                               .edit();
            editor.putInt("last_sync_hot_time", InputSettings.lastSyncHotTime);
            editor.commit();
        }

    }

    private void setCandidateList(String[] cands) {
        // A null or empty array goes through clearCandidates, which also drops the composition and
        // sets the input mode to none, not just the list.
        if ((null == cands) || (0 == cands.length)) {
            clearCandidates();
        } else {
            candidates = cands;
            inputViewManager.getCurrentView()
                            .showCandidates(cands);
            controller.clearGlyph();
        }
    }

    /**
     * Feeds one key to the engine and redraws composition and candidates from its buffers. keyCode
     * 58 is the delete key sent by handleDelete.
     */
    final void filterKeyEvent(int keyCode, boolean fuzzyBase) {
        BaseKeyboard kb = inputViewManager.getCurrentView();
        final SellarelJni jni = sellarelJni;
        // An empty engine composition with a non-empty local one means a candidate was auto-filled
        // as composing text. It is committed first so the new key starts a fresh composition.
        if ((0 == jni.compbuffer.length()) && (0 < composition.length())) {
            commitText(composition);
            composition = "";
        }
        int[] size = kb.getGridSize();
        // The current keyboard's grid size goes to the engine with each key.
        jni.FilterEvent(size[0], keyCode, size[1], fuzzyBase);
        // Once encode_len reaches 63, every further key except delete shows the maximum-length
        // hint.
        if ((jni.encode_len >= 63) &&
            (58 != keyCode)) {
            controller.showMaxComposeHint();
        }
        composition = new String(jni.compbuffer);
        controller.showComposeText(composition, kb.getCurrentView());
        String pinyinCand = jni.GetPinyinCand();
        String[] pinyinArray = (pinyinCand.length() > 0) ? pinyinCand
                .split(" ") : null;
        kb.onCandidatesUpdated(pinyinArray);
        jni.GetCand(1, false);
        String wordCand = jni.GetCand(3, false);
        candidatesFresh = false;
        // When buffer1 and the word list are both empty, any shown list is cleared and the mode
        // goes to none. Otherwise the mode becomes pinyinInput and the short list is shown, which
        // leaves candidatesFresh false.
        if ((0 == jni.buffer1.length()) && (0 == wordCand.length())) {
            if (kb.hasCandidates()) {
                kb.resetCandidates();
                kb.onInputCleared();
                controller.setInputMode(InputMode.none);
            }
        } else {
            controller.setInputMode(InputMode.pinyinInput);
            showCandidates(wordCand);
        }
    }

    /**
     * Switch to the given keyboard and perform necessary actions.
     *
     * @param newKeyboard the keyboard to switch to.
     */
    private void enterKeyboard(BaseKeyboard newKeyboard) {
        // The keyboard type is saved before loadSubKeyboard, so the new keyboard loads the one
        // just left as its sub keyboard when that one had a candidate bar.
        BaseKeyboard curInput = inputViewManager.getCurrentView();
        controller.resetState();
        resetInput();
        curInput.onInputCleared();
        if (curInput.hasCandidateBar()) {
            // save current keyboard
            InputSettings.keyboardType = curInput.getKeyboardType();
        }
        newKeyboard.loadSubKeyboard(InputSettings.keyboardType);
        switchKeyboard(newKeyboard, 256);
        applySettings();
        controller.scheduleShowHint();
    }

    /**
     * Commit the candidate string.
     *
     * @param candidate the candidate to be committed.
     */
    private void commitCandidate(String candidate) {
        // Composing is finished first, which clears committedFlag and leaves no composing span.
        // The current candidate, if there is one, goes to the engine with true.
        finishComposing();
        BaseKeyboard keyboard = inputViewManager.getCurrentView();
        String curCandidate = keyboard.getCandidateText();
        if (null != curCandidate) {
            // set the auto complete flag
            sellarelJni.Commit(curCandidate, true);
        }
        StringBuffer commitBuffer = new StringBuffer();
        String commitBufString = sellarelJni.commitbuffer.trim();
        // The prefix comes from the engine's commit buffer when it has one; for example a buffer
        // "ni" and a candidate "," give "ni,". Without it, on a non-symbol keyboard with
        // composition pending, the raw compbuffer is prefixed when no list is shown. If a list is
        // shown, the candidate alone is used when buffer1 is empty; otherwise nothing is committed
        // and no reset follows.
        if (commitBufString.length() > 0) {
            commitBuffer.append(commitBufString).append(candidate);
        } else {
            if (5 != keyboard.getKeyboardType()
                && composition.length() != 0) {
                if (!keyboard.hasCandidates()) {
                    commitBuffer.append(sellarelJni.compbuffer)
                                .append(candidate);
                } else if (sellarelJni.buffer1.length() == 0) {
                    commitBuffer.append(candidate);
                }
            } else {
                commitBuffer.append(candidate);
            }
        }
        if (commitBuffer.length() > 0) {
            // English punctuation is reposted by handlePunctuation as a -17 message instead of
            // being committed here.
            boolean punchMatch = handlePunctuation(commitBuffer.toString());
            if (!punchMatch) {
                commitText(commitBuffer.toString());
            }
            resetAll();

            // In shift mode the keyboard is not cleared after the commit.
            if (KeyboardMode.shiftMode != keyboard.getMode()) {
                keyboard.onInputCleared();
            }
        }
    }


    /**
     * Switch to the given keyboard without animation.
     *
     * @param newKeyboard the new keyboard to be launched afterwards.
     */
    private void enterKeyboardDirectly(BaseKeyboard newKeyboard) {
        // Same steps as enterKeyboard, but the view is installed at once without going through the
        // firstInput gate of switchKeyboard.
        BaseKeyboard curKeyboard = inputViewManager.getCurrentView();
        controller.resetState();
        resetInput();
        curKeyboard.onInputCleared();
        // save current keyboard
        if (curKeyboard.hasCandidateBar()) {
            InputSettings.keyboardType = curKeyboard.getKeyboardType();
        }
        newKeyboard.loadSubKeyboard(InputSettings.keyboardType);
        inputViewManager.setCurrentView(newKeyboard);
        newKeyboard.getView();
        newKeyboard.onStartInput(getCurrentInputEditorInfo());
        setInputView(newKeyboard.getCurrentView());
        applySettings();
        controller.scheduleShowHint();
    }

    /**
     * @param input user input string.
     */
    private boolean handlePunctuation(String input) {
        // Acts only in English mode with an editor bound, and only when the input is exactly one
        // of , . ? ! @ or :. If the two characters before the cursor are a letter and then
        // whitespace, the whitespace is deleted and a space is added after the mark, except after
        // @; so "hi " followed by "." becomes "hi. ". The text is committed later through a -17
        // message, and a true result tells the caller not to commit it too.
        boolean result = false;
        BaseKeyboard curInput = inputViewManager.getCurrentView();
        if (curInput.isEnglishMode()) {
            InputConnection connection = this.getCurrentInputConnection();
            if (null != connection) {
                Pattern p = Pattern.compile("[\\,\\.\\?\\!@:]");
                Matcher m = p.matcher(input);
                if (m.matches()) {
                    Pattern wordPattern = Pattern.compile("[a-zA-Z][\\s]");
                    CharSequence lastword =
                            connection.getTextBeforeCursor(2, 0);
                    Matcher wMatcher = wordPattern.matcher(lastword);
                    if (wMatcher.matches()) {
                        this.sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
                        if (!"@".equals(input)) {
                            input = input + " ";
                        }
                    }
                    Message msg = Message.obtain(messageHandler, -17,
                            input);
                    msg.sendToTarget();
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * @param candstr space separated candidates.
     */
    private void showCandidates(String candstr) {
        // Trims, then splits on single spaces, so " a b " gives ["a", "b"]; null or empty clears
        // instead.
        if ((null == candstr) || (0 == candstr.length())) {
            clearCandidates();
        } else {
            candstr = candstr.trim();
            setCandidateList(candstr.split(" "));
        }
    }

    /**
     * Commits a chosen candidate through the engine and decides what follows. If the engine still
     * holds composition, the candidate covered only part of it and the remaining candidates are
     * shown. Otherwise the finished text is committed with spacing, and associations are offered
     * when enabled.
     */
    final void commitComposition(String committed) {
        BaseKeyboard kb = inputViewManager.getCurrentView();
        clearComposition();
        kb.onHide();
        if (null != committed) {
            sellarelJni.Commit(committed, false);
        }
        composition = new String(sellarelJni.compbuffer);
        controller.showComposeText(composition, kb.getCurrentView());
        controller.clearGlyph();
        String[] cands = null;
        String candText = null;
        if (composition.length() > 0) {
            // On the candidate table, the pinyin strip, the candidate list and the sub keyboard
            // are refreshed and the method returns early, skipping buffer2 and the shared list
            // below.
            if (6 == kb.getKeyboardType()) {
                CandidateTable ct = (CandidateTable) kb;
                String pycand = sellarelJni.GetPinyinCand().trim();
                if ((null != pycand) && (0 < pycand.length())) {
                    cands = pycand.split(" ");
                }
                ct.updateCandidates(EngineType.pinyin, cands);
                updateCandidates(false);
                ct.setWordMode(true);
                BaseKeyboard subKB = ct.getSubKeyboard();
                if (null != subKB) {
                    subKB.onCandidatesUpdated(cands);
                }
                candidatesFresh = true;
                return;
            } else {
                candText = sellarelJni.GetCand(3, false);
                candidatesFresh = false;
            }
        } else {
            // The engine's commit buffer holds the whole finished text; when it is empty, the
            // committed candidate itself is used.
            String rawCandidate = new String(sellarelJni.commitbuffer);
            if (rawCandidate.length() == 0) {
                rawCandidate = committed;
            }
            boolean punchMatch = handlePunctuation(rawCandidate);
            if (!punchMatch) {
                // With autoAddSpace on, English mode appends a space. With it off, English mode in
                // associate mode puts the space in front instead, so "word" becomes " word".
                if (InputSettings.autoAddSpace) {
                    if (shouldAddSpace()) {
                        rawCandidate = rawCandidate + " ";
                    }
                } else {
                    if (shouldAddSpace()) {
                        if (InputMode.associate == controller
                                                   .getInputMode()) {
                            rawCandidate = " " + rawCandidate;
                        }
                    }
                }
                commitText(rawCandidate);
            }
            // check associate function state
            if (0 < (InputSettings.pinyinSetting & 1)) {
                candText = sellarelJni.GetAssnCandByUnicodes(committed, true);
                candidatesFresh = true;
                controller.setInputMode(InputMode.associate);
            }
            if (6 == kb.getKeyboardType()) {
                BaseKeyboard sub = kb.getSubKeyboard();
                switchKeyboard(sub, 0x101);
            }
        }
        // A non-empty buffer2 replaces cands, which is otherwise null on these paths. A null
        // candText clears the shared list through showCandidates.
        String candstr = sellarelJni.buffer2.trim();
        cands = (0 < candstr.length()) ? candstr.split(" ") : cands;
        inputViewManager.getCurrentView()
                        .onCandidatesUpdated(cands);
        showCandidates(candText);
    }

    /**
     * Runs when a new editor view starts and when Back leaves the table. Settings go first, then
     * the buffers and the composition are emptied and the engine's keys are dropped.
     */
    private void refreshInputState() {
        applySettings();
        clearBuffers();
        resetInput();
        inputViewManager.getCurrentView()
                        .onInputCleared();
    }


    /**
     * Resets only the local composition and lists, not the engine; callers pair it with
     * resetFilter or Commit.
     */
    private void clearComposition() {
        composition = "";
        candidates = null;
        inputViewManager.getCurrentView()
                        .resetCandidates();
    }


    /**
     * Asks the framework to hide the window, drops the engine's keys and destroys the controller's
     * views.
     */
    final void hideKeyboard() {
        requestHideSelf(0);
        hideWindow();
        resetFilter();
        controller.destroyViews();
    }

    /**
     * Toggles between Chinese and English without animation. Going to Chinese uses keyboard 1 if
     * bit 0 is set and clears bit 2; going to English uses keyboard 1 if bit 1 is set and sets bit
     * 2. A keyboard in neither mode only gets settings reapplied and candidates cleared.
     */
    final void toggleLanguage() {
        BaseKeyboard kb = inputViewManager.getCurrentView();
        if (kb.isEnglishMode()) {
            // switch to Chinese input mode.
            if ((alterKeyboardFlags & 0x01) > 0) {
                selectKeyboard(1, false);
            } else if ((alterKeyboardFlags & 0x01) == 0) {
                selectKeyboard(0, false);
            }
            inputViewManager.getCurrentView()
                            .setMode(KeyboardMode.pinyinMode);
            alterKeyboardFlags |= 0x04;
            alterKeyboardFlags ^= 0x04;
        } else if (kb.isPinyinMode()) {
            // switch to English mode
            if ((alterKeyboardFlags & 0x02) > 0) {
                selectKeyboard(1, false);
            } else if ((alterKeyboardFlags & 0x02) == 0) {
                selectKeyboard(0, false);
            }
            inputViewManager.getCurrentView()
                            .setMode(KeyboardMode.engMode);
            alterKeyboardFlags |= 0x04;
        }
        applySettings();
        clearCandidates();
    }

    /**
     * Enter commits a pending composition or types a newline, and hides the keyboard afterwards
     * when the editor's action is DONE.
     */
    final void handleEnter() {
        BaseKeyboard kb = inputViewManager.getCurrentView();
        kb.onHide();
        EditorInfo editorInfo = getCurrentInputEditorInfo();
        // Hides only when the action in imeOptions is IME_ACTION_DONE; flag bits beside it do not
        // stop the hide.
        boolean shouldHide = (editorInfo != null) &&
                             ((editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE);
        if (0 < composition.length()) {
            // The composition is pushed through the engine and its commit buffer is used; when
            // that comes back empty, the local composition is committed as typed.
            sellarelJni.FilterEvent(1, 61, 1, false);
            String committed = sellarelJni.commitbuffer;
            if ((committed != null) && (0 == committed.length()) &&
                (composition != null) && (composition.length() > 0)) {
                committed = composition;
            }
            commitText(committed);
            composition = "";
            resetAll();
            kb.onInputCleared();
            // While TextPicManager's input is showing, Enter returns early and never hides the
            // keyboard.
            if (TextPicManager.getInstance(this)
                              .isInputShowing()) {
                return;
            }
        } else {
            if (TextPicManager.getInstance(this)
                              .isInputShowing()) {
                String key = String.valueOf('\n');
                TextPicManager.getInstance(this)
                              .insertString(key);
                return;
            }
            sendKeyChar('\n');
            kb.resetCandidates();
        }
        if (shouldHide) {
            hideKeyboard();
        }
    }

    /**
     * Resets the controller and the local composition, but not the engine's keys.
     */
    private void resetComposition() {
        controller.resetAll();
        clearComposition();
        controller.clearGlyph();
    }

    /**
     * Finishes the composing text and resets the composition state.
     */
    final void resetInput() {
        finishComposing();
        resetComposition();
        // The engine's keys go too, or the next key would carry on the dropped composition.
        resetFilter();
        controller.setInputMode(InputMode.none);
    }


    /**
     * Cleare the candidate list and composing buffer.
     */
    final void clearCandidates() {
        // Committing an empty string replaces any composing text in the editor with nothing.
        commitText("");
        resetComposition();
        controller.setInputMode(InputMode.none);
    }


    /**
     * Apply the current keyboard size and settings to the engine.
     */
    final void applySettings() {
        // The engine gets the current keyboard's full grid size, skipped when that is null. The
        // separator flag in setting 2 is cleared on every call.
        int[] sz = inputViewManager.getCurrentView()
                                   .getFullGridSize();
        if (null != sz) {
            sellarelJni.SetCurrentIME(sz[0], sz[1]);
        }
        int oldPreference = sellarelJni.GetSetting(2);
        oldPreference &= ~sellarelJni.flag_sepa;
        sellarelJni.Setting(sellarelJni.m_option_maxLen,
                           InputSettings.fuzzySetting, oldPreference);
    }

    /**
     * Reset input string in jni.
     */
    final void resetFilter() {
        sellarelJni.FilterEvent(1, 65, 1, false);
    }

    /**
     * Clear all bufers and reset filter and candidate bar state.
     */
    final void resetAll() {
        clearBuffers();
        clearCandidates();
        resetFilter();
    }

    /**
     * Handle key DEL key event.
     */
    final void handleDelete() {
        // While the engine has composition, delete goes to the engine. Otherwise it first clears a
        // shown list, then deletes in TextPicManager's input, and only then sends a DEL key to the
        // editor.
        BaseKeyboard keyboard = inputViewManager.getCurrentView();
        keyboard.onHide();
        if (sellarelJni.compbuffer.length() > 0) {
            filterKeyEvent(58, false);
        } else if (keyboard.hasCandidates()) {
            clearCandidates();
            keyboard.onInputCleared();
            controller.setInputMode(InputMode.none);
        } else if (TextPicManager.getInstance(this)
                                 .isInputShowing()) {
            TextPicManager.getInstance(this)
                          .deleteChar();
        } else {
            sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
        }
    }

    /**
     * Clear all composition buffers.
     */
    private void clearBuffers() {
        // Empties the four buffer fields of the engine object; the engine's key state is left to
        // resetFilter, and resetAll runs both.
        sellarelJni.commitbuffer = "";
        sellarelJni.compbuffer = "";
        sellarelJni.buffer1 = "";
        sellarelJni.buffer2 = "";
    }

    /**
     * Reports English mode. On the candidate table (index 6) the alternate view's mode is used
     * instead of the table's.
     */
    private boolean shouldAddSpace() {
        final boolean auto;
        if (6 == inputViewManager.getCurrentIndex()) {
            auto = inputViewManager.getAlternateView()
                                   .isEnglishMode();
        } else {
            auto = inputViewManager.getCurrentView()
                                   .isEnglishMode();
        }
        return auto;
    }

    /**
     * Notify the current keyboard which is going to hide.
     */
    final void resetKeyboardState() {
        inputViewManager.getCurrentView()
                        .onSuspend();
    }

    /**
     * Save current preference settings.
     */
    private void savePreferences() {
        // Saves the current keyboard's type when it has a candidate bar, else its sub keyboard's
        // type, else 0, together with alterKeyboardFlags; onCreate reads both back.
        BaseKeyboard curInput = inputViewManager.getCurrentView();
        if (null != curInput) {
            SharedPreferences.Editor editor = preferences.edit();
            if (null != editor) {
                int currentKeyboard = 0;
                if (curInput.hasCandidateBar()) {
                    currentKeyboard = curInput.getKeyboardType();
                    InputSettings.keyboardType = currentKeyboard;
                } else {
                    BaseKeyboard subInput = curInput.getSubKeyboard();
                    if (null != subInput) {
                        currentKeyboard = subInput.getKeyboardType();
                    }
                }

                editor.putInt("keyboard", currentKeyboard);
                editor.putInt("alter_keyboard", alterKeyboardFlags);
                editor.commit();
            }
        }
    }

    /**
     * Drops any -10 messages still queued by case -10.
     */
    public final void cancelPendingUpdate() {
        removeMessages(-10);
    }


    public final void sendMessageNow(int msgid) {
        messageHandler.sendEmptyMessage(msgid);
    }


    public final void sendHandlerMessage(Message msg) {
        messageHandler.sendMessage(msg);
    }


    /**
     * Shows text as composing in the editor, or appends it to TextPicManager's input.
     * committedFlag is set only when an editor is bound.
     */
    public final void setComposingText(String text) {
        if (TextPicManager.getInstance(this)
                          .isInputShowing()) {
            TextPicManager.getInstance(this)
                          .appendText(text);
        } else {
            InputConnection connection = getCurrentInputConnection();
            if (null != connection) {
                connection.setComposingText(text, 1);
                committedFlag = true;
            }
        }
    }


    /**
     * Updates the shared list and the keyboards after a selection, and may auto-fill the first
     * candidate as composing text. With keepFresh true, a keyboard other than the table keeps its
     * own list while the candidate table setting is on.
     */
    public final void updateCandidateSelection(String words, String phrases, boolean keepFresh) {
        // phrases takes priority over words for the shared candidate list. With both null, the
        // previous list is kept.
        String[] phraseArray = null;
        InputMode mode = controller.getInputMode();
        BaseKeyboard kb = inputViewManager.getCurrentView();
        int kbIndex = kb.getKeyboardType();

        if (null != phrases) {
            candidates = phrases.length() > 0 ? phrases.trim()
                                                   .split(" ") : null;
        } else if (null != words) {
            candidates = words.length() > 0 ? words.trim()
                                                     .split(" ") : null;
        }
        if (6 == kbIndex) {
            BaseKeyboard scriptKb = kb.getSubKeyboard();
            scriptKb.showCandidates(candidates);
            CandidateTable ct = (CandidateTable) kb;
            ct.setKeepWordMode(true);
            String[] wordArray;
            if ((null != words) && (0 < words.length())) {
                wordArray = words.trim()
                                  .split(" ");
            } else {
                wordArray = null;
            }
            if ((null != phrases) && (0 < phrases.length())) {
                phraseArray = phrases.trim()
                               .split(" ");
            }
            // Divide the selection of word between candidate table and handwriting sub keyboard.
            if ((InputMode.hwRegion1 != mode) && (InputMode.hwRegion2 != mode)) {
                ct.showCandidates(wordArray);
            } else {
                ct.showCandidates(phraseArray);
                ct.updateCandidates(EngineType.handwriting, wordArray);
            }
        } else if (!InputSettings.showCandidateTable || !keepFresh) {
            kb.showCandidates(candidates);
        }
        // With the engine's composition empty and space enabled, leftover composing text is
        // finished and the local copy is dropped.
        if ((0 == sellarelJni.compbuffer.length()) && kb.isSpaceEnabled()) {
            if (composition.length() > 0) {
                finishComposing();
            }
            composition = "";
        }
        // With the engine empty, a non-empty list and canSpace true, the first candidate becomes
        // composing text; ["ab", "cd"] shows "ab". filterKeyEvent commits it when the next key
        // starts a new composition.
        if ((0 == sellarelJni.compbuffer.length()) && (null != candidates) &&
            (0 < candidates.length) && kb.canSpace()) {
            composition = candidates[0];
            setComposingText(composition);
        }
        candidatesFresh = true;
    }


    /**
     * committedFlag is cleared only when an editor is bound; without one it stays as it was.
     */
    public final void finishComposing() {
        InputConnection connection = getCurrentInputConnection();
        if (null != connection) {
            connection.finishComposingText();
            committedFlag = false;
        }
    }


    public final void removeMessages(int msgid) {
        messageHandler.removeMessages(msgid);
    }


    /**
     * Delivers the message 1000 ms later; postDelayedMessage uses 400 ms.
     */
    public final void sendDelayedMessage(Message msg) {
        messageHandler.sendMessageDelayed(msg, 1000);
    }


    /**
     * Moves the engine to the selected index and shows the resulting long list as words, passing
     * keepFresh true.
     */
    public final void selectCandidate(int index) {
        sellarelJni.SetSequence(index);
        boolean wordOnly = sellarelJni.word_only > 0;
        String words = sellarelJni.GetCand(2000, wordOnly);
        updateCandidateSelection(words, null, true);
    }

    public final void postDelayedMessage(Message msg) {
        messageHandler.sendMessageDelayed(msg, 400);
    }


    /**
     * Tests the separator flag in engine setting 2, the bit toggled by key 60 and cleared by
     * applySettings.
     */
    public final boolean isSeparatorEnabled() {
        return (sellarelJni.GetSetting(2) & sellarelJni.flag_sepa) > 0;
    }


    /**
     * Whether an editor is bound, so recognition results can reach it.
     */
    public final boolean isInputActive() {
        return null != getCurrentInputConnection();
    }


    /**
     * Fetches the long list first when it is stale, so m_candAddr refers to the current list.
     */
    public final int getCandidateAddress() {
        if (!candidatesFresh) {
            sellarelJni.GetCand(2000, false);
            candidatesFresh = true;
        }
        return sellarelJni.m_candAddr;
    }


    /**
     * Returns false for delete (58) while the handwriting phrase keyboard has anything filled, and
     * for space (62) while a list is shown; every other key gives true.
     */
    public final boolean canHandleKey(int keyCode) {
        BaseKeyboard keyboard = inputViewManager.getCurrentView();
        boolean result = true;
        switch (keyCode) {
            case 58:
                if (3 == keyboard.getKeyboardType()) {
                    HandwritingPhraseKeyboard phraseKb = (HandwritingPhraseKeyboard) keyboard;
                    if (phraseKb.getFilledState() > 0) {
                        result = false;
                    }
                }
                break;
            case 62:
                if (keyboard.hasCandidates()) {
                    result = false;
                }
                break;
            default:
                break;
        }
        return result;
    }

    public final int getPhraseCount() {
        return sellarelJni.GetPhrase(0);
    }

    public final int getPhraseLength() {
        return sellarelJni.m_phraseLen;
    }

    public final KeyboardType getEditorKeyboardType() {
        return editorKeyboardType;
    }


    /**
     * True in any mode but English, and in English only while compbuffer is null or empty. Even
     * then, a composition starting with 'i', 'u' or 'v' gives false; "uo" returns false while "ha"
     * returns true.
     */
    public final boolean canAutoSpace() {
        boolean result = false;
        BaseKeyboard kb = inputViewManager.getCurrentView();
        String compBuffer = sellarelJni.compbuffer;
        if (!kb.isEnglishMode() || (compBuffer == null) || (compBuffer.length() <= 0)) {
            if (composition.length() > 0) {
                char startChar = composition.charAt(0);
                if ('i' == startChar || 'u' == startChar || 'v' == startChar) {
                    return result;
                }
            }
            result = true;
        }

        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.inputmethodservice.InputMethodService#onConfigurationChanged(android .content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Screen metrics are updated before the views are refreshed, so the views rebuild with the
        // new size.
        screenInfo.onConfigurationChanged(newConfig, this);
        inputViewManager.refreshAll();
        controller.destroyViews();
        super.onConfigurationChanged(newConfig);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        // Order matters here: the controller is attached before the engine is read from it, and
        // inputViewManager is set up before the handler and later callbacks use it.
        super.onCreate();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        InputSettings.getInstance(this);

        KeyboardAnimationListener listener = new KeyboardAnimationListener(this, (byte) 0);
        leftOutAnimation = AnimationUtils.loadAnimation(this, R.anim.left_out);
        leftOutAnimation.setAnimationListener(listener);
        rightOutAnimation = AnimationUtils.loadAnimation(this, R.anim.right_out);
        rightOutAnimation.setAnimationListener(listener);

        screenInfo = ScreenInfo.getInstance(this);
        screenInfo.onConfigurationChanged(getResources().getConfiguration(),
                                          this);
        controller = ImeController.attachIme(this);
        InputSettings.keyboardType = preferences.getInt("keyboard",
                                                        InputSettings.keyboardType);
        // A saved keyboard type of 3 is restored as 1.
        InputSettings.keyboardType = 3 == InputSettings.keyboardType ? 1 : InputSettings.keyboardType;
        alterKeyboardFlags = preferences.getInt("alter_keyboard", alterKeyboardFlags);

        inputViewManager = InputViewManager.getInstance();
        inputViewManager.init(this);
        PopupWindowManager.getInstance()
                          .init(getApplicationContext());
        sellarelJni = controller.getJni();
        messageHandler = new ImeMessageHandler(this);
        InputSettings.showIntroduce = preferences.getBoolean("show_introduce",
                                                             InputSettings.showIntroduce);
        // Broadcasts that the service was created.
        Intent intent = new Intent("com.sellarel.input.created");
        sendBroadcast(intent);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.inputmethodservice.InputMethodService#onCreateCandidatesView()
     */
    @Override
    public View onCreateCandidatesView() {
        // No separate candidates view is used; lists are drawn inside the keyboards.
        return null;
    }


    /*
     * (non-Javadoc)
     *
     * @see android.inputmethodservice.InputMethodService#onCreateInputView()
     */
    @Override
    public View onCreateInputView() {
        // Clears buffers, candidates and engine keys, builds the current keyboard's view, then
        // sizes the engine to it.
        resetAll();
        View view = initKeyboardView(inputViewManager.getCurrentView());
        applySettings();
        return view;
    }


    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        // Preferences are saved before the views are destroyed, since savePreferences reads the
        // current keyboard. System.exit ends the whole process.
        super.onDestroy();
        savePreferences();
        if (null != controller) {
            controller.release();
            controller = null;
        }
        leftOutAnimation = null;
        rightOutAnimation = null;
        sellarelJni = null;
        composition = "";
        candidates = null;
        inputViewManager.destroy();
        inputViewManager = null;
        InputSettings.getInstance();
        InputSettings.clearCredentials();
        MixLayoutManager.getInstance()
                        .release();
        System.exit(0);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.inputmethodservice.InputMethodService#onEvaluateInputViewShown()
     */
    @Override
    public boolean onEvaluateInputViewShown() {
        // Returns false only when the hard keyboard is neither absent nor QWERTY and is not
        // reported visible, such as a hidden 12-key keypad; otherwise the soft keyboard is shown.
        Configuration config = getResources().getConfiguration();
        return (config.keyboard == Configuration.KEYBOARD_NOKEYS) ||
               (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) ||
               (config.keyboard == Configuration.KEYBOARD_QWERTY);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.inputmethodservice.InputMethodService#onFinishInput()
     */
    @Override
    public void onFinishInput() {
        super.onFinishInput();
        savePreferences();
        resetInput();
        setCandidatesViewShown(false);
        // A cached hot phrase list is merged once and then dropped.
        if (UserAccount.cachedHotList != null) {
            syncHotPhrases(UserAccount.cachedHotList);
            UserAccount.cachedHotList = null;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.inputmethodservice.InputMethodService#onFinishInputView(boolean)
     */
    @Override
    public void onFinishInputView(boolean finishingInput) {
        controller.destroyViews();
        inputViewManager.onConfigChanged();
        super.onFinishInputView(finishingInput);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.inputmethodservice.AbstractInputMethodService#onInitializeInterface()
     */
    @Override
    public void onInitializeInterface() {
        inputViewManager.refreshInputView();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.inputmethodservice.InputMethodService#onKeyDown(int,
     * android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the view shown and the keyboard not in English mode, hardware keys are handled
        // here; a hidden view or English mode leaves every key to the framework.
        boolean consumed;
        BaseKeyboard keyboard = inputViewManager.getCurrentView();
        if (!isInputViewShown()) {
            consumed = super.onKeyDown(keyCode, event);
        } else if (keyboard.isEnglishMode()) {
            consumed = super.onKeyDown(keyCode, event);
        } else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_ESCAPE:
                    if (isInputViewShown()) {
                        // On the candidate table, Back returns directly to its sub keyboard, or to
                        // the saved keyboard when there is none, and resets input.
                        if (6 == keyboard.getKeyboardType()) {
                            BaseKeyboard subKeyboard = keyboard.getSubKeyboard();
                            enterKeyboardDirectly(null == subKeyboard ?
                                                  inputViewManager.viewAt(InputSettings.keyboardType) : subKeyboard);
                            refreshInputState();
                            return true;
                        }
                        // With nothing pending, Back first dismisses TextPicManager popups while its
                        // input or more popup is showing, and hides the keyboard only otherwise.
                        if ((composition.length() <= 0) &&
                            !keyboard.hasCandidates()) {
                            if (controller.isTextPicShowing()) {
                                controller.resetState();
                                TextPicManager.getInstance(this)
                                              .dismissPopups();
                                return true;
                            }
                            hideKeyboard();
                            return true;
                        }
                        // With composition or a list pending, Back only clears them and sets
                        // firstInput again.
                        resetAll();
                        keyboard.onInputCleared();
                        firstInput = true;
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Arrow keys move within a shown list. With no list but composition pending
                    // they are consumed, so the editor's cursor does not move.
                    if (keyboard.hasCandidates()) {
                        keyboard.handleArrowKey(keyCode);
                        return true;
                    }
                    if (0 < sellarelJni.compbuffer.length()) {
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_SPACE:
                    // Shift+Space toggles language, Alt+Space expands or collapses keyboard 9's
                    // list, and plain Space commits through commitCandidate.
                    if (event.isShiftPressed()) {
                        toggleLanguage();
                        return true;
                    }
                    if (event.isAltPressed()) {
                        if (9 == keyboard.getKeyboardType()) {
                            ((CandidateKeyboard) keyboard).toggleExpanded();
                        }
                        return true;
                    }
                    commitCandidate(" ");
                    return true;
                case KeyEvent.KEYCODE_ENTER:
                    handleEnter();
                    return true;
                case KeyEvent.KEYCODE_DEL:
                    handleDelete();
                    return true;
                default: {
                    int unicode = event.getUnicodeChar();
                    boolean upperCase = (unicode >= 'A') && (unicode <= 'Z');
                    boolean lowerCase = (unicode >= 'a') && (unicode <= 'z');
                    if ((unicode >= '0') && (unicode <= '9')) {
                        if (keyboard.hasCandidates()) {
                            // The digit picks a candidate by key code, so KEYCODE_1 gives index 0
                            // and KEYCODE_3 gives index 2. An empty candidate resets everything
                            // and passes the key on to the framework.
                            String candidate = keyboard.getCandidate(keyCode -
                                                                     KeyEvent.KEYCODE_1);
                            if (0 == candidate.length()) {
                                resetAll();
                                break;
                            }
                            // On an expanded keyboard 9 the pick goes through commitCandidate;
                            // otherwise it goes through commitComposition.
                            if ((9 == keyboard.getKeyboardType()) &&
                                ((CandidateKeyboard) keyboard)
                                    .isExpanded()) {
                                commitCandidate(candidate);
                                // ends the pending selection, as a tap on the list does
                                ((CandidateKeyboard) keyboard).toggleExpanded();
                            } else {
                                commitComposition(candidate);
                            }
                            return true;
                        }
                        break;
                    }
                    if (lowerCase || upperCase) {
                        if (upperCase) {
                            upperCaseTyped = true;
                        }
                        PunctuationMapper mapper = PunctuationMapper.getInstance();
                        // A letter is sent only when the mapper returns an index other than -4097;
                        // otherwise the key passes to the framework.
                        int charset = mapper.mapCharsetIndex(keyCode);
                        if (-4097 != charset) {
                            controller.sendMessage(charset, null);
                            return true;
                        }
                        break;
                    }
                    if ((unicode >= '!') && (unicode <= '~')) {
                        // match punctuation
                        String punctuation = String.valueOf((char) unicode);
                        // Printable ASCII from '!' to '~' is sent as id 0 with the character. When
                        // m_inputID is 1, PunctuationMapper converts it first.
                        if (1 == sellarelJni.m_inputID) {
                            punctuation = PunctuationMapper.getInstance()
                                                           .convertPunctuation(punctuation);
                        }
                        controller.sendMessage(0, punctuation);
                        return true;
                    }
                    break;
                }
            }
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.inputmethodservice.InputMethodService#onKeyUp(int,
     * android.view.KeyEvent)
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // While the view is shown, the up events of Alt, Shift and Enter are consumed and
        // upperCaseTyped stays set for them; any other up event clears it.
        if (isInputViewShown()) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_ALT_LEFT:
                case KeyEvent.KEYCODE_ALT_RIGHT:
                case KeyEvent.KEYCODE_SHIFT_LEFT:
                case KeyEvent.KEYCODE_SHIFT_RIGHT:
                case KeyEvent.KEYCODE_ENTER:
                    return true;
                default:
                    break;
            }
        }
        upperCaseTyped = false;
        return super.onKeyUp(keyCode, event);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.inputmethodservice.InputMethodService#onStartInput(android.view
     * .inputmethod.EditorInfo, boolean)
     */
    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        // Class and variation are masked together, so the number and phone cases match only with
        // no variation bits. URI, email and password text fields get the symbol type, and
        // everything else gets normal.
        switch (attribute.inputType & (EditorInfo.TYPE_MASK_CLASS | EditorInfo.TYPE_MASK_VARIATION)) {
            case EditorInfo.TYPE_CLASS_NUMBER:
            case EditorInfo.TYPE_CLASS_PHONE: {
                editorKeyboardType = KeyboardType.number;
                break;
            }
            case EditorInfo.TYPE_TEXT_VARIATION_URI:
            case EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_URI:
            case EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
            case EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD:
            case EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD: {
                editorKeyboardType = KeyboardType.symbol;
                break;
            }
            default:
                editorKeyboardType = KeyboardType.normal;
                break;
        }
        // Engine settings are reloaded from InputSettings on every start.
        sellarelJni.Setting(sellarelJni.m_option_maxLen, InputSettings.fuzzySetting,
                           InputSettings.pinyinSetting);
        // Install reports and hot list fetches run only for a fresh start, not when the same
        // editor restarts.
        if (!restarting) {
            UserAccount.getInstance(this).reportInstallIfDue();
            UserAccount.getInstance(this).fetchHotListIfDue();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.inputmethodservice.InputMethodService#onStartInputView(android.
     * view.inputmethod.EditorInfo, boolean)
     */
    @Override
    public void onStartInputView(EditorInfo attribute, boolean restarting) {
        super.onStartInputView(attribute, restarting);

        Configuration config = getResources().getConfiguration();
        // A QWERTY device counts as having a hard keyboard even when it is hidden.
        hardKeyboardShown = (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO)
                            | (config.keyboard == Configuration.KEYBOARD_QWERTY);
        BaseKeyboard curInput = inputViewManager.getCurrentView();
        // A hard keyboard with the physical candidate bar setting gets keyboard 9. Otherwise
        // normal editors restore the saved keyboard when the current one lacks a candidate bar, or
        // switch to English when bit 2 says English was last active. Number editors get keyboard
        // 7, and symbol editors get keyboard 8 with shift turned off.
        if (hardKeyboardShown && InputSettings.enablePhysicalCandidateBar) {
            BaseKeyboard candidateKeyboard = inputViewManager.viewAt(9);
            enterKeyboardDirectly(candidateKeyboard);
        } else {
            switch (editorKeyboardType) {
                case normal: {
                    if (!curInput.hasCandidateBar()) {
                        int index = InputSettings.keyboardType;
                        BaseKeyboard savedKeyboard = inputViewManager
                                .viewAt(index);
                        enterKeyboardDirectly(savedKeyboard);
                    } else if (curInput.isPinyinMode()) {
                        if (0 < (alterKeyboardFlags & 0x04)) {
                            toggleLanguage();
                        }
                    }
                    break;
                }
                case number: {
                    if (7 != curInput.getKeyboardType()) {
                        BaseKeyboard numberKeyboard = inputViewManager
                                .viewAt(7);
                        enterKeyboardDirectly(numberKeyboard);
                    }
                    break;
                }
                case symbol: {
                    BaseKeyboard latinKeyboard = inputViewManager
                            .viewAt(8);
                    if (KeyboardMode.shiftMode == latinKeyboard.getMode()) {
                        latinKeyboard.toggleShift();
                    }
                    if (8 != curInput.getKeyboardType()) {
                        enterKeyboardDirectly(latinKeyboard);
                    }
                    break;
                }
                default:
                    break;
            }
        }
        refreshInputState();
        if (!restarting) {
            AppUpdater updater = AppUpdater.getInstance(this);
            updater.checkUpdateIfDue();
        }
        // curInput is the keyboard that was current on entry, captured before any switch above.
        curInput.onRestartInput(attribute);
        // show the introduce activity if needed
        if (InputSettings.showIntroduce) {
            Intent intent = new Intent();
            intent.setClass(this, IntroduceActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.inputmethodservice.InputMethodService#onUpdateSelection(int, int, int, int, int, int)
     */
    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart,
                                  int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        // A selection change this service did not cause (the user tapped elsewhere) drops the
        // current input. The reports of its own changes arrive together; the flag is cleared after them.
        if (!committedFlag) {
            resetInput();
        } else {
            messageHandler.post(() -> committedFlag = false);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.inputmethodservice.InputMethodService#setInputView(android.view.View)
     */
    @Override
    public void setInputView(View view) {
        // Every view change passes through here, so the current keyboard's height is adjusted
        // after each install.
        super.setInputView(view);
        inputViewManager.getCurrentView()
                        .adjustHeight();
    }
}
