/*
 * Holds a context and a message so that a short toast can be built when display is called. Each
 * display builds a new Toast, and cancel acts only on the latest one.
 */
package com.bridero.speed.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * A short toast whose message is set first and shown later.
 */
public final class Toaster {

	private final Context context;
	private String message;
	private Toast toast;

	public Toaster(Context context) {

		this.context = context;

	}

	public void setMessage(String message) {

		this.message = message;

	}

	public void display() {

		toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.show();

	}

	public void cancel() {

		if (toast != null) {

			toast.cancel();

		}

	}

}
