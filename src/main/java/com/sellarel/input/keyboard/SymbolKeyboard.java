package com.sellarel.input.keyboard;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellarel.input.SellarelIme;
import com.sellarel.input.R;
import com.sellarel.input.settings.ScreenInfo;
import com.sellarel.input.supporter.SymbolTable;
import com.sellarel.input.views.AnimatorLayout;
import com.sellarel.input.views.Key;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Symbol keyboard: swipeable groups of category keys above a paged symbol table of 4 rows by 4
 * columns, whose pages are built only as the user pages down.
 */
public final class SymbolKeyboard extends BaseKeyboard {
    // Current displaying symbols.
    String[] symbols = null;
    // Second column touch listener and category click listener.
    private SymbolKeyTouchListener column2Listener = null;
    private CategoryClickListener categoryClickListener = null;
    private PopupWindow backHintPopup = null;
    /**
     * The back-key hint is shown at most once per instance; onShowHint clears this after showing
     * it.
     */
    private boolean backHintPending = true;
    // Navigation buttons
    Key upButton = null;
    Key downButton = null;
    // Displaying containers.
    AnimatorLayout categoryAnimator = null;
    AnimatorLayout symbolTable = null;
    // Fields for paging the symbol table.
    private Paint textPaint = new Paint();
    /**
     * True once the page just laid out holds the last symbol; it disables the down button.
     */
    boolean lastPageReached = false;
    /**
     * Cells of the page being laid out; rebuilt by layoutSymbols and consumed by getOrCreatePage.
     */
    private List rows = new ArrayList();
    /**
     * Index of the next symbol not yet placed on a page; equals symbols.length once all are
     * placed.
     */
    int symbolIndex = 0;
    /**
     * Zero until the symbol table's first layout pass; layoutSymbols does nothing while it is
     * zero.
     */
    int keyWidth = 0;
    int rowHeight = 0;
    /**
     * Index of the shown page among the symbol table's children; -1 until resetPages runs.
     */
    int pageIndex = -1;
    // Helpers
    Animation[] animations = new Animation[8];
    private View.OnClickListener keyClickListener;
    SymbolHandler messageHandler;

    /* Constructor */
    public SymbolKeyboard(SellarelIme ime) {
        super(ime);
        symbols = SymbolTable.asciiPunctuation;
    }

    /* Set the category click listener on all keys in the container. */
    /* The second column is handled separately, so it is not included */
    /* in this method.                                                */
    private void setClickListeners(ViewGroup containerView) {
        // Recurses into nested groups so every Key below the container gets the listener.
        int numberOfChildren = containerView.getChildCount();
        for (int i = 0; i < numberOfChildren; i++) {
            View childView = containerView.getChildAt(i);
            if (childView instanceof ViewGroup) {
                setClickListeners((ViewGroup)childView);
            } else if (childView instanceof Key) {
                (childView).setOnClickListener(categoryClickListener);
            }
        }
    }

    /* Handle the category selection. */
    private void selectCategory(ViewGroup container, int id) {
        // An unknown id keeps the current symbols, but keys are still re-highlighted and pages
        // rebuilt.
        switch (id) {
        case R.id.symbol_btn_symbol:
            symbols = SymbolTable.asciiPunctuation;
            break;
        case R.id.symbol_btn_expression:
            symbols = SymbolTable.emoticons;
            break;
        case R.id.symbol_btn_urls:
            symbols = SymbolTable.urlSuffixes;
            break;
        case R.id.symbol_btn_math:
            symbols = SymbolTable.mathSymbols;
            break;
        case R.id.symbol_btn_greece:
            symbols = SymbolTable.greekLetters;
            break;
        case R.id.symbol_btn_sequence_number:
            symbols = SymbolTable.circledNumbers;
            break;
        case R.id.symbol_btn_graphs:
            symbols = SymbolTable.geometricShapes;
            break;
        case R.id.symbol_btn_punctuation:
            symbols = SymbolTable.chinesePunctuation;
            break;
        case R.id.symbol_btn_pinyin:
            symbols = SymbolTable.pinyinVowels;
            break;
        default:
            break;
        }

        // Highlight the selected category key and enable the others.
        int numberOfChildren = container.getChildCount();
        for (int i = 0; i < numberOfChildren; i++) {
            // Every direct child of the container must be a Key or this cast throws.
            Key keyEntity = (Key) container.getChildAt(i);

            if (keyEntity.getId() == id) {
                // The selected key turns red and is disabled so it cannot be picked again while
                // active.
                keyEntity.setTextColor(Color.RED);
                keyEntity.setEnabled(false);
            } else {
                keyEntity.setTextColor(Color.BLACK);
                keyEntity.setEnabled(true);
            }
        }

        resetPages();
    }

