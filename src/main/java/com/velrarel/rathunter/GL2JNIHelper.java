/*
 * Static bridge that native code calls to reach Android services: AdMob banner, interstitial and
 * rewarded ads, web views, file download, network checks, text rendering, toasts, and intents for
 * sharing, mail, browsing and store rating. Every method reaches the activity through one weak
 * reference, so setActivity must run before any other call. Ad methods follow the order create,
 * request, then show. Results arrive later through GL2JNILib.nativeOnOSEvent with a string id, an
 * optional detail string and a code of 0. Ad objects live in static fields shared by all calls;
 * setActivity clears them and onDestroy releases them.
 */
package com.velrarel.rathunter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

// Some Helper functions defined in java

public class GL2JNIHelper {
    /**
     * Weak so the helper does not keep a finished activity alive; each method dereferences get()
     * without a null check, so calls are only valid while the activity exists.
     */
    private static WeakReference<GL2JNIActivity> mActivity;
    private static InterstitialAd mInterstitialAd;
    private static AdView mBannerAd;
    private static RewardedVideoAd mRewardAd;
    /**
     * Banner pixel size packed as width in the high 16 bits and height in the low 16 bits,
     * computed once in setActivity.
     */
    private static int mBannerSize;
    private static String mRewardAdUnitId;

    /**
     * Builds the banner on the application context, attaches it at the top-left of the activity
     * content and starts it hidden; load results go to native code as admob.banner events. Must
     * run before the other banner calls, which use mBannerAd without a null check.
     */
    public static void adMobBannerCreate(String id) {
        Context aContext = mActivity.get().getApplicationContext();

        mBannerAd = new AdView(aContext);
        mBannerAd.setAdUnitId(id);
        mBannerAd.setAdSize(AdSize.BANNER);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
        mActivity.get().addContentView(mBannerAd, lp);

        mBannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                GL2JNILib.nativeOnOSEvent("admob.banner.load.ok", "", 0);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load hides the banner again so no empty slot stays on screen; the error
                // code is sent as a decimal string, e.g. 3 becomes "3".
                GL2JNIHelper.getBannerAd().setVisibility(View.GONE);
                GL2JNILib.nativeOnOSEvent("admob.banner.load.failed", String.format("%d", errorCode), 0);
            }

