/*
 * Serves as the base for screen tests. Before each test it registers media info for every asset
 * under audio/, creates one AudioService and makes bindService return that service's binder. After
 * each test it clears the LocalBroadcastManager singleton. Subclasses open a screen with launch,
 * which records controller and screen for the view helpers. Every helper that acts on the screen
 * (launch, turn, click, chooseOption, chooseFromRowMenu) then calls runServices, so started
 * services have handled their intents before the next assertion.
 */
package com.ixlerel.dev718639.app837359;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Does the host's part for a screen: launches it as the launcher does, creates and binds the
 * player service as Android would, hands the player the services the screen starts, and knows the
 * media of the assets it may play. The rest reads and works the screen's views and menus.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreenTestBase.ManagedDialogs.class)
public abstract class ScreenTestBase {

    /**
     * Android's own managed dialogs: Robolectric's ShadowActivity prepares a dialog only when it
     * makes it, and keeps none across a turn of the screen.
     */
    @Implements(Activity.class)
    public static class ManagedDialogs extends ShadowActivity {
        /**
         * The activity this shadow stands for, injected by Robolectric.
         */
        @RealObject
        private Activity activity;

        @Implementation
        @Override
        protected boolean showDialog(int id, Bundle args) {
            // Calls Activity's real showDialog instead of the ShadowActivity version, so the
            // framework's managed-dialog bookkeeping runs, including preparing the dialog on each
            // show.
            return reflector(Real.class, activity).showDialog(id, args);
        }

        @Implementation
        @Override
        protected void dismissDialog(int id) {
            reflector(Real.class, activity).dismissDialog(id);
        }

        @Implementation
        @Override
        protected void removeDialog(int id) {
            reflector(Real.class, activity).removeDialog(id);
        }

        @ForType(Activity.class)
        interface Real {
            @Direct
            boolean showDialog(int id, Bundle args);

            @Direct
            void dismissDialog(int id);

            @Direct
            void removeDialog(int id);
        }
    }

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * There is one player for the whole test: every screen binds to it and every start intent for
     * it goes to it, so its state carries across launches and turns.
     */
    ServiceController<AudioService> player;
    ActivityController<? extends Activity> controller;
    Activity screen;
    /**
     * Raised for each start command delivered to either service, so every command gets a new id.
     */
    private int startId;

    @Before
    public void startHost() throws IOException {
        // The transform names a file-descriptor data source "asset@" plus its offset, the same key
        // asset() builds. So the media info registered there matches what the player is given.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        // Registering every asset up front gives any track a screen plays a known 10 s duration.
        for (String name : app.getAssets().list("audio")) {
            asset(name);
        }
        player = Robolectric.buildService(AudioService.class).create();
        // Binding to AudioService returns this service's binder, so screens talk to the same
        // instance that runServices feeds start intents to.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioService.class), player.get().onBind(null));
    }

    @After
    public void resetBroadcasts() throws Exception {
        // LocalBroadcastManager keeps its instance in a static field. Setting it to null drops the
        // receivers this test registered, which would otherwise stay registered into the next
        // test.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * The media of an asset under audio/ as the host's player knows it, 10 s long: what
     * MediaPlayer and MediaMetadataRetriever are given for the asset.
     */
    DataSource asset(String name) throws IOException {
        try (AssetFileDescriptor fd = app.getAssets().openFd("audio/" + name)) {
            // Must match the transform in startHost: an asset at offset 100 gives "asset@100" on
            // both sides.
            DataSource source = DataSource.toDataSource("asset@" + fd.getStartOffset());
            ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(10000, 0));
            return source;
        }
    }

