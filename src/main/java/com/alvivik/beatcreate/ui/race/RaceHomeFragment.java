/*
 * A Fragment holds the form that creates or edits a race: its name, date, time, status, organising
 * club, description and course. It shares two view models scoped to the activity with other
 * screens. Form values go into the race manager, and the course, overlaid tracks and track slider
 * values are read from the course manager. A child results list sits inside the form. Observers on
 * the view models switch the form to edit mode once the race exists and register websocket topics
 * named "RaceUpdates_" plus the race id. onCreate must obtain the view models before onViewCreated
 * uses them.
 */
package com.alvivik.beatcreate.ui.race;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import com.alvivik.beatcreate.R;
import com.alvivik.beatcreate.app.BeatCreateApp;
import com.alvivik.beatcreate.data.TrackOverlay;
import com.alvivik.beatcreate.models.CourseManagerViewModel;
import com.alvivik.beatcreate.models.RaceManagerViewModel;
import com.alvivik.beatcreate.sockets.WebSocketClient;
import com.alvivik.beatcreate.ui.results.ResultsListFragment;
import com.alvivik.beatlib.data.Club;
import com.alvivik.beatlib.data.racemanager.RaceManager;
import com.alvivik.beatlib.utils.Utilities;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.timepicker.MaterialTimePicker;
import com.google.android.material.timepicker.TimeFormat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.joda.time.DateTime;

public class RaceHomeFragment extends Fragment {

    /**
     * Root view kept from onViewCreated, so that observers and setUpdateText can look up views
     * after the layout is inflated.
     */
    private View view;
    private WebSocketClient webSocketClient;

    /**
     * Both view models come from the activity in onCreate, so other fragments of the same activity
     * see the same race and course state.
     */
    private RaceManagerViewModel raceManagerViewModel;
    private CourseManagerViewModel courseManagerViewModel;

    /**
     * Child results list placed in resultsLayout, either created new or found by tag after the
     * fragment is recreated.
     */
    private ResultsListFragment resultsFragment;

    private TextInputLayout raceName;
    private TextInputLayout raceDateText;
    private TextInputLayout raceTimeText;
    private TextInputLayout selectedCourseText;
    private Button raceTimeButton;
    private AutoCompleteTextView statusSpinner;
    private AutoCompleteTextView raceOrganisationSpinner;
    private TextInputLayout raceOrganisation;
    private TextInputLayout raceDescription;

    /**
     * Start of the chosen day in the default time zone, set by the date picker and read by the
     * time picker as the base for hour and minute. Until a date is picked it holds the moment this
     * fragment was constructed.
     */
    private long dateSelectedMillis = new DateTime().getMillis();
    private long dateTimeSelectedMillis = new DateTime().getMillis();

    /**
     * Tag that lets reinstateFragments find the child results fragment that the child fragment
     * manager restored.
     */
    private static final String RESULTS_FRAG_TAG = "resultsFrag";

    /**
     * Returns a new fragment with no arguments; all of its state comes from the shared view
     * models.
     */
    public static RaceHomeFragment newInstance() {
        return new RaceHomeFragment();
    }

    /**
     * Used only when there is no saved state: puts a fresh results list in resultsLayout under
     * RESULTS_FRAG_TAG so it can be found again later.
     */
    private void createNewFragments() {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        resultsFragment = new ResultsListFragment();
        fragmentTransaction.replace(R.id.resultsLayout, resultsFragment, RESULTS_FRAG_TAG);
        fragmentTransaction.commit();
    }

    /**
     * After recreation the child fragment manager has already restored the results list, so it is
     * looked up by tag and replaced into resultsLayout, and the field points at that restored
     * instance rather than a new one.
     */
    private void reinstateFragments() {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        resultsFragment = (ResultsListFragment) fragmentManager.findFragmentByTag(RESULTS_FRAG_TAG);
        fragmentTransaction.replace(R.id.resultsLayout, resultsFragment, RESULTS_FRAG_TAG);
        fragmentTransaction.commit();
    }

