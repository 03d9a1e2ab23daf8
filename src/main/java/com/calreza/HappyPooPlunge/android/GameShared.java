/*
 * Shared state between the game's per-frame logic and the Android side: it loads saved
 * preferences, sound effects and textures, and plays sounds and music. Game code writes into
 * frameSettings, and update(dt) reads it each frame to fire sound triggers, apply volume changes,
 * toggle keep-screen-on, run one pending command and pull back records, coins and counters.
 * initFrameSettings seeds those slots from the current fields. loadTextures and loadThemeTextures
 * need a live GL10 and, when textures already exist, move the new GL handles into the existing
 * objects so other holders of them stay valid.
 */
package com.calreza.HappyPooPlunge.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.calreza.HappyPooPlunge.android.free.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.microedition.khronos.opengles.GL10;

public class GameShared {
	
	/**
	 * Slot numbers for the second half of frameSettings, read and written as
	 * frameSettings[FRAME_SETTINGS + FRAME_x].
	 */
	public static final int FRAME_IDLE = 0;
	public static final int FRAME_RECORD1 = 1;
	public static final int FRAME_COMMAND = 2;
	public static final int FRAME_COMMANDDATA = 3;
	public static final int FRAME_COMMANDDATA2 = 4;
	public static final int FRAME_COINBONUS = 5;
	public static final int FRAME_EARNEDCOINS = 6;
	public static final int FRAME_VOLUME = 7;
	public static final int FRAME_MUSIC_VOLUME = 8;
	public static final int FRAME_VIDEOSAVAILABLE = 9;
	public static final int FRAME_DOUBLERTURNS = 10;
	public static final int FRAME_CONTINUEEARNED = 11;
	public static final int FRAME_THEME = 12;
	public static final int FRAME_THEMECOLOR = 13;
	public static final int FRAME_LOADTHEME = 14;
	public static final int FRAME_SETTINGS = 15;

	public int[] frameSettings = new int[FRAME_SETTINGS * 2]; // 15 sound triggers, then the FRAME_* values offset by FRAME_SETTINGS
	
	public GL10 openGL;
	
	// The owning activity
	public Context context;

	// Basic texture handles
	public Texture2D mainTexture = null;
	public Texture2D storeTexture = null;
	public Texture2D backgroundExtraTexture = null;
	public Texture2D backgroundTileTexture = null;
	
	// Global positioning variables
	public float screenFactor = 1;
	public float screenMaxX = 320;
	public float screenMaxY = 480;
	public float screenLeft = 0;
	public float screenBottom = 0;
	
	// Other variables
	public float[] gameFontConfig;

	// Timers and info for Sound/Music
	SoundPool soundPool = new SoundPool(FRAME_SETTINGS * 2, AudioManager.STREAM_MUSIC, 0);
	/**
	 * Sample IDs from SoundPool.load, indexed by the SOUND_* constants.
	 */
	public int[] soundRefs = new int[SOUND_COUNT];
	/**
	 * Stream ID of the latest play of each sound; 0 means none recorded, which loopSound and
	 * stopSound use to avoid double loops and needless stops.
	 */
	public int[] stopRefs = new int[SOUND_COUNT];
	/**
	 * Value of timer at each sound's last play; playSound compares timer minus this against
	 * minRepeatTimes.
	 */
	double[] soundTimers = new double[SOUND_COUNT];
	double[] minRepeatTimes = new double[SOUND_COUNT];
	MediaPlayer audioPlayer;
	public static final int SOUND_BASIC = 0;
	public static final int SOUND_SQUEAK1 = 1;
	public static final int SOUND_SQUEAK2 = 2;
	public static final int SOUND_CHEER = 3;
	public static final int SOUND_SHINY = 4;
	public static final int SOUND_BACK1 = 5;
	public static final int SOUND_BACK2 = 6;
	public static final int SOUND_BACK3 = 7;
	public static final int SOUND_UP1 = 8;
	public static final int SOUND_UP2 = 9;
	public static final int SOUND_UP3 = 10;
	public static final int SOUND_COIN = 11;
	public static final int SOUND_BONUSCOIN = 12;
	public static final int SOUND_FLAP = 13;
	public static final int SOUND_HEY = 14;
	/**
	 * Also the number of trigger slots update scans, since frameSettings[0..14] map one-to-one to
	 * these IDs.
	 */
	public static final int SOUND_COUNT = SOUND_HEY + 1;
	boolean soundLoaded;
	float volumeLevel = 1.0f;
	
