package com.talratra.ionut.bizzy.host;

import android.app.Activity;

import com.talratra.ionut.bizzy.activities.SplashScreenActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start as a Robolectric run (the name keeps Surefire from taking it for a test): the app
 * opens, its splash screen hands on after two seconds, and the screen it opens is printed and
 * pictured.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRun {

    @Test
    public void start() throws Exception {
        Host.prepare();
        Activity activity = Host.launch(SplashScreenActivity.class);
        show(activity);
        Host.idleFor(Duration.ofSeconds(2));
        Activity opened = Host.next();
        show(opened);
        File png = Host.screenshot(opened, new File("target/start-" + opened.getClass().getSimpleName() + ".png"));
        System.out.println("Screen pictured in " + png.getPath());
    }

    private static void show(Activity activity) {
        System.out.println("Opened " + activity.getClass().getSimpleName());
        for (String text : Host.texts(activity)) {
            System.out.println("  " + text);
        }
    }
}
