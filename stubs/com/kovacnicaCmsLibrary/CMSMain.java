package com.kovacnicaCmsLibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the CMS ad and app-option service, which is not part of this project. It starts
 * with no ad loaded and no value set; only a test fills loadedInterstitials (id to whether it is a
 * video) and fieldValues (option + "#" + field to value).
 */
public class CMSMain
{
    public interface CMSMainInterface
    {
        void onCMSReady(boolean isReady);
        void onInterstitialShow(String action, boolean isVideo);
        void onInterstitialClose(String action, boolean isVideo);
        void onRewardForVideo();
        void onGetCurrentServerTime(Date currentServerTime);
    }

    public static final Map<String, Boolean> loadedInterstitials = new HashMap<>();
    public static final Map<String, String> fieldValues = new HashMap<>();

    private static CMSMainInterface listener;

    public static void start(Activity activity, CMSMainInterface cmsListener)
    {
        listener = cmsListener;
        listener.onCMSReady(true);
    }

    public static void pause(Activity activity) {}

    public static boolean onBackPressed() { return false; }

    /** Adds a placeholder banner: white text with the id on a dark blue bar. */
    public static void addBanner(Activity activity, ViewGroup layout, String id)
    {
        TextView banner = new TextView(activity);
        banner.setText(id);
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(Color.rgb(0, 0, 128));
        layout.addView(banner);
    }

    public static boolean isInterstitialReadyForAction(Context context, String id)
    {
        return loadedInterstitials.containsKey(id);
    }

    public static boolean showInterstitial(Activity activity, String id)
    {
        Boolean isVideo = loadedInterstitials.remove(id);
        if (isVideo == null)
            return false;
        listener.onInterstitialShow(id, isVideo);
        if (isVideo)
            listener.onRewardForVideo();
        listener.onInterstitialClose(id, isVideo);
        return true;
    }

    public static String getFieldValueForAppOption(Context context, String option, String field)
    {
        String value = fieldValues.get(option + "#" + field);
        return value == null ? "" : value;
    }

    public static void getCurrentServerTime()
    {
        listener.onGetCurrentServerTime(new Date());
    }
}
