/*
 * Carries the two navigation arguments of the course alert screen, a map position and a marker to
 * edit, between a Bundle and typed getters. fromBundle reads and checks a received Bundle, Builder
 * assembles the values on the sending side, and toBundle writes them back out under the same keys,
 * so the key strings must match in all three places. Values live in one untyped map keyed by
 * argument name, and equals counts whether a key is present, not only its value. The position must
 * be present and non-null, while the marker key must be present but may hold null.
 */
package com.alvivik.beatcreate.ui.course;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavArgs;

import com.alvivik.beatcreate.data.MapMarker;
import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.HashMap;

public class CourseAlertFragmentArgs implements NavArgs {
  /**
   * Keyed by argument name; a key holding null differs from an absent key for equals and toBundle.
   */
  private final HashMap arguments = new HashMap();

  private CourseAlertFragmentArgs() {
  }

  /**
   * Used only by Builder.build; putAll copies the builder's entries, so later builder changes do
   * not reach the built object.
   */
  private CourseAlertFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  public static CourseAlertFragmentArgs fromBundle(@NonNull Bundle bundle) {
    CourseAlertFragmentArgs __result = new CourseAlertFragmentArgs();
    // Setting the class loader lets the Bundle unparcel app and Maps classes such as LatLng and
    // MapMarker when they are read.
    bundle.setClassLoader(CourseAlertFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("currentPosition")) {
      LatLng currentPosition;
      // The type check gives the same answer on every call, so the throw branch only runs for a
      // type that is neither Parcelable nor Serializable.
      if (Parcelable.class.isAssignableFrom(LatLng.class) || Serializable.class.isAssignableFrom(LatLng.class)) {
        currentPosition = (LatLng) bundle.get("currentPosition");
      } else {
        throw new UnsupportedOperationException(LatLng.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      // A present key holding null is rejected just like a missing key, which keeps
      // getCurrentPosition non-null.
      if (currentPosition == null) {
        throw new IllegalArgumentException("Argument \"currentPosition\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("currentPosition", currentPosition);
    } else {
      throw new IllegalArgumentException("Required argument \"currentPosition\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("markToEdit")) {
      MapMarker markToEdit;
      if (Parcelable.class.isAssignableFrom(MapMarker.class) || Serializable.class.isAssignableFrom(MapMarker.class)) {
        markToEdit = (MapMarker) bundle.get("markToEdit");
      } else {
        throw new UnsupportedOperationException(MapMarker.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      // Unlike the position, a null marker is stored as is; only the key itself is required.
      __result.arguments.put("markToEdit", markToEdit);
    } else {
      throw new IllegalArgumentException("Required argument \"markToEdit\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public LatLng getCurrentPosition() {
    return (LatLng) arguments.get("currentPosition");
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public MapMarker getMarkToEdit() {
    return (MapMarker) arguments.get("markToEdit");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("currentPosition")) {
      LatLng currentPosition = (LatLng) arguments.get("currentPosition");
      // Parcelable is tried first, and a null value also takes this branch; it is written as a
      // null Parcelable so the key still exists when fromBundle reads it back.
      if (Parcelable.class.isAssignableFrom(LatLng.class) || currentPosition == null) {
        __result.putParcelable("currentPosition", (Parcelable) Parcelable.class.cast(currentPosition));
      } else if (Serializable.class.isAssignableFrom(LatLng.class)) {
        __result.putSerializable("currentPosition", (Serializable) Serializable.class.cast(currentPosition));
      } else {
        throw new UnsupportedOperationException(LatLng.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    if (arguments.containsKey("markToEdit")) {
      MapMarker markToEdit = (MapMarker) arguments.get("markToEdit");
      if (Parcelable.class.isAssignableFrom(MapMarker.class) || markToEdit == null) {
        __result.putParcelable("markToEdit", (Parcelable) Parcelable.class.cast(markToEdit));
      } else if (Serializable.class.isAssignableFrom(MapMarker.class)) {
        __result.putSerializable("markToEdit", (Serializable) Serializable.class.cast(markToEdit));
      } else {
        throw new UnsupportedOperationException(MapMarker.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    return __result;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    CourseAlertFragmentArgs that = (CourseAlertFragmentArgs) object;
    if (arguments.containsKey("currentPosition") != that.arguments.containsKey("currentPosition")) {
      return false;
    }
    // Null-safe comparison: two nulls match, while one null and one value do not.
    if (getCurrentPosition() != null ? !getCurrentPosition().equals(that.getCurrentPosition()) : that.getCurrentPosition() != null) {
      return false;
    }
    if (arguments.containsKey("markToEdit") != that.arguments.containsKey("markToEdit")) {
      return false;
    }
    if (getMarkToEdit() != null ? !getMarkToEdit().equals(that.getMarkToEdit()) : that.getMarkToEdit() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Each value is mixed in with a multiplier of 31; with both values null the result is 31 * (31
    // * 1 + 0) + 0 = 961.
    result = 31 * result + (getCurrentPosition() != null ? getCurrentPosition().hashCode() : 0);
    result = 31 * result + (getMarkToEdit() != null ? getMarkToEdit().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "CourseAlertFragmentArgs{"
        + "currentPosition=" + getCurrentPosition()
        + ", markToEdit=" + getMarkToEdit()
        + "}";
  }

  public static class Builder {
    private final HashMap arguments = new HashMap();

    /**
     * Copies the entries of an existing args object so a caller can change one value and build a
     * new object.
     */
    public Builder(CourseAlertFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    /**
     * Both keys are always put, so an object built here passes the required-key checks of
     * fromBundle after a toBundle round trip.
     */
    public Builder(@NonNull LatLng currentPosition,
        @Nullable MapMarker markToEdit) {
      if (currentPosition == null) {
        throw new IllegalArgumentException("Argument \"currentPosition\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("currentPosition", currentPosition);
      this.arguments.put("markToEdit", markToEdit);
    }

    @NonNull
    public CourseAlertFragmentArgs build() {
      CourseAlertFragmentArgs result = new CourseAlertFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setCurrentPosition(@NonNull LatLng currentPosition) {
      if (currentPosition == null) {
        throw new IllegalArgumentException("Argument \"currentPosition\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("currentPosition", currentPosition);
      return this;
    }

    @NonNull
    public Builder setMarkToEdit(@Nullable MapMarker markToEdit) {
      this.arguments.put("markToEdit", markToEdit);
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public LatLng getCurrentPosition() {
      return (LatLng) arguments.get("currentPosition");
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public MapMarker getMarkToEdit() {
      return (MapMarker) arguments.get("markToEdit");
    }
  }
}
