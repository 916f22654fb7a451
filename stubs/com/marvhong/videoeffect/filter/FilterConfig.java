// Stand-in for the video-effect library's holder of the chosen filter type (the library is not served).
package com.marvhong.videoeffect.filter;

public class FilterConfig {
    private static final FilterConfig INSTANCE = new FilterConfig();
    private int filterType;

    public static FilterConfig getInstance() {
        return INSTANCE;
    }

    public int getFilterType() {
        return filterType;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }
}
