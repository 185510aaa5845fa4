package com.fennolor.art.studio.text;

import android.graphics.Matrix;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A Matrix that can be saved in a Bundle; its nine values are written and read back.
 */
public class SerializableMatrix extends Matrix implements Serializable {
    private static final long serialVersionUID = 1L;

    public SerializableMatrix() {
        super();
    }

    /**
     * A copy of source; a null source gives the identity.
     */
    public SerializableMatrix(Matrix source) {
        super();
        if (source != null) {
            set(source);
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        float[] values = new float[9];
        getValues(values);
        out.writeObject(values);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        float[] values = (float[]) in.readObject();
        setValues(values);
    }
}
