package com.media.miplayer;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.media.miplayer.services.MediaPlayerExo;
import com.media.miplayer.utils.PlayerStates;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of running the app in Robolectric: starts the manifest's launcher activity,
 * pumps the main looper so the app moves on by itself, starts each activity the app asks for,
 * delivers the intents it sends to its services, and draws screens to PNG files.
 */
public class AppHost {
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final File screens = new File("target/screens");
    private int shots;
    public Activity current;
    private ActivityController<? extends Activity> controller;

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the activity that the manifest names as MAIN/LAUNCHER. */
    public Activity launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            controller = Robolectric.buildActivity(type, intent).setup();
            current = controller.get();
            return current;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ends the current activity as leaving it for good does. */
    public void close() {
        controller.pause().stop().destroy();
    }

    /** Lets the app run for the given time, in small steps, background work included. */
    public void pump(long millis) {
        for (long t = 0; t < millis; t += 50) {
            runServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (controller != null)
                current = controller.get();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Pumps until the condition holds, for at most about the given real time; returns whether it held. */
    public boolean pumpUntil(BooleanSupplier condition, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean())
                return true;
            pump(50);
        }
        return condition.getAsBoolean();
    }

    /** Pumps until the list shows the given number of rows. */
    public boolean loaded(RecyclerView list, int count) {
        return pumpUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count, 5000);
    }

    /** The row at the position, scrolled into view. */
    public View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        pump(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Creates the services the app started and hands them their intents; ends those that stopped. */
    public void runServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                try {
                    controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, 1);
        }
        for (Map.Entry<String, ServiceController<? extends Service>> entry : services.entrySet()) {
            if (shadowOf(entry.getValue().get()).isStoppedBySelf()) {
                entry.getValue().destroy();
                services.remove(entry.getKey());
                break;
            }
        }
    }

    /**
     * Stops what the test left playing, as the player's kill request does. Robolectric ends no
     * service, and a metadata poll left running would rebuild its notification in later tests,
     * cancelling their notification actions.
     */
    public void stopPlayback() {
        if (service(MediaPlayerExo.class) != null) {
            app().startService(new Intent(app(), MediaPlayerExo.class).putExtra(MediaPlayerExo.REQUEST_PLAY_STATE, PlayerStates.REQ_KILL));
            runServices();
        }
    }

    public Service service(Class<? extends Service> type) {
        ServiceController<? extends Service> controller = services.get(type.getName());
        return controller == null ? null : controller.get();
    }

    /** Starts the activity the app asked for last, if any; returns it or null. */
    public Activity follow() {
        Intent next = shadowOf(app()).getNextStartedActivity();
        if (next == null || next.getComponent() == null)
            return null;
        return start(next);
    }

    /** Turns the device's network on or off, as the connectivity service reports it. */
    public void setNetwork(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The shown view of the activity's window whose text is the given one, or null. */
    public View findText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Writes the current screen, with a dialog on top when one shows, to target/screens. */
    public File screenshot(String name) throws Exception {
        View root = current.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            canvas.save();
            canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
            canvas.restore();
        }
        screens.mkdirs();
        File file = new File(screens, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
