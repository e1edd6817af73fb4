package com.alvivik.beatlib.listeners;

import com.alvivik.beatlib.data.CourseDef;

/**
 * Callback for a course picked from a course list.
 */
public interface CourseSelectionHandler {
    void onCourseSelected(CourseDef courseDef);
}
