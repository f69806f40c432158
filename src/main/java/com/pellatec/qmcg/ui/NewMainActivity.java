/*
 * Home screen whose tiles lead to ReportActivity, MarkMapFragmentActivity, MyIssueActivity,
 * SettingActivity and ManualActivity. On creation it wires the tiles and shows a toast when
 * external storage is not mounted. Only when a network is connected does it start
 * CheckNewVersionAsyncTask, which asks the service for version info in the background. If the
 * server's version code is higher than the installed one, it posts a notification leading to
 * SettingActivity. The back key asks for confirmation and then kills the app process. Tiles that
 * need a login re-read the stored user on each tap and send an empty one to LoginActivity.
 */
package com.pellatec.qmcg.ui;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.pellatec.qmcg.R;
import com.pellatec.qmcg.client.UserServiceClient;
import com.pellatec.qmcg.data.VersionInfo;

public class NewMainActivity extends BaseActivity {

    LinearLayout mLayoutStat;
    LinearLayout mLayoutComplain;
    LinearLayout mLayoutNear;
    LinearLayout mLayoutMore;
    LinearLayout mLayoutService;
    LinearLayout mLayoutBottom;
    AlertDialog Dialog;
    /**
     * Cached from preferences in initComponents. The listener re-reads user on each tap, so a
     * login made after startup is picked up.
     */
    String user = "";
    String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_new_mianpage);
        initComponents();

        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // Shown as a toast only; onCreate goes on to the network check either way.
            Toast.makeText(
                    getApplicationContext(),
                    "没有检测到手机中的SD卡,程序即將退出",
                    Toast.LENGTH_LONG).show();
        }

        // The version check is skipped when offline, so no request is made without a connection.
        if (!isConnectNet()) {
            Toast.makeText(NewMainActivity.this, "和网络断开连接，获取数据失败",
                    Toast.LENGTH_SHORT).show();
        }
        else {
            new CheckNewVersionAsyncTask().execute();
        }
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // R.id.setting opens SettingActivity. The item is not added in this class's
        // onCreateOptionsMenu, which only defers to super.
        if (item.getItemId() == R.id.setting) {
            Intent intent = new Intent(this, SettingActivity.class);
            startActivity(intent);
        }
        // Returns true for every item, so super never handles any selection, home included.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Reads user and url from pref and binds the tile views. It must run after setContentView,
     * since it looks the views up in that layout.
     */
    public void initComponents() {
        LayoutListener l = new LayoutListener();
        user = pref.getString("user", "");
        url = pref.getString("url_service_base", "");
        this.mLayoutStat = (LinearLayout) findViewById(R.id.new_layout_stat);
        this.mLayoutNear = (LinearLayout) findViewById(R.id.new_layout_nearby);
        this.mLayoutComplain = (LinearLayout) findViewById(R.id.new_layout_map);
        this.mLayoutService = (LinearLayout) findViewById(R.id.layout_icon);
        this.mLayoutMore = (LinearLayout) findViewById(R.id.new_layout_more);
        this.mLayoutStat.setOnClickListener(l);
        this.mLayoutNear.setOnClickListener(l);
        this.mLayoutComplain.setOnClickListener(l);
        this.mLayoutMore.setOnClickListener(l);
        // This tile gets its own listener that opens ManualActivity, instead of the shared
        // LayoutListener.
        mLayoutService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(NewMainActivity.this,
                        ManualActivity.class);
                startActivity(intent);
            }

        });
        this.mLayoutBottom = (LinearLayout) findViewById(R.id.layout_mainpage_bottom);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screens 1280 pixels or taller get 40 pixels of raw top padding on the bottom bar.
        if (dm.heightPixels >= 1280) {
            mLayoutBottom.setPadding(0, 40, 0, 0);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and opens the exit dialog instead of closing the activity. Other
        // keys go to the default handling.
        boolean ret = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                confirmExit();
                ret = true;
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * 确认退出系统对话框
     */
    private void confirmExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("退出");
        builder.setMessage("确认退出系统?");
        builder.setPositiveButton(R.string.string_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Ends the whole app process at once rather than finishing activities.
                        // Cancel simply dismisses the dialog.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
        builder.setNegativeButton(R.string.string_cancel, null);
        builder.show();
    }

    /**
     * True only when there is an active network and it reports connected. No active network counts
     * as offline.
     */
    public boolean isConnectNet() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null) {
            if (info.isConnected()) {
                return true;
            } else {
                return false;
            }
        } else
            return false;
    }

    public class LayoutListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_icon:
                    Intent intentIcon = new Intent(NewMainActivity.this,
                            ManualActivity.class);
                    startActivity(intentIcon);
                case R.id.new_layout_stat:
                    // Read again here so the choice between LoginActivity and ReportActivity
                    // follows the current login state. An empty user name means not logged in.
                    user = pref.getString("user", "");
                    if (user.equals("")) {
                        Intent intent = new Intent(NewMainActivity.this,
                                LoginActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(NewMainActivity.this,
                                ReportActivity.class);
                        startActivity(intent);
                    }

                    break;
                case R.id.new_layout_nearby:
                    Intent mark = new Intent(NewMainActivity.this,
                            MarkMapFragmentActivity.class);
                    startActivity(mark);
                    break;
                case R.id.new_layout_map:
                    user = pref.getString("user", "");
                    if (user.equals("")) {
                        Intent intent = new Intent(NewMainActivity.this,
                                LoginActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intentIssue = new Intent(NewMainActivity.this,
                                MyIssueActivity.class);
                        intentIssue.putExtra("currentitem", 0);
                        startActivity(intentIssue);
                    }
                    break;
                case R.id.new_layout_more:
                    Intent intent = new Intent(NewMainActivity.this,
                            SettingActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs the version query on a background thread and handles the result on the UI thread in
     * onPostExecute.
     */
    protected class CheckNewVersionAsyncTask extends
            AsyncTask<String, Integer, VersionInfo> {
        @Override
        protected VersionInfo doInBackground(String... params) {
            String baseUrl = pref.getString("url_service_base", "");
            UserServiceClient client = new UserServiceClient(baseUrl);
            VersionInfo versionInfo = null;
            // Any exception from the client is printed and yields null, which onPostExecute treats
            // as nothing to report.
            try {
                versionInfo = client.checkNewVersion();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return versionInfo;
        }

        @Override
        protected void onPostExecute(VersionInfo result) {
            super.onPostExecute(result);
            if (result != null) {
                // Stays 0 if the package lookup fails, so in that case any positive server version
                // code triggers the notification.
                int versionCode = 0;
                try {
                    versionCode = getPackageManager().getPackageInfo(
                            getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // For example, with version 5 installed, a server code of 6 posts the
                // notification, while 5 or lower posts nothing.
                if (result.versionCode > versionCode) {
                    Notification.Builder builder = new Notification.Builder(
                            getApplicationContext());
                    builder.setAutoCancel(true);
                    // 点击后，状态栏中通知自动消失
                    builder.setDefaults(Notification.DEFAULT_ALL);
                    // 设置种种默认的设置
                    builder.setSmallIcon(R.drawable.ic_app);
                    builder.setContentTitle("检测到新版本，点击下载");
                    builder.setContentText("全民城管");

                    // Tapping the notification opens SettingActivity with download set to true and
                    // the server's URL under downloadurl.
                    Intent intent = new Intent();
                    intent.setClass(
                            NewMainActivity.this.getApplicationContext(),
                            SettingActivity.class);// 通知请求携带的意图
                    intent.putExtra("download", true);
                    intent.putExtra("downloadurl", result.url);
                    // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
                    PendingIntent pi = PendingIntent.getActivity(
                            getApplicationContext(), 0, intent,
                            PendingIntent.FLAG_ONE_SHOT);
                    builder.setContentIntent(pi);
                    NotificationManager nm = (NotificationManager) NewMainActivity.this.getSystemService(NOTIFICATION_SERVICE);
                    // The fixed id 100 means a later update notification replaces this one instead
                    // of adding another.
                    nm.notify(100, builder.getNotification());
                }
            }
        }
    }

}
