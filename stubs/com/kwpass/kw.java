// Stand-in for the maker's native song-URL cipher, which cannot be had: it hands the URL on unchanged.
package com.kwpass;

public final class kw {
    private kw() {
    }

    public static String kpk(String url) {
        return url;
    }
}
