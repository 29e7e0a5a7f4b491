/*
 * The start: runs the app as its users start it, in Robolectric's Android host. It starts the
 * server stand-in on loopback, points the app at it (system property quanmi.server), launches the
 * launcher activity WelcomeActivity_ and, after the splash's 2.5 s, the screen it opens. Each
 * screen shown is saved as target/start-N-Name.png. Run with: mvn -Pstart test
 */
package com.jalralor.quanmi.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.jalralor.quanmi.activity.WelcomeActivity_;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    private int mShown;

    @Test
    public void start() throws Exception {
        System.setProperty("quanmi.server", QuanMiServer.start());
        Activity welcome = Robolectric.buildActivity(WelcomeActivity_.class).setup().get();
        show(welcome);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        show(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get());
        System.out.println("splash finished: " + welcome.isFinishing());
    }

    private void show(Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        decor.draw(new Canvas(bitmap));
        String name = activity.getClass().getSimpleName();
        String file = "target/start-" + (++mShown) + "-" + name + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("showing: " + name + " (" + file + ")");
    }
}
