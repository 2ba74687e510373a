/*
 * Robolectric tests of the app's ad features against AdService, a local stub that serves the files
 * written under target/ads; the tests inspect the requests it recorded. setUp writes the status
 * answer (gbm), the list XML (gali) with five ads, one for each intent kind, the splash XML (gsai)
 * and the images. Each test then rewrites those files for its case, opens the launcher, list or
 * splash screen, and checks what is shown and which reports reach the server. Await.until runs the
 * main looper while the app's background tasks work, and adIds compares the adId fields the server
 * saw.
 */
package com.lorrarex.instaherfeee;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrovan.admob.click.ClickView;
import com.pelrovan.list.AdStore;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import ir.adad.Adad;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowWebView;

import stubs.AdService;

@RunWith(AppTestRunner.class)
public class AdsTest {
    // Not a temporary folder: the banners of earlier tests still poll the status after them.
    private static final File ADS = new File("target/ads");
    /**
     * KINDS and TARGETS run in parallel: list ad i gets intent type KINDS[i], intent TARGETS[i]
     * and adID 10 + i.
     */
    private static final String[] KINDS = {"view", "call", "sms", "email", "edit"};
    private static final String[] TARGETS = {"http://webservice.ads.example/app", "02100000000", "09100000000",
        "ads@webservice.ads.example", "bazaar://details?id=ir.example.app"};
    /**
     * Both XML answers share this infos element; its ProviderLink is what the list's provider link
     * must open.
     */
    private static final String PROVIDER = "<infos ProviderLink=\"http://webservice.ads.example/provider\" "
            + "ProviderTitle=\"تبلیغات\"/>";

    /**
     * Paths are relative to ADS and missing parent folders are created, so "ads.svc/gali" becomes
     * target/ads/ads.svc/gali.
     */
    private void write(String path, String text) throws Exception {
        File file = new File(ADS, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(UTF_8));
    }

    private void image(String path) throws Exception {
        File file = new File(ADS, path);
        file.getParentFile().mkdirs();
        // The format follows the extension: paths ending in png get PNG and all others JPEG, each
        // a black 64 x 48 picture.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), path.endsWith("png") ? "png" : "jpg", file);
    }

    /**
     * Rewrites the splash answer for ad 90. Only adType and imageClick change between tests; the
     * buttons, intent type view and landing link stay fixed.
     */
    private void splash(String adType, boolean imageClick) throws Exception {
        write("ads.svc/gsai", "<ads>" + PROVIDER + "<ad><adID>90</adID><adType>" + adType + "</adType>"
                + "<image>http://webservice.example/img/splash.jpg</image><imageClick>" + imageClick + "</imageClick>"
                + "<yesButton>بله</yesButton><noButton>خیر</noButton><intentType>view</intentType>"
                + "<intent>http://webservice.example/landing</intent></ad></ads>");
    }

    @Before
    public void setUp() throws Exception {
        // Both answers are rebuilt below, so a test that deleted or edited them leaves nothing
        // behind for the next one.
        for (String path : new String[] {"ads.svc/gali", "ads.svc/gsai"}) {
            new File(ADS, path).delete();
        }
        // Status "1" keeps the ads on; the test of the status values covers 0 to 3.
        write("ads.svc/gbm", "\"1\"");
        StringBuilder list = new StringBuilder("<ads>" + PROVIDER);
        for (int i = 0; i < KINDS.length; i++) {
            // For i = 4 this yields adID 14, intent type edit, the bazaar target, and a title and
            // message numbered 4.
            list.append("<ad><adID>" + (10 + i) + "</adID><image>http://webservice.adnetwork.example/img/ad.jpg</image>"
                    + "<intentType>" + KINDS[i] + "</intentType><intent>" + TARGETS[i] + "</intent>"
                    + "<title>عنوان " + i + "</title><message>پیام " + i + "</message>"
                    + "<icon>http://webservice.adnetwork.example/img/arrow.png</icon></ad>");
        }
        write("ads.svc/gali", list + "</ads>");
        splash("image", false);
        image("img/ad.jpg");
        image("img/arrow.png");
        image("img/splash.jpg");
        // noAds is static and outlives a test; the empty-list test sets it to true.
        AdStore.noAds = false;
        AdService.serve(ADS);
    }

    @After
    public void statusOne() throws Exception {
        write("ads.svc/gbm", "\"1\"");
    }

    private static List<AdService.Request> requests(String service) {
        // Matches the exact path with its trailing slash, so "gbm" picks only /ads.svc/gbm/
        // requests.
        return AdService.requests.stream().filter(r -> r.path.equals("/ads.svc/" + service + "/"))
                .collect(Collectors.toList());
    }

