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

import com.adcolony.AdColony;
import com.chartboost.Chartboost;
import com.playgames.Achievements;

/**
 * The game's activity: a full-screen GL view whose renderer runs the game. It hands the player's
 * touches, tilt and keys, and its own pauses and resumes, to ViewManager, and serves the requests
 * that GameShared passes on from the game: ads, reward videos and achievements.
 */
public class HappyPooPlunge extends Activity implements SensorEventListener, Chartboost.Delegate, AdColony.RewardListener {
	static final String VIDEO_COINS = "coins";
	static final String VIDEO_DOUBLER = "doubler";
	static final String VIDEO_CONTINUE = "continue";
	static final String ACHIEVEMENT_TURDS_POLISHED = "turdsPolished";

	GLSurfaceView glView;
	SensorManager sensorManager;
	Chartboost chartboost = new Chartboost(this);
	AdColony adColony = new AdColony(this);
	Achievements achievements = new Achievements();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		glView = new GLSurfaceView(this);
		glView.setRenderer(new OpenGLRenderer(this));
		setContentView(glView);

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		// The reward of each video: coins, doubler turns, one continue
		adColony.addZone(VIDEO_COINS, 25);
		adColony.addZone(VIDEO_DOUBLER, 5);
		adColony.addZone(VIDEO_CONTINUE, 1);
		updateVideosAvailable();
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

	/** Returns whether the ad network showed its more-apps page. */
	public boolean useChartboostMoreApps() {
		return chartboost.showMoreApps();
	}

	public void turdPolished(int count) {
		achievements.setSteps(ACHIEVEMENT_TURDS_POLISHED, count);
	}

	public void requestAd() {
		chartboost.showInterstitial();
	}

	@Override
	public void didCloseInterstitial() {
		ViewManager.getInstance().showedInterstitial();
	}

	public void adColonyVideo() {
		adColony.playVideo(VIDEO_COINS);
	}

	public void adColonyDoublerVideo() {
		adColony.playVideo(VIDEO_DOUBLER);
	}

	public void continueVideo() {
		adColony.playVideo(VIDEO_CONTINUE);
	}

	/** Hands a video's reward to GameShared, which passes it to the game in the next frames. */
	@Override
	public void onReward(String zone, int amount) {
		GameShared game = ViewManager.getInstance().gameData;
		if (zone.equals(VIDEO_COINS))
			game.coinsToAdd += amount;
		else if (zone.equals(VIDEO_DOUBLER))
			game.doublerTurns += amount;
		else
			game.continueEarned += amount;
		updateVideosAvailable();
	}

	private void updateVideosAvailable() {
		ViewManager.getInstance().gameData.videosAvailable = adColony.isVideoReady(VIDEO_COINS) ? 1 : 0;
	}
}
