package com.sellarel.input.keyboard;

/** Kind of input engine */
public enum EngineType {
	/**
	 * Declaration order fixes each constant's ordinal, so reordering changes ordinal() values.
	 */
	word,
	pinyin,
	handwriting
}
