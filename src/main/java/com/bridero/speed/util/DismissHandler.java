/*
 * Shows the toaster that Utils.showToast prepared once that method's delayed message with code 999
 * arrives, ignoring every other code.
 */
package com.bridero.speed.util;

import android.os.Handler;
import android.os.Message;

final class DismissHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {

		case 999:
			if (Utils.toaster != null) {

				Utils.toaster.display();

			}

			break;

		default:
			break;

		}

	}

}
