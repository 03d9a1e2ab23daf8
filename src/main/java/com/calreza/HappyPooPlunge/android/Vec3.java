/*
 * Mutable three-float vector with zero, copy and copy-into constructors and setter.
 */
package com.calreza.HappyPooPlunge.android;

public class Vec3 {
	float x, y, z;
	
	Vec3() {
		x = 0f;
		y = 0f;
		z = 0f;
	}
	
	Vec3(Vec3 vec) {
		x = vec.x;
		y = vec.y;
		z = vec.z;
	}
	
	void set(Vec3 vec) {
		x = vec.x;
		y = vec.y;
		z = vec.z;
	}
}
