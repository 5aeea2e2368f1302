package com.fenretix.potential;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseReset;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;
import java.util.concurrent.Callable;

/** Runs the app in Robolectric against the parse-server of server/start.sh. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected Application app;

    @Before
    public void grantParsePermissions() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
    }

    @After
    public void resetParse() {
        ParseReset.reset();
    }

    /** Signs a new user up, which logs it in. */
    protected static ParseUser logIn() throws ParseException {
        ParseUser user = new ParseUser();
        user.setUsername(UUID.randomUUID().toString());
        user.setPassword("secret");
        user.signUp();
        return user;
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    /** Waits until the server holds value under key in the object. */
    protected static void awaitOnServer(ParseObject object, String key, Object value)
            throws Exception {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(object.getClassName());
        query.whereEqualTo("objectId", object.getObjectId()).whereEqualTo(key, value);
        await(() -> query.count() == 1);
    }
}
