/*
 * Builds the navigation requests for the three actions that leave the home screen. The course and
 * race-options actions carry only an id. The fixed-marks action holds two optional boolean flags
 * in a map, and getArguments turns them into a Bundle that always contains both keys, using false
 * for any flag not set. Equality, hashing and the text form are based on the flags and the action
 * id.
 */
package com.alvivik.beatcreate.ui.home;

import android.os.Bundle;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.alvivik.beatcreate.R;

import java.util.HashMap;

public class HomeFragmentDirections {
  private HomeFragmentDirections() {
  }

  /**
   * ActionOnlyNavDirections wraps the id with an empty argument Bundle, matching the plain
   * navigate(id) calls in HomeFragment.
   */
  public static NavDirections actionHomeToCourse() {
    return new ActionOnlyNavDirections(R.id.actionHomeToCourse);
  }

  public static NavDirections actionHomeToRaceOptions() {
    return new ActionOnlyNavDirections(R.id.actionHomeToRaceOptions);
  }

  /**
   * Returns a new object each time, so flags set on one request never carry over to another.
   */
  public static ActionHomeToFixedMarks actionHomeToFixedMarks() {
    return new ActionHomeToFixedMarks();
  }

  public static class ActionHomeToFixedMarks implements NavDirections {
    /**
     * Keys appear only after a setter call. This lets equals separate an explicit false from a
     * flag that was never set.
     */
    private final HashMap arguments = new HashMap();

    private ActionHomeToFixedMarks() {
    }

    @SuppressWarnings("unchecked")
    public ActionHomeToFixedMarks setDisplayCompetitorsTracks(boolean displayCompetitorsTracks) {
      arguments.put("displayCompetitorsTracks", displayCompetitorsTracks);
      return this;
    }

    @SuppressWarnings("unchecked")
    public ActionHomeToFixedMarks setIsAddingFixedMarks(boolean isAddingFixedMarks) {
      arguments.put("isAddingFixedMarks", isAddingFixedMarks);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      // Example: after setIsAddingFixedMarks(true) alone, the Bundle holds isAddingFixedMarks=true
      // and displayCompetitorsTracks=false.
      Bundle __result = new Bundle();
      if (arguments.containsKey("displayCompetitorsTracks")) {
        boolean displayCompetitorsTracks = (boolean) arguments.get("displayCompetitorsTracks");
        __result.putBoolean("displayCompetitorsTracks", displayCompetitorsTracks);
      } else {
        __result.putBoolean("displayCompetitorsTracks", false);
      }
      if (arguments.containsKey("isAddingFixedMarks")) {
        boolean isAddingFixedMarks = (boolean) arguments.get("isAddingFixedMarks");
        __result.putBoolean("isAddingFixedMarks", isAddingFixedMarks);
      } else {
        __result.putBoolean("isAddingFixedMarks", false);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.actionHomeToFixedMarks;
    }

    /**
     * An unset flag reads as false, the value getArguments sends for it.
     */
    @SuppressWarnings("unchecked")
    public boolean getDisplayCompetitorsTracks() {
      return arguments.containsKey("displayCompetitorsTracks") && (boolean) arguments.get("displayCompetitorsTracks");
    }

    @SuppressWarnings("unchecked")
    public boolean getIsAddingFixedMarks() {
      return arguments.containsKey("isAddingFixedMarks") && (boolean) arguments.get("isAddingFixedMarks");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionHomeToFixedMarks that = (ActionHomeToFixedMarks) object;
      // Two requests are equal only if the same keys were set and the values and action id match.
      // One with displayCompetitorsTracks set to false differs from one where it was never set.
      if (arguments.containsKey("displayCompetitorsTracks") != that.arguments.containsKey("displayCompetitorsTracks")) {
        return false;
      }
      if (getDisplayCompetitorsTracks() != that.getDisplayCompetitorsTracks()) {
        return false;
      }
      if (arguments.containsKey("isAddingFixedMarks") != that.arguments.containsKey("isAddingFixedMarks")) {
        return false;
      }
      if (getIsAddingFixedMarks() != that.getIsAddingFixedMarks()) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Built from the values the getters return, so unset and false hash alike. With
      // isAddingFixedMarks true only, the result is 31*(31*(31*1+0)+1)+actionId = 29822 +
      // actionId.
      result = 31 * result + (getDisplayCompetitorsTracks() ? 1 : 0);
      result = 31 * result + (getIsAddingFixedMarks() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionHomeToFixedMarks(actionId=" + getActionId() + "){"
          + "displayCompetitorsTracks=" + getDisplayCompetitorsTracks()
          + ", isAddingFixedMarks=" + getIsAddingFixedMarks()
          + "}";
    }
  }
}
