/*
 * Drives the plug-in as the game does and plays Android's part by hand. Before each test it resets
 * the static store state in IabHelper, calls InitPlugin, and builds the MainActivity that the call
 * started. Each test then calls a UnityBinder method and builds the next started MainActivity with
 * startMainActivity. It answers the screen that activity opened through receiveResult. It checks
 * what reached the game through sent(), which reads the UnitySendMessage lines logged under
 * UnityPlayer.TAG.
 */
package com.belnenex.usio.mylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.Purchase;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Drives the plug-in as the game does, and plays Android's part: starting MainActivity, answering its screens. */
@RunWith(RobolectricTestRunner.class)
public class UnityBinderTest {
    /**
     * The log line UnityPlayer writes for the init answer; every test expects it first, since
     * InitPlugin runs before each.
     */
    static final String INIT = "UnitySendMessage(PluginManager, OnInitPlugins, SUCCESS!)";

    MainActivity initActivity;

    @Before
    public void initPlugin() {
        // sOwned and sStorePays are static and shared by all tests, so they are reset to an empty,
        // unpaying store.
        IabHelper.sOwned.clear();
        IabHelper.sStorePays = false;
        UnityBinder.InitPlugin(Robolectric.buildActivity(Activity.class).setup().get());
        initActivity = startMainActivity();
    }

    static MainActivity startMainActivity() {
        // Takes the next activity started on the application; a plug-in call must have started one
        // just before.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static List<String> sent() {
        List<String> messages = new ArrayList<>();
        // Messages in log order; tests compare the whole list, so any extra message fails them.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) messages.add(item.msg);
        return messages;
    }

    @Test
    public void initPluginAnswersTheGameAndFinishes() {
        assertEquals(Arrays.asList(INIT), sent());
        assertTrue(initActivity.isFinishing());
    }

    @Test
    public void appVersionIsTheManifestsVersionName() {
        assertEquals("1.0", UnityBinder.getAppVersion());
    }

    @Test
    public void paidPurchaseIsReportedAndConsumed() {
        // handleActivityResult records a purchase only when sStorePays is set and the result is
        // RESULT_OK.
        IabHelper.sStorePays = true;
        UnityBinder.Patment3();
        MainActivity main = startMainActivity();
        IntentForResult purchase = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(10001, purchase.requestCode);
        assertEquals("com.bririvik.bdninja.google.cash3", purchase.intent.getStringExtra("sku"));

        shadowOf(main).receiveResult(purchase.intent, Activity.RESULT_OK, new Intent());

        // An empty sOwned after a paid purchase means it was consumed.
        assertEquals(Arrays.asList(INIT, "UnitySendMessage(EdithPlugins, PaymentComplite, 3)"), sent());
        assertTrue(IabHelper.sOwned.isEmpty());
        assertTrue(main.isFinishing());
    }

    @Test
    public void unpaidPurchaseSendsNothingAndFinishes() {
        // sStorePays stays false from setup, so this purchase is unpaid.
        UnityBinder.Patment3();
        MainActivity main = startMainActivity();
        IntentForResult purchase = shadowOf(main).getNextStartedActivityForResult();

        shadowOf(main).receiveResult(purchase.intent, Activity.RESULT_CANCELED, null);

        assertEquals(Arrays.asList(INIT), sent());
        assertTrue(IabHelper.sOwned.isEmpty());
        assertTrue(main.isFinishing());
    }

    @Test
    public void ownedCashIsConsumedBeforeANewPurchase() {
        String owned = "com.bririvik.bdninja.google.cash5";
        // Puts an owned, unconsumed cash5 purchase in the store.
        IabHelper.sOwned.put(owned, new Purchase(owned, ""));

        UnityBinder.Patment3();
        // With cash5 owned, no screen is expected, only its consumption.
        assertNull(shadowOf(startMainActivity()).getNextStartedActivity());
        assertTrue(IabHelper.sOwned.isEmpty());

        // With nothing owned, the second call opens the cash3 purchase.
        UnityBinder.Patment3();
        IntentForResult purchase = shadowOf(startMainActivity()).getNextStartedActivityForResult();
        assertEquals("com.bririvik.bdninja.google.cash3", purchase.intent.getStringExtra("sku"));
    }

    @Test
    public void pickedImagePathGoesToTheGameAndTheToast() {
        UnityBinder.OpenGallery();
        MainActivity main = startMainActivity();
        IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.intent.getData());
        ContentValues picture = new ContentValues();
        picture.put(MediaStore.Images.Media.DISPLAY_NAME, "pick.jpg");
        // Inserting the row into the media store gives the URI a file path for MainActivity to
        // read.
        Uri uri = main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);

        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));

        String path = ShadowToast.getTextOfLatestToast();
        // The toast text is the picked file's path, expected under /Pictures/ with the display
        // name.
        assertTrue(path, path.contains("/Pictures/pick"));
        assertEquals(Arrays.asList(INIT, "UnitySendMessage(EdithPlugins, OnImageResult, " + path + ")"), sent());
        assertTrue(main.isFinishing());
    }

    @Test
    public void pickedImageWithoutAFilePathSendsNothingAndFinishes() {
        // One URI has another authority, and one is an image id with no inserted row; neither is
        // expected to give a path.
        for (String picked : new String[] {"content://photos.elsewhere/1", "content://media/external/images/media/99"}) {
            UnityBinder.OpenGallery();
            MainActivity main = startMainActivity();
            IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();

            shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(picked)));

            // Each pass checks the whole log, so a message from the first pass fails the second.
            assertEquals(Arrays.asList(INIT), sent());
            assertNull(ShadowToast.getLatestToast());
            assertTrue(main.isFinishing());
        }
    }

    @Test
    public void backingOutOfThePickerSendsNothingAndFinishes() {
        UnityBinder.OpenGallery();
        MainActivity main = startMainActivity();
        IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();

        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);

        assertEquals(Arrays.asList(INIT), sent());
        assertNull(ShadowToast.getLatestToast());
        assertTrue(main.isFinishing());
    }
}
