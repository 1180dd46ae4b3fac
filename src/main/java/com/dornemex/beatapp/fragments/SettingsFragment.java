/*
 * Shows and edits the profile's gender, birth year and offer categories. onCreateView fills the
 * settings layout from Main.shared().currentProfile and the kept category selection, then hooks
 * the save button and the sidebar button. save reads the widgets back into the profile, creating a
 * profile if none exists. It then stores the profile and categories, marks the profile as set,
 * registers the device and returns to the welcome screen. onResume reports the settings screen to
 * FlowLogic on every resume.
 */
package com.dornemex.beatapp.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dornemex.beatapp.Base;
import com.dornemex.beatapp.Main;
import com.dornemex.beatapp.activities.MainActivity;
import com.dornemex.beatapp.interfaces.USER_PROFILE_ENUMS;
import com.dornemex.beatapp.logic.APILogic;
import com.dornemex.beatapp.logic.FlowLogic;
import com.dornemex.beatapp.models.ProfileModel;
import com.bleesk.likit.R;
import com.mustafaferhan.debuglog.DebugLog;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Profile settings: gender, birth year and the selected offer categories (1 to 6). Saving keeps
 * them, registers the device again with them and goes back to the welcome screen.
 */
public class SettingsFragment extends Fragment {
    protected static final String TAG = "SettingsFragment";

    /**
     * Checkbox of category i + 1.
     */
    private static final int[] CATEGORY_CHECKBOXES = {R.id.category1, R.id.category2, R.id.category3,
            R.id.category4, R.id.category5, R.id.category6};

    /**
     * The root from onCreateView. save finds every widget through it, so save can only run after
     * the view has been created.
     */
    private View _view;

    /**
     * Runs on the save button's tap.
     */
    final void save() {
        RadioButton maleRB = (RadioButton) _view.findViewById(R.id.genderMaleRB);
        RadioButton femaleRB = (RadioButton) _view.findViewById(R.id.genderFemaleRB);
        EditText birthYearTF = (EditText) _view.findViewById(R.id.birthYearTF);

        if (Main.shared().currentProfile == null)
            Main.shared().currentProfile = new ProfileModel();

        // The gender changes only when a radio button is checked. With neither checked, the
        // profile keeps its previous gender.
        if (maleRB.isChecked()) {
            Main.shared().currentProfile.gender = USER_PROFILE_ENUMS.USER_PROFILE_GENDER_MALE;
        } else if (femaleRB.isChecked()) {
            Main.shared().currentProfile.gender = USER_PROFILE_ENUMS.USER_PROFILE_GENDER_FEMALE;
        }

        // The birth date is kept as January 1 of the year given; no year, no birth date.
        String birthYear = birthYearTF.getText().toString().trim();
        if (birthYear.isEmpty()) {
            Main.shared().currentProfile.birthDate = null;
        } else {
            Calendar calendar = Calendar.getInstance();
            // clear() zeroes the time fields, so the date is exactly midnight. For example, "1985"
            // gives 1 January 1985 00:00 in the default time zone.
            calendar.clear();
            calendar.set(Integer.parseInt(birthYear), Calendar.JANUARY, 1);
            Main.shared().currentProfile.birthDate = calendar.getTime();
        }

        // Category numbers are the checkbox index plus one. Checking the first and third boxes
        // gives [1, 3], and checking none gives an empty list.
        ArrayList<Integer> selectedCategories = new ArrayList<Integer>();
        for (int i = 0; i < CATEGORY_CHECKBOXES.length; i++) {
            if (((CheckBox) _view.findViewById(CATEGORY_CHECKBOXES[i])).isChecked()) {
                selectedCategories.add(i + 1);
            }
        }
        Main.shared().selectedCategories = selectedCategories;

        DebugLog.i("settings saved: gender " + Main.shared().currentProfile.gender + ", birth year " + birthYear + ", categories " + selectedCategories);

        // The profile and categories are both stored before profileSet is raised.
        Main.saveLocalProfile();
        Main.saveOfflineSelectedCategories();
        Main.shared().profileSet = true;

        // The registration is sent again so the backend gets the values just saved.
        APILogic.shared().registerDevice();

        ((MainActivity) getActivity()).selectMenuItem(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Not attached here, because the fragment manager adds the returned view to the container
        // itself.
        _view = inflater.inflate(R.layout.settings, container, false);

        // HEADER
        TextView headerTitle = (TextView) _view.findViewById(R.id.headerTitle);
        headerTitle.setText(R.string.settings_title);
        headerTitle.setTypeface(Main.font_Semibold);

        // FONTS
        ((TextView) _view.findViewById(R.id.genderTitle)).setTypeface(Main.font_Regular);
        ((TextView) _view.findViewById(R.id.birthYearTitle)).setTypeface(Main.font_Regular);
        ((TextView) _view.findViewById(R.id.categoriesTitle)).setTypeface(Main.font_Regular);
        ((RadioButton) _view.findViewById(R.id.genderMaleRB)).setTypeface(Main.font_Regular);
        ((RadioButton) _view.findViewById(R.id.genderFemaleRB)).setTypeface(Main.font_Regular);
        ((EditText) _view.findViewById(R.id.birthYearTF)).setTypeface(Main.font_Regular);
        // All six category boxes get the same regular typeface as the other fields.
        for (int checkboxID : CATEGORY_CHECKBOXES) {
            ((CheckBox) _view.findViewById(checkboxID)).setTypeface(Main.font_Regular);
        }
        ((Button) _view.findViewById(R.id.saveBtn)).setTypeface(Main.font_Regular);

        // CURRENT VALUES
        ProfileModel profile = Main.shared().currentProfile;
        // With no profile, the radio buttons and the year field stay as the layout defines them.
        if (profile != null) {
            if (profile.gender == USER_PROFILE_ENUMS.USER_PROFILE_GENDER_MALE) {
                ((RadioButton) _view.findViewById(R.id.genderMaleRB)).setChecked(true);
            } else if (profile.gender == USER_PROFILE_ENUMS.USER_PROFILE_GENDER_FEMALE) {
                ((RadioButton) _view.findViewById(R.id.genderFemaleRB)).setChecked(true);
            }

            // Only the year is shown. A date saved as 1 January 1985 shows "1985", and saving
            // again yields the same date.
            if (profile.birthDate != null) {
                ((EditText) _view.findViewById(R.id.birthYearTF)).setText(String.valueOf(Base.getYear(profile.birthDate)));
            }
        }

        // With no selection kept, every category counts as selected.
        for (int i = 0; i < CATEGORY_CHECKBOXES.length; i++) {
            ((CheckBox) _view.findViewById(CATEGORY_CHECKBOXES[i])).setChecked(Main.isSelectedCategory(i + 1));
        }

        // BUTTONS
        ((Button) _view.findViewById(R.id.saveBtn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                save();
            }
        });

        // SETUP NAV BAR
        ((MainActivity) getActivity()).registerSidebarBtn(_view);

        return _view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set on every resume, so coming back to this screen from another records it again.
        FlowLogic.shared().setCurrentScreen(FlowLogic.CURRENT_SCREEN_SETTINGS);
    }
}
