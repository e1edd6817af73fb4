/*
 * Supplies the single navigation request leaving the race list sheet, an argument-free action
 * identified only by actionRaceBottomSheetIncRaceList.
 */
package com.alvivik.beatcreate.ui.race;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.alvivik.beatcreate.R;

public class RaceListBottomSheetDirections {
  private RaceListBottomSheetDirections() {
  }

  public static NavDirections actionRaceBottomSheetIncRaceList() {
    return new ActionOnlyNavDirections(R.id.actionRaceBottomSheetIncRaceList);
  }
}
