/*
 * Hosts the Unity player in a full-screen native activity and bridges Unity script calls to the
 * CMSMain ad and remote-config library. Most public methods take a logical name and map it through
 * the string resource of that name to the real action ID before asking CMSMain to show, check or
 * read something. Answers go back to Unity through UnityPlayer.UnitySendMessage as '#'-joined
 * strings. CMSMain reports events through the CMSMainInterface callbacks, which are forwarded the
 * same way. Lifecycle methods start CMSMain on each resume and pause it before Unity pauses.
 */
package com.Privonex.Rabbit.Game;

import android.app.NativeActivity;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.kovacnicaCmsLibrary.CMSMain;
import com.unity3d.player.UnityPlayer;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UnityPlayerNativeActivity extends NativeActivity implements CMSMain.CMSMainInterface
{
    protected UnityPlayer mUnityPlayer;

    /**
     * Container anchored to the bottom, laid over the Unity view; showBanner and hideBanner toggle
     * its visibility.
     */
    private LinearLayout layout;

    int optionResID;
    int fieldResID;

    String optionID;
    String fieldID;

    String exitID;

    /**
     * Resolved ID of the last banner added, so repeated showBanner calls with the same ID
     * (ignoring case) only re-show the layout.
     */
    String imePozvanogBanera;






    // Setup activity layout
    @Override protected void onCreate (Bundle savedInstanceState)
    {
        // Window features must be requested before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        getWindow().takeSurface(null);
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        getWindow().setFormat(PixelFormat.RGBX_8888);

        mUnityPlayer = new UnityPlayer(this);
        // Defaults to true when the player settings have no hide_status_bar entry.
        if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        layout = new LinearLayout(UnityPlayer.currentActivity);
        FrameLayout.LayoutParams params =new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // WRAP_CONTENT plus bottom gravity pins the banner to the bottom edge of the player view.
        params.gravity = Gravity.BOTTOM;
        layout.setLayoutParams(params);

        mUnityPlayer.addView(layout);

        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        // Cached exit action ID; startAction and onInterstitialClose finish the activity when an
        // action matches it.
        exitID = getString(R.string.exitAMCB);

        imePozvanogBanera = "";
    }


    public void showBanner(String actionName){
        // Writes the shared resID and resolvedID fields, which isActionLoaded and startAction also
        // write; if no string resource has this name, getIdentifier returns 0 and getString
        // throws.
        resID = getResources().getIdentifier(actionName, "string", getPackageName());
        resolvedID = getString(resID);

        if( !resolvedID.equalsIgnoreCase(imePozvanogBanera) )
        {
            imePozvanogBanera = resolvedID;
			// Runs on the calling thread; only the visibility change below is posted to the UI
			// thread.
			CMSMain.addBanner(UnityPlayer.currentActivity, layout, resolvedID);
        }
        // Runs even when no new banner was added, so a banner hidden by hideBanner comes back.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                    layout.setVisibility(View.VISIBLE);
                    layout.requestFocus();
            }
        });
    }


    public void hideBanner()
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                // GONE keeps the banner attached, so showBanner with the same ID only needs to
                // make it visible again.
                layout.setVisibility(View.GONE);
            }
        });
    }


    void getCurrentTimeFromServer(){
        // The result arrives later through onGetCurrentServerTime.
        CMSMain.getCurrentServerTime();
    }

    String resolvedID;
    int resID;

    void startAction(String actionName){

        resID = getResources().getIdentifier(actionName, "string", getPackageName());
        // Held in a final local so the posted Runnable captures this value; the shared resID field
        // may change before the Runnable runs.
        final String actionID = getString(resID);

        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                boolean showResult = CMSMain.showInterstitial(UnityPlayerNativeActivity.this, actionID);
                // If no interstitial could be shown for the exit action, the activity finishes at
                // once; if one was shown, onInterstitialClose finishes it instead.
                if ( !showResult ){
                    if ( actionID.equalsIgnoreCase(exitID) ){
                        UnityPlayerNativeActivity.this.finish();
                    }
                }
            }
        });


    }


    public void isActionLoaded(String actionName){
        resID = getResources().getIdentifier(actionName, "string", getPackageName());
        resolvedID = getString(resID);

        if ( CMSMain.isInterstitialReadyForAction(this, resolvedID) )
        {
            // The reply carries the unresolved name; for actionName "a" Unity receives "Ready#a"
            // or "NotReady#a".
            UnityPlayer.UnitySendMessage("WebelinxCMS", "isActionLoadedResult", "Ready#"+actionName);
        }
        else
        {
            UnityPlayer.UnitySendMessage("WebelinxCMS", "isActionLoadedResult", "NotReady#"+actionName);
        }
    }



    public void getValue(String optionName, String fieldName){


        optionResID = getResources().getIdentifier(optionName, "string", getPackageName());
        fieldResID = getResources().getIdentifier(fieldName, "string", getPackageName());

        optionID = getString(optionResID);
        fieldID = getString(fieldResID);

        String retVal = CMSMain.getFieldValueForAppOption(UnityPlayer.currentActivity, optionID, fieldID);

        // Joins the unresolved names and the value, e.g. option "o", field "f", value "v" gives
        // "o#f#v"; a null value is concatenated as "null".
        String stringZaSlanje = optionName+"#"+fieldName+"#"+retVal;

        UnityPlayer.UnitySendMessage("WebelinxCMS", "ValueFromServer", stringZaSlanje);



    }




    @Override
    public void onCMSReady(boolean isReady) {
        // Nothing is sent when isReady is false.
        if ( isReady ){
            UnityPlayer.UnitySendMessage("WebelinxCMS", "onCMSReady", "true");
        }
    }

    @Override
    public void onInterstitialShow(String action, boolean isVideo) {
        // Input is turned off while an interstitial covers the game; onInterstitialClose turns it
        // back on.
        UnityPlayer.UnitySendMessage("WebelinxCMS", "TurnOffUserInteraction", "");
    }

    @Override
    public void onInterstitialClose(String action, boolean isVideo) {
        // Closing the exit action's interstitial ends the activity without turning input back on.
        if ( action.equalsIgnoreCase(exitID ) ){
            finish();
        }else{
            UnityPlayer.UnitySendMessage("WebelinxCMS", "TurnOnUserInteraction", "");
        }
    }




    @Override
    public void onRewardForVideo() {
        UnityPlayer.UnitySendMessage("WebelinxCMS", "RewardFinished", "");

    }

    @Override
    public void onGetCurrentServerTime(Date currentServerTime) {
        // Day-first pattern with 24-hour time, formatted in the default locale and time zone.
        String DATE_FORMAT_NOW = "dd.MM.yyyy HH:mm:ss";
        UnityPlayer.UnitySendMessage("WebelinxCMS", "CurrentTime", new SimpleDateFormat(DATE_FORMAT_NOW)
                .format(currentServerTime));
    }






    /**
     * Unlike startAction, takes an already resolved ID, runs on the calling thread and ignores
     * whether anything was shown.
     */
    void ShowWebelinxCMSInterstitial(String ID) {

        CMSMain.showInterstitial(this,ID);

    }

    /**
     * Takes a resolved ID with no resource lookup, and the reply does not echo the ID.
     */
    public void isVideoReady(String ID){
        if ( CMSMain.isInterstitialReadyForAction(this, ID) )
        {
            UnityPlayer.UnitySendMessage("WebelinxCMS", "VideoADAlert", "Ready");
        }
        else
        {
            UnityPlayer.UnitySendMessage("WebelinxCMS", "VideoADAlert", "NotReady");
        }
    }

    public void IsInterstitialReady(String ID){
        if ( CMSMain.isInterstitialReadyForAction(this, ID) )
        {
            UnityPlayer.UnitySendMessage("WebelinxCMS","InterstitialStatus","Ready#" + ID);
        }
        else
        {
            UnityPlayer.UnitySendMessage("WebelinxCMS", "InterstitialStatus", "NotReady#" + ID);
        }
    }

    public void GetValueFromServer(String optionID, String fieldID) {
        String retVal = CMSMain.getFieldValueForAppOption(UnityPlayer.currentActivity, optionID, fieldID);
        // The order differs from getValue: value first, so value "v", option "o", field "f" gives
        // "v#o#f".
        String message = retVal + "#" + optionID + "#" + fieldID;
        UnityPlayer.UnitySendMessage("WebelinxCMS", "ReturnedValueFromServer", message);

    }


    // Quit Unity
    @Override protected void onDestroy ()
    {
        // Unity is quit before the activity is torn down.
        mUnityPlayer.quit();
        super.onDestroy();
    }

    // Pause Unity
    @Override protected void onPause()
    {
        // CMSMain pauses before the activity and Unity do; onResume starts it again each time,
        // passing this activity as the callback listener.
        CMSMain.pause(this);
        super.onPause();
        mUnityPlayer.pause();
    }

    // Resume Unity
    @Override protected void onResume()
    {
        CMSMain.start(this, this);

        super.onResume();
        mUnityPlayer.resume();
    }

    @Override public void onBackPressed()
    {
        // CMSMain gets the back press first; the default behavior runs only when it does not
        // handle it.
        boolean handled = CMSMain.onBackPressed();
        if (!handled)
        {
            super.onBackPressed();
        }
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Multi-character key events go straight to Unity; others follow normal dispatch into
        // onKeyDown and onKeyUp below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    /**
     * Key and motion input is forwarded to the player, which reports whether it consumed the
     * event.
     */
    @Override public boolean onKeyUp(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onTouchEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onGenericMotionEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }
}
