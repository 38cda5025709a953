// Stand-in for Google Mobile Ads' AdRequest, which cannot be had here: a request that nothing sends.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
