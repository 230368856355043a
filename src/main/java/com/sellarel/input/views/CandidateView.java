package com.sellarel.input.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sellarel.input.R;
import com.sellarel.input.supporter.SkinManager;

import java.util.List;

/**
 * A view displays constructed candidates with given selector and line
 * drawables.
 *
 */
public class CandidateView extends View {
    /**
     * Public so BaseCandidates measures with the same paints it draws with, keeping page widths
     * and drawing in step.
     */
    public Paint textPaint;
    public Paint footnotePaint;
    private Paint hintPaint;

    /** horizontal padding on each side of a candidate */
    public static int padding = 16;
    /** true while the view is being pressed */
    private boolean pressed = false;

    CandidateSelectListener listener = null;
    private CandidateList candidateList = null;

    private Drawable selectDrawable;
    private Drawable lineDrawable;
    /** if need to show numbers before candidates */
    private boolean showNumbers = false;
    /** index of candidate which is being touched */
    private int selectedIndex = -1;
    /**
     * x coordinate of point being touched on the screen
     */
    private int touchX = -1;
    /**
     * True if needs to show line at left edge of candidate string, false
     * otherwise
     */
    private boolean showLeftLine = false;
    /** text drawn faintly behind the candidates with hintPaint; empty for none */
    private String hintText = "";

    public CandidateView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources resources = context.getResources();

        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(resources.getDimensionPixelSize(R.dimen.candidate_font_height));

        footnotePaint = new Paint();
        footnotePaint.setColor(Color.GRAY);
        footnotePaint.setAntiAlias(true);
        footnotePaint.setTextSize(resources.getDimensionPixelSize(R.dimen.candidate_footnote_height));

        hintPaint = new Paint();
        hintPaint.setColor(resources.getColor(R.color.grey));
        // Alpha is set after setColor because setColor replaces the alpha too; 80 of 255.
        hintPaint.setAlpha(80);
        hintPaint.setAntiAlias(true);
        hintPaint.setTextSize(resources.getDimensionPixelSize(R.dimen.candidate_hint_height));

        // The selection background follows the skin; the separator line comes from plain
        // resources.
        selectDrawable = SkinManager.getInstance(getContext()).getSkinDrawable(R.drawable.bg_cand_select);
        lineDrawable = resources.getDrawable(R.drawable.candidate_line);

        setHorizontalFadingEdgeEnabled(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
    }

    /**
     * Static, so it changes spacing for every instance; set it before candidates are laid out.
     */
    public static void setCandidatePadding(int value) {
        padding = value;
    }


    /** Mark the candidate at the touched x coordinate as being touched. */
    private void updateSelectionAtTouch() {
        if (candidateList == null || candidateList.items.size() == 0) {
            return;
        }
        // A touch past the last slot leaves the index at -1.
        selectedIndex = -1;
        int index = 0;
        float start = 0;
        float end = 0;
        // Each slot spans width + 2 * padding, the same geometry as onDraw; e.g. widths 40
        // and 60 with padding 10 give [0,60) and [60,140), so x 60 hits index 1.
        for (Candidate candidate : (List<Candidate>) candidateList.items) {
            ++index;
            end = start + (candidate.width + 2 * candidateList.padding);
            if (touchX >= start && touchX < end) {
                selectedIndex = index - 1;
                return;
            }
            start = end;
        }
    }

    /** Restore the status of this view. */
    public final void clearState() {
        pressed = false;
        touchX = -1;
        selectedIndex = -1;
        invalidate();
    }

    /**
     * Set a candidates list to fill the view.
     */
    public final void setCandidateList(CandidateList list) {
        candidateList = list;
        resetSelection();
    }

