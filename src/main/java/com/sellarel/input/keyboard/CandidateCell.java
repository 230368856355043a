/*
 * One cell of a candidate page: text, column span, trailing gap, row start.
 */
package com.sellarel.input.keyboard;

final public class CandidateCell {
    public int          span = 1;
    public int          gap  = 0;

    public boolean newRow = false;

    public String text = "";
}
