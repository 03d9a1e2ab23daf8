/*
 * Mutable point helpers: zero() relies on float fields starting at 0, and make() fills both
 * coordinates through set().
 */
package com.calreza.HappyPooPlunge.android;

/**
 * Mutable two-float point in logical screen coordinates.
 */
public class CGPoint {
	public float x, y;

	public static CGPoint zero() {
		return new CGPoint();
	}

	public static CGPoint make(float x, float y) {
		CGPoint point = new CGPoint();
		point.set(x, y);
		return point;
	}

	public void set(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
