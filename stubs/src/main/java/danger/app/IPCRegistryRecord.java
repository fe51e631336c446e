// Stand-in for the host platform: one registered provider of a service.
package danger.app;

import danger.ui.Bitmap;

public class IPCRegistryRecord {
    final String mService;
    final Listener mListener;
    final int mWhat;
    final Bitmap mIcon;
    final String mName;
    final Bundle mBundle;

    IPCRegistryRecord(String service, Listener listener, int what, Bitmap icon, String name, Bundle bundle) {
        mService = service;
        mListener = listener;
        mWhat = what;
        mIcon = icon;
        mName = name;
        mBundle = bundle;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    public Bitmap getMenuItemIcon() {
        return mIcon;
    }

    public String getMenuItemName() {
        return mName != null ? mName : mService;
    }

    public char getMenuItemShortcut() {
        return 0;
    }
}
