/*
 * Wraps a CTAActionModel and relays its asset loading. loadAssets hands this object to the action
 * as its delegate, and when the action ends, this object tells its own delegate. action must be
 * non-null before loadAssets is called.
 */
package com.dornemex.beatapp.models;

import com.dornemex.beatapp.interfaces.LoadAssetsDelegate;
import com.dornemex.beatapp.interfaces.StaggedFileDelegate;

import java.io.File;
import java.util.Map;

public class CTACallModel implements LoadAssetsDelegate, StaggedFileDelegate {

    public int type;
    public Map<String,String> style;
    public CTAActionModel action;

    private transient LoadAssetsDelegate __delegate;

    public CTACallModel() {}

    public void loadAssets(LoadAssetsDelegate delegate)
    {
        __delegate = delegate;
        action.loadAssets(this);
    }

    @Override
    public void LoadAssets_end(long contentID) {
        if (__delegate != null) {
            // The incoming contentID is dropped and 0 is passed on.
            __delegate.LoadAssets_end(0);
        }
    }

    @Override
    public void StaggedFile_lqSuccess(String tag, File localFile) {

    }

    @Override
    public void StaggedFile_hqSuccess(String tag, File localFile) {

    }

}
