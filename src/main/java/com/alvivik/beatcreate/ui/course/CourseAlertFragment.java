package com.alvivik.beatcreate.ui.course;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import com.alvivik.beatcreate.R;
import com.alvivik.beatcreate.data.MapMarker;
import com.alvivik.beatcreate.models.CourseManagerViewModel;
import com.alvivik.beatlib.utils.Utilities;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Form for one course mark: a new mark at currentPosition, or markToEdit filled in. Saving puts the
 * mark into the activity-scoped CourseManagerViewModel, sends it over the websocket and goes back
 * to the map. An existing mark can be deleted the same way.
 */
public class CourseAlertFragment extends Fragment {

    private CourseManagerViewModel courseManagerViewModel;
    private MapMarker currentMarker;
    private TextInputLayout courseMarkName;
    private TextInputLayout markOrder;
    private RadioGroup markTypeGroup;
    private SwitchMaterial portMarkerSwitch;

    public CourseAlertFragment() {
    }

    /**
     * Copies the form into the mark. The type is 0 for Start, 1 for Finish and 2 for a rounding
     * mark; an empty order keeps the mark's order.
     */
    private void updateMarkFromForm() {
        currentMarker.setTitle(courseMarkName.getEditText().getText().toString());
        int checked = markTypeGroup.getCheckedRadioButtonId();
        currentMarker.setMarkType(checked == R.id.markTypeStart ? Utilities.START_MARK : checked == R.id.markTypeFinish ? Utilities.FINISH_MARK : Utilities.MARK);
        currentMarker.setPortMarker(portMarkerSwitch.isChecked());
        if (markOrder.getEditText().length() > 0)
            currentMarker.setOrderInCourse(Integer.parseInt(markOrder.getEditText().getText().toString()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shared with the map, which draws the marks held there.
        courseManagerViewModel = new ViewModelProvider(requireActivity()).get(CourseManagerViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_course_alert, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        CourseAlertFragmentArgs args = CourseAlertFragmentArgs.fromBundle(getArguments());
        courseMarkName = view.findViewById(R.id.courseMarkName);
        markOrder = view.findViewById(R.id.markOrder);
        markTypeGroup = view.findViewById(R.id.markTypeGroup);
        portMarkerSwitch = view.findViewById(R.id.portMarkerSwitch);

        currentMarker = args.getMarkToEdit();
        if (currentMarker == null) {
            // A new mark at the pressed position or the current location
            currentMarker = new MapMarker();
            currentMarker.setPosition(args.getCurrentPosition());
        } else {
            // Fill in the details of the mark
            courseMarkName.getEditText().setText(currentMarker.getTitle());
            if (currentMarker.getMarkType() == Utilities.START_MARK)
                markTypeGroup.check(R.id.markTypeStart);
            else if (currentMarker.getMarkType() == Utilities.FINISH_MARK)
                markTypeGroup.check(R.id.markTypeFinish);
            ((MaterialButton) view.findViewById(R.id.saveMarkButton)).setText(R.string.update_mark);
            view.findViewById(R.id.deleteMarkButton).setVisibility(View.VISIBLE);
        }
        portMarkerSwitch.setChecked(currentMarker.isPortMarker());
        markOrder.getEditText().setText("" + currentMarker.getOrderInCourse());

        view.findViewById(R.id.saveMarkButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateMarkFromForm();
                // updateMark replaces the mark with the same markerId, or adds it.
                courseManagerViewModel.getMarkToEdit().setValue(currentMarker);
                courseManagerViewModel.updateMark();
                courseManagerViewModel.sendWebsocketMarkUpdate(currentMarker);
                // Back to the same map, which keeps its mode and redraws the marks.
                Navigation.findNavController(v).popBackStack();
            }
        });

        view.findViewById(R.id.deleteMarkButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mark is only flagged as deleted, so the saved course sends it as inactive.
                courseManagerViewModel.getMarkToEdit().setValue(currentMarker);
                courseManagerViewModel.deleteMark();
                courseManagerViewModel.sendWebsocketMarkUpdate(currentMarker);
                Navigation.findNavController(v).popBackStack();
            }
        });
    }
}
