/*
 * Orders Integer objects ascending by subtraction; compare casts both arguments to Integer, so any
 * other type throws ClassCastException.
 */
package com.syrario.composecamera;

import java.util.Comparator;

class IntegerComparator implements Comparator {
	final PhotoCameraActivity activity;

	IntegerComparator(PhotoCameraActivity activity) {
		this.activity = activity;
	}

	public int compareIntegers(Integer x, Integer y) {
		return x - y;
	}

	@Override
	public int compare(Object object1, Object object2) {
		return compareIntegers((Integer)object1, (Integer)object2);
	}
}