    /**
     * Set the candidate selection listener.
     */
    public final void setListener(CandidateSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Mark the given text as selected.
     */
    public final void select(String text) {
        // text must be non-null; the result is -1 when it isn't found in the list and 0 when no
        // list is set.
        touchX = -1;
        int pos = 0;
        if (candidateList != null) {
            if (candidateList.items != null && candidateList.items.size() != 0) {
                for (int i = 0; i < candidateList.items.size(); ++i) {
                    if (text.equals(((Candidate) candidateList.items.get(i)).word)) {
                        selectedIndex = i;
                        invalidate();
                        return;
                    }
                }
            }
            pos = -1;
        }
        selectedIndex = pos;
        invalidate();
    }

    /** Mark the first candidate as highlighted. */
    public final void resetSelection() {
        // Throws if no list has been set, because items is read through candidateList.
        touchX = -1;
        candidateList.items.size();
        selectedIndex = 0;
        invalidate();
    }

    /**
     * Clear the candidates list.
     */
    public final void clearItems() {
        if (candidateList != null) {
            // Clears the page object in place, which is the same one BaseCandidates keeps in its
            // page list.
            candidateList.items.clear();
        }
    }

    /** Clear the candidates list and the touch state, e.g. after a pick. */
    public final void reset() {
        clearItems();
        clearState();
    }

    /** Set up the candidate row beside page keys: a line marks its left edge. */
    public final void initLayout() {
        enableLeftLine();
    }

    /** Set up for the hardware keyboard's bar, where digits pick candidates by position. */
    public final void prepareForBar() {
        enableNumbers();
    }

    /** Show the given text faintly at the right end of a row with candidates; empty shows none. */
    public final void showHintText(String text) {
        hintText = text;
        invalidate();
    }

    /** Show numbers for candidates. */
    public final void enableNumbers() {
        showNumbers = true;
    }

    /**
     * Get if the numbers are shown or not.
     */
    public final boolean isShowingNumbers() {
        return showNumbers;
    }

    /** Mark previous item as highlighted. */
    public final void selectPrevious() {
        // Wraps to the last item; on an empty list this gives -1.
        --selectedIndex;
        if (selectedIndex < 0) {
            selectedIndex = candidateList.items.size() - 1;
        }
        invalidate();
    }

    /** Mark next item as highlighted. */
    public final void selectNext() {
        // Wraps back to the first item.
        ++selectedIndex;
        if (selectedIndex >= candidateList.items.size()) {
            selectedIndex = 0;
        }
        invalidate();
    }

    /** Get current selected candidate string. */
    public final String getSelectedText() {
        // Returns "" for any index outside the current page.
        return selectedIndex >= 0 && selectedIndex < candidateList.items.size() ?
                candidateList.getCandidate(selectedIndex)
                : "";
    }

    /** Show a line on the left edge. */
    public final void enableLeftLine() {
        showLeftLine = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (candidateList == null || candidateList.items.size() == 0) {
            return;
        }
        // The hint is drawn before the words, so they draw over it.
        if (canvas != null && hintText != null && hintText.length() > 0) {
            float hintY = (getHeight() - hintPaint.getTextSize()) / 2.0f - hintPaint.ascent();
            canvas.drawText(hintText, getWidth() - hintPaint.measureText(hintText) - padding, hintY, hintPaint);
        }
        int height = getHeight();
        // vertical start position for text
        int y = (int) ((height - textPaint.getTextSize()) / 2.0f - textPaint.ascent());
        int index = 0;
        float start = 0;
        float end = 0;
        for (Candidate candidate : (List<Candidate>) candidateList.items) {
            ++index;
            end = start + (candidate.width + 2 * candidateList.padding);
            if (index - 1 == selectedIndex) {
                // The background appears only when the skin enables highlighting or while pressed;
                // the selected word's colour changes either way.
                if (canvas != null && (SkinManager.candidateTextHighlight | pressed)) {
                    // Ends 2px short so the separator drawn at end - 2 covers the gap.
                    selectDrawable.setBounds((int) start, 0, (int) (end - 2), height);
                    selectDrawable.draw(canvas);
                }
                textPaint.setColor(SkinManager.textHighlightColor);
            } else {
                textPaint.setColor(Color.BLACK);
            }
            if (canvas != null) {
                if (showNumbers) {
                    String footnote = String.valueOf(index);
                    float footnoteWidth = footnotePaint.measureText(footnote);
                    canvas.drawText(footnote, candidateList.padding + start, y, footnotePaint);
                    // The word starts after the footnote width plus 5px, the same extra width
                    // BaseCandidates reserved.
                    canvas.drawText(candidate.word, candidateList.padding + start + footnoteWidth + 5, y, textPaint);
                } else {
                    canvas.drawText(candidate.word, candidateList.padding + start, y, textPaint);
                }
                if (showLeftLine && 1 == index) {
                    lineDrawable.setBounds((int) start, 0, (int) (lineDrawable.getIntrinsicWidth() + start), height);
                    lineDrawable.draw(canvas);
                }
                // A separator is drawn after every candidate, the last one included.
                lineDrawable.setBounds((int) (end - 2), 0, (int) (end + lineDrawable.getIntrinsicWidth() - 2), height);
                lineDrawable.draw(canvas);
            }
            start = end;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Stored before the switch so updateSelectionAtTouch reads this event's x.
        touchX = (int) event.getX();
        int y = (int) event.getY();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            pressed = true;
            updateSelectionAtTouch();
            break;
        case MotionEvent.ACTION_UP:
            pressed = false;
            updateSelectionAtTouch();
            if (candidateList != null) {
                // A release counts as a pick only inside the view's height and on a candidate;
                // otherwise selection returns to the first item.
                if (y > 0 && y < getHeight() && selectedIndex >= 0 && selectedIndex < candidateList.items.size()) {
                    String text = candidateList.getCandidate(selectedIndex);
                    if (listener != null) {
                        listener.onSelected(text);
                    }
                } else {
                    selectedIndex = 0;
                    touchX = -1;
                }
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (y > 0 && y <= getHeight()) {
                updateSelectionAtTouch();
            } else {
                selectedIndex = 0;
                touchX = -1;
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            // Cancel clears pressed state and selection without picking anything.
            clearState();
            break;
        default:
            break;
        }
        if (selectedIndex >= 0) {
            invalidate();
        }
        // Every event is consumed, so this view receives the whole gesture.
        return true;
    }
}
