package com.calreza.HappyPooPlunge.android;

/**
 * Rectangle from its lower-left origin and its size.
 */
public class CGRect {
	public CGPoint origin = CGPoint.zero();
	public Size size = new Size();

	public static class Size {
		public float width, height;
	}
}
