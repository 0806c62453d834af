/*
 * The base for popups that a panel keeps as children of its root Node. The panel steps each one
 * and offers touches from the last-added child down, and isBlocking decides whether a touch may go
 * further down.
 */
package com.bridero.speed.xui.core;

import android.util.Log;

import engine.scene.Node;
import engine.ui.TouchEvent;

/**
 * A popup layer over a panel. A blocking one keeps touches from the panel beneath it.
 */
public abstract class ModalLayer extends Node {

	private final boolean blocking;

	protected ModalLayer(boolean blocking) {

		this.blocking = blocking;
		// Every popup's creation is logged under the tag "Popup" with its class name.
		Log.i("Popup", getClass().getSimpleName());

	}

	public boolean isBlocking() {

		return blocking;

	}

	/**
	 * Takes the popup off the layer that shows it.
	 */
	public void close() {

		if (parent != null) {

			parent.removeChild(this);

		}

	}

	/**
	 * Returns true when the popup took the touch.
	 */
	public abstract boolean onTouch(TouchEvent e);

}
