/*
 * Draws one skin tile. A preview bitmap is stretched to fill the view. A check mark appears top
 * right when the skin name set here equals SkinManager's current skin id. A non-empty text is
 * drawn as a caption on a translucent black strip along the bottom. setLoading swaps in the
 * loading string and clears the check.
 */
package com.sellarel.input.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.sellarel.input.R;
import com.sellarel.input.supporter.SkinManager;

public final class SkinItemView extends View {
	private boolean checked = false;
	private Paint backgroundPaint = new Paint();
	private Paint textPaint;
	private String text;
	private Bitmap preview;
	private Rect bounds;
	private int position;
	private String skinName;

	public SkinItemView(Context context) {
		super(context);
		this.backgroundPaint.setStyle(Paint.Style.FILL);
		this.backgroundPaint.setColor(Color.argb(128, 0, 0, 0));
		this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		this.textPaint.setColor(Color.WHITE);
		this.textPaint.setTextSize(getResources().getDimension(
				R.dimen.skin_item_font_size));
	}

	public int getPosition() {
		return this.position;
	}

	public void setPosition(int pos) {
		this.position = pos;
	}

	public void setPreview(Bitmap preview) {
		this.preview = preview;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setLoading() {
		this.text = getResources().getString(R.string.loading);
		this.checked = false;
		super.setBackgroundDrawable(null);
	}

	public void setSkin(String name) {
		// A null name leaves both the stored name and the checked state unchanged.
		if (name != null) {
			this.skinName = name;
			SkinManager skins = SkinManager.getInstance(getContext());
			String id = skins.getSkinId();
			this.checked = skinName.equals(id);
		}
	}

	public boolean isChecked() {
		return this.checked;
	}

	public String getText() {
		return this.text;
	}

	protected final void onDraw(Canvas canvas) {
		int w = this.getWidth();
		int h = this.getHeight();
		if (this.preview != null) {
			canvas.drawBitmap(this.preview, null, this.bounds, this.textPaint);
		}
		if (this.checked) {
			Drawable checkmark = getResources().getDrawable(R.drawable.checked);
			// The mark keeps its intrinsic size and sits 5 px in from the top and right edges; for
			// example, a 40 px wide mark on a 200 px view spans x 155 to 195.
			checkmark.setBounds(w - checkmark.getIntrinsicWidth() - 5, 5, w - 5,
					checkmark.getIntrinsicHeight() + 5);
			checkmark.draw(canvas);
		}

		if (this.text != null && this.text.length() > 0) {
			// The strip covers the bottom 50 px, and the text baseline sits 15 px above the bottom
			// and 5 px from the left.
			canvas.drawRect(0, h - 50, w, h, backgroundPaint);
			canvas.drawText(this.text, 5F, h - 15,
					this.textPaint);
		}
	}

	protected final void onLayout(boolean changed, int left, int top,
			int right, int bottom) {
		// The bounds rectangle is made on the first layout and resized only when layout reports a
		// change; it uses view-local coordinates from 0,0.
		if (this.bounds == null) {
			this.bounds = new Rect();
		}

		if (changed) {
			bounds.set(0, 0, right - left, bottom - top);
		}
	}
}
