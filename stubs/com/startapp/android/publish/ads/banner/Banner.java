// Stand-in for StartApp's banner: no ad network here; an empty strip of banner height.
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

public class Banner extends View {
    private static final int HEIGHT_DP = 50;

    public Banner(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, HEIGHT_DP, getResources().getDisplayMetrics());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }
}
