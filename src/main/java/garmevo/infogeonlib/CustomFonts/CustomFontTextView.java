/*
 * An AppCompatTextView subclass whose two constructors forward unchanged to the parent, adding no
 * state or behaviour.
 */
package garmevo.infogeonlib.CustomFonts;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CustomFontTextView extends AppCompatTextView {

    public CustomFontTextView(Context context) {
        super(context);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
