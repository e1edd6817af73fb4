/*
 * Offers the one navigation action out of the course list sheet, to the course home screen, and it
 * carries no arguments.
 */
package com.alvivik.beatcreate.ui.course;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.alvivik.beatcreate.R;

public class CourseListBottomSheetDirections {
  private CourseListBottomSheetDirections() {
  }

  @NonNull
  public static NavDirections actionCourseListToCourseHome() {
    return new ActionOnlyNavDirections(R.id.actionCourseListToCourseHome);
  }
}
