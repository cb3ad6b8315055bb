/*
 * Callback contract that receives the requesting fragment and an integer permission result code.
 */
package com.talratra.ionut.bizzy.interfaces;

import android.support.v4.app.Fragment;

public interface PermissionsRequestInterface {

    void onPermissionRequest(Fragment fragment, int permissionResultCode);
}