    private static List<String> adIds(String service) {
        // Sorted, so comparisons ignore the order in which reports arrived; duplicates are kept,
        // so equals with a list of five means each ad was reported exactly once.
        return requests(service).stream().map(r -> r.fields.get("adId")).sorted().collect(Collectors.toList());
    }

    private static void awaitFile(Activity activity, String name) throws Exception {
        // Looks in the app's own files directory, which the download tasks fill; for example,
        // list_ad/img4.jpg is the fifth list image.
        Await.until(() -> new File(activity.getFilesDir(), name).isFile());
    }

    /** Waits until the status has been asked by the banner and the Adad check, and their answers are handled. */
    private static void awaitStatus() throws Exception {
        // Two gbm requests, from the banner and from the Adad check, do not mean the answers have
        // been handled, so the sleep lets the background tasks post their results and the idle
        // then runs them.
        Await.until(() -> requests("gbm").size() >= 2);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The banners' status checks that still run. */
    private static long pollers() {
        // Counts live threads with a frame of a class whose name ends in VisibilityCheckTask; a
        // drop in this count after destroy shows that a poller stopped.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().endsWith("VisibilityCheckTask"))).count();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup runs create, start and resume before the activity is returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private Activity openList() throws Exception {
        MainActivity main = Start.launch();
        // Waits for all five titles or for an error report (le), because tests that delete or
        // break the list XML never get titles.
        Await.until(() -> AdStore.titles.size() == KINDS.length || !requests("le").isEmpty());
        if (!AdStore.titles.isEmpty()) {
            // Waits for the fifth ad's image and arrow, at index 4, before the list screen opens.
            awaitFile(main, "list_ad/img4.jpg");
            awaitFile(main, "list_ad/arrow4.png");
        }
        // Clicking child 3 of the launcher starts the list screen, which is then built from the
        // recorded intent.
        Start.content(main).getChildAt(3).performClick();
        return open(com.pelrovan.list.MainActivity.class, shadowOf(main).getNextStartedActivity());
    }

    private Activity openSplash() throws Exception {
        MainActivity main = Start.launch();
        // The splash opens on back from the launcher, once its first image is on disk.
        awaitFile(main, "splash_ad/img0.jpg");
        main.onBackPressed();
        return open(com.pelrovan.splash.MainActivity.class, shadowOf(main).getNextStartedActivity());
    }

    private static String describe(Intent intent) {
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        String[] email = intent.getStringArrayExtra(Intent.EXTRA_EMAIL);
        // With no data URI, the type takes its place; for the SMS ad, the type
        // vnd.android-dir/mms-sms and the address extra make up the text.
        return intent.getAction() + " " + (intent.getData() != null ? intent.getDataString() : intent.getType())
                + (email != null ? " " + email[0] : "") + (intent.hasExtra("address") ? " " + intent.getStringExtra("address") : "");
    }

    @Test
    public void statusTwoOrThreeDisablesAdadAndZeroOrOneLeavesItOn() throws Exception {
        // One launch per status; the request log and the Adad flag are cleared each round, so a
        // round sees only its own check.
        for (String status : new String[] {"0", "1", "2", "3"}) {
            write("ads.svc/gbm", "\"" + status + "\"");
            AdService.requests.clear();
            Adad.disabled = false;
            Start.launch();
            if (status.equals("2") || status.equals("3")) {
                // For 2 and 3 the flag flips, so waiting for it is enough. For 0 and 1 nothing
                // changes, so the test waits for both status answers before checking that the flag
                // stayed false.
                Await.until(() -> Adad.disabled);
            } else {
                awaitStatus();
                assertFalse("status " + status, Adad.disabled);
            }
        }
    }

    @Test
    public void appListShowsTheAdsAndReportsViewsAndClicks() throws Exception {
        Activity list = openList();
        ViewGroup root = Start.content(list);
        // The list sits in the root's first child; the second child is the provider link that is
        // clicked at the end.
        ListView ads = (ListView) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
        assertEquals(KINDS.length, ads.getCount());
        // Builds the fifth row straight from the adapter, so its texts and images are checked
        // without scrolling.
        ViewGroup item = (ViewGroup) ads.getAdapter().getView(4, null, ads);
        ViewGroup texts = (ViewGroup) item.getChildAt(1);
        assertEquals("عنوان 4", ((TextView) texts.getChildAt(0)).getText().toString());
        assertEquals("پیام 4", ((TextView) texts.getChildAt(1)).getText().toString());
        ImageView arrow = (ImageView) item.getChildAt(0);
        ImageView picture = (ImageView) item.getChildAt(3);
        // Both images load in the background, so the views are polled until they hold bitmaps.
        Await.until(() -> arrow.getDrawable() instanceof BitmapDrawable && picture.getDrawable() instanceof BitmapDrawable);
        List<String> all = Arrays.asList("10", "11", "12", "13", "14");
        // alavi collects view reports: ads 10 to 14, each exactly once.
        Await.until(() -> adIds("alavi").equals(all));

        String[] expected = {"android.intent.action.VIEW " + TARGETS[0], "android.intent.action.VIEW tel:" + TARGETS[1],
            "android.intent.action.VIEW vnd.android-dir/mms-sms " + TARGETS[2], "android.intent.action.SEND text/html " + TARGETS[3],
            "android.intent.action.EDIT " + TARGETS[4]};
        for (int i = 0; i < KINDS.length; i++) {
            // Each click passes position and id i, and the started intent must match the row for
            // KINDS[i] in expected.
            ads.performItemClick(item, i, i);
            assertEquals(KINDS[i], expected[i], describe(shadowOf(list).getNextStartedActivity()));
        }
        // alaci collects click reports, again one for each ad.
        Await.until(() -> adIds("alaci").equals(all));

        root.getChildAt(1).performClick();
        assertEquals("http://webservice.ads.example/provider", shadowOf(list).getNextStartedActivity().getDataString());
    }

    @Test
    public void appListGivesUpOnAnImageThatNeverComes() throws Exception {
        String list = new String(Files.readAllBytes(new File(ADS, "ads.svc/gali").toPath()), UTF_8);
        // Only the first ad's image address matches, so only its download is moved to port 81
        // while the other four still load.
        write("ads.svc/gali", list.replaceFirst("example/img/ad.jpg", "example:81/img/ad.jpg"));
        ListView ads = (ListView) ((ViewGroup) Start.content(openList()).getChildAt(0)).getChildAt(0);
        ImageView picture = (ImageView) ((ViewGroup) ads.getAdapter().getView(0, null, ads)).getChildAt(3);
        Await.until(() -> picture.getDrawable() instanceof BitmapDrawable);
        // The view still ends up with a BitmapDrawable, but that drawable holds no bitmap.
        assertNull(((BitmapDrawable) picture.getDrawable()).getBitmap());
    }

    @Test
    public void adTargetsThatNoAppOpensCrashNothing() throws Exception {
        Activity list = openList();
        // From here on, startActivity throws when no activity matches the intent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ListView ads = (ListView) ((ViewGroup) Start.content(list).getChildAt(0)).getChildAt(0);
        // Ad 4 is the edit intent; its click report must still arrive even though nothing can open
        // it.
        ads.performItemClick(ads, 4, 4);
        Await.until(() -> adIds("alaci").contains("14"));

        Activity splash = openSplash();
        ((ViewGroup) ((ViewGroup) Start.content(splash).getChildAt(0)).getChildAt(3)).getChildAt(2).performClick();
        // Child 2 of the splash's button row is the yes button, and it must still close the
        // screen.
        assertTrue(splash.isFinishing());

        // Child 4 of the launcher is the banner.
        ClickView banner = (ClickView) Start.content(Start.launch()).getChildAt(4);
        shadowOf(banner).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE,
                "x;edit;bazaar://details?id=ir.example.app;78"));
        // An ACTION_UP with an anchor hit result counts as a tap on an ad link; the link text
        // carries kind edit, the target and id 78, separated by semicolons.
        banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Await.until(() -> adIds("pbaci").contains("78"));
    }

    @Test
    public void appListTellsOfNoConnectionThenOfAnEmptyListOnReload() throws Exception {
        // Without the list answer, the screen's only child is a text view with the connection
        // error.
        new File(ADS, "ads.svc/gali").delete();
        Activity list = openList();
        TextView text = (TextView) Start.content(list).getChildAt(0);
        assertEquals("ارتباط با سرور میسر نشد. لطفا اینترنت دستگاه را بررسی نمایید", text.getText().toString());

        write("ads.svc/gali", "<ads>" + PROVIDER + "</ads>");
        // Clicking that text reloads, and the now empty ads element makes the store set noAds.
        text.performClick();
        Await.until(() -> AdStore.noAds);
        // Runs up to a second of delayed main-thread work, after which the old list screen has
        // finished and started a new one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(list.isFinishing());
        // The new screen is read from the application's record of started activities, not from the
        // old activity's.
        Activity reloaded = open(com.pelrovan.list.MainActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("در حال حاضر این لیست خالی است، لطفا بعدا امتحان کنید.",
                ((TextView) Start.content(reloaded).getChildAt(0)).getText().toString());
    }

    @Test
    public void backShowsTheSplashAdWhichReportsItsViewAndClick() throws Exception {
        // Set to true first, so the check below shows that opening the splash turns Adad back on.
        Adad.disabled = true;
        Activity splash = openSplash();
        assertFalse(Adad.disabled);
        ViewGroup ad = (ViewGroup) Start.content(splash).getChildAt(0);
        // With type image, child 0 of the ad is an ImageView; the button row is child 3, with no
        // at 0 and yes at 2.
        assertTrue(((ImageView) ad.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        ViewGroup buttons = (ViewGroup) ad.getChildAt(3);
        assertEquals("خیر", ((TextView) buttons.getChildAt(0)).getText().toString());
        assertEquals("بله", ((TextView) buttons.getChildAt(2)).getText().toString());
        // savi collects splash view reports and saci splash click reports, both for adID 90 from
        // splash().
        Await.until(() -> adIds("savi").contains("90"));

        buttons.getChildAt(2).performClick();
        assertEquals("http://webservice.example/landing", shadowOf(splash).getNextStartedActivity().getDataString());
        assertTrue(splash.isFinishing());
        Await.until(() -> adIds("saci").contains("90"));
    }

    @Test
    public void splashShowsAnAdThatIsNotAnImageInItsWebView() throws Exception {
        // With adType gif, child 0 is a WebView that loads the local img0.jpg file.
        splash("gif", false);
        Activity splash = openSplash();
        WebView page = (WebView) ((ViewGroup) Start.content(splash).getChildAt(0)).getChildAt(0);
        assertEquals("file://" + new File(splash.getFilesDir(), "splash_ad/img0.jpg"), shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void theNoButtonAndXCloseTheSplash() throws Exception {
        // Child 0 of the button row is the no button, which only closes the screen.
        Activity splash = openSplash();
        ((ViewGroup) ((ViewGroup) Start.content(splash).getChildAt(0)).getChildAt(3)).getChildAt(0).performClick();
        assertTrue(splash.isFinishing());

        // With imageClick true, child 3 of the ad itself is clicked; it must close the splash
        // without starting anything.
        splash("image", true);
        splash = openSplash();
        ((ViewGroup) Start.content(splash).getChildAt(0)).getChildAt(3).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void bannerLoadsTheAdPageAndReportsAClickOnAnAdLink() throws Exception {
        // The model must appear URL-encoded in the page address, as md=Galaxy%20Nexus.
        ShadowBuild.setModel("Galaxy Nexus");
        MainActivity main = Start.launch();
        ClickView banner = (ClickView) Start.content(main).getChildAt(4);
        Await.until(() -> shadowOf(banner).getLastLoadedUrl() != null);
        String page = shadowOf(banner).getLastLoadedUrl();
        assertTrue(page, page.startsWith("http://webservice.adnetwork.example/ad.aspx?"));
        // pv carries AdInfo.version, 1.0, and pn the app's package name.
        assertTrue(page, page.contains("&md=Galaxy%20Nexus&pv=1.0&") && page.contains("&token=1&pn=com.lorrarex.instaherfeee&"));
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Hiding and then showing the window must leave the banner visible with JavaScript still
        // enabled.
        banner.dispatchWindowVisibilityChanged(View.GONE);
        banner.dispatchWindowVisibilityChanged(View.VISIBLE);
        assertTrue(banner.getSettings().getJavaScriptEnabled());

        shadowOf(banner).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE,
                "x;view;http://webservice.ads.example/landing;77"));
        banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Kind view opens the target as a VIEW intent, and the pbaci report carries id 77.
        assertEquals("http://webservice.ads.example/landing", shadowOf(main).getNextStartedActivity().getDataString());
        Await.until(() -> adIds("pbaci").contains("77"));
    }

    @Test
    public void bannerStaysGoneWhileTheStatusIsThreeAndStopsAskingWhenClosed() throws Exception {
        // With status 3 from the start, the banner must stay hidden with no page loaded.
        write("ads.svc/gbm", "\"3\"");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        ClickView banner = (ClickView) Start.content(screen.get()).getChildAt(4);
        awaitStatus();
        assertEquals(View.GONE, banner.getVisibility());
        assertNull(shadowOf(banner).getLastLoadedUrl());

        // Banners of earlier tests still poll, so the test checks only that the count drops after
        // this screen is destroyed.
        long polling = pollers();
        screen.destroy();
        Await.until(() -> pollers() < polling);
    }

    @Test
    public void answersWithoutTheAdsXmlAreReported() throws Exception {
        // With both answers gone, both parses fail; each must send an le report from source
        // "parsing xml", one for AppList and one for Splash, with details that start with
        // SAXParseException.
        new File(ADS, "ads.svc/gali").delete();
        new File(ADS, "ads.svc/gsai").delete();
        Start.launch();
        Await.until(() -> requests("le").stream().filter(r -> "parsing xml".equals(r.fields.get("source")))
                .map(r -> r.fields.get("adType")).collect(Collectors.toSet()).containsAll(Arrays.asList("AppList", "Splash")));
        for (AdService.Request report : requests("le")) {
            if (report.fields.get("source").equals("parsing xml")) {
                assertTrue(report.fields.get("details"), report.fields.get("details").startsWith("org.xml.sax.SAXParseException"));
            }
        }
    }
}
