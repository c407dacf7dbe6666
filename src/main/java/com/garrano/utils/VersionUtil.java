/*
 * Checks this app's version against brand-specific version entries held by WebCMSDataManager and,
 * when the app is older, offers an update in a custom dialog. Accepting the update either opens a
 * Play Store URL or downloads the APK with DownloadManager. A completion receiver then launches
 * the installer, but only if the APK's package name and signatures match the installed app. The
 * flow shares static state: updateViaURL sets downloadManager, mProgressBar and the enqueued
 * download id, and the receiver reads them once the download finishes.
 */
package com.garrano.utils;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garrano.api.data.VersionVariant;
import com.garrano.api.datamanager.WebCMSDataManager;
import com.talrimex.mytv.R;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

public class VersionUtil {
    /**
     * Dialog last built by showUpdateVersionDialog; it is static so the No button's listener can
     * dismiss it.
     */
    public static Dialog popup;
    Context mContext;

    /**
     * Download id written on the worker thread in updateViaURL and read by the receiver; it holds
     * only the most recent enqueue.
     */
    private static long enqueue;
    static Class cl = VersionUtil.class;



    /**
     * Shown while a download runs; dismissed by the receiver or by the enqueue-failure handler.
     */
    static ProgressDialog mProgressBar;
    static DownloadManager downloadManager;

