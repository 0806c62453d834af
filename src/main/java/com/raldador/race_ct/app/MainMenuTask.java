/*
 * Loads sounds and images once per process under a static flag, reporting 20, 50, 80 and 100
 * percent to the loading bar when run as a task. The background thread calls load, while progress
 * and the final 0x10000000 | 1000 message are delivered on the main thread, where the panel and
 * handler can be touched. Other screens call load directly with no task, so they get the data
 * without any progress reports.
 */
package com.raldador.race_ct.app;

import android.content.Context;
import android.os.AsyncTask;

import com.bridero.speed.data.GameData;
import com.bridero.speed.util.SoundManager;
import com.bridero.speed.util.Utils;
import com.bridero.speed.xui.menu.MenuDialogPanel;

import engine.ui.Graphics;

/**
 * Loads the sounds and images the game needs, reporting progress to the loading popup, then
 * posts command 1000 to the menu.
 */
final class MainMenuTask extends AsyncTask<Void, Integer, Void> {

	private static final String[] IMAGES = { "PopupMessageBox/bg.png", "PopupMessageBox/girl.png",
			"PopupShop/bg.png", "PopupLoginAward/bg.png", "PopupAwardInfo/flash.png",
			"PopupActivation/bg.png", "Particle/wuxing.png" };

	/**
	 * Read and set only inside the synchronized load, so two callers never load twice.
	 */
	private static boolean loaded = false;

	private final MainMenuScreen screen;

	MainMenuTask(MainMenuScreen screen) {
		this.screen = screen;
	}

	@Override
	protected Void doInBackground(Void... params) {
		load(screen.getApplicationContext(), this);
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		((MenuDialogPanel) screen.overlayView.getLayer().getDialog()).setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Void result) {
		// Runs after doInBackground returns, so the menu hears 1000 only once loading has
		// finished.
		screen.handler.sendEmptyMessage(0x10000000 | 1000);
	}

	private void progress(int value) {
		publishProgress(value);
	}

	/**
	 * Loads once per process; a screen started on its own calls it with no task.
	 */
	static synchronized void load(Context context, MainMenuTask task) {
		if (!loaded) {
			Utils.setAppContext(context);
			// Called for its side effect of creating the shared game data before the sounds load.
			GameData.getInstance();
			SoundManager.getInstance().init(context);
			report(task, 20);
			SoundManager.getInstance().loadSoundGroup(0);
			report(task, 50);
			SoundManager.getInstance().loadSoundGroup(1);
			report(task, 80);
			for (String image : IMAGES) {
				Graphics.loadBitmap(image);
			}
			loaded = true;
		}
		// Outside the check, so a second task still reaches 100 and ends the bar.
		report(task, 100);
	}

	private static void report(MainMenuTask task, int value) {
		if (task != null) {
			task.progress(value);
		}
	}
}
