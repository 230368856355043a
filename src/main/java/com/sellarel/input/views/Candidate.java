package com.sellarel.input.views;

/**
 * One word and the width it takes, tied to the list that holds it.
 */
final class Candidate {
  public String word;
  public float width = 0.0F;
  final CandidateList owner;

  public Candidate(CandidateList owner, String word, float width) {
    this.owner = owner;
    this.word = word;
    this.width = width;
  }
}
