// Stand-in for the Baidu OCR ocr_ui camera package's PermissionCallback (kept in the app under
// com.telviria.ocr.camera): asked when the camera needs the permission.
package com.telviria.ocr.camera;

public interface PermissionCallback {
    boolean onRequestPermission();
}
