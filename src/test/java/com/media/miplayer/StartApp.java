package com.media.miplayer;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the stand-in station server, runs the app from its
 * launcher activity, lets it move on by itself, follows each activity it starts and writes a PNG
 * of every screen to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void run() throws Exception {
        standin.StationServer.start();
        AppHost host = new AppHost();
        Activity activity = host.launch();
        host.pump(300);
        System.out.println("screen: " + host.screenshot(activity.getClass().getSimpleName()));
        for (int step = 0; step < 10; step++) {
            host.pump(1000);
            Activity next = host.follow();
            if (next == null)
                break;
            host.pump(1500);
            System.out.println("screen: " + host.screenshot(next.getClass().getSimpleName()));
        }
    }
}