    /**
     * Registered once per download in updateViaURL; it unregisters itself after handling one
     * completion broadcast.
     */
    static BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                if (mProgressBar != null) mProgressBar.dismiss();
                DownloadManager.Query query = new DownloadManager.Query();
                // Looks up this class's own download by its stored id, not by the id carried in
                // the broadcast.
                query.setFilterById(enqueue);
                Cursor c = downloadManager.query(query);
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    String filename = null;
                    if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                        filename = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)).replaceFirst("file://", "");
                    }
                    // Failed downloads and APKs whose package or signatures differ from the
                    // installed app both fall through to the error toast.
                    if (filename != null && isSignedLikeInstalledApp(context, filename)) {

                        // Launch the package installer for the downloaded APK
                        Intent intent1 = new Intent(Intent.ACTION_VIEW);
                        intent1.setDataAndType(Uri.fromFile(new File(filename)), "application/vnd.android.package-archive");
                        // NEW_TASK is required because the receiver's context need not be an
                        // Activity.
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent1);
                    } else {
                        try {
                            Toast.makeText(context, R.string.update_error, Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                c.close();
                context.unregisterReceiver(this);
            }
        }
    };

    /**
     * Reads the archive's signatures and rejects it if it cannot be parsed or its package name
     * differs. It then requires a non-empty signature array equal, in order, to the installed
     * package's array; any exception gives false.
     */
    private static boolean isSignedLikeInstalledApp(Context context, String apkPath) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null || !context.getPackageName().equals(archive.packageName)) return false;
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Routes on the lowercased host: the Play Store host opens in a viewer, a host containing
     * "staging.example" triggers a download, and any other host, or a URL without one, does
     * nothing.
     */
    public static void updateViaURL(final Context mContext, final String url) {
        Log.d("PSL", "VersionUtil updateViaURL url:" + url);

        String host = Uri.parse(url).getHost();
        if (host == null) return;
        host = host.toLowerCase(Locale.ENGLISH);

        if (host.equals("play.google.com")) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            mContext.startActivity(browserIntent);
        } else if (host.contains("staging.example")) {

            mProgressBar = ProgressDialog.show(mContext, "", mContext.getString(R.string.updating));
            // Not cancelable, so the dialog stays up until the receiver or the failure handler
            // dismisses it.
            mProgressBar.setCancelable(false);
            mProgressBar.show();

            downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);

            // Enqueuing runs off the calling thread; failures post back to the main looper because
            // dialogs and toasts must be touched there.
            Thread serviceThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Takes the last path segment, so ".../files/app-2.1.apk" gives
                        // "app-2.1.apk", used as both the description and the destination name.
                        String filename = url.substring(url.lastIndexOf("/") + 1, url.length());
                        Uri uri = Uri.parse(url);

                        File file = Environment.getExternalStoragePublicDirectory("/ttmcache/");
                        // Creates the public cache directory before the request names it as the
                        // destination.
                        file.mkdirs();

                        DownloadManager.Request request = new DownloadManager.Request(uri);
                        enqueue = downloadManager.enqueue(request
                                .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                                .setAllowedOverRoaming(false).setTitle("TTM")
                                .setDescription(filename)
                                .setDestinationInExternalPublicDir("/ttmcache/", filename));
                    } catch (Exception e) {
                        Log.e("PSL", "VersionUtil download enqueue failed", e);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgressBar != null) mProgressBar.dismiss();
                                // Removes the registration made below, since no completion
                                // broadcast will arrive for a failed enqueue.
                                mContext.unregisterReceiver(receiver);
                                Toast.makeText(mContext, R.string.update_error, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            });
            serviceThread.start();
            mContext.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        }
    }

    /**
     * Returns quietly when no variants are loaded. It picks the first variant whose trimmed brand
     * matches Util.getBrand ignoring case, and shows the dialog only when the app version compares
     * lower. The mandatory field must parse as an int.
     */
    public static void checkVersion(final Context mContext) {

        WebCMSDataManager webCmsDataManager = WebCMSDataManager.getInstance();
        if (webCmsDataManager.versionVariants == null) return;

        VersionVariant versionUpdate = null;

        String currentApkVersion = Constant.APP_VERSION;

        if (currentApkVersion.contains(" ")) {
            // Keeps only the text before the first space, so "2.3.1 beta" becomes "2.3.1" and
            // compareVersion sees only dotted numbers.
            currentApkVersion = currentApkVersion.substring(0, currentApkVersion.indexOf(" "));
        }
        String brand;

        for (VersionVariant vv : webCmsDataManager.versionVariants) {
            brand = vv.getBrand().trim().toLowerCase(Locale.ENGLISH);

            if (brand.equalsIgnoreCase(Util.getBrand())) {
                versionUpdate = vv;
                break;
            }
        }
        if (versionUpdate != null) {
            int versionCompareValue = compareVersion(currentApkVersion, versionUpdate.getVersion().trim());
            if (versionCompareValue < 0) {
                showUpdateVersionDialog(mContext, versionUpdate.getUrl(), Integer.parseInt(versionUpdate.getMandatory()));
            }
        }
    }


    private static int compareVersion(String versionApp, String versionUpdate) {
        String[] arrSubCmsVersion = versionUpdate.split("\\.");
        String[] arrSubAppVersion = versionApp.split("\\.");

        // Versions may have different numbers of parts; the sums decide on the remaining parts
        int sumSubCmsVersion = 0;
        int sumSubAppVersion = 0;
        for (String element : arrSubCmsVersion) {
            sumSubCmsVersion += Integer.parseInt(element);
        }
        for (String element : arrSubAppVersion) {
            sumSubAppVersion += Integer.parseInt(element);
        }

        int len = Math.min(arrSubAppVersion.length, arrSubCmsVersion.length);
        for (int i = 0; i < len; i++) {
            if (Integer.parseInt(arrSubAppVersion[i]) > Integer.parseInt(arrSubCmsVersion[i])) {
                return 1;
            } else if (Integer.parseInt(arrSubCmsVersion[i]) > Integer.parseInt(arrSubAppVersion[i])) {
                return -1;
            } else {
                sumSubCmsVersion -= Integer.parseInt(arrSubCmsVersion[i]);
                sumSubAppVersion -= Integer.parseInt(arrSubAppVersion[i]);
            }
        }
        if (sumSubAppVersion > 0) {
            return 1;
        } else if (sumSubCmsVersion > 0) {
            return -1;
        } else {
            return 0;
        }
    }


    /**
     * Builds a non-cancelable dialog whose positive button starts updateViaURL without dismissing
     * the dialog. In the mandatory case no listener here dismisses it.
     */
    private static void showUpdateVersionDialog( final Context mContext, final String url, int mandatory) {
        // A mandatory update gets OK alone; an optional one gets Yes and No.
        int countButton = mandatory == 1 ? 1 : 2;

        popup = new Dialog(mContext);
        popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popup.setContentView(R.layout.custom_popup);
        popup.getWindow().setBackgroundDrawableResource(R.drawable.white_background_with_corner);

        popup.setCancelable(false);
        popup.setCanceledOnTouchOutside(false);

        TextView header_tv = (TextView) popup.findViewById(R.id.header_tv);
        TextView content_tv = (TextView) popup.findViewById(R.id.message_tv);
        // In the layout, button_2 acts as the positive button and button_1 as the negative one.
        Button positiveButton = (Button) popup.findViewById(R.id.button_2);
        Button negativeButton = (Button) popup.findViewById(R.id.button_1);

        header_tv.setVisibility(View.GONE);
        // The message is parsed as HTML so markup in the string resource renders.
        content_tv.setText(Html.fromHtml(mContext.getResources().getString(R.string.new_ver_mess)));
        positiveButton.setText(mContext.getResources().getString(countButton == 1 ? R.string.ok : R.string.yes));
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateViaURL(mContext, url);
            }
        });
        if (countButton > 1) {
            negativeButton.setText(mContext.getResources().getString(R.string.no));
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses through the static field; this path exists only for optional
                    // updates.
                    popup.dismiss();
                }
            });
        } else {
            negativeButton.setVisibility(View.GONE);
        }

        popup.show();
    }
}
