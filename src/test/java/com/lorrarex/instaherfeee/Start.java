package com.lorrarex.instaherfeee;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrovan.list.AdStore;
import com.pelrovan.splash.AdConfig;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.AdService;
import stubs.InstagramReplacement;

/**
 * Starts the app in its host, Robolectric, with Instagram's replacement serving the post of
 * stubs/sample/instagram and the ad service's stand-in the ads of stubs/sample/ads: opens the
 * manifest's launcher activity and prints what its screen shows, then looks the sample post up
 * as a user does and opens the app list and the splash ad. Run it with the README's start
 * command; the test run leaves it out.
 */
@RunWith(AppTestRunner.class)
public class Start {

    /** Opens the activity that the manifest's launcher intent names, as the phone's launcher does. */
    static MainActivity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // This is the intent that the manifest's MAIN/LAUNCHER filter names. Without such a filter
        // it is null and the next line throws.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        // asSubclass throws if the launcher activity is not a MainActivity. setup() runs the
        // activity up to resumed, with launch as its intent.
        return (MainActivity) Robolectric.buildActivity(launcher.asSubclass(MainActivity.class), launch)
                .setup().get();
    }

    static ViewGroup content(Activity activity) {
        // The first child is the root of the laid-out screen. The child indexes below (0 lookup, 3
        // app list, 4 banner) count from it.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Taps the first button, the lookup, and returns its address dialog. */
    static AlertDialog down(MainActivity main) {
        content(main).getChildAt(0).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static EditText address(AlertDialog dialog) {
        return (EditText) shadowOf(dialog).getView();
    }

    /** Looks the address up through the dialog and returns the intent of the post screen that opens. */
    static Intent lookUp(MainActivity main, String address) throws Exception {
        AlertDialog dialog = down(main);
        address(dialog).setText(address);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The post screen can start after the click returns. peek leaves the intent queued for the
        // next line to take.
        Await.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void start() throws Exception {
        // Both servers are up before the launch, so requests made while the activity starts reach
        // them.
        InstagramReplacement.serve(new File("stubs/sample/instagram"));
        AdService.serve(new File("stubs/sample/ads"));
        MainActivity main = launch();
        System.out.println("Opened " + main.getClass().getName() + ": " + main.getTitle());
        ViewGroup content = content(main);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            System.out.println("  " + child.getClass().getSimpleName()
                    + (child instanceof TextView ? ": " + ((TextView) child).getText() : ""));
        }
        View banner = content.getChildAt(4);
        Await.until(() -> shadowOf((WebView) banner).getLastLoadedUrl() != null);
        System.out.println("The banner loads " + shadowOf((WebView) banner).getLastLoadedUrl());

        Intent post = lookUp(main, "https://www.instagram.com/p/sample/");
        // Robolectric only queues a started activity, so the post screen is built here from its
        // intent.
        SecondActivity second = Robolectric.buildActivity(SecondActivity.class, post).setup().get();
        System.out.println("Opened the post " + post.getStringExtra("URL") + ": "
                + ((TextView) second.findViewById(R.id.textView1)).getText()
                + ", picture " + MainActivity.SecondUrl);

        // Clicks only once arrow1.png exists under the app's files, so the list opens with it in
        // place.
        Await.until(() -> new File(main.getFilesDir(), "list_ad/arrow1.png").isFile());
        content.getChildAt(3).performClick();
        Robolectric.buildActivity(com.pelrovan.list.MainActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        System.out.println("Opened the app list: " + AdStore.titles);

        Await.until(() -> new File(main.getFilesDir(), "splash_ad/img0.jpg").isFile());
        main.onBackPressed();
        Robolectric.buildActivity(com.pelrovan.splash.MainActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        System.out.println("Opened the splash ad: " + AdConfig.yesButton + " / " + AdConfig.noButton);
    }
}
