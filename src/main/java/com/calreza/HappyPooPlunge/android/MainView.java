/*
 * Connects the game to a native library that is loaded when the class initialises. The constructor
 * feeds it the files path, the sprite atlas and the main font in a fixed order, and then update
 * and render run the native frame logic and drawing each frame. Touch and accelerometer input
 * cached by InputSystem reaches the native side through touchEvent and accelerometer. Two flags
 * carry state between frames: storeLoaded makes the outline font load only on the first store
 * request, and themeLoaded, when cleared by update, makes the next render reload the theme
 * textures.
 */
package com.calreza.HappyPooPlunge.android;

import android.view.MotionEvent;

import com.calreza.HappyPooPlunge.android.free.R;

import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

public class MainView implements IView {
  // Whether the store font has been loaded
  private boolean storeLoaded = false;
  private boolean themeLoaded = false;
  
  static { // i.e, when initialising
    // Every native method declared below binds against this library, so it is loaded before any
    // instance can be constructed.
    System.loadLibrary("ndksetup");
  }

  public MainView() {
	boolean canRemoveAds = false, removedAds = false;
	// The product options are sent to native code before anything else in the constructor, with
	// both removal flags false.
	updateProduct(true, canRemoveAds, removedAds);
	
	// The app's private files directory is given to native code before any of the native load
	// calls that follow.
	setFilePath(ViewManager.getInstance().gameData.context.getFilesDir().getAbsolutePath());
	
	basicLoadData();
	
  	configureInstance();
  	
  	updateDimensions();
  	
    // Hand the texture atlas description to the native side to be parsed
    try (InputStream inputStream = ViewManager.getInstance().gameData.context.getResources().openRawResource(R.raw.main_texture2x)) {
      // The raw resource is read into one buffer and passed on as a String built with the
      // platform's default charset. If reading fails, the trace is printed and construction
      // carries on.
      byte[] b = new byte[inputStream.available()];
      inputStream.read(b);

      addSpritesXML(new String(b));
    } catch (Exception e) {
      e.printStackTrace();
    }
    

    
    // Lookups are built for IDs 0 and 1 after the atlas XML has been added.
    buildSpriteLookup(0);
    buildSpriteLookup(1);
    
    try (InputStream inputStream = ViewManager.getInstance().gameData.context.getResources().openRawResource(R.raw.gamefont)) {
      byte[] b = new byte[inputStream.available()];
      inputStream.read(b);

      // The main game font is registered under ID 0. The outline font that update loads later uses
      // ID 1.
      bitmapFontFromString(new String(b), 0);
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    makeGameFont(ViewManager.getInstance().gameData.gameFontConfig);
    
    firstLoad();
    
    setupView();
  }
  
  private native void setFilePath(String path);
  private native void addSpritesXML(String str);
  private native void bitmapFontFromString(String str, int fontID);
  private native void basicLoadData();
  private native void configureInstance();
  private native void setupView();
  private native void frameRender();
  private native void buildSpriteLookup(int fontID);
  private native boolean needStoreTexture();
  private native void firstLoad();
  private native void makeGameFont(float fontConfigArray[]);
  private native void storeViewAvailable();
  private native void storeTextureAvailable();
  private native void setViewSize(float mainViewWidth, float mainViewHeight, float screenFactor, float screenLeft, float screenBottom);
  private native void setTextures(int fontID, int storeFrontID, float fontScale, int themeBackgroundID, int themeExtraID);
  private native void frameUpdate(float elapsedS);
  private native void setThemeSize(float width, float height);
  private native void resetTheme();
  private native void enableSharing();
  public native void startIAPProcess(int moneyID);
  public native void endIAPProcess(int unlockID);
  public native void setIAPPriceString(int moneyID, String priceString);
  public native int getTheme();
  public native int getThemeColor();
  public native void refreshTilt();
  private native void getFrameOptions(int options[]);
  private native boolean backPressed();

  private native void touchAborted(float xf, float yf, int pointerID);
  private native void touchEndedAt(float xf, float yf, int pointerID);
  private native void touchMovedTo(float xf, float yf, int pointerID);
  private native void touchedAt(float xf, float yf, int pointerID);
  private native void accelerometer(float xf, float yf, float zf);

  private native void nativeReturnFromBackground();

  private native void nativeUpdateProduct(boolean normalServer, boolean processPurchases, boolean amazonStore, boolean enableBackups, boolean unlimitedCoinPurchases, boolean skipHomeWork, boolean showDoors, int shopClicks, int chestReward);
  
  private native void saveData();

  @Override
  public void resetView() {

  }


  @Override
  public void update(float elapsedS) {
  	// The native frame logic advances by elapsedS seconds before the frame options are read, so
  	// the options reflect this update.
  	frameUpdate(elapsedS);
  	
  	// Fetch the frame options set by the native side
    ViewManager.getInstance().gameData.initFrameSettings();
    // The native side fills the shared frameSettings array, which the checks below then read.
    getFrameOptions(ViewManager.getInstance().gameData.frameSettings);
    
    // Command 2 requests the store view, 22 its texture only
    if(ViewManager.getInstance().gameData.frameSettings[GameShared.FRAME_SETTINGS + GameShared.FRAME_COMMAND] == 2 || ViewManager.getInstance().gameData.frameSettings[GameShared.FRAME_SETTINGS + GameShared.FRAME_COMMAND] == 22) {
      // The outline font is loaded only once, when the store is first requested. storeLoaded keeps
      // later requests from parsing it again.
      if(!storeLoaded) {
        try (InputStream inputStream = ViewManager.getInstance().gameData.context.getResources().openRawResource(R.raw.outlinefont)) {
          byte[] b = new byte[inputStream.available()];
          inputStream.read(b);

          bitmapFontFromString(new String(b), 1);
        } catch (Exception e) {
          e.printStackTrace();
        }
      	
      	storeLoaded = true;
      }
      
    	 // For example, command 22 calls storeTextureAvailable, while command 2 calls
    	 // storeViewAvailable.
    	 if(ViewManager.getInstance().gameData.frameSettings[GameShared.FRAME_SETTINGS + GameShared.FRAME_COMMAND] == 22) {
       	storeTextureAvailable();
       } else {
       	storeViewAvailable();
       }
      
    	// The command slot is set back to 0 after it has been handled.
    	ViewManager.getInstance().gameData.frameSettings[GameShared.FRAME_SETTINGS + GameShared.FRAME_COMMAND] = 0;
    
    }

    // A nonzero FRAME_LOADTHEME requests the theme textures to be reloaded
    if(ViewManager.getInstance().gameData.frameSettings[GameShared.FRAME_SETTINGS + GameShared.FRAME_LOADTHEME] != 0) {
    	// Clearing the flag makes the next render call reload the theme textures.
    	themeLoaded = false;
    }
    
  }

  @Override
  public void render(GL10 gl) {
    if(!themeLoaded) {
    	
      // The theme and colour IDs come from native code, and the textures for them are loaded
      // before the native theme is reset.
      int colorID = getThemeColor();
      int theme = getTheme();
      
    	ViewManager.getInstance().gameData.loadThemeTextures(gl, theme, colorID, false);
    
    		
    	resetTheme();
      // Pass the size of the background tile texture down to the native side
    	setThemeSize(ViewManager.getInstance().gameData.backgroundTileTexture.textureWidth, ViewManager.getInstance().gameData.backgroundTileTexture.textureHeight);
    	
    	// The background texture is now ready for viewing
    	themeLoaded = true;
    }
    
    // -1 is always passed as the store texture name.
    int storeTextureName = -1;

    // The current texture names and the main texture scale are handed down every frame, before
    // frameRender draws.
    setTextures(ViewManager.getInstance().gameData.mainTexture.name, storeTextureName, ViewManager.getInstance().gameData.mainTexture.textureMatrixScale,
    		ViewManager.getInstance().gameData.backgroundTileTextureName(), ViewManager.getInstance().gameData.backgroundExtraTextureName());
    frameRender();
  }

  @Override
  public void updateDimensions() {
  	// Sends the visible area's size, the scale factor and the left and bottom origin that
  	// InputSystem also uses to map touches.
  	setViewSize(ViewManager.getInstance().gameData.screenMaxX, ViewManager.getInstance().gameData.screenMaxY, ViewManager.getInstance().gameData.screenFactor, ViewManager.getInstance().gameData.screenLeft, ViewManager.getInstance().gameData.screenBottom);

  }


 @Override
 public void shake() {
  }

  @Override
  public boolean goBack() {
    // The native side decides whether the back press is consumed.
    return backPressed();
}

  @Override
  public boolean getMenu() {
    return false;
  }
  public void returnFromBackground() {
  	nativeReturnFromBackground();
  }
  
  public void updateProduct(boolean adsEnabled, boolean canRemoveAds, boolean paidPricing) {
  	// The native call takes adsEnabled and canRemoveAds as its first two flags, fixed values for
  	// the remaining options, and the earned coin count as its last argument.
  	nativeUpdateProduct(adsEnabled, canRemoveAds, false, false, true, false, false, 0, ViewManager.getInstance().gameData.earnedCoins);
  }

@Override
public void noLongerActive() {
	
}


@Override
public boolean touchEvent(CachedTouchEvent touchEvent) {
	
     // Each cached action is mapped to its native touch call with the pointer ID and the game
     // coordinates that InputSystem has already converted. Any other action is ignored, and the
     // method always returns true.
     switch(touchEvent.getAction()) {
     case MotionEvent.ACTION_DOWN:
        touchedAt(touchEvent.location.x, touchEvent.location.y, touchEvent.pointerID);
        break;
     case MotionEvent.ACTION_UP:
        touchEndedAt(touchEvent.location.x, touchEvent.location.y, touchEvent.pointerID);
        break;
     case MotionEvent.ACTION_MOVE:
    	touchMovedTo(touchEvent.location.x, touchEvent.location.y, touchEvent.pointerID);
        break;
     case MotionEvent.ACTION_CANCEL:
        touchAborted(touchEvent.location.x, touchEvent.location.y, touchEvent.pointerID);
        break;
     default:
       	break;
     }
	return true;
}

@Override
public void accelerometer(Vec3 acceleration) {
	// The vector is unpacked into the native three-float overload of the same name.
	accelerometer(acceleration.x, acceleration.y, acceleration.z);
}

	public void saveState() {
		// Saving is done entirely by the native side.
		saveData();
	}

}
