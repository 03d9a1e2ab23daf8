/*
 * Lazily created singleton that runs the game loop around one current view (the MainView made in
 * init), an InputSystem and a GameShared. update drains input into the view, then updates the view
 * and gameData; render draws them in the same order. pause and resume flip running and forward to
 * gameData. Nothing here assigns gameData, so it must be set before init, pause, resume, update,
 * render, updateDimensions or saveState run.
 */
package com.calreza.HappyPooPlunge.android;

import android.os.Build;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

public class ViewManager {
	private MainView mainView;
	
	private IView currentView;
	
	InputSystem input = new InputSystem();

	boolean running = true;
	public float resumeDelay = 0f;

	GameShared gameData = null;

	private static ViewManager instance = null;
		
	
	/**
	 * Protected so instances normally come from getInstance.
	 */
	protected ViewManager()
	{
	}
	
	
	public static ViewManager getInstance()
	{
		if(instance == null)
		{
			instance = new ViewManager();
		}

		return instance;
	}

	/**
	 * On API 8 and later, asks OrientationChecker for the orientation using gameData and stores it
	 * on the input system.
	 */
	public void init() {
	    mainView = new MainView();
	    
	    currentView = mainView;

		if(Build.VERSION.SDK_INT >= 8){
			OrientationChecker check = new OrientationChecker();
			input.orientation = check.getOrientation(gameData);
		}
		
	}
	
	/**
	 * Guarded by running, so repeated calls pause gameData once; also clears any pending resume
	 * delay.
	 */
	public void pause() {
		if(running == true) {
			gameData.pause();
			
			running = false;
			resumeDelay = 0f;
		}
	}
	
	public MainView getMainView() {
		return mainView;
	}
	
	/**
	 * Maps the screen onto a 320-unit-wide logical space. Example: 480 by 800 gives xScaler 1.5,
	 * height (int)533.33 = 533, bottom 524 - 533 = -9, screenFactor 320/480.
	 */
	public void updateDimensions(float w, float h) {
		
		final float screenBaseWidth = 320f;
		
		float xScaler = w / screenBaseWidth;
        
		float defaultWidth = screenBaseWidth;
		float defaultHeight = (int)(h / xScaler);
		float defaultBottom = (int)(524f - defaultHeight);
        gameData.screenFactor = defaultWidth / w;
        gameData.screenMaxX = defaultWidth;
        gameData.screenMaxY = defaultHeight;
        gameData.screenLeft = 0f;
        gameData.screenBottom = defaultBottom;
        
        if(currentView != null) {
        currentView.updateDimensions();
        }
	}

	public void returnFromBackground() {
		mainView.returnFromBackground();
	}

	public void showedInterstitial() {
		mainView.refreshTilt();
	}

	public void resume() {
		if(running == false) {
		gameData.resume();
		
		running = true;
		}
	}

	public boolean goBack() {
		return currentView.goBack();
	}
	
	public boolean getMenu() {
		return currentView.getMenu();
	}
	
	
	/**
	 * While running, a positive resumeDelay counts down and skips frames; the frame that takes it
	 * to zero or below clears it and continues. Example: delay 0.05, frame 0.1 gives -0.05, reset
	 * to 0, then update runs.
	 */
	public void update(float gameTime)
	{
		if(running == true) {
			
			
			//add the "delay" timer
			if(resumeDelay > 0f) {
				resumeDelay -= gameTime;
				if(resumeDelay < 0f) {
					resumeDelay = 0f;
				} else {
					return;
				}
			}
		
		// update time
		if(currentView  != null )
		{
			
			// Input goes to the view before its update so this frame's touches count.
			input.processEvents(currentView);
			
			currentView.update(gameTime);
			gameData.update(gameTime);
		}
		
		}
	}
	
	/**
	 * Not gated by running, so drawing continues while paused.
	 */
	public void render(GL10 gl)
	{
		currentView.render(gl);
		gameData.render(gl);
	}


	public boolean touchEvent(MotionEvent event) {
		boolean retval = input.touchEvent(event);
		
		switch(event.getAction()) {
		
		
		}
		
		return retval;
	}
	
	public void saveState() {		
		mainView.saveState();
		gameData.saveState();	
	}
}