	// Records
	public int records[] = new int[3];
	
	// Running time, used to limit how often a sound repeats
	double timer;
	
	// Various other
	boolean isIdleTimerDisabled = false;
	int coinsToAdd = 0;
	int earnedCoins = 0;
	/**
	 * Divisor for the ad request chance in command 5; with 2, a request passes the random test
	 * half the time.
	 */
	public int interstitial = 2;
	int requests = 0;
	/**
	 * -1 means no theme loaded, so the first loadThemeTextures call is never skipped as a repeat.
	 */
	int loadedTheme = -1;
	int loadedThemeColor = -1;
	public int doublerTurns = 0;
	public int videosAvailable = 0;
	public int continueEarned = 0;
	
	// Variables for saved settings
	boolean soundOn = true;
	boolean musicOn = true;
	float soundVolume = .8f;
	float musicVolume = .5f;

	
	boolean scoreSoundStarted;
	boolean musicStarted;
	boolean musicLoaded;
	boolean musicShouldPlay;
	boolean cantStartMusic;
	
	// Accepts an asset filename, splits the text inside up into floats, and loads the values into a float[] to return
	// Filename must be formatted so that the text inside the file has the values separated by spaces.
	// lineBreaks can be used for organization, but values MUST be separated by a space - i.e. " "
	private float[] loadFontConfig(String fileAssetString) {
		// Stays null if the asset can't be opened or read.
		float[] result = null;
		try 
        {
			InputStreamReader inputStreamReader = new InputStreamReader(context.getAssets().open(fileAssetString));
			
			StringBuffer config = new StringBuffer();
			String line;
			BufferedReader buffreader = new BufferedReader(inputStreamReader);

			line = buffreader.readLine();
			while(line!=null)
			{
				// The appended space keeps the last value of one line apart from the first value
				// of the next.
				config.append(line + " ");
				line = buffreader.readLine();
			}

			String configString = config.toString();
			buffreader.close();
			inputStreamReader.close();

			TextUtils.StringSplitter splitter = new TextUtils.SimpleStringSplitter(' ');
			splitter.setString(configString);
	        
			int entry = 0;
			
			// Fixed size of 72 floats: extra values are ignored, and a short file leaves the rest
			// at 0. A value that fails to parse jumps to the catch, so a partly filled array is
			// returned rather than null.
			result = new float[18 * 4];
			
			for (String configValue : splitter) {
				if (entry < result.length)
				{
					result[entry] = Float.parseFloat(configValue);
					entry++;
				}
			}
       
       }
       catch (Exception e) 
       {
               e.printStackTrace();
       }
		return result;
	}

	// Constructor method
	public GameShared(Context contextIn) {
		
		context = contextIn;
		
		// Load up the preference file
		SharedPreferences prefs = context.getSharedPreferences(
				"com.calreza.HappyPooPlunge.settings", Context.MODE_PRIVATE);
		
		// Preferences use the keys "0" to "5"; saveState writes the same keys, so the numbering
		// must match in both places.
		soundVolume = prefs.getFloat(String.format("%d", 0), .8f);
		musicVolume = prefs.getFloat(String.format("%d", 1), .5f);
		soundOn = prefs.getBoolean(String.format("%d", 2), true);
		musicOn = prefs.getBoolean(String.format("%d", 3), true);
		
		// Get saved record
		records[0] = prefs.getInt(String.format("%d", 4), 0);
		earnedCoins = prefs.getInt(String.format("%d", 5), 0);
		
		musicStarted = false;
		musicLoaded = false;
		musicShouldPlay = false;
		cantStartMusic = false;
		
		// With sound off, samples are not loaded here; setSoundOn loads them when sound is first
		// switched on.
		if (soundOn) {
			loadSounds(context);
		}
		
		// Set defaults for sound timers
		for (int i = 0; i < SOUND_COUNT; i++) {
			soundTimers[i] = 0;
			
			minRepeatTimes[i] = 0;
		}
		
		// The coin sound can't restart within 0.18 of timer units of its last play; every other
		// sound has no limit.
		minRepeatTimes[SOUND_COIN] = 0.18f;
		
		// Load font config
	    gameFontConfig = loadFontConfig("gamefontconfig.txt");
	}
	
