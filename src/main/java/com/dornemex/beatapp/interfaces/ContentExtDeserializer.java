/*
 * Gson deserializer for ContentExtModel, which pairs a ContentModel with day, time-window and
 * profile lists. The nested content goes back through the shared Gson from APIClient. List fields
 * arrive as comma-separated strings and are split into arrays, and the two times are parsed from
 * 12-hour text.
 */
package com.dornemex.beatapp.interfaces;

import com.dornemex.beatapp.API.APIClient;
import com.dornemex.beatapp.models.ContentExtModel;
import com.dornemex.beatapp.models.ContentModel;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ContentExtDeserializer implements JsonDeserializer<ContentExtModel> {

    @Override
    public ContentExtModel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonObject jsonObj = json.getAsJsonObject();

        ContentExtModel contentExt = new ContentExtModel();
        // content
        contentExt.content = null;
        if (jsonObj.get("content") != null) {
            contentExt.content = APIClient.shared().gson().fromJson(jsonObj.get("content"), ContentModel.class);
        }
        // days
        contentExt.days = null;
        // Splits on commas, so "1,3,5" gives three strings; String.split drops trailing empty
        // strings, so "1,3," gives two.
        if (jsonObj.get("days") != null &&
                jsonObj.get("days").getAsString() != null &&
                !jsonObj.get("days").getAsString().isEmpty()) {
            contentExt.days = jsonObj.get("days").getAsString().split(",");
        }

        // from_tm
        contentExt.fromTm = null;
        // Pattern hh:mma expects a 12-hour time with an AM/PM marker, such as 09:30PM; Locale.US
        // fixes the marker text, and a mismatch leaves fromTm null.
        try {
            contentExt.fromTm = new SimpleDateFormat("hh:mma", Locale.US).parse(jsonObj.get("from_tm").getAsString());
        }
        catch (ParseException ex) {

        }

        // to_tm
        contentExt.toTm = null;
        try {
            contentExt.toTm = new SimpleDateFormat("hh:mma", Locale.US).parse(jsonObj.get("to_tm").getAsString());
        }
        catch (ParseException ex) {

        }

        // profile_age
        contentExt.profile_ages = null;
        // Unlike days, there is no presence check here, so profile_age must exist; an empty string
        // leaves profile_ages null.
        if (jsonObj.get("profile_age").getAsString() != null &&
                !jsonObj.get("profile_age").getAsString().isEmpty()) {
            contentExt.profile_ages = jsonObj.get("profile_age").getAsString().split(",");
        }

        // profile_gender
        contentExt.profile_genders = null;
        if (jsonObj.get("profile_gender").getAsString() != null &&
                !jsonObj.get("profile_gender").getAsString().isEmpty()) {
            contentExt.profile_genders = jsonObj.get("profile_gender").getAsString().split(",");
        }

        return contentExt;
    }
}
