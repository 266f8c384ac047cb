/*
 * Stand-in for the support library's activity base class, under the name the app calls. Each call
 * hands on to the framework's own android.app.Activity and its ActionBar.
 */
package android.support.v7.app;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.ao;
import android.support.v7.view.b;
import android.support.v7.widget.Toolbar;

public class c extends Activity {

    /** Makes the toolbar this activity's action bar. */
    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** The action bar, or null when the window has none. */
    public a f() {
        return getActionBar() == null ? null : new a(getActionBar());
    }

    public Intent a() {
        return getParentActivityIntent();
    }

    public boolean a(Intent upIntent) {
        return shouldUpRecreateTask(upIntent);
    }

    public void b(Intent upIntent) {
        navigateUpTo(upIntent);
    }

    public void a(ao builder) {
        onCreateNavigateUpTaskStack(builder.builder);
    }

    public void b(ao builder) {
        onPrepareNavigateUpTaskStack(builder.builder);
    }

    public void a(b mode) {
        onActionModeStarted(mode.mode);
    }

    public void b(b mode) {
        onActionModeFinished(mode.mode);
    }

    public void c() {
        invalidateOptionsMenu();
    }

    public void h() {
        closeOptionsMenu();
    }
}
