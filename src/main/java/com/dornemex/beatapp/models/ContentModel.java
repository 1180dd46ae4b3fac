/*
 * Holds a content item and loads its files in a chain of callbacks. loadAssets records the
 * delegate and ID, then requests the content image of the current language (tag "content_image").
 * After the image, the header image follows if it has a path ("header_image"), then a "next" step.
 * That step loads each CTA of the language in turn, with this object as delegate. LoadAssets_end
 * moves to the next CTA, and after the last one the delegate gets endID. contentLang picks the
 * language matching the device locale, else defaultLang.
 */
package com.dornemex.beatapp.models;

import com.dornemex.beatapp.interfaces.LoadAssetsDelegate;
import com.dornemex.beatapp.interfaces.StaggedFileDelegate;
import com.dornemex.beatapp.logic.APILogic;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ContentModel implements LoadAssetsDelegate, StaggedFileDelegate {

    @SerializedName("id")
    public long ID;

    public String name;

    @SerializedName("loyalty_id")
    public long loyaltyID;

    @SerializedName("parent_spot_id")
    public long parentSpotID;
    public int parentSpotType;

    @SerializedName("theme_id")
    public String themeID;
    public String headerTitle;
    public String headerImgPath;
    public Integer categoryIdx;

    public List<ContentLangModel> langs;
    public ContentLangModel defaultLang;

    @SerializedName("user_id")
    public long userID;

    public Date updated;

    private transient LoadAssetsDelegate __delegate;
    /**
     * Index of the CTA now loading in contentLang().CTAs; loadAssets resets it to 0.
     */
    private transient int __loadAssets_currentStep = 0;
    /**
     * Copy of ID taken when loadAssets starts; every report to the delegate passes this value.
     */
    private transient long endID = 0;

    public transient File headerImg;

    public transient Boolean isBeaconTriggered;
    /**
     * Unlike the transient trigger flags, isLoyalty and the theme fields are serialized by Gson.
     */
    public Boolean isLoyalty = false;
    public transient Boolean isGeofenceTriggered = false;
    public Boolean themeHasImg;
    public int themeColor;

    public transient int triggerProximity;
    public transient double triggerTCPPV;

    public ContentModel() {

    }

    /**
     * Loads the CTA at the current step, or tells the delegate the whole load is done when no CTA
     * is left.
     */
    private void loadAssetsStep() {

        if (contentLang().CTAs != null && __loadAssets_currentStep < contentLang().CTAs.size()) {
            contentLang().CTAs.get(__loadAssets_currentStep).loadAssets(this);
        }
        else if (__delegate != null) {
            __delegate.LoadAssets_end(endID);
        }

    }

    @Override
    public void LoadAssets_end(long contentID) {
        // Advanced before the check, so it points at the next CTA. With 2 CTAs: step 0 ends,
        // becomes 1, which is below 2, so CTA 1 loads; it ends, becomes 2, and the delegate gets
        // endID.
        __loadAssets_currentStep++;

        if ((contentLang().CTAs == null || __loadAssets_currentStep >= contentLang().CTAs.size()) && __delegate != null) {
            __delegate.LoadAssets_end(endID);
        }
        else if (__loadAssets_currentStep < contentLang().CTAs.size()) {

            loadAssetsStep();
        }
    }

    /**
     * Stores the low-quality content image. The chain goes on from StaggedFile_hqSuccess, which
     * always follows for the same image. A low-quality header image is not stored.
     */
    @Override
    public void StaggedFile_lqSuccess(String tag, File localFile) {
        if (tag != null && !tag.isEmpty() && tag.equalsIgnoreCase("content_image")) {
            contentLang().lqImgFile = localFile;
        }
        else if (tag != null && !tag.isEmpty() && tag.equalsIgnoreCase("header_image")) {

            // Hands over to the "next" branch of StaggedFile_hqSuccess, which starts CTA loading.
            StaggedFile_hqSuccess("next",null);

        }
        else if (tag != null && !tag.isEmpty() && tag.equalsIgnoreCase("next")) {

            // The delegate is told at once when the language has no CTAs or all have been stepped
            // through.
            if (contentLang().CTAs != null && contentLang().CTAs.size() > 0 && __loadAssets_currentStep < contentLang().CTAs.size()) {
                loadAssetsStep();
            }
            else if (__delegate != null) {
                __delegate.LoadAssets_end(endID);
            }

        }
    }

    @Override
    public void StaggedFile_hqSuccess(String tag, File localFile) {
        if (tag != null && !tag.isEmpty() && tag.equalsIgnoreCase("content_image")) {
            // A null localFile, as passed from loadAssets when there is no image path, leaves
            // imgFile null.
            contentLang().imgFile = localFile;

            // headerImgPath must not be null here; an empty path skips the header and goes
            // straight to the CTAs.
            if (!headerImgPath.isEmpty()) {
                APILogic.shared().staggedFile("header_image",headerImgPath,"",this);
            }
            else {
                StaggedFile_hqSuccess("next",null);
            }

        }
        else if (tag != null && !tag.isEmpty() && tag.equalsIgnoreCase("header_image")) {

            // Null when the download gave no file; the chain goes on either way.
            headerImg = localFile;

            StaggedFile_hqSuccess("next",null);

        }
        else if (tag != null && !tag.isEmpty() && tag.equalsIgnoreCase("next")) {

            // Same end test as the low-quality "next" branch: no CTAs, or step at or past the end,
            // reports endID.
            if (contentLang().CTAs != null && contentLang().CTAs.size() > 0 && __loadAssets_currentStep < contentLang().CTAs.size()) {
                loadAssetsStep();
            }
            else if (__delegate != null) {
                __delegate.LoadAssets_end(endID);
            }

        }
    }


    public ContentLangModel contentLang() {
        ContentLangModel result = null;
        // ISO language code of the device, for example "it", compared case-insensitively below.
        String currentLang = Locale.getDefault().getLanguage().toLowerCase();

        if (langs != null && langs.size() > 0) {
            for (ContentLangModel contentLang : langs) {
                // Each entry needs a non-null langID. Example: with langs "default" and "it", an
                // "it" device gets the Italian entry, while an "fr" device finds no match and
                // falls back to defaultLang, which may itself be null.
                if (contentLang.langID.equalsIgnoreCase(currentLang)) {
                    result = contentLang;
                    break;
                }
            }
        }

        return result != null ? result : defaultLang;
    }

    /**
     * Must be called before any callback, since it sets the delegate, step and endID the callbacks
     * use. contentLang() is resolved again at each use, so a locale change during loading can
     * switch languages.
     */
    public void loadAssets(LoadAssetsDelegate delegate) {
        __delegate = delegate;
        __loadAssets_currentStep = 0;
        endID = ID;

        // The low-quality path is passed along, so StaggedFile_lqSuccess may fire before
        // StaggedFile_hqSuccess.
        if (contentLang().imgPath != null && !contentLang().imgPath.isEmpty()) {
            APILogic.shared().staggedFile("content_image", contentLang().imgPath, contentLang().lqImgPath, this);
        }
        else {
            // With no image path, pretends the content image arrived with no file so the header
            // and CTA steps still run.
            StaggedFile_hqSuccess("content_image",null);
        }
    }

}
