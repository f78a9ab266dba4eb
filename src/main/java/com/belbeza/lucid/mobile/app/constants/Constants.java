package com.belbeza.lucid.mobile.app.constants;

/**
 * Marker for classes that share the player's constants.
 */
public interface Constants {
}
