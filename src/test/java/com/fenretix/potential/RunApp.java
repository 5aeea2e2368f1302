/*
 * Launches MainActivity with the launcher intent and prints the application class, the activity
 * class and its title. It then walks the content view tree, printing each view with its id name,
 * size and position, indented by depth, and draws the same view into a PNG. Native graphics mode
 * is what lets the drawn bitmap hold real pixels.
 */
package com.fenretix.potential;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a launcher does, in Robolectric, and prints what the main screen
 * shows; the screen is also drawn to target/main-screen.png. Not part of the test run:
 * mvn test -Dtest=RunApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp extends AppTestCase {
    @Test
    public void run() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs the activity through create, start and resume and lays the views out, so the
        // printed sizes and positions are real.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch)
                .setup().get();
        System.out.println("Application: " + app.getClass().getName()
                + "\nActivity: " + launch.getComponent().getClassName()
                + " \"" + activity.getTitle() + "\"");
        View content = activity.findViewById(android.R.id.content);
        print(content, "");
        // Sized from the laid-out content view; createBitmap throws if either side is zero.
        Bitmap screen = Bitmap.createBitmap(content.getWidth(), content.getHeight(),
                Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void print(View view, String indent) {
        System.out.println(indent + view.getClass().getSimpleName()
                + (view.getId() > 0 ? " @" + view.getResources().getResourceEntryName(view.getId()) : "")
                + " " + view.getWidth() + "x" + view.getHeight() + " at " + view.getLeft() + "," + view.getTop());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level adds two spaces, so depth shows as indentation.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
