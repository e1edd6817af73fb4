package com.alvivik.beatlib.listeners.general;

/**
 * Callback for a list scrolled to its end, asking for the next page: limitStart is the offset of
 * that page and limitRange its size.
 */
public interface ScrollHandler {
    void onScroll(int limitStart, int limitRange);
}
