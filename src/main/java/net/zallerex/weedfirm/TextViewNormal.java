/*
 * Text view that always uses the roboto.ttf asset font; every constructor calls init(), so views
 * built in code and views inflated from XML both get it.
 */
package net.zallerex.weedfirm;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewNormal extends TextView {
    public TextViewNormal(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextViewNormal(Context context) {
        super(context);
        init();
    }

    public TextViewNormal(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Loads a new Typeface from assets for every instance.
     */
    public void init() {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/roboto.ttf"));
    }
}
