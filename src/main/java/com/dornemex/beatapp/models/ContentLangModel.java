/*
 * Holds one language version of a content: image paths, video ID, texts and calls to action. Gson
 * can read it, or initWithJsonObject can build it by hand. That method copies each key only when
 * it is present and not JSON null, falls back to "default" for the language, and parses each CTA
 * with the shared Gson from APIClient. The image files are transient, start null, and are filled
 * later by ContentModel's asset chain.
 */
package com.dornemex.beatapp.models;

import com.dornemex.beatapp.API.APIClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.mustafaferhan.debuglog.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ContentLangModel {

    @SerializedName("lang_id")
    public String langID;
    public String imgPath;
    public String lqImgPath;
    public transient File imgFile;
    public transient File lqImgFile;
    @SerializedName("youtube_video_id")
    public String youtubeVideoID;
    public String title;
    public String subtitle;
    public String text;
    public String pushText;
    /**
     * Starts as an empty list for Gson or plain construction, but initWithJsonObject replaces it
     * with null when there are no CTAs.
     */
    @SerializedName(value="ctas") public List<CTACallModel> CTAs = new ArrayList<>();

    public ContentLangModel() {

    }

    public static ContentLangModel initWithJsonObject (JsonObject contentData) {
        ContentLangModel languageContent = new ContentLangModel();

        // A missing key, a JSON-null value or an empty string all end as "default" below.
        // ContentModel.contentLang relies on langID never being null.
        languageContent.langID = null;
        if (contentData.get("lang_id") != null && contentData.get("lang_id").isJsonNull() == false) {
            String contentLanguage = contentData.get("lang_id").getAsString();
            if (contentLanguage != null && contentLanguage.isEmpty() == false) {
                languageContent.langID = contentLanguage;
            }
        }
        if (languageContent.langID == null) languageContent.langID = "default";

        if (contentData.get("img_path") != null && contentData.get("img_path").isJsonNull() == false)
            languageContent.imgPath = contentData.get("img_path").getAsString();
        // Logs even when the key is absent, printing "null".
        DebugLog.i("readOfflineContentsList: img_path "+languageContent.imgPath);
        if (contentData.get("lq_img_path") != null && contentData.get("lq_img_path").isJsonNull() == false)
            languageContent.lqImgPath = contentData.get("lq_img_path").getAsString();
        // Downloaded files are never part of the JSON; the asset loader sets them later.
        languageContent.imgFile = null;
        languageContent.lqImgFile = null;
        if (contentData.get("youtube_video_id") != null && contentData.get("youtube_video_id").isJsonNull() == false)
            languageContent.youtubeVideoID = contentData.get("youtube_video_id").getAsString();
        if (contentData.get("title") != null && contentData.get("title").isJsonNull() == false)
            languageContent.title = contentData.get("title").getAsString();
        if (contentData.get("subtitle") != null && contentData.get("subtitle").isJsonNull() == false)
            languageContent.subtitle = contentData.get("subtitle").getAsString();
        if (contentData.get("text") != null && contentData.get("text").isJsonNull() == false)
            languageContent.text = contentData.get("text").getAsString();
        if (contentData.get("push_text") != null && contentData.get("push_text").isJsonNull() == false)
            languageContent.pushText = contentData.get("push_text").getAsString();
        // Null rather than empty when ctas is absent, is not an array, or is an empty array.
        // ContentModel checks CTAs for null before using size().
        languageContent.CTAs = null;
        if (contentData.get("ctas") != null && contentData.get("ctas").isJsonArray()) {
            JsonArray languageCTAs = contentData.get("ctas").getAsJsonArray();

            if (languageCTAs != null && languageCTAs.size() > 0) {
                languageContent.CTAs = new ArrayList<>();
                for (JsonElement languageCTAElem: languageCTAs) {
                    // Each element goes through Gson, so the CTACallModel and its nested action
                    // take their fields straight from the element's keys.
                    languageContent.CTAs.add(APIClient.shared().gson().fromJson(languageCTAElem, CTACallModel.class));
                }
            }
        }

        return languageContent;
    }

}