    /**
     * The launcher's intent for the screen: MAIN / LAUNCHER, resolved through the manifest.
     */
    Intent launcherIntent(Class<? extends Activity> screenClass) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Only activities that the manifest declares for MAIN/LAUNCHER in this package come back;
        // the class-name match picks the requested one, and none matching fails the test.
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(intent, 0)) {
            if (info.activityInfo.name.equals(screenClass.getName())) {
                return intent.setClassName(app, info.activityInfo.name);
            }
        }
        throw new AssertionError(screenClass.getSimpleName() + " is no launcher screen");
    }

    <T extends Activity> T launch(Class<T> screenClass) {
        return launch(screenClass, launcherIntent(screenClass));
    }

    <T extends Activity> T launch(Class<T> screenClass, Intent intent) {
        // setup takes the screen through create, start, resume and making it visible, as a launch
        // from the launcher does.
        ActivityController<T> started = Robolectric.buildActivity(screenClass, intent).setup();
        controller = started;
        screen = started.get();
        runServices();
        return started.get();
    }

    /**
     * Turns the screen: it is destroyed and made again from its saved state.
     */
    void turn() {
        // recreate destroys the activity and builds a new instance from its saved state, so screen
        // must be refreshed from the controller.
        controller.recreate();
        screen = controller.get();
        runServices();
    }

    /**
     * Hands the player service and the playlist manager the intents the app started them with, in
     * order, as Android would.
     */
    void runServices() {
        // Idling first lets posted work start its services. After each delivered intent the loop
        // idles again, because handling one may start more, and it ends only when none are queued.
        // Intents for any other service are dropped.
        idle();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; idle()) {
            if (AudioService.class.getName().equals(intent.getComponent().getClassName())) {
                // The shared player gets the intent on its one instance, while the playlist
                // manager gets a new instance per intent.
                player.get().onStartCommand(intent, 0, ++startId);
            } else if (Audioplayer_1595010275_be9e4df974_PlaylistManager.class.getName().equals(intent.getComponent().getClassName())) {
                // The second screen's playlist manager handles the intent on its worker thread.
                ServiceController<?> manager = Robolectric.buildService(Audioplayer_1595010275_be9e4df974_PlaylistManager.class, intent).create().startCommand(0, ++startId);
                // Idling the looper held in mServiceLooper runs the queued intent before destroy
                // shuts the service down.
                shadowOf((Looper) ReflectionHelpers.getField(manager.get(), "mServiceLooper")).idle();
                manager.destroy();
            }
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The text of the ACTION_SEND the screen started last. */
    String sharedText() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Fails the test unless the intent is a plain-text ACTION_SEND.
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        return intent.getStringExtra(Intent.EXTRA_TEXT);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times with 10 ms sleeps, at least 5 s, idling the main looper each round
        // so results posted from background threads get delivered.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    void click(int id) {
        screen.findViewById(id).performClick();
        runServices();
    }

    String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    boolean shows(int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    RecyclerView list() {
        return (RecyclerView) screen.findViewById(R.id.recycler);
    }

    View row(int position) {
        // Returns null when the row at that position is not laid out.
        return list().getLayoutManager().findViewByPosition(position);
    }

    Menu optionsMenu() {
        return ((Toolbar) screen.findViewById(R.id.action_bar)).getMenu();
    }

    void chooseOption(int id) {
        // Runs the item's action as if it were chosen from the toolbar, then delivers any services
        // it started.
        optionsMenu().performIdentifierAction(id, 0);
        runServices();
    }

    /**
     * The entries of the context menu that a long press on the row opens.
     */
    List<String> rowMenu(int position) {
        // The long press opens an AlertDialog whose adapter lists the context menu's items as
        // MenuItem objects.
        row(position).performLongClick();
        idle();
        Adapter entries = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < entries.getCount(); i++) {
            titles.add(((MenuItem) entries.getItem(i)).getTitle().toString());
        }
        return titles;
    }

    void chooseFromRowMenu(int position, String entry) {
        // Reopens the row's menu so that the latest dialog is this row's, then clicks the entry at
        // the index of its title.
        int index = rowMenu(position).indexOf(entry);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
        runServices();
    }

    static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }
}
