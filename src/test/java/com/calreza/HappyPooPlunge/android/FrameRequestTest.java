/*
 * Launches the game afresh before each test, writes a frame request through Start and runs frames.
 * It then checks what reached the game: sounds recorded by Robolectric's SoundPool shadow, window
 * flags, started intents, the setup log, rewards and achievement steps. A GL10 proxy records each
 * call as text, so Texture2D's names, quad coordinates and deletions, and GameShared's tile
 * reloads, can be compared whole. The frame helper pairs one request with one frame, because a
 * request is read on the frame that follows it.
 */
package com.calreza.HappyPooPlunge.android;

import static com.calreza.HappyPooPlunge.android.Start.frames;
import static com.calreza.HappyPooPlunge.android.Start.launch;
import static com.calreza.HappyPooPlunge.android.Start.log;
import static com.calreza.HappyPooPlunge.android.Start.request;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.WindowManager;

import com.calreza.HappyPooPlunge.android.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/** What the game asks for through its frame options, and Texture2D's calls. */
@RunWith(RobolectricTestRunner.class)
public class FrameRequestTest {
	private HappyPooPlunge activity;
	private GameShared game;
	/** The calls made on gl, each as its name and the arguments that matter. */
	private final List<String> calls = new ArrayList<String>();
	/**
	 * Every glGenTextures hands out the name 7, and binds and deletes log the name they use, so
	 * the expected strings show which texture each call touched. When the last argument is a
	 * FloatBuffer, its remaining values are appended in order; get() moves that buffer's position
	 * to its end.
	 */
	private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (proxy, method, args) -> {
		String call = method.getName();
		if (call.equals("glGenTextures"))
			((int[]) args[1])[0] = 7;
		if (call.equals("glBindTexture"))
			call += " " + args[1];
		if (call.equals("glDeleteTextures"))
			call += " " + ((int[]) args[1])[0];
		// Proxy passes null args for a method with no parameters, hence the check before indexing.
		if (args != null && args[args.length - 1] instanceof FloatBuffer) {
			FloatBuffer buffer = (FloatBuffer) args[args.length - 1];
			float[] values = new float[buffer.remaining()];
			buffer.get(values);
			for (float value : values)
				call += " " + value;
		}
		calls.add(call);
		return null;
	});

	/**
	 * Start.launch clears the ViewManager singleton first, so game is the GameShared of this very
	 * activity.
	 */
	@Before
	public void launchTheGame() throws Exception {
		activity = launch().get();
		game = ViewManager.getInstance().gameData;
	}

	/**
	 * The request is written before the frame runs, so the frame that follows is the one that
	 * reads it.
	 */
	private void frame(String options) throws Exception {
		request(activity, options);
		frames(activity, 1);
	}

	/** Rates and volumes of the sounds played so far, in the order they were played. */
	private String played() throws Exception {
		Field field = ShadowSoundPool.class.getDeclaredField("playedSounds");
		field.setAccessible(true);
		String played = "";
		for (ShadowSoundPool.Playback playback : (List<ShadowSoundPool.Playback>) field.get(shadowOf(game.soundPool)))
			played += String.format("%.2f@%.1f/%d ", playback.rate, playback.leftVolume, playback.loop);
		return played;
	}

	@Test
	public void soundsPlayAtTheirPitchWithTheCoinAtMostOncePer018s() throws Exception {
		// At 0.017 s a frame, the first and last option-11 requests are 11 frames apart, 0.187 s,
		// just past the 0.18 s of the name. The middle one comes a single frame, 0.017 s, after
		// the first. The eleven frames before give the same 0.187 s from launch. Three plays are
		// expected in all.
		frames(activity, 11);
		frame("11 1\n3 3\n22 500\n");
		frame("11 1\n");
		frames(activity, 10);
		frame("11 1\n");
		assertEquals("0.95@0.5/0 1.00@0.5/0 1.00@0.5/0 ", played());
	}

	@Test
	public void idleSlotSetsAndClearsKeepScreenOn() throws Exception {
		// The flag must be set by one request and cleared again by the next, not just set once.
		frame("15 1\n");
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		frame("15 0\n");
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Test
	public void storeLoadsTheOutlineFontOnceThenMakesStoreAvailable() throws Exception {
		// The pattern asks for a font load ending in 1, then storeViewAvailable on the very next
		// line, and storeTextureAvailable later. Splitting with limit -1 keeps trailing empty
		// pieces, so pieces minus one counts that font line exactly, and it must be 1 after both
		// requests.
		frame("17 2\n");
		frame("17 22\n");
		assertTrue(log(activity).matches("(?s).*\nbitmapFontFromString [1-9][0-9]* 1\nstoreViewAvailable\n.*\nstoreTextureAvailable\n.*"));
		assertEquals(1, log(activity).split("bitmapFontFromString [0-9]+ 1\n", -1).length - 1);
	}

	@Test
	public void themeChangeReloadsTheTileOnTheNextRender() throws Exception {
		// The old Texture2D is kept so the test can see the tile replaced by a new object rather
		// than reused.
		Texture2D tile = game.backgroundTileTexture;
		frame("27 1\n28 2\n29 1\n");
		// These four calls must come as consecutive log lines in this order.
		assertTrue(log(activity).matches("(?s).*\ngetThemeColor\ngetTheme\nresetTheme\nsetThemeSize 64 64\n.*"));
		assertNotSame(tile, game.backgroundTileTexture);
		assertEquals(1, game.loadedTheme);
		assertEquals(2, game.loadedThemeColor);
	}

	@Test
	public void linksOpenTheMarketSearchAndTheFacebookPage() throws Exception {
		frame("17 1\n");
		frame("17 8\n");
		// The two intents are taken in the order the shadow returns them; each must be a view
		// action with the expected address.
		Intent facebook = shadowOf(activity).getNextStartedActivity();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("http://market.android.com/search?q=pub:Example+Studio", market.getDataString());
		assertEquals(Intent.ACTION_VIEW, facebook.getAction());
		assertEquals("http://m.facebook.com/examplestudio?v=feed", facebook.getDataString());
	}

	@Test
	public void interstitialShowsOnlyAsTheFrequencyRuleAllowsAndRefreshesTilt() throws Exception {
		// One request leaves no refreshTilt in the log; four more make it the last line.
		frame("17 5\n");
		assertFalse(log(activity).contains("refreshTilt"));
		for (int i = 0; i < 4; i++)
			frame("17 5\n");
		assertTrue(log(activity).endsWith("refreshTilt\n"));
	}

	@Test
	public void rewardVideosReachTheGameThroughTheNextFrame() throws Exception {
		// AdColony here reports each video's reward at once, with the amounts set in onCreate: 25,
		// 5 and 1. Each reward waits one frame in GameShared and is moved on by the next. The 25
		// coins sit in coinsToAdd after the first frame; after the second they are in
		// frameSettings[20] and coinsToAdd is back to 0. Doubler turns and the continue follow the
		// same way into slots 25 and 26.
		frame("17 6\n18 0\n");
		assertArrayEquals(new int[] {1, 25}, new int[] {game.frameSettings[24], game.coinsToAdd});
		frame("17 6\n18 1\n");
		assertArrayEquals(new int[] {25, 0, 5}, new int[] {game.frameSettings[20], game.coinsToAdd, game.doublerTurns});
		frame("17 6\n18 2\n");
		assertArrayEquals(new int[] {5, 0, 1}, new int[] {game.frameSettings[25], game.doublerTurns, game.continueEarned});
		frames(activity, 1);
		assertArrayEquals(new int[] {1, 0}, new int[] {game.frameSettings[26], game.continueEarned});
	}

	@Test
	public void turdPolishedCountReachesTheAchievements() throws Exception {
		// The 7 sent with the request must come back from the achievements record under the
		// activity's achievement key.
		frame("17 3\n18 7\n");
		assertEquals(7, activity.achievements.getSteps(HappyPooPlunge.ACHIEVEMENT_TURDS_POLISHED));
	}

	@Test
	public void texture2DMakesTextTexturesAndDrawsQuadsFromItsRegions() throws Exception {
		// replaceString reuses the text texture: the expected calls show one glGenTextures and a
		// second bind of name 7. The texture coordinates divide by 256, so the region at 64,128
		// sized 32 by 64 gives s from 0.25 to 0.375 and t from 0.75 down to 0.5. drawRectInRect
		// maps it onto x 10 to 42, y 20 to 36. At half scale, drawAtPoint draws the whole 256 as
		// 128 centred on 100,100: 36 to 164. The part at scale 2 with no offset is 64 by 128
		// centred on the point: x 68 to 132, y 36 to 164. With the zero offset at scale 1 it spans
		// x 100 to 132, y 36 to 100.
		Texture2D text = new Texture2D(gl, "12", "Score", false, 0, 64, 32);
		text.replaceString(gl, "34", "Score", true, 0);
		assertEquals(64, text.getTextBitmap("34", "Score", true, 0, 64, 32).getWidth());
		Texture2D atlas = new Texture2D(R.drawable.main_texture2x, gl, activity, false, false);
		CGRect screen = new CGRect(), region = new CGRect();
		screen.origin.set(10, 20);
		screen.size.width = 32;
		screen.size.height = 16;
		region.origin.set(64, 128);
		region.size.width = 32;
		region.size.height = 64;
		atlas.drawRectInRect(gl, screen, region);
		atlas.drawAtPoint(gl, CGPoint.make(100, 100), 0.5f);
		atlas.drawPartAtPoint(gl, CGPoint.make(100, 100), CGPoint.zero(), 64, 128, 32, 64, 1);
		atlas.drawPartAtPoint(gl, CGPoint.make(100, 100), 64, 128, 32, 64, 2);
		atlas.unload(gl);

		// Parameter and draw calls are dropped, so the comparison covers only names, binds,
		// deletes and the coordinate arrays.
		String drawn = String.join("\n", calls).replaceAll("\n(glTexParameterf|glDrawElements)", "");
		assertEquals("glGenTextures\nglBindTexture 7\nglBindTexture 7\nglGenTextures\nglBindTexture 7\n"
				+ "glTexCoordPointer 0.25 0.75 0.375 0.75 0.25 0.5 0.375 0.5\nglVertexPointer 10.0 20.0 0.0 42.0 20.0 0.0 10.0 36.0 0.0 42.0 36.0 0.0\n"
				+ "glTexCoordPointer 0.0 1.0 1.0 1.0 0.0 0.0 1.0 0.0\nglVertexPointer 36.0 36.0 0.0 164.0 36.0 0.0 36.0 164.0 0.0 164.0 164.0 0.0\n"
				+ "glTexCoordPointer 0.25 0.75 0.375 0.75 0.25 0.5 0.375 0.5\nglVertexPointer 100.0 36.0 0.0 132.0 36.0 0.0 100.0 100.0 0.0 132.0 100.0 0.0\n"
				+ "glTexCoordPointer 0.25 0.75 0.375 0.75 0.25 0.5 0.375 0.5\nglVertexPointer 68.0 36.0 0.0 132.0 36.0 0.0 68.0 164.0 0.0 132.0 164.0 0.0\n"
				+ "glDeleteTextures 7", drawn);
	}

	@Test
	public void pitchStepsFrom090By005AndHoldsAt14Above12() throws Exception {
		// Values 2, 12 and 13 are expected at rates 0.90, 1.40 and 1.40: 0.90 plus 0.05 for each
		// step above 2 reaches 1.40 at 12, and 13 stays there.
		frame("0 2\n1 12\n2 13\n");
		assertEquals("0.90@0.8/0 1.40@0.8/0 1.40@0.8/0 ", played());
	}

	@Test
	public void loopSoundStartsOneLoopUntilStopSound() throws Exception {
		// A loop count of -1 is SoundPool's play-until-stopped. A second loopSound of sound 4
		// while it loops must start nothing; stopSound clears its stopRefs entry, after which a
		// new loop starts.
		game.loopSound(4);
		game.loopSound(4);
		assertEquals("1.00@0.8/-1 ", played());
		game.stopSound(4);
		assertEquals(0, game.stopRefs[4]);
		game.loopSound(4);
		assertEquals("1.00@0.8/-1 1.00@0.8/-1 ", played());
	}

	@Test
	public void musicVolumeToZeroStopsTheMusicAndFromZeroStartsIt() throws Exception {
		// Volume 0 turns musicShouldPlay off; a later non-zero volume turns it back on and is kept
		// as given.
		game.startMusic();
		game.setMusicVolume(0);
		assertFalse(game.musicShouldPlay);
		game.setMusicVolume(0.3f);
		assertTrue(game.musicShouldPlay);
		assertEquals(0.3f, game.musicVolume, 0);
	}

	@Test
	public void themeTilesLoadOnlyForANewThemeOrColourAndUnloadTheOldOne() throws Exception {
		// The launch tile was made through GLImpl, whose calls do nothing here, so its name is 0,
		// and that is what the first reload deletes. The second reload deletes the 7 this proxy
		// gave out. Theme 0 with colour 0 is expected to load nothing, while a change of colour
		// and then of theme each load a tile.
		assertFalse(game.loadThemeTextures(gl, 0, 0, false));
		assertTrue(game.loadThemeTextures(gl, 0, 1, false));
		assertTrue(game.loadThemeTextures(gl, 2, 1, false));
		assertEquals("glGenTextures glBindTexture 7 glTexParameterf glTexParameterf "
				+ "glDeleteTextures 0 glGenTextures glBindTexture 7 glTexParameterf glTexParameterf glDeleteTextures 7", String.join(" ", calls));
		assertEquals(7, game.backgroundTileTextureName());
	}
}