    /* Reset all pages. */
    final void resetPages() {
        // Reset internal state.
        pageIndex = 0;
        symbolIndex = 0;

        // Drop the old pages and create the first one.
        symbolTable.removeAllViews();
        layoutSymbols();
        symbolTable.addView(getOrCreatePage());
        // Message 1 refreshes the up and down buttons for the first page.
        messageHandler.sendEmptyMessage(1);
    }

    /* Select current category. */
    final void selectCurrentCategory() {
        View currentView = categoryAnimator.getCurrentView();
        if (currentView instanceof ViewGroup) {
            ViewGroup container = (ViewGroup)currentView;
            View childView = container.getChildAt(0);
            // The first key of the shown group decides the category.
            selectCategory(container, childView.getId());
        }
    }

    /* Layout the symbols of the next page in rows. This layout must */
    /* sync with the reverse layout (named: getOrCreatePage).        */
    final void layoutSymbols() {
        // Symbol table not loaded yet, can not initialize the layout.
        if (0 == keyWidth) {
            return;
        }

        rows.clear();

        // Dummy predecessor for the first cell; its span is already the maximum of 4.
        CandidateCell lastCell = new CandidateCell();
        lastCell.span = 4;

        CandidateCell newCell = new CandidateCell();
        newCell.newRow = true;
        // numberOfRows counts rows on this page, at most 4; freeColumns is the free columns left in
        // the current row.
        int numberOfRows = 1, freeColumns = 4;
        while (symbolIndex < symbols.length) {
            String symbol = symbols[symbolIndex];

            if (null == symbol) {
                // A null entry ends the page early; symbolIndex stays on it, so later calls stop
                // there too.
                return;
            }

            int candidateSpan = 1;
            // Proportionally layout the special "string" candidate.
            if (symbol.length() > 2) {
                // Longer symbols take enough columns for their measured width plus 12 px; e.g.
                // width 150 with keyWidth 60 gives 162/60 + 1 = 3 columns, capped at 4 below.
                candidateSpan = (int)((textPaint.measureText(symbol)+12)/keyWidth) + 1;
            }
            candidateSpan = (candidateSpan > 4) ? 4 : candidateSpan;

            // Assign the span value and open new row if necessary.
            newCell.text = symbol;
            newCell.span = candidateSpan;

            // Overflow to new line.
            if (candidateSpan > freeColumns) {
                newCell.gap = (4 - candidateSpan < 0)? 0 : 4 - candidateSpan;
                lastCell.span += lastCell.gap;
                lastCell.span = (lastCell.span > 4) ? 4 : lastCell.span;

                // Count the rows and stop when the page is full.
                numberOfRows += 1;
                // A fifth row would not fit; this cell is not added and symbolIndex stays on it,
                // so the next page starts with it.
                if (numberOfRows > 4) {
                    lastPageReached = false;
                    return;
                }

                // Set as new row.
                newCell.newRow = true;
                freeColumns = 4;
            } else {
                // The gap is the columns left free in the row after this cell.
                newCell.gap = (freeColumns - candidateSpan < 0) ? 0 : freeColumns - candidateSpan;
            }

            // Update matrix.
            rows.add(newCell);

            // An empty symbol array adds no cells and leaves lastPageReached as it was.
            if (symbolIndex == symbols.length-1) {
                lastPageReached = true;
            }

            // Remaining space in the row.
            freeColumns -= candidateSpan;

            // Iterate.
            lastCell = newCell;
            newCell = new CandidateCell();
            symbolIndex++;
        }
    }

