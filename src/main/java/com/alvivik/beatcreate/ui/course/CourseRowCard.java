/*
 * Shows a list of courses in a RecyclerView as cards, and shows a progress-bar row wherever the
 * list holds null. getItemViewType chooses the row kind from whether the entry is null.
 * onCreateViewHolder inflates either the course card or the loading layout to match, and
 * onBindViewHolder fills course cards with name, location, creation date and status. The adapter
 * reads the list passed to its constructor directly, and a click on a card passes that course to
 * the handler set through addCourseSelectedHandler.
 */
package com.alvivik.beatcreate.ui.course;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alvivik.beatcreate.R;
import com.alvivik.beatlib.data.CourseDef;
import com.alvivik.beatlib.listeners.CourseSelectionHandler;
import com.google.android.material.card.MaterialCardView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class CourseRowCard extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds only the card inflated most recently; each CourseViewHolder keeps its own card, and
     * binding reads from the holder, not from this field.
     */
    private MaterialCardView mView;
    private ArrayList<CourseDef> courseList;
    private CourseSelectionHandler courseSelectionHandler;
    /**
     * Dates print as day/month/year; with three year letters SimpleDateFormat still prints the
     * full year, not a two-digit one.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyy");

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    public CourseRowCard(ArrayList<CourseDef> courseList) {
        this.courseList = courseList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;

        // VIEW_TYPE_ITEM comes from getItemViewType only for a non-null entry, so only real
        // courses get a card layout.
        if (viewType == VIEW_TYPE_ITEM) {
            mView = (MaterialCardView) LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.card_course_row, parent, false);

            return new CourseViewHolder(mView);
        } else {
            view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(view);
        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar);
        }
    }

    private void populateCourses(CourseViewHolder holder) {
        // The click listener below keeps this position, so a click reports the course that was at
        // this position when the card was last bound.
        int pos = holder.getAdapterPosition();

        holder.mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no handler set yet, clicks do nothing.
                if (courseSelectionHandler != null)
                    courseSelectionHandler.onCourseSelected(courseList.get(pos));
            }
        });

        if (courseList.get(pos) != null) {
            TextView tv = holder.mCardView.findViewById(R.id.courseNameLabel);
            tv.setText(courseList.get(pos).getCourseName());

            tv = holder.mCardView.findViewById(R.id.courseLocationLabel);
            tv.setText(courseList.get(pos).getCourseLocation());

            tv = holder.mCardView.findViewById(R.id.courseCreatedDateField);
            // The creation date is converted with toDate() before formatting because
            // SimpleDateFormat only formats java.util.Date.
            tv.setText(formatter.format(courseList.get(pos).getDateCreated().toDate()));

            tv = holder.mCardView.findViewById(R.id.courseStatusLabel);
            tv.setText(courseList.get(pos).getStatus());
        } else {
            TextView tv = holder.mCardView.findViewById(R.id.courseName);
            tv.setText(courseList.get(pos).getCourseId());
        }
    }

    private void showLoadingView(LoadingViewHolder viewHolder, int position) {
        //ProgressBar would be displayed

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CourseViewHolder) {
            //Populate model item creation
            populateCourses((CourseViewHolder) holder);
        } else if (holder instanceof LoadingViewHolder) {
            //Show loading view
            showLoadingView((LoadingViewHolder) holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks a loading row; for example, [courseA, null] shows one course card
        // followed by a spinner.
        return (courseList.get(position) == null) ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty RecyclerView instead of throwing.
        if (courseList != null)
            return courseList.size();
        else
            return 0;
    }

    /**
     * Keeps the inflated card so populateCourses can look up the label views inside it by id.
     */
    public static class CourseViewHolder extends RecyclerView.ViewHolder {
        public CardView mCardView;

        public CourseViewHolder(MaterialCardView v) {
            super(v);
            mCardView = v;
        }
    }

    public void addCourseSelectedHandler(CourseSelectionHandler csh) {
        // Only one handler is kept; a later call replaces the earlier one.
        courseSelectionHandler = csh;
    }
}
