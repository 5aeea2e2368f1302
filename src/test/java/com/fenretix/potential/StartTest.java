/*
 * Checks that the app runs as PotentialApplication, that Parse is ready to sign up and log in a
 * user, and that the launcher intent opens MainActivity with a MaterialButton under id button.
 */
package com.fenretix.potential;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fenretix.potential.views.MaterialButton;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestCase {
    @Test
    public void appInitialisesParseAndOpensMainActivity() throws Exception {
        assertTrue(app instanceof PotentialApplication);
        ParseUser user = logIn();
        assertEquals(user, ParseUser.getCurrentUser());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertTrue(activity.findViewById(R.id.button) instanceof MaterialButton);
    }
}
