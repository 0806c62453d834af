/*
 * The callback from a panel to its screen, carrying ids for mode changes and a request to close.
 */
package com.bridero.speed.xui.core;

/**
 * The screen behind a panel: the panel reports its button ids through postMode.
 */
public interface DialogListener {

	void postMode(int mode);

	void closeDialog();

}
