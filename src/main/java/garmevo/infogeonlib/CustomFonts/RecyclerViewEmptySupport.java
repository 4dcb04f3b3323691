/*
 * A RecyclerView subclass whose code-only and XML-inflation constructors forward to the parent
 * without adding any state or behaviour.
 */
package garmevo.infogeonlib.CustomFonts;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class RecyclerViewEmptySupport extends RecyclerView {

    public RecyclerViewEmptySupport(Context context) {
        super(context);
    }

    public RecyclerViewEmptySupport(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
