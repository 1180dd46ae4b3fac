/*
 * Gson deserializer that builds a ContentModel from JSON where the default language is its own
 * nested object, the shape ContentSerializer writes. It fills the same fields as the flat
 * ContentDeserializer plus the loyalty flag and id, but does not read category. Nested language
 * entries go through the shared Gson from APIClient.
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

/**
 * Deserializes a content model whose default language is nested in "default_lang".
 */

public class ContentDeserializerAsModel implements JsonDeserializer<ContentModel> {

    @Override
    public ContentModel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonObject jsonObj = json.getAsJsonObject();

        ContentModel content = new ContentModel();
        content.ID = jsonObj.get("id").getAsLong();
        content.name = jsonObj.get("name").getAsString();
        content.userID = jsonObj.get("user_id").getAsLong();
        content.themeID = jsonObj.get("theme_id").getAsString();
        content.themeHasImg = jsonObj.get("theme_has_img").getAsBoolean();
        DebugLog.i("contentmodel deserializer as model: " + content.name);
        // Unlike the flat format, default_lang must hold a JSON object here; its fields are not
        // looked up at the top level.
        content.defaultLang = ContentLangModel.initWithJsonObject(jsonObj.get("default_lang").getAsJsonObject());
        content.langs = null;
        // A JsonNull or an empty array under langs, which ContentSerializer writes for a null or
        // empty list, leaves langs null.
        if (jsonObj.get("langs") != null && jsonObj.get("langs").isJsonArray()) {
            JsonArray langsJson = jsonObj.get("langs").getAsJsonArray();
            if (langsJson != null && langsJson.size() > 0) {
                content.langs = new ArrayList<>();
                for (JsonElement langsJsonItem : langsJson) {
                    content.langs.add(APIClient.shared().gson().fromJson(langsJsonItem, ContentLangModel.class));
                }
            }
        }
        content.updated = null;
        try {
            // A JSON null, which ContentSerializer writes for a missing date, is skipped;
            // unparseable text is swallowed and also leaves updated null.
            if (!jsonObj.get("updated").isJsonNull()) {
                content.updated = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY).parse(jsonObj.get("updated").getAsString());
            }
        }
        catch (ParseException ex) {}
        content.themeColor = jsonObj.get("theme_color").getAsInt();
        content.headerImgPath = jsonObj.get("header_img_path").getAsString();
        // Only the header image path comes from JSON, so headerImg starts out null.
        content.headerImg = null;
        content.headerTitle = jsonObj.get("header_title").getAsString();
        content.isLoyalty = jsonObj.get("is_loyalty").getAsBoolean();
        content.loyaltyID = jsonObj.get("loyalty_id").getAsLong();

        return content;
    }
}
