/*
 * Colours the text of each row the ArrayAdapter builds, in both the closed spinner and its
 * dropdown, by passing every row view through styleText.
 */
package com.fennolor.art.studio.post.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cas2.wild.animal.photo.editor.R;

import java.util.List;

/**
 * A spinner adapter of plain strings whose text, shown and dropped down, takes the app's main
 * colour.
 */
public class SpinnerTextAdapter extends ArrayAdapter<String> {

    private final int textColor;

    public SpinnerTextAdapter(Context context, int resource, List<String> items) {
        super(context, resource, items);
        // Looked up once here, so each row binding reuses the same colour value.
        textColor = ContextCompat.getColor(context, R.color.color_main);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return styleText(super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return styleText(super.getDropDownView(position, convertView, parent));
    }

    private View styleText(View view) {
        // Only a TextView row is recoloured; a row layout whose root is another view comes back
        // unchanged.
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(textColor);
        }
        return view;
    }
}
