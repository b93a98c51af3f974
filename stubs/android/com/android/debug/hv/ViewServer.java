// Stand-in for ViewServer, the HierarchyViewer debug helper (a single source file apps copy in; not
// served). It keeps the windows it is told about and which one has focus; it opens no socket. The
// members keep the names BaseActivity calls: a(Context) = get, a(Activity) = addWindow,
// b(Activity) = removeWindow, c(Activity) = setFocusedWindow.
package com.android.debug.hv;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.WeakHashMap;

public class ViewServer {

    private static ViewServer server;

    private final WeakHashMap<View, String> windows = new WeakHashMap<View, String>();
    private View focusedWindow;

    /** The one server of the process. */
    public static synchronized ViewServer a(Context context) {
        if (server == null) {
            server = new ViewServer();
        }
        return server;
    }

    /** Adds the activity's decor view under the activity's title. */
    public synchronized void a(Activity activity) {
        CharSequence title = activity.getTitle();
        windows.put(activity.getWindow().getDecorView(),
                title != null ? title.toString() : activity.getClass().getName());
    }

    /** Removes the activity's window. */
    public synchronized void b(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        windows.remove(decorView);
        if (focusedWindow == decorView) {
            focusedWindow = null;
        }
    }

    /** Marks the activity's window as the focused one. */
    public synchronized void c(Activity activity) {
        focusedWindow = activity.getWindow().getDecorView();
    }
}
