package com.google.zxing.client.android.a.a;

import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.util.Log;

/**
 * Utility class for opening the {@link Camera}.
 */
public final class c {

  /**
   * Tag used for every log line in this class.
   */
  private static final String a_4 = c.class.getName();

  private c() {
  }

  /**
   * Opens a {@link Camera}.
   *
   * @param cameraIndex
   *          A camera index to open; pass a negative value if no particular one matters
   * @return A {@link b} wrapping the {@link Camera} if successful, or null if unsuccessful
   */
  public static b a(int cameraIndex) {
    Camera camera = null;
    int index = cameraIndex;
    int numCameras = Camera.getNumberOfCameras();
    if (numCameras == 0) {
      Log.w(a_4, "No cameras!");
      return null;
    }
    // A negative index means no preference, so the first back-facing camera is searched for.
    boolean explicitRequest = cameraIndex >= 0;
    CameraInfo cameraInfo = null;
    if (!explicitRequest) {
      // No requirement on camera direction; pick one. Favor back-facing camera though.
      index = 0;
      while (index < numCameras) {
        CameraInfo info = new CameraInfo();
        Camera.getCameraInfo(index, info);
        // Indexes a.values() by the raw CameraInfo.facing value, so the order of a's constants
        // must follow those numbers.
        a facing = a.values()[info.facing];
        if (facing == a.BACK) {
          cameraInfo = info;
          break;
        }
        index++;
      }
    } else {
      // Use the requested camera index, if such a camera exists
      cameraInfo = new CameraInfo();
      if (cameraIndex < numCameras) {
        Camera.getCameraInfo(cameraIndex, cameraInfo);
      }
    }
    // If no camera faces back, the loop leaves index equal to numCameras. For example, with 2
    // cameras and neither facing back, index ends at 2 and camera #0 is opened below. An explicit
    // index of numCameras or more also ends up here.
    if (index < numCameras) {
      Log.i(a_4, "Opening camera #" + index);
      camera = Camera.open(index);
    } else {
      if (explicitRequest) {
        Log.w(a_4, "Requested camera does not exist: " + cameraIndex);
        camera = null;
      } else {
        Log.i(a_4, "No camera facing " + a.BACK + "; returning camera #0");
        camera = Camera.open(0);
        cameraInfo = new CameraInfo();
        Camera.getCameraInfo(0, cameraInfo);
      }
    }
    return camera == null ? null : new b(index, camera,
        a.values()[cameraInfo.facing], cameraInfo.orientation);
  }

}
