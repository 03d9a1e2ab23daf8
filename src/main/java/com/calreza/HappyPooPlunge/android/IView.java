package com.calreza.HappyPooPlunge.android;

import javax.microedition.khronos.opengles.GL10;

/**
 * A screen that ViewManager updates and renders each frame and that InputSystem hands input to.
 */
public interface IView {
	void resetView();

	void update(float elapsedS);

	void render(GL10 gl);

	void updateDimensions();

	void shake();

	boolean goBack();

	boolean getMenu();

	void noLongerActive();

	boolean touchEvent(CachedTouchEvent touchEvent);

	void accelerometer(Vec3 acceleration);
}
