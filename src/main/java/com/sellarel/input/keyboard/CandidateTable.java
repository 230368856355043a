/*
 * Shows recognition candidates as a paged 4 by 4 grid of keys beside a stroke input area, and
 * feeds that area's strokes to the recognizer. showCandidates resets paging, paginate builds one
 * page of CandidateCell records from candidateIndex, and showPage turns the page at pageIndex into
 * rows of Key views. CandidateTouchListener pages through them, and CandidateHandler refreshes the
 * page keys and reloads. Pages are built only when needed, so pages, pageIndex, candidateIndex and
 * lastPage are shared with these helpers and must stay consistent. cellWidth comes from
 * CandidateLayoutListener and must be non-zero before a page can be built.
 */
package com.sellarel.input.keyboard;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;

import com.sellarel.input.SellarelIme;
import com.sellarel.input.R;
import com.sellarel.input.engine.HWReng;
import com.sellarel.input.engine.HW_Glyph;
import com.sellarel.input.settings.ScreenInfo;
import com.sellarel.input.supporter.CandidateSource;
import com.sellarel.input.supporter.InputMode;
import com.sellarel.input.supporter.RecogMode;
import com.sellarel.input.views.CandidatesInTable;
import com.sellarel.input.views.ContainerLayout;
import com.sellarel.input.views.Key;
import com.sellarel.input.views.KeyboardLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CandidateTable extends BaseKeyboard
        implements CandidateSource {
    private ContainerLayout rowContainer         = null;
    KeyboardLayout keyboard            = null;
    private CandidatesInTable   candidatesView      = null;
    private View.OnClickListener     cellClickListener   = null;
    private CandidateTouchListener touchListener        = null;

    private Paint     paint = new Paint();
    /**
     * Candidates being paged; a null entry stops paginate.
     */
    String[]              candidateList;
    /**
     * Built pages, each a List of CandidateCell; positions match pageIndex.
     */
    List                  pages;
    /**
     * Next candidate for paginate to place; equals candidateList.length once all are placed.
     */
    int                   candidateIndex = 0;

    /**
     * Page shown; -1 until a reset sets it to 0.
     */
    int                   pageIndex = -1;
    /**
     * True once the final candidate is on a built page; the handler then disables the down key.
     */
    boolean                   lastPage = false;

    /**
     * Width of one grid column in pixels, set on layout; while it is 0, paginate adds no page.
     */
    int                   cellWidth = 0;

    boolean                   wordMode = false;
    Key                   wordPhraseKey = null;
    Key           upKey;
    Key           downKey;

    /**
     * Read by the back key in CandidateTouchListener.
     */
    boolean                   keepWordMode = false;

    /**
     * Posts page-key refreshes (what 1) and reloads (what 2) to CandidateHandler.
     */
    CandidateHandler              handler;


    public CandidateTable(SellarelIme owner) {
        super(owner);

        pages = new ArrayList();
    }

    // builds the next page (up to 4 rows of 4 columns) from the remaining candidates
    final void paginate() {
        if (cellWidth!=0) {
            float       strWidth;
            List list = new ArrayList();
            // prev starts as a full-width dummy, so widening it at the first row break has no
            // visible effect.
            CandidateCell      prev = new CandidateCell(), cell = new CandidateCell();

            prev.span = 4;

            cell.newRow = true;

            // i counts the rows used on this page and col the columns still free in the current
            // row.
            for (int i = 1, col = 4; candidateIndex<candidateList.length; candidateIndex++) {
                String str = candidateList[candidateIndex];
                int newCol;

                if (str==null)
                    break;

                newCol = 1;

                // Strings of one or two characters take one column; longer ones are measured with
                // 12 pixels of padding. For example, 150 pixels at cellWidth 100 gives 150/100+1 =
                // 2 columns, capped at 4.
                if (str.length()>2) {
                    strWidth = paint.measureText(str);
                    strWidth += 12.0f;
                    newCol = (int) (strWidth/cellWidth) + 1;
                }

                newCol = newCol>4 ? 4 : newCol;

                cell.text = str;
                cell.span = newCol;

                // A cell wider than the free columns starts a new row, and the previous cell is
                // widened by its gap to fill its row. For example, with cellWidth 100, "ab" and
                // "cd" leave 2 columns free, and a 212-pixel string needs 3, so "cd" becomes span
                // 3. A fifth row ends the page and leaves this candidate, uncounted, for the next
                // page.
                if (newCol>col) {
                    cell.gap = 4 - newCol;
                    cell.gap =  cell.gap<0 ? 0 : cell.gap;

                    prev.span += prev.gap;
                    prev.span = prev.span>4 ? 4 : prev.span;

                    i++;

                    if (i>4) {
                        lastPage = false;

                        break;
                    }

                    cell.newRow = true;
                    col = 4;
                } else {
                    // Columns left after this cell; they are only used if the next cell forces a
                    // row break.
                    cell.gap = col - newCol;
                    cell.gap = cell.gap<0 ? 0 : cell.gap;
                }

                list.add(cell);

                // Placing the final array entry marks the end of the candidates.
                if (candidateIndex==candidateList.length-1) {
                    lastPage = true;
                }

                col = col - newCol;

                prev = cell;
                cell = new CandidateCell();
            }

            // The list is added even when empty, for example when no candidate is left.
            pages.add(list);
        }
    }

    final void showPage() {
        // Nothing is drawn when pageIndex has no built page.
        if (pageIndex<pages.size()) {
            List list = (List) pages.get(pageIndex);
            rowContainer.removeAllViews();

            // For example, heights 300 and 60 with density 2 give (300-60-2)/4 = 59 pixels per
            // row.
            int rowHeight = (int) ((ScreenInfo.bottomRowHeight-ScreenInfo.numberRowHeight-ScreenInfo.density)/4.0f);
            LinearLayout.LayoutParams rowLayout = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, rowHeight);
            LinearLayout.LayoutParams cellParams;
            Key               cell;
            LayoutInflater      inflater = LayoutInflater.from(context);
            // Counts grid slots from 1; after the loop it is one past the last slot covered.
            int                 index = 1;
            LinearLayout row = new LinearLayout(context);

            for (Iterator i = list.iterator(); i.hasNext(); ) {
                CandidateCell  info = (CandidateCell) i.next();

                if (info.newRow) {
                    row = new LinearLayout(context);
                    row.setLayoutParams(rowLayout);
                    rowContainer.addView(row);
                }

                // A span of n columns also covers the n-1 two-pixel margins between them, so span
                // 3 at cellWidth 100 is 304 pixels.
                int width = info.span*cellWidth+(info.span-1)*2;
                index += info.span;

                cellParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.FILL_PARENT);

                // Only cells after the first in a row get the 2 pixel left margin.
                if (!info.newRow) {
                    cellParams.setMargins(2, 0, 0, 0);
                }

                cell = (Key) inflater.inflate(R.layout.white_key, null);
                cell.setLabel(info.text);

                // Only full-row cells whose text is wider than the cell switch to 18sp.
                if (4==info.span) {
                    if (paint.measureText(info.text)>width) {
                        cell.setTextSizeSp(18);
                    }
                }

                cell.setLayoutParams(cellParams);
                cell.setOnClickListener(cellClickListener);
                row.addView(cell);
            }

            // fill the rest of the 16 cells with disabled keys
            for (; index<=16; index++) {
                cell = (Key) inflater.inflate(R.layout.white_key, null);
                cell.setEnabled(false);
                cell.setFocusable(false);
                cellParams = new LinearLayout.LayoutParams(cellWidth, LinearLayout.LayoutParams.FILL_PARENT);

                // Slots 1, 5, 9 and 13 open rows; after 6 covered slots, slot 7 continues the
                // second row.
                if (1==index%4) {
                    row = new LinearLayout(context);
                    row.setLayoutParams(rowLayout);
                    rowContainer.addView(row);
                } else {
                    cellParams.setMargins(2, 0, 0, 0);
                }

                cell.setLayoutParams(cellParams);
                row.addView(cell);
            }
        }
    }

    @Override
    public final void createView() {
        LayoutInflater inflater = LayoutInflater.from(context);

        containerView = (ViewGroup) inflater.inflate(R.layout.keyboard_cand_table, null);

        if (containerView!=null) {
            // KeyboardSizeListener resizes the keyboard's touch area on each layout.
            keyboard = (KeyboardLayout) containerView.findViewById(R.id.cand_table_keyboard);
            keyboard.setLayoutListener(new KeyboardSizeListener(this));

            cellClickListener = new CandidateClickListener(this);

            rowContainer = (ContainerLayout) containerView.findViewById(R.id.cand_table);
            // Layout sets cellWidth and queues a reload, so candidates given before the width is
            // known are drawn again once it is.
            rowContainer.setLayoutListener(new CandidateLayoutListener(this));

            // release nulls pages, so a view created again after release needs a fresh list.
            if (null==pages) {
                pages = new ArrayList();
            }

            int fontSize;

            fontSize = context.getResources().getDimensionPixelSize(R.dimen.cand_table_font_size);
            // paginate and showPage measure candidate text with this paint at the table's font
            // size.
            paint.setTextSize(fontSize);

            wordPhraseKey = (Key)  containerView.findViewById(R.id.btn_cand_word_phrase);
            upKey = (Key) containerView.findViewById(R.id.btn_cand_up);
            downKey = (Key) containerView.findViewById(R.id.btn_cand_down);

            // The listener is kept across view recreation until release clears it.
            if (null==touchListener) {
                touchListener = new CandidateTouchListener(this);
            }

            manager.setKeyTouchListeners(containerView, touchListener);
            manager.bindCandidates(this);

            // Only a CandidatesInTable receives hints and the engine type.
            if (candidates instanceof CandidatesInTable) {
                candidatesView = (CandidatesInTable) candidates;
            }

            super.createView();
        }
    }

    @Override
    public final void onStartInput(EditorInfo attribute) {
        super.onStartInput(attribute);

        manager.setCandidateSource(this);

        // Stroke input on the table is off while the sub keyboard is in English mode.
        if (subKeyboard!=null) {
            boolean enabled = !subKeyboard.isEnglishMode();
            keyboard.setInputEnabled(enabled);
        }
    }

    @Override
    public final void release() {
        super.release();

        onReleaseViews();

        pages = null;
        rowContainer = null;
        touchListener = null;
    }

    @Override
    public final int[] getFullGridSize() {
        return null;
    }

    @Override
    public final boolean hasCandidateBar() {
        return false;
    }

    @Override
    public final int getKeyboardType() {
        return 6;
    }

    /**
     * The engine type goes only to a CandidatesInTable; a null array resets the candidates view
     * instead of showing results.
     */
    public final void updateCandidates(EngineType engineType, String[] candidates) {
        if (this.candidates!=null) {
            if (candidatesView!=null) {
                candidatesView.setInputMode(engineType);
            }

            if (candidates!=null) {
                this.candidates.showCandidates(candidates);
            } else {
                this.candidates.reset();
            }
        }
    }

    public final void refreshView() {
        if (candidates!=null) {
            candidates.reset();
        }
    }

    @Override
    public final void showCandidates(String[] result) {
        // No candidates: the grid is filled with disabled keys. pageIndex 0 together with lastPage
        // disables both page keys.
        // The handler is created on the first call.
        if (handler==null) {
            handler = new CandidateHandler(this);
        }
        if (result==null) {
            lastPage = true;
            candidateIndex = 0;
            pageIndex = 0;
            rowContainer.removeAllViews();

            LayoutInflater inflater = LayoutInflater.from(context);
            int       rowHeight = (int) ((ScreenInfo.bottomRowHeight-ScreenInfo.numberRowHeight
                    -ScreenInfo.density)/4.0f);
            LinearLayout.LayoutParams rowLayout = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, rowHeight);
            LinearLayout.LayoutParams cellParams;
            Key               cell;
            LinearLayout row = new LinearLayout(context);

            // Index runs from 0 to 16 and only 1, 5, 9 and 13 open rows added to the container, so
            // 16 disabled keys appear in 4 rows.
            for (int index = 0; index<=16; index++) {
                cell = (Key) inflater.inflate(R.layout.white_key, null);
                cell.setEnabled(false);
                cell.setFocusable(false);
                cellParams = new LinearLayout.LayoutParams(cellWidth, LinearLayout.LayoutParams.FILL_PARENT);

                if (1==index%4) {
                    row = new LinearLayout(context);
                    row.setLayoutParams(rowLayout);
                    rowContainer.addView(row);
                } else cellParams.setMargins(2, 0, 0, 0);

                cell.setLayoutParams(cellParams);
                row.addView(cell);
            }

            handler.sendEmptyMessage(1);
        } else {
            // New results drop all built pages; only the first page is built and shown.
            this.candidateList   = result;
            lastPage = false;
            candidateIndex = 0;
            pageIndex = 0;

            pages.clear();

            paginate();
            showPage();
            handler.sendEmptyMessage(1);
        }
    }

    public final void showHint(String text) {
        candidatesView.showHint(text);
    }

    public final void setWordMode(boolean set) {
        wordMode = set;
    }

    /**
     * Runs on handler message 2 after a layout change and restarts at the first page.
     */
    public final void reloadCandidates() {
        showCandidates(candidateList);
    }

    public final void updateHint(String text) {
        if (candidatesView!=null) {
            candidatesView.setHintText(text);
        }
    }

    /**
     * The icon follows wordMode, so set wordMode before calling this.
     */
    public final void updateWordPhraseKey(boolean enabled) {
        wordPhraseKey.setEnabled(enabled);

        if (wordMode) {
            wordPhraseKey.setIconResource(R.drawable.key_word);
        } else {
            wordPhraseKey.setIconResource(R.drawable.key_phrase);
        }
    }

    @Override
    public final void clearCandidates() {
        // The grid is left empty, unlike showCandidates(null); a later reloadCandidates then shows
        // the disabled grid because the list is null.
        candidateList = null;
        lastPage = true;
        candidateIndex = 0;
        pages.clear();
        pageIndex = 0;

        rowContainer.removeAllViews();
        handler.sendEmptyMessage(1);
    }

    /**
     * In words-only mode the word/phrase key cannot be used.
     */
    public final void setWordOnly(boolean wordOnly) {
        wordPhraseKey.setEnabled(!wordOnly);
    }

    public final void setKeepWordMode(boolean mode) {
        keepWordMode = mode;
    }

    public final boolean hasStrokes() {
        return keyboard.isInputEnabled();
    }

    @Override
    public final boolean supportsGesture() {
        return false;
    }

    @Override
    public final boolean isSpaceEnabled() {
        InputMode mode = manager.getInputMode();

        // Space is available only in input mode hwRegion1.
        return InputMode.hwRegion1==mode;
    }

    /**
     * Appends the table's strokes to the manager's input glyph and chooses the recognition mode
     * from the manager's input mode; each call appends the table glyph again.
     */
    @Override
    public final RecogMode getRecogMode() {
        HW_Glyph               inputGlyph = manager.getHandwritingGlyph();
        InputMode     inputMode = manager.getInputMode();
        RecogMode         recogMode = RecogMode.wordPhraseRecog;
        int                      width = keyboard.getWidth(), height = keyboard.getHeight();
        HW_Glyph            tableGlyph = keyboard.getGlyph();
        HWReng             engine = manager.getRecognizer();

        // Associate and pinyin modes append the table strokes unshifted and pick their own
        // candidate modes.
        if (InputMode.associate==inputMode) {
            inputGlyph.appendGlyph(tableGlyph, 0);

            recogMode = RecogMode.assnCandRecog;
        } else if (InputMode.pinyinInput==inputMode) {
            inputGlyph.appendGlyph(tableGlyph, 0);

            recogMode = RecogMode.pinyinCandRecog;
        } else if (InputMode.hwRegion1==inputMode) {
            HandwritingPhraseKeyboard sub = (HandwritingPhraseKeyboard) subKeyboard;
            int[]      regionSize = sub.getRegionSizes();

            engine.SetRectCount(2);
            engine.SetRect(0, 0, 0, width, height);
            engine.SetRect(1, width, 0, regionSize[0]+width, regionSize[1]);

            inputGlyph.appendGlyph(tableGlyph, 0);
            inputGlyph.appendGlyph(sub.getSecondGlyph(), width);

            manager.regionGlyph.appendGlyph(tableGlyph, 0);
        } else if (InputMode.hwRegion2==inputMode) {
            HandwritingPhraseKeyboard sub = (HandwritingPhraseKeyboard) subKeyboard;
            int[]      regionSize = sub.getRegionSizes();

            // Filled states 1 and 3 recognize the table strokes alone and restart regionGlyph with
            // them. State 2 does the two-region setup, closes the first glyph's stroke and
            // switches the manager to hwRegion1. Any other state appends nothing and keeps
            // wordPhraseRecog.
            if (3==sub.getFilledState() || 1==sub.getFilledState()) {
                recogMode = RecogMode.hwRecogWithUnicode;

                inputGlyph.appendGlyph(tableGlyph, 0);

                manager.regionGlyph.clear();
                manager.regionGlyph.appendGlyph(tableGlyph, 0);
            } else if (2==sub.getFilledState()) {
                engine.SetRectCount(2);
                engine.SetRect(0, 0, 0, width, height);
                engine.SetRect(1, width, 0, regionSize[0]+width, regionSize[1]);

                sub.getFirstGlyph().addStrokeEnd();
                inputGlyph.appendGlyph(tableGlyph, 0);
                inputGlyph.appendGlyph(sub.getSecondGlyph(), width);

                manager.regionGlyph.clear();
                manager.regionGlyph.appendGlyph(tableGlyph, 0);
                manager.setInputMode(InputMode.hwRegion1);
            }
        } else {
            // Every other input mode recognizes the table strokes alone as a word.
            inputGlyph.appendGlyph(keyboard.getGlyph(), 0);

            recogMode = RecogMode.wordRecog;
        }

        return recogMode;
    }

    @Override
    public final void onRecogDone() {
        keyboard.cancelStroke();
    }

    @Override
    public final void onReleaseViews() {
        // Null checks let this run when the views were never created.
        if (keyboard!=null) {
            keyboard.releaseBitmap();
        }

        candidateList = null;
        lastPage = true;
        candidateIndex = 0;
        pageIndex = 0;

        if (rowContainer!=null) {
            rowContainer.removeAllViews();
        }

        if (pages!=null) {
            pages.clear();
        }

        super.onReleaseViews();
    }
}
