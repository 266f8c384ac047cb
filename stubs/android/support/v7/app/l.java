/*
 * Stand-in for the support library's dialog, under the name the app calls: the framework's own
 * android.app.Dialog.
 */
package android.support.v7.app;

import android.app.Dialog;
import android.content.Context;

public class l extends Dialog {
    public l(Context context, int theme) {
        super(context, theme);
    }
}
