/*
 * Declares a single-method callback that reports a chosen integer index.
 */
package com.syrario.composecamera;

public interface IntCallback {
    void onIndexChosen(int index);
}
