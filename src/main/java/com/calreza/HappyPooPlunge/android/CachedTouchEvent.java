/*
 * Holds the latest state of one touch pointer: its location, ID, status flags and last action.
 * setAction marks the event dirty, but keeps a pending down action until dirty is cleared, so a
 * quick down then up is not lost.
 */
package com.calreza.HappyPooPlunge.android;

import android.view.MotionEvent;

public class CachedTouchEvent {
	
    CGPoint location = CGPoint.zero();
    
    public boolean dirty = false;
    
    public boolean released = false;
    
    public boolean moved = false;
    
    public boolean pressed = true;
    
    public boolean cancelled = false;
    
    public boolean processingView = false;
    
    public float distance;
    
    int pointerID;
    
    int action;
    
    int getAction() {
    	return action;
    }
    
    void setAction(int newValue) {
    	// A pending down event is not overwritten until it has been consumed
    	if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
    		
    		if (dirty) {
    			return;
    		}
    	}
    	// Only reached when no unconsumed down is pending.
    	action = newValue;
    	dirty = true;
    }
    
	
	
}
