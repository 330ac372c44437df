/*
 * Builds MainActivity through setup, pause and resume, then checks the fullscreen window, the GL
 * view stacked under the control overlay, the bundled level's three platforms, where the controls
 * sit on the display, the theme and the title.
 */
package com.dortelor.player;

import static org.junit.Assert.*;

import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsFullscreenWithTheGameUnderTheControls() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().pause().resume().get();
        assertNotEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ViewGroup root = (ViewGroup)((ViewGroup)a.findViewById(android.R.id.content)).getChildAt(0);
        assertSame(a.glView, root.getChildAt(0));
        assertSame(a.overlay, root.getChildAt(1));
        assertEquals(3, a.renderer.platforms.size());
        DisplayMetrics d = a.getResources().getDisplayMetrics();
        // The stick base sits at 20% of the width and 75% of the height, and jump sits 120 px from
        // the right edge and 250 px from the bottom.
        assertEquals(d.widthPixels * 0.2f, a.joystick.baseX, 0.01f);
        assertEquals(d.heightPixels * 0.75f, a.joystick.baseY, 0.01f);
        assertEquals(d.widthPixels - 120, a.buttons.jumpX, 0.01f);
        assertEquals(d.heightPixels - 250, a.buttons.jumpY, 0.01f);
        assertEquals(R.style.AppTheme, a.getApplicationInfo().theme);
        assertNull(a.getActionBar());
        assertEquals(a.getString(R.string.app_name), a.getTitle());
    }
}
