/*
 * Shows a branded splash screen, may join a stored Wi-Fi network, then asks the server for the
 * organisation's latest app version. Depending on the answer it either moves on to the login
 * screen or forces an update. rebrand fixes the package name, login activity and organisation id,
 * and then starts checkUpdateApi. Every outcome of that request ends in goToLoginWithDelay or in
 * the update dialog from isUpdated. The update path either downloads an APK with DownloadManager
 * and polls it on a worker thread, or opens the store page; returning from either one runs
 * checkUpdateApi again, and back presses are swallowed.
 */
package in.selriren.base;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import in.selriren.base.base.SelrirenBaseActivity;
import in.selriren.base.beans.SplashResponse;
import in.selriren.base.interfaces.AlertActionListener;
import in.selriren.base.services.RetrofitBuilder;
import in.selriren.base.services.RetrofitServices;
import in.selriren.base.util.StaticConstants;
import in.selriren.base.util.Utils;

import io.fabric.sdk.android.Fabric;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends SelrirenBaseActivity implements AlertActionListener {
    /**
     * Package name handed to rebrand. It drives the organisation lookup and builds the store link
     * when the download path is not taken.
     */
    private String packageName = null;
    /**
     * Login screen opened after the splash. rebrand sets it, and it is needed before
     * goToLoginWithDelay fires.
     */
    private Class<? extends LoginActivity> customLoginActivity;
    /**
     * Organisation id sent with the version request. It stays at the int default 0 when the
     * package name matches none of the known ones.
     */
    private int org;
    /**
     * Request code for the APK installer that is started after a finished download.
     */
    private final static int SELRIREN_LAUCNHER = 30;
    /**
     * Request code for the store page; onActivityResult treats both codes the same way.
     */
    private final static int PLAY_STORE = 31;
    /**
     * Loop flag of the download poller. Each poll thread sets it to true when it starts, and it is
     * cleared once the download reports success.
     */
    private boolean downloading = true;

    /**
     * Only sets the layout and starts crash reporting. The version check waits for rebrand, which
     * supplies the organisation and login screen it needs.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_splash);
        Fabric.with(this, new Crashlytics());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // Maps the branded app's package name to its organisation id
    protected void rebrand(int resId, Class<? extends LoginActivity> loginActivityClass, String pn) {
        ((LinearLayout) findViewById(R.id.splashLayout)).setBackgroundResource(resId);
        // This must run after onCreate, because the background lookup above needs the content view
        // set there.
        packageName = pn;
        customLoginActivity = loginActivityClass;
        // pn must not be null, since equals is called on it. An unknown name leaves org at 0, and
        // the request still goes out with that id.
        if (packageName.equals("com.selriren.excel")) {
            org = 31;
        } else if (packageName.equals("com.selriren.selriren.pioneereducation")) {
            org = 3;
        } else if (packageName.equals("in.selriren.selriren.selrirenThreeL")) {
            org = 1;
        } else if (packageName.equals("com.in.selriren.bhargav")) {
            org = 5;
        } else if (packageName.equals("in.selriren.selriren.shahucollege")) {
            org = 10;
        } else if (packageName.equals("in.selriren.uniqueclasses")) {
            org = 9;
        } else if (packageName.equals("in.selriren.selriren.safehands")) {
            org = 15;
        } else if (packageName.equals("com.selriren.selriren.acetutorials")) {
            org = 13;
        } else if (packageName.equals("com.selriren.ideal")) {
            org = 42;
        } else if (packageName.equals("com.selriren.eureka")) {
            org = 41;
        } else if (packageName.equals("com.selriren.graviity")) {
            org = 36;
        } else if (packageName.equals("com.selriren.carmel")) {
            org = 37;
        } else if (packageName.equals("com.selriren.ipsolution")) {
            org = 38;
        } else if (packageName.equals("com.selriren.interactive.teaching")) {
            org = 39;
        } else if (packageName.equals("com.selriren.synapse")) {
            org = 21;
        } else if (packageName.equals("com.selriren.masterclass")) {
            org = 119;
        } else if (packageName.equals("com.selriren.omphoenix")) {
            org = 58;
        } else if (packageName.equals("com.selriren.iitjacademy")) {
            org = 44;
        } else if (packageName.equals("com.selriren.csptuition")) {
            org = 50;
        } else if (packageName.equals("com.selriren.rdclasses")) {
            org = 66;
        } else if (packageName.equals("com.selriren.unnobo")) {
            org = 78;
        } else if (packageName.equals("com.selriren.jupiter")) {
            org = 125;
        } else if (packageName.equals("com.selriren.indianolympiad")) {
            org = 75;
        } else if (packageName.equals("com.selriren.visionclassess")) {
            org = 68;
        } else if (packageName.equals("com.selriren.kotaacademy")) {
            org = 93;
        } else if (packageName.equals("com.selriren.awareakola")) {
            org = 95;
        } else if (packageName.equals("com.selriren.dalviclassess")) {
            org = 98;
        } else if (packageName.equals("com.selriren.takalkarclasses")) {
            org = 104;
        } else if (packageName.equals("com.selriren.arise")) {
            org = 122;
        } else if (packageName.equals("com.selriren.abhinavfoundation")) {
            org = 108;
        } else if (packageName.equals("com.selriren.dishaacadamy")) {
            org = 111;
        } else if (packageName.equals("com.selriren.radhasaai")) {
            org = 112;
        } else if (packageName.equals("com.selriren.wkankarclass")) {
            org = 117;
        } else if (packageName.equals("com.selriren.realacademy")) {
            org = 106;
        }
        // The lookup has to finish before this call, because checkUpdateApi reads org when it
        // builds the request.
        checkUpdateApi();
    }

    /**
     * Posts to a Handler on the calling thread's looper. After 3000 ms it opens
     * customLoginActivity and finishes the splash, so back from login does not return here. Every
     * non-update outcome of the version check ends in this method.
     */
    private void goToLoginWithDelay() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, customLoginActivity);
                startActivity(intent);
                finish();
            }
        }, 3000);
    }

    /**
     * The dialog cannot be cancelled by back or by outside taps, so the only way on is the Update
     * button. The version is printed with %s, so a server value of 8.2 reads "App V8.2 is
     * available...".
     */
    private void isUpdated(final Double version, final String url) {
        View container = LayoutInflater.from(SplashActivity.this).inflate(R.layout.alert, null);
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this, R.style.baseAlertDialog);
        builder.setView(container);
        builder.setCancelable(false);
        ((AppCompatTextView) container.findViewById(R.id.title)).setText(R.string.LatestVersion);
        ((AppCompatTextView) container.findViewById(R.id.message)).setText(String.format("App V%s is " + "available, Please click on Update button to get latest version.", version));
        final Button mOk = (Button) container.findViewById(R.id.alertOk);
        mOk.setText(R.string.Update);
        final android.support.v7.app.AlertDialog alert = builder.create();
        Utils.buildDialog(R.style.DialogAnimationAlert, alert);
        // From KitKat on, clears the window background and leaves the look to the inflated layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        alert.show();
        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
                alert.cancel();
                // The in-app download needs two things: the fixed package checked by
                // appInstalledOrNot must be installed, and the URL must not be null. Otherwise the
                // user is sent to the store page for packageName.
                if (appInstalledOrNot() && url != null) {
                    final DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    Uri uri = Uri.parse(url);
                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    // The download may use Wi-Fi or mobile data but not roaming. The file goes to
                    // the app's external Downloads folder under a fixed name.
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                    request.setAllowedOverRoaming(false);
                    request.setTitle(getResources().getString(R.string.LatestVersion));
                    request.setDestinationInExternalFilesDir(SplashActivity.this, Environment.DIRECTORY_DOWNLOADS, "MyAndroidApp.apk");
                    // This enqueue id is the only handle the poller uses to find the download
                    // again.
                    final long downloadReference = downloadManager.enqueue(request);
                    final ProgressDialog progressDialog = new ProgressDialog(SplashActivity.this);
                    progressDialog.setMessage("Updating... Please wait...");
                    progressDialog.setIndeterminate(false);
                    progressDialog.setMax(100);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    // Polls every 5 seconds off the UI thread. Progress updates and the failure
                    // paths are posted back with runOnUiThread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            downloading = true;
                            int dl_progress;
                            while (downloading) {
                                try {
                                    // Connectivity is checked after each sleep. If the network is
                                    // lost, the user gets a toast, the progress dialog closes and
                                    // the flow falls back to login instead of waiting on the
                                    // download.
                                    Thread.sleep(5000);
                                    ConnectivityManager connectivity = (ConnectivityManager) SplashActivity.this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                                    NetworkInfo activeNetwork = null;
                                    if (connectivity != null) {
                                        activeNetwork = connectivity.getActiveNetworkInfo();
                                    }
                                    boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
                                    if (!isConnected) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(SplashActivity.this, "No internet connection!", Toast.LENGTH_SHORT).show();
                                                progressDialog.dismiss();
                                                goToLoginWithDelay();
                                            }
                                        });
                                        break;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                DownloadManager.Query query = new DownloadManager.Query();
                                query.setFilterById(downloadReference);
                                Cursor cursor = downloadManager.query(query);
                                // A missing row or a failed status ends polling and moves on to
                                // login, so a broken download does not hold the splash forever.
                                if (!cursor.moveToFirst() || cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                                    cursor.close();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog.dismiss();
                                            goToLoginWithDelay();
                                        }
                                    });
                                    break;
                                }
                                int bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                                int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                                // On success the flag stops the loop after this pass. The
                                // downloaded file is handed to the package installer by its APK
                                // MIME type, and the result comes back under SELRIREN_LAUCNHER.
                                if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                                    progressDialog.dismiss();
                                    downloading = false;
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setDataAndType(downloadManager.getUriForDownloadedFile(downloadReference), "application/vnd.android.package-archive");
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivityForResult(i, SELRIREN_LAUCNHER);
                                }
                                // The values are widened to long before multiplying so large files
                                // do not overflow int. For example, 30,000,000 of 60,000,000 bytes
                                // gives 3,000,000,000 / 60,000,000 = 50. A total of 0 or below
                                // shows 0.
                                dl_progress = bytes_total > 0 ? (int) (((long) bytes_downloaded * 100L) / (long) bytes_total) : 0;
                                final int finalDl_progress = dl_progress;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.setProgress(finalDl_progress);
                                    }
                                });
                                cursor.close();
                            }
                        }
                    }).start();
                } else {
                    // The store page is opened for a result, so coming back from it triggers
                    // another version check in onActivityResult.
                    startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)), PLAY_STORE);
                }
            }
        });

    }

    /**
     * Reports whether a fixed package is present on the device; a NameNotFoundException means it
     * is not.
     */
    private boolean appInstalledOrNot() {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo("com.spring.launcher.selriren", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * First tries to join a stored Wi-Fi network when the device is not already on Wi-Fi, then
     * requests the version for org. The request is sent whether or not the Wi-Fi step connected.
     */
    private void checkUpdateApi() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            boolean isOnWifi = false;
            if (wifiManager.isWifiEnabled()) {
                ConnectivityManager connManager =
                        (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connManager != null && connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
                    isOnWifi = true;
                }

            } else {
                // Wi-Fi that was off is switched on, and the device still counts as not on Wi-Fi,
                // so the stored networks are added below.
                wifiManager.setWifiEnabled(true);
            }

            if (!isOnWifi) {
                // Each stored row becomes a network configuration. The SSID is wrapped in double
                // quotes, the form WifiConfiguration uses for plain network names.
                DBHelper mDbHelper = DBHelper.getInstance(this);
                Cursor cursor = mDbHelper.getDataForWifi();
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        String ssId = cursor.getString(cursor.getColumnIndex("wifiName"));
                        String password = cursor.getString(cursor.getColumnIndex("wifiPassword"));
                        WifiConfiguration conf = new WifiConfiguration();
                        conf.SSID = "\"" + ssId + "\"";
                        String networkSSID = ssId;
                        String networkKey = password;

                        // Scan results choose the key type. With no scan list at all, the stored
                        // password is used as a WPA key. With a list but no matching SSID, no key
                        // is set.
                        List<ScanResult> list = wifiManager.getScanResults();
                        if (list != null) {
                            // Only the first scan result matching the stored SSID decides the security setup
                            for (ScanResult result : list) {
                                if (networkSSID.equals(result.SSID)) {
                                    String capabilities = result.capabilities;
                                    // WPA and WPA2 use the password as a quoted pre-shared key.
                                    // WEP puts it in key slot 0 with key management NONE and the
                                    // WEP40 cipher, and anything else is set up as an open
                                    // network.
                                    if (capabilities.contains("WPA2") || capabilities.contains("WPA")) {
                                        conf.preSharedKey = "\"" + networkKey + "\"";
                                    } else if (capabilities.contains("WEP")) {
                                        conf.wepKeys[0] = "\"" + networkKey + "\"";
                                        conf.wepTxKeyIndex = 0;
                                        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                                        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                                    } else {
                                        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                                    }
                                    break;
                                }
                            }
                        } else {
                            conf.preSharedKey = "\"" + networkKey + "\"";
                        }
                        // Passing true to enableNetwork disables the other configured networks, so
                        // with several stored rows the last one added is the one left enabled
                        // before reconnect.
                        wifiManager.enableNetwork(wifiManager.addNetwork(conf), true);
                        wifiManager.reconnect();
                    }
                }
                Utils.closeResultSet(cursor);
            }
        }

        // The version request carries only org. Each callback branch either opens the update
        // dialog or heads to login.
        RetrofitServices mRetrofitService = RetrofitBuilder.getClient(StaticConstants.TIME_OUT_NORMAL, true).create(RetrofitServices.class);
        mRetrofitService.getVersion(org).enqueue(new Callback<SplashResponse>() {
            @Override
            public void onResponse(Call<SplashResponse> call, Response<SplashResponse> response) {
                if (response.code() == 200 && response.isSuccessful()) {
                    SplashResponse res = response.body();
                    if (res != null) {
                        Double version = res.getVersion();
                        String url = res.getUrl();
                        // The server version is compared as text with "8.1". A null version, or
                        // one whose string form is 8.1, goes to login; any other value, higher or
                        // lower, opens the update dialog. A Double of 8.10 is stored as 8.1 and
                        // also matches.
                        if (version == null || "8.1".trim().equals(version.toString().trim())) {
                            goToLoginWithDelay();
                        } else {
                            isUpdated(version, url);
                        }
                    } else {
                        goToLoginWithDelay();
                    }
                } else {
                    goToLoginWithDelay();
                }
            }

            @Override
            public void onFailure(Call<SplashResponse> call, Throwable t) {
                goToLoginWithDelay();
            }
        });
    }


    /**
     * Returning from the installer or from the store page runs the whole check again, including
     * the Wi-Fi step. If the version still differs, the update dialog comes back.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELRIREN_LAUCNHER) {
            checkUpdateApi();
        } else if (requestCode == PLAY_STORE) {
            checkUpdateApi();
        }
    }

    /**
     * An alert action restarts the same Wi-Fi and version check.
     */
    @Override
    public void onActioned() {
        checkUpdateApi();
    }

    /**
     * Left empty, so back does nothing while the splash decides where to go.
     */
    @Override
    public void onBackPressed() {

    }
}
