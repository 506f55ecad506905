/*
 * Tests MainActivity under Robolectric, with a MockWebServer reached through the JVM's http proxy
 * properties, so the config fetch and later game fetches all go to that server. Each test queues a
 * config body, launches the activity, and polls the main looper until the WebView or an alert
 * dialog appears. Bridge tests take the BindingJs object registered on the WebView and call it as
 * the page would. They then read back the last evaluated fromAndroidCall script as JSON, while
 * several assertions match log lines written under the MiCommplatform tag.
 */
package meng52;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** MainActivity launched as the app is, its config server and game server being a local MockWebServer. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The page URL the config maps the package name to; the shadow WebView only records it, and
     * fetches under its host go through the proxy to the mock server.
     */
    static final String PAGE = "http://game.example/index.html";

    /**
     * A new server for each test; it answers the queued responses in the order they were queued.
     */
    private final MockWebServer server = new MockWebServer();
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        // The server must be started before getPort is read, and the proxy must be set before any
        // launch so that the activity's first request reaches it.
        server.start();
        proxyTo(server.getPort());
    }

    @After
    public void tearDown() throws Exception {
        // Cleared so that a proxy pointing at this test's port does not carry over to the next
        // test, which gets a new server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
    }

    private static void proxyTo(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    private MainActivity launch(String config) {
        // Queued before the activity is built because the config is requested during setup, which
        // takes the activity all the way to resumed and visible.
        server.enqueue(new MockResponse().setBody(config));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    static boolean poll(long millis, BooleanSupplier condition) throws InterruptedException {
        // With a 5000 ms limit, the condition is tried about every 20 ms plus idle time; idle runs
        // the main-thread tasks queued so far, and the final check lets a change at the last
        // moment count.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    static WebView web(MainActivity activity) {
        // The WebView is expected as the first child of the content frame; until that child is a
        // WebView, for example before the config arrives, null is returned.
        Object view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return view instanceof WebView ? (WebView) view : null;
    }

    private WebView launchGame() throws Exception {
        // The key is the app's package name, the same value getAppName returns, and the activity
        // looks it up to find the page URL.
        MainActivity activity = launch("{\"com.djcy.game.sg.mi\":\"" + PAGE + "\"}");
        assertTrue(poll(5000, () -> web(activity) != null));
        return web(activity);
    }

    private BindingJs bridge() throws Exception {
        return (BindingJs) shadowOf(launchGame()).getJavascriptInterface("BindingJs");
    }

    /** The message that the page last received through fromAndroidCall. */
    private static JSONObject lastCall() throws Exception {
        // The script has the form javascript:fromAndroidCall("...") with the message URL-encoded;
        // removing the prefix and the last two characters, the closing quote and parenthesis,
        // leaves the encoded JSON.
        String js = shadowOf(web(MainActivity.self)).getLastEvaluatedJavascript();
        String prefix = "javascript:fromAndroidCall(\"";
        // The script itself is the failure message, so a mismatch shows what was evaluated.
        assertTrue(js, js.startsWith(prefix) && js.endsWith("\")"));
        return new JSONObject(URLDecoder.decode(js.substring(prefix.length(), js.length() - 2), "utf-8"));
    }

    private static boolean logged(String tag, String message) {
        // Compares the whole message exactly, so a message that only contains the text does not
        // count.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(message));
    }

    @Test
    public void startShowsSplashAndRequestsConfig() throws Exception {
        MainActivity activity = launch("{}");
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(logged("MiCommplatform", "Init appId=YOUR_MI_APP_ID"));
        assertTrue(MainActivity.mSplash.isShowing());
        // takeRequest gives the first request the server saw; its absolute URL in the request line
        // shows that it came through the proxy, with a v query parameter appended.
        assertTrue(server.takeRequest().getRequestLine().startsWith("GET http://cfg.example/static/h5/net_cfg.json?v="));
    }

    @Test
    public void configOpensGamePageInWebView() throws Exception {
        WebView web = launchGame();
        System.out.println("WebView loads " + shadowOf(web).getLastLoadedUrl());
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getWebViewClient() != null);
        assertTrue(shadowOf(web).getJavascriptInterface("BindingJs") instanceof BindingJs);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
    }

    @Test
    public void configWithoutPackageKeyAsksToRetryAndEmptyUrlStaysOnSplash() throws Exception {
        // A config without the package key brings up the retry dialog; the second launch, with an
        // empty URL, must show no WebView within 1 s and leave the splash up.
        launch("{\"other.app\":\"" + PAGE + "\"}");
        assertTrue(poll(5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals("网络异常，请检查网络重试", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        MainActivity activity = launch("{\"com.djcy.game.sg.mi\":\"\"}");
        assertFalse(poll(1000, () -> web(activity) != null));
        assertTrue(MainActivity.mSplash.isShowing());
    }

    @Test
    public void unreachableConfigShowsDialogThatRetries() throws Exception {
        // Binding port 0 takes a free port, and closing it leaves a port that refuses connections,
        // so the config fetch fails.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        proxyTo(closed.getLocalPort());
        MainActivity activity = launch("{\"com.djcy.game.sg.mi\":\"" + PAGE + "\"}");
        assertTrue(poll(5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(dialog).getTitle());
        assertEquals("网络异常，请检查网络重试", shadowOf(dialog).getMessage());
        assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());

        // The config queued at launch was never taken because the first request failed, so the
        // retry started by the button receives it once the proxy points back at the server.
        proxyTo(server.getPort());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(poll(5000, () -> web(activity) != null));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pageStartDismissesSplashOneSecondLater() throws Exception {
        WebView web = launchGame();
        // onPageStarted is called by hand, and idleFor advances the paused looper's clock: the
        // splash is still up at 999 ms and gone at 1000 ms, which pins the delay to exactly one
        // second.
        shadowOf(web).getWebViewClient().onPageStarted(web, PAGE, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertTrue(MainActivity.mSplash.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(MainActivity.mSplash.isShowing());
    }

    @Test
    public void backKeyIgnoredAndDestroyReleasesWebView() throws Exception {
        WebView web = launchGame();
        // A back press must not finish the activity, and destroying the activity must also destroy
        // the WebView.
        controller.get().onBackPressed();
        assertFalse(controller.get().isFinishing());
        controller.destroy();
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    @Test
    public void webRequestsServedFromAssetsOrFetchedIntoCache() throws Exception {
        WebView web = launchGame();
        // No response is queued here, so this body must come from the asset js/main.js under the
        // configured assets folder, matched by the tail of the URL path.
        WebResourceResponse local = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, "http://game.example/js/main.js");
        assertEquals("text/javascript", local.getMimeType());
        assertEquals("window.gameLocal = 1;\n", new String(local.getData().readAllBytes(), StandardCharsets.UTF_8));

        // This path matches no asset, so the response queued here is fetched through the proxy;
        // the charset parameter is dropped from the MIME type, which is why application/json alone
        // is expected.
        server.enqueue(new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody("{\"level\":3}"));
        WebResourceResponse fetched = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, "http://game.example/data/level.json");
        assertEquals("application/json", fetched.getMimeType());
        assertEquals("{\"level\":3}", new String(fetched.getData().readAllBytes(), StandardCharsets.UTF_8));
        // Closing the body after reading it to the end lets the cache commit the entry; OkHttp's
        // disk cache keeps the body in a file of its own, so exactly that content must appear in
        // some file under game_cache.
        fetched.getData().close();
        boolean cached = false;
        for (File file : new File(web.getContext().getFilesDir(), "game_cache").listFiles()) {
            cached |= new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).equals("{\"level\":3}");
        }
        assertTrue(cached);
    }

    @Test
    public void bridgeSendsInitSdkAndCheckPackageToPage() throws Exception {
        BindingJs bridge = bridge();
        // initSDK sends its param back to the page unchanged, and checkPackage answers with the
        // number 1; lastCall rereads the same last script each time it is called.
        bridge.callAndroid("initSDK", "abc");
        assertEquals("initSDK", lastCall().getString("funName"));
        assertEquals("abc", lastCall().getString("param"));
        bridge.callAndroid("checkPackage", "");
        assertEquals("checkPackage", lastCall().getString("funName"));
        assertEquals(1, lastCall().getInt("param"));
    }

    @Test
    public void bridgeReturnsResultsAndIgnoresUnknownNames() throws Exception {
        BindingJs bridge = bridge();
        assertEquals("com.djcy.game.sg.mi", bridge.callAndroid("getAppName", ""));
        // An unknown name gives an empty string rather than an exception.
        assertEquals("", bridge.callAndroid("noSuchFunction", ""));
    }

    @Test
    public void otherFunOpensUrlInBrowser() throws Exception {
        // other_fun passes its param as the data URL of an ACTION_VIEW intent.
        bridge().callAndroid("other_fun", "https://example.org/news");
        Intent intent = shadowOf(MainActivity.self).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/news", intent.getDataString());
    }

    @Test
    public void reLoadFromPageReloadsWebView() throws Exception {
        // reLoad only posts to the UI thread, so the looper must be idled before the reload count
        // is checked.
        bridge().reLoad();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(web(MainActivity.self)).getReloadInvocations());
    }

    @Test
    public void loginSendsAccountToPage() throws Exception {
        // The SDK login succeeds here, so the page receives a param object whose uid and session
        // are both non-empty.
        bridge().callAndroid("login", "");
        JSONObject call = lastCall();
        assertEquals("login", call.getString("funName"));
        assertFalse(call.getJSONObject("param").getString("uid").isEmpty());
        assertFalse(call.getJSONObject("param").getString("session").isEmpty());
    }

    @Test
    public void payAsksSdkAndIgnoresBadParameter() throws Exception {
        BindingJs bridge = bridge();
        // The param is a JSON array of order id, product code and count, so ["order-1","gold60",2]
        // logs order=order-1 product=gold60 count=2; a param that is not JSON returns an empty
        // string, and the cleared log staying empty shows that no payment call was made.
        bridge.callAndroid("pay", "[\"order-1\",\"gold60\",2]");
        assertTrue(logged("MiCommplatform", "miUniPay order=order-1 product=gold60 count=2 -> unpaid"));
        ShadowLog.clear();
        assertEquals("", bridge.callAndroid("pay", "not json"));
        assertTrue(ShadowLog.getLogsForTag("MiCommplatform").isEmpty());
    }
}
