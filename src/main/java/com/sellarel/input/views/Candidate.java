package com.sellarel.input.views;

/**
 * One word and its score, tied to the list that holds it.
 */
final class Candidate {
  public String word;
  public float score = 0.0F;
  final CandidateList owner;

  public Candidate(CandidateList owner, String word, float score) {
    this.owner = owner;
    this.word = word;
    this.score = score;
  }
}
