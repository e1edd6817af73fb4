/*
 * Supplies the two navigation actions that leave race options, to race home and to race edit. Each
 * wraps only its action id and carries no arguments.
 */
package com.alvivik.beatcreate.ui.home;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.alvivik.beatcreate.R;

public class RaceOptionsFragmentDirections {
  private RaceOptionsFragmentDirections() {
  }

  public static NavDirections actionRaceOptionsToRaceHome() {
    return new ActionOnlyNavDirections(R.id.actionRaceOptionsToRaceHome);
  }

  public static NavDirections actionRaceOptionsToRaceEdit() {
    return new ActionOnlyNavDirections(R.id.actionRaceOptionsToRaceEdit);
  }
}
