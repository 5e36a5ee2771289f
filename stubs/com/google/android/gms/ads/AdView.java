// Stand-in for the Google Mobile Ads SDK: a banner that never fills and so shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    /** Every load answers "no fill": the banner stays empty. */
    public void loadAd(AdRequest request) {
    }
}
