/*
 * Defines a bare LinearLayout subclass. The two-argument constructor lets layout XML inflate it,
 * and the one-argument form delegates with no attributes.
 */
package cn.dorterix.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BuyView extends LinearLayout {
    public BuyView(Context context) {
        this(context, null);
    }

    public BuyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
