/*
 * Chooses and opens one camera from the device's list. A negative index searches for the first
 * back-facing camera and falls back to camera 0; a non-negative index is opened only if it is
 * below the camera count. The chosen Camera is wrapped in an OpenCamera with its index, facing and
 * orientation, and null stands for no camera at all or a missing requested one.
 */
package com.google.zxing.client.android.a.a;

import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.util.Log;

/**
 * Utility class for opening the {@link Camera}.
 */
public final class CameraOpener {

  /**
   * Tag used for every log line in this class.
   */
  private static final String TAG = CameraOpener.class.getName();

  private CameraOpener() {
  }

  /**
   * Opens a {@link Camera}.
   *
   * @param cameraIndex
   *          A camera index to open; pass a negative value if no particular one matters
   * @return A {@link OpenCamera} wrapping the {@link Camera} if successful, or null if unsuccessful
   */
  public static OpenCamera open(int cameraIndex) {
    Camera camera = null;
    int index = cameraIndex;
    // With no cameras, null is returned before any CameraInfo is read.
    int numCameras = Camera.getNumberOfCameras();
    if (numCameras == 0) {
      Log.w(TAG, "No cameras!");
      return null;
    }
    // A negative index means no preference, so the first back-facing camera is searched for.
    boolean explicitRequest = cameraIndex >= 0;
    CameraInfo cameraInfo = null;
    if (!explicitRequest) {
      // No requirement on camera direction; pick one. Favor back-facing camera though.
      index = 0;
      while (index < numCameras) {
        // A new CameraInfo is made for each index, so the one kept at break describes the chosen
        // camera.
        CameraInfo info = new CameraInfo();
        Camera.getCameraInfo(index, info);
        // Indexes CameraFacing.values() by the raw CameraInfo.facing value, so the order of its
        // constants must follow those numbers.
        CameraFacing facing = CameraFacing.values()[info.facing];
        if (facing == CameraFacing.BACK) {
          cameraInfo = info;
          break;
        }
        index++;
      }
    } else {
      // Use the requested camera index, if such a camera exists
      cameraInfo = new CameraInfo();
      // An index at or past the count skips getCameraInfo; that default info is never used,
      // because the branch below returns null for it.
      if (cameraIndex < numCameras) {
        Camera.getCameraInfo(cameraIndex, cameraInfo);
      }
    }
    // If no camera faces back, the loop leaves index equal to numCameras. For example, with 2
    // cameras and neither facing back, index ends at 2 and camera #0 is opened below. An explicit
    // index of numCameras or more also ends up here.
    if (index < numCameras) {
      Log.i(TAG, "Opening camera #" + index);
      camera = Camera.open(index);
    } else {
      if (explicitRequest) {
        Log.w(TAG, "Requested camera does not exist: " + cameraIndex);
        camera = null;
      } else {
        Log.i(TAG, "No camera facing " + CameraFacing.BACK + "; returning camera #0");
        camera = Camera.open(0);
        // Reloaded for camera 0, because cameraInfo is still null after a search that found no
        // back camera.
        cameraInfo = new CameraInfo();
        Camera.getCameraInfo(0, cameraInfo);
      }
    }
    // Example: with 2 cameras where #1 faces back, the result holds index 1, BACK and #1's
    // orientation.
    return camera == null ? null : new OpenCamera(index, camera,
        CameraFacing.values()[cameraInfo.facing], cameraInfo.orientation);
  }

}
