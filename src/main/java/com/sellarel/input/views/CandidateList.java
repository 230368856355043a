/*
 * Holds candidate words with their widths in insertion order and looks them up by index, returning
 * an empty string for any out-of-range index, negative included.
 */
package com.sellarel.input.views;

import java.util.ArrayList;
import java.util.List;

public final class CandidateList {
  public float padding = CandidateView.padding;
  public List items = new ArrayList();

  public final String getCandidate(int index)
  {
    String candidate = "";
    try {
      candidate = ((Candidate)this.items.get(index)).word;
    } catch (IndexOutOfBoundsException ignored) {
    }
    return candidate;
  }

  public final void add(String word, float width)
  {
    this.items.add(new Candidate(this, word, width));
  }
}
