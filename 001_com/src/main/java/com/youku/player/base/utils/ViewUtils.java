/*
 * Each helper forwards one Android view call after a null test, so callers need no checks of their
 * own. Nothing is reported when a call is dropped.
 */
package com.youku.player.base.utils;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * View calls that do nothing for a null view.
 */
public class ViewUtils {

    public static void setViewVisibility(View view, int visibility) {
        // Comparing first means setVisibility runs only on a real change, avoiding the call when
        // the state already matches.
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public static void setViewText(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text);
        }
    }

    public static void setCompoundDrawablePadding(TextView view, int padding) {
        if (view != null) {
            view.setCompoundDrawablePadding(padding);
        }
    }

    /**
     * The drawables keep the bounds already set on them.
     */
    public static void setCompoundDrawables(TextView view, Drawable left, Drawable top, Drawable right, Drawable bottom) {
        if (view != null) {
            view.setCompoundDrawables(left, top, right, bottom);
        }
    }

    public static void addView(ViewGroup parent, View child, ViewGroup.LayoutParams params) {
        if (parent == null || child == null) {
            return;
        }
        // Without params, the parent's default layout params are used; a null parent or child adds
        // nothing and reports nothing.
        if (params == null) {
            parent.addView(child);
        } else {
            parent.addView(child, params);
        }
    }
}
