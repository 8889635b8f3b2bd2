package com.google.zxing.client.android.a.a;

import android.hardware.Camera;

/**
 * A camera opened by {@link c}, with its index, facing and orientation.
 */
public final class b {

  private final int index;
  private final Camera camera;
  private final a facing;
  private final int orientation;

  public b(int index, Camera camera, a facing, int orientation) {
    this.index = index;
    this.camera = camera;
    this.facing = facing;
    this.orientation = orientation;
  }

  public Camera getCamera() {
    return camera;
  }
}
