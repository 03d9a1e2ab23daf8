/*
 * Feeds a launched activity real MotionEvents, key events and accelerometer events, runs frames
 * through Start, and checks what the game received in its log. Touches must arrive once per frame,
 * in logical coordinates, with their own pointer ids. Tilt must be scaled and rotated for the
 * display, and back handed on when the game refuses it. State must be saved on pause and read by
 * the next launch, and nothing handed over while paused. controller is made on first use by touch,
 * or set by the test itself.
 */
package com.calreza.HappyPooPlunge.android;

import static com.calreza.HappyPooPlunge.android.Start.frames;
import static com.calreza.HappyPooPlunge.android.Start.launch;
import static com.calreza.HappyPooPlunge.android.Start.log;
import static com.calreza.HappyPooPlunge.android.Start.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;

/** Touch, tilt, back and menu keys, pause, resume and save. */
@RunWith(RobolectricTestRunner.class)
public class InputTest {
	private ActivityController<HappyPooPlunge> controller;

	/** Sends a touch event with pointers given as id, x, y; a frame follows when frame is set. */
	private void touch(boolean frame, int action, float... pointers) throws Exception {
		if (controller == null)
			controller = launch();
		int count = pointers.length / 3;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = (int) pointers[3 * i];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = pointers[3 * i + 1];
			coords[i].y = pointers[3 * i + 2];
		}
		// MotionEvent.obtain with pointer properties keeps the given ids, which lets a test put id
		// 5 at index 1.
		controller.get().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		if (frame)
			frames(controller.get(), 1);
	}

	private String touches() throws Exception {
		// Keeps only lines starting with touch; (?m) makes ^ match at each line start.
		return log(controller.get()).replaceAll("(?m)^(?!touch).*\n", "");
	}

	@Test
	public void fingerReachesTheGameOncePerFrameAtLogicalCoordinates() throws Exception {
		// The 480 by 800 surface is scaled by 2/3 and y grows upward. x 240 becomes 160, and
		// moving the finger 300 px down, from 100 to 400, lowers y by 200, from 457.333 to
		// 257.333.
		touch(true, MotionEvent.ACTION_DOWN, 0, 240, 100);
		touch(true, MotionEvent.ACTION_MOVE, 0, 240, 400);
		touch(true, MotionEvent.ACTION_UP, 0, 240, 400);
		assertEquals("touchedAt 160 457.333 0\ntouchMovedTo 160 257.333 0\ntouchEndedAt 160 257.333 0\n", touches());
	}

	@Test
	public void tiltIsScaledAndRotatedForTheDisplay() throws Exception {
		// Rotation is set before each launch. Raw 1, 2, 3 become 0.08, 0.16, 0.24 at rotation 0.
		// At 90 degrees, x takes minus the scaled y and y takes the scaled x: -0.16, 0.08.
		for (int rotation : new int[] {Surface.ROTATION_0, Surface.ROTATION_90}) {
			shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(rotation);
			HappyPooPlunge activity = launch().get();
			SensorManager sensors = (SensorManager) activity.getSystemService(SensorManager.class);
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), new float[] {1, 2, 3}).build());
			frames(activity, 1);
			assertTrue(log(activity).contains(rotation == Surface.ROTATION_0 ? "accelerometer 0.08 0.16 0.24\n" : "accelerometer -0.16 0.08 0.24\n"));
		}
	}

	@Test
	public void backFinishesTheActivityWhenTheGameDoesNotTakeIt() throws Exception {
		// The back key reaches the game, which logs backPressed; as the game doesn't take the key,
		// the default handling finishes the activity.
		HappyPooPlunge activity = launch().get();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(log(activity).endsWith("backPressed\n"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void recordCoinsAndVolumeSavedOnPauseAreReadByTheNextLaunch() throws Exception {
		controller = launch();
		request(controller.get(), "16 42\n21 100\n22 500\n");
		frames(controller.get(), 1);
		controller.pause();
		assertTrue(log(controller.get()).endsWith("saveData\n"));

		launch();
		GameShared game = ViewManager.getInstance().gameData;
		assertEquals(42, game.records[0]);
		assertEquals(100, game.earnedCoins);
		assertEquals(0.5f, game.soundVolume, 0);
	}

	@Test
	public void tapWithinOneFrameStillReachesTheGameAsDownThenUp() throws Exception {
		// Down and up arrive before any frame runs, and both must still reach the game in that
		// order.
		touch(false, MotionEvent.ACTION_DOWN, 0, 240, 100);
		touch(true, MotionEvent.ACTION_UP, 0, 240, 100);
		assertEquals("touchedAt 160 457.333 0\ntouchEndedAt 160 457.333 0\n", touches());
	}

	@Test
	public void cancelIsSentAsAnAbortAndNeverAlsoAsAnUp() throws Exception {
		// Two more frames check that the cancelled touch never turns into an up later.
		touch(true, MotionEvent.ACTION_DOWN, 0, 240, 100);
		touch(true, MotionEvent.ACTION_CANCEL, 0, 240, 100);
		frames(controller.get(), 2);
		assertEquals("touchedAt 160 457.333 0\ntouchAborted 160 457.333 0\n", touches());
	}

	@Test
	public void twoFingersKeepTheirOwnPointerIds() throws Exception {
		// The second finger is at index 1 with id 5. The game must see id 5, with 60, 400 scaled
		// to 40, 257.333, and its lift ends only that finger.
		touch(false, MotionEvent.ACTION_DOWN, 0, 240, 100);
		touch(true, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, 240, 100, 5, 60, 400);
		touch(true, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, 240, 100, 5, 60, 400);
		assertEquals("touchedAt 160 457.333 0\ntouchedAt 40 257.333 5\ntouchEndedAt 40 257.333 5\n", touches());
	}

	@Test
	public void whilePausedFramesNeitherUpdateTheGameNorHandItInput() throws Exception {
		// Pausing must drop the sensor listener, and touches and frames while paused reach nothing
		// and leave the timer at 0. After resume, one frame delivers the touch made while paused.
		controller = launch();
		controller.pause();
		SensorManager sensors = (SensorManager) controller.get().getSystemService(SensorManager.class);
		assertFalse(shadowOf(sensors).hasListener(controller.get()));
		touch(true, MotionEvent.ACTION_DOWN, 0, 240, 100);
		frames(controller.get(), 2);
		assertEquals("", touches());
		assertEquals(0, ViewManager.getInstance().gameData.timer, 0);

		controller.resume();
		frames(controller.get(), 1);
		assertEquals("touchedAt 160 457.333 0\n", touches());
	}
}
