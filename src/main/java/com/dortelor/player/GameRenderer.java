/*
 * Runs a side-scrolling platform game: the constructor reads gravity, the player's start, speed
 * and jump, and the platforms and targets from JSON, and every GL frame advances the physics and
 * then draws everything as flat-coloured quads. The input methods only set the jump speed, facing,
 * walk or the bullet list, and step applies them. onSurfaceCreated must run before onDrawFrame so
 * the program and its locations exist. onSurfaceChanged sets aspect, which both the camera width
 * and the bullet range use.
 */
package com.dortelor.player;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game, y up: a 1 x 1 player on the ground (y = 0) and one-way platforms. Rects are {x, y, w, h},
 * bullets {x, y, vx, distance}. Touches (UI thread) and frames (GL thread) share state under this lock.
 */
class GameRenderer implements GLSurfaceView.Renderer {
    /**
     * VIEW_H is the world height shown on screen, and MAX_DT caps one step so a long gap between
     * frames moves things by at most 0.05 s worth.
     */
    static final float VIEW_H = 12f, BULLET_SPEED = 20f, MAX_DT = 0.05f;
    static final float[] SKY = {0.53f, 0.81f, 0.92f}, PLATFORM = {0.45f, 0.3f, 0.15f, 1},
        TARGET = {0.9f, 0.2f, 0.2f, 1}, PLAYER = {0.1f, 0.3f, 0.9f, 1}, BULLET = {1, 0.9f, 0.1f, 1};
    float gravity = 30f, speed = 5f, jump = 12f;
    /**
     * px, py is the player's bottom-left corner; vy is in units per second and walk scales speed.
     */
    float px, py, vy, walk, aspect = 1f;
    boolean onGround, facingRight = true;
    List<float[]> platforms = new ArrayList<>(), targets = new ArrayList<>(), bullets = new ArrayList<>();
    int program, matrix, position, colour;
    long lastFrame;
    float[] view = new float[16];
    /**
     * 32 bytes hold 8 floats, which are the four 2D corners of one quad; every rect call reuses
     * this buffer.
     */
    FloatBuffer quad = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
    
    /**
     * Missing keys keep the field defaults. If a bad entry throws part way, everything read before
     * it stays: a non-object platform keeps the earlier platforms and skips the targets.
     */
    GameRenderer(String json) {
        try {
            JSONObject g = new JSONObject(json);
            gravity = (float)g.optDouble("gravity", gravity);
            JSONObject p = g.optJSONObject("player");
            if(p != null) {
                px = (float)p.optDouble("x", 0); py = (float)p.optDouble("y", 0);
                speed = (float)p.optDouble("speed", speed); jump = (float)p.optDouble("jump", jump);
            }
            readRects(g.optJSONArray("platforms"), platforms);
            readRects(g.optJSONArray("targets"), targets);
        } catch(JSONException e) {
            // A file that isn't JSON plays with the defaults, like a missing one.
        }
    }
    
    static void readRects(JSONArray a, List<float[]> into) throws JSONException {
        // A null array, from a missing key, adds nothing; x and y default to 0 and w and h to 1.
        for(int i = 0; a != null && i < a.length(); i++) {
            JSONObject r = a.getJSONObject(i);
            into.add(new float[]{(float)r.optDouble("x", 0), (float)r.optDouble("y", 0),
                (float)r.optDouble("w", 1), (float)r.optDouble("h", 1)});
        }
    }
    
    synchronized void playerJump() {
        // Clearing onGround at once makes a second call before the next step do nothing.
        if(onGround) { vy = jump; onGround = false; }
    }
    
    synchronized void playerShoot() {
        // Starts at the centre of the 1 x 1 player, with distance 0, flying horizontally the way
        // the player faces.
        bullets.add(new float[]{px + 0.5f, py + 0.5f, facingRight ? BULLET_SPEED : -BULLET_SPEED, 0});
    }
    
    // dirY points down the screen and does not walk.
    synchronized void setJoystick(float dirX, float dirY, boolean active) {
        // An inactive stick stops walking. Facing is kept when dirX is 0, so letting go keeps the
        // last direction.
        walk = active ? dirX : 0;
        if(dirX != 0) facingRight = dirX > 0;
    }
    
