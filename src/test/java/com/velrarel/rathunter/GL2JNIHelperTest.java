/*
 * Robolectric tests of GL2JNIHelper's static services: banner, interstitial and rewarded ads, a
 * web view, HTTP download and ping, connection type, text rendering, the safe area, view and share
 * intents, toasts, UI-thread callbacks and teardown. startActivity launches a fresh GL2JNIActivity
 * before each test and empties the shared call list, and the helper's effects are read back from
 * that activity: its content view, UI root and started intents. Results the helper reports to the
 * engine appear as recorded "nativeOnOSEvent id what code" lines, read with lastEvent. Work the
 * helper posts to the main looper, such as ad load answers and UI-thread requests, runs only when
 * idle() drains the looper, so these tests call, then idle, then assert.
 */
package com.velrarel.rathunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;
import com.velrarel.rathunter.stubs.ShadowGL2JNILib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GL2JNIHelperTest {
    /**
     * Same static list the shadow appends to, shared by all tests.
     */
    List<String> calls = ShadowGL2JNILib.sCalls;
    ActivityController<GL2JNIActivity> controller;
    GL2JNIActivity activity;

    @Before
    public void startActivity() {
        controller = Robolectric.buildActivity(GL2JNIActivity.class).setup();
        activity = controller.get();
        // Cleared after setup so launch calls are not mistaken for helper events.
        calls.clear();
    }

    static void idle() {
        // Runs the tasks queued on the main looper so far; before this, posted answers have not
        // happened.
        shadowOf(Looper.getMainLooper()).idle();
    }

    String lastEvent() {
        // Throws IndexOutOfBoundsException when nothing was recorded, which fails the test.
        return calls.get(calls.size() - 1);
    }

    Intent nextStarted() {
        // Robolectric hands out each started intent once, so successive calls return successive
        // starts.
        return shadowOf(activity).getNextStartedActivity();
    }

    void setConnection(NetworkInfo info) {
        // Passing null leaves no active network.
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(info);
    }

    @Test
    public void bannerLoadsShowsMovesAndReportsItsSize() {
        // The banner goes straight into the content view, not the UI root, pinned top-left and
        // hidden until shown.
        GL2JNIHelper.adMobBannerCreate("banner-unit");
        AdView banner = GL2JNIHelper.getBannerAd();
        assertEquals(banner.getParent(), activity.findViewById(android.R.id.content));
        assertEquals(Gravity.TOP | Gravity.LEFT, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals(View.GONE, banner.getVisibility());
        GL2JNIHelper.adMobBannerRequest();
        idle();
        // The empty "what" argument prints as nothing, hence two spaces before the code 0.
        assertEquals("nativeOnOSEvent admob.banner.load.ok  0", lastEvent());

        GL2JNIHelper.adMobBannerShow(true);
        assertEquals(View.VISIBLE, banner.getVisibility());
        GL2JNIHelper.adMobBannerSetPos(12f, 34f);
        assertEquals(12f, banner.getX(), 0f);
        assertEquals(34f, banner.getY(), 0f);
        GL2JNIHelper.adMobBannerShow(false);
        assertEquals(View.GONE, banner.getVisibility());

        float density = activity.getResources().getDisplayMetrics().density;
        // Width sits in the high 16 bits and height in the low 16: at density 1, 320 << 16 | 50 =
        // 20971570.
        assertEquals(Math.round(320 * density) << 16 | Math.round(50 * density), GL2JNIHelper.adMobBannerGetSize());

        // An empty ad unit id makes the load fail with error code 1, which is reported in the
        // "what" field; the banner is expected to hide again even though it was made visible.
        GL2JNIHelper.adMobBannerCreate("");
        GL2JNIHelper.getBannerAd().setVisibility(View.VISIBLE);
        GL2JNIHelper.adMobBannerRequest();
        idle();
        assertEquals("nativeOnOSEvent admob.banner.load.failed 1 0", lastEvent());
        assertEquals(View.GONE, GL2JNIHelper.getBannerAd().getVisibility());
    }

    @Test
    public void interstitialFailsToPresentUntilLoadedThenCloses() {
        GL2JNIHelper.adMobInterstitialCreate("interstitial-unit");
        // Showing before any load reports present.failed at once, with no looper run needed.
        GL2JNIHelper.adMobInterstitialShow();
        assertEquals("nativeOnOSEvent admob.fullscreen.present.failed  0", lastEvent());
        GL2JNIHelper.adMobInterstitialRequest();
        idle();
        assertEquals("nativeOnOSEvent admob.fullscreen.load.ok  0", lastEvent());
        GL2JNIHelper.adMobInterstitialShow();
        // The interstitial opens and closes in the same call, so closed is the last event.
        assertEquals("nativeOnOSEvent admob.fullscreen.closed  0", lastEvent());
    }

    @Test
    public void rewardedShowsNothingUntilLoadedThenRewardsAndCloses() {
        GL2JNIHelper.adMobRewardCreate();
        GL2JNIHelper.adMobRewardShow();
        // Unlike the interstitial, showing an unloaded rewarded ad reports nothing.
        assertTrue(calls.isEmpty());
        // The ad unit id is given when requesting, not when creating.
        GL2JNIHelper.adMobRewardRequest("reward-unit");
        idle();
        assertEquals(List.of("nativeOnOSEvent admob.reward.load.ok  0"), calls);
        calls.clear();
        GL2JNIHelper.adMobRewardShow();
        // Only rewarded and closed reach the engine; the open and start callbacks leave no line.
        assertEquals(List.of("nativeOnOSEvent admob.reward.rewarded  0", "nativeOnOSEvent admob.reward.closed  0"), calls);
    }

    @Test
    public void webViewFillsAZeroSizeAtTheBottomAndLoadsTheUrl() {
        // A width of 0 becomes MATCH_PARENT; the web view is added last to the UI root, anchored
        // at the bottom.
        GL2JNIHelper.addWebView(0, 200, "https://example.com/news");
        FrameLayout root = activity.getUIRoot();
        WebView web = (WebView) root.getChildAt(root.getChildCount() - 1);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) web.getLayoutParams();
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(200, params.height);
        assertEquals(Gravity.BOTTOM, params.gravity);
        assertEquals("https://example.com/news", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void downloadAndPingAgainstALocalServer() throws Exception {
        // Android's own HTTP stack, as on a device: the JDK's would send a GET with output enabled as a GET.
        URL.setURLStreamHandlerFactory(protocol -> protocol.equals("http") ? new com.android.okhttp.HttpHandler() : null);
        // Port 0 lets the system pick a free port, read back below for the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "rat data".getBytes();
            // Only a GET of /ok gets 200; everything else gets 404, though the same body is sent
            // either way.
            boolean ok = exchange.getRequestURI().getPath().equals("/ok") && exchange.getRequestMethod().equals("GET");
            exchange.sendResponseHeaders(ok ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            File target = new File(activity.getCacheDir(), "download.bin");
            // 1 means the body was written to the target path.
            assertEquals(1, GL2JNIHelper.downloadFile(base + "/ok", target.getPath(), 2000));
            assertEquals("rat data", new String(Files.readAllBytes(target.toPath())));
            // A malformed URL gives 0 rather than throwing.
            assertEquals(0, GL2JNIHelper.downloadFile("not a url", target.getPath(), 2000));

            // Pings report from another thread, so the loop below waits up to 100 × 50 ms = 5 s
            // for both results.
            GL2JNIHelper.makePing(base + "/ok", "t1", 2000);
            GL2JNIHelper.makePing(base + "/missing", "t2", 2000);
            for (int i = 0; i < 100 && calls.size() < 2; i++) {
                Thread.sleep(50);
            }
            // Order between the two pings is not fixed, hence contains rather than positions.
            assertTrue(calls.contains("nativeOnOSEvent Ping.ok t1 0"));
            assertTrue(calls.contains("nativeOnOSEvent Ping.failed t2 0"));
        } finally {
            // Stops at once, without waiting for open exchanges.
            server.stop(0);
        }

        setConnection(null);
        GL2JNIHelper.makePing(base + "/ok", "t3", 2000);
        // Checked with no waiting: with no active network the failure is recorded before makePing
        // returns.
        assertEquals("nativeOnOSEvent Ping.failed t3 0", lastEvent());
    }

    @Test
    public void connectionTypeIsTheActiveNetworksOrMinusOne() {
        setConnection(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // TYPE_WIFI is reported as its ConnectivityManager constant.
        assertEquals(ConnectivityManager.TYPE_WIFI, GL2JNIHelper.getActiveConnectionType());
        setConnection(null);
        assertEquals(-1, GL2JNIHelper.getActiveConnectionType());
    }

    @Test
    public void renderedTextIsAWhitePngClippedAtMaxWidth() {
        GL2JNIHelper.memoryRenderText("Rat Hunter", 40f, 60f);
        // NO_WRAP base64 holds no spaces or newlines, so splitting on spaces leaves the PNG whole
        // at index 2.
        String[] event = lastEvent().split(" ");
        assertEquals("os.memoryrendertext.done", event[1]);
        byte[] png = Base64.decode(event[2], Base64.NO_WRAP);
        Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The width is capped at 60, the third argument, though the text would be wider.
        assertEquals(60, image.getWidth());
        assertTrue(image.getHeight() > 0);
        boolean white = false;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                // Passes if at least one pixel is opaque white.
                white |= image.getPixel(x, y) == 0xFFFFFFFF;
            }
        }
        assertTrue(white);
    }

    @Test
    public void safeAreaIsTheStatusBarOnTallScreensOnly() {
        // The default screen gets no inset.
        assertEquals(0L, GL2JNIHelper.getSafeArea());

        RuntimeEnvironment.setQualifiers("w360dp-h800dp");
        // Relaunches with the tall qualifiers and clears the call list again.
        startActivity();
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        long statusBar = activity.getResources().getDimensionPixelSize(id);
        assertTrue(statusBar > 0);
        // statusBar is a long, so the shift is 64-bit: with 24 px, 24 << 32 | 24 = 103079215128,
        // the same height in both halves.
        assertEquals(statusBar << 32 | statusBar, GL2JNIHelper.getSafeArea());
    }

    @Test
    public void openersStartTheirViewIntents() {
        GL2JNIHelper.openImage("/sdcard/shot.png", "image/png");
        Intent image = nextStarted();
        assertEquals(Intent.ACTION_VIEW, image.getAction());
        // A plain path becomes a file: URI.
        assertEquals(Uri.fromFile(new File("/sdcard/shot.png")), image.getData());
        assertEquals("image/png", image.getType());

        GL2JNIHelper.openMailComposer("Send with", "rat@example.com", "Score", "42");
        Intent chooser = nextStarted();
        assertEquals("Send with", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Subject and body travel in the mailto query; the recipient goes in the EXTRA_EMAIL
        // array.
        assertEquals(Uri.parse("mailto:?subject=Score&body=42"), mail.getData());
        assertEquals("rat@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        GL2JNIHelper.openURL("https://example.com/");
        assertEquals(Uri.parse("https://example.com/"), nextStarted().getData());

        GL2JNIHelper.rateMe("com.velrarel.rathunter");
        // Without activity checking, the first intent, the market one, starts even though nothing
        // handles it.
        assertEquals(Uri.parse("market://details?id=com.velrarel.rathunter"), nextStarted().getData());

        // From here a start that no activity resolves throws; only the web URL resolves, so rateMe
        // is expected to fall back to it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=com.velrarel.rathunter");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        GL2JNIHelper.rateMe("com.velrarel.rathunter");
        assertEquals(web, nextStarted().getData());
    }

    @Test
    public void sharedImageIsAContentUriAndTextIsPlainOrHtml() throws Exception {
        // The file must exist in the cache dir for the content URI below.
        new File(activity.getCacheDir(), "shot.png").createNewFile();
        GL2JNIHelper.shareImageFile("Share with", "My score", "shot.png");
        Intent image = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, image.getAction());
        Uri uri = image.getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority is the package name and the cache dir maps to the "cache" path.
        assertEquals("content://com.velrarel.rathunter/cache/shot.png", uri.toString());
        assertEquals("image/png", image.getType());
        assertEquals("My score", image.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue((image.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        GL2JNIHelper.shareText("Tell", "rats <b>caught</b>", false);
        Intent plain = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", plain.getType());
        assertEquals("rats <b>caught</b>", plain.getStringExtra(Intent.EXTRA_TEXT));
        // With true the tags are parsed into styled text: the plain string loses them and keeps
        // one span for the bold run.
        GL2JNIHelper.shareText("Tell", "rats <b>caught</b>", true);
        Intent html = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/html", html.getType());
        CharSequence styled = html.getCharSequenceExtra(Intent.EXTRA_TEXT);
        assertEquals("rats caught", styled.toString());
        assertEquals(1, ((Spanned) styled).getSpans(0, styled.length(), Object.class).length);
    }

    @Test
    public void toastIsColouredAtTheTop() {
        // Duration 1 is LENGTH_LONG, 40 is the offset from the top, then the ARGB background and
        // text colours.
        GL2JNIHelper.showToast("Level up", 1, 40, 0xFF203040, 0xFFFFE080);
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("Level up", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, toast.getGravity());
        assertEquals(40, toast.getYOffset());
        assertEquals(0xFF203040, ((ColorDrawable) toast.getView().getBackground()).getColor());
        assertEquals(0xFFFFE080, ((TextView) toast.getView().findViewById(android.R.id.message)).getCurrentTextColor());
    }

    @Test
    public void runOnUiThreadHandsTheCallBackOnTheMainThread() throws Exception {
        Thread engine = new Thread(() -> GL2JNIHelper.requestRunOnUiThread(77L));
        engine.start();
        engine.join();
        // The request only posts to the main looper, so nothing is recorded until it is drained.
        assertTrue(calls.isEmpty());
        idle();
        assertEquals(List.of("nativeRunOnUiThread 77"), calls);
    }

    @Test
    public void firstFrameClearsTheBackgroundAndDestroyReleasesAds() {
        GL2JNIHelper.onRenderFirstFrame();
        // After the first frame the view background is transparent, colour 0.
        assertEquals(0, ((ColorDrawable) activity.getGLView().getBackground()).getColor());

        GL2JNIHelper.adMobBannerCreate("banner-unit");
        GL2JNIHelper.adMobRewardCreate();
        controller.pause().stop().destroy();
        // Destroy is expected to drop the ad references, so nothing is kept across activities.
        assertNull(GL2JNIHelper.getBannerAd());
        assertNull(GL2JNIHelper.getRewardAd());
    }
}
