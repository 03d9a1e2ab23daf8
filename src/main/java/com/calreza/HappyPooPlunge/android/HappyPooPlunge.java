package com.calreza.HappyPooPlunge.android;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

/**
 * The game's activity: a full-screen GL view whose renderer runs the game.
 */
public class HappyPooPlunge extends Activity {
	GLSurfaceView glView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		glView = new GLSurfaceView(this);
		glView.setRenderer(new OpenGLRenderer(this));
		setContentView(glView);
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
