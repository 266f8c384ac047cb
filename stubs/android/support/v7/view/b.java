/*
 * Stand-in for the support library's action mode, under the name the app calls: it holds the
 * framework's android.view.ActionMode.
 */
package android.support.v7.view;

import android.view.ActionMode;

public class b {
    public final ActionMode mode;

    public b(ActionMode mode) {
        this.mode = mode;
    }
}
