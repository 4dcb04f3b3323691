/*
 * An AppCompatEditText subclass whose two constructors pass the context and XML attributes to the
 * parent and add no other behaviour.
 */
package garmevo.infogeonlib.CustomFonts;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class CustomFontEditTextView extends AppCompatEditText {

    public CustomFontEditTextView(Context context) {
        super(context);
    }

    public CustomFontEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
