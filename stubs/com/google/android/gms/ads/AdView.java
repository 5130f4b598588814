/*
 * Stand-in for the ad service (not served): it serves no ad. Nothing is ever loaded, show does
 * nothing and no listener is called, so each screen runs as it does when no ad comes.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** An empty frame where a banner would be: with no ad it takes no room. */
public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Load a banner: none comes. */
    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
