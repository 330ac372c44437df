/*
 * Fullscreen activity that reads the game.json asset and passes it to a GLSurfaceView renderer. A
 * transparent overlay stacked on top draws the joystick and buttons. Each touch on the overlay
 * goes to both controls. Pending jump and shoot presses then become one-off renderer calls, and
 * the joystick state is pushed to the renderer. The GL view is paused and resumed along with the
 * activity.
 */
package com.dortelor.player;

import android.app.Activity;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MainActivity extends Activity {
    GLSurfaceView glView;
    GameRenderer renderer;
    Joystick joystick;
    Buttons buttons;
    View overlay;
    
    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        String json = loadJson();
        
        renderer = new GameRenderer(json);
        glView = new GLSurfaceView(this);
        // GLSurfaceView requires the client version to be set before setRenderer.
        glView.setEGLContextClientVersion(2);
        glView.setRenderer(renderer);
        
        joystick = new Joystick();
        buttons = new Buttons();
        
        FrameLayout root = new FrameLayout(this);
        root.addView(glView);
        
        overlay = new View(this) {
            @Override
            protected void onDraw(Canvas c) {
                joystick.draw(c);
                buttons.draw(c);
            }
        };
        // Both controls see every event, so one finger can steer while another presses a button.
        // Returning true keeps the overlay receiving the rest of each gesture.
        overlay.setOnTouchListener((v,e) -> {
            joystick.onTouch(e);
            buttons.onTouch(e);
            // Clearing the flag right after the call makes each press fire exactly once.
            if(buttons.jumpPressed) { renderer.playerJump(); buttons.jumpPressed = false; }
            if(buttons.shootPressed) { renderer.playerShoot(); buttons.shootPressed = false; }
            // This is sent after every event, so a release also delivers the zeroed, inactive
            // state.
            renderer.setJoystick(joystick.dirX, joystick.dirY, joystick.active);
            // Redraws the overlay so the knob follows the finger.
            v.invalidate();
            return true;
        });
        // Added after the GL view, so it sits on top and receives touches first.
        root.addView(overlay);
        setContentView(root);
        
        int w = getResources().getDisplayMetrics().widthPixels;
        int h = getResources().getDisplayMetrics().heightPixels;
        // On 1080x1920 the joystick base lands at (216,1440).
        joystick.setPos(w*0.2f, h*0.75f);
        buttons.setPos(w, h);
    }
    
    String loadJson() {
        try {
            InputStream is = getAssets().open("game.json");
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line;
            while((line = br.readLine()) != null) sb.append(line);
            br.close();
            return sb.toString();
        } catch(Exception e) {
            // Any failure to open or read the asset yields an empty JSON object.
            return "{}";
        }
    }
    
    @Override
    protected void onPause() { super.onPause(); glView.onPause(); }
    @Override
    protected void onResume() { super.onResume(); glView.onResume(); }
}
