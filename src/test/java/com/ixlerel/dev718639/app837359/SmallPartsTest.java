/*
 * Robolectric tests of small parts the screens use. They check Glide's manifest-declared
 * GlideConfiguration and its ARGB_8888 decode format, and how ColumnGridLayoutManager picks a span
 * count from the screen size and its own width. They also check that DetachingRecyclerView lets go
 * of its adapter when removed, and that AudioIntentReceiver is declared and shows no effect on a
 * media button intent.
 */
package com.ixlerel.dev718639.app837359;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.module.ManifestParser;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SmallPartsTest {

    @Test
    public void glideTakesTheModuleFromTheManifestAndDecodesArgb8888() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // ManifestParser reads GlideModule entries from the manifest's meta-data; there must be
        // exactly one, and it must be GlideConfiguration.
        List<GlideModule> modules = new ManifestParser(app).parse();
        assertEquals(1, modules.size());
        assertTrue(modules.get(0) instanceof GlideConfiguration);

        // The decode format is read from Glide's private decodeFormat field by reflection, so this
        // test depends on that field's name in the Glide used.
        Field decodeFormat = Glide.class.getDeclaredField("decodeFormat");
        decodeFormat.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.get(Glide.get(app)));
    }

    /**
     * Adds a RecyclerView of recyclerWidth pixels to a new activity, with a manager suggesting 3
     * spans. It returns the span count after the main looper goes idle, which lets layout run.
     */
    private static int spanCountOnScreen(int recyclerWidth) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        RecyclerView recyclerView = new RecyclerView(activity);
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(manager);
        root.addView(recyclerView, new FrameLayout.LayoutParams(recyclerWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        shadowOf(Looper.getMainLooper()).idle();
        return manager.getSpanCount();
    }

    @Test
    @Config(qualifiers = "w1200dp-h800dp-xlarge-mdpi")
    public void aLargeScreenTakesTheSpanCountClosestToTheScreenColumnWidth() {
        // screen 1200 / 3 = 400 per column; 1600 wide content fits 4 such columns
        assertEquals(4, spanCountOnScreen(1600));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-normal-mdpi")
    public void aSmallScreenKeepsTheSuggestedSpanCount() {
        // On a normal-size screen the manager keeps the 3 it was given, even at 1600 px wide.
        assertEquals(3, spanCountOnScreen(1600));
    }

    @Test
    public void detachingRecyclerViewDropsItsAdapterWhenItLeavesTheWindow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        DetachingRecyclerView recyclerView = new DetachingRecyclerView(activity);
        // A one-item adapter of blank views, enough to give the view an adapter to drop.
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 1;
            }
        });
        root.addView(recyclerView);
        assertNotNull(recyclerView.getAdapter());

        // Removing the view from its attached parent detaches it from the window, and from then on
        // getAdapter must return null.
        root.removeView(recyclerView);
        assertNull(recyclerView.getAdapter());
    }

    @Test
    public void audioIntentReceiverIsDeclaredAndIgnoresWhatItReceives() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // getReceiverInfo throws NameNotFoundException when the manifest lacks the receiver, so
        // getting past this line means it is declared.
        assertNotNull(app.getPackageManager().getReceiverInfo(new ComponentName(app, AudioIntentReceiver.class), 0));

        // A media button intent is delivered, yet no service, activity or broadcast may follow.
        new AudioIntentReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON));
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }
}
