/*
 * Stand-in for the support library's action bar, under the name the app calls: it wraps the
 * framework's android.app.ActionBar and hands each call on to it.
 */
package android.support.v7.app;

import android.app.ActionBar;
import android.content.Context;
import android.view.View;

public class a {
    final ActionBar actionBar;

    a(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public Context b() {
        return actionBar.getThemedContext();
    }

    public void a(int options, int mask) {
        actionBar.setDisplayOptions(options, mask);
    }

    public void a(View view, a_2 params) {
        actionBar.setCustomView(view, params);
    }

    public void a(boolean homeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    public void b(boolean showHome) {
        actionBar.setDisplayShowHomeEnabled(showHome);
    }

    public void d(boolean homeButton) {
        actionBar.setHomeButtonEnabled(homeButton);
    }

    /** The custom view's layout parameters. */
    public static class a_2 extends ActionBar.LayoutParams {
        public a_2(int width, int height) {
            super(width, height);
        }
    }
}
