// Stand-in for the old support library's android.support.v4.widget.TextViewCompat, which the
// tooltip library (com.tooltip 0.1.9) calls at run time: forwards to androidx's TextViewCompat.
package android.support.v4.widget;

import android.widget.TextView;

public final class TextViewCompat {

    private TextViewCompat() {
    }

    public static void setTextAppearance(TextView textView, int resId) {
        androidx.core.widget.TextViewCompat.setTextAppearance(textView, resId);
    }
}
