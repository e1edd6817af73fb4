/*
 * Callback that receives the Results of a track once it has been selected.
 */
package com.alvivik.beatcreate.listeners;

import com.alvivik.beatlib.data.Results;

public interface TrackSelectHandler {
    void onTrackSelected(Results results);
}
