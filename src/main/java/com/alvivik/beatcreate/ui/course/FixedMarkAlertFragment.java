/*
 * Shows a form for creating a fixed mark from a name, a location, a mark type and the device's
 * last known position. onCreate gets a fused location client and two view models scoped to the
 * activity. onViewCreated binds the form fields and buttons, registers observers on the data
 * model, asks for the list of mark types, and starts a blank FixedMarker. When a type list arrives
 * it fills the dropdown, and picking an entry stores that type's id on the marker. The Add button
 * builds a FixedMark from the marker and the text fields and hands it to the data model; the next
 * fixed-mark list published after that closes the screen.
 */
package com.alvivik.beatcreate.ui.course;

import android.app.AlertDialog;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import com.alvivik.beatcreate.R;
import com.alvivik.beatcreate.data.FixedMarker;
import com.alvivik.beatcreate.models.CourseManagerViewModel;
import com.alvivik.beatlib.data.DbCriteria;
import com.alvivik.beatlib.data.FixedMark;
import com.alvivik.beatlib.data.FixedMarkType;
import com.alvivik.beatlib.models.CourseDataModel;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

public class FixedMarkAlertFragment extends Fragment {

    /**
     * Stays null until the use-current-position button gets a non-null last location; Add copies
     * it onto the marker.
     */
    private LatLng currentPosition;
    /**
     * Collects the picked type id and the ids copied into the FixedMark; onViewCreated creates it
     * when it is null.
     */
    private FixedMarker currentMarker;
    private FusedLocationProviderClient mFusedLocationClient;
    private CourseManagerViewModel courseManagerViewModel;
    private boolean editing = false;
    /**
     * Gates the back-stack pop in the fixed-mark list observer, so only a list published after Add
     * closes the screen.
     */
    private boolean addPressed = false;
    private CourseDataModel courseDataModel;
    private TextInputLayout courseMarkName;
    private TextInputLayout courseMarkLocation;
    private TextInputLayout positionLatField;
    private TextInputLayout positionLngField;
    private AutoCompleteTextView markTypeSpinner;
    /**
     * Replaced by each list the data model publishes; the dropdown names are built in the same
     * order.
     */
    private ArrayList<FixedMarkType> fixedMarkTypes = new ArrayList<>();

    public FixedMarkAlertFragment() {
    }

    public static FixedMarkAlertFragment newInstance() {
        return new FixedMarkAlertFragment();
    }

    private void addObservers(View rootView) {
        courseDataModel.getFixedMarkTypeList().observe(getViewLifecycleOwner(), list -> {
            fixedMarkTypes = list;
            // Each new list rebuilds the dropdown adapter from scratch.
            createMarkTypeSpinner(rootView);
        });

        courseDataModel.getErrorMessage().observe(getViewLifecycleOwner(), message -> {
            Snackbar.make(rootView.findViewById(R.id.fixedMarkFrag), message, Snackbar.LENGTH_SHORT).show();

        });

        // The list already holds the marks the map loaded, and LiveData delivers that value to a
        // new observer, so only a value published after Add was pressed pops this screen.
        courseDataModel.getFixedMarkList().observe(getViewLifecycleOwner(), list -> {
            if (addPressed)
                Navigation.findNavController(rootView).popBackStack();
        });
    }

    /**
     * Precondition: the marker's position must already be set, which the Add handler does just
     * before calling this. The name and location come from the text fields, and the remaining ids
     * and the type come from the marker.
     */
    private FixedMark createFixedMarkFromMarker() {
        FixedMark fm = new FixedMark();
        fm.setMarkId(currentMarker.getId());
        fm.setLat(currentMarker.getPosition().latitude);
        fm.setLng(currentMarker.getPosition().longitude);
        fm.setLocation(courseMarkLocation.getEditText().getText().toString());
        // Every mark created here gets a tolerance of 10 metres and is marked available.
        fm.setToleranceMetres(10);
        fm.setName(courseMarkName.getEditText().getText().toString());
        fm.setAvailable(true);
        fm.setAdministratorId(currentMarker.getAdministratorId());
        fm.setMarkerType(currentMarker.getMarkerType());
        fm.setMarkerId(currentMarker.getMarkerId());

        return fm;
    }

    private void createMarkTypeSpinner(View rootView) {
        ArrayList<String> markTypeNames = new ArrayList<>();

        for (FixedMarkType fmt : fixedMarkTypes) {
            markTypeNames.add(fmt.getFixedMarkType());
        }

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, markTypeNames);

        markTypeSpinner = rootView.findViewById(R.id.markTypeSpinner);
        markTypeSpinner.setAdapter(arrayAdapter);
        markTypeSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dropdown names and markTypeNames share positions, so the clicked position
                // gives back the name that was shown.
                String name = markTypeNames.get(position);

