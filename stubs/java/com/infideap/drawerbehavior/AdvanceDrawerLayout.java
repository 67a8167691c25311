// Stand-in for drawer-behavior's com.infideap.drawerbehavior.AdvanceDrawerLayout (not served here):
// a DrawerLayout that, while a drawer slides open, scales the content view down to the set scale,
// raises it to the set elevation with rounded corners of the set radius and moves it aside by the
// drawer's width, so the drawer shows beside it; no scrim dims them.
package com.infideap.drawerbehavior;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.HashMap;
import java.util.Map;

public class AdvanceDrawerLayout extends DrawerLayout {
    /** Per absolute gravity: scale, elevation, radius. */
    private final Map<Integer, float[]> settings = new HashMap<>();
    private float radius;
    private final ViewOutlineProvider roundedOutline = new ViewOutlineProvider() {
        @Override
        public void getOutline(View view, Outline outline) {
            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
        }
    };

    public AdvanceDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdvanceDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScrimColor(Color.TRANSPARENT);
        addDrawerListener(new SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                int gravity = absolute(((LayoutParams) drawerView.getLayoutParams()).gravity);
                float[] s = settings.get(gravity);
                if (s != null) {
                    float shift = drawerView.getWidth() * slideOffset;
                    applyToContent(s, slideOffset, gravity == Gravity.LEFT ? shift : -shift);
                }
            }
        });
    }

    public void setViewScale(int gravity, float percentage) {
        setting(gravity)[0] = percentage;
    }

    public void setViewElevation(int gravity, float elevation) {
        setting(gravity)[1] = elevation;
    }

    public void setRadius(int gravity, float radius) {
        setting(gravity)[2] = radius;
    }

    private int absolute(int gravity) {
        return GravityCompat.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private float[] setting(int gravity) {
        return settings.computeIfAbsent(absolute(gravity), g -> new float[]{1f, 0f, 0f});
    }

    private void applyToContent(float[] s, float offset, float shift) {
        float scale = 1f - (1f - s[0]) * offset;
        radius = s[2] * offset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (((LayoutParams) child.getLayoutParams()).gravity != Gravity.NO_GRAVITY) {
                continue; // a drawer, not the content
            }
            child.setScaleX(scale);
            child.setScaleY(scale);
            child.setTranslationX(shift);
            child.setElevation(s[1] * offset);
            child.setOutlineProvider(roundedOutline);
            child.setClipToOutline(radius > 0);
            child.invalidateOutline();
        }
    }
}
