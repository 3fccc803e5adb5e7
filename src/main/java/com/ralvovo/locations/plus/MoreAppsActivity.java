/*
 * Shows a list of other apps in a ListView, filled by callbacks from a request started in
 * onCreate. Whichever success callback arrives first builds the shared adapter and attaches it on
 * the UI thread, and later results swap the adapter's list. The two success callbacks differ only
 * in the title and description colours they set. A failure becomes a message sent to a handler on
 * a background HandlerThread, which shows a toast and closes the activity.
 */
package com.ralvovo.locations.plus;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.widget.ListView;
import android.widget.Toast;

import badabing.lib.ServerUtilities;
import badabing.lib.Utils;
import badabing.lib.adapter.MoreAppsAdapter;
import badabing.lib.model.MoreAppsModel;

import fake.gps.location.maps.R;

import java.util.ArrayList;

public class MoreAppsActivity extends Activity {
    private ListView listViewMoreApps;
    private MoreAppsAdapter adapter = null;

    private HandlerThread workThread;
    private UpdateHandler updateHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setHomeButtonEnabled(true);
        ServerUtilities.registerWithGCM(getApplicationContext());
        setContentView(R.layout.activity_moreapp);

        // The thread must be started before getLooper is called, because getLooper only hands back
        // a looper for a running thread.
        workThread = new HandlerThread("UpdateThread", Process.THREAD_PRIORITY_BACKGROUND);
        workThread.start();

        // Messages sent to this handler are processed on the background thread, not on the main
        // thread.
        updateHandler = new UpdateHandler(MoreAppsActivity.this, workThread.getLooper());

        listViewMoreApps = (ListView) findViewById(R.id.listView1);

        // Each callback reaches the ListView only through runOnUiThread, so the view is touched on
        // the UI thread whatever thread delivers the result.
        Utils.requestMoreApps(MoreAppsActivity.this, new Utils.MoreAppsListener() {

            @Override
            public void onRefresh(final ArrayList<MoreAppsModel> moreapps) {
                // Only the first result creates the adapter; any later result goes to updateList,
                // so the ListView keeps the same adapter instance.
                if (adapter == null) {
                    adapter = Utils.getDefaultAdapter(MoreAppsActivity.this, moreapps,R.drawable.ic_launcher);
                    adapter.setColorTitle(getResources().getColor(R.color.title));
                    adapter.setColorDescription(getResources().getColor(R.color.text));
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            listViewMoreApps.setAdapter(adapter);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            adapter.updateList(moreapps);
                        }
                    });
                }
            }

            @Override
            public void onMoreApps(boolean isFromCache, final ArrayList<MoreAppsModel> moreapps) {
                if (adapter == null) {
                    adapter = Utils.getDefaultAdapter(MoreAppsActivity.this, moreapps,R.drawable.ic_launcher);
                    // Unlike onRefresh, this path passes -1 for both colours instead of the colour
                    // resources.
                    adapter.setColorTitle(-1);
                    adapter.setColorDescription(-1);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            listViewMoreApps.setAdapter(adapter);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            adapter.updateList(moreapps);
                        }
                    });
                }
            }

            @Override
            public void onError() {
                // obtainMessage takes a Message from the shared pool and binds it to this handler
                // as its target.
                Message msg = updateHandler.obtainMessage();
                msg.what = AppUtils.CODE_GET_MORE_APPS_FAILED;
                updateHandler.sendMessage(msg);
            }
        });
    }

    private class UpdateHandler extends Handler {
        private Activity context;

        public UpdateHandler(Activity context, Looper inputLooper) {
            super(inputLooper);
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            // Only the failure code is handled; messages with any other what value are ignored.
            switch (msg.what) {
                // loading the app list failed
                case AppUtils.CODE_GET_MORE_APPS_FAILED: {
                    Toast.makeText(context, getString(R.string.get_more_apps_error), Toast.LENGTH_LONG).show();
                    // The screen closes after a failure instead of staying open with an empty
                    // list.
                    context.finish();
                    break;
                }
            }
        }
    }
}
