// Stand-in for ViewServer, the HierarchyViewer debug helper (a single source file apps copy in; not
// served). It opens no socket, so it keeps nothing of the windows it is told about.
package com.android.debug.hv;

import android.app.Activity;
import android.content.Context;

public class ViewServer {

    private static ViewServer server;

    /** The one server of the process. */
    public static synchronized ViewServer get(Context context) {
        if (server == null) {
            server = new ViewServer();
        }
        return server;
    }

    public void addWindow(Activity activity) {
    }

    public void removeWindow(Activity activity) {
    }

    public void setFocusedWindow(Activity activity) {
    }
}
