/*
 * Two visibility states for a set of buttons: hidden, or shown on the right.
 */
package com.quaravio.youkami;

enum ButtonsState {
    GONE,
    RIGHT_VISIBLE
}
