/*
 * Builds the navigation step from the course alert screen to the map overlay screen, with two
 * optional flags. The static factory returns an action whose setters record the flags in a map;
 * getArguments turns them into a Bundle and getActionId names the navigation action, and a
 * NavController consumes the pair. Flags that were never set are written to the Bundle as false.
 */
package com.alvivik.beatcreate.ui.course;

import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.alvivik.beatcreate.R;

import java.util.HashMap;

public class CourseAlertFragmentDirections {
  private CourseAlertFragmentDirections() {
  }

  @NonNull
  public static ActionCourseAlertFragmentToMapOverlayFragment actionCourseAlertFragmentToMapOverlayFragment(
      ) {
    return new ActionCourseAlertFragmentToMapOverlayFragment();
  }

  public static class ActionCourseAlertFragmentToMapOverlayFragment implements NavDirections {
    /**
     * Holds only the flags set through the setters; an unset flag has no key here.
     */
    private final HashMap arguments = new HashMap();

    private ActionCourseAlertFragmentToMapOverlayFragment() {
    }

    @NonNull
    public ActionCourseAlertFragmentToMapOverlayFragment setDisplayCompetitorsTracks(
        boolean displayCompetitorsTracks) {
      // Autoboxed to Boolean for the untyped map; the getters and getArguments unbox it.
      this.arguments.put("displayCompetitorsTracks", displayCompetitorsTracks);
      return this;
    }

    @NonNull
    public ActionCourseAlertFragmentToMapOverlayFragment setIsAddingFixedMarks(
        boolean isAddingFixedMarks) {
      this.arguments.put("isAddingFixedMarks", isAddingFixedMarks);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // A missing flag is written as false, so the receiving screen always finds both keys.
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
    @IdRes
    public int getActionId() {
      return R.id.action_courseAlertFragment_to_mapOverlayFragment;
    }

    @SuppressWarnings("unchecked")
    public boolean getDisplayCompetitorsTracks() {
      return (boolean) arguments.get("displayCompetitorsTracks");
    }

    @SuppressWarnings("unchecked")
    public boolean getIsAddingFixedMarks() {
      return (boolean) arguments.get("isAddingFixedMarks");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionCourseAlertFragmentToMapOverlayFragment that = (ActionCourseAlertFragmentToMapOverlayFragment) object;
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
      // Two actions with the same flags are still unequal if their action ids differ.
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Example with both flags true: 31 * 1 + 1 = 32, then 31 * 32 + 1 = 993, then 31 * 993 plus
      // the action id, that is 30783 plus the id.
      result = 31 * result + (getDisplayCompetitorsTracks() ? 1 : 0);
      result = 31 * result + (getIsAddingFixedMarks() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionCourseAlertFragmentToMapOverlayFragment(actionId=" + getActionId() + "){"
          + "displayCompetitorsTracks=" + getDisplayCompetitorsTracks()
          + ", isAddingFixedMarks=" + getIsAddingFixedMarks()
          + "}";
    }
  }
}
