package com.sellarel.utils.gif;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a GIF89a animation to a stream. Each frame gets its own 256-colour table from NeuQuant
 * and its own LZWEncoder. After finish() the encoder is ready for the next start().
 */
public class GifEncoder {

	private int width;
	private int height;
	private int delay = 0; // 1/100 s
	private int repeat = -1; // -1 plays once, 0 loops forever
	private OutputStream out;
	private boolean started = false;
	private boolean firstFrame = true;

	/**
	 * Delay between frames in milliseconds, stored in the 1/100 s the format uses.
	 */
	public void setDelay(int ms) {
		delay = Math.round(ms / 10.0f);
	}

	/**
	 * Number of times the animation plays after the first: 0 forever, -1 no repeat.
	 */
	public void setRepeat(int iter) {
		repeat = iter;
	}

	/**
	 * Size of every frame; a frame of another size is cut or filled to it. Unset (0), the first
	 * frame's size is used.
	 */
	public void setSize(int w, int h) {
		width = w;
		height = h;
	}

	public void resetOptions() {
		repeat = -1;
		width = 0;
		height = 0;
	}

	/**
	 * Forgets the stream of the last animation, so that start() begins a new one.
	 */
	public void prepare() {
		out = null;
		started = false;
		firstFrame = true;
	}

	public boolean start(OutputStream os) {
		prepare();
		out = os;
		try {
			writeString("GIF89a");
		} catch (IOException e) {
			return false;
		}
		started = true;
		return true;
	}

	public boolean addFrame(Bitmap im) {
		if (!started)
			return false;
		try {
			if (firstFrame) {
				if (width <= 0 || height <= 0)
					setSize(im.getWidth(), im.getHeight());
				writeScreenDescriptor();
				if (repeat >= 0)
					writeNetscapeExt();
			}
			int[] argb = new int[width * height];
			im.getPixels(argb, 0, width, 0, 0, Math.min(width, im.getWidth()), Math.min(height, im.getHeight()));
			byte[] rgb = new byte[argb.length * 3];
			// The format has no alpha: transparent parts (e.g. grid cells with no character) are
			// laid over white rather than black.
			for (int i = 0, k = 0; i < argb.length; i++) {
				int a = argb[i] >>> 24, white = 255 * (255 - a);
				rgb[k++] = (byte) (((argb[i] >> 16 & 0xff) * a + white) / 255);
				rgb[k++] = (byte) (((argb[i] >> 8 & 0xff) * a + white) / 255);
				rgb[k++] = (byte) (((argb[i] & 0xff) * a + white) / 255);
			}
			NeuQuant nq = new NeuQuant(rgb, rgb.length);
			byte[] colorTab = nq.getColorMap();
			byte[] indexed = new byte[argb.length];
			for (int i = 0, k = 0; i < indexed.length; i++, k += 3)
				indexed[i] = (byte) nq.mapColor(rgb[k] & 0xff, rgb[k + 1] & 0xff, rgb[k + 2] & 0xff);
			nq.destroy();

			writeGraphicCtrlExt();
			writeImageDesc();
			writePalette(colorTab);
			new LZWEncoder(width, height, indexed).encode(out);
			firstFrame = false;
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	/**
	 * Writes the trailer and leaves the stream open for the caller.
	 */
	public boolean finish() {
		if (!started)
			return false;
		boolean ok = true;
		try {
			out.write(0x3b);
			out.flush();
		} catch (IOException e) {
			ok = false;
		}
		prepare();
		return ok;
	}

	// Logical screen descriptor without a global table: every frame has its own.
	private void writeScreenDescriptor() throws IOException {
		writeShort(width);
		writeShort(height);
		out.write(0);
		out.write(0); // background colour index
		out.write(0); // pixel aspect ratio
	}

	private void writeNetscapeExt() throws IOException {
		out.write(0x21);
		out.write(0xff);
		out.write(11);
		writeString("NETSCAPE2.0");
		out.write(3);
		out.write(1);
		writeShort(repeat);
		out.write(0);
	}

	private void writeGraphicCtrlExt() throws IOException {
		out.write(0x21);
		out.write(0xf9);
		out.write(4);
		out.write(0); // no disposal method, no transparency
		writeShort(delay);
		out.write(0);
		out.write(0);
	}

	// Local table of 256 colours (size field 7), as LZWEncoder codes 8 bits a pixel.
	private void writeImageDesc() throws IOException {
		out.write(0x2c);
		writeShort(0);
		writeShort(0);
		writeShort(width);
		writeShort(height);
		out.write(0x80 | 7);
	}

	private void writePalette(byte[] colorTab) throws IOException {
		int n = Math.min(colorTab.length, 3 * 256);
		out.write(colorTab, 0, n);
		for (int i = n; i < 3 * 256; i++)
			out.write(0);
	}

	private void writeShort(int value) throws IOException {
		out.write(value & 0xff);
		out.write((value >> 8) & 0xff);
	}

	private void writeString(String s) throws IOException {
		for (int i = 0; i < s.length(); i++)
			out.write((byte) s.charAt(i));
	}
}
