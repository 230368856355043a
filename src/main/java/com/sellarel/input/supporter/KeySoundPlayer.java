/*
 * Plays the standard key-press click through the system audio service, but only while the ringer
 * is in normal mode. One shared instance keeps the audio service handle and re-reads the ringer
 * state before each click.
 */
package com.sellarel.input.supporter;

import android.content.Context;
import android.media.AudioManager;

public final class KeySoundPlayer {
	private static KeySoundPlayer instance = null;
	private AudioManager audioManager;
	private Context context;
	private boolean silent;
	private final float volume = -1F;

	private KeySoundPlayer(Context context) {
		this.context = context;
		updateRingerMode();
	}

	public static KeySoundPlayer getInstance(Context context) {
		// The first call with a non-null context builds the instance. Later contexts are ignored,
		// and a null context before that first call yields null.
		if ((instance == null) && (context != null)) {
			instance = new KeySoundPlayer(context);
		}
		return instance;
	}

	/**
	 * Ringer state is sampled on every key press, so a switch to silent or vibrate takes effect
	 * at once.
	 */
	private void updateRingerMode() {
		if (audioManager == null)
			audioManager = ((AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE));
		if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			silent = true;
		} else {
			silent = false;
		}
	}

	public final void playKeySound() {
		updateRingerMode();
		if (!silent)
			audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, volume);
	}
}
