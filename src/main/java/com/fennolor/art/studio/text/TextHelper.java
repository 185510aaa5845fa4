package com.fennolor.art.studio.text;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.sticker.StickerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for a text, adds it to the decoration container as a TextDecorateView, and draws text data
 * for both the view and the saved image. In its own coordinates a text's first baseline is at
 * y = 0 and its lines are centred in the widest line.
 */
public class TextHelper {
    private static final String STATE_KEY = "text_decorations";
    private static final String FONT_PATH = "fonts/impact.ttf";
    private AlertDialog textDialog;

    /**
     * Shows a text prompt; the entered text is added centred in the container.
     */
    public void addText(final FragmentActivity activity, final ViewGroup container, final int editorContainerId) {
        final EditText input = new EditText(activity);
        textDialog = new AlertDialog.Builder(activity)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = input.getText().toString();
                        if (text.trim().length() > 0) {
                            TextData textData = new TextData(activity.getResources().getDimension(R.dimen.frame_make_meme));
                            textData.setFont(FONT_PATH, activity);
                            textData.text = text;
                            addTextView(activity, container, textData, editorContainerId, -1f, container.getHeight() / 2f);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        textDialog.show();
    }

    /**
     * Places the text with its first baseline at y; an x of -1 centres it horizontally.
     */
    public void addTextView(FragmentActivity activity, ViewGroup container, TextData textData,
                            int editorContainerId, float x, float y) {
        if (x == -1f) {
            RectF bounds = new RectF();
            measureText(textData, activity.getResources().getDisplayMetrics().widthPixels, bounds);
            float width = container.getWidth() > 0 ? container.getWidth() : activity.getResources().getDisplayMetrics().widthPixels;
            x = (width - bounds.width()) / 2f;
        }
        SerializableMatrix matrix = new SerializableMatrix();
        matrix.setTranslate(x, y);
        textData.viewMatrix = matrix;
        addView(activity, container, textData);
    }

    private void addView(FragmentActivity activity, ViewGroup container, TextData textData) {
        Bitmap removeIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.remove_text);
        Bitmap scaleIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.scale_text);
        TextDecorateView view = new TextDecorateView(activity, textData, removeIcon, scaleIcon);
        view.setTextAndStickerSelectedListner(StickerManager.createSelectedListener(container));
        container.addView(view);
    }

    /**
     * Splits the text on line breaks and wraps each line at word boundaries to maxWidth.
     */
    private static List<String> splitLines(TextData textData, int maxWidth) {
        List<String> lines = new ArrayList<>();
        String text = textData.text != null ? textData.text : "";
        for (String paragraph : text.split("\n", -1)) {
            String[] words = paragraph.split(" ");
            StringBuilder line = new StringBuilder();
            for (String word : words) {
                String candidate = line.length() == 0 ? word : line + " " + word;
                if (line.length() > 0 && maxWidth > 0 && textData.paint.measureText(candidate) > maxWidth) {
                    lines.add(line.toString());
                    line = new StringBuilder(word);
                } else {
                    line = new StringBuilder(candidate);
                }
            }
            lines.add(line.toString());
        }
        return lines;
    }

    /**
     * The bounds of the drawn text in its own coordinates.
     */
    public static void measureText(TextData textData, int maxWidth, RectF out) {
        List<String> lines = splitLines(textData, maxWidth);
        Paint.FontMetrics metrics = textData.paint.getFontMetrics();
        float lineHeight = metrics.descent - metrics.ascent;
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, textData.paint.measureText(line));
        }
        out.set(0, metrics.ascent, width, (lines.size() - 1) * lineHeight + metrics.descent);
    }

    /**
     * Draws the text with a dark outline under the fill, in the text's own coordinates.
     */
    public static void drawText(Canvas canvas, TextData textData, int maxWidth) {
        List<String> lines = splitLines(textData, maxWidth);
        TextPaint paint = textData.paint;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float lineHeight = metrics.descent - metrics.ascent;
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        Paint.Style style = paint.getStyle();
        float strokeWidth = paint.getStrokeWidth();
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            float left = (width - paint.measureText(line)) / 2f;
            float baseline = i * lineHeight;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(paint.getTextSize() / 10f);
            paint.setColor(textData.getStrokeColor());
            canvas.drawText(line, left, baseline, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textData.getTextColor());
            canvas.drawText(line, left, baseline, paint);
        }
        paint.setStyle(style);
        paint.setStrokeWidth(strokeWidth);
    }

    /**
     * Closes the text prompt when it is open.
     */
    public boolean handleEditorBack(FragmentActivity activity) {
        if (textDialog != null && textDialog.isShowing()) {
            textDialog.dismiss();
            return true;
        }
        return false;
    }

    public boolean handleFragmentBack(FragmentActivity activity) {
        return handleEditorBack(activity);
    }

    /**
     * Deselects a selected text in the container.
     */
    public static boolean handleContainerBack(ViewGroup container) {
        return DecorateView.deselectFirst(container, TextDecorateView.class);
    }

    public void saveState(Bundle outState, ViewGroup container, Matrix matrix) {
        if (container == null) {
            return;
        }
        ArrayList<TextData> texts = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof TextDecorateView) {
                texts.add(((TextDecorateView) child).getTextData());
            }
        }
        outState.putSerializable(STATE_KEY, texts);
    }

    @SuppressWarnings("unchecked")
    public void restoreState(FragmentActivity activity, Bundle savedState, ViewGroup container,
                             int editorContainerId, Matrix matrix) {
        if (savedState == null || container == null) {
            return;
        }
        ArrayList<TextData> texts = (ArrayList<TextData>) savedState.getSerializable(STATE_KEY);
        if (texts == null) {
            return;
        }
        for (TextData textData : texts) {
            if (textData.getFontPath() != null) {
                textData.setFont(textData.getFontPath(), activity);
            }
            addView(activity, container, textData);
        }
    }

    /**
     * Texts come back through restoreState; there is no separate editor screen to restore.
     */
    public void restoreFragment(FragmentActivity activity, ViewGroup container, int editorContainerId) {
    }
}
