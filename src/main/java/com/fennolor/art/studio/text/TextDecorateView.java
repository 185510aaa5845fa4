package com.fennolor.art.studio.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * Shows a TextData through its matrix, drawn by the same code the saved image uses.
 */
public class TextDecorateView extends DecorateView {
    private final TextData textData;

    public TextDecorateView(Context context, TextData textData, Bitmap removeIcon, Bitmap scaleIcon) {
        super(context, textData, removeIcon, scaleIcon);
        this.textData = textData;
    }

    public TextData getTextData() {
        return textData;
    }

    private int maxTextWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    protected void getContentBounds(RectF out) {
        TextHelper.measureText(textData, maxTextWidth(), out);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        TextHelper.drawText(canvas, textData, maxTextWidth());
    }
}
