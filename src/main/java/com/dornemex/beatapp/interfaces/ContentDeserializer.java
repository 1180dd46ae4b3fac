/*
 * Gson deserializer that builds a ContentModel from a flat JSON object, where the default
 * language's fields sit at the top level beside the content fields. Scalar fields are read
 * directly, extra languages go back through the shared Gson from APIClient, and the update time is
 * parsed from text. Unlike the nested variant it reads an optional category and no loyalty fields.
 */
package com.dornemex.beatapp.interfaces;

import com.dornemex.beatapp.API.APIClient;
import com.dornemex.beatapp.models.ContentLangModel;
import com.dornemex.beatapp.models.ContentModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mustafaferhan.debuglog.DebugLog;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ContentDeserializer implements JsonDeserializer<ContentModel> {

    @Override
    public ContentModel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonObject jsonObj = json.getAsJsonObject();

        ContentModel content = new ContentModel();
        content.ID = jsonObj.get("id").getAsLong();
        content.name = jsonObj.get("name").getAsString();
        content.userID = jsonObj.get("user_id").getAsLong();
        content.themeID = jsonObj.get("theme_id").getAsString();
        content.themeHasImg = jsonObj.get("theme_has_img").getAsBoolean();
        DebugLog.i("contentmodel deserializer: " + content.name);
        // The whole top-level object is passed, because in this format the default language's
        // fields sit beside the content fields.
        content.defaultLang = ContentLangModel.initWithJsonObject(jsonObj);
        content.langs = null;
        // langs stays null unless the key holds a non-empty array, so an empty array also gives
        // null rather than an empty list.
        if (jsonObj.get("langs") != null && jsonObj.get("langs").isJsonArray()) {
            JsonArray langsJson = jsonObj.get("langs").getAsJsonArray();
            if (langsJson != null && langsJson.size() > 0) {
                content.langs = new ArrayList<>();
                for (JsonElement langsJsonItem : langsJson) {
                    content.langs.add(APIClient.shared().gson().fromJson(langsJsonItem, ContentLangModel.class));
                }
            }
        }
        // category
        if (jsonObj.get("category") != null) {
            // Runs only when category is present; otherwise categoryIdx is never assigned and
            // keeps the model's initial value.
            content.categoryIdx = jsonObj.get("category").getAsInt();
        }
        content.updated = null;
        // Text that does not match the year-month-day hour:minute:second pattern is swallowed,
        // leaving updated null.
        try {
            if (!jsonObj.get("updated").isJsonNull()) {
                content.updated = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY).parse(jsonObj.get("updated").getAsString());
            }
        }
        catch (ParseException ex) {}
        content.themeColor = jsonObj.get("theme_color").getAsInt();
        content.headerImgPath = jsonObj.get("header_img_path").getAsString();
        content.headerImg = null;
        content.headerTitle = jsonObj.get("header_title").getAsString();

        return content;
    }
}
