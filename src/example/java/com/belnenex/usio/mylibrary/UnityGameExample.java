package com.belnenex.usio.mylibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;

/**
 * The start: plays the Unity game's part, calling the UnityBinder methods named in -Dcalls by name
 * and in order, and Android's part that Robolectric leaves undone: it starts MainActivity from each
 * intent the plug-in starts and answers each screen MainActivity opens for a result. The buyer
 * closes the purchase screen; the image picker answers with -Dpicture, put into the media store,
 * or backs out when none is named. Store look-ups go to -Dstore, a page on this machine.
 * Run: mvn test -Dtest=UnityGameExample -Dcalls=InitPlugin,getMessage,getAppVersion,Patment3
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {
    Activity game;
    MainActivity main;

    @Test
    public void play() throws Exception {
        ShadowLog.stream = System.out;
        StoreRoute.install();
        // A -Dstore given on the command line is kept; this only fills in the default, so
        // StoreRoute always has a base URL to read.
        System.setProperty("store", System.getProperty("store", "http://127.0.0.1:8000"));
        game = Robolectric.buildActivity(Activity.class).setup().get();
        for (String call : System.getProperty("calls", "InitPlugin,getMessage,getAppVersion,Patment3").split(",")) {
            Method method = findMethod(call.trim());
            // Every UnityBinder method named in -Dcalls must be static. A method that takes a
            // parameter is given the game activity, and one with no parameter is given nothing.
            Object result = method.getParameterCount() == 0 ? method.invoke(null) : method.invoke(null, game);
            System.out.println("game: " + call.trim() + "() returned " + result);
            // Runs after every call, so screens started by one call are all answered before the
            // next call runs.
            playAndroid();
        }
    }

    /**
     * The first public method with the name wins, so overloads are not told apart.
     */
    static Method findMethod(String name) {
        for (Method method : UnityBinder.class.getMethods()) {
            if (method.getName().equals(name)) return method;
        }
        throw new IllegalArgumentException("UnityBinder has no method " + name);
    }

    void playAndroid() {
        Intent intent;
        // Loops until nothing started is left. A MainActivity built here may start further
        // screens, and this same loop answers them too.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(MainActivity.class.getName())) {
                System.out.println("android: starting MainActivity, Func=" + intent.getStringExtra("Func"));
                main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            } else if (Intent.ACTION_PICK.equals(intent.getAction()) && System.getProperty("picture") != null) {
                ContentValues picture = new ContentValues();
                picture.put(MediaStore.Images.Media.DISPLAY_NAME, System.getProperty("picture"));
                // The media store insert gives the kind of content URI a real picker returns.
                Uri uri = main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
                System.out.println("android: the picker answers " + uri);
                shadowOf(main).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(uri));
            } else {
                System.out.println("android: the user closes " + intent);
                shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null);
            }
            System.out.println("android: MainActivity finishing: " + main.isFinishing());
        }
    }
}
