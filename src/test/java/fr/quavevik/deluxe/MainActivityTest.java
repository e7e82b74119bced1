/*
 * Drives MainActivity under Robolectric through its rhythm buttons, On and Off images, menu items
 * and ad view, checking toasts, images, bubble text, started intents and the shadow vibrator.
 * Every test gets a freshly set-up activity from setUp. Vibration runs on a VibrateManager thread,
 * so tests poll with await, which lets real time pass and runs the main looper, and they confirm
 * the end with assertStopped. Ad tests start a local HTTP server and point the JVM's HTTP proxy at
 * it. tearDown stops that server and clears the proxy properties so later tests do not send
 * requests to a closed port.
 */
package fr.quavevik.deluxe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import fr.quavevik.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    ActivityController<MainActivity> controller;
    MainActivity activity;
    ShadowVibrator vibrator;
    /**
     * Set only by startWithAd; tearDown treats a non-null value as the sign that the proxy
     * properties were set.
     */
    HttpServer adServer;

    @Before
    public void setUp() {
        // setup() runs create, start, postCreate, resume and visible, so views and the menu exist
        // before each test.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The shadow records the last pattern or one-shot duration sent to the vibrator, and the
        // tests read it in place of a device.
        vibrator = shadowOf(activity.getSystemService(Vibrator.class));
    }

    @After
    public void tearDown() {
        if (adServer != null) {
            // A delay of 0 stops the server at once without waiting for open exchanges.
            adServer.stop(0);
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /** Lets other threads and the main looper run until condition holds, for at most 3 s. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds of 10 ms real sleep plus 10 ms of looper time give about 3 s. Sleeping
        // lets worker threads progress, and idling runs what they queued on the main looper.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // Checked again so that a condition that never held fails the test instead of returning
        // quietly.
        assertTrue(condition.getAsBoolean());
    }

    static void assertStopped(VibrateManager manager) throws InterruptedException {
        // Waits up to 2 s for the thread to end; the failure message names the mode to show which
        // rhythm kept running.
        manager.join(2000);
        assertFalse("mode " + manager.mode, manager.isAlive());
    }

    /** Clicks the view showing text, as a user taps it in the action bar or a dialog. */
    static void click(View root, String text) {
        // Runs pending main-looper work first, such as showing a dialog, so that the views to
        // search exist.
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> views = new ArrayList<>();
        // Matches views whose text contains the string, ignoring case. The first match is clicked,
        // and no match throws IndexOutOfBoundsException.
        root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
    }

    @Test
    public void rhythmButtonsSetModeAndBubble() {
        activity.rbMode2.performClick();
        assertEquals(2, activity.mode);
        assertEquals(activity.getString(R.string.make_me_thrill), activity.tvBulle.getText().toString());
        activity.rbMode1.performClick();
        assertEquals(1, activity.mode);
    }

    @Test
    public void onWithoutRhythmAsksForStyle() {
        activity.ivOn.performClick();
        assertEquals(activity.getString(R.string.pick_your_style_first), ShadowToast.getTextOfLatestToast());
        // With no rhythm picked, no manager is created.
        assertEquals(null, activity.mVibrateManager);
    }

    @Test
    public void onPlaysRhythmUntilOff() throws InterruptedException {
        activity.rbMode2.performClick();
        activity.ivOn.performClick();
        assertEquals(R.drawable.bg_vibrant, shadowOf(activity.ivBackground.getDrawable()).getCreatedFromResId());
        assertEquals(activity.getString(R.string.hummm), activity.tvBulle.getText().toString());
        await(() -> vibrator.getPattern() != null);
        // The pattern starts with no delay and then runs four 500 ms steps, alternately on and
        // off.
        assertArrayEquals(new long[] { 0, 500, 500, 500, 500 }, vibrator.getPattern());

        // A second On while playing does not restart the rhythm and only shows this toast.
        activity.ivOn.performClick();
        assertEquals(activity.getString(R.string.press_red_droid), ShadowToast.getTextOfLatestToast());

        activity.ivOff.performClick();
        assertEquals(R.drawable.bg, shadowOf(activity.ivBackground.getDrawable()).getCreatedFromResId());
        assertEquals(activity.getString(R.string.make_me_thrill), activity.tvBulle.getText().toString());
        // mVibrateManager still holds the stopped manager, so it can be joined after Off.
        assertStopped(activity.mVibrateManager);
        assertFalse(vibrator.isVibrating());
    }

    @Test
    public void offWhenIdleSaysNotStarted() {
        activity.ivOff.performClick();
        assertEquals(activity.getString(R.string.sessions_not_started), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingScreenStopsRhythmUntilReturn() throws InterruptedException {
        activity.rbMode1.performClick();
        activity.ivOn.performClick();
        // Mode 1 sends a 1000 ms one-shot, so seeing that value shows the rhythm is running before
        // the screen is left.
        await(() -> vibrator.getMilliseconds() == 1000);
        // Pausing and stopping the activity must end the vibration thread and leave the vibrator
        // silent.
        controller.pause().stop();
        assertStopped(activity.mVibrateManager);
        assertFalse(vibrator.isVibrating());

        // Restarting and resuming must bring the rhythm back with a live manager, which Off then
        // stops as before.
        controller.restart().resume();
        assertTrue(activity.mVibrateManager.isAlive());
        activity.ivOff.performClick();
        assertStopped(activity.mVibrateManager);
    }

    @Test
    public void moreRhythmsOpensStoreThenWebListing() {
        activity.rbPlusDeRythmes.performClick();
        // Robolectric accepts any intent while activity checking is off, so the first tap starts
        // the market: URI.
        assertEquals(Uri.parse("market://details?id=fr.quavevik.deluxe"),
                shadowOf(activity).getNextStartedActivity().getData());

        // With activities checked, only the web listing resolves.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=fr.quavevik.deluxe"));
        // A browser entry that resolves only the web-listing intent.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With checking on, an intent that nothing resolves throws, so the activity must fall back
        // to the http listing registered above.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.rbPlusDeRythmes.performClick();
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void stylesItemPicksRhythmInDialog() throws InterruptedException {
        click(activity.getWindow().getDecorView(), activity.getString(R.string.menu_styles));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Picking a rhythm by its label must also dismiss the dialog.
        click(dialog.getWindow().getDecorView(), activity.getString(R.string.rythm_mission_impossible));
        assertFalse(dialog.isShowing());
        activity.ivOn.performClick();
        // This rhythm sends a 300 ms one-shot, the same value VibrateManagerTest expects for mode
        // 7.
        await(() -> vibrator.getMilliseconds() == 300);
        activity.ivOff.performClick();
        assertStopped(activity.mVibrateManager);
    }

    @Test
    public void shareItemSendsText() {
        click(activity.getWindow().getDecorView(), activity.getString(R.string.menu_share));
        // The share item starts a chooser, which wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(activity.getString(R.string.share_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(activity.getString(R.string.share_message), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Starts a second MainActivity whose ad request goes through the proxy setting to a server that
     * answers json, and the placeholder image for a .png.
     */
    MainActivity startWithAd(String json) throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
        adServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        adServer.createContext("/", exchange -> {
            // A path ending in .png gets the image file, read relative to the working directory;
            // every other path, whatever its host, gets json.
            byte[] body = exchange.getRequestURI().getPath().endsWith(".png")
                    ? Files.readAllBytes(Path.of("stubs/ad.png")) : json.getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        adServer.start();
        // HttpURLConnection honours these properties, so a plain http request to any host, such as
        // ads.example, reaches this server; https requests do not use them.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(adServer.getAddress().getPort()));
        // Built only after the proxy is set, so any request it makes while starting reaches the
        // server; the activity from setUp is not used here.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void adWithBothFieldsShowsAndOpensStore() throws Exception {
        MainActivity shown = startWithAd("{\"image_url\": \"http://ads.example/ad.png\", \"url\": \"com.example.app\"}");
        await(() -> shown.mAdView.getDrawable() != null);
        assertEquals(View.VISIBLE, shown.mAdView.getVisibility());
        shown.mAdView.performClick();
        // The url field is a package name, so tapping the ad opens its market: listing.
        assertEquals(Uri.parse("market://details?id=com.example.app"), shadowOf(shown).getNextStartedActivity().getData());
    }

    @Test
    public void adWithEmptyFieldStaysHidden() throws Exception {
        MainActivity shown = startWithAd("{\"image_url\": \"\", \"url\": \"com.example.app\"}");
        // Nothing can be polled for, so the test waits a fixed 1 s for the request, runs queued
        // looper work, then checks that the ad view stayed GONE.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, shown.mAdView.getVisibility());
    }
}
