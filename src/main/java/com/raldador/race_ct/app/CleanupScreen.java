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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setAppContext(getApplicationContext());
		MainMenuTask.load(getApplicationContext(), null);
		System.gc();
		Intent next = new Intent(getIntent());
		next.setClassName(this, CleanupScreen.class.getPackage().getName() + "."
				+ getIntent().getStringExtra("next_screen"));
		startActivity(next);
		finish();
	}
}
