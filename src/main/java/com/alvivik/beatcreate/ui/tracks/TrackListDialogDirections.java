/*
 * Navigation action that goes from the track list dialog to the map overlay fragment and carries
 * no arguments.
 */
package com.alvivik.beatcreate.ui.tracks;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.alvivik.beatcreate.R;

public class TrackListDialogDirections {
  private TrackListDialogDirections() {
  }

  public static NavDirections actionTrackListDialogToMapOverlayFragment() {
    return new ActionOnlyNavDirections(R.id.action_trackListDialog_to_mapOverlayFragment);
  }
}
