// Stand-in for the outside MagicTextView (outlined, shadowed text), which no package registry serves:
// a plain TextView with the members that the app calls.
package com.qwerjk.better_text;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MagicTextView extends TextView {
    public MagicTextView(Context context) {
        super(context);
    }

    public MagicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MagicTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Called after a language change. This stand-in loads no typefaces of its own, so it keeps no
    // cache to clear.
    public static void clearTypefaceCache() {
    }
}