	void setSoundVolume(float newVolume)
	{
		// Values outside 0 to 1 are ignored and the old volume kept.
		if (newVolume <= 1 && newVolume >= 0)
			soundVolume = newVolume;
	}
	
	void setMusicVolume(float newVolume)
	{
		// Going to 0 pauses music; going from 0 to above 0 sets the volume first so startMusic
		// runs at the new level.
		if (newVolume == 0 && musicVolume != 0)
			stopMusic();
		else if (newVolume > 0 && musicVolume == 0) {
			musicVolume = newVolume;
			startMusic();
		}
		
		musicVolume = newVolume;
		
		// The player volume is only touched once music is loaded, so calling this before that just
		// stores the value.
		if (musicLoaded)
			audioPlayer.setVolume(musicVolume, musicVolume);
	}
	
	boolean musicOn() {
		return musicOn;
	}
	
	boolean soundOn() {
		return soundOn;
	}
	
	void setSoundOn(boolean val) {
		// Loads samples only on the first switch on; soundLoaded stays false after a failed load,
		// so a later call retries.
		if (val && !soundOn && !soundLoaded)
			loadSounds(context);
		
		soundOn = val;
	}
	
	void startMusic() {
		// Starts playback only when music is enabled and a player exists.
		if (musicOn()) {
			if (!musicLoaded)
				loadMusic();
				
			if (audioPlayer != null) {
				audioPlayer.start();
				
				musicStarted = true;
			}
		}
		
		// Set even when music is off, so a later setMusicOn(true) knows to start playback.
		musicShouldPlay = true;
	}
	
	void stopMusic() {
		// Pauses rather than stops, so startMusic can resume from the same point.
		if (musicStarted && musicOn()) {
			audioPlayer.pause();
			
			musicStarted = false;
		}
		
		musicShouldPlay = false;
	}
	
	void setMusicOn(boolean val) {
		if (musicOn() != val) {
			if (musicOn && !val && musicLoaded) {
				// stopMusic clears musicShouldPlay, so the old wish is saved and restored; turning
				// music back on then resumes playback.
				boolean rememberShouldPlay = musicShouldPlay;
				stopMusic();
				musicShouldPlay = rememberShouldPlay;
			}
			musicOn = val;
			
			if (musicShouldPlay)
				startMusic();
		}
	}
	
	void loadMusic() {
		// Stops and releases any existing player and resets the flags, leaving audioPlayer null.
		if (audioPlayer != null) {
			audioPlayer.stop();
		    audioPlayer.release();
		    audioPlayer = null;
		    
			musicLoaded = false;
			musicStarted = false;
		}
	}
	
