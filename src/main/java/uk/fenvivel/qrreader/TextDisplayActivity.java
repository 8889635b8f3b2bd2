/*
 * Shows a scanned text with buttons to share it and to mark its history entry as a favorite.
 * onCreate reads the text and a timestamp from the launching intent. The timestamp is the
 * HistoryStore key for both reading the entry type and toggling the favorite flag. A timestamp of
 * 0 means there is no entry, so the favorite button is hidden.
 */
package uk.fenvivel.qrreader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.client.android.b.HistoryStore;

public class TextDisplayActivity extends Activity {
    private HistoryStore favorites;
    private long timestamp;
    private TextView textView;
    private ImageButton favoriteButton;
    private ImageButton shareButton;

    private void updateFavoriteIcon() {
        // With no history entry the store is not consulted and the icon stays as the layout sets
        // it.
        if (timestamp != 0) {
            int type = favorites.getType(timestamp);
            // Bit 2 of the entry type marks a favorite.
            int imageResourceId = (type & 2) > 0 ? R.drawable.favorite_active : R.drawable
                    .favorite_inactive;
            // For example, type 3 gives 3 & 2 = 2, so the active icon is shown, while type 1 gives
            // 0.
            favoriteButton.setImageResource(imageResourceId);
        }
    }

    private void setupListeners() {
        // Favorite handling.
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store reports whether the entry is now a favorite; the icon is then read
                // from the store again rather than taken from this result.
                boolean isAdded = favorites.toggleFavorite(timestamp);
                int toastMessageResId = isAdded ? R.string.favorite_added : R.string.favorite_removed;
                Toast.makeText(TextDisplayActivity.this, toastMessageResId, Toast.LENGTH_LONG).show();
                updateFavoriteIcon();
            }
        });
        // Share handling.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Shares whatever the text view shows at click time.
                intent.putExtra(Intent.EXTRA_TEXT, textView.getText().toString());
                startActivity(Intent.createChooser(intent, getString(R.string.share_web_url)));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.text);
        favorites = new HistoryStore(TextDisplayActivity.this);
        this.textView = (TextView) findViewById(R.id.textView);
        this.favoriteButton = (ImageButton) findViewById(R.id.addFavorite);
        this.shareButton = (ImageButton) findViewById(R.id.share);
        this.timestamp = getIntent().getLongExtra("qr_timestamp", 0);
        this.textView.setText(getIntent().getStringExtra("text"));
        // Must follow the view lookups and the timestamp read, since it uses both.
        updateFavoriteIcon();
        setupListeners();
        if (timestamp == 0) {
            favoriteButton.setVisibility(View.GONE);
        }
    }
}
