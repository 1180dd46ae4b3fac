package com.dornemex.beatapp.interfaces;

import java.io.File;

public interface StaggedFileDelegate {
    /**
     * Two callbacks, each receiving the tag and the matching File.
     */
    void StaggedFile_hqSuccess(String tag, File hqFile);
    void StaggedFile_lqSuccess(String tag, File lqFile);
}
