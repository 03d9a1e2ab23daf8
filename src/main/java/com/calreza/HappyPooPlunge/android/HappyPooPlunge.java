package com.calreza.HappyPooPlunge.android;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * The game's activity: a full-screen GL view whose renderer runs the game. It hands the player's
 * touches, tilt and keys, and its own pauses and resumes, to ViewManager.
 */
public class HappyPooPlunge extends Activity implements SensorEventListener {
	GLSurfaceView glView;
	SensorManager sensorManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		glView = new GLSurfaceView(this);
		glView.setRenderer(new OpenGLRenderer(this));
		setContentView(glView);

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		glView.onResume();
		ViewManager.getInstance().resume();
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
		glView.onPause();
		ViewManager.getInstance().pause();
		ViewManager.getInstance().saveState();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return ViewManager.getInstance().touchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A key the game takes goes no further; otherwise the activity's default happens.
		if ((keyCode == KeyEvent.KEYCODE_BACK && ViewManager.getInstance().goBack())
				|| (keyCode == KeyEvent.KEYCODE_MENU && ViewManager.getInstance().getMenu()))
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		ViewManager.getInstance().input.onSensorChanged(event);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public boolean useChartboostMoreApps() {
		return false;
	}

	public void turdPolished(int count) {
	}

	public void requestAd() {
	}

	public void adColonyVideo() {
	}

	public void adColonyDoublerVideo() {
	}

	public void continueVideo() {
	}
}
