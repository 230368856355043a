/*
 * Lets a view choose the recognition mode and learn when recognition ends.
 */
package com.sellarel.input.supporter;

public interface CandidateSource {
	
	RecogMode getRecogMode();
	
	void onRecogDone();

}
