/*
 * Sends a selected word to the bar's IME controller. If the bar's selectionPending flag is set, it
 * sends message 0, key event -103 and then finishSelection. Otherwise it sends message -13 and key
 * event -100.
 */
package com.sellarel.input.views;

final class CandidatesBarListener implements CandidateSelectListener {

  final CandidatesBar bar;

  CandidatesBarListener(CandidatesBar bar)
  {
    this.bar = bar;
  }

  @Override
  public final void onSelected(String word){
    if (this.bar.selectionPending) {
    	this.bar.imeController.sendMessage(0, word);
    	this.bar.imeController.sendKeyEvent(-103);
    	this.bar.finishSelection();
    	return;
    }
    this.bar.imeController.sendMessage(-13, word);
    this.bar.imeController.sendKeyEvent(-100);
  }
}
