// Stand-in for a hash-tag helper library (HashTagHelper-style; no version is served by the
// registry). It colours the #tags of a TextView, reports taps on them and lists them.
package com.hashtag.text.highlight;

import android.text.Editable;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds every "#tag" (a '#' followed by letters, digits or '_') in the attached TextView, colours
 * it and, when a listener is given, makes it clickable. The tags are re-marked after every text
 * change.
 */
public final class HashTagHighlighter {

    /**
     * Told the tag (without '#') that the user tapped.
     */
    public interface OnHashTagClickListener {
        void onHashTagClicked(String hashTag);
    }

    /**
     * Builds highlighters.
     */
    public static final class Creator {
        private Creator() {
        }

        public static HashTagHighlighter create(int color, OnHashTagClickListener listener) {
            return new HashTagHighlighter(color, listener);
        }
    }

    private final int color;
    private final OnHashTagClickListener listener;
    private TextView textView;

    private final TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            markTags(s);
        }
    };

    private HashTagHighlighter(int color, OnHashTagClickListener listener) {
        this.color = color;
        this.listener = listener;
    }

    public void attachTo(TextView view) {
        if (textView != null) {
            textView.removeTextChangedListener(watcher);
        }
        textView = view;
        // With a watcher attached, TextView keeps its text as an Editable, so spans can be set.
        view.addTextChangedListener(watcher);
        if (listener != null) {
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
        view.setText(view.getText(), TextView.BufferType.SPANNABLE);
        if (view.getText() instanceof Spannable) {
            markTags((Spannable) view.getText());
        }
    }

    /**
     * Every tag in the attached view's text, in order, without the '#'.
     */
    public List<String> getHashTags() {
        List<String> tags = new ArrayList<>();
        if (textView == null) {
            return tags;
        }
        CharSequence text = textView.getText();
        int i = 0;
        while (i < text.length()) {
            int end = tagEnd(text, i);
            if (end > i + 1) {
                tags.add(text.subSequence(i + 1, end).toString());
                i = end;
            } else {
                i++;
            }
        }
        return tags;
    }

    private void markTags(Spannable text) {
        for (TagSpan old : text.getSpans(0, text.length(), TagSpan.class)) {
            text.removeSpan(old.style);
            text.removeSpan(old);
        }
        int i = 0;
        while (i < text.length()) {
            int end = tagEnd(text, i);
            if (end > i + 1) {
                final String tag = text.subSequence(i + 1, end).toString();
                CharacterStyle style = listener == null ? new ForegroundColorSpan(color) : new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        listener.onHashTagClicked(tag);
                    }

                    @Override
                    public void updateDrawState(TextPaint paint) {
                        paint.setColor(color);
                        paint.setUnderlineText(false);
                    }
                };
                text.setSpan(style, i, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.setSpan(new TagSpan(style), i, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                i = end;
            } else {
                i++;
            }
        }
    }

    /**
     * The end of the tag starting at start, or start when no tag starts there.
     */
    private static int tagEnd(CharSequence text, int start) {
        if (text.charAt(start) != '#') {
            return start;
        }
        int end = start + 1;
        while (end < text.length() && (Character.isLetterOrDigit(text.charAt(end)) || text.charAt(end) == '_')) {
            end++;
        }
        return end;
    }

    /**
     * Marks the spans this highlighter set, so they can be removed on the next change.
     */
    private static final class TagSpan {
        final CharacterStyle style;

        TagSpan(CharacterStyle style) {
            this.style = style;
        }
    }
}
