/*
 * Text view that always uses the chalkduster.ttf asset font; every constructor calls init(), so
 * views built in code and views inflated from XML both get it.
 */
package net.zallerex.weedfirm;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewChalk extends TextView {
    public TextViewChalk(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextViewChalk(Context context) {
        super(context);
        init();
    }

    public TextViewChalk(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Loads a new Typeface from assets for every instance.
     */
    public void init() {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/chalkduster.ttf"));
    }
}
