/*
 * Offers the two navigation actions out of the course options screen, to course creation and to
 * the course list; neither carries arguments, so each is only an action id.
 */
package com.alvivik.beatcreate.ui.course;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.alvivik.beatcreate.R;

public class CourseOptionsFragmentDirections {
  private CourseOptionsFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionCourseOptionsToCreateCourse() {
    return new ActionOnlyNavDirections(R.id.actionCourseOptionsToCreateCourse);
  }

  @NonNull
  public static NavDirections actionCourseOptionsToCourseList() {
    return new ActionOnlyNavDirections(R.id.actionCourseOptionsToCourseList);
  }
}
