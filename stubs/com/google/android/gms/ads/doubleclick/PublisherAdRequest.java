// Stand-in for Google Mobile Ads' PublisherAdRequest, which cannot be had here: a request that
// nothing sends.
package com.google.android.gms.ads.doubleclick;

public class PublisherAdRequest {
    public static class Builder {
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
