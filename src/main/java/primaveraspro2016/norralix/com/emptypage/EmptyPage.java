/*
 * A LinearLayout with no behaviour of its own; its three constructors pass straight to the
 * superclass so it can be built in code or inflated from XML.
 */
package primaveraspro2016.norralix.com.emptypage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class EmptyPage extends LinearLayout {

    public EmptyPage(Context context) {
        super(context);
    }

    public EmptyPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
