/*
 * Scanning runs on callbacks in a fixed order. onResume opens a camera through CameraOpener and
 * registers this activity for preview frames, while the SurfaceHolder callbacks supply the
 * surface. startPreview is called from both sides, so the preview begins when the later of the two
 * arrives. onPreviewFrame tries each frame with one shared MultiFormatReader, and the first Result
 * goes to HistoryStore and then to TabQRCodesActivity.showResult.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.android.a.a.CameraOpener;
import com.google.zxing.client.android.a.a.OpenCamera;
import com.google.zxing.client.android.b.HistoryStore;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

import uk.fenvivel.qrreader.QRTabActivity;
import uk.fenvivel.qrreader.R;
import uk.fenvivel.qrreader.TabQRCodesActivity;

/**
 * The scan screen. While resumed it decodes the camera's preview frames; the first code found is
 * saved in the history and shown the way the history tab shows a result. Coming back to this
 * screen scans again.
 */
public final class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

  private static final String TAG = CaptureActivity.class.getSimpleName();

  /**
   * One reader serves every frame, and reset() after each attempt keeps one frame's decode state
   * from carrying into the next.
   */
  private final MultiFormatReader reader = new MultiFormatReader();
  /**
   * Set by surfaceCreated and cleared by surfaceDestroyed; null means there is nowhere to draw the
   * preview yet.
   */
  private SurfaceHolder surfaceHolder;
  private TextView statusView;
  private Camera camera;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.capture);
    statusView = (TextView) findViewById(R.id.statusView);
    ((SurfaceView) findViewById(R.id.previewView)).getHolder().addCallback(this);
    findViewById(R.id.btnTabs).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startActivity(new Intent(CaptureActivity.this, QRTabActivity.class));
        // finish() removes the scan screen, so it is not left behind the tabs screen.
        finish();
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    // -1 asks for no particular camera; null comes back when the device reports no camera.
    OpenCamera opened = CameraOpener.open(-1);
    if (opened == null) {
      statusView.setText(R.string.no_camera);
      return;
    }
    camera = opened.getCamera();
    camera.setPreviewCallback(this);
    // Does nothing until surfaceCreated has run, which then starts the preview itself.
    startPreview();
  }

  @Override
  protected void onPause() {
    if (camera != null) {
      // The callback is removed first, so no frame is delivered for a camera that is being
      // released.
      camera.setPreviewCallback(null);
      camera.stopPreview();
      camera.release();
      camera = null;
    }
    super.onPause();
  }

  // The preview runs once both the camera and its surface are there.
  private void startPreview() {
    if (camera == null || surfaceHolder == null) {
      return;
    }
    try {
      camera.setPreviewDisplay(surfaceHolder);
      camera.startPreview();
    } catch (IOException e) {
      Log.w(TAG, e);
    }
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    surfaceHolder = holder;
    startPreview();
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    surfaceHolder = null;
  }

  /**
   * Decodes one NV21 frame of the camera's preview size. A frame without a code is dropped and
   * the next one is tried.
   */
  @Override
  public void onPreviewFrame(byte[] data, Camera frameCamera) {
    // The buffer is read at the current preview size: for 640x480, the first 640*480 bytes of the
    // NV21 data are the luminance used here.
    Camera.Size size = frameCamera.getParameters().getPreviewSize();
    PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
        0, 0, size.width, size.height, false);
    Result result;
    try {
      result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
    } catch (ReaderException e) {
      return;
    } finally {
      reader.reset();
    }
    // Later frames are no longer decoded, so one scan saves and shows one result; the camera keeps
    // running until onPause.
    frameCamera.setPreviewCallback(null);
    new HistoryStore(this).addToHistory(result);
    TabQRCodesActivity.showResult(this, result);
  }
}