                // Types are matched by name ignoring case, so if two types differ only in case,
                // for example "Buoy" and "buoy", the id of the later one in the list is kept.
                for (FixedMarkType type : fixedMarkTypes) {
                    if (type.getFixedMarkType().equalsIgnoreCase(name)) {
                        currentMarker.setMarkerType(type.getId());
                    }
                }
            }
        });
        // This only highlights the first entry in the open dropdown; it does not choose a type, so
        // the marker's type changes only when the user clicks an entry.
        markTypeSpinner.setListSelection(0);
    }

    private void getFixedMarkTypes() {
        //Get the list of common fixed marks
        DbCriteria dbc = new DbCriteria(-1);
        // The result comes back through the getFixedMarkTypeList observer registered in
        // addObservers, not from this call.
        courseDataModel.getFixedMarkTypes(dbc);
    }

    private void createView(View rootView) {

        courseMarkName = rootView.findViewById(R.id.courseMarkName);
        courseMarkLocation = rootView.findViewById(R.id.courseMarkLocation);

        positionLatField = rootView.findViewById(R.id.positionLatLabel);
        positionLngField = rootView.findViewById(R.id.positionLngLabel);

        //Add Fixed Mark
        View button = rootView.findViewById(R.id.addFixedMarkButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Add fixed mark to database and close alert.
                currentMarker.setPosition(currentPosition);
                FixedMark fixedMark = createFixedMarkFromMarker();
                // The flag is set before createFixedMark so that a fixed-mark list published
                // during that call already sees it and pops the screen.
                addPressed = true;
                courseDataModel.createFixedMark(fixedMark);
            }
        });

        button = rootView.findViewById(R.id.useCurrentPositionButton);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // getLastLocation runs asynchronously; passing the activity ties the success
                // listener to the activity's lifecycle.
                mFusedLocationClient.getLastLocation()
                        .addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                // Got last known location. In some rare situations this can be null.
                                if (location != null) {
                                    // Concatenating with an empty string turns the double into its
                                    // decimal text for the field.
                                    positionLatField.getEditText().setText("" + location.getLatitude());
                                    positionLngField.getEditText().setText("" + location.getLongitude());
                                    // Only this field is updated here; the marker receives the
                                    // position when Add is pressed.
                                    currentPosition = new LatLng(location.getLatitude(), location.getLongitude());
                                }
                            }
                        });
            }
        });

        button = rootView.findViewById(R.id.enterPositionManuallyButton);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Open dialog that allows the entry of the required position details
            }
        });
    }

    private void updateCourseMarker() {
        if (currentMarker.getMarkerType() == -1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Please select a type for the fixed mark")
                    .setTitle("Sorry, something not quite right...");

            builder.setPositiveButton(R.string.alert_ok, (dialog, which) -> {
                // User clicked OK button
            });
            AlertDialog dialog = builder.create();
            builder.show();
        } else {
            currentMarker.setPosition(currentPosition);
            FixedMark fixedMark = new FixedMark();
            fixedMark.setName(currentMarker.getMarkName());
            fixedMark.setLocation(currentMarker.getLocation());
            fixedMark.setLat(currentMarker.getPosition().latitude);
            fixedMark.setLng(currentMarker.getPosition().longitude);
            fixedMark.setMarkerType(currentMarker.getMarkerType());
            fixedMark.setAdministratorId(currentMarker.getAdministratorId());
            fixedMark.setAvailable(currentMarker.isAvailable());
            fixedMark.setMarkerId(currentMarker.getMarkerId());

            courseDataModel.createFixedMark(fixedMark);
            Navigation.findNavController(view).popBackStack();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        // Both models come from the activity's ViewModelProvider, so this fragment observes the
        // same LiveData instances as the activity's other screens.
        courseManagerViewModel = new ViewModelProvider(requireActivity()).get(CourseManagerViewModel.class);
        courseDataModel = new ViewModelProvider(requireActivity()).get(CourseDataModel.class);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_fixed_mark_alert, container, false);
    }

    View view;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.view = view;
        // createView must run first because the code below fills courseMarkName and the position
        // fields that it binds.
        createView(view);
        addObservers(view);

        // The request is sent after addObservers so that the type observer is already registered
        // to receive the answer.
        getFixedMarkTypes();

        if (currentMarker == null)
            currentMarker = new FixedMarker();
        else {//Fill in the details of the fixed mark
            courseMarkName.getEditText().setText(currentMarker.getTitle());
            MaterialButton button = view.findViewById(R.id.addFixedMarkButton);
            button.setText("Update Fixed Marker");
        }

        // On a first view no position has been fetched, so only the latitude field shows a
        // placeholder message.
        if (currentPosition != null) {
            positionLatField.getEditText().setText("" + currentPosition.latitude);
            positionLngField.getEditText().setText("" + currentPosition.longitude);
        } else {
            positionLatField.getEditText().setText("Current position Not Available");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        courseDataModel.getFixedMarkTypeList().removeObservers(this);
        courseDataModel.getErrorMessage().removeObservers(this);
    }

}
