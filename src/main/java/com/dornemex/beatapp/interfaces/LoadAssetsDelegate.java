package com.dornemex.beatapp.interfaces;

public interface LoadAssetsDelegate {
    /**
     * Receives the id of the asset the callback is for.
     */
    void LoadAssets_end(long assetId);
}