    synchronized void step(float dt) {
        dt = Math.min(dt, MAX_DT);
        // Velocity is updated before position. Example: from rest with dt 0.02, vy becomes -0.6
        // and py drops by 0.012.
        px += walk * speed * dt;
        float oldY = py;
        vy -= gravity * dt;
        py += vy * dt;
        // onGround is true only if the ground or a platform caught the player this step, so
        // walking off an edge clears it.
        onGround = false;
        if(py <= 0) { py = 0; vy = 0; onGround = true; }
        for(float[] p : platforms) {
            float top = p[1] + p[3];
            // Lands only when falling or still, having started at or above the top and ended at or
            // below it, with the strip px..px+1 strictly overlapping. Rising through a platform
            // (vy > 0) passes, which makes platforms one-way. A player standing at top 2 sinks
            // 0.012 and is snapped back every step.
            if(vy <= 0 && oldY >= top && py <= top && px + 1 > p[0] && px < p[0] + p[2]) {
                py = top; vy = 0; onGround = true;
            }
        }
        for(Iterator<float[]> it = bullets.iterator(); it.hasNext();) {
            float[] b = it.next();
            float from = b[0];
            b[0] += b[2] * dt; b[3] += Math.abs(b[2] * dt);
            // The swept span from the old x to the new x lets a bullet moving 1 unit a step still
            // hit a thin target. A bullet is dropped after one screen width, for example 24 units
            // at aspect 2.
            if(hitTarget(Math.min(from, b[0]), Math.max(from, b[0]), b[1]) || b[3] > VIEW_H * aspect) it.remove();
        }
    }
    
    // The bullet's path this step, from x0 to x1 at height y, removes the first target it touches.
    boolean hitTarget(float x0, float x1, float y) {
        // Edges count as hits, and only the first matching target is removed. This is called only
        // from step, which holds the lock.
        for(Iterator<float[]> it = targets.iterator(); it.hasNext();) {
            float[] t = it.next();
            if(x1 >= t[0] && x0 <= t[0] + t[2] && y >= t[1] && y <= t[1] + t[3]) { it.remove(); return true; }
        }
        return false;
    }
    
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The vertex shader maps 2D points by the matrix m, and the fragment shader paints the
        // single colour c. The cached locations are used by rect and onDrawFrame.
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER,
            "uniform mat4 m;attribute vec2 p;void main(){gl_Position=m*vec4(p,0.,1.);}"));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER,
            "precision mediump float;uniform vec4 c;void main(){gl_FragColor=c;}"));
        GLES20.glLinkProgram(program);
        matrix = GLES20.glGetUniformLocation(program, "m");
        position = GLES20.glGetAttribLocation(program, "p");
        colour = GLES20.glGetUniformLocation(program, "c");
    }
    
    static int shader(int type, String source) {
        int s = GLES20.glCreateShader(type);
        GLES20.glShaderSource(s, source);
        GLES20.glCompileShader(s);
        return s;
    }
    
    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        GLES20.glViewport(0, 0, w, h);
        // aspect is written under the lock like the rest of the shared state.
        synchronized(this) { aspect = (float)w / h; }
    }
    
    @Override
    public void onDrawFrame(GL10 gl) {
        long now = System.nanoTime();
        // The first frame only records the time, so a huge first dt is never passed to step.
        if(lastFrame != 0) step((now - lastFrame) / 1e9f);
        lastFrame = now;
        GLES20.glClearColor(SKY[0], SKY[1], SKY[2], 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        GLES20.glEnableVertexAttribArray(position);
        synchronized(this) {
            float half = VIEW_H * aspect / 2, centre = px + 0.5f;
            // The camera is VIEW_H tall and starts at y = 0, so the ground is the bottom edge. It
            // is centred on the player, e.g. at aspect 2 with px 0 it spans -11.5 to 12.5.
            Matrix.orthoM(view, 0, centre - half, centre + half, 0, VIEW_H, -1, 1);
            GLES20.glUniformMatrix4fv(matrix, 1, false, view, 0);
            // Later draws cover earlier ones, so bullets appear over the player, the targets and
            // the platforms.
            for(float[] r : platforms) rect(r[0], r[1], r[2], r[3], PLATFORM);
            for(float[] r : targets) rect(r[0], r[1], r[2], r[3], TARGET);
            rect(px, py, 1, 1, PLAYER);
            for(float[] b : bullets) rect(b[0] - 0.1f, b[1] - 0.1f, 0.2f, 0.2f, BULLET);
        }
    }
    
    void rect(float x, float y, float w, float h, float[] color) {
        // The corners go in strip order (bottom-left, bottom-right, top-left, top-right), and
        // rewinding to 0 lets GL read from the start.
        quad.put(x).put(y).put(x + w).put(y).put(x).put(y + h).put(x + w).put(y + h).position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, quad);
        GLES20.glUniform4fv(colour, 1, color, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
