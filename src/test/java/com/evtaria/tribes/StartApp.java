/*
 * Captures the launcher's first screen. It starts the app through AppTest and waits until the jobs
 * list has hidden its progress view. It then lays the window out at a fixed phone size, draws it
 * into a bitmap written as a PNG, and walks the view tree printing text. Native graphics mode is
 * what lets the drawing produce real pixels.
 */
package com.evtaria.tribes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The start (scripts/start.sh): the launcher's first screen as target/start.png, and the texts it shows. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        final MainActivity activity = startApp();
        waitFor("jobs page", new Callable<Boolean>() {
            public Boolean call() {
                View progress = activity.findViewById(R.id.job_list_progress);
                // A missing progress view counts as not ready, so the wait lasts until the jobs
                // page exists and its first load has hidden the spinner.
                return progress != null && progress.getVisibility() == View.GONE;
            }
        });
        View root = activity.getWindow().getDecorView();
        // Drawing needs a measured and laid-out view, so the decor view is forced to exactly 1080
        // by 1920, the same size as the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        print(root);
    }

    private static void print(View view) {
        // The walk is depth first, parents before children, in child order. Each TextView that is
        // shown and non-empty is printed. The children of a hidden group are still visited, but
        // isShown filters them out.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
