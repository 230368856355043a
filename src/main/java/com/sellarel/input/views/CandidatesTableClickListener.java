/*
 * Pages the candidate table: the right button calls nextPage and the left button previousPage, and
 * clicks on any other view id do nothing. The byte constructor argument is ignored.
 */
package com.sellarel.input.views;

import android.view.View;

import com.sellarel.input.R;

final class CandidatesTableClickListener implements View.OnClickListener {
  final CandidatesInTable table;

  private CandidatesTableClickListener(CandidatesInTable table){
    this.table = table;
  }

  CandidatesTableClickListener(CandidatesInTable table, byte ignored){
    this(table);
  }

  public final void onClick(View view){
    switch (view.getId()) {
    default:
      break;
    case R.id.cand_table_btn_right:
    	this.table.nextPage();
      break;
    case R.id.cand_table_btn_left:
    	this.table.previousPage();
    }
  }
}
