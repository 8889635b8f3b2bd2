/*
 * Displays a generated QR image and lets the user save its text to history or share the image.
 * `onCreate` takes the image file path and the QR text from intent extras and shows the decoded
 * bitmap. The save handler records the text as a QR_CODE `Result` in `HistoryStore`. The share
 * handler sends the file as PNG through a content URI built from `QRImageContentProvider`.
 */
package uk.fenvivel.qrreader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.b.HistoryStore;

public class QRPreviewActivity extends Activity {

    String filePath;
    String qrData;
    private ImageView qrImageView;
    private HistoryStore historyStore;
    private ImageButton shareButton;
    private ImageButton saveButton;
    private void setupButtons() {
        saveButton.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The `Result` carries only the text and the format. Its raw bytes and result
                // points are null.
                historyStore.addToHistory(new Result(qrData,null,null, BarcodeFormat.QR_CODE));
                shareButton.setEnabled(false);
            }
        });
        shareButton.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent shareIntent = new Intent(Intent.ACTION_SEND);

                // The file sits in the app's private files directory, so the receiving app opens
                // it through QRImageContentProvider.
                Uri uri = Uri.parse(QRImageContentProvider.contentUri + filePath);

                shareIntent.setType("image/png");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // The chooser lets the user pick a receiving app, and its title is empty.
                startActivity(Intent.createChooser(shareIntent, ""));

            }
        });
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.qr_preview);
        historyStore=new HistoryStore(this);
        shareButton=(ImageButton) findViewById(R.id.btnShare);
        saveButton=(ImageButton) findViewById(R.id.btnSave);
        qrImageView=(ImageView) findViewById(R.id.imgQr);
        filePath=getIntent().getStringExtra("file_path");
        qrData=getIntent().getStringExtra("qr_data");
        // `decodeFile` returns null when the path is null or the file cannot be decoded, and that
        // null leaves the image view empty.
        Bitmap bitmap= BitmapFactory.decodeFile(filePath);
        qrImageView.setImageBitmap(bitmap);
        setupButtons();
    }
}
