package com.calreza.HappyPooPlunge.android;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Drives the game loop on the GL thread: it paces frames, updates the game, then renders.
 */
public class OpenGLRenderer implements GLSurfaceView.Renderer {
	
  ViewManager controller = null;
  /**
   * Static, so the frame clock carries over between renderer instances.
   */
  static long m_gameTimer = 0;
  static int m_timerLoopMS = 17;
  
  public OpenGLRenderer(Context context) {
    controller = ViewManager.getInstance();
    controller.gameData = new GameShared(context);
    controller.init();
  }

  @Override
  public void onDrawFrame(GL10 gl) {
    long timerNow = SystemClock.uptimeMillis();
    
    // The first frame is treated as one loop period old, so it neither sleeps nor gets a huge
    // step.
    if(m_gameTimer == 0) {
      m_gameTimer = timerNow-m_timerLoopMS;
    }
    
    // Sleep until at least m_timerLoopMS have passed since the last frame
    while(m_gameTimer > timerNow-m_timerLoopMS) {
      SystemClock.sleep(1);
	  timerNow = SystemClock.uptimeMillis();
    }
    
    // Cap the elapsed time of a single frame at 50 ms
    if(timerNow-m_gameTimer > 50) {
    	m_gameTimer = timerNow - 50;
    }
    
    float elapsedS = (timerNow - m_gameTimer) * 0.001f; // Keep elapsed time in seconds and not miliseconds
    controller.update(elapsedS);

    m_gameTimer = timerNow;

    gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT );

    controller.render(gl); // Call this so that the controller can draw the right view for the right time
  }

  @Override
  public void onSurfaceChanged(GL10 gl, int width, int height) {
    gl.glViewport(0, 0, width, height);
    gl.glMatrixMode(GL10.GL_PROJECTION);
    gl.glLoadIdentity();
    
    // Must run before glOrthof, which reads the updated screen values.
    controller.updateDimensions(width, height);
    gl.glOrthof(controller.gameData.screenLeft, controller.gameData.screenLeft + controller.gameData.screenMaxX, controller.gameData.screenBottom, controller.gameData.screenBottom + controller.gameData.screenMaxY, -1.0f, 1.0f);
    gl.glMatrixMode(GL10.GL_MODELVIEW);
    gl.glLoadIdentity();
  }

  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    gl.glClearColor(0, 0, 0, 1.0f);
    gl.glEnable(GL10.GL_TEXTURE_2D);

    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

    gl.glEnable(GL10.GL_BLEND);
    // This blend expects textures with premultiplied alpha.
    gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
    gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

    controller.gameData.loadTextures(gl);
    
  }
}
