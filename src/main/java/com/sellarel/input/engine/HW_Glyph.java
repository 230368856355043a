/*
 * Holds x/y points in three parallel arrays of fixed capacity, with Count as the number of slots
 * in use; a nonzero fArray entry marks the last point of a stroke. Points arrive through addPoint,
 * appendGlyph or addStrokeEnd, markStrokeEnd flags an existing point, and isLargeEnough measures
 * the strokes these flags bound.
 */
package com.sellarel.input.engine;

public class HW_Glyph {
	// max length
	public int maxPointsCount = 2048;
	// actual length
	public int Count = 0;
	
	/**
	 * The arrays are sized from maxPointsCount's value at construction; once Count reaches it,
	 * later points are dropped without error.
	 */
	public short[] xArray = new short[maxPointsCount];
	public short[] yArray = new short[maxPointsCount];
	public char[] fArray = new char[maxPointsCount];
	
	public final void clear() {
		for (int i = 0; i < maxPointsCount; i++) {
            xArray[i] = 0;
            yArray[i] = 0;
            fArray[i] = 0;
        }
        Count = 0;
	}

	public final void appendGlyph(HW_Glyph glyph_input, int x_off) {
		if (glyph_input != null) {
			for (int i = 0; i < glyph_input.Count; i++) {
				if (Count < maxPointsCount) {
					// The cast keeps only the low 16 bits, so a shifted x past 32767 wraps
					// negative; for example, 32760 with x_off 10 becomes -32766.
					xArray[Count] = (short) (glyph_input.xArray[i] + x_off);
                    yArray[Count] = glyph_input.yArray[i];
                    fArray[Count] = glyph_input.fArray[i];
                    Count++;
                }
			}
		}
	}
	
	public final void addPoint(short strokePointX, short strokePointY, boolean isStrokeEnd) {
		if (Count < maxPointsCount) {
            xArray[Count] = strokePointX;
            yArray[Count] = strokePointY;
            if (isStrokeEnd) {
            	fArray[Count] = 1;
            } else {
            	fArray[Count] = 0;
            }
            Count++;
        }
	}
	
	// true when the largest stroke's bounding box width plus height reaches disWidth
	public final boolean isLargeEnough(int disWidth) {
		int boxHeight;
		int boxWidth;
		short xMax, xMin, yMax, yMin;
		// segmentBegin starts at -1 so the first ++ lands on index 0; after each flag it is set to
		// that index, so the next ++ lands on the point after it. Strokes of a single point are
		// skipped, and points after the last flag are ignored. Example: (0,0),(30,10),(10,40)
		// flagged on the last point gives 30 wide plus 40 high, 70, so disWidth 60 returns true.
		int segmentBegin = -1;
        int segmentLength = 0;
        int maxSegmentLength = 0;
		
		boolean ret = false;
		for (int i = 0; i < Count; i++) {
            if (fArray[i] != 0) {
                segmentBegin++;
                if (segmentBegin < 0) {
                    segmentBegin = 0;
                }
                int segmentEnd = i;
                if (segmentEnd >= Count) {
                    segmentEnd = Count - 1;
                }
                if (segmentBegin < segmentEnd) {
                    xMin = xArray[segmentBegin];
                    yMax = yArray[segmentBegin];
                    xMax = xMin;
                    yMin = yMax;
                    while (segmentBegin <= segmentEnd) {
                        if (xArray[segmentBegin] < xMin) {
                            xMin = xArray[segmentBegin];
                        } else if (xArray[segmentBegin] > xMax) {
                            xMax = xArray[segmentBegin];
                        }
                        if (yArray[segmentBegin] < yMin) {
                            yMin = yArray[segmentBegin];
                        } else if (yArray[segmentBegin] > yMax) {
                            yMax = yArray[segmentBegin];
                        }
                        segmentBegin++;
                    }
                    boxHeight = yMax - yMin;
                    boxWidth = xMax - xMin;
                    
                    segmentLength = boxHeight + boxWidth;
                    if (maxSegmentLength < segmentLength) {
                        maxSegmentLength = segmentLength;
                    }
                }

                segmentBegin = i;
                segmentLength = 0;
            }
        }
		if (maxSegmentLength >= disWidth) {
			ret = true;
		}
		return ret;
	}

	public final void addStrokeEnd() {
		// The (0,0) marker becomes the last point of the stroke it closes, so isLargeEnough counts
		// the origin in that stroke's box.
		addPoint((short)0, (short)0, true);
	}

	public final void markStrokeEnd() {
		if (Count > 0) {
            fArray[Count - 1] = 1;
        }
	}
}
