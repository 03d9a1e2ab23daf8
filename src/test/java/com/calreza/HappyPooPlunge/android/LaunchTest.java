/*
 * Checks a launch through Start: the GL view as the content, full screen, 72 font entries, loaded
 * sounds, and the order of the native setup calls. It then checks the surface sizing and texture
 * sizes, and that the same main texture is kept when the surface is created again. Frames must be
 * paced and stepped at 0.017 s, with the step capped at 0.05 s. The last checks cover the resume
 * delay and the null from a font config that can't be opened.
 */
package com.calreza.HappyPooPlunge.android;

import static com.calreza.HappyPooPlunge.android.Start.GL;
import static com.calreza.HappyPooPlunge.android.Start.frames;
import static com.calreza.HappyPooPlunge.android.Start.launch;
import static com.calreza.HappyPooPlunge.android.Start.log;
import static com.calreza.HappyPooPlunge.android.Start.renderer;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Method;
import java.time.Duration;

/** Launch, surface and textures, frame loop. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void launchRunsTheNativeSetUpInOrderWithFontsAndSounds() throws Exception {
		HappyPooPlunge activity = launch().get();
		GameShared game = ViewManager.getInstance().gameData;

		assertSame(activity.glView, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(72, game.gameFontConfig.length);
		assertTrue(game.soundLoaded);
		// Paths and text lengths vary, so setFilePath and makeGameFont 72 lines are cut to their
		// names, and the first number after addSpritesXML and bitmapFontFromString becomes text.
		// The setup must then appear as these consecutive lines.
		String setUp = log(activity).replaceAll("(?m)^(setFilePath|makeGameFont 72) .*", "$1")
				.replaceAll("(?m)^(addSpritesXML|bitmapFontFromString) [1-9][0-9]*", "$1 text");
		assertTrue(setUp, setUp.contains("setFilePath\nbasicLoadData\n"
				+ "configureInstance\nsetViewSize 320 480 1 0 0\naddSpritesXML text\nbuildSpriteLookup 0\n"
				+ "buildSpriteLookup 1\nbitmapFontFromString text 0\nmakeGameFont 72\nfirstLoad\nsetupView\n"));
	}

	@Test
	public void surfaceLoadsTexturesAtTheirSizesAndSizesTheLogicalScreen() throws Exception {
		HappyPooPlunge activity = launch().get();
		GameShared game = ViewManager.getInstance().gameData;
		Texture2D main = game.mainTexture;

		assertArrayEquals(new float[] {256, 256, 64, 64}, new float[] {main.textureWidth, main.textureHeight,
				game.backgroundTileTexture.textureWidth, game.backgroundTileTexture.textureHeight}, 0);
		// The 480 by 800 surface gives a logical screen 320 wide at scale 0.666667: 480 × 2/3 =
		// 320 and 800 × 2/3 ≈ 533.
		assertTrue(log(activity).contains("setViewSize 320 533 0.666667 0 -9\n"));

		// A second surface creation must keep the same main Texture2D object and log a return from
		// background.
		renderer(activity).onSurfaceCreated(GL, null);
		assertSame(main, game.mainTexture);
		assertTrue(log(activity).endsWith("nativeReturnFromBackground\n"));
	}

	@Test
	public void framesArePacedUpdatedAndRenderedWithTheStepCapped() throws Exception {
		HappyPooPlunge activity = launch().get();
		long start = android.os.SystemClock.uptimeMillis();
		frames(activity, 10);

		// Ten frames have nine gaps, so at least 9 × 17 ms must pass, and the log must end with a
		// full update and render of a frame stepped 0.017 s.
		assertTrue(android.os.SystemClock.uptimeMillis() - start >= 9 * 17);
		assertTrue(log(activity).matches("(?s).*frameUpdate 0.017\n.*setThemeSize 64 64\nsetTextures 0 -1 1 0 -1\nframeRender\n"));
		// After a one-second jump of the clock, the next step is held at 0.05 s.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		frames(activity, 1);
		assertTrue(log(activity).contains("frameUpdate 0.05\n"));
	}

	@Test
	public void resumeDelaySkipsFramesUntilItRunsOut() throws Exception {
		HappyPooPlunge activity = launch().get();
		// After the first 0.017 s frame, 0.003 s of the 0.02 s delay is left, so the timer stays
		// 0; the second frame runs out the delay and adds a full 0.017.
		ViewManager.getInstance().resumeDelay = 0.02f;
		frames(activity, 1);
		assertEquals(0, ViewManager.getInstance().gameData.timer, 0);
		frames(activity, 1);
		assertEquals(0.017, ViewManager.getInstance().gameData.timer, 1e-6);
	}

	@Test
	public void fontConfigThatFailsToOpenIsNull() throws Exception {
		launch();
		// loadFontConfig is private, so reflection calls it with a file that doesn't exist.
		Method load = GameShared.class.getDeclaredMethod("loadFontConfig", String.class);
		load.setAccessible(true);
		assertNull(load.invoke(ViewManager.getInstance().gameData, "missing.txt"));
	}
}
