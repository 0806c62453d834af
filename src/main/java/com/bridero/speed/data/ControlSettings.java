/*
 * Keeps the three control choices in memory and in the private "controls" preferences file.
 * getInstance loads them once, with defaults mode 1, camera 0 and steer 1. Every setter then
 * writes all three back together through save. Values are stored as given, with no range check.
 */
package com.bridero.speed.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.bridero.speed.util.Utils;

/**
 * Race controls, kept across starts: mode 1 steers by touch and 2 by tilt; camera view 0 is
 * behind the car and 1 the driver's seat; steer view 1 is near and 2 far.
 */
public final class ControlSettings {

	private static ControlSettings instance = null;
	private SharedPreferences prefs;
	private int mode;
	private int cameraView;
	private int steerView;

	public static ControlSettings getInstance() {

		if (instance == null) {

			instance = new ControlSettings();
			instance.prefs = Utils.getAppContext().getSharedPreferences("controls",
					Context.MODE_PRIVATE);
			instance.mode = instance.prefs.getInt("mode", 1);
			instance.cameraView = instance.prefs.getInt("cameraView", 0);
			instance.steerView = instance.prefs.getInt("steerView", 1);

		}

		return instance;

	}

	private void save() {

		// commit writes synchronously, so each setter returns only after the preferences file has
		// been written.
		prefs.edit().putInt("mode", mode).putInt("cameraView", cameraView)
				.putInt("steerView", steerView).commit();

	}

	public int getMode() {

		return mode;

	}

	public void setMode(int mode) {

		this.mode = mode;
		save();

	}

	public int getCameraView() {

		return cameraView;

	}

	public void setCameraView(int cameraView) {

		this.cameraView = cameraView;
		save();

	}

	public int getSteerView() {

		return steerView;

	}

	public void setSteerView(int steerView) {

		this.steerView = steerView;
		save();

	}

}
