package com.alvivik.beatlib.models;

import com.alvivik.beatlib.data.CourseDef;
import com.alvivik.beatlib.data.CoursePoint;
import com.alvivik.beatlib.data.Criteria;
import com.alvivik.beatlib.data.DbCriteria;
import com.alvivik.testing.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** L1 through the library's Retrofit code and the stub server. */
@RunWith(RobolectricTestRunner.class)
public class CourseDataModelTest {

    @Test
    public void createdCourseComesBackFromGetCourses() {
        CourseDataModel model = new CourseDataModel();
        CourseDef course = new CourseDef();
        String name = "Harbour " + UUID.randomUUID();
        course.setCourseName(name);
        course.setStatus(CourseDef.COURSE_STATUS_PUBLIC);
        CoursePoint mark = new CoursePoint();
        mark.setName("Windward");
        mark.setCentreLat(50.1);
        mark.setCentreLong(-1.2);
        course.getCoursePoints().add(mark);

        model.createCourse(course);
        Await.until("the created course", () -> model.getCreatedCourse().getValue() != null);
        CourseDef created = model.getCreatedCourse().getValue();
        assertTrue(created.getCourseId() > 0);
        assertTrue(created.getCoursePoints().get(0).getId() > 0);

        DbCriteria criteria = new DbCriteria(-1);
        criteria.getCriteriaList().add(new Criteria("courseName", "=", name));
        model.getCourses(criteria);
        Await.until("the course list", () -> model.getCourses().getValue() != null);
        ArrayList<CourseDef> found = model.getCourses().getValue();
        assertEquals(1, found.size());
        assertEquals(created.getCourseId(), found.get(0).getCourseId());
        assertEquals("Windward", found.get(0).getCoursePoints().get(0).getName());
    }
}
