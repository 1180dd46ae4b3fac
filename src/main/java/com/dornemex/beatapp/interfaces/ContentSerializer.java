/*
 * Gson serializer that writes a ContentModel in the nested-language shape that
 * ContentDeserializerAsModel reads back, using the shared Gson from APIClient for the language
 * objects.
 */
package com.dornemex.beatapp.interfaces;

import com.dornemex.beatapp.API.APIClient;
import com.dornemex.beatapp.models.ContentModel;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ContentSerializer implements JsonSerializer<ContentModel> {
    @Override
    public JsonElement serialize(ContentModel src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObj = new JsonObject();

        // A null model yields an empty JSON object rather than JSON null. Inside, default_lang is
        // nested, matching ContentDeserializerAsModel rather than the flat reader; category is
        // written although that reader ignores it; updated uses the deserializers' pattern and
        // locale, and a null date becomes JSON null.
        if (src != null) {
            jsonObj.addProperty("id", src.ID);
            jsonObj.addProperty("name", src.name);
            jsonObj.addProperty("user_id", src.userID);
            jsonObj.addProperty("theme_id", src.themeID);
            jsonObj.addProperty("theme_has_img", src.themeHasImg);
            // defaultLang
            jsonObj.add("default_lang", APIClient.shared().gson().toJsonTree(src.defaultLang));
            // langs
            jsonObj.add("langs", APIClient.shared().gson().toJsonTree(src.langs));
            // category
            jsonObj.addProperty("category", src.categoryIdx);
            // others
            jsonObj.addProperty("updated", src.updated != null
                    ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY).format(src.updated)
                    : null);
            jsonObj.addProperty("theme_color", src.themeColor);
            jsonObj.addProperty("header_img_path", src.headerImgPath);
            jsonObj.addProperty("header_title", src.headerTitle);
            // Only ContentDeserializerAsModel reads these loyalty fields back.
            jsonObj.addProperty("is_loyalty", src.isLoyalty);
            jsonObj.addProperty("loyalty_id", src.loyaltyID);
        }

        return jsonObj;
    }
}
