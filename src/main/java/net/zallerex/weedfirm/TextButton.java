/*
 * Button that draws its text in the gilsanub.ttf asset font and greys out its top icon while it is
 * disabled.
 */
package net.zallerex.weedfirm;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

public class TextButton extends Button {
    public TextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextButton(Context context) {
        super(context);
        init();
    }

    public TextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All three constructors call this, so buttons built in code and buttons inflated from XML
     * both get the font; the typeface is loaded from assets again for each button.
     */
    public void init() {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/gilsanub.ttf"));
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Index 1 is the top drawable, so the left, right and bottom icons are never tinted.
        // Disabling multiplies the icon by gray, and enabling clears the filter.
        Drawable icon = getCompoundDrawables()[1];
        if (icon != null) {
            if (enabled)
                icon.setColorFilter(null);
            else
                icon.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        }
        super.setEnabled(enabled);
    }
}
