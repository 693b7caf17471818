/*
 * Bridges static calls from Unity into Android. InitPlugin must run first, because it stores the
 * caller's Activity in a shared static field that the launchers and version lookups all
 * dereference. Each launcher starts MainActivity with a "Func" extra naming the action; the
 * Patment methods also add an "InAppNum" code. InitAddon reports back to Unity by message, and the
 * version helpers read the installed versionName or scrape a version from the app's Play Store
 * page.
 */
package com.belnenex.usio.mylibrary;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class UnityBinder {
    public static String TAG = "EDITPLUGIN";

    /**
     * Set only by InitPlugin; until then it is null, and every method that dereferences it throws
     * NullPointerException.
     */
    public static Activity mAactivity;

    //Static function to SetApplication Context
    static public void InitPlugin(Activity activity) {
        Log.d(TAG,"InitPlugin");

        //Set Action
        mAactivity = activity;
        Intent intent = new Intent(mAactivity, MainActivity.class);
        intent.putExtra("Func", "InitPlugin");
        mAactivity.startActivity(intent);
    }

    static public void InitAddon(){
        Log.d(TAG,"InitPlugin InitAddon");
        // Sends "SUCCESS!" to the OnInitPlugins method of the Unity object named PluginManager.
        UnityPlayer.UnitySendMessage("PluginManager","OnInitPlugins","SUCCESS!");
    }

    //Static function to Get Message.
    //This function must return String type
    public static String getMessage()
    {
        return "Edith Plugins - Unity Binder Event";
    }

    /**
     * Falls back to "0.0.0" when the package manager cannot find this package's info.
     */
    public static String getAppVersion() {
        String device_version = "0.0.0";
        try {
            PackageManager m = mAactivity.getPackageManager();
            device_version = m.getPackageInfo(mAactivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return device_version;
    }

    static public void CheckUpdate(){

        // Runs both lookups in this order, but neither return value is kept here.
        getAppVersion();
        getMarketVersionFast();

    }

    /**
     * Patment0 to Patment6 differ only in the "InAppNum" code (In00 through In06), which is sent
     * along with Func "InAppTest".
     */
    static public void Patment0(){
        Log.d(TAG,"Patment0");
        Intent intent = new Intent(mAactivity, MainActivity.class);
        intent.putExtra("Func", "InAppTest");
        intent.putExtra("InAppNum", "In00");
        mAactivity.startActivity(intent);
    }

    static public void Patment1() {
        Intent intent = new Intent(mAactivity, MainActivity.class);
        intent.putExtra("Func","InAppTest");
        intent.putExtra("InAppNum", "In01");
        mAactivity.startActivity(intent);
    }

    static public void Patment2(){
        Intent intent = new Intent(mAactivity, MainActivity.class);
        intent.putExtra("Func", "InAppTest");
        intent.putExtra("InAppNum", "In02");
        mAactivity.startActivity(intent);
    }

    static public void Patment3(){
        Intent intent = new Intent(mAactivity, MainActivity.class);
        intent.putExtra("Func", "InAppTest");
        intent.putExtra("InAppNum", "In03");
        mAactivity.startActivity(intent);
    }

    static public void Patment4(){
        Intent intent = new Intent(mAactivity, MainActivity.class);
        intent.putExtra("Func", "InAppTest");
        intent.putExtra("InAppNum", "In04");
        mAactivity.startActivity(intent);
    }

    static public void Patment5(){
        Intent intent = new Intent(mAactivity, MainActivity.class);
        intent.putExtra("Func", "InAppTest");
        intent.putExtra("InAppNum", "In05");
        mAactivity.startActivity(intent);
    }

    static public void Patment6(){
        Intent intent = new Intent(mAactivity, MainActivity.class);
        intent.putExtra("Func", "InAppTest");
        intent.putExtra("InAppNum", "In06");
        mAactivity.startActivity(intent);
    }

    static public void OpenGallery(){
        Intent intent = new Intent(mAactivity, MainActivity.class);
        intent.putExtra("Func", "OpenGallery");
        mAactivity.startActivity(intent);
    }

    // Reads the version shown on the app's Play Store page; null if it can't be found there.
    public static String getMarketVersionFast() {
        final String mPackageName = mAactivity.getPackageName();

        String mData = "";

        try {

            final String BASE_URL = "https://play.google.com/store/apps/details?id=";
            URL mURL = new URL(BASE_URL + mPackageName);
            HttpURLConnection conn = (HttpURLConnection) mURL.openConnection();

            if (conn == null) {
                return "0.0.0";
            }
            // Only the connect phase is bounded, at 5 seconds; no read timeout is set here.
            conn.setConnectTimeout(5000);
            conn.setUseCaches(false);
            conn.setDoInput(true);

            // On any status other than 200 the body stays empty, so the token search below fails
            // and the method returns null rather than "0.0.0".
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader mReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = mReader.readLine()) != null) {
                    // Lines are joined without separators, so the token can match across line
                    // breaks in the page.
                    mData += line;
                }
                mReader.close();
            }
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in building the URL, connecting or reading returns "0.0.0", which
            // differs from the null returned when the page loads but lacks the token.
            return "0.0.0";
        }

        String mToken = "softwareVersion\">";
        String mVer;

        // The search finds only the first occurrence of the marker text.
        int mIdx = mData.indexOf(mToken);
        if (mIdx == -1) {
            mVer = null;
        } else {
            // This takes up to 100 characters after the token and cuts them at the first "<", if any.
            // For example, "softwareVersion\"> 1.2.3 </div>" yields "1.2.3".
            mVer = mData.substring(mIdx + mToken.length(), Math.min(mIdx + mToken.length() + 100, mData.length()));
            int mEnd = mVer.indexOf("<");
            mVer = mVer.substring(0, mEnd == -1 ? mVer.length() : mEnd).trim();
        }

        return mVer;
    }

}
