/*
 * Adapter that feeds a grid with one Key per entry of the owner's pinyinCandidates array, which it
 * reads afresh on each call. New keys are inflated at full width and the top row height and share
 * the owner's candidate touch listener. Recycled keys are relabelled and have their enabled state
 * reset.
 */
package com.sellarel.input.keyboard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.sellarel.input.R;
import com.sellarel.input.settings.ScreenInfo;
import com.sellarel.input.views.Key;

/** An adapter class handling views of candidates. */
final class SymbolAdapter extends BaseAdapter {
    final PinyinNineKeyboard owner;

    SymbolAdapter(PinyinNineKeyboard owner) {
        this.owner = owner;
    }

    private String getSymbol(int position) {
        // A null array or a position at or past the array length gives "" instead of throwing.
        if (owner.pinyinCandidates != null && position < owner.pinyinCandidates.length) {
            return owner.pinyinCandidates[position];
        } else {
            return "";
        }
    }

    /** {@inheritDoc} */
    @Override
    public final int getCount() {
        // A null pinyinCandidates array means an empty grid.
        if(owner.pinyinCandidates != null) {
            return owner.pinyinCandidates.length;
        } else {
            return 0;
        }
    }

    /** {@inheritDoc} */
    @Override
    public final Object getItem(int position) {
        return getSymbol(position);
    }

    /** {@inheritDoc} */
    @Override
    public final long getItemId(int position) {
        // The position also serves as the ID, so IDs do not stay with an item when the array
        // changes.
        return position;
    }

    /** {@inheritDoc} */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Key key;
        String symbol = getSymbol(position);

        if(convertView == null) {
            key = (Key)LayoutInflater.from(owner.context).inflate(R.layout.white_key, null);
            // If inflation gives null, getView returns null for this position.
            if (key == null) {
                return null;
            }
            key.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
                                                             ScreenInfo.topRowHeight));
            key.setOnTouchListener(owner.candidateTouchListener);
        } else {
            key = (Key)convertView;
        }
        // Upper-case mode is set on every bind, for new and recycled keys alike.
        key.setUpperCase(true);
        key.setLabel(symbol);
        // An empty label, as for positions past the end, gives a disabled key; a recycled key
        // with a symbol is enabled again.
        if(symbol == null || symbol.length() == 0) {
            key.setEnabled(false);
        } else {
            key.setEnabled(true);
        }
        return key;
    }
}
