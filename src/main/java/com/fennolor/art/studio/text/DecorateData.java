package com.fennolor.art.studio.text;

import android.graphics.Matrix;

import java.io.Serializable;

/**
 * The placement of a sticker or text. viewMatrix maps the content to the screen; baseMatrix is the
 * same placement relative to the photo, so that viewMatrix = baseMatrix followed by the photo
 * matrix keeps the decoration glued to the photo when the photo moves.
 */
public class DecorateData implements Serializable {
    private static final long serialVersionUID = 1L;

    public SerializableMatrix viewMatrix;
    public SerializableMatrix baseMatrix;

    public SerializableMatrix getViewMatrix() {
        return viewMatrix;
    }

    public Matrix getMatrix() {
        return viewMatrix;
    }

    public Matrix getBaseMatrix() {
        return baseMatrix;
    }

    /**
     * Recomputes baseMatrix from the current viewMatrix and the photo matrix.
     */
    public void applyMatrix(Matrix photoMatrix) {
        if (viewMatrix == null || photoMatrix == null) {
            return;
        }
        Matrix inverse = new Matrix();
        if (photoMatrix.invert(inverse)) {
            baseMatrix = new SerializableMatrix(viewMatrix);
            baseMatrix.postConcat(inverse);
        }
    }
}
