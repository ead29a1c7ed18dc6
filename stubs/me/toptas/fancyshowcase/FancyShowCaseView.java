// Stand-in for FancyShowCaseView (the library is not served): a plain overlay over the activity that
// shows the title over the given background colour; a tap dismisses it. With showOnce(id), an id
// already shown is skipped and its listener told so.
package me.toptas.fancyshowcase;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import me.toptas.fancyshowcase.listener.DismissListener;

public final class FancyShowCaseView extends FrameLayout {
    private static final String PREFS = "FancyShowCaseView";
    private final Activity activity;
    private final String showOnceId;
    private final DismissListener dismissListener;

    private FancyShowCaseView(Builder b) {
        super(b.activity);
        activity = b.activity;
        showOnceId = b.showOnceId;
        dismissListener = b.dismissListener;
        setBackgroundColor(b.backgroundColor);
        TextView title = new TextView(b.activity);
        title.setText(b.title);
        title.setTextColor(Color.WHITE);
        title.setTextSize(b.titleSize);
        title.setGravity(Gravity.CENTER);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(v -> hide());
    }

    private SharedPreferences prefs() { return activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE); }

    public void show() {
        if (showOnceId != null && prefs().getBoolean(showOnceId, false)) {
            if (dismissListener != null) dismissListener.onSkipped(showOnceId);
            return;
        }
        if (showOnceId != null) prefs().edit().putBoolean(showOnceId, true).apply();
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void hide() {
        ((ViewGroup) getParent()).removeView(this);
        if (dismissListener != null) dismissListener.onDismiss(showOnceId);
    }

    public static final class Builder {
        private final Activity activity;
        private String title = "";
        private int backgroundColor = 0xBF000000;
        private int titleSize = 20;
        private String showOnceId;
        private DismissListener dismissListener;

        public Builder(Activity activity) { this.activity = activity; }

        /**
         * Ignored: no view is highlighted or cut out of the overlay, unlike the library, which
         * focuses on this view.
         */
        public Builder focusOn(View view) { return this; }

        public Builder title(String title) { this.title = title; return this; }

        public Builder backgroundColor(int color) { backgroundColor = color; return this; }

        /**
         * This shape, and the radius, radius factor and auto text position setters below, are all
         * ignored; the library uses them to draw the focus.
         */
        public Builder focusShape(FocusShape shape) { return this; }

        public Builder roundRectRadius(int radius) { return this; }

        /**
         * The unit is dropped, so the size is applied as sp by TextView.setTextSize, where the
         * library uses the given unit.
         */
        public Builder titleSize(int size, int unit) { titleSize = size; return this; }

        public Builder focusCircleRadiusFactor(double factor) { return this; }

        public Builder enableAutoTextPosition() { return this; }

        public Builder showOnce(String id) { showOnceId = id; return this; }

        public Builder dismissListener(DismissListener listener) { dismissListener = listener; return this; }

        public FancyShowCaseView build() { return new FancyShowCaseView(this); }
    }
}
