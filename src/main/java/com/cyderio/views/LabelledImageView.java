/*
 * Image view that can overlay a centred text label on a dark full-size wash and draw a download
 * arrow at its bottom-right corner. The setters only store values, so callers must invalidate the
 * view for a change to show.
 */
package com.cyderio.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.sellarel.input.R;

public final class LabelledImageView extends ImageView {
	private String label;
	private Paint paint;
	private int progress;
	private static final int overlayColor = Color.parseColor("#D0000000");
	private boolean arrowVisible = false;
	private Drawable arrowDrawable = null;
	public LabelledImageView(Context context) {
		super(context);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.keyboard_font_medium));
		
		arrowDrawable = context.getResources().getDrawable(R.drawable.arrow_download);
	}

	public final int getProgress() {
		return progress;
	}

	public final void setProgress(int progress) {
		this.progress = progress;
	}
	public final void setLabel(String label) {
		this.label = label;
	}

	public final void setArrowVisible(boolean visible) {
		arrowVisible = visible;
	}
	
    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        if (label != null && label.length() > 0) {
		    int w = getWidth();
		    int h = getHeight();
		    float tw = paint.measureText(label);
		    // Centres the measured label, e.g. a 200 px view and an 80 px label give x 60.
		    float x = (w - tw) / 2; 
	        
	        // The wash and the text share one paint, so its colour is set before each draw.
	        paint.setColor(overlayColor);
	        canvas.drawRect(0, 0, w, h, paint);
	        paint.setColor(Color.WHITE);
	        // The baseline sits 10 px below the vertical centre.
	        canvas.drawText(label, x, (h/2)+10, paint);
        }
        
        if (arrowVisible) { 
	        
	        int aw = arrowDrawable.getIntrinsicWidth(); //横向
	        int ah = arrowDrawable.getIntrinsicHeight();
	        // Bounds end at the view's width and height, so the arrow keeps its intrinsic size
	        // however large the view is.
	        int x = getWidth() ;
	        int y = getHeight() ;
	        arrowDrawable.setBounds(x - aw, y - ah, x, y); //画在右下角  
	        arrowDrawable.draw(canvas);
        }
    }
}
