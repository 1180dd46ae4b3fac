package com.dornemex.beatapp.interfaces;

public interface LoadAssetsDelegate {
    /**
     * Receives the id of the content whose assets finished loading.
     */
    void LoadAssets_end(long contentID);
}
