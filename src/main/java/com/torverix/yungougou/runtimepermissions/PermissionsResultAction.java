package com.torverix.yungougou.runtimepermissions;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The answer to a permission request: onGranted() once every asked permission is granted, or
 * onDenied(permission) for the first one refused. Only one of them is called.
 */
public abstract class PermissionsResultAction {

    private final Set<String> mPending = Collections.synchronizedSet(new HashSet<>());

    public abstract void onGranted();

    public abstract void onDenied(String permission);

    void waitFor(String[] permissions) {
        Collections.addAll(mPending, permissions);
    }

    /**
     * Takes one permission result; true once the action has answered (and is done).
     */
    synchronized boolean onResult(String permission, boolean granted) {
        if (!mPending.remove(permission)) {
            return false;
        }
        if (!granted) {
            mPending.clear();
            onDenied(permission);
            return true;
        }
        if (mPending.isEmpty()) {
            onGranted();
            return true;
        }
        return false;
    }
}
