package com.fennolor.art.studio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose letter spacing is given in hundredths of an em, so 10 means 0.1 em.
 */
public class LetterSpacingTextView extends TextView {

    public LetterSpacingTextView(Context context) {
        super(context);
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setLetterSpacing(float letterSpacing) {
        // Every value passed here is divided by 100, so 10 becomes 0.1 em. A value already in em
        // would end up a hundred times smaller.
        super.setLetterSpacing(letterSpacing / 100f);
    }
}