            @Override
            public void onAdClosed() {
                GL2JNILib.nativeOnOSEvent("admob.banner.closed", "", 0);
            }
        });

        mBannerAd.setVisibility(View.GONE); // at first hide the banner.
    }

    public static int adMobBannerGetSize() {
        return mBannerSize;
    }

    /**
     * Only starts loading; visibility is unchanged until adMobBannerShow is called.
     */
    public static void adMobBannerRequest() {
        mBannerAd.loadAd(GL2JNIHelper.makeAdRequest());
    }

    /**
     * setX and setY place the view in pixels within its parent, overriding the top-left gravity
     * used at creation.
     */
    public static void adMobBannerSetPos(float x, float y) {
        mBannerAd.setX(x);
        mBannerAd.setY(y);
    }

    public static void adMobBannerShow(boolean show) {
        if (show) {
            mBannerAd.setBackgroundColor(Color.TRANSPARENT);
            mBannerAd.setVisibility(View.VISIBLE);
        } else
            mBannerAd.setVisibility(View.GONE);
    }

    /**
     * Unlike the banner, the interstitial is built on the activity itself; only load, failure and
     * close are reported, and the other callbacks are left empty.
     */
    public static void adMobInterstitialCreate(String id) {
        mInterstitialAd = new InterstitialAd(mActivity.get());
        mInterstitialAd.setAdUnitId(id);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                GL2JNILib.nativeOnOSEvent("admob.fullscreen.load.ok", "", 0);
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                GL2JNILib.nativeOnOSEvent("admob.fullscreen.load.failed", String.format("%d", errorCode), 0);
            }
            @Override
            public void onAdOpened() {
            }
            @Override
            public void onAdClosed() {
                GL2JNILib.nativeOnOSEvent("admob.fullscreen.closed", "", 0);
            }
            @Override
            public void onAdLeftApplication() {
            }
            @Override
            public void onAdClicked() {
            }
        });
    }

    public static void adMobInterstitialRequest() {
        mInterstitialAd.loadAd(GL2JNIHelper.makeAdRequest());
    }

    /**
     * Native code hears back either way: a close event after the ad is shown, or present.failed at
     * once when nothing has loaded yet.
     */
    public static void adMobInterstitialShow() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            GL2JNILib.nativeOnOSEvent("admob.fullscreen.present.failed", "", 0);
        }
    }

    /**
     * Uses the shared rewarded-video instance from MobileAds; the ad unit id is given per request
     * in adMobRewardRequest rather than here.
     */
    public static void adMobRewardCreate() {
        mRewardAd = MobileAds.getRewardedVideoAdInstance(mActivity.get());

        mRewardAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            public void onRewarded(RewardItem reward) {
                GL2JNILib.nativeOnOSEvent("admob.reward.rewarded", "", 0);
            }
            public void onRewardedVideoAdClosed() {
                GL2JNILib.nativeOnOSEvent("admob.reward.closed", "", 0);
            }
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                GL2JNILib.nativeOnOSEvent("admob.reward.load.failed", String.format("%d", errorCode), 0);
            }
            public void onRewardedVideoAdLeftApplication() {}
            public void onRewardedVideoAdLoaded() {
                GL2JNILib.nativeOnOSEvent("admob.reward.load.ok", "", 0);
            }
            public void onRewardedVideoAdOpened() {}
            public void onRewardedVideoStarted() {}
        });

    }

    public static void adMobRewardRequest(String id) {
        mRewardAd.loadAd(id, GL2JNIHelper.makeAdRequest());
    }

    /**
     * Does nothing when no ad has loaded; unlike the interstitial, no failure event is sent.
     */
    public static void adMobRewardShow() {
        if (mRewardAd.isLoaded()) {
            mRewardAd.show();
        }
    }

    /**
     * Loads the URL right away and adds the view to the activity's UI root; the helper keeps no
     * reference to it, so nothing here removes it later.
     */
    public static void addWebView(int width, int height, String URLString){
         GL2JNIActivity activity = mActivity.get();

         WebView myWebView = new WebView(activity.getApplicationContext());
         myWebView.loadUrl(URLString);
 
         // A size of 0 means fill the parent
         if (width==0) width=FrameLayout.LayoutParams.MATCH_PARENT;
         if (height==0) height=FrameLayout.LayoutParams.MATCH_PARENT;
         FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
         // Bottom gravity anchors a partial-height view to the bottom edge of the root.
         params.gravity = Gravity.BOTTOM;
         myWebView.setLayoutParams(params);
         activity.getUIRoot().addView(myWebView);
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline and rounds; for example, 24 dp at 480 dpi
     * gives 24 * 3 = 72 px.
     */
    static int convertDpToPixel(float dp) {
        Resources resources = Resources.getSystem();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return Math.round(px);
    }

    /**
     * Downloads synchronously on the calling thread and returns 1 on success, 0 on any failure.
     * The timeout is applied separately to connecting and to each read.
     */
    public static int downloadFile(String fromURL, String toFile, int timeOutInMs) {
        try {
            URL u = new URL(fromURL);
            HttpURLConnection c = (HttpURLConnection) u.openConnection();
            c.setRequestMethod("GET");
            c.setDoOutput(false);
            c.setConnectTimeout(timeOutInMs);
            c.setReadTimeout(timeOutInMs);
            c.connect();
            FileOutputStream f = null;
            try {
                f = new FileOutputStream(toFile);
                InputStream in = c.getInputStream();
                byte[] buffer = new byte[16 * 1024];
                int len1 = 0;
                // Copies in 16 KB chunks until read signals end of stream.
                while ((len1 = in.read(buffer)) > 0) {
                    f.write(buffer, 0, len1);
                }
            } finally {
                if (f != null) {
                    f.close();
                }
                // Releases the connection and its input stream.
                c.disconnect();
            }
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns the ConnectivityManager type of the active connected network, or -1 when none is
     * connected; Wi-Fi gives TYPE_WIFI (1) and mobile data gives TYPE_MOBILE (0).
     */
    public static int getActiveConnectionType() {
        int networkType = -1;

        ConnectivityManager connManager = (ConnectivityManager) mActivity.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            networkType = networkInfo.getType();
        }

        return networkType;
    }

    public static AdView getBannerAd() {
        return mBannerAd;
    }

    public static RewardedVideoAd getRewardAd() { return mRewardAd; }

    // Returns the status bar height packed into both 32-bit halves, or 0 if no inset is needed.
    public static long getSafeArea() {
        long packedInset = 0;
        int statusBarHeight = 0, resourceId;
        // Only checked on API 27 and above; older versions always report no inset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            resourceId = mActivity.get().getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = mActivity.get().getResources().getDimensionPixelSize(resourceId);
            }
            
            // Example: an 84 px status bar gives 84 in the high word and 84 in the low bits.
            packedInset = (((long)statusBarHeight << 32) & 0xffffffff00000000L) | ((long)statusBarHeight & 0xfffffff);
            // A status bar taller than 24 dp returns the inset at once; at 480 dpi the limit is 72
            // px, so an 84 px bar qualifies.
            if (statusBarHeight > convertDpToPixel(24)) {
                return packedInset;
            }

            Point outSize = new Point();
            mActivity.get().getWindowManager().getDefaultDisplay().getRealSize(outSize);
            // Tall screens in either orientation still get the inset: 1080x2280 gives 0.47, below
            // 5/9.5 (about 0.526), while 1080x1920 gives 0.5625 and returns 0.
            float aspectRatio = (float)outSize.x / outSize.y;
            if (aspectRatio > 9.5f / 5.0f || aspectRatio < 5.0f / 9.5f) {
                return packedInset;
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Each request registers the listed devices as test devices, so those devices receive test ads
     * instead of live ones.
     */
    static AdRequest makeAdRequest() {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device.
        return new AdRequest.Builder()
                .addTestDevice("53A075E7E803823AFC70437C19CA2984")
                .addTestDevice("D47CD58678C1A0B46ABB4983D5B5717C")
                .build();
    }

    /**
     * With no connected network it reports Ping.failed for taskID right away; otherwise
     * AsyncTaskPing is set up with the same values and run asynchronously.
     */
    public static void makePing(String ipAddress, String taskID, int timeOutMs) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) mActivity.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if (!isConnected) {
            GL2JNILib.nativeOnOSEvent("Ping.failed", taskID, 0);
            return;
        }

        AsyncTaskPing aTask = new AsyncTaskPing();
        aTask.setup(taskID, ipAddress, timeOutMs);
        aTask.execute();
    }

    /**
     * Renders a single line of white text onto a transparent bitmap and sends it to native code as
     * a Base64 PNG. An empty string gives a width of 0, which Bitmap.createBitmap rejects with an
     * exception.
     */
    public static void memoryRenderText(String text, float fontSize, float maxWidth) {
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(fontSize);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.LEFT);
        float baseline = -textPaint.ascent(); // ascent() is negative
        int width = (int) (textPaint.measureText(text) + 0.5f); // round
        // Text wider than maxWidth is clipped at the right edge, not wrapped or scaled.
        width = (width > maxWidth) ?  (int) maxWidth : width;
        // Height covers ascent plus descent with rounding; for example, ascent -28 and descent 7
        // give (int)(35.5) = 35 px.
        int height = (int) (baseline + textPaint.descent() + 0.5f);
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawText(text, 0, baseline, textPaint);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG keeps the alpha channel, and the quality value is ignored for this lossless format.
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        // NO_WRAP produces one unbroken line of Base64 for the event payload.
        String imageEncoded = Base64.encodeToString(b,Base64.NO_WRAP);

        // The pixels are released before the callback because only the encoded bytes are needed
        // from here on.
        image.recycle();
        GL2JNILib.nativeOnOSEvent("os.memoryrendertext.done", imageEncoded, 0);
    }

    /**
     * Destroys the banner and the rewarded ad, but only drops the interstitial reference. The null
     * checks let this run even when some ads were never created.
     */
    public static void onDestroy() {
        if (mBannerAd != null) {
            mBannerAd.destroy();
            mBannerAd = null;
        }

        if (mRewardAd != null) {
            mRewardAd.destroy();
            mRewardAd = null;
        }

        if (mInterstitialAd != null) {
            mInterstitialAd = null;
        }
    }

    public static void onRenderFirstFrame()
    {
        // Switches the GL view's background to transparent once the first frame has been rendered.
        mActivity.get().getGLView().setBackgroundColor(Color.TRANSPARENT);
        Log.w("VelraRelJava", "onRenderFirstFrame done <---");
    }

    /**
     * Builds a file URI from the raw path with the caller's MIME type; nothing here catches
     * ActivityNotFoundException if no app can view it.
     */
    public static void openImage(String filename, String type) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        final File f = new File(filename);
        intent.setDataAndType(Uri.fromFile(f), type);
        mActivity.get().startActivity(intent);
    }

    /**
     * The subject parameter becomes the chooser title and the title parameter becomes the mail
     * subject; the recipient goes in EXTRA_EMAIL because the mailto URI has no address.
     */
    public static void openMailComposer(String subject, String email, String title, String text) {
        final Intent emailIntent = new Intent(Intent.ACTION_VIEW);
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {email});
        
        emailIntent.setData(Uri.parse("mailto:?subject=" + Uri.encode(title) + "&body=" + Uri.encode(text)));
        mActivity.get().startActivity(Intent.createChooser(emailIntent, subject));
    }

    public static void openURL(String url) {
        final Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(url));
        mActivity.get().startActivity(browserIntent);
    }

    /**
     * Tries the store app's market scheme first and falls back to the web store page when no
     * activity handles it.
     */
    public static void rateMe(String appId) {
        Uri uri = Uri.parse("market://details?id=" + appId);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // To count with Play market backstack, After pressing back button,
        // to taken back to our application, we need to add following flags to intent.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            mActivity.get().startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            mActivity.get().startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appId)));
        }
    }

    /**
     * fp is handed back unchanged to native code from the UI thread, so native code gets a
     * callback on that thread.
     */
    public static void requestRunOnUiThread(final long fp)
    {
        mActivity.get().runOnUiThread(new Runnable() {
            public void run() {
                GL2JNILib.nativeRunOnUiThread(fp);
            }
        });
    }

    /**
     * Must be the first call: stores the activity, clears any ad objects from a previous activity
     * without destroying them, initializes MobileAds and precomputes the banner size.
     */
    public static void setActivity(GL2JNIActivity anActivity) {
        mActivity = new WeakReference<GL2JNIActivity>(anActivity);
        mInterstitialAd = null;
        mBannerAd = null;
        mRewardAd = null;
        MobileAds.initialize(mActivity.get(), "ADMOB_APP_ID");
        // Width in the high 16 bits, height in the low 16 bits
        mBannerSize = AdSize.BANNER.getWidthInPixels(mActivity.get()) << 16;
        // Example: a 320x50 dp banner at 3x density is 960x150 px, packed as 960 << 16 | 150 =
        // 62914710.
        mBannerSize |= AdSize.BANNER.getHeightInPixels(mActivity.get());
    }

    /**
     * Shares a file given relative to the app's cache directory through a FileProvider content URI
     * under the package's authority, with a chooser titled by title.
     */
    public static void shareImageFile(String title, String subject, String path)
    {
        Context aContext = mActivity.get().getApplicationContext();
        File sharePath = new File(aContext.getCacheDir(), path);
        final Uri contentUri = FileProvider.getUriForFile(aContext, "com.velrarel.rathunter", sharePath);

        if (contentUri != null) {
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // On KitKat and earlier, read access is granted to each package that can receive
                // the share intent, in addition to the flag on the intent.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    List<ResolveInfo> resInfoList = aContext.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        aContext.grantUriPermission(packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }

                // Provide read access to content URI
                shareIntent.setDataAndType(contentUri, aContext.getContentResolver().getType(contentUri));
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mActivity.get().startActivity(Intent.createChooser(shareIntent, title));
            } catch (Exception e) {
                // Failures are only logged; the caller gets no event.
                Log.i("VelraRelJava", "shareImageFile - exception" + e.getMessage());
            }
        }
    }

    /**
     * In HTML mode the text is converted with Html.fromHtml into styled text; otherwise it is sent
     * as plain text. msg becomes the chooser title.
     */
    public static void shareText(String msg, String selText, boolean htmlText) {
        Intent share = new Intent(Intent.ACTION_SEND);
        if (htmlText) {
            share.setType("text/html");
            share.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(selText));
        } else {
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, selText);
        }

        mActivity.get().startActivity(Intent.createChooser(share, msg));
    }

    /**
     * Any positive duration gives a long toast and zero or less a short one; verticalOffset is in
     * pixels from the top, and both colors are ARGB ints.
     */
    public static void showToast(String text, int duration, int verticalOffset, int backColor, int foreColor) {
        // Generate the view.
        Toast toast = Toast.makeText(mActivity.get().getApplicationContext(), text, (duration > 0) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, verticalOffset);

        // Change the text color.
        View view = toast.getView();
        view.setBackgroundColor(backColor);
        // Relies on the default toast layout having a TextView with id android.R.id.message.
        TextView textInToast = view.findViewById(android.R.id.message);
        textInToast.setTextColor(foreColor);

        toast.show();
    }
}
