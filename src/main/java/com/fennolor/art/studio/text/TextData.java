package com.fennolor.art.studio.text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * A text decoration in meme style: white letters with a black outline. The paint is rebuilt from
 * the stored size and colours after the data is read back.
 */
public class TextData extends DecorateData {
    private static final long serialVersionUID = 1L;

    public String text = "";
    public transient TextPaint paint;
    private float textSize;
    private int textColor = Color.WHITE;
    private int strokeColor = Color.BLACK;
    private String fontPath;

    public TextData(float textSize) {
        this.textSize = textSize;
        buildPaint();
    }

    private void buildPaint() {
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
    }

    /**
     * Uses the font at assetPath; the default font stays when the asset cannot be loaded.
     */
    public void setFont(String assetPath, Context context) {
        fontPath = assetPath;
        try {
            paint.setTypeface(Typeface.createFromAsset(context.getAssets(), assetPath));
        } catch (Exception ignored) {
        }
    }

    public String getFontPath() {
        return fontPath;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public boolean isMatrixUnset() {
        return viewMatrix == null;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        buildPaint();
    }
}
