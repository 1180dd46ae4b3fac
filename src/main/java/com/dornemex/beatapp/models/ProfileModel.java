package com.dornemex.beatapp.models;

import com.dornemex.beatapp.Base;

import java.util.Date;

public class ProfileModel {

    public String name;
    public String surname;
    public String email;
    public Date birthDate;
    public int gender;

    /**
     * The age comes from the given birth date by calendar year only. Under
     * 12 gives 1, 12–19 gives 2, 20–29 gives 3, 30–55 gives 4, 56–65 gives 5. 66 or older, or no
     * birth date, gives 0. For example, a difference of 25 gives 3.
     */
    public static int ageGroupFromBirthDate(Date birthDate) {

        if (birthDate == null) return 0;

        int currentYear = Base.getYear(new Date());
        int birthYear = Base.getYear(birthDate);
        int diff = currentYear - birthYear;
        int[] segBreaks = {12,20,30,56,66};
        int ageGroup = 1;
        Boolean found = false;

        for (int segBreak:segBreaks) {
            if (diff < segBreak) {
                found = true;
                break;
            }

            ageGroup++;
        }

        return found ? ageGroup : 0;
    }

}
