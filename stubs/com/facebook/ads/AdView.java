/* Stand-in for the Facebook Audience Network SDK: ad services are not rebuilt here; no ad ever loads. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** A banner is a plain, empty View. */
public class AdView extends View implements Ad {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
    }

    /**
     * Requests nothing, unlike the SDK's loadAd.
     */
    public void loadAd() {
    }

    public void destroy() {
    }

    /** Nothing ever loads, so the banner takes no height. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }
}