    /**
     * Observers are tied to the view lifecycle, so they stop when the view goes. A saved race id
     * must be greater than 0 before any topic is registered; for id 42 the topic is
     * "RaceUpdates_42".
     */
    private void addObservers() {
        raceManagerViewModel.getResultsList().observe(getViewLifecycleOwner(), result -> {
            // A non-empty results list means results were created. The form then moves to edit
            // mode, and only the course view model registers the race topic.
            if (result.size()>0) {
                Snackbar.make(view.findViewById(R.id.fragment_race_home), "Race Results Created",
                        Snackbar.LENGTH_SHORT).show();
                setUpdateText();
                if (raceManagerViewModel.getRaceManager().getValue().getId() > 0) {
                    courseManagerViewModel.registerWebsocket("RaceUpdates_"+
                            raceManagerViewModel.getRaceManager().getValue().getId());
                }
            }
        });
        // A true value means the basic race was saved. Both view models then register the same
        // topic, unlike the results observer.
        raceManagerViewModel.getBasicRaceCreated().observe(getViewLifecycleOwner(), result -> {
            if (result) {
                Snackbar.make(view.findViewById(R.id.fragment_race_home), "Race Updated",
                        Snackbar.LENGTH_SHORT).show();
                setUpdateText();
                if (raceManagerViewModel.getRaceManager().getValue().getId() > 0) {
                    courseManagerViewModel.registerWebsocket("RaceUpdates_"+
                            raceManagerViewModel.getRaceManager().getValue().getId());
                    raceManagerViewModel.registerWebsocket("RaceUpdates_"+
                            raceManagerViewModel.getRaceManager().getValue().getId());
                }
            }
        });
        // A course picked on another screen arrives here. Its name fills the selected-course field
        // and the course is handed to the race manager, which keeps the form and the race in step.
        courseManagerViewModel.getCourse().observe(getViewLifecycleOwner(), courseDef -> {
            selectedCourseText.getEditText().setText(courseDef.getCourseName());
            raceManagerViewModel.setCourse(courseDef);
        });
    }

    /**
     * Relabels the form for editing. It is called by both observers and by onViewCreated when the
     * race already has a name.
     */
    private void setUpdateText() {
        ((MaterialButton)view.findViewById(R.id.createRaceButton)).setText("Update Race");
        ((TextInputEditText)view.findViewById(R.id.formTitle)).setText("Race Edit");
    }

    /**
     * Copies only the race name into the view model, so the name survives navigation to other
     * screens. Other fields are written in createTheRace or by the pickers.
     */
    private void updateRaceManagerWithValues() {
        raceManagerViewModel.setRaceName(raceName.getEditText().getText().toString());
    }

    /**
     * Offers three fixed statuses. A click writes the chosen string straight onto the RaceManager
     * held by the view model, taking it from nameList at the clicked position.
     */
    private void createStatusSpinner(View view) {
        ArrayList<String> nameList = new ArrayList<>();
        nameList.add("Published");
        nameList.add("Pending");
        nameList.add("Deleted");

        ArrayAdapter<String> arrayAdapter
                = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, nameList);

        statusSpinner = view.findViewById(R.id.statusSpinner);
        statusSpinner.setAdapter(arrayAdapter);

        statusSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                raceManagerViewModel.getRaceManager().getValue().setStatus(nameList.get(position));
            }
        });

        statusSpinner.setListSelection(0);
    }

    /**
     * Lists the names of the user's clubs read from shared preferences. A click maps the picked
     * name back to a club id.
     */
    private void createRaceOrganisationSpinner(View view) {
        ArrayList<String> clubs = new ArrayList<>();

        // Names are listed in the same order as getClubList. The click handler reads the picked
        // name from the dropdown, whose list may be filtered by the text shown.
        for (Club club : BeatCreateApp.readUserFromSharedPref().getClubList()) {
            clubs.add(club.getClubName());
        }

        ArrayAdapter<String> arrayAdapter
                = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, clubs);

        raceOrganisationSpinner = view.findViewById(R.id.raceOrganisationSpinner);
        raceOrganisationSpinner.setAdapter(arrayAdapter);

        raceOrganisationSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String selected = (String) adapterView.getItemAtPosition(position);

                // The loop does not stop at the first match, so if two clubs share a name,
                // ignoring case, the last one's id is kept. If no club matches, the organisation
                // id stays as it was.
                for (Club club : BeatCreateApp.readUserFromSharedPref().getClubList()) {
                    if (club.getClubName().equalsIgnoreCase(selected)) {
                        raceManagerViewModel.getRaceManager().getValue().setOrganisationId(club.getClubId());
                    }
                }
            }
        });

        raceOrganisationSpinner.setListSelection(0);
    }

    /**
     * Wires six buttons: date, time, competitors, course editing, course selection and create.
     * Each picker dialog is shown on the activity's fragment manager.
     */
    private void addButtonListeners(final View rootView) {
        View raceDateButton = rootView.findViewById(R.id.raceDateButton);
        raceDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MaterialDatePicker<Long> picker = MaterialDatePicker.Builder.datePicker().build();
                picker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener() {
                    @Override
                    public void onPositiveButtonClick(Object selection) {
                        // The date picker reports its selection as UTC milliseconds at the start
                        // of the chosen day, so the day is read in UTC and kept as its start in
                        // the default time zone. The time button is enabled only after a date is
                        // picked.
                        Calendar picked = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                        picked.setTimeInMillis((long) selection);
                        Calendar day = Calendar.getInstance();
                        // Clearing zeroes every field, including hour, minute, second and
                        // millisecond, so the result is exactly midnight of the chosen day. For
                        // example, in a zone at UTC+10 the stored value ends up 10 hours earlier
                        // than the picker's value, though both name the same day.
                        day.clear();
                        day.set(picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));
                        dateSelectedMillis = day.getTimeInMillis();
                        raceDateText.getEditText().setText(Utilities.formatShortDate(new DateTime(dateSelectedMillis)));
                        raceTimeButton.setEnabled(true);
                    }
                });
                picker.show(requireActivity().getSupportFragmentManager(), picker.toString());
            }
        });

        View raceTimeButton = rootView.findViewById(R.id.raceTimeButton);
        raceTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MaterialTimePicker picker = new MaterialTimePicker.Builder()
                        .setTimeFormat(TimeFormat.CLOCK_24H)
                        .build();
                picker.addOnPositiveButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Calendar calendar = Calendar.getInstance();
                        // Starts from the chosen day's local midnight and then sets hour and
                        // minute, so picking 14:30 gives that day at 14:30 local time.
                        calendar.setTimeInMillis(dateSelectedMillis);
                        // The picker reports hours in 24-hour form
                        calendar.set(Calendar.HOUR_OF_DAY, picker.getHour());
                        calendar.set(Calendar.MINUTE, picker.getMinute());
                        System.out.println("date time in millis = " + calendar.getTimeInMillis());
                        // The race date carries both day and time; only the time text field is
                        // refreshed here, because the date field was set by the date picker.
                        raceManagerViewModel.setRaceDate(new DateTime(calendar.getTime()));
                        raceTimeText.getEditText().setText(Utilities.formatShortTime(new DateTime(calendar.getTime())));
                    }
                });
                picker.show(requireActivity().getSupportFragmentManager(), picker.toString());
            }
        });

        View selectCompetitorsButton = rootView.findViewById(R.id.selectCompetitorButton);
        selectCompetitorsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the typed name before leaving, because the competitors screen is reached
                // through navigation and this view may be destroyed.
                updateRaceManagerWithValues();
                Navigation.findNavController(view).navigate(R.id.actionRaceHomeToCompetitors);
            }
        });

        View courseButton = rootView.findViewById(R.id.courseButton);
        courseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The typed name must be non-empty before the map opens. A course with id greater
                // than 0 already exists, so the user chooses whether to copy it or edit it in
                // place; a course with id 0 or less simply takes the race name.
                updateRaceManagerWithValues();
                if (raceManagerViewModel.getRaceName().length()>0) {
                    if (courseManagerViewModel.getCourse().getValue().getCourseId()>0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Course Editing Options ")
                                .setMessage("Would you like to make a copy of this course for this race, or modify it for all races it is associated with?")
                                .setPositiveButton("Make a Copy", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The copy is named after the race and marked Private
                                        // before navigating. "Modify for All" navigates without
                                        // changing the course.
                                        courseManagerViewModel.copyCourse(raceManagerViewModel.getRaceName());
                                        courseManagerViewModel.getCourse().getValue().setStatus("Private");
                                        RaceHomeFragmentDirections.RaceHomeToMapAction action =
                                                RaceHomeFragmentDirections.raceHomeToMapAction();
                                        // The map opens with competitor tracks shown in every
                                        // branch that navigates.
                                        action.setDisplayCompetitorsTracks(true);
                                        Navigation.findNavController(view).navigate(action);
                                    }
                                })
                                .setNeutralButton("Modify for All", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        RaceHomeFragmentDirections.RaceHomeToMapAction action =
                                                RaceHomeFragmentDirections.raceHomeToMapAction();
                                        action.setDisplayCompetitorsTracks(true);
                                        Navigation.findNavController(view).navigate(action);
                                    }
                                });
                        builder.create();
                        builder.show();
                    } else {
                        courseManagerViewModel.getCourse().getValue().setCourseName(raceManagerViewModel.getRaceName());
                        courseManagerViewModel.getCourse().getValue().setStatus("Private");
                        RaceHomeFragmentDirections.RaceHomeToMapAction action =
                                RaceHomeFragmentDirections.raceHomeToMapAction();
                        action.setDisplayCompetitorsTracks(true);
                        Navigation.findNavController(view).navigate(action);
                    }
                } else {
                    // With an empty name no navigation happens; only this dialog is shown.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("We can't create the race yet... ")
                            .setTitle("Please enter a race name before continuing.");
                    builder.create();
                    builder.show();
                }
            }
        });

        View selectCourseButton = rootView.findViewById(R.id.selectCourseButton);
        selectCourseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the course list bottom sheet. The choice comes back through the course
                // observer set up in addObservers.
                NavHostFragment.findNavController(RaceHomeFragment.this)
                        .navigate(R.id.action_raceHomeFragment_to_courseListBottomSheet);
            }
        });

        View createRaceButton = rootView.findViewById(R.id.createRaceButton);
        createRaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createTheRace();
            }
        });
    }

    /**
     * Writes name and description into the race manager, then asks the view model to check the
     * race. An empty string from prepareToCreateRace means the race may be created; any other text
     * is the reason it may not.
     */
    private void createTheRace() {
        raceManagerViewModel.getRaceManager().getValue().setRaceName(raceName.getEditText().getText().toString());
        raceManagerViewModel.getRaceManager().getValue().setDescription(raceDescription.getEditText().getText().toString());
        String check = raceManagerViewModel.prepareToCreateRace();
        if (check.length()>0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("We can't create the race as " + check)
                    .setTitle("Sorry, something not right...")
                    .setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The OK button only closes the dialog, and nothing is created.
                            return;
                        }
                    });
            builder.create();
            builder.show();
        } else {
            // The race window takes the earliest start and the latest end of the tracks, and stays
            // 0 and 0 without tracks. Each route is read at the indices held by the track slider
            // start and end values, only where an index is inside that route.
            long start = 0;
            long end = 0;
            // Example: the slider start is 5 and the end is 50. Track A has 60 points, with time
            // 1000 at index 5 and 9000 at index 50. Track B has 40 points, with time 800 at index
            // 5; index 50 is not below 40, so B adds no end. The window becomes start 800 and end
            // 9000.
            if (courseManagerViewModel.getOverlaidTracks().getValue().size()>0) {
                for (TrackOverlay competitorOverlay : courseManagerViewModel.getOverlaidTracks().getValue()) {
                    if (competitorOverlay.getOverview().getRoute().size() > courseManagerViewModel.getTrackSliderStartValue().getValue().intValue()) {
                        if (start == 0 || competitorOverlay.getOverview().getRoute().get(courseManagerViewModel.getTrackSliderStartValue().getValue().intValue())
                                .getTimeAtPositionMillis() < start) {
                            start = competitorOverlay.getOverview().getRoute().get(courseManagerViewModel.getTrackSliderStartValue().getValue().intValue())
                                    .getTimeAtPositionMillis();
                        }
                    }
                    if (courseManagerViewModel.getTrackSliderEndValue().getValue().intValue() < competitorOverlay.getOverview().getRoute().size()) {
                        if (competitorOverlay.getOverview().getRoute().get(courseManagerViewModel.getTrackSliderEndValue().getValue().intValue())
                                .getTimeAtPositionMillis() > end) {
                            end = competitorOverlay.getOverview().getRoute().get(courseManagerViewModel.getTrackSliderEndValue().getValue().intValue())
                                    .getTimeAtPositionMillis();
                        }
                    }
                }
            }
            // The selected track, when there is one, is tested with the same indices and the same
            // earliest and latest rules, so it can widen the window found from the overlaid
            // tracks.
            if (courseManagerViewModel.getSelectedTrack().getValue()!=null) {
                if (courseManagerViewModel.getSelectedTrack().getValue().getOverview().getRoute().size() > courseManagerViewModel.getTrackSliderStartValue().getValue().intValue()
                        && (start == 0 || courseManagerViewModel.getSelectedTrack().getValue().getOverview().getRoute().get(courseManagerViewModel.getTrackSliderStartValue().getValue().intValue())
                        .getTimeAtPositionMillis() < start)) {
                    start = courseManagerViewModel.getSelectedTrack().getValue().getOverview().getRoute().get(courseManagerViewModel.getTrackSliderStartValue().getValue().intValue())
                            .getTimeAtPositionMillis();
                }
                if (courseManagerViewModel.getTrackSliderEndValue().getValue().intValue() < courseManagerViewModel.getSelectedTrack().getValue().getOverview().getRoute().size()
                        && courseManagerViewModel.getSelectedTrack().getValue().getOverview().getRoute().get(courseManagerViewModel.getTrackSliderEndValue().getValue().intValue())
                        .getTimeAtPositionMillis() > end) {
                    end = courseManagerViewModel.getSelectedTrack().getValue().getOverview().getRoute().get(courseManagerViewModel.getTrackSliderEndValue().getValue().intValue())
                            .getTimeAtPositionMillis();
                }
            }
            // The view model builds the race from the window and submits it. The outcome returns
            // through the results and race-created observers.
            RaceManager raceManager = raceManagerViewModel.createRaceManager(start, end);
            raceManagerViewModel.createMultiEntryRace(raceManager);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoping to requireActivity rather than this fragment is what lets the competitors, map
        // and course screens share these view models.
        raceManagerViewModel = new ViewModelProvider(requireActivity()).get(RaceManagerViewModel.class);
        courseManagerViewModel = new ViewModelProvider(requireActivity()).get(CourseManagerViewModel.class);

        if (savedInstanceState == null) {
            createNewFragments();
            // The create-view flag resets the race once when the form is opened for a new race. It
            // is then cleared, so returning to this screen keeps what was entered.
            if (raceManagerViewModel.isCreateView()) {
                raceManagerViewModel.resetValues();
                raceManagerViewModel.setCreateView(false);
            }
        } else {
            reinstateFragments();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_race_home, container, false);
    }

    /**
     * Order matters here: observers are added first, then views are found, the dropdowns are built
     * and the form is filled from the view model, and the listeners are attached last.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        addObservers();

        raceTimeButton = view.findViewById(R.id.raceTimeButton);
        raceName = view.findViewById(R.id.raceName);
        raceDateText = view.findViewById(R.id.raceDate);
        raceTimeText = view.findViewById(R.id.raceTime);
        raceOrganisation = view.findViewById(R.id.raceOrganisation);
        raceDescription = view.findViewById(R.id.raceDescription);
        selectedCourseText = view.findViewById(R.id.selectedCourse);
        createStatusSpinner(view);
        createRaceOrganisationSpinner(view);
        raceName.getEditText().setText(raceManagerViewModel.getRaceName());
        if (raceManagerViewModel.getRaceDate()!=null) {
            raceDateText.getEditText().setText(Utilities.formatShortDate(raceManagerViewModel.getRaceDate()));
            raceTimeText.getEditText().setText(Utilities.formatShortTime(raceManagerViewModel.getRaceDate()));
        }
        // A race with a name is treated as existing. Passing false to setText sets the status
        // without filtering the dropdown, and the organisation is matched to a club by id.
        if (raceManagerViewModel.getRaceManager().getValue().getRaceName().length()>0) {
            setUpdateText();
            statusSpinner.setText(raceManagerViewModel.getRaceManager().getValue().getStatus(), false);
            for (Club club: BeatCreateApp.readUserFromSharedPref().getClubList() ) {
                if (club.getClubId() ==  raceManagerViewModel.getRaceManager().getValue().getOrganisationId()) {
                    raceOrganisationSpinner.setText(club.getClubName());
                }
            }
        }
        addButtonListeners(view);

        // An existing race re-registers its update topic each time the view is created, using the
        // same topic name as the observers.
        if (raceManagerViewModel.getRaceManager().getValue()!=null &&
                raceManagerViewModel.getRaceManager().getValue().getId()>0) {
            courseManagerViewModel.registerWebsocket("RaceUpdates_"+
                    raceManagerViewModel.getRaceManager().getValue().getId());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Adds a marker entry to the saved state; onCreate checks only whether the bundle is null,
        // which decides between creating and restoring the child fragment.
        outState.putBoolean("RaceHome", true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The results observer is removed with the view it was added for in onViewCreated, so a
        // stop and start without a new view keeps observing results.
        raceManagerViewModel.getResultsList().removeObservers(getViewLifecycleOwner());
    }
}
