/*
 * Drives the real MainActivity under Robolectric: touch events are dispatched to the overlay, and
 * then step is called directly with fixed 0.02 s steps, so the physics is repeatable. Each test
 * starts with the player settled on the ground.
 */
package com.dortelor.player;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;

import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameRendererTest {
    MainActivity a;
    GameRenderer g;
    
    @Before
    public void start() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        g = a.renderer;
        // One second of steps leaves the player standing on the ground before each test.
        run(g, 1);
    }
    
    static void run(GameRenderer g, float seconds) {
        // Takes seconds * 50 steps of 0.02 s; for example, 0.5 gives 25 steps.
        for(int i = 0; i < seconds * 50; i++) g.step(0.02f);
    }
    
    // One event with a finger (ids 0, 1, ...) at each x, y pair.
    void touch(int action, float... xy) {
        // Each pair becomes one pointer, with ids 0, 1, ... in order.
        int n = xy.length / 2;
        PointerProperties[] props = new PointerProperties[n];
        PointerCoords[] coords = new PointerCoords[n];
        for(int i = 0; i < n; i++) {
            props[i] = new PointerProperties(); props[i].id = i;
            coords[i] = new PointerCoords(); coords[i].x = xy[2*i]; coords[i].y = xy[2*i+1];
        }
        a.overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
    
    void tap(float x, float y) {
        touch(ACTION_DOWN, x, y);
        touch(ACTION_UP, x, y);
    }
    
    @Test
    public void jumpLiftsOnlyFromTheGroundAndLands() {
        tap(a.buttons.jumpX, a.buttons.jumpY);
        g.step(0.05f);
        // One 0.05 s step gives vy 12 - 1.5 = 10.5 and py 0.525.
        assertTrue(g.py > 0);
        float vy = g.vy;
        tap(a.buttons.jumpX, a.buttons.jumpY);
        // A second jump in the air leaves vy unchanged.
        assertEquals(vy, g.vy, 0);
        run(g, 2);
        assertEquals(0, g.py, 0);
        assertTrue(g.onGround);
    }
    
    @Test
    public void stickWalksAndFacesWhileAnotherFingerJumps() {
        float x = a.joystick.baseX, y = a.joystick.baseY;
        touch(ACTION_DOWN, x, y);
        touch(ACTION_MOVE, x - 200, y);
        assertFalse(g.facingRight);
        touch(ACTION_MOVE, x + 200, y);
        run(g, 0.5f);
        // Walking for 0.5 s at speed 5 gives 2.5 units, so a 200 px push walks at full speed.
        assertEquals(2.5f, g.px, 0.01f);
        assertTrue(g.facingRight);
        // A second finger, at pointer index 1, presses jump while finger 0 holds the stick.
        touch(ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT, x + 200, y, a.buttons.jumpX, a.buttons.jumpY);
        g.step(0.05f);
        assertTrue(g.py > 0);
        // The stick finger lifts, so after landing px must stay put.
        touch(ACTION_UP, x + 200, y);
        run(g, 2);
        float stopped = g.px;
        run(g, 1);
        assertEquals(stopped, g.px, 0);
    }
    
    @Test
    public void bulletRemovesTheTargetInFrontOrIsDropped() {
        tap(a.buttons.shootX, a.buttons.shootY);
        assertEquals(1, g.bullets.size());
        run(g, 1);
        // The first shot removes the target in front of the player and is itself removed.
        assertEquals(2, g.targets.size());
        assertTrue(g.bullets.isEmpty());
        tap(a.buttons.shootX, a.buttons.shootY);
        run(g, 0.5f);
        // With nothing left in front, the second bullet flies until it exceeds its range.
        assertEquals(1, g.bullets.size());
        run(g, 0.5f);
        assertTrue(g.bullets.isEmpty());
        assertEquals(2, g.targets.size());
    }
    
    @Test
    public void strayTouchChangesNothing() {
        // (1, 1) lies on neither the stick nor a button.
        tap(1, 1);
        assertFalse(a.joystick.active);
        g.step(0.05f);
        assertEquals(0, g.px, 0);
        assertEquals(0, g.py, 0);
        assertTrue(g.bullets.isEmpty());
    }
    
    @Test
    public void cancelFreesTheStickAndButtons() {
        float x = a.joystick.baseX, y = a.joystick.baseY, sx = a.buttons.shootX, sy = a.buttons.shootY;
        touch(ACTION_DOWN, sx, sy);
        touch(ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT, sx, sy, x, y);
        touch(ACTION_MOVE, sx, sy, x + 200, y);
        touch(ACTION_CANCEL, sx, sy, x + 200, y);
        g.step(0.05f);
        assertEquals(0, g.px, 0);
        tap(sx, sy);
        // The first press of shoot already fired, and after the cancel a new tap fires again,
        // giving 2 bullets.
        assertEquals(2, g.bullets.size());
    }
    
    @Test
    public void emptyGamePlaysWithDefaultsAndPlatformsAreOneWay() {
        GameRenderer d = new GameRenderer("{}");
        d.step(0.05f);
        assertTrue(d.onGround);
        d.setJoystick(1, 0, true);
        d.step(1);
        // step(1) is capped at 0.05, so the player moves 1 * 5 * 0.05 = 0.25.
        assertEquals(0.25f, d.px, 1e-4f);
        d.onSurfaceCreated(null, null);
        d.onSurfaceChanged(null, 800, 400);
        d.onDrawFrame(null);
        // With no GL context these are smoke calls; the second frame goes through step because
        // lastFrame is set.
        d.onDrawFrame(null);
        
        // The platform top is at 2, above the player. The jump rises through it and lands on top.
        GameRenderer p = new GameRenderer("{\"platforms\": [{\"x\": 0, \"y\": 1.5, \"w\": 2, \"h\": 0.5}]}");
        p.step(0.05f);
        p.playerJump();
        run(p, 2);
        assertEquals(2, p.py, 0);
        assertTrue(p.onGround);
    }
}
