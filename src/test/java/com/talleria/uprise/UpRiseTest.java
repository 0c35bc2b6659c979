/*
 * Robolectric tests that drive the host app's main menu and note screens to check what UpRise does
 * in them: the offer wall it opens, the dialog ad after a note is trashed, the exit dialog on
 * back, and the wall screen's link handling, all against an AdServer started for each test. setUp
 * clears UpRise's static state so every test begins like a new process, and tearDown stops the
 * server. Most tests call startApp first, because the helpers read the menu activity it stores.
 * The await helper polls the main looper until a value appears. param, decoded and find read query
 * values and search view trees so tests can compare them with the server's own data.
 */
package com.talleria.uprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.talleria.uprise.utils.StringConstants;
import com.talleria.uprise.utils.UpriseSharedPreference;
import com.talleria.uprise.webservice.HttpRequestResponse;
import com.talleria.uprise.webservice.NameValueListGenerator;
import com.zenteria.host.AdServer;
import com.zenteria.host.Phone;
import com.zenteria.pro.activities.MainMenuActivity;
import com.zenteria.pro.activities.PageFlipperActivity;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UpRiseTest {

    /**
     * Started and stopped around every test; its requests list keeps each received request in
     * arrival order, and its offers and languages supply the expected texts.
     */
    private AdServer server;
    /**
     * Set only by startApp; null until then, so back, newNote, trashNote and openedWall need
     * startApp to run first.
     */
    private MainMenuActivity menu;

    @Before
    public void setUp() throws Exception {
        Phone.prepare();
        server = AdServer.start();
        // each test is a new app process: UpRise not started yet
        UpRise.upRise = null;
        // Set through ReflectionHelpers together with clearing upRise, so that neither an earlier
        // test's start nor a started flag carries over and the menu starts UpRise afresh.
        ReflectionHelpers.setStaticField(UpRise.class, "isSDKInitialized", false);
    }

    @After
    public void tearDown() {
        // Stopping here lets the next setUp start its own server.
        server.stop();
    }

    @Test
    public void openingANoteShowsTheOfferWall() throws Exception {
        startApp();
        newNote();
        // The wall is not built here; its address is read from the intent the menu started.
        String url = openedWall().getStringExtra(StringConstants.INTENT_DATA_URL);
        assertEquals("i", param(url, "type"));
        // aff_sub comes URL-encoded, while did, anid, mod, ver and pn come Base64-encoded and are
        // read through decoded.
        assertEquals("Note creation screen open", URLDecoder.decode(param(url, "aff_sub"), "UTF-8"));
        assertEquals(Phone.DEVICE_ID, decoded(url, "did"));
        assertEquals(Settings.Secure.getString(menu.getContentResolver(), Settings.Secure.ANDROID_ID), decoded(url, "anid"));
        assertEquals(Build.MODEL, decoded(url, "mod"));
        assertEquals(Build.VERSION.RELEASE, decoded(url, "ver"));
        assertEquals(menu.getPackageName(), decoded(url, "pn"));
    }

    @Test
    public void aNoteOpensItsWallAfterAnOfflineStart() throws Exception {
        // With no active network the carrier value is sent as the literal text "null", not as an
        // empty value.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        startApp();
        newNote();
        assertEquals("null", param(openedWall().getStringExtra(StringConstants.INTENT_DATA_URL), "car"));
    }

    @Test
    public void aTabletWithNoDeviceIdStartsAndOpensTheWall() throws Exception {
        TelephonyManager tablet = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        // A null device id on a phone type of none gives the literal "null" for did, which is
        // compared raw rather than Base64-decoded.
        shadowOf(tablet).setDeviceId(null);
        shadowOf(tablet).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        startApp();
        newNote();
        assertEquals("null", param(openedWall().getStringExtra(StringConstants.INTENT_DATA_URL), "did"));
    }

    @Test
    public void trashingANoteShowsTheFirstOffer() throws Exception {
        startApp();
        JSONObject offer = server.offers.get(0);
        Dialog ad = trashNote(null);
        // no SIM country: the ad call carries an address of this device instead
        String ask = server.requests.stream().filter(r -> r.contains("mobile_ip=")).findFirst().get();
        // The value is URL-decoded twice because it reaches the server encoded twice, so a "%"
        // from the first encoding arrives as "%25".
        String ip = URLDecoder.decode(URLDecoder.decode(param(ask, "mobile_ip"), "UTF-8"), "UTF-8");
        // The address must belong to one of this machine's own interfaces, which proves a real
        // local address was sent.
        assertNotNull(NetworkInterface.getByInetAddress(InetAddress.getByName(ip)));
        View name = find(ad.getWindow().getDecorView(), offer.getString("public_name"));
        // Waits until the first child of the offer name's parent has a background, which is set
        // only after the main looper has run posted work.
        await(((ViewGroup) name.getParent()).getChildAt(0)::getBackground);
        // Confirm must open offer_url as an ACTION_VIEW intent and also close the dialog.
        find(ad.getWindow().getDecorView(), offer.getString("language_button_confirm")).performClick();
        Intent view = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(offer.getString("offer_url"), view.getDataString());
        assertFalse(ad.isShowing());

        // The old dialog is passed so that trashNote waits for a new one instead of returning the
        // first dialog again.
        Dialog again = trashNote(ad);
        find(again.getWindow().getDecorView(), offer.getString("language_button_dismiss")).performClick();
        assertFalse(again.isShowing());
        // Dismiss closes the dialog and starts nothing.
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        startApp();
        JSONObject texts = server.languages.get(Locale.getDefault().getLanguage());
        // false from the first back means the menu stays and shows an alert built from the
        // server's language texts.
        assertFalse(back());
        AlertDialog exit = await(ShadowAlertDialog::getLatestAlertDialog);
        assertEquals(texts.getString("dialogTitle"), shadowOf(exit).getTitle());
        // The server's "**newline**" marker has to appear in the message as the platform line
        // separator.
        assertEquals(texts.getString("dialogMessage").replace("**newline**", System.lineSeparator()),
                shadowOf(exit).getMessage());
        assertEquals(texts.getString("answer_no"), exit.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Yes opens the wall with type "e", and the menu keeps running behind it.
        assertEquals("e", param(openedWall().getStringExtra(StringConstants.INTENT_DATA_URL), "type"));
        assertFalse(menu.isFinishing());

        back();
        // The latest alert stays the first one until a new one is shown, so only a different
        // dialog ends the wait.
        AlertDialog second = await(() -> ShadowAlertDialog.getLatestAlertDialog() != exit
                ? ShadowAlertDialog.getLatestAlertDialog() : null);
        // No finishes the menu, but only once the main looper has run the posted work.
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void theThirdBackLeavesAtOnceAndStartsTheCountAgain() throws Exception {
        startApp();
        assertFalse(back());
        assertFalse(back());
        // Two backs give two shown dialogs; the wait lets both appear before the third back.
        await(() -> ShadowDialog.getShownDialogs().size() == 2 ? true : null);
        assertFalse(menu.isFinishing());
        assertTrue(back());
        assertTrue(menu.isFinishing());
        // After the leaving back the stored visit number is 1 again, so the count restarts.
        assertEquals(1, UpriseSharedPreference.getInstance(menu)
                .getIntValue(StringConstants.SHRD_PREF_GAMES_AND_APPS_VISIT_NUMBER, 0));
    }

    @Test
    public void theWallClosesAndHandsMarketLinksOn() throws Exception {
        startApp();
        newNote();
        Intent wallIntent = openedWall();
        WebViewActivity wall = Robolectric.buildActivity(WebViewActivity.class, wallIntent).setup().get();
        // The content view's first child holds the WebView at index 0 and the close image at index
        // 1.
        ViewGroup root = (ViewGroup) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0);
        WebView web = (WebView) root.getChildAt(0);
        assertEquals(wallIntent.getStringExtra(StringConstants.INTENT_DATA_URL), shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // true means the WebView won't load the market link; the client starts an ACTION_VIEW for
        // it.
        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=com.example.game"));
        Intent market = shadowOf(wall).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.example.game", market.getDataString());
        // An http link returns false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://127.0.0.1/offer"));
        // with no store app the link is dropped and the wall stays
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=com.example.game"));
        assertNull(shadowOf(wall).getNextStartedActivity());

        ImageView close = (ImageView) root.getChildAt(1);
        assertTrue(close.getDrawable() != null);
        close.performClick();
        assertTrue(wall.isFinishing());
    }

    @Test
    public void requestsBeforeStartUpRiseOnlyToast() {
        // Built directly, so startUpRise never runs and isSDKInitialized keeps the false value
        // from setUp.
        UpRise notStarted = new UpRise(RuntimeEnvironment.getApplication());
        notStarted.requestInterstitialAd("a", null, null);
        notStarted.requestDialogAd("a", null, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Each of the two requests shows exactly one toast, and neither starts a screen nor calls
        // the server.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("startUpRise"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void queryStringKeepsTheParameterOrderAndEncodesValues() throws Exception {
        String path = new URL(StringConstants.CUSTOM_AD_URL).getPath();
        // Null arguments become the text "null", spaces become "+", "&" becomes %26 and "é"
        // becomes its UTF-8 bytes %C3%A9. The ninth argument, 7, comes out fourth as category, so
        // the query follows the generator's order, not the argument order.
        new HttpRequestResponse(StringConstants.CUSTOM_AD_URL, NameValueListGenerator.getNameValuePairForIconAdAPI(
                "a b&c", null, "us", "ZGlk", "Tele Co", "0", "15", "1", 7, null, "4", "é", null, "s3")).execute();
        assertEquals("POST " + path + "?aff_id=a+b%26c&mobile_ip=null&country_code=us&category=7&device_id=ZGlk"
                + "&carrier=Tele+Co&tablet=0&os_ver=15&family_friendly=1&source=null&adf=4&aff_sub=%C3%A9"
                + "&aff_sub2=null&aff_sub3=s3", server.requests.get(0));

        // With no pairs no "?" is added; this request is the second entry in the server's ordered
        // list.
        new HttpRequestResponse(StringConstants.CUSTOM_AD_URL, new ArrayList<>()).execute();
        assertEquals("POST " + path, server.requests.get(1));
    }

    @Test
    public void anOfferLessOrEmptyAnswerShowsNoDialog() throws Exception {
        startApp();
        String adUrl = StringConstants.CUSTOM_AD_URL;
        // an address the server doesn't serve: answered with an empty body
        StringConstants.CUSTOM_AD_URL += "/gone";
        UpRise.upRise.requestDialogAd("empty", null, null);
        await(() -> server.requests.isEmpty() ? null : true);
        StringConstants.CUSTOM_AD_URL = adUrl;
        // Clearing offers makes the second answer valid but without any offer.
        server.offers.clear();
        UpRise.upRise.requestDialogAd("offer-less", null, null);
        // AsyncTasks run one at a time, so the exit dialog comes after both answers
        back();
        await(ShadowAlertDialog::getLatestAlertDialog);
        // The exit dialog is the only one shown, so neither answer opened a dialog ad.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    /** Starts the app at its launcher screen, the main menu, which starts UpRise. */
    private void startApp() {
        // Building the menu through setup runs its start, which starts UpRise.
        menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
    }

    private boolean back() {
        // Only the key-up is sent, and the menu's onKeyUp result is returned, true on the backs
        // that leave.
        return menu.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Opens a new note from the main menu, as its New Note button does. */
    private PageFlipperActivity newNote() {
        // A null view is passed, so the handler must not use its view argument; the intent it
        // started is used to build the note screen.
        menu.onClickNewNote(null);
        return Robolectric.buildActivity(PageFlipperActivity.class, shadowOf(menu).getNextStartedActivity())
                .setup().get();
    }

    /** Opens a note, lets its offer wall come, trashes the note and waits for a new dialog. */
    private Dialog trashNote(Dialog before) throws Exception {
        PageFlipperActivity note = newNote();
        // Takes the wall intent that opening the note started, so it is not mistaken for a later
        // start.
        openedWall();
        note.onClickTrashIt(null);
        return await(() -> ShadowDialog.getLatestDialog() != before ? ShadowDialog.getLatestDialog() : null);
    }

    private Intent openedWall() throws Exception {
        // getNextStartedActivity removes what it returns, so each call gives the next start or
        // null.
        Intent wall = await(() -> shadowOf(menu).getNextStartedActivity());
        assertEquals(WebViewActivity.class.getName(), wall.getComponent().getClassName());
        return wall;
    }

    /** Idles the main looper until the value comes, for at most 5 s. */
    private static <T> T await(Supplier<T> found) throws InterruptedException {
        // 50 rounds of 100 ms give the 5 s limit; each round runs posted main-thread work, and the
        // sleep lets work on other threads, such as the server, proceed.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = found.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("nothing came within 5 s");
    }

    private static String param(String url, String name) {
        // With no "?", indexOf gives -1 and the whole string is searched. The "name=" prefix keeps
        // "type" from matching "types=", and the value comes back still encoded, so "x?a=1&b=2"
        // with "b" gives "2".
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }

    private static String decoded(String url, String name) {
        // The raw parameter must be plain Base64; it is not URL-decoded first, and the bytes
        // become a string in the default charset.
        return new String(Base64.decode(param(url, name), Base64.DEFAULT));
    }

    private static View find(View view, String text) {
        // contentEquals compares with any CharSequence the TextView holds; the search is
        // depth-first and returns the first match in child order.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
