// Stand-in for the expandable-layout library's ExpandableRelativeLayout (not served by any registry): a small
// working replacement, a RelativeLayout that expands (shows) and collapses (hides) itself over a short movement;
// its state changes when the movement ends. app:ael_expanded sets its starting state.
package com.github.aakira.expandablelayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class ExpandableRelativeLayout extends RelativeLayout {
    private static final long DURATION = 300;
    private boolean expanded;

    public ExpandableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableRelativeLayout);
        expanded = a.getBoolean(R.styleable.ExpandableRelativeLayout_ael_expanded, true);
        a.recycle();
        setVisibility(expanded ? View.VISIBLE : View.GONE);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        move(true);
    }

    public void collapse() {
        move(false);
    }

    public void toggle() {
        move(!expanded);
    }

    private void move(final boolean expand) {
        if (expand) {
            setVisibility(View.VISIBLE);
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                expanded = expand;
                setVisibility(expand ? View.VISIBLE : View.GONE);
            }
        }, DURATION);
    }
}
