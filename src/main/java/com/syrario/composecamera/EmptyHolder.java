/*
 * Declares a public class with no fields and only a no-argument constructor.
 */
package com.syrario.composecamera;

public class EmptyHolder {

	public EmptyHolder() {
	}

}
