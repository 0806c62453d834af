/*
 * Swaps screens through a short-lived activity. start launches it with the next screen's name and
 * data, then finishes the caller. onCreate makes sure the game data is loaded, asks for garbage
 * collection, and relaunches its own intent aimed at the named class before finishing itself.
 */
package com.raldador.race_ct.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bridero.speed.util.Utils;

/**
 * Hands over between screens: the screen that leaves is gone before the next one, named by the
 * next_screen extra, starts with the same extras.
 */
public class CleanupScreen extends Activity {

	/**
	 * Leaves a screen for the next one, with its parameter and game mode.
	 */
	static void start(Activity from, String screen, String param, String gameMode) {
		Intent intent = new Intent(from, CleanupScreen.class);
		intent.putExtra("next_screen", screen);
		intent.putExtra("next_screen_param", param);
		intent.putExtra("game_mode", gameMode);
		from.startActivity(intent);
		// Finishing here tears down the old screen while this activity starts.
		from.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setAppContext(getApplicationContext());
		MainMenuTask.load(getApplicationContext(), null);
		System.gc();
		// Copying the intent carries every extra on to the next screen.
		Intent next = new Intent(getIntent());
		// The next screen is looked up in this class's own package, so next_screen must be a
		// simple class name such as GameScreen.
		next.setClassName(this, CleanupScreen.class.getPackage().getName() + "."
				+ getIntent().getStringExtra("next_screen"));
		startActivity(next);
		finish();
	}
}
