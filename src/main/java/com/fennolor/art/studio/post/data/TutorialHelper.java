/*
 * Builds a full-screen overlay, adds it to the activity's content frame and takes it away again on
 * a tap. showTutorial measures the target against the content frame to get the hole. It then
 * places a title and message box above or below that hole. TutorialOverlay draws the dim layer
 * with the hole cut out and a white ring around it.
 */
package com.fennolor.art.studio.post.data;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennolor.art.studio.util.AppUtils;

/**
 * Shows a one-time hint over the screen: the screen is dimmed except around the target view, with
 * a title and a message beside it. A tap anywhere closes it. Callers remember that it was shown.
 */
public class TutorialHelper {

    /**
     * circle highlights the target with a circle around its centre, otherwise with a rounded
     * rectangle around its bounds. Nothing is shown without a target or on a finishing activity.
     */
    public static void showTutorial(Activity activity, View target, String title, String message, boolean circle) {
        if (activity == null || activity.isFinishing() || target == null) {
            return;
        }
        final ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        int[] targetLocation = new int[2];
        int[] contentLocation = new int[2];
        target.getLocationInWindow(targetLocation);
        content.getLocationInWindow(contentLocation);
        float padding = AppUtils.applyDimension(activity, TypedValue.COMPLEX_UNIT_DIP, 8);
        // Subtracting the content's window offset moves the hole into content's own coordinates,
        // where the overlay draws. Example: with the target at (100, 300), content at (0, 80) and
        // 8 px padding, the hole runs from (92, 212) to (108 + width, 228 + height). If the target
        // is not laid out yet, its size is 0 and the hole is only the padding around its corner.
        RectF hole = new RectF(targetLocation[0] - contentLocation[0] - padding,
                targetLocation[1] - contentLocation[1] - padding,
                targetLocation[0] - contentLocation[0] + target.getWidth() + padding,
                targetLocation[1] - contentLocation[1] + target.getHeight() + padding);

        final TutorialOverlay overlay = new TutorialOverlay(activity, hole, circle);
        // Being clickable, the overlay takes every tap, so the screen below gets none while the
        // hint is shown.
        overlay.setClickable(true);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content.removeView(overlay);
            }
        });

        LinearLayout textBox = new LinearLayout(activity);
        textBox.setOrientation(LinearLayout.VERTICAL);
        int margin = AppUtils.applyDimension(activity, TypedValue.COMPLEX_UNIT_DIP, 24);
        textBox.setPadding(margin, 0, margin, 0);
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        textBox.addView(titleView);
        TextView messageView = new TextView(activity);
        messageView.setText(message);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textBox.addView(messageView);

        // The text goes below a target in the upper half of the screen and above one lower down.
        int contentHeight = content.getHeight();
        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (hole.centerY() < contentHeight / 2f) {
            textParams.gravity = Gravity.TOP;
            // The box starts one margin below the hole's bottom edge.
            textParams.topMargin = (int) (hole.bottom + margin);
        } else {
            textParams.gravity = Gravity.BOTTOM;
            // This margin counts up from the content's bottom. With height 1000, hole top 700 and
            // a 24 px margin, the box ends 324 px above the bottom, which is 24 px above the hole.
            textParams.bottomMargin = (int) (contentHeight - hole.top + margin);
        }
        overlay.addView(textBox, textParams);
        // Added last, so it is drawn over the other children of content.
        content.addView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Dims everything but the hole and rings the hole.
     */
    private static class TutorialOverlay extends FrameLayout {
        private final RectF hole;
        private final boolean circle;
        private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        TutorialOverlay(Context context, RectF hole, boolean circle) {
            super(context);
            this.hole = hole;
            this.circle = circle;
            // A FrameLayout skips onDraw by default; without this only the text would show, with
            // no dimming or ring.
            setWillNotDraw(false);
            dimPaint.setColor(Color.argb(190, 0, 0, 0));
            ringPaint.setColor(Color.WHITE);
            ringPaint.setStyle(Paint.Style.STROKE);
            ringPaint.setStrokeWidth(AppUtils.applyDimension(context, TypedValue.COMPLEX_UNIT_DIP, 2));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            path.reset();
            // With EVEN_ODD, the area inside both the full rectangle and the hole shape stays
            // unfilled, so the target shows through the dim layer.
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            // Half the longer side: a 200 by 100 hole gives radius 100, so the circle reaches the
            // ends of the longer side. Rounded corners use radius / 4, here 25.
            float radius = Math.max(hole.width(), hole.height()) / 2f;
            if (circle) {
                path.addCircle(hole.centerX(), hole.centerY(), radius, Path.Direction.CW);
            } else {
                path.addRoundRect(hole, radius / 4f, radius / 4f, Path.Direction.CW);
            }
            canvas.drawPath(path, dimPaint);
            // The ring strokes the same shape as the cut-out, so it outlines the hole's edge.
            if (circle) {
                canvas.drawCircle(hole.centerX(), hole.centerY(), radius, ringPaint);
            } else {
                canvas.drawRoundRect(hole, radius / 4f, radius / 4f, ringPaint);
            }
        }
    }
}
