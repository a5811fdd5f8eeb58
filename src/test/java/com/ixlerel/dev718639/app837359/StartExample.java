/*
 * A runnable example rather than a check: it launches Audioplayer_1594992093_441dba4ec1, prints
 * what the screen shows, and saves a picture of it. Stream entries of the track array are first
 * registered with ShadowMediaPlayer so the shadow player knows them. The native graphics mode and
 * the fixed 360 × 640 dp xhdpi config on the class are what the drawn picture is made under.
 */
package com.ixlerel.dev718639.app837359;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the app as a phone would and shows what its launcher screen shows; the README's start
 * command runs it. The host's part only: the launcher's MAIN / LAUNCHER intent, the player service
 * created and bound, the tracks' media known to the player. It prints the screen's title, rows and
 * controls and draws the screen into target/launcher-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample extends ScreenTestBase {

    @Test
    public void start() throws Exception {
        // The assets are known to the player (ScreenTestBase); so is every stream of the list.
        String[] files = app.getResources().getStringArray(R.array.Audioplayer_1594992093_441dba4ec1_track_files);
        for (String file : files) {
            // Entries containing "://" count as streams; each gets a 3600000 ms, one-hour,
            // duration and no preparation delay.
            if (file.contains("://")) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(file)), new ShadowMediaPlayer.MediaInfo(3600000, 0));
            }
        }
        launch(Audioplayer_1594992093_441dba4ec1.class);

        System.out.println("Screen:   " + screen.getTitle());
        // The printout numbers rows from 1, while row(i) counts from 0.
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            View row = row(i);
            System.out.println("Row " + (i + 1) + ":    " + ((TextView) row.findViewById(R.id.row_title)).getText()
                    + " - " + ((TextView) row.findViewById(R.id.row_description)).getText());
        }
        System.out.println("Playing:  " + text(R.id.track_title) + "  " + text(R.id.time_current) + " / " + text(R.id.time_total));
        // Whether the play view shows tells which of play or pause the middle control offers right
        // now.
        System.out.println("Controls: shuffle, previous, " + (shows(R.id.play) ? "play" : "pause") + ", next, repeat; menu "
                + optionsMenu().size() + " items");

        View decor = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; at xhdpi, 360 dp is 720 px wide.
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        // A relative path, so the file lands under target in the working directory, which must
        // exist or FileOutputStream throws FileNotFoundException.
        File png = new File("target/launcher-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so Android ignores the quality value of 100.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture:  " + png.getAbsolutePath());
    }
}
