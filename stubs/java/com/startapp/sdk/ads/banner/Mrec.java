// Stand-in for StartApp's com.startapp.sdk.ads.banner.Mrec: no ad network here, so no ad fills;
// the slot shows as a light grey box saying "Ad", sized by loadAd(width, height) in dp.
package com.startapp.sdk.ads.banner;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class Mrec extends FrameLayout {
    public Mrec(Context context) {
        super(context);
        setBackgroundColor(0xFFDDDDDD);
        TextView label = new TextView(context);
        label.setText("Ad");
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void loadAd(int width, int height) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth(Math.round(width * density));
        setMinimumHeight(Math.round(height * density));
    }
}
