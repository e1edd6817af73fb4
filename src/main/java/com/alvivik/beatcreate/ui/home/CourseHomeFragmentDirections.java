/*
 * Builds the navigation request for the action from the course home screen to the map overlay,
 * with two optional boolean flags. The setters store a flag in a map only when they are called.
 * getArguments turns that map into a Bundle and writes false for any flag never set, so the
 * receiver always finds both keys. Equality, hashing and the text form are built from the flags
 * and the action id.
 */
package com.alvivik.beatcreate.ui.home;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.alvivik.beatcreate.R;

import java.util.HashMap;

/**
 * Only a static factory; the private constructor prevents instances of the holder itself.
 */
public class CourseHomeFragmentDirections {
  private CourseHomeFragmentDirections() {
  }

  /**
   * Each call returns a fresh object with no flags set.
   */
  public static ActionCourseHomeFragmentToMapOverlayFragment actionCourseHomeFragmentToMapOverlayFragment(
      ) {
    return new ActionCourseHomeFragmentToMapOverlayFragment();
  }

  public static class ActionCourseHomeFragmentToMapOverlayFragment implements NavDirections {
    /**
     * Raw map from flag name to Boolean. A key is present only after its setter has run, which is
     * how equals tells an unset flag apart from one set to false.
     */
    private final HashMap arguments = new HashMap();

    private ActionCourseHomeFragmentToMapOverlayFragment() {
    }

    /**
     * Returns this so setters chain, for example
     * setDisplayCompetitorsTracks(true).setIsAddingFixedMarks(false).
     */
    @SuppressWarnings("unchecked")
    public ActionCourseHomeFragmentToMapOverlayFragment setDisplayCompetitorsTracks(
        boolean displayCompetitorsTracks) {
      arguments.put("displayCompetitorsTracks", displayCompetitorsTracks);
      return this;
    }

    @SuppressWarnings("unchecked")
    public ActionCourseHomeFragmentToMapOverlayFragment setIsAddingFixedMarks(
        boolean isAddingFixedMarks) {
      arguments.put("isAddingFixedMarks", isAddingFixedMarks);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      // Example: with only displayCompetitorsTracks set to true, the Bundle holds
      // displayCompetitorsTracks=true and isAddingFixedMarks=false.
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
      return R.id.action_courseHomeFragment_to_mapOverlayFragment;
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
      ActionCourseHomeFragmentToMapOverlayFragment that = (ActionCourseHomeFragmentToMapOverlayFragment) object;
      // Key presence is compared before the values. An object that set a flag to false is
      // therefore not equal to one that never set it, although both read false.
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
      // The hash uses only the read values, so two objects that equals separates by key presence
      // can share a hash. That still satisfies the equals/hashCode contract. With no flags set,
      // the result is 31*(31*(31*1+0)+0)+actionId = 29791 + actionId.
      result = 31 * result + (getDisplayCompetitorsTracks() ? 1 : 0);
      result = 31 * result + (getIsAddingFixedMarks() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionCourseHomeFragmentToMapOverlayFragment(actionId=" + getActionId() + "){"
          + "displayCompetitorsTracks=" + getDisplayCompetitorsTracks()
          + ", isAddingFixedMarks=" + getIsAddingFixedMarks()
          + "}";
    }
  }
}
