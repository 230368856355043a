/*
 * Draws its bitmap through a matrix built in onLayout that scales it uniformly to fit the view and
 * centers it. The constructor also prepares a text paint with a random neon colour from Utils, a
 * sans-serif face and a thin black shadow.
 */
package com.sellarel.input.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.sellarel.input.theme.Utils;

public class TextPicView extends View {
	private Bitmap bitmap;
	private TextPaint paint;
	private Canvas canvas;
	private Matrix matrix;

	public TextPicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		canvas = new Canvas();
		paint.setColor(Utils.getRandomNeonColor(getContext()));
		paint.setTypeface(Typeface.SANS_SERIF);
		paint.setShadowLayer(0.1f, 0, 1, android.graphics.Color.BLACK);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (this.bitmap != null) {
			canvas.drawBitmap(this.bitmap, matrix, null);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		if (bitmap == null)
			return;
		// The matrix is rebuilt only on a changed layout, and only while a bitmap is set and the
		// view has a non-zero size.
		if (changed) {
			int h = this.getHeight();
			int w = getWidth();
			if (h == 0 || w == 0) {
				return;
			}
			// Scale the bitmap to fit the view and center it
			matrix = new Matrix();
			int bw = bitmap.getWidth();
			int bh = bitmap.getHeight();

			RectF rect = new RectF(0, 0, bw, bh);
			float ws = w * 1.0f / bw;
			float hs = h * 1.0f / bh;
			// Using the smaller ratio keeps the whole bitmap visible. For example, a 200x100
			// bitmap in a 300x300 view gives ws 1.5 and hs 3, so it scales by 1.5 to 300x150.
			if (ws > hs) {
				matrix.postScale(hs, hs);
			} else {
				matrix.postScale(ws, ws);
			}
			matrix.mapRect(rect);
			// Continuing the example, dx is 0 and dy is (300 - 150) / 2 = 75, which centers the
			// image vertically.
			float dx = (w - rect.width()) / 2.0f;
			float dy = (h - rect.height()) / 2.0f;
			matrix.postTranslate(dx, dy);
		}
	}

}
