/*
 * Callers implement it, and PermissionReq calls exactly one of its two methods for each answered
 * request.
 */
package com.calderio.colorful.permission;

/**
 * The answer to a PermissionReq request.
 */
public interface PermissionResult {
    void onGranted();

    void onDenied();
}
