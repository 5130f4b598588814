/*
 * Stand-in for the ad service (not served): it serves no ad. Nothing is ever loaded, show does
 * nothing and no listener is called, so each screen runs as it does when no ad comes.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
