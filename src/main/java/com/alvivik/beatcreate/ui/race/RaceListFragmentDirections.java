/*
 * Supplies the single navigation request from the race list to race home, an argument-free action
 * identified by actionRaceListToRaceHome.
 */
package com.alvivik.beatcreate.ui.race;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.alvivik.beatcreate.R;

public class RaceListFragmentDirections {
  private RaceListFragmentDirections() {
  }

  public static NavDirections actionRaceListToRaceHome() {
    return new ActionOnlyNavDirections(R.id.actionRaceListToRaceHome);
  }
}
