/*
 * Tests MaterialButton as inflated in MainActivity and as built from an attribute set, reading its
 * private fields by reflection to see how each attribute was resolved. It also dispatches touch
 * and key events to check the button's state value and its clicks. The click listener set in setup
 * counts clicks in a field that the event tests assert on.
 */
package com.fenretix.potential.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.fenretix.potential.AppTestCase;
import com.fenretix.potential.MainActivity;
import com.fenretix.potential.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

public class MaterialButtonTest extends AppTestCase {
    private MainActivity activity;
    private MaterialButton button;
    private Resources res;
    private int clicks;

    @Before
    public void openMainActivity() {
        // JUnit makes a new test object for each test, so clicks starts at 0 every time.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        button = activity.findViewById(R.id.button);
        button.setOnClickListener(v -> clicks++);
        res = activity.getResources();
    }

    private static Object field(MaterialButton button, String name) throws Exception {
        Field field = MaterialButton.class.getDeclaredField(name);
        field.setAccessible(true);
        // A renamed field makes this fail with NoSuchFieldException rather than a wrong value.
        return field.get(button);
    }

    @Test
    public void layoutAttributesOverrideResourceDefaults() throws Exception {
        assertEquals(res.getString(R.string.app_name), field(button, "text"));
        assertEquals(0xFFFFF9C4, field(button, "textColor"));
        assertEquals(0xFF2E7D32, field(button, "normalColor"));
        // 8 dp is converted with the display density and rounded, e.g. 8 px at density 1.0 and 12
        // px at 1.5.
        assertEquals(Math.round(8 * res.getDisplayMetrics().density), field(button, "cornerRadius"));
        assertEquals(res.getDimensionPixelSize(R.dimen.text_size), field(button, "textSize"));
        assertEquals(res.getColor(R.color.color_shadow), field(button, "shadowColor"));
        assertEquals(res.getColor(R.color.color_ripple), field(button, "rippleColor"));
        // With no icon attribute the icon stays null.
        assertNull(field(button, "icon"));
    }

    @Test
    public void eachStyleableIndexReadsItsOwnAttribute() throws Exception {
        // Every attribute gets a distinct value, the four colours ending in 1 to 4, so a shifted
        // index in Styleables.MaterialButton puts a value in the wrong field and fails.
        MaterialButton full = new MaterialButton(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.text, "Go").addAttribute(R.attr.textColor, "#FF000001")
                .addAttribute(R.attr.textSize, "21px").addAttribute(R.attr.icon, "@drawable/ic_bell")
                .addAttribute(R.attr.cornerRadius, "22px").addAttribute(R.attr.normalColor, "#FF000002")
                .addAttribute(R.attr.shadowColor, "#FF000003")
                .addAttribute(R.attr.rippleColor, "#FF000004").build());
        assertEquals("Go", field(full, "text"));
        assertEquals(0xFF000001, field(full, "textColor"));
        // "21px" resolves to 21 pixels at any density.
        assertEquals(21, field(full, "textSize"));
        assertNotNull(field(full, "icon"));
        assertEquals(22, field(full, "cornerRadius"));
        assertEquals(0xFF000002, field(full, "normalColor"));
        assertEquals(0xFF000003, field(full, "shadowColor"));
        assertEquals(0xFF000004, field(full, "rippleColor"));
    }

    @Test
    public void touchRippleAndReleaseClick() throws Exception {
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // After a press the state is 2 and no click has fired; the click comes only with the
        // release, which moves the state to 3.
        assertEquals(2, field(button, "state"));
        assertEquals(0, clicks);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(3, field(button, "state"));
        assertEquals(1, clicks);
    }

    @Test
    public void centerAndEnterReleasesClick() {
        button.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Releasing SPACE is not a click, even after ENTER was pressed.
        button.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SPACE));
        assertEquals(0, clicks);
        // Releases of DPAD_CENTER and ENTER each click, two in all; no DPAD_CENTER press comes
        // before its release.
        button.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        button.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(2, clicks);
    }
}
