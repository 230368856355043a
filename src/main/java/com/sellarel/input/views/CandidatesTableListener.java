/*
 * Sends a selected word to the table's IME controller with a code chosen by input mode: -13 for
 * word, -14 for pinyin, -15 for handwriting.
 */
package com.sellarel.input.views;

final class CandidatesTableListener implements CandidateSelectListener {
  final CandidatesInTable table;

  CandidatesTableListener(CandidatesInTable table){
    this.table = table;
  }

  @Override
  public void onSelected(String word){
    switch (this.table.inputMode) {
    default:
      break;
    case word:
    	this.table.imeController.sendMessage(-13, word);
      break;
    case pinyin:
    	this.table.imeController.sendMessage(-14, word);
      // Only pinyin mode also keeps the word as the table's hint text.
      this.table.hintText = word;
      break;
    case handwriting:
    	this.table.imeController.sendMessage(-15, word);
    }
  }
}
