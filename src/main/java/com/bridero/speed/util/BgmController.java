/*
 * Keeps one shared MediaPlayer for the looping bgm track. The first play creates it, and stop
 * releases it, so the next play builds a fresh one. Pause and resume act only when the player
 * exists and is in the matching playing state.
 */
package com.bridero.speed.util;

import android.media.MediaPlayer;

import com.raldador.race_ct.R;

/**
 * Background music: one looping track, played, paused, resumed and stopped.
 */
public final class BgmController {

	private static MediaPlayer player = null;

	public static void play() {

		if (player == null) {

			player = MediaPlayer.create(Utils.getAppContext(), R.raw.bgm);
			player.setLooping(true);

		}

		player.start();

	}

	public static void pause() {

		if (player != null && player.isPlaying()) {

			player.pause();

		}

	}

	public static void resume() {

		if (player != null && !player.isPlaying()) {

			player.start();

		}

	}

	public static void stop() {

		if (player != null) {

			player.stop();
			player.release();
			player = null;

		}

	}

	public static boolean isPlaying() {

		return player != null && player.isPlaying();

	}

}
