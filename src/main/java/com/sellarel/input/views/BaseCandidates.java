package com.sellarel.input.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.cyderio.template.TextPicManager;
import com.sellarel.input.R;
import com.sellarel.input.settings.ScreenInfo;
import com.sellarel.input.supporter.ImeController;
import com.sellarel.input.supporter.SkinManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class of candidates view. Implements the logic of layout candidates
 * according to the content.
 */
public abstract class BaseCandidates extends RelativeLayout {
    private LayoutListener layoutListener = null;

    /**
     * Default candidate view, containing the candidates list
     */
    protected CandidateView candidateView = null;

    protected ImeController imeController = null;
    /**
     * An array of the candidates to layout
     */
    protected String[] candidates = null;
    protected boolean hasCandidates = false;
    /**
     * All the computed candidates lists
     */
    protected List candidateLists = null;
    /**
     * A width of a Chinese character
     */
    private static float hanziWidth = 0.0f;

    /**
     * The index of current processed candidate word
     */
    private int currentIndex = 0;

    /**
     * If all of the candidates are processed, true. false otherwise
     */
    protected boolean reachedEnd = false;

    /**
     * The index of candidate page currently being displayed
     */
    protected int pageIndex = 0;
    protected WeakCandidatesHandler handler = null;

    public BaseCandidates(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Page switches post message 1 through this handler.
        handler = new WeakCandidatesHandler(this);

        setBackgroundDrawable(SkinManager.getInstance(context).getSkinDrawable(R.drawable.bg_candidate));
    }

    /**
     * Set a layout listener.
     */
    public final void setLayoutListener(LayoutListener listener) {
        layoutListener = listener;
    }

    /**
     * Set the text to be displayed, and layout candidates.
     */
    public void showCandidates(String[] list) {
        candidates = list;
        currentIndex = 0;
        pageIndex = 0;
        // Requires onInit to have run; candidateLists is null before that and clear would throw.
        candidateLists.clear();

        // Null or empty input hides the view through the subclass.
        if (list == null || list.length == 0) {
            hasCandidates = false;
            hideCandidates();
        } else {
            // Lays out only the first page; nextPage lays out later pages on demand.
            layoutCandidates();
            // Empty when candidateView has no width yet, in which case the previously shown page
            // stays.
            if (candidateLists.size() > 0) {
                candidateView.setCandidateList((CandidateList) candidateLists.get(0));
            }
            hasCandidates = true;
        }
    }

    /**
     * Layout the default candidate view. The candidates will be divided to
     * several pages, if the content length is greater than the view width. The
     * content is stored in a list, and each page is represented by a
     * CandidateList.
     *
     * @see CandidateList
     */
    private void layoutCandidates() {
        // Continues from currentIndex, so each call builds one page and leaves currentIndex on the
        // first word of the next page.
        final int width = candidateView.getWidth();
        if (width <= 0 || candidates == null) {
            return;
        }

        CandidateList page = new CandidateList();
        float textWidth = 0;
        float viewWidth = 0;
        // sum of the text widths of the candidates added to the page
        float usedWidth = 0;
        // 1-based position of the next candidate on this page, also the footnote number drawn
        // before it.
        int count = 1;
        int amount = candidates.length;
        while (currentIndex < amount) {
            String candidate = candidates[currentIndex];
            if (candidate == null) {
                break;
            }

            // Single characters skip measuring; longer words are measured but never narrower than
            // one hanzi.
            textWidth = hanziWidth;
            if (candidate.length() > 1) {
                textWidth = candidateView.textPaint.measureText(candidate);
            }
            if (textWidth < hanziWidth) {
                textWidth = hanziWidth;
            }
            if (candidateView.isShowingNumbers()) {
                // Footnote width plus a 5px gap, matching the offset CandidateView.onDraw uses
                // before the word.
                textWidth += candidateView.footnotePaint.measureText(String.valueOf(count)) + 5;
            }

            // if a candidate will be over the edge of the view, move the current one to next page
            viewWidth += textWidth + 2 * CandidateView.padding;
            // The candidate doesn't fit, so the page closes without it unless the page is still
            // empty.
            if (viewWidth > width) {
                // Spare width is spread over the two side gaps of each of the count-1 words
                // already placed, e.g. width 480, usedWidth 300, count 4 gives (480-300)/6 = 30.
                float padding = 0;
                if (1 == count) {
                    // count 1 means the very first candidate overflows on its own, so plain
                    // padding is used.
                    padding = CandidateView.padding;
                } else {
                    // fill the view
                    padding = (width - usedWidth) / ((count - 1) * 2);
                }
                page.padding = padding;
                candidateLists.add(page);
                reachedEnd = false;
                // deal with the situation where single candidate is longer than the view width
                if (page.items.size() == 0) {
                    page.add(candidate, textWidth);
                    ++currentIndex;
                    reachedEnd = currentIndex == candidates.length;
                }
                // The page is added already, so the end of the list adds it no second time.
                return;
            } else {
                page.add(candidate, textWidth);
                // True only when the word just added is the last one; that final page is then
                // added after the loop.
                reachedEnd = currentIndex == candidates.length - 1;
                ++count;
                usedWidth += textWidth;
            }
            // Reached only on the path where the candidate fit.
            ++currentIndex;
        }

        // Full pages were added where they closed; only the final partial page is added here.
        if (reachedEnd) {
            // add the last page to layout list
            candidateLists.add(page);
        }
    }

