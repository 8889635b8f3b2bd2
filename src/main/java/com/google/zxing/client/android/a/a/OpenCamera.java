/*
 * An immutable holder that pairs an opened Camera with the index, facing and orientation
 * CameraOpener found for it; all fields are final and set once in the constructor.
 */
package com.google.zxing.client.android.a.a;

import android.hardware.Camera;

/**
 * A camera opened by {@link CameraOpener}, with its index, facing and orientation.
 */
public final class OpenCamera {

  private final int index;
  private final Camera camera;
  private final CameraFacing facing;
  private final int orientation;

  public OpenCamera(int index, Camera camera, CameraFacing facing, int orientation) {
    this.index = index;
    this.camera = camera;
    this.facing = facing;
    this.orientation = orientation;
  }

  public Camera getCamera() {
    return camera;
  }
}
