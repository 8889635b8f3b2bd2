/*
 * Hosts four tabs defined by the parallel arrays in TabConfig, and switches the top-bar buttons
 * among three modes. Tab index 2 is the creator tab: there, the add button broadcasts
 * ADD_NEW_CODE. An ENTER_EDIT_MODE broadcast from elsewhere shows the done button, and pressing
 * done broadcasts EXIT_EDIT_MODE and returns to creator mode. The `editMode` flag outlives tab
 * switches, so returning to tab 2 restores the right buttons. The receiver is registered only
 * between `onResume` and `onPause`, and both Back and the camera button go through
 * `exitOrCapture`.
 */
package uk.fenvivel.qrreader;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;

public class QRTabActivity extends TabActivity {

    private enum TabMode {NORMAL_MODE, CREATOR_MODE, CREATOR_EDIT_MODE};

    private TabHost tabHost;


    private ImageButton cameraButton;
    private ImageButton addButton;
    private ImageButton doneButton;

    private View doneLayout;
    private MessageListener messageListener = null;
    private boolean receiverRegistered = false;
    /**
     * Only the creator and edit modes change this flag. Normal mode leaves it as it is, so leaving
     * tab 2 during editing keeps edit mode for the return.
     */
    private boolean editMode = false;

    /**
     * When sorting is off in GlobalData, CaptureActivity is opened before this activity finishes.
     * When sorting is on, the activity only finishes.
     */
    private void exitOrCapture() {
        if (!((GlobalData)getApplicationContext()).isSortEnabled()) {
            Intent intent = new Intent(this, CaptureActivity.class);
            startActivity(intent);
        }
        finish();
    }

    /**
     * The id indexes four parallel TabConfig arrays: activity class, name, title and icon. Tab 1
     * gets the favorites_list extra. The name becomes the tab tag that `onTabChanged` compares.
     */
    private void addTab(int id) {
        Intent intent = new Intent(this, (Class<?>) TabConfig.tabActivities[id]);
        if (id == 1) {
            intent.putExtra("favorites_list", true);
        }
        TabHost.TabSpec spec = tabHost.newTabSpec(TabConfig.tabNames[id]);
        View view = LayoutInflater.from(this).inflate(R.layout.tab_indicator,
                getTabWidget(), false);
        ((TextView) view.findViewById(R.id.title)).setText(TabConfig.tabTitles[id]);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        icon.setImageResource(TabConfig.tabIcons[id]);
        spec.setIndicator(view);
        spec.setContent(intent);
        tabHost.addTab(spec);
    }

    private void setMode(TabMode mode) {

        switch (mode) {
            case CREATOR_MODE:
                addButton.setVisibility(View.VISIBLE);
                cameraButton.setVisibility(View.GONE);
                doneLayout.setVisibility(View.GONE);
                editMode = false;
                break;
            case NORMAL_MODE:
                addButton.setVisibility(View.GONE);
                cameraButton.setVisibility(View.VISIBLE);
                doneLayout.setVisibility(View.GONE);
                break;
            case CREATOR_EDIT_MODE:
                addButton.setVisibility(View.GONE);
                cameraButton.setVisibility(View.GONE);
                doneLayout.setVisibility(View.VISIBLE);
                editMode = true;
                break;
        }
    }

    private void setListeners() {
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                exitOrCapture();
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setAction("uk.fenvivel.qr.ADD_NEW_CODE");
                sendBroadcast(intent);
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode(TabMode.CREATOR_MODE);
                Intent intent = new Intent();
                intent.setAction("uk.fenvivel.qr.EXIT_EDIT_MODE");
                sendBroadcast(intent);
            }
        });
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                Log.d("qr", "Tab selected" + tabId);
                // The creator tab is recognised by `tabNames[2]`. It shows the edit buttons or the
                // add button depending on `editMode`, and every other tab shows the camera button.
                if (tabId.equals(TabConfig.tabNames[2]) && editMode) {
                    setMode(TabMode.CREATOR_EDIT_MODE);
                } else if (tabId.equals(TabConfig.tabNames[2]) && !editMode) {
                    setMode(TabMode.CREATOR_MODE);
                } else
                    setMode(TabMode.NORMAL_MODE);
            }
        });
    }

    /**
     * The call order sets the tab order, 0 to 3. `tabHost` must be assigned before `addTab` uses
     * it.
     */
    private void initTabs() {
        tabHost = getTabHost();
        addTab(0);
        addTab(1);
        addTab(2);
        addTab(3);
    }

    @Override
    public void onBackPressed() {
        exitOrCapture();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabs);
        messageListener = new MessageListener();
        cameraButton = (ImageButton) findViewById(R.id.btnCamera);
        addButton = (ImageButton) findViewById(R.id.btnAdd);
        doneButton = (ImageButton) findViewById(R.id.btnDone);
        doneLayout = findViewById(R.id.layoutDone);

        initTabs();
        setListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag keeps the receiver from being unregistered twice, which Android rejects with an
        // exception.
        if (receiverRegistered) {
            unregisterReceiver(messageListener);
            receiverRegistered = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!receiverRegistered) {
            // Only ENTER_EDIT_MODE is received, and only while the activity is resumed. A
            // broadcast sent while paused is not seen.
            registerReceiver(messageListener, new IntentFilter("uk.fenvivel.qr.ENTER_EDIT_MODE"));
            receiverRegistered = true;
        }
    }

    protected class MessageListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Switches to edit mode whichever tab is current, and sets `editMode` for later
            // returns to tab 2.
            if (intent.getAction().equals("uk.fenvivel.qr.ENTER_EDIT_MODE")) {
                Log.d("qr", "stigao uk.fenvivel.qr.ENTER_EDIT_MODE");
                setMode(TabMode.CREATOR_EDIT_MODE);
            }
        }
    }
}