	private void loadSounds(Context context) {
		AssetFileDescriptor afd;
		// One missing asset throws and skips every load after it, leaving soundLoaded false.
		try {
			afd = context.getAssets().openFd("audio/basicmatch.ogg");
			soundRefs[SOUND_BASIC] = soundPool.load(afd, 1);
			afd.close();
			
			afd = context.getAssets().openFd("audio/squeak1.ogg");
			soundRefs[SOUND_SQUEAK1] = soundPool.load(afd, 1);
			afd.close();
			
			afd = context.getAssets().openFd("audio/squeak3.ogg");
			soundRefs[SOUND_SQUEAK2] = soundPool.load(afd, 1);
			afd.close();
			
			afd = context.getAssets().openFd("audio/cheer.ogg");
			soundRefs[SOUND_CHEER] = soundPool.load(afd, 1);
			afd.close();
			
			afd = context.getAssets().openFd("audio/shiny.ogg");
			soundRefs[SOUND_SHINY] = soundPool.load(afd, 1);
			afd.close();
			
			afd = context.getAssets().openFd("audio/back1.ogg");
			soundRefs[SOUND_BACK1] = soundPool.load(afd, 1);
			afd.close();
			
			afd = context.getAssets().openFd("audio/back2.ogg");
			soundRefs[SOUND_BACK2] = soundPool.load(afd, 1);
			afd.close();
			
			afd = context.getAssets().openFd("audio/back3.ogg");
			soundRefs[SOUND_BACK3] = soundPool.load(afd, 1);
			afd.close();
			
			afd = context.getAssets().openFd("audio/up1.ogg");
			soundRefs[SOUND_UP1] = soundPool.load(afd, 1);
			afd.close();
			
			afd = context.getAssets().openFd("audio/up2.ogg");
			soundRefs[SOUND_UP2] = soundPool.load(afd, 1);
			afd.close();
			
			afd = context.getAssets().openFd("audio/up3.ogg");
			soundRefs[SOUND_UP3] = soundPool.load(afd, 1);
			afd.close();
			
			afd = context.getAssets().openFd("audio/coin.ogg");
			soundRefs[SOUND_COIN] = soundPool.load(afd, 1);
			afd.close();
			
			afd = context.getAssets().openFd("audio/bonuscoin.ogg");
			soundRefs[SOUND_BONUSCOIN] = soundPool.load(afd, 1);
			afd.close();
			
			afd = context.getAssets().openFd("audio/flap.ogg");
			soundRefs[SOUND_FLAP] = soundPool.load(afd, 1);
			afd.close();
			
			afd = context.getAssets().openFd("audio/hey.ogg");
			soundRefs[SOUND_HEY] = soundPool.load(afd, 1);
			afd.close();
			
			soundLoaded = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	// Toggles keeping the screen on
	public void idleTimerDisabled(boolean val) {
		// The window flag can only be changed on the UI thread, and context must be an Activity
		// for these casts.
		if (val == true) {
			((Activity)context).runOnUiThread(new Runnable() {
			    public void run() {
			    	((Activity)context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			    	Log.d("DT", "IdleTimerOff");
			    }
			});
		}
		else {
			((Activity)context).runOnUiThread(new Runnable() {
			    public void run() {
			    	((Activity)context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			    	Log.d("DT", "IdleTimerOn");
			    }
			});
		}
			
		// Recorded right away, even though the flag change runs later on the UI thread, so update
		// does not post it again.
		isIdleTimerDisabled = val;
	}
	
	public void saveState() {
        SharedPreferences prefs = context.getSharedPreferences(
				"com.calreza.HappyPooPlunge.settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor mPrefsEditor = prefs.edit();
        
        //save preference data
        mPrefsEditor.putFloat(String.format("%d", 0), soundVolume);
        mPrefsEditor.putFloat(String.format("%d", 1), musicVolume);
        
        mPrefsEditor.putBoolean(String.format("%d", 2), soundOn);
        mPrefsEditor.putBoolean(String.format("%d", 3), musicOn);
        
        mPrefsEditor.putInt(String.format("%d", 4), records[0]);
        mPrefsEditor.putInt(String.format("%d", 5), earnedCoins);
 
        // commit writes synchronously, so the values are on disk when this returns.
        mPrefsEditor.commit();
	}
	
	public void pause() {
		if (audioPlayer != null) {
			audioPlayer.pause();
		}
	}
	
	public void resume() {
		if (audioPlayer != null) {
			audioPlayer.start();
		}
	}

	
	public void loopSound(int soundId) {
		// Loop count -1 repeats until stopSound; no new loop starts while a stream ID is stored
		// for this sound.
		if (stopRefs[soundId] == 0) {
			try {
				if (soundOn()) {
					stopRefs[soundId] = soundPool.play(soundRefs[soundId], soundVolume, soundVolume, 1, -1, 1.0f);
				}
			} catch (Exception e) { e.printStackTrace(); }
		}
	}
	
	public void stopSound(int soundId) {
		if (stopRefs[soundId] != 0) {
			try {
				soundPool.stop(stopRefs[soundId]);
				
				// Reset to 0 so loopSound can start the sound again.
				stopRefs[soundId] = 0;
			} catch (Exception e) { e.printStackTrace(); }
		}
	}

	public void playSound(int soundId, float rate) {
		if (soundOn()) {
			// Plays only once minRepeatTimes has passed since the last play; e.g. coin played at
			// timer 5.00 is skipped at 5.10 and plays at 5.20.
			if (timer - soundTimers[soundId] >= minRepeatTimes[soundId]) {
				// Overwrites the stored stream ID, so stopSound acts on the most recent play.
				stopRefs[soundId] = soundPool.play(soundRefs[soundId], soundVolume, soundVolume, 1, 0, rate);
		
				soundTimers[soundId] = timer;
			}
		}
	}
	
	public void playSound(int soundId) {
		if (soundOn()) {
			if (timer - soundTimers[soundId] >= minRepeatTimes[soundId]) {
				stopRefs[soundId] = soundPool.play(soundRefs[soundId], soundVolume, soundVolume, 1, 0, 1.0f);
			
				soundTimers[soundId] = timer;
			}
		}
	}
	
	/**
	 * -1 signals no texture is loaded.
	 */
	public int backgroundExtraTextureName() {
		if (backgroundExtraTexture != null)
			return backgroundExtraTexture.name;
		else
			return -1;
	}
	public int backgroundTileTextureName() {
		if (backgroundTileTexture != null)
			return backgroundTileTexture.name;
		else
			return -1;
	}
	
	/**
	 * Called whenever a GL context is created; on a recreated context the old handles are gone, so
	 * every texture is built again.
	 */
	public void loadTextures(GL10 gl) {
		openGL = gl;
		
		// Initialize textures
		
		Texture2D newTexture = new Texture2D(R.drawable.main_texture2x, gl, context, false, false);
		
		if (ViewManager.getInstance().getMainView() != null) {
			int tColor =  ViewManager.getInstance().getMainView().getThemeColor();
			int tTheme =  ViewManager.getInstance().getMainView().getTheme();
			
			// reloadAll true forces the theme textures to be rebuilt even when theme and colour
			// are unchanged.
			loadThemeTextures(gl, tTheme, tColor, true);
		}
		
		boolean wasAlreadyLoaded = false;
		
		// When a main texture already exists, it takes over the new GL handle and the temporary
		// object's name is set to -1, so the existing object stays in use.
		if (mainTexture != null) {
			mainTexture.name = newTexture.name;
			
			newTexture.name = -1;
			
			wasAlreadyLoaded = true;
		}
		else
			mainTexture = newTexture;

		storeTexture = null;
		
		// A second load means the GL context was rebuilt, so the views are told they are returning
		// from the background.
		if (wasAlreadyLoaded) {
			ViewManager.getInstance().returnFromBackground();
		}
		
	}
	
	public boolean loadThemeTextures(GL10 gl, int tTheme, int tColor, boolean reloadAll) {
		// Returns false without work when the requested theme and colour are already loaded and no
		// full reload is asked for.
		if (tTheme == loadedTheme && tColor == loadedThemeColor && reloadAll == false)
			return false;
		
		Texture2D newTileTexture = null;
		Texture2D newExtraTexture = null;
		
		// Themes and colours 0 to 2 each pick one tile drawable; any other value leaves
		// newTileTexture null and the current tile texture stays.
		switch (tTheme) {
			case 0: {
				switch (tColor) {
				case 0:
					newTileTexture = new Texture2D(R.drawable.tile_0_0, gl, context, false, false);
					break;
				
				case 1:
					newTileTexture = new Texture2D(R.drawable.tile_0_1, gl, context, false, false);
					break;
					
				case 2:
					newTileTexture = new Texture2D(R.drawable.tile_0_2, gl, context, false, false);
					break;	
				}
			}
			break;
			case 1: {
				switch (tColor) {
				case 0:
					newTileTexture = new Texture2D(R.drawable.tile_1_0, gl, context, false, false);
					break;
					
				case 1:
					newTileTexture = new Texture2D(R.drawable.tile_1_1, gl, context, false, false);
					break;	

				case 2:
					newTileTexture = new Texture2D(R.drawable.tile_1_2, gl, context, false, false);
					break;	
				}
			}
			break;
			case 2: {
				switch (tColor) {
				case 0:
					newTileTexture = new Texture2D(R.drawable.tile_2_0, gl, context, false, false);
					break;
					
				case 1:
					newTileTexture = new Texture2D(R.drawable.tile_2_1, gl, context, false, false);
					break;	

				case 2:
					newTileTexture = new Texture2D(R.drawable.tile_2_2, gl, context, false, false);
					break;	
				}
			}
			break;
		}
		
		if (newTileTexture != null) {
			if (backgroundTileTexture != null) {
				// On a full reload the old object takes the new handle; otherwise the old GL
				// texture is unloaded and replaced.
				if (reloadAll) {
					backgroundTileTexture.name = newTileTexture.name;
					
					newTileTexture.name = -1;
				}
				else {
					backgroundTileTexture.unload(gl);
					
					backgroundTileTexture = newTileTexture;
				}
			}
			else {
				backgroundTileTexture = newTileTexture;
			}
		}
		
		if (newExtraTexture != null) {
			if (backgroundExtraTexture != null) {
				if (reloadAll) {
					backgroundExtraTexture.name = newExtraTexture.name;
					
					newExtraTexture.name = -1;
				}
				else {
					backgroundExtraTexture.unload(gl);
					
					backgroundExtraTexture = newExtraTexture;
				}
			}
			else {
				backgroundExtraTexture = newExtraTexture;
			}
		}
		
		// Recorded even when no texture matched, so a repeat request with the same numbers is
		// skipped.
		loadedTheme = tTheme;
		loadedThemeColor = tColor;
		
		return true;
	}
	
	public void initFrameSettings() {
		frameSettings[FRAME_SETTINGS + FRAME_RECORD1] = records[0];
		frameSettings[FRAME_SETTINGS + FRAME_COMMAND] = 0;
		frameSettings[FRAME_SETTINGS + FRAME_COINBONUS] = coinsToAdd;
		frameSettings[FRAME_SETTINGS + FRAME_EARNEDCOINS] = earnedCoins;
		// Volumes travel as ints scaled by 1000; e.g. 0.8 becomes 800 and update turns it back
		// into 0.8.
		frameSettings[FRAME_SETTINGS + FRAME_VOLUME] = (int)(soundVolume * 1000);
		frameSettings[FRAME_SETTINGS + FRAME_MUSIC_VOLUME] = (int)(musicVolume * 1000);
		frameSettings[FRAME_SETTINGS + FRAME_DOUBLERTURNS] = doublerTurns;
		frameSettings[FRAME_SETTINGS + FRAME_VIDEOSAVAILABLE] = videosAvailable;
		frameSettings[FRAME_SETTINGS + FRAME_CONTINUEEARNED] = continueEarned;
		frameSettings[FRAME_SETTINGS + FRAME_THEME] = loadedTheme;
		frameSettings[FRAME_SETTINGS + FRAME_THEMECOLOR] = loadedThemeColor;
		
		// Cleared so no theme load is pending at start.
		frameSettings[FRAME_SETTINGS + FRAME_LOADTHEME] = 0;
	}
	
	public void update(float dt) {
		// timer only grows here, so sound throttling advances only while update is called.
		timer += dt;
		
		// The game may change the volume slots; any difference from the stored volume is applied
		// through the setters.
		if (soundVolume != .001f * frameSettings[FRAME_SETTINGS + FRAME_VOLUME])
			setSoundVolume(.001f * frameSettings[FRAME_SETTINGS + FRAME_VOLUME]);
		if (musicVolume != .001f * frameSettings[FRAME_SETTINGS + FRAME_MUSIC_VOLUME])
			setMusicVolume(.001f * frameSettings[FRAME_SETTINGS + FRAME_MUSIC_VOLUME]);
		
		// Sound triggers: a value above 1 selects the playback pitch
		for (int i = 0; i < FRAME_SETTINGS; i++) {
			if (frameSettings[i] != 0) {
				// Trigger values 2 to 12 give pitch 0.90 + 0.05 * (v - 2), e.g. 2 gives 0.90 and 7
				// gives 1.15; above 12 is fixed at 1.4, and 1 or negatives play at normal rate.
				if (frameSettings[i] > 1) {
					float pitch = 0.90f;
					
					if (frameSettings[i] > 12) {
						pitch = 1.4f;
					}
					else
						pitch += (.05f * (frameSettings[i] -2));
					
					playSound(i, pitch);
				}
				else
					playSound(i);
			}
		}
		
		// A non-zero idle slot keeps the screen on; the window flag changes only when this value
		// flips.
		boolean newTimer = frameSettings[FRAME_SETTINGS + FRAME_IDLE] != 0;
		
		if (newTimer != isIdleTimerDisabled)
			idleTimerDisabled(newTimer);
		
		// The game owns the record value; it is copied back each frame for saveState.
		records[0] = frameSettings[FRAME_SETTINGS + FRAME_RECORD1];
		if (frameSettings[FRAME_SETTINGS + FRAME_COMMAND] != 0) {
			
			switch(frameSettings[FRAME_SETTINGS + FRAME_COMMAND]) {
			case 1: // Show more apps
				// Opens a store search view only when the activity does not handle the request
				// itself.
				if (!((HappyPooPlunge)context).useChartboostMoreApps()) {
					Intent intent = new Intent(Intent.ACTION_VIEW, 
						    Uri.parse("http://market.android.com/search?q=pub:Example+Studio"));
					context.startActivity(intent);
				}
				break;
				
			case 3: // Turd polished
				((HappyPooPlunge)context).turdPolished(frameSettings[FRAME_SETTINGS + FRAME_COMMANDDATA]);
				break;
				
			case 5: {
				double randomVal = Math.random();
				// With interstitial 2 and at least 1 earlier request, an ad is asked for half the
				// time, or always once requests passes 3; any other interstitial needs 3 earlier
				// requests and a 1/interstitial chance. requests grows on every call either way.
				if (((randomVal < 1.0f/interstitial) || (requests > interstitial + 1)) && 
						((interstitial == 2 && requests >= 1) || requests >= 3) ) {
					requests += 1;
					
					((HappyPooPlunge)context).requestAd();
				}
				else
					requests += 1;
			}
			break;
			
			case 6:
				// Command data 0, 1 or 2 picks which video the activity plays; other values do
				// nothing.
				if (frameSettings[FRAME_SETTINGS + FRAME_COMMANDDATA] == 1) {
					((HappyPooPlunge)context).adColonyDoublerVideo();
				}
				else if (frameSettings[FRAME_SETTINGS + FRAME_COMMANDDATA] == 0) {
					((HappyPooPlunge)context).adColonyVideo();
				}
				else if (frameSettings[FRAME_SETTINGS + FRAME_COMMANDDATA] == 2) {
					((HappyPooPlunge)context).continueVideo();
				}
				break;
				
			case 8: // Facebook link
				// Opens an external page in a viewer activity.
				Intent intent = new Intent(Intent.ACTION_VIEW, 
					    Uri.parse("http://m.facebook.com/examplestudio?v=feed"));
				context.startActivity(intent);
				break;
			}
			
			// Cleared so each command runs only once.
			frameSettings[FRAME_SETTINGS + FRAME_COMMAND] = 0;
		}
		
		// The game reports in these slots how much it used, and that amount is taken off the
		// pending totals.
		coinsToAdd -= frameSettings[FRAME_SETTINGS + FRAME_COINBONUS];
		doublerTurns -= frameSettings[FRAME_SETTINGS + FRAME_DOUBLERTURNS];
		
		// Only positive amounts are subtracted, so a zero or negative slot leaves continueEarned
		// unchanged.
		if (frameSettings[FRAME_SETTINGS + FRAME_CONTINUEEARNED] > 0)
			continueEarned -= frameSettings[FRAME_SETTINGS + FRAME_CONTINUEEARNED];
		
		// Taken from the game each frame and written to preferences by saveState.
		earnedCoins = frameSettings[FRAME_SETTINGS + FRAME_EARNEDCOINS];
	}
	
	public void render(GL10 gl) {
		
	}
	
}
