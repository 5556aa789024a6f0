/*
 * Robolectric tests that launch the manifest's launcher activity, call its ad, option, time, input
 * and lifecycle methods, and check what the engine player logged under the tag "Unity", along with
 * view and finishing state. Each test starts from a fresh launch after the static CMS maps are
 * emptied, so ad readiness and option values come only from what that test puts into
 * loadedInterstitials and fieldValues. Expected lines are rebuilt with message() and compared
 * against calls(). Most expectations rest on the order CMSMain follows when it shows an ad: it
 * reports the show, then the reward for a video, then the close.
 */
package com.Privonex.Rabbit.Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.kovacnicaCmsLibrary.CMSMain;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game from the manifest's launcher entry, as Android does, calls each job as the game's
 * scripts do and reads what reached the engine from the player stand-in's log lines.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest
{
    // The values of the string resources exitAMCB and app_name.
    private static final String EXIT = "Exit";
    /**
     * These are the resolved string values. Tests pass them as ad ids and option keys wherever the
     * activity itself resolves a resource name such as "app_name" to "Game".
     */
    private static final String GAME = "Game";

    /**
     * Kept so that tests can run later lifecycle steps, such as pause, resume, a configuration
     * change or destroy, on the same instance.
     */
    private ActivityController<? extends UnityPlayerActivity> controller;
    private UnityPlayerActivity activity;

    @Before
    public void launch() throws Exception
    {
        // Both maps are static and outlive a test. Without clearing them, an ad left loaded by one
        // test would be shown by another test's startAction.
        CMSMain.loadedInterstitials.clear();
        CMSMain.fieldValues.clear();
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when the manifest has no launcher entry.
        // asSubclass throws ClassCastException if the launcher class is not a UnityPlayerActivity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() runs create, start, resume and visible, so start-up log lines are already
        // present when each test body begins.
        controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(UnityPlayerActivity.class), intent).setup();
        activity = controller.get();
    }

    /**
     * ShadowLog keeps lines for the whole test, so each call returns every line logged so far.
     * Comparing two snapshots shows whether anything new was sent.
     */
    private static List<String> calls()
    {
        return ShadowLog.getLogsForTag("Unity").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    private static String message(String method, String text)
    {
        // Matches the player's format, with parts separated by single spaces. An empty text
        // therefore leaves a trailing space, as in "... TurnOffUserInteraction ".
        return "UnitySendMessage WebelinxCMS " + method + " " + text;
    }

    @Test
    public void startReportsCmsReady()
    {
        assertTrue(calls().contains(message("onCMSReady", "true")));
    }

    @Test
    public void bannersAreAddedOncePerValueIgnoringCaseAndShownOrHidden()
    {
        // The container is taken as the player's first child. hideBanner sets it to GONE even
        // before any banner exists.
        ViewGroup container = (ViewGroup) activity.mUnityPlayer.getChildAt(0);
        activity.hideBanner();
        assertEquals(View.GONE, container.getVisibility());

        activity.showBanner("exitAMCB");
        // A repeat of the same name adds no view, so the count stays at 1 while the container
        // turns visible again.
        activity.showBanner("exitAMCB");
        assertEquals(1, container.getChildCount());
        assertEquals(View.VISIBLE, container.getVisibility());

        activity.showBanner("app_name");
        assertEquals(2, container.getChildCount());

        // With imePozvanogBanera set to "EXIT", showing exitAMCB, whose value is "Exit", adds
        // nothing. The count therefore stays at 2.
        activity.imePozvanogBanera = EXIT.toUpperCase();
        activity.showBanner("exitAMCB");
        assertEquals(2, container.getChildCount());

        // A name without a string resource fails in the resource lookup instead of being ignored.
        assertThrows(Resources.NotFoundException.class, () -> activity.showBanner("noSuchBanner"));
    }

    @Test
    public void actionsTurnInteractionOffAndBackOnAroundTheirInterstitial() throws InterruptedException
    {
        // false marks a non-video ad, so show and close are reported but no reward.
        // showInterstitial also removes the id, so this ad can be shown only once.
        CMSMain.loadedInterstitials.put(GAME, false);
        activity.startAction("app_name");
        assertTrue(calls().containsAll(List.of(message("TurnOffUserInteraction", ""),
                message("TurnOnUserInteraction", ""))));

        // The ad was used up above, so this action finds nothing to show. The log must stay
        // unchanged, and the activity must keep running.
        List<String> before = calls();
        activity.startAction("app_name");
        assertEquals(before, calls());
        assertFalse(activity.isFinishing());

        // The game's thread resolves another name before the queued action runs.
        Thread game = new Thread(() -> {
            activity.startAction("app_name");
            activity.isActionLoaded("exitAMCB");
        });
        game.start();
        game.join();
        // Runs whatever the other thread posted. The activity still must not finish, even though
        // exitAMCB was resolved in between.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        CMSMain.loadedInterstitials.put(EXIT, false);
        activity.ShowWebelinxCMSInterstitial(EXIT);
        // Two in total: one from the first startAction and one from this direct show. The calls
        // made with no ad loaded sent none.
        assertEquals(2, Collections.frequency(calls(), message("TurnOffUserInteraction", "")));
    }

    @Test
    public void exitActionFinishesWhenItsInterstitialClosesWithInteractionLeftOff()
    {
        CMSMain.loadedInterstitials.put(EXIT, false);
        activity.startAction("exitAMCB");
        assertTrue(calls().contains(message("TurnOffUserInteraction", "")));
        assertFalse(calls().contains(message("TurnOnUserInteraction", "")));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitActionFinishesAtOnceWhenItsInterstitialCannotShow()
    {
        // No Exit ad is loaded, so showInterstitial returns false without calling the listener.
        // The activity finishes without turning interaction off.
        activity.startAction("exitAMCB");
        assertFalse(calls().contains(message("TurnOffUserInteraction", "")));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void readinessIsLookedUpByValueAndAnsweredWithWhatWasPassed()
    {
        // Readiness depends only on whether the id is present, not on its video flag.
        // isActionLoaded echoes the resource name, InterstitialStatus echoes the id, and
        // VideoADAlert sends only the status.
        CMSMain.loadedInterstitials.put(GAME, true);
        activity.isActionLoaded("app_name");
        activity.isActionLoaded("exitAMCB");
        activity.isVideoReady(GAME);
        activity.isVideoReady(EXIT);
        activity.IsInterstitialReady(GAME);
        activity.IsInterstitialReady(EXIT);
        assertTrue(calls().containsAll(List.of(
                message("isActionLoadedResult", "Ready#app_name"),
                message("isActionLoadedResult", "NotReady#exitAMCB"),
                message("VideoADAlert", "Ready"),
                message("VideoADAlert", "NotReady"),
                message("InterstitialStatus", "Ready#" + GAME),
                message("InterstitialStatus", "NotReady#" + EXIT))));
    }

    @Test
    public void optionValuesAreAnsweredInEachMethodsOrder()
    {
        // getValue resolves the names "exitAMCB" and "app_name" to this same key and answers names
        // first. GetValueFromServer takes the ids directly and answers with the value first.
        CMSMain.fieldValues.put(EXIT + "#" + GAME, "5");
        activity.getValue("exitAMCB", "app_name");
        activity.GetValueFromServer(EXIT, GAME);
        assertTrue(calls().containsAll(List.of(
                message("ValueFromServer", "exitAMCB#app_name#5"),
                message("ReturnedValueFromServer", "5#" + EXIT + "#" + GAME))));
    }

    @Test
    public void serverTimeIsSentDayFirst()
    {
        activity.getCurrentTimeFromServer();
        // The regex expects a two-digit day, then the month, then a four-digit year and the time.
        // The dots are escaped because matches() takes a regex.
        assertTrue(calls().stream().anyMatch(call -> call.matches(
                message("CurrentTime", "\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d"))));
    }

    @Test
    public void videoThatRunsToItsEndRewards()
    {
        // true marks a video, so onRewardForVideo runs between show and close.
        CMSMain.loadedInterstitials.put(GAME, true);
        activity.startAction("app_name");
        assertTrue(calls().contains(message("RewardFinished", "")));
    }

    @Test
    public void everyResumeReportsCmsReadyButNotReadyStaysSilent()
    {
        // The count of 2 means one ready report from launch and one from this resume. The direct
        // onCMSReady(false) sends nothing.
        controller.pause().resume();
        activity.onCMSReady(false);
        assertEquals(2, Collections.frequency(calls(), message("onCMSReady", "true")));
        assertFalse(calls().contains(message("onCMSReady", "false")));
    }

    @Test
    public void backFinishesWhenCmsDeclines()
    {
        // CMSMain.onBackPressed returns false here.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lifecycleAndInputReachThePlayer()
    {
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        controller.windowFocusChanged(true);
        long now = SystemClock.uptimeMillis();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        // This constructor builds an ACTION_MULTIPLE event carrying "ab". Together with the key
        // down, key up, touch and hover events, that makes five injected events.
        activity.dispatchKeyEvent(new KeyEvent(now, "ab", 0, 0));
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        activity.onGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_HOVER_MOVE, 1, 1, 0));
        // quit must be the very last line logged, after pause.
        controller.pause().stop().destroy();

        List<String> calls = calls();
        assertEquals(5, calls.stream().filter(call -> call.startsWith("injectEvent")).count());
        assertTrue(calls.stream().anyMatch(call -> call.contains("ACTION_MULTIPLE")));
        assertTrue(calls.stream().anyMatch(call -> call.startsWith("configurationChanged")));
        assertTrue(calls.containsAll(List.of("windowFocusChanged true", "resume", "pause", "quit")));
        assertEquals("quit", calls.get(calls.size() - 1));
    }
}
