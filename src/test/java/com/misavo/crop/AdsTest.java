/*
 * Exercises the app's ad and promotion code under Robolectric: the interstitial wrapper AdFace,
 * the native views NativeView and NativeRecView, RateUntil.getAdsShow, ActivityAds, ServiceBan,
 * the MyAction fetchers and ShareSave.getItemAds. Each ad network's answer is steered by a static
 * fill switch, AdSettings.fill or MobileAds.fill, which the @After method restores. Ad answers are
 * posted to the main looper, so tests idle it before checking anything. HTTP bodies come from
 * FakeWeb, emptied before each test, and the config saved with ShareSave.putGoogleFist decides
 * which network a native view asks first.
 */
package com.misavo.crop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.mirovio.faceediter.free.FakeWeb;
import com.mirovio.faceediter.free.HomeTest;
import com.misavo.crop.ban.ItemBan;
import com.misavo.crop.ban.ServiceBan;
import com.misavo.crop.until.MyAction;
import com.misavo.crop.until.RateUntil;
import com.misavo.crop.until.ShareSave;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The ad and monetisation pieces of com.misavo.crop, run through the ad stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * The test serving this body expects rows from it, so it has to be the list URL ActivityAds
     * reads.
     */
    private static final String FEED = "https://ads.example/data.txt";
    /**
     * Saved config with the g_fist flag on: getAdsShow then returns true, and the native views
     * show the TemplateView first.
     */
    private static final String G_ON = "{\"g_fist\":true}";
    /**
     * Both classes offer the Context constructor and setNativeResult that load() calls by
     * reflection, so each native test runs once per class.
     */
    private static final List<Class<? extends ViewGroup>> TYPES = List.of(NativeView.class, NativeRecView.class);
    private Application app;
    private Activity host;
    /**
     * The view last built by load(), kept so a test can look inside it after the call.
     */
    private ViewGroup view;

    @Before
    public void setUp() {
        // Drops bodies an earlier test served, so a URL this test never serves answers as missing,
        // as myActionFetchers relies on for ads_first.txt.
        FakeWeb.clear();
        this.app = RuntimeEnvironment.getApplication();
        // A fully set-up activity, used as the native views' context and as their window via
        // setContentView.
        this.host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void restoreFill() {
        // The switches are static and outlive a test; resetting them here means a failed assertion
        // cannot leave a network off for the next test.
        AdSettings.fill = true;
        MobileAds.fill = true;
    }

    @Test
    public void adFaceLoadsShowsAndCloses() {
        int[] calls = new int[2]; // closes, loads
        AdFace ad = new AdFace(this.app, callback(calls));
        // The load answer is posted, so isLoaded only turns true once the main looper runs it.
        ShadowLooper.idleMainLooper();
        assertTrue(ad.isLoaded());
        ad.showAd();
        // showAd reports no close right away; display and dismissal are posted to the looper.
        assertArrayEquals(new int[]{0, 1}, calls);
        ShadowLooper.idleMainLooper();
        // One idle runs the displayed callback and the dismissal it posts, so the close count
        // reaches 1.
        assertArrayEquals(new int[]{1, 1}, calls);
        // An interstitial shows once and must be loaded again before the next show.
        assertFalse(ad.isLoaded());
    }

    @Test
    public void adFaceClosesAtOnceOnErrorOrWhenPaid() {
        // A failed load reports a close.
        AdSettings.fill = false;
        int[] failed = new int[2];
        AdFace ad = new AdFace(this.app, callback(failed));
        ShadowLooper.idleMainLooper();
        ad.showAd();
        // The failed load already counted one close; showAd with nothing loaded counts a second,
        // so closes 2 and loads 0.
        assertArrayEquals(new int[]{2, 0}, failed);

        // Paid: nothing is loaded, show closes at once.
        AdSettings.fill = true;
        new ShareSave(this.app).putPay(true);
        int[] paid = new int[2];
        ad = new AdFace(this.app, callback(paid));
        ShadowLooper.idleMainLooper();
        // With pay saved, AdFace requests nothing, so even after idling nothing is loaded.
        assertFalse(ad.isLoaded());
        ad.showAd();
        // Only the close from showAd counts: no load was requested, so no failure close came
        // before it.
        assertArrayEquals(new int[]{1, 0}, paid);
    }

    /**
     * Index 0 counts onAdClose and index 1 counts onLoad, so a test compares both with one
     * assertArrayEquals.
     */
    private static AdFull.AdClose callback(int[] calls) {
        return new AdFull.AdClose() {
            @Override
            public void onAdClose() {
                calls[0]++;
            }

            @Override
            public void onLoad() {
                calls[1]++;
            }
        };
    }

    /** Native view with this saved config, after the ads answer; returns its children (+ shown, - hidden). */
    private String load(Class<? extends ViewGroup> type, String saved, int[] added) throws Exception {
        // The config is saved before the view exists, so the view's choice of network sees it.
        new ShareSave(this.host).putGoogleFist(saved);
        this.view = type.getConstructor(Context.class).newInstance(this.host);
        NativeView.NativeResult result = () -> added[0]++;
        // Each report adds one to added[0], which counts the ads the views say they showed.
        type.getMethod("setNativeResult", NativeView.NativeResult.class).invoke(this.view, result);
        this.host.setContentView(this.view);
        // Runs the posted ad answers, including a second network's load requested from inside the
        // first one's failure.
        ShadowLooper.idleMainLooper();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < this.view.getChildCount(); i++) {
            View child = this.view.getChildAt(i);
            // A shown template gives "TemplateView+", a hidden placeholder "LoadNv-"; trim drops
            // the trailing space, and no children give "".
            s.append(child.getClass().getSimpleName()).append(child.getVisibility() == View.VISIBLE ? "+ " : "- ");
        }
        return s.toString().trim();
    }

    @Test
    public void nativeViewsShowTheAdAndDropThePlaceholder() throws Exception {
        int[] added = new int[1];
        for (Class<? extends ViewGroup> type : TYPES) {
            // Flag on: the Google template with the ad's text; nothing saved: the Facebook ad.
            assertEquals("TemplateView+", load(type, G_ON, added));
            // The template's primary text must be the loaded ad's headline.
            assertEquals(new UnifiedNativeAd().getHeadline(), ((TextView) this.view.findViewById(R.id.gnt_primary)).getText().toString());
            assertEquals("NativeAdLayout+", load(type, "", added));
            // The ad layout received the bound ad content rather than staying empty.
            assertTrue(((NativeAdLayout) this.view.getChildAt(0)).getChildCount() > 0);
        }
        // Two successful loads per class, over two classes: 2 × 2 = 4.
        assertEquals(4, added[0]);
    }

    @Test
    public void nativeViewsFallBackByGetAdsShowThenLose() throws Exception {
        int[] added = new int[1];
        for (Class<? extends ViewGroup> type : TYPES) {
            MobileAds.fill = false;
            // With MobileAds failing, the view whose config puts it first falls back to the other
            // network.
            assertEquals("NativeAdLayout+", load(type, G_ON, added));
            MobileAds.fill = true;
            AdSettings.fill = false;
            assertEquals("TemplateView+", load(type, "", added));
            // Both networks fail, whichever goes first: the placeholder card is hidden.
            MobileAds.fill = false;
            // Each class hides its own placeholder card type.
            String card = type == NativeView.class ? "LoadNv-" : "LoadNvRec-";
            assertEquals(card, load(type, "", added));
            assertEquals(card, load(type, G_ON, added));
            MobileAds.fill = AdSettings.fill = true;
        }
        // Only the two fallbacks per class report an ad; the two loads where both networks fail
        // add nothing, so again 2 × 2 = 4.
        assertEquals(4, added[0]);
    }

    @Test
    public void nativeViewsStayEmptyWhenPaidOrOffline() throws Exception {
        int[] added = new int[1];
        new ShareSave(this.host).putPay(true);
        for (Class<? extends ViewGroup> type : TYPES) {
            // When paid, no child is added at all, not even the placeholder.
            assertEquals("", load(type, G_ON, added));
        }
        new ShareSave(this.host).putPay(false);
        // Without an active network the views add nothing either.
        shadowOf((ConnectivityManager) this.host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (Class<? extends ViewGroup> type : TYPES) {
            assertEquals("", load(type, G_ON, added));
        }
        assertEquals(0, added[0]);
    }

    @Test
    public void getAdsShowRules() {
        ShareSave save = new ShareSave(this.app);
        // Quoted so the package can go straight into the JSON lists below.
        String pkg = "\"" + this.app.getPackageName() + "\"";
        // Nothing saved yet gives false.
        assertFalse(RateUntil.getAdsShow(this.app));
        save.putGoogleFist(G_ON);
        assertTrue(RateUntil.getAdsShow(this.app));
        save.putGoogleFist("{\"g_fist\":false,\"g\":[\"other\"],\"f\":[\"other\"]}");
        // Neither list names this app and the flag is off, so false.
        assertFalse(RateUntil.getAdsShow(this.app));
        // The g list wins over the flag and over the f list.
        save.putGoogleFist("{\"g_fist\":false,\"g\":[\"other\"," + pkg + "],\"f\":[" + pkg + "]}");
        assertTrue(RateUntil.getAdsShow(this.app));
        // The f list wins over the flag.
        save.putGoogleFist("{\"g_fist\":true,\"g\":[],\"f\":[\"other\"," + pkg + "]}");
        assertFalse(RateUntil.getAdsShow(this.app));
    }

    @Test
    public void activityAdsListsNotInstalledAppsWithIconsAndOpensStore() throws Exception {
        // Marks this package as installed so ActivityAds leaves its entry out.
        HomeTest.install("app.installed");
        FakeWeb.serve(FEED, "[{\"pkg\":\"app.installed\",\"nam\":\"Installed\",\"img\":\"https://ads.example/i.png\"},"
                + "{\"pkg\":\"app.noicon\",\"nam\":\"No icon\",\"img\":\"https://ads.example/none.png\"},\n"
                + "{\"pkg\":\"app.new\",\"nam\":\"New app\",\"img\":\"https://ads.example/n.png\"}]");
        FakeWeb.serve("https://ads.example/i.png", HomeTest.png(Color.RED));
        FakeWeb.serve("https://ads.example/n.png", HomeTest.png(Color.GREEN));
        ActivityAds ads = FakeWeb.holding(() -> Robolectric.buildActivity(ActivityAds.class).setup().get());
        ListView list = ads.findViewById(R.id.lv);
        // The worker's finds reach the adapter only on the main thread, with its notification.
        HomeTest.waitForPost();
        // Right after the first post the adapter has seen none of the worker's results.
        assertEquals(0, list.getAdapter().getCount());
        // Waits until rows arrive and the progress dialog has closed.
        HomeTest.waitFor(() -> list.getAdapter().getCount() > 0 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, list.getAdapter().getCount());
        // Gives the list time to lay out its rows so getChildAt(0) returns one.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View row = list.getChildAt(0);
        assertEquals("New app", ((TextView) row.findViewById(R.id.tv_md_ads)).getText().toString());
        Bitmap icon = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.im_md_ads)).getDrawable()).getBitmap();
        assertEquals(100, icon.getWidth());
        assertEquals(Color.GREEN, icon.getPixel(50, 50));
        list.performItemClick(row, 0, 0);
        // A row click opens the store page for that row's package.
        assertEquals("market://details?id=app.new", shadowOf(ads).getNextStartedActivity().getDataString());
    }

    /** Posts notification 7, runs ServiceBan with this intent; true if 7 is still shown. */
    private boolean ban(Intent intent) {
        NotificationManager nm = (NotificationManager) this.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A small icon is needed to build the notification; channel "ban" is only the builder's
        // channel id.
        nm.notify(7, new Notification.Builder(this.app, "ban").setSmallIcon(android.R.drawable.ic_dialog_info).build());
        // Starts the service with startId 1 and no flags.
        Robolectric.buildService(ServiceBan.class, intent).create().startCommand(0, 1);
        // A null lookup means the service cancelled notification 7.
        return shadowOf(nm).getNotification(7) != null;
    }

    @Test
    public void serviceBanCancelsNotificationAndOpensStore() {
        // COUNT carries the id of the notification to cancel and "data" carries the package whose
        // store page opens.
        assertFalse(ban(new Intent(this.app, ServiceBan.class).putExtra(ServiceBan.COUNT, 7).putExtra("data", "app.promo")));
        Intent store = shadowOf(this.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=app.promo", store.getDataString());
    }

    @Test
    public void serviceBanWithoutItsExtras() {
        // No id (or no intent): nothing is cancelled or opened, even with a package.
        assertTrue(ban(new Intent().putExtra("data", "app.promo")));
        assertTrue(ban(null));
        // An id without a package: cancelled, no store page.
        assertFalse(ban(new Intent().putExtra(ServiceBan.COUNT, 7)));
        // With no package, no activity is started.
        assertNull(shadowOf(this.app).getNextStartedActivity());
    }

    @Test
    public void myActionFetchers() {
        String base = "https://files.example/t/";
        FakeWeb.serve(base + "ban", "{\"open\":2,\"time\":30,\"country\":[\"VN\"],\n\"apps\":[{\"pkg\":\"a.b\",\"nam\":\"AB\",\"img\":\"i\",\"ban\":\"b\"}]}");
        ItemBan ban = MyAction.getItemBan(base + "ban");
        // open, time, the first country and the first app's ban field are all read from the JSON.
        assertEquals("2 30 VN b", ban.open + " " + ban.time + " " + ban.arrCountry.get(0) + " " + ban.arrAds.get(0).getBan());
        // An unserved URL gives null rather than an empty ItemBan.
        assertNull(MyAction.getItemBan(base + "missing"));

        // With ads_first.txt unserved, getText returns "" rather than null.
        assertEquals("", MyAction.getText());
        FakeWeb.serve("https://files.example/ads/ads_first.txt", "{\"g_fist\":true}\n");
        // The trailing newline is dropped from the body.
        assertEquals("{\"g_fist\":true}", MyAction.getText());

        FakeWeb.serve(base + "apps", "[{\"pkg\":\"a.b\",\"nam\":\"AB\"},{\"pkg\":\"c.d\",\"nam\":\"CD\"}]");
        // Entries keep the feed's order: index 1 is the second app.
        assertEquals("c.d", MyAction.getItemAds(base + "apps").get(1).getPkg());
        assertNull(MyAction.getItemAds(base + "missing"));
        FakeWeb.serve(base + "empty", "");
        assertNull(MyAction.getItemAds(base + "empty"));
        // An empty body gives null from both list and ban parsers.
        assertNull(MyAction.getItemBan(base + "empty"));

        FakeWeb.serve(base + "icon.png", HomeTest.png(Color.BLUE));
        Bitmap icon = MyAction.getBitmapURL(base + "icon.png");
        // The served PNG decodes at 40 pixels wide; (5, 5) lies inside it.
        assertEquals(40, icon.getWidth());
        assertEquals(Color.BLUE, icon.getPixel(5, 5));
        assertNull(MyAction.getBitmapURL(base + "missing"));
        // A body that is not an image gives null, like a missing one.
        assertNull(MyAction.getBitmapURL(base + "apps"));
    }

    @Test
    public void shareSaveGetItemAdsLeavesInstalledAppsOut() {
        ShareSave save = new ShareSave(this.app);
        // No saved app list gives null.
        assertNull(save.getItemAds());
        HomeTest.install("app.installed");
        this.app.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                .putString("arr_app", "[{\"pkg\":\"app.installed\"},{\"pkg\":\"app.new\"}]").commit();
        // The first entry is installed, so the first uninstalled one is returned.
        assertEquals("app.new", save.getItemAds().getPkg());
        HomeTest.install("app.new");
        // Once every listed app is installed, null is returned.
        assertNull(save.getItemAds());
    }

}
