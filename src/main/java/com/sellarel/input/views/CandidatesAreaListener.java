/*
 * On selection, sends the word to the IME controller as message -13, then key event -100, then
 * resets the area's candidate view.
 */
package com.sellarel.input.views;

final class CandidatesAreaListener implements CandidateSelectListener {

  final CandidatesArea area;

  CandidatesAreaListener(CandidatesArea area){
    this.area = area;
  }

  @Override
  public final void onSelected(String word){
    this.area.imeController.sendMessage(-13, word);
    this.area.imeController.sendKeyEvent(-100);
    this.area.candidateView.reset();
  }
}
