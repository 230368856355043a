/*
 * Runs a candidate bar that shows either an icons layout or a candidates layout, with previous and
 * next page keys and a key whose icon follows the pinyin mode. onInit must run before the other
 * methods, because it finds these child views and gives candidateView a bar listener.
 * showCandidates moves to the candidates layout at page 0 and refreshes the page keys, and reset
 * returns to the icons. selectionPending records that the list came through setPendingCandidates,
 * and toggleSymbols reads it to decide whether to open the punctuation list or close it.
 */
package com.sellarel.input.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sellarel.input.R;
import com.sellarel.input.keyboard.KeyboardMode;
import com.sellarel.input.supporter.ImeController;
import com.sellarel.input.supporter.SymbolTable;

public class CandidatesBar extends BaseCandidates
{
    private LinearLayout iconsLayout = null;
    private LinearLayout candidatesLayout = null;

    private Key nextPageKey = null;
    private Key previousPageKey = null;
    private Key switchPinyinKey = null;

    /**
     * Set only by setPendingCandidates. Every showCandidates call and finishSelection clear it, and
     * reset leaves it unchanged.
     */
    boolean selectionPending = false;

    public CandidatesBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public final void setClickListeners(ViewGroup container, OnClickListener listener)
    {
        int n = container.getChildCount();
        for (int i = 0; i < n; i++)
        {
            View child = container.getChildAt(i);
            if (child instanceof ViewGroup)
            {
                setClickListeners((ViewGroup)child, listener);
            }
            else if (child instanceof Key)
            {
                child.setOnClickListener(listener);
            }
        }
    }

    /**
     * Picks the pinyin icon only for pinyinMode; every other mode, null included, gets the abc
     * icon. Needs onInit first, since switchPinyinKey is looked up there.
     */
    public final void onLanguageChanged(KeyboardMode mode)
    {
        if (KeyboardMode.pinyinMode == mode)
        {
            switchPinyinKey.setIconResource(R.drawable.bar_pin);
        }
        else
        {
            switchPinyinKey.setIconResource(R.drawable.bar_abc);
        }
    }

    @Override
    public final void onInit(ImeController imeController)
    {
        super.onInit(imeController);

        if (null != candidateView)
        {
            candidateView.prepareForBar();
            candidateView.initLayout();
        }

        iconsLayout = findViewById(R.id.candbar_icons);
        candidatesLayout = findViewById(R.id.candbar_candidates);

        nextPageKey = findViewById(R.id.candbar_btn_next_page);
        previousPageKey = findViewById(R.id.candbar_btn_previous_page);
        switchPinyinKey = findViewById(R.id.candbar_btn_switch_pinyin);

        candidateView.setListener(new CandidatesBarListener(this));
    }

    @Override
    public final void showCandidates(String[] candidateList)
    {
        super.showCandidates(candidateList);

        iconsLayout.setVisibility(View.INVISIBLE);
        candidatesLayout.setVisibility(View.VISIBLE);

        // Each new list starts at page 0, which makes updatePageButtons disable the previous page
        // key.
        this.pageIndex = 0;
        // This is cleared even when the call comes from setPendingCandidates, which is why that
        // method sets the flag only after this returns.
        this.selectionPending = false;

        updatePageButtons();
    }

    @Override
    public final void reset()
    {
        hasCandidates = false;
        candidateView.clearItems();

        iconsLayout.setVisibility(View.VISIBLE);
        candidatesLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void hideCandidates()
    {
        // Goes through reset, so a pending flag survives hiding, and the next toggleSymbols closes
        // the list rather than opening it.
        reset();
    }

    /**
     * Ends a pending selection; the bar returns to its icons.
     */
    public final void finishSelection()
    {
        selectionPending = false;
        reset();
    }

    /**
     * Shows the punctuation list, or closes a pending list.
     */
    public final void toggleSymbols()
    {
        // Trace: with nothing pending, showDefaultCandidates shows the punctuation table through
        // setPendingCandidates and sets the flag. The next call sees the flag set, and
        // finishSelection clears it and brings the icons back.
        if (selectionPending)
        {
            finishSelection();
        }
        else
        {
            showDefaultCandidates();
        }
    }

    public final void showPendingCandidates(String[] candidateList)
    {
        setPendingCandidates(candidateList);
    }

    public final void setPendingCandidates(String[] candidateList)
    {
        showCandidates(candidateList);
        selectionPending = true;
    }

    @Override
    protected final void updatePageButtons()
    {
        // Both keys start enabled and each is then turned off by its own test: page 0 disables
        // previous and reachedEnd disables next. A single-page list at page 0 with reachedEnd set
        // therefore leaves both disabled.
        nextPageKey.setEnabled(true);
        previousPageKey.setEnabled(true);

        if (this.pageIndex == 0)
            previousPageKey.setEnabled(false);

        if (this.reachedEnd)
            nextPageKey.setEnabled(false);
    }

    public final void showDefaultCandidates()
    {
        setPendingCandidates(SymbolTable.chinesePunctuation);
    }

    public final boolean isSelectionPending()
    {
        return selectionPending;
    }
}
