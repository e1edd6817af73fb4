package com.alvivik.beatlib.maps;

/**
 * Placeholder for a map layer; it has no members yet.
 */
public class RichLayer {
}
