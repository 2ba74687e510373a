package com.lorrarex.instaherfeee;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric: opens the manifest's launcher activity and prints what
 * its screen shows. Run it with the README's start command; the test run leaves it out.
 */
@RunWith(AppTestRunner.class)
public class Start {

    /** Opens the activity that the manifest's launcher intent names, as the phone's launcher does. */
    static MainActivity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        return (MainActivity) Robolectric.buildActivity(launcher.asSubclass(MainActivity.class), launch)
                .setup().get();
    }

    static ViewGroup content(Activity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void start() throws Exception {
        MainActivity main = launch();
        System.out.println("Opened " + main.getClass().getName() + ": " + main.getTitle());
        ViewGroup content = content(main);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            System.out.println("  " + child.getClass().getSimpleName()
                    + (child instanceof TextView ? ": " + ((TextView) child).getText() : ""));
        }
    }
}
