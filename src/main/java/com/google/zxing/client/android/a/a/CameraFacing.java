/*
 * Names the two directions that CameraOpener maps raw CameraInfo.facing values onto.
 */
package com.google.zxing.client.android.a.a;

/**
 * The direction a camera faces. The order follows the values of CameraInfo.facing, which index
 * values().
 */
public enum CameraFacing {
  BACK,
  FRONT
}
