package com.dornemex.beatapp.interfaces;

import java.io.File;

public interface StaggedFileDelegate {
    /**
     * Two callbacks, each receiving the path and the matching File.
     */
    void StaggedFile_hqSuccess(String path, File hqFile);
    void StaggedFile_lqSuccess(String path, File lqFile);
}
