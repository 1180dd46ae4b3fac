/*
 * Holds a user's ID, name and splash image paths, read by Gson or by initWithJSON from org.json.
 * The two image files start null.
 */
package com.dornemex.beatapp.models;

import com.google.gson.annotations.SerializedName;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UserModel {

    @SerializedName("id")
    public long ID;

    public String name;
    public String splashImgPath;
    public String splashLQImgPath;
    public File splashImgFile;
    public File splashLQImgFile;

    public UserModel() {
        
    }

    /**
     * getLong and getString throw JSONException when a key is missing, so all four keys are
     * required. Fields set before a missing key keep their new values.
     */
    public void initWithJSON(JSONObject jsonObj) throws JSONException {
        ID = jsonObj.getLong("id");
        name = jsonObj.getString("name");
        splashImgPath = jsonObj.getString("splash_img_path");
        splashLQImgPath = jsonObj.getString("splash_lq_img_path");
        // Files are reset to null here, so the caller must load them again after re-reading JSON.
        splashImgFile = null;
        splashLQImgFile = null;
    }

}
