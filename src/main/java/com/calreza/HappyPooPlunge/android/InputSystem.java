package com.calreza.HappyPooPlunge.android;

import android.hardware.SensorEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Buffers touch input arriving on the input thread and hands it to the view once per frame. It
 * also holds the latest accelerometer reading.
 */
public class InputSystem
{
	// Instance vars
	IView processingView = null;
	Vec3 lastAcceleration = new Vec3();
	long lastUpdate = 0;
	
	/**
	 * Scales raw sensor values before they reach the game. A reading of 9.81 becomes about 0.78.
	 */
	public float accMultiplier = 0.08f;
	
	private static final int SHAKE_THRESHOLD = 800;
	
	// Touch events that are processed once per frame only
	CachedTouchEvent touchEvent;
	List<CachedTouchEvent> touchEvents = new ArrayList<CachedTouchEvent>();
	
	// Display rotation as reported by OrientationChecker (0, 1 or 3)
	public int orientation = 0;
	
	CGPoint nextLocation = CGPoint.zero();
	
	InputSystem()
	{
		
	}
	
	// Caches touch events so that they can be handed to the view once per frame
	// in processEvents()
	public boolean touchEvent(MotionEvent event) {
		// processEvents locks the same list, so adding events and handing them to the view never
		// overlap.
		synchronized (touchEvents) {
			/** this part converts android's multiple point detection information to
            something that's more easily digestible for our generic piece of code.

            A new pointer creates a CachedTouchEvent that is added to our list
            touchEvents. A lifted or cancelled pointer marks its cached event as
            released or cancelled. Moves update the location of every active
            cached event. */
			
			int pointerIndex;
			int actionIndex = event.getActionIndex();
     
			int pointerID = event.getPointerId(actionIndex);
			

			int action = event.getActionMasked();
			switch(action) {
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_DOWN:
	            // Add a new touch event to the array!
				CachedTouchEvent cte = new CachedTouchEvent();
				
				// Y is flipped so it grows upward. With screenFactor 2, screenBottom 0 and
				// screenMaxY 960, a touch at y 100 maps to 960 - 200 = 760.
				cte.location.set(
					event.getX(actionIndex) * ViewManager.getInstance().gameData.screenFactor,
					ViewManager.getInstance().gameData.screenBottom + ViewManager.getInstance().gameData.screenMaxY - event.getY(actionIndex) * ViewManager.getInstance().gameData.screenFactor
				);
				cte.pointerID = pointerID;
				// A second finger is stored as plain ACTION_DOWN because MainView.touchEvent has
				// no case for ACTION_POINTER_DOWN.
				cte.setAction(MotionEvent.ACTION_DOWN);
				
				// Save the cte
				touchEvents.add(cte);
				
				break;
				
			case MotionEvent.ACTION_CANCEL:

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				// Mark the first active cached event of this pointer as released
				// or cancelled. Events that are already released or cancelled are
				// skipped, since a pointerID can occur more than once
				for(CachedTouchEvent touchEvent : touchEvents) {
					if(touchEvent.pointerID == pointerID) {
						if(!touchEvent.released) {
						if(!touchEvent.cancelled) {
							if(touchEvent.moved) {
								touchEvent.moved = false;
							}
							
							if (action == MotionEvent.ACTION_CANCEL) {
								touchEvent.cancelled = true;
								touchEvent.setAction(MotionEvent.ACTION_UP);
							} else {
								touchEvent.released = true;
								touchEvent.setAction(MotionEvent.ACTION_UP);
							}
							
							touchEvent.location.set(
								event.getX(actionIndex) * ViewManager.getInstance().gameData.screenFactor,
								ViewManager.getInstance().gameData.screenBottom + ViewManager.getInstance().gameData.screenMaxY - event.getY(actionIndex) * ViewManager.getInstance().gameData.screenFactor
							);
							// Only the first matching active event is closed. Later entries with
							// the same pointerID stay untouched.
							break;
						}
						}
					}
				}
				
				break;
			case MotionEvent.ACTION_MOVE:
				// Update each active cached event with the pointer's new location
				// and add the movement information

				for (CachedTouchEvent touchEvent : touchEvents) {
					if ((touchEvent.pressed) && (!touchEvent.cancelled) && (!touchEvent.released)) {
						// The action index doesn't identify this pointer in a
						// move event, so look it up by its ID
						pointerIndex = event.findPointerIndex(touchEvent.pointerID);


						// findPointerIndex returns -1 when this pointer is not part of the event.
						if ((pointerIndex >= 0) && (pointerIndex < event.getPointerCount())) {
							CGPoint lastLocation = CGPoint.make(touchEvent.location.x, touchEvent.location.y);
							touchEvent.location.set(
								event.getX(pointerIndex) * ViewManager.getInstance().gameData.screenFactor,
								ViewManager.getInstance().gameData.screenBottom + ViewManager.getInstance().gameData.screenMaxY - event.getY(pointerIndex) * ViewManager.getInstance().gameData.screenFactor
							);

							// Squared distance moved since the last event
							float xMovementDiff = touchEvent.location.x - lastLocation.x;
							float yMovementDiff = touchEvent.location.y - lastLocation.y;

							// This is the squared distance. A move of (3, 4) adds 25, not 5, so
							// the total distance sums squared steps.
							float distance = xMovementDiff * xMovementDiff + yMovementDiff * yMovementDiff;

							touchEvent.distance += distance;

							// Cache this event to be processed on the next frame
							// in the processEvents() function
							if (distance > 0) {
								touchEvent.setAction(action);
								touchEvent.moved = true;
							}
						} else { // The pointer is gone, so treat the touch as cancelled
							touchEvent.cancelled = true;
							touchEvent.dirty = true; // Set the dirty flag so
							// that our later loop will
							// process this event
						}
					}
				}
				
				break;
		    default:
		    	break;
			}
			// Every event is reported as consumed, whatever its action.
			return true;
		}
		
	}
	
