// Stand-in for the video-effect library's composer parameters (the library is not served): source, output, filter, size and the source's metadata.
package com.marvhong.videoeffect.composer;

import com.marvhong.videoeffect.Resolution;
import com.marvhong.videoeffect.filter.VideoFilter;

public class ComposerParams {
    public String srcPath;
    public String destPath;
    public VideoFilter filter;
    public Resolution resolution;
    public int rotation;
    public long durationUs;
    public boolean hasAudio;
}
