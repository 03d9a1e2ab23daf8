/*
 * Maps the default display's rotation to 1 for 90 degrees, to 3 for 270 degrees, and to 0
 * otherwise, including when there is no display. InputSystem uses these codes to rotate the
 * accelerometer axes.
 */
package com.calreza.HappyPooPlunge.android;

import android.content.Context;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public class OrientationChecker {
	public void OrientationChecker() {

	}

	// Returns 1 for a 90 degree rotation, 3 for 270 degrees and 0 otherwise
	public int getOrientation(GameShared gameData) {

		WindowManager window = (WindowManager) gameData.context.getSystemService(Context.WINDOW_SERVICE);
		Display display = window.getDefaultDisplay();

		if (display != null) {
			int screenOrientation = display.getRotation();
			if (screenOrientation == Surface.ROTATION_90)
				return 1;
			else if (screenOrientation == Surface.ROTATION_270)
				return 3;
		}

		return 0;
	}
}
