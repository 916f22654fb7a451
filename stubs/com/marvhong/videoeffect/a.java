// Stand-in for the video-effect library's composer parameters (the library is not served): source, output, filter, size and the source's metadata.
package com.marvhong.videoeffect;

public class a {
    public String a;
    public String b;
    public com.marvhong.videoeffect.k.a d;
    public g_2 i;
    public int g;
    public long o;
    public boolean p;
}
