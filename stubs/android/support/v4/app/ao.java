/*
 * Stand-in for the support library's task stack builder, under the name the app calls: it holds
 * the framework's android.app.TaskStackBuilder.
 */
package android.support.v4.app;

import android.app.TaskStackBuilder;

public class ao {
    public final TaskStackBuilder builder;

    public ao(TaskStackBuilder builder) {
        this.builder = builder;
    }
}
