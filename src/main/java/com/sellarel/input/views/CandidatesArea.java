/*
 * Switches one candidate area between a group of icon keys and the candidate list, keeping exactly
 * one of the two visible. onInit must run first: it looks up candidateIcons, hooks up the click
 * and candidate listeners, then calls reset so the area starts with icons shown and an empty,
 * hidden candidate view. showCandidates and flip swap to the candidate view, and showCandidates
 * also hands the list to the inherited handling. reset and hideCandidates clear the items and
 * bring the icons back.
 */
package com.sellarel.input.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.input.R;
import com.sellarel.input.supporter.ImeController;

public class CandidatesArea extends BaseCandidates
{
    ViewGroup candidateIcons = null;

    public CandidatesArea(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Walks the tree depth first: a child that is a ViewGroup is descended into, a Key leaf gets
     * the listener, and any other view is left alone. A Key that is also a ViewGroup is descended
     * into rather than given the listener, since that test comes first.
     */
    private void setClickListeners(ViewGroup container, OnClickListener listener)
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

    @Override
    public final void onInit(ImeController imeController)
    {
        super.onInit(imeController);

        CandidatesAreaClickListener iconListener = new CandidatesAreaClickListener(this, (byte) 0);
        candidateIcons = findViewById(R.id.candidate_icons);
        // The walk starts at this view, not at candidateIcons, so every Key the walk reaches
        // anywhere in the area shares the icon listener.
        setClickListeners(this, iconListener);

        candidateView.setListener(new CandidatesAreaListener(this));

        reset();
    }

    @Override
    public final void showCandidates(String[] candidateList)
    {
        candidateIcons.setVisibility(View.INVISIBLE);
        candidateView.setVisibility(View.VISIBLE);
        super.showCandidates(candidateList);
    }

    @Override
    public final void reset()
    {
        candidateView.clearItems();

        candidateIcons.setVisibility(View.VISIBLE);
        candidateView.setVisibility(View.INVISIBLE);

        hasCandidates = false;
    }

    @Override
    public final void hideCandidates()
    {
        reset();
    }

    /**
     * A stroke has started over the keys: the candidate view replaces the icons.
     */
    @Override
    public final void flip()
    {
        candidateIcons.setVisibility(View.INVISIBLE);
        candidateView.setVisibility(View.VISIBLE);
    }
}