    /**
     * Set the initial parameters of the view. The width of a Chinese character is used as the minimum candidate width.
     */
    public void onInit(ImeController imeController) {
        // Must run after inflation, since it looks up the child view, and before showCandidates.
        candidateView = findViewById(R.id.candidate_view);
        // Padding is static on CandidateView and shared by all instances: 10dp, e.g. 20px at
        // density 2.
        CandidateView.setCandidatePadding((int) (10f * ScreenInfo.density));
        this.imeController = imeController;
        candidateLists = new ArrayList();
        // One CJK character's width is the minimum slot width for any candidate.
        hanziWidth = candidateView.textPaint.measureText("一");
    }

    /**
     * Get currently highlighted candidate string which is displayed in the first candidate view, default one.
     */
    public final String getCurrentText() {
        // Returns "" before onInit.
        return candidateView == null ? ""
                : candidateView.getSelectedText();
    }

    /**
     * Hook for subclasses; empty by default.
     */
    protected void onCandidatesCleared() {
    }

    /**
     * Get the candidate word of given index from the candidate view.
     */
    public final String getCandidateText(int index) {
        // Throws if pageIndex is outside the laid-out pages, e.g. before any page exists.
        return candidateLists == null ? "" : ((CandidateList) candidateLists.get(pageIndex)).getCandidate(index);
    }

    /**
     * Get if the candidate view has any candidate, true for yes, false for no.
     */
    public final boolean hasCandidates() {
        return hasCandidates;
    }

    /**
     * Fix the height to the top padding plus the candidate row height.
     */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Height is forced to top padding plus one number-row height, whatever the parent asks;
        // width passes through.
        super.onMeasure(widthSpec,
                MeasureSpec.makeMeasureSpec(getPaddingTop() + ScreenInfo.numberRowHeight, MeasureSpec.EXACTLY));
    }

    /**
     * Refresh candidates, including layout and drawing.
     */
    public final void refreshCandidates() {
        // Re-lays out the same array from the first page, e.g. after the view width changes.
        showCandidates(candidates);
    }

    /**
     * Mark previous candidate as highlighted.
     */
    public final void selectPrevious() {
        if (candidateView != null) {
            candidateView.selectPrevious();
        }
    }

    /**
     * Mark next candidate as highlighted.
     */
    public final void selectNext() {
        if (candidateView != null) {
            candidateView.selectNext();
        }
    }

    /**
     * Restore the state of candidate view
     */
    public final void resetSelection() {
        candidateView.resetSelection();
    }

    /**
     * Clear the status of default candidate view.
     */
    public final void clearState() {
        candidateView.clearState();
    }

    /**
     * Reset highlight status
     */
    public final void resetHighlight() {
        // reset selection of candidateView
        candidateView.resetSelection();
    }

    /**
     * Switch to the previous page if has any. Otherwise it stays on the first page.
     */
    public final void previousPage() {
        // On the first page the index is clamped and nothing is redrawn or posted.
        --pageIndex;
        if (pageIndex < 0) {
            pageIndex = 0;
        } else {
            // Going back means a later page exists, so the end is no longer the current page.
            reachedEnd = false;
            if (pageIndex < candidateLists.size()) {
                candidateView.setCandidateList((CandidateList) candidateLists.get(pageIndex));
            }
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Switch to the next page if has any. Otherwise it stays on the last page.
     */
    public final void nextPage() {
        // Stepping past the laid-out pages lays out one more page from currentIndex.
        ++pageIndex;
        if (pageIndex == candidateLists.size() && !reachedEnd) {
            // reached the last page, need to layout more candidates
            layoutCandidates();
        } else if (reachedEnd) {
            // Already at the end: clamp to the last page and post nothing.
            pageIndex = candidateLists.size() - 1;
            return;
        }

        // The end is reached once the last laid-out page is shown and every candidate is consumed.
        if (pageIndex >= candidateLists.size() - 1 && currentIndex == candidates.length) {
            reachedEnd = true;
        }
        // Layout may add no page, e.g. at zero width or on a null entry, so the index is checked
        // before use.
        if (pageIndex < candidateLists.size()) {
            candidateView.setCandidateList((CandidateList) candidateLists.get(pageIndex));
        }
        handler.sendEmptyMessage(1);
    }

    /**
     * Update the selected state of the text pic icon.
     */
    public final void updateIconState() {
        View view = findViewById(R.id.icon_text_pic);
        if (view != null) {
            // The icon's selected state mirrors whether any text pic is showing.
            if (TextPicManager.getInstance(getContext()).isAnyShowing()) {
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }
        }
    }

    /**
     * Hide the candidates layout.
     */
    public abstract void hideCandidates();

    /**
     * Restore the initial state: no candidates, so hasCandidates() is false.
     */
    public abstract void reset();

    /**
     * Clear the candidates when the current input is cleared; hasCandidates() is false afterwards.
     */
    public final void clear() {
        reset();
    }

    /**
     * Called when a handwriting stroke starts over the keys; the strip turns to its candidate
     * face. Does nothing by default.
     */
    public void flip() {
    }

    /**
     * Commit the highlighted candidate, as a tap on it would.
     */
    public final void confirm() {
        String text = getCurrentText();
        if (text.length() > 0) {
            candidateView.listener.onSelected(text);
        }
    }

    /**
     * Enable or disable the page keys for the page on show. Does nothing by default.
     */
    protected void updatePageButtons() {
    }

    /**
     * Message 1, posted after the page changes.
     */
    final void handleRefresh() {
        updatePageButtons();
    }

    /**
     * Message 3, posted when the layout changes: lay the candidates out again for the new width.
     */
    final void handleUpdate() {
        // After a reset the old array is still held; it must not come back.
        if (hasCandidates) {
            refreshCandidates();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Notified after super, so children are already placed.
        if (layoutListener != null) {
            layoutListener.onLayout2(changed, left, top, right, bottom);
        }
    }
}
