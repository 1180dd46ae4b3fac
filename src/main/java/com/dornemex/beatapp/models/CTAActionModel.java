/*
 * Holds one call-to-action step and fetches the asset it needs. loadAssets keeps the delegate and,
 * for a play-sound action, asks APILogic for the file named by the first param. For any other type
 * the delegate hears LoadAssets_end(0) at once. For a sound it hears it only after the
 * high-quality file arrives in StaggedFile_hqSuccess, which stores the file in assetFile.
 */
package com.dornemex.beatapp.models;

import com.dornemex.beatapp.interfaces.CTA_ENUMS;
import com.dornemex.beatapp.interfaces.LoadAssetsDelegate;
import com.dornemex.beatapp.interfaces.StaggedFileDelegate;
import com.dornemex.beatapp.logic.APILogic;

import java.io.File;
import java.util.List;

public class CTAActionModel implements StaggedFileDelegate {

    public int type;
    public int assetID;
    public List<String> params;

    /**
     * transient keeps the delegate and the loaded file out of Gson reading and writing.
     */
    private transient LoadAssetsDelegate __delegate;

    public transient File assetFile;

    public CTAActionModel() {}

    public void loadAssets(LoadAssetsDelegate delegate) {

        __delegate = delegate;
        // Stays false when no asynchronous request was started, so the delegate must be told here.
        boolean didLoad = false;

        switch (type) {
            case CTA_ENUMS.CTA_ACTION_PLAY_SOUND:
                // For a sound, params must be non-null with at least one entry. Completion arrives
                // later through StaggedFile_hqSuccess.
                APILogic.shared().staggedFile("",params.get(0),"",this);
                didLoad = true;
                break;
        }

        if (!didLoad && __delegate != null) {
            __delegate.LoadAssets_end(0);
        }
    }


    @Override
    public void StaggedFile_lqSuccess(String tag, File localFile) {

    }

    @Override
    public void StaggedFile_hqSuccess(String tag, File localFile) {
        assetFile = localFile;

        if (__delegate != null) {
            // Always reports 0, not a content ID.
            __delegate.LoadAssets_end(0);
        }
    }

}
