/*
 * Text field that shows what the user types in a template's style. Type 0 templates replace each
 * character with an image span. Type 1 templates replace the text with one scaled preview bitmap.
 * Text changes, setStyle and setFontName each clear old spans and re-render from the current
 * frame, and FrameHandler advances frameIndex on a timer while the template has several frames.
 * renderToFile writes the text as a JPG, PNG or GIF through the shared GifEncoder, laying type 0
 * characters out in rows. setStyle must come before getMaxLength, renderToFile or
 * getPreferredHeight, which read style directly.
 */
package com.cyderio.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.etrump.mixlayout.MixLayoutManager;
import com.cyderio.template.FrameSpec;
import com.cyderio.template.Template;
import com.sellarel.input.settings.ScreenInfo;
import com.sellarel.input.theme.Utils;
import com.sellarel.utils.gif.GifEncoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class FontStyleEditText extends EditText {

	/**
	 * Type 1 preview, a 150x100 dp copy made by renderSingle and drawn by onDraw; it is recycled
	 * before each replacement.
	 */
	private Bitmap preview;
	/**
	 * Reused destination rect for the centred background in renderFrame, so no Rect is allocated
	 * per cell.
	 */
	private Rect textBounds; 
	private Handler handler; 
	private GifEncoder gifEncoder;
	/**
	 * Frame of the template currently shown; FrameHandler advances it and setStyle resets it to 0.
	 */
	int frameIndex = 0;
	Template style; 
	/**
	 * True while a frame-advance message is pending; setAnimating uses it so a second timer is
	 * never queued.
	 */
	private boolean animating = false;
	/**
	 * User-chosen font; when null, applyFont falls back to the saved preference and then to the
	 * template's font.
	 */
	private String fontName = null;
	/**
	 * Most character cells per row, shared by charSize and the export line wrap.
	 */
	private final int maxSpans = 5;
	public FontStyleEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public FontStyleEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FontStyleEditText(Context context) {
		super(context);
		init();
	}
	
	/**
	 * Renders one character cell. The background is drawn at its own size, centred in the frame.
	 * The text is centred on (centerX, centerY): with centerX 50 and a measured width of 20, drawing
	 * starts at x 40.
	 */
	private Bitmap renderFrame(FrameSpec frame, final String text) {
		Bitmap frameBmp = Bitmap.createBitmap(frame.width, frame.height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(frameBmp);
		if (frame.background != null && !frame.background.isRecycled()) {
			int width = frame.background.getWidth();
			int height = frame.background.getHeight();
			int left = (frame.width - width) / 2;
			int top = (frame.height - height) / 2;
			textBounds.set(left, top, width + left, height + top);
			canvas.drawBitmap(frame.background, null, textBounds, null);
		}
		
		// Text is drawn only when applyFont selected a font; otherwise the cell holds just the
		// background.
		if( applyFont(frame) ){
			MixLayoutManager layout = MixLayoutManager.getInstance();
			layout.reset();
			layout.clearStyle();
			layout.setFontName(frame.fontName);
			layout.setFontSize(frame.fontSize);
		            
			int[] textSize = layout.measureText(text);
			// measureText gives width then height; a result shorter than two entries leaves the
			// cell without text.
			if( textSize != null && textSize.length > 1)
				layout.drawTextAt(text, frameBmp, frame.centerX - textSize[0] / 2, frame.centerY - textSize[1] / 2);
		}
		return frameBmp;
	}
	
	/**
	 * Appends the suffix the saver will use. Grid output or any multi-frame template gets .gif,
	 * and a single frame gets .jpg or .png from style.format. Any other format, or a null style,
	 * leaves the path unchanged.
	 */
	private String withExtension(String filePath, boolean grid) {
		if( style != null ){
			if( 1 == style.frameCount && !grid ){
				if( style.format.equalsIgnoreCase("jpg") ){
					filePath += ".jpg";
				}
				else if( style.format.equalsIgnoreCase("png") ){
					filePath += ".png";
				}
			}
			else{
				filePath += ".gif";
			}
		}
		return filePath;
	}
	
	/**
	 * Grid output is written as a GIF even with one frame. Encoding errors are logged and not
	 * thrown, and the unfinished file is deleted. The frames are recycled here, so callers must not
	 * use them afterwards.
	 */
	private void saveBitmaps(String pathToSave, int width, int height, Bitmap[] frames, boolean grid) {
		
		final int frameCount = style.frameCount;
		if( frameCount > 1 || grid ){
			// The size is set here, before encodeGif starts the encoder on a new stream.
			gifEncoder.setSize(width, height);
			FileOutputStream out_gif = null;
			try {
				out_gif = new FileOutputStream(pathToSave);
				byte[] bytes = encodeGif(frames);
				out_gif.write(bytes);
				out_gif.flush();
				out_gif.close();
			} catch (Exception ex) {
				Log.e("saveTextImage", ex.getMessage() + ", path: " + pathToSave);
				ex.printStackTrace();
				Utils.closeQuietly(out_gif);
				new File(pathToSave).delete();
			}
			for (Bitmap frame : frames) {
			    if (frame != null) {
			        frame.recycle();
			    }
			}

		}
		else if( 1 == frameCount ){
			
			// A single non-grid frame is compressed straight to the file; a format other than jpg
			// or png writes nothing.
			if( style.format.equalsIgnoreCase("jpg") ){
				Utils.saveBitmap(frames[0], Bitmap.CompressFormat.JPEG, pathToSave);
			}
			else if( style.format.equalsIgnoreCase("png") ){
				Utils.saveBitmap(frames[0], Bitmap.CompressFormat.PNG, pathToSave);
			}
		}
		for (Bitmap frame : frames) {
			frame.recycle();
		}
	}
	
	/**
	 * Exports a type 1 template by rendering every frame with renderPreview at the template's size
	 * and saving them. The preview animation is paused during the export and restarted afterwards
	 * only for multi-frame templates.
	 */
	private void exportFrames(String text, String savePath) {
		setAnimating(false);
		final int frameCount = style.frameCount;
		Bitmap[] frames = new Bitmap[frameCount];
		for( int i = 0; i < frameCount; i++ ) {
			frames[i] = renderPreview((FrameSpec)style.getFrames().get(i), text); 
		}
		saveBitmaps(savePath, style.width, style.height, frames, false);
		
		setAnimating(frameCount > 1);
	}

	/**
	 * Turning on starts a timer only when it is off and the style has more than one frame. The
	 * first tick comes after 500 ms and later ticks use the template delay in FrameHandler.
	 * Turning off removes any pending tick. Calling with on=true while already animating does
	 * nothing.
	 */
	private void setAnimating(boolean on) {
		if( on && !animating){
			
			if( style == null)
				return;
			
			final int frameCount = style.frameCount; 
			if( frameCount > 1 ){
				handler.sendEmptyMessageDelayed(0, 500);
				animating = true;
			}
		}
		else
			if( !on ){
				handler.removeMessages(0);
				animating = false;
			}
	}

	/**
	 * Picks the font for a frame and returns whether MixLayoutManager selected it; frames with
	 * useFont false get false. The candidate is the fontName field, or the non-empty "always_used"
	 * preference when that field is null. If the candidate is not among the available fonts,
	 * style.fontName replaces it. E.g. with fontName null, a preference of A and no A available,
	 * the template font is used.
	 */
	private boolean applyFont(FrameSpec spec) {
		boolean ret = false;
		if (spec.useFont) {
			
			String expectedFont = this.fontName;
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
			final String alwaysUsedFont = "always_used";
			if (expectedFont == null && sp.contains(alwaysUsedFont)) {
				String alwaysUsed = sp.getString(alwaysUsedFont, null);
				if( alwaysUsed != null && alwaysUsed.length() > 0 )
					expectedFont = alwaysUsed;
			}
			
			String[] functionalFonts = MixLayoutManager.getInstance().getAvailableFonts();
			boolean foundInFunctionalFonts = false;
			if( functionalFonts != null )
				for( String funcFont : functionalFonts )
					if( funcFont.equals(expectedFont) ){
						foundInFunctionalFonts = true;
						break;
					}
			
			if( !foundInFunctionalFonts ) {
				expectedFont = style.fontName;
			}
			String[] font = {expectedFont};
			MixLayoutManager.getInstance().setFonts(font);
            ret = MixLayoutManager.getInstance().selectFont(expectedFont);
		}
		return ret;
	}
	
	/**
	 * Encodes all frames in order into an in-memory GIF; size, delay and repeat must already be
	 * set on the shared encoder.
	 */
	private byte[] encodeGif( Bitmap[] frames ){
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		gifEncoder.start(byteStream);
		for( Bitmap bmp : frames )
			gifEncoder.addFrame(bmp); 
		gifEncoder.finish();
		
		return byteStream.toByteArray();
	}
	
	/**
	 * Renders the whole text into one frame. The background is stretched over the full frame. The
	 * text is laid out into its own bitmap sized by the frame's left/top/right/bottom box, using
	 * the template's alignment and line options, then drawn at (left, top). E.g. a box from 10,20
	 * to 110,70 gives a 100x50 text bitmap placed at x 10, y 20.
	 */
	private Bitmap renderPreview(FrameSpec spec, final String text) {
		Bitmap view = Bitmap.createBitmap(spec.width, spec.height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(view);
		
		if (spec.background != null && !spec.background.isRecycled()) {
			Rect r = new Rect(0, 0, spec.width, spec.height);
			canvas.drawBitmap(spec.background, null, r, null);
		}

		if( applyFont(spec) ){
            Bitmap textBmp = Bitmap.createBitmap(spec.right - spec.left, spec.bottom - spec.top, Bitmap.Config.ARGB_8888);
            MixLayoutManager mixLayoutManager = MixLayoutManager.getInstance();
            mixLayoutManager.reset();
            mixLayoutManager.clearStyle();
            mixLayoutManager.setFontName(spec.fontName);
            mixLayoutManager.setFontSize(spec.fontSize);
            mixLayoutManager.setAlignment(style.horizontalAlign, style.verticalAlign);
            mixLayoutManager.setLineOptions(style.breakMode, style.limitedLineNumber, style.autoAdjustFontSize, style.minFontSize); 
            mixLayoutManager.drawText(text, textBmp);
            canvas.save();
            canvas.translate(spec.left, spec.top);
            canvas.drawBitmap(textBmp, 0, 0, null);
            canvas.restore();
            textBmp.recycle();
		}
		return view;
	}
	
	/**
	 * The 400 ms delay is only a default; setStyle replaces it with the template's delayTime.
	 */
	private void init() {
		setGravity(Gravity.TOP | Gravity.LEFT);
	
		textBounds = new Rect();
        handler = new FrameHandler(this);
		
        gifEncoder = new GifEncoder();
        gifEncoder.setDelay(400);
        gifEncoder.resetOptions();
        gifEncoder.prepare();
	}
	
	/**
	 * Type 0 display. Any type 1 preview is dropped. Then every character except a newline gets an
	 * ImageSpan of the current frame's cell, scaled to a square of charSize pixels.
	 */
	final void renderSpans() {
		if (preview != null) {
			preview.recycle();
			preview = null;
		}
		
		// Old spans are removed first so each pass leaves one span per non-newline character.
		clearSpans();
		
		Editable text = getText();
		
		int length = text.length();
		for( int i = 0; i < length; i++ ){
			
			char ch = text.charAt(i);
			if( ch == '\n' ){
				Log.i("hyh", "skip new line char");
			}
			else{
				Bitmap span = renderFrame(((FrameSpec)style.getFrames().get(frameIndex)), text.subSequence(i, i + 1).toString());
				int charwidth = charSize();
				Bitmap spanEx = Bitmap.createScaledBitmap(span, charwidth, charwidth, true);
				span.recycle();
				text.setSpan(new ImageSpan(getContext(), spanEx), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			
		}
	}
	
	/**
	 * Side length of a displayed cell: the content width split into maxSpans columns, but never
	 * below 30 dp. E.g. a 1000 px content width gives 200 px when 30 dp is smaller.
	 */
	private int charSize(){
		int charsize = ScreenInfo.dpToPx(30.0F);
		int textWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int expectedWidth = textWidth / maxSpans;
		if( expectedWidth >= charsize ){
			charsize = expectedWidth;
		}
		return charsize;
	}

	/**
	 * Type 1 display: clears spans, renders the whole text with the current frame and keeps a
	 * 150x100 dp scaled copy for onDraw.
	 */
	final void renderSingle(){
		clearSpans();
		
		Bitmap view = renderPreview(((FrameSpec)style.getFrames().get(frameIndex)), getText().toString());

		if (preview != null)
			preview.recycle();
		preview = Bitmap.createScaledBitmap(view, ScreenInfo.dpToPx(150.0F), ScreenInfo.dpToPx(100.0F), true);
		view.recycle();
		invalidate();
	}
	
	private void clearSpans() {
		Editable text = getText();
		ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
		for (ImageSpan span : spans) {
			text.removeSpan(span);
		}
	}
	
	/**
	 * Re-renders by style.type (0 spans, 1 single preview, others nothing), then starts or stops
	 * the timer to match the frame count. A null style does nothing.
	 */
	private void refresh() {
		if (style != null) {
			switch (style.type) {
			case 0:
				renderSpans();
				break;
			case 1:
				renderSingle();
				break;
			default:
				break;
			}
			setAnimating(style.frameCount > 1);
		}
	}
	
	public final int getMaxLength() {
		return style.textMaxLength;
	}

	/**
	 * Deletes the character before cursor, and cursor 0 does nothing. The delete triggers
	 * onTextChanged, which re-renders while the timer is paused.
	 */
	public final void deleteCharAt(int cursor) {
		if (cursor > 0) {
			setAnimating(false);
			clearSpans();
			getText().delete(cursor - 1, cursor);
			setAnimating(true);
		}
	}
	
	/**
	 * Sets the template's encoder delay, limits input to textMaxLength, returns to frame 0 and
	 * re-renders; style must be non-null.
	 */
	public final void setStyle(Template style) {
		this.style = style;
		
		gifEncoder.setDelay(style.delayTime);
		int maxLength = style.textMaxLength;
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		frameIndex = 0;
		refresh();
	}
	
	public final void setFontName( String fontName ){
		this.fontName = fontName;
		refresh();
	}
	
	public final int getStyleType() {
		return style != null ? style.type : 0;
	}

	/**
	 * Writes the text as an image at path plus extension and returns that full path. Empty text,
	 * or a type other than 0 or 1, returns an empty string. Type 0 grid GIFs call setRepeat(0)
	 * while type 1 calls setRepeat(-1).
	 */
	public final String renderToFile(String path) {
		String output = "";
		String text = getText().toString();

		if( text.length() <= 0 )
			return output;
		
		switch (style.type) {
		case 0:
		{
			gifEncoder.setRepeat(0);
			output = withExtension(path, true);
			setAnimating(false);
			
            int charwidth = charSize();
			int lineLength = (getWidth() - getPaddingLeft() - getPaddingRight()) / charwidth;
			final int cellWidth = style.width; 
			final int cellHeight = style.height;
			final int frameCount = style.frameCount;
			
			ArrayList<String> lines = new ArrayList<String>();
			int start = 0; 
			// For cellWidth above 1 this leaves lineLength unchanged, e.g. 4 cells of 40 gives
			// (160+1)/40 = 4; the clamp then keeps it in 1..maxSpans.
			lineLength = (lineLength * cellWidth + 1) / cellWidth;
			int maxLineLength = maxSpans;
			if (lineLength > maxLineLength)
				lineLength = maxLineLength;
			else if (lineLength <= 0)
				lineLength = 1;
			// Splits the text into rows. A newline ends a row and stays at its end; otherwise a
			// row ends after lineLength characters. E.g. lineLength 3 and "abcd\ne" give "abc",
			// "d\n", "e".
			for( int i = 0; i < text.length(); i++ ) {
				char ch = text.charAt(i);
				if( ch == '\n' ){
				    lines.add(text.substring(start, i + 1));
				    start = i + 1;
				}
				else if( i + 1 - start >= lineLength ){
					lines.add(text.substring(start, i + 1));
				    start = i + 1;
				}
			}
			if( start < text.length() )
				lines.add(text.substring(start));
			
			int maxCharsPerLine = 0;
			for (String line : lines) {
			    // A trailing newline takes no cell, so it is left out of the row's width.
			    int charcount = line.charAt(line.length() - 1) == '\n' ? line.length() - 1 : line.length();
				maxCharsPerLine = Math.max(charcount, maxCharsPerLine);
			}
			// One cell per character: rows "abc", "d\n", "e" with 40x40 cells give a 120x120
			// image.
			final int width = maxCharsPerLine * cellWidth;
			final int height = lines.size() * cellHeight;
			
			Bitmap[] frames = new Bitmap[frameCount];
			// Each output frame redraws every character with renderFrame for that frame, placed at
			// column j and row rowIndex.
			for( int i = 0; i < frameCount; i++ ) {
				FrameSpec spec = (FrameSpec)style.getFrames().get(i);
				Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				
				Canvas canvas = new Canvas(bmp);
				int rowIndex = 0;
				for (String line : lines) {
					for (int j = 0; j < line.length(); ++j) {
						if (line.charAt(j) != '\n') {
							Bitmap span = renderFrame(spec, line.substring(j, j + 1));
							canvas.drawBitmap(span, j * cellWidth, rowIndex * cellHeight, null);
							span.recycle();
						}
					}
					++rowIndex;
				}
				frames[i] = bmp;
			}
			
			saveBitmaps(output, width, height, frames, true);
			setAnimating(style.frameCount > 1);
			break;
		}
		case 1:
			gifEncoder.setRepeat(-1);
			output = withExtension(path, false);
			exportFrames(text, output);
			break;
		default:
			break;
		}
		return output;
	}
	
	/**
	 * Type 0 asks for the line count clamped to 1..4 times charSize, e.g. 6 lines of 120 px cells
	 * give 480. Other types ask for 100 dp.
	 */
	public final int getPreferredHeight() {
		int lineCount;
		int charwidth;
		
		if (style.type == 0) {
			lineCount = getLineCount();
			final int maxLines = 4;
			if (lineCount > maxLines)
				lineCount = maxLines;
			else if (lineCount <= 0)
				lineCount = 1;
			charwidth = charSize();
		}
		else {
			lineCount = 1;
			charwidth = ScreenInfo.dpToPx(100.0F);
		}
		return charwidth * lineCount;
	}


	/**
	 * Type 0 draws normally so the spans show. Other types draw only the preview at the padding
	 * origin and keep the cursor at the end of the text.
	 */
	@Override
    protected void onDraw(Canvas canvas) {
		if (getStyleType() == 0) {
			super.onDraw(canvas);
		}
		else {
			Editable text = getText();
			if (text != null) {
				setSelection(text.length());
			}
		
			if (preview != null) {
				canvas.save();
				canvas.drawBitmap(preview, getPaddingLeft(), getPaddingTop(), null);
				canvas.restore();
			}
		}
    }
    
	/**
	 * For non-span types with an exact width, the height becomes 100 dp plus vertical padding to
	 * fit the preview. getWidth is the last laid-out width, so while it is 0 the default
	 * measurement stays.
	 */
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (getStyleType() == 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			
			int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
	        if (modeWidth == MeasureSpec.EXACTLY) {
	            int width = getWidth();
	            int height = ScreenInfo.dpToPx(100.0F);
				if( width > 0 )
					setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
			}
		}
    }
    
	/**
	 * Non-span types stay scrolled to the origin so the preview is never shifted.
	 */
	@Override
    public boolean onPreDraw() {
		boolean ret = false;
		if (getStyleType() == 0) {
			ret = super.onPreDraw();
		}
		else {
			scrollTo(0, 0);
			ret = true;
		}
        return ret;
    }
    
    /**
     * Every edit re-renders the spans or preview from the current frame.
     */
    @Override
	protected void onTextChanged(CharSequence text, int start, int before,
			int after) {
    	refresh();
	}
    
	/**
	 * Non-span types consume every touch without passing it to EditText, so the preview cannot be
	 * tapped to move the cursor.
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		boolean ret = true;
		if (getStyleType() == 0) {
			ret = super.onTouchEvent(event);
		}
		return ret;
	} 
    
	/**
	 * Hiding the view stops the frame timer; becoming visible does not restart it, the next
	 * refresh does.
	 */
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		
		switch (visibility) {
		case View.INVISIBLE:
		case View.GONE:
			setAnimating(false);
			break;
		default:
			break;
		}
	}
}