	/**
	 * Sends each pending change to the view in a fixed order: down, move, cancel, up. A touch that
	 * begins and ends within one frame still reaches the view as a down followed by its end.
	 */
	public void processEvents(IView view) {
		synchronized (touchEvents) {
		boolean mustClear = false;
		
		for (CachedTouchEvent touchEvent : touchEvents) {
			// Only events with pending changes are handed to the view
			if (touchEvent.dirty) {
				
					
					// If this wasn't down before, we need to tell the View this information while
					// ensuring that the mainview gets the down triggered
					if ((touchEvent.pressed) && (!touchEvent.processingView)) {
						// Distance restarts at zero once the view has seen the down.
						touchEvent.setAction(MotionEvent.ACTION_DOWN);
						touchEvent.distance = 0;
						touchEvent.processingView = true;
						touchEvent.dirty = false;
						view.touchEvent(touchEvent);
					}

					if ((touchEvent.pressed) && (touchEvent.moved) && (touchEvent.processingView)) {
						touchEvent.setAction(MotionEvent.ACTION_MOVE);
						view.touchEvent(touchEvent);
						touchEvent.moved = false;
					}

					// Cancel is checked before release. Because pressed is cleared here, a
					// cancelled touch never also sends an up.
					if ((touchEvent.pressed) && touchEvent.cancelled) {

						touchEvent.setAction(MotionEvent.ACTION_CANCEL);
						// Send the view the last processed message, of course at the location of the last processed message
						view.touchEvent(touchEvent);

						touchEvent.pressed = false;
						touchEvent.cancelled = false;
						mustClear = true;
					}
					if ((touchEvent.pressed) && (touchEvent.released)) {
						touchEvent.setAction(MotionEvent.ACTION_UP);
						// Send the view the last processed message, of course at the location of the last processed message
						view.touchEvent(touchEvent);

						touchEvent.pressed = false;
						touchEvent.released = false;
						mustClear = true;
					}
					
					touchEvent.dirty = false;
			}
			
		}

		// Removal waits until the loop ends, because removing from the list inside the for-each
		// would throw ConcurrentModificationException.
		if(mustClear) {
			// Iterate backwards so that removing entries skips none
			for(int i = touchEvents.size()-1; i >= 0; i--) {
				CachedTouchEvent cachedEvent = touchEvents.get(i);
				if((cachedEvent != null) && (cachedEvent.pressed == false)) {
					touchEvents.remove(i);
				}
			}
		}
		}
		
		// A shake is reported once, then cleared.
		if (shake)
		{
			view.shake();
			shake = false;
		}
		
		// The latest reading goes to the view every frame, even if it has not changed.
		if (lastAcceleration != null)
		{
			view.accelerometer(lastAcceleration);
		}
	}
	
	Vec3 newValues = new Vec3();
	
    boolean shake = false;
    double lowPassResults;
	boolean histeresisExcited;

	/**
	 * Rotates the sensor axes to match the display. For any orientation other than 0, 1 or 3, x
	 * and y keep their previous values and only z is refreshed.
	 */
	public void onSensorChanged(SensorEvent event) {

		// Rotate the sensor axes to match the display rotation
		if (this.orientation == 0) {
			newValues.x = event.values[0] * this.accMultiplier;
			newValues.y = event.values[1] * this.accMultiplier;
		} else if (this.orientation == 1) {
			newValues.y = event.values[0] * this.accMultiplier;
			// For orientation 1, raw values (1, 2) give x = -0.16 and y = 0.08 with the default
			// multiplier.
			newValues.x = -event.values[1] * this.accMultiplier;
		} else if (this.orientation == 3) {
			newValues.y = -event.values[0] * this.accMultiplier;
			newValues.x = event.values[1] * this.accMultiplier;
		}
		newValues.z = event.values[2] * this.accMultiplier;
		accelerometer(newValues);
	}
	
	void accelerometer(Vec3 pAcceleration)
	{
		lastAcceleration.set(pAcceleration);
	}
	
	/**
	 * True when at least two axes each changed by more than the threshold. With threshold 1,
	 * deltas (2, 2, 0) return true and (2, 0, 0) return false.
	 */
	static boolean accelerationIsShaking(Vec3 last, Vec3 current, double threshold)
	{
		double deltaX = Math.abs(last.x-current.x);
		double deltaY = Math.abs(last.y-current.y);
		double deltaZ = Math.abs(last.z-current.z);
		
		return (deltaX > threshold && deltaY > threshold) ||
			   (deltaX > threshold && deltaZ > threshold) ||
			   (deltaY > threshold && deltaZ > threshold);
	}
}