    /* Get the page or create one. This method must sync with the reverse */
    /* layout method(layoutSymbols) in order to get correct view.        */
    final View getOrCreatePage() {
        // A page is built from rows only when pageIndex is at or past the child count; otherwise
        // the existing page is returned and rows is ignored.
        final int childCount = symbolTable.getChildCount();

        // We need to create new page for this instance.
        if (pageIndex >= childCount) {
            LinearLayout newPage = new LinearLayout(context);
            newPage.setOrientation(LinearLayout.VERTICAL);
            newPage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                                               ViewGroup.LayoutParams.FILL_PARENT));
            LinearLayout.LayoutParams rowLayoutParams =
            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, rowHeight);

            int horizontalSize = 4;
            // gridPosition counts grid columns used, starting at 1, across the page's 16 cells.
            int gridPosition = 1;
            LinearLayout row = new LinearLayout(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            for (Iterator iter = rows.iterator(); iter.hasNext();) {
                CandidateCell cell = (CandidateCell)iter.next();
                if (cell.newRow) {
                    row = new LinearLayout(context);
                    row.setLayoutParams(rowLayoutParams);
                    newPage.addView(row);
                }

                // Fill in the row with cells.
                final int viewWidth = cell.span * keyWidth + 2 * (cell.span-1);
                gridPosition += cell.span;
                LinearLayout.LayoutParams cellLayoutParams =
                new LinearLayout.LayoutParams(viewWidth, ViewGroup.LayoutParams.FILL_PARENT);
                if (!cell.newRow) {
                    // Every cell but the first in a row gets the 2 px left margin counted in
                    // viewWidth.
                    cellLayoutParams.setMargins(2, 0, 0, 0);
                }

                Key symbol = (Key)inflater.inflate(R.layout.white_key, null);
                String label = cell.text;
                symbol.setUpperCase(true);
                symbol.setLabel(label);

                // Set the margins and append to row.
                symbol.setLayoutParams(cellLayoutParams);
                symbol.setOnClickListener(keyClickListener);
                row.addView(symbol);
            }

            // Occupy the row to the end.
            while (gridPosition <= 16) {
                Key spaceKey = (Key)inflater.inflate(R.layout.white_key, null);
                spaceKey.setEnabled(false);
                spaceKey.setFocusable(false);

                LinearLayout.LayoutParams cellLayoutParams =
                new LinearLayout.LayoutParams(keyWidth, ViewGroup.LayoutParams.FILL_PARENT);
                if (1 == gridPosition % horizontalSize) {
                    row = new LinearLayout(context);
                    row.setLayoutParams(rowLayoutParams);
                    newPage.addView(row);
                } else {
                    cellLayoutParams.setMargins(2, 0, 0, 0);
                }

                spaceKey.setLayoutParams(cellLayoutParams);
                row.addView(spaceKey);
                ++gridPosition;
            }

            // The new page is returned without being added; callers add it to symbolTable.
            return newPage;
        }

        return symbolTable.getChildAt(pageIndex);
    }

    /* Show hint of the keyboard. */
    @Override
    public final void onShowHint() {
        if (!backHintPending) return;

        // The popup is created once and reused; only its size and position are set on each call.
        if (null == backHintPopup) {
            backHintPopup = new PopupWindow(context);
            Resources res = context.getResources();
            backHintPopup.setBackgroundDrawable(res.getDrawable(R.drawable.bg_popup));
            backHintPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            backHintPopup.setFocusable(true);
            TextView hintView = new TextView(context);
            hintView.setText(res.getString(R.string.hint_symbol_keyboard_back));
            final int textSize = 18;
            hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            hintView.setTextColor(Color.BLACK);
            hintView.setGravity(Gravity.CENTER);
            backHintPopup.setContentView(hintView);
        }
        final int pw = ScreenInfo.dpToPx(70.0F);
        final int ph = ScreenInfo.dpToPx(90.0F);
        backHintPopup.setWidth(pw);
        backHintPopup.setHeight(ph);

        // Show the popup window above the back key.
        Key backButton = (Key)containerView.findViewById(R.id.btn_switch_back);
        int[] loc = new int[2];
        backButton.getLocationInWindow(loc);
        // Centres the popup over the back key with its bottom edge on the key's top; e.g. key x
        // 100, width 80, popup 140 wide gives px 70.
        int px = loc[0] + (backButton.getWidth() - pw)/2;
        int py = loc[1] - ph;

        // NO_GRAVITY means px and py are offsets from the window's top-left corner.
        backHintPopup.showAtLocation(backButton, Gravity.NO_GRAVITY, px, py);
        backHintPending = false;
    }

    /** {@inheritDoc} */
    @Override
    public final void createView() {
        containerView = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.keyboard_symbols, null);
        if (containerView != null) {
            // Cache the navigation buttons.
            upButton = (Key)containerView.findViewById(R.id.btn_symbol_up);
            downButton = (Key)containerView.findViewById(R.id.btn_symbol_down);

            // Category items.
            categoryAnimator =
                (AnimatorLayout)containerView.findViewById(R.id.symbol_categories_animator);
            categoryAnimator.setFlingListener(new CategorySwipeListener(this));

            // Handle the second column.
            if (null == column2Listener) {
                column2Listener = new SymbolKeyTouchListener(this);
            }
            ViewGroup column2 = (ViewGroup)containerView.findViewById(R.id.symbol_col2);
            // The second column gets touch listeners rather than the category click listener.
            manager.setKeyTouchListeners(column2, column2Listener);
            // Handle the long click event of the switch back key.
            View back = containerView.findViewById(R.id.btn_switch_back);
            back.setOnLongClickListener(new BackLongClickListener(this));

            if (null == categoryClickListener) {
                categoryClickListener = new CategoryClickListener(this);
            }
            ViewGroup categoriesContainer =
                (ViewGroup)containerView.findViewById(R.id.symbol_line1);
            setClickListeners(categoriesContainer);

            // Get the paint for calculating the layouts.
            final int textSize =
            context.getResources().getDimensionPixelSize(R.dimen.symbol_table_font_size);
            // The paint must use the table's font size so layoutSymbols measures symbols as they
            // are drawn.
            textPaint.setTextSize(textSize);

            // Symbol layout animator.
            symbolTable = (AnimatorLayout)containerView.findViewById(R.id.symbol_table);
            symbolTable.setLayoutListener(new SymbolLayoutListener(this));
            symbolTable.setFlingListener(new TableSwipeListener(this));
            if (null == keyClickListener) {
                keyClickListener = new SymbolKeyClickListener(this);
            }
            //=============Animation part====================//
            animations[0] = AnimationUtils.loadAnimation(context, R.anim.push_up_in);
            animations[1] = AnimationUtils.loadAnimation(context, R.anim.push_up_out);
            animations[2] = AnimationUtils.loadAnimation(context, R.anim.push_down_in);
            animations[3] = AnimationUtils.loadAnimation(context, R.anim.push_down_out);
            animations[4] = AnimationUtils.loadAnimation(context, R.anim.push_right_in);
            animations[5] = AnimationUtils.loadAnimation(context, R.anim.push_right_out);
            animations[6] = AnimationUtils.loadAnimation(context, R.anim.push_left_in);
            animations[7] = AnimationUtils.loadAnimation(context, R.anim.push_left_out);

            // Create handler.
            if (null == messageHandler) {
                messageHandler = new SymbolHandler(this);
            }
            // Must follow the setup of symbolTable and messageHandler, which resetPages uses;
            // keyWidth is still 0 here, so pages are filled only after the first layout sends
            // message 3.
            selectCurrentCategory();
            super.createView();
        }
    }

    /* Get the full grid size of the canonical keyboard. */
    @Override
    public final int[] getFullGridSize() {
        // This keyboard reports no canonical grid size.
        return null;
    }

    @Override
    public final boolean hasCandidateBar() {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public final int getKeyboardType() {
        return 5;
    }

    /* Release the references to ensure GC.      */
    @Override
    public final void release() {
        super.release();

        categoryAnimator = null;
        if (null != symbolTable) {
            symbolTable.removeAllViews();
            symbolTable = null;
        }
        column2Listener = null;
        categoryClickListener = null;
    }

    /* Show the previous page of symbols. */
    final void pageUp() {
        pageIndex--;
        // Already on the first page: clamp without animating.
        if (pageIndex < 0) {
            pageIndex = 0;
            return;
        }

        // Any earlier page cannot be the last one.
        lastPageReached = false;
        symbolTable.setInAnimation(animations[2]);
        symbolTable.setOutAnimation(animations[3]);
        symbolTable.showPrevious();
        messageHandler.sendEmptyMessage(1);
    }

    /* Show the next page of symbols, building it when needed. */
    final void pageDown() {
        int childCount = symbolTable.getChildCount();

        // Last page.
        if (lastPageReached) {
            pageIndex = childCount-1;
        } else {
            pageIndex++;
            // Get a new page.
            if (pageIndex == childCount && !lastPageReached) {
                layoutSymbols();
                symbolTable.addView(getOrCreatePage());
            }

            // Is it the last page?
            if (pageIndex >= childCount-1 &&
                symbolIndex == symbols.length) {
                lastPageReached = true;
            }

            symbolTable.setInAnimation(animations[0]);
            symbolTable.setOutAnimation(animations[1]);
            symbolTable.showNext();
            messageHandler.sendEmptyMessage(1);
        }
    }

    /* Update selected button. */
    public final void selectCategoryById(int resId) {
        // Android resource ids are never 0, so 0 is ignored.
        if (0 == resId) return;

        int childCount = categoryAnimator.getChildCount();
        View childView = null;
        ViewGroup group = null;
        // Searches every category group, not only the shown one, and switches to the group holding
        // the key.
        for (int i = 0; i < childCount; i++) {
            childView = categoryAnimator.getChildAt(i);
            if (!(childView instanceof ViewGroup)) {
                continue;
            } else {
                group = (ViewGroup)childView;
            }

            int symbolCount = group.getChildCount();
            for (int j = 0; j < symbolCount; j++) {
                View aKey = group.getChildAt(j);
                int id = aKey.getId();
                if (id == resId) {
                    selectCategory(group, resId);
                    if (categoryAnimator.getCurrentView() != group) {
                        categoryAnimator.setDisplayedChild(i);
                    }
                    return;
                }
            }
        }
    }
}
