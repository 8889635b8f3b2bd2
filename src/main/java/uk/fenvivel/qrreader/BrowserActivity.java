/*
 * Shows a scanned web address in an embedded WebView, with buttons to share the address and to
 * toggle a history entry as a favourite. onCreate reads the two extras, loads the page and wires
 * both buttons. It then syncs the favourite icon from HistoryStore. The favourite click toggles
 * the entry, shows a toast and re-syncs the icon from the store.
 */
package uk.fenvivel.qrreader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.zxing.client.android.b.HistoryStore;

/**
 * In-app browser for the "browser_url" extra. As on the text screen, the favourite button acts on
 * the history entry named by the long "qr_timestamp" extra and is hidden without one.
 */
public class BrowserActivity extends Activity {
    private HistoryStore favorites;
    private long timestamp;
    private String url;
    private ImageButton favoriteButton;

    private void updateFavoriteIcon() {
        // A timestamp of 0 means there is no history entry, so the icon stays as laid out;
        // onCreate hides the button in that case.
        if (timestamp != 0) {
            favoriteButton.setImageResource(favorites.isFavorite(timestamp) ? R.drawable.favorite_active : R.drawable.favorite_inactive);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser);
        favorites = new HistoryStore(this);
        favoriteButton = (ImageButton) findViewById(R.id.addFavorite);
        timestamp = getIntent().getLongExtra("qr_timestamp", 0);
        url = getIntent().getStringExtra("browser_url");

        WebView webView = (WebView) findViewById(R.id.webView);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);

        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggleFavorite returns true when the entry is now a favourite, and that choice
                // picks the toast text.
                boolean isAdded = favorites.toggleFavorite(timestamp);
                Toast.makeText(BrowserActivity.this, isAdded ? R.string.favorite_added : R.string.favorite_removed, Toast.LENGTH_LONG).show();
                updateFavoriteIcon();
            }
        });
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, url);
                // The chooser makes the user pick the receiving app each time.
                startActivity(Intent.createChooser(intent, getString(R.string.share_web_url)));
            }
        });
        updateFavoriteIcon();
        if (timestamp == 0) {
            favoriteButton.setVisibility(View.GONE);
        }
    }
}
