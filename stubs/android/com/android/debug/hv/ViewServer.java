// Stand-in for ViewServer, the HierarchyViewer debug helper (a single source file apps copy in; not
// served). It opens no socket, so it keeps nothing of the windows it is told about. The members keep
// the names BaseActivity calls: a(Context) = get, a(Activity) = addWindow, b(Activity) =
// removeWindow, c(Activity) = setFocusedWindow.
package com.android.debug.hv;

import android.app.Activity;
import android.content.Context;

public class ViewServer {

    private static ViewServer server;

    /** The one server of the process. */
    public static synchronized ViewServer a(Context context) {
        if (server == null) {
            server = new ViewServer();
        }
        return server;
    }

    public void a(Activity activity) {
    }

    public void b(Activity activity) {
    }

    public void c(Activity activity) {
    }
}
