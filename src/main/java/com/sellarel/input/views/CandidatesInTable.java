/*
 * Shows candidates in a table with left and right paging keys and a separate hint text view. The
 * constructor registers the object as its own layout listener, so a layout pass that changes
 * bounds posts message 3 to the inherited handler, while showCandidates posts message 1. Text
 * given to setHintText is stored and only reaches candidateView in updatePageButtons while the
 * input mode is pinyin. reset empties that text and disables both paging keys.
 */
package com.sellarel.input.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.sellarel.input.R;
import com.sellarel.input.keyboard.EngineType;
import com.sellarel.input.supporter.ImeController;

public class CandidatesInTable extends BaseCandidates implements LayoutListener
{
    private Key leftKey = null;
    private Key rightKey = null;
    private TextView hintView = null;
    EngineType inputMode = EngineType.word;
    String hintText = "";

    public CandidatesInTable(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setLayoutListener(this);
    }

    public final void setInputMode(EngineType mode)
    {
        this.inputMode = mode;
    }

    @Override
    public final void onInit(ImeController imeController)
    {
        super.onInit(imeController);

        CandidatesTableClickListener iconListener = new CandidatesTableClickListener(this, (byte) 0);
        rightKey = findViewById(R.id.cand_table_btn_right);
        rightKey.setOnClickListener(iconListener);
        leftKey = findViewById(R.id.cand_table_btn_left);
        leftKey.setOnClickListener(iconListener);
        hintView = findViewById(R.id.cand_table_hint);

        candidateView.setListener(new CandidatesTableListener(this));
        candidateView.initLayout();
    }

    public final void setHintText(String text)
    {
        hintText = text;
    }

    @Override
    public final void onLayout2(boolean changed, int l, int t, int r, int b)
    {
        if (changed)
        {
            // Posts only when the bounds changed, so repeated layout passes at the same size post
            // nothing.
            handler.sendEmptyMessage(3);
        }
    }

    @Override
    public final void showCandidates(String[] candidateList)
    {
        super.showCandidates(candidateList);

        if (null != candidateList)
        {
            handler.sendEmptyMessage(1);
            // An empty array still posts message 1 but leaves the hint view as it was; a null list
            // posts nothing.
            if (null != candidateList && candidateList.length > 0)
                hintView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void reset()
    {
        hasCandidates = false;
        hintText = "";
        candidateView.clearItems();

        leftKey.setEnabled(false);
        rightKey.setEnabled(false);
    }

    @Override
    public final void hideCandidates()
    {
        reset();
    }

    public final void showHint(String text)
    {
        // Before onInit hintView is null and the call does nothing; null text hides the view and
        // keeps its old text.
        if (null != hintView)
        {
            if (null == text)
            {
                hintView.setVisibility(View.INVISIBLE);
            }
            else
            {
                hintView.setVisibility(View.VISIBLE);
                hintView.setText(text);
            }
        }
    }

    @Override
    protected final void updatePageButtons()
    {
        rightKey.setEnabled(true);
        leftKey.setEnabled(true);

        // Without an imeController both keys end up disabled, whatever the page or end state.
        if (this.pageIndex == 0 || null == imeController)
            leftKey.setEnabled(false);

        if (this.reachedEnd || null == imeController)
            rightKey.setEnabled(false);

        if (EngineType.pinyin == inputMode)
        {
            candidateView.showHintText(hintText);
        }
    }
}
