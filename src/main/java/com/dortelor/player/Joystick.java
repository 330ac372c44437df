/*
 * Implements a virtual thumb stick. A down event near the base claims the stick for that pointer.
 * Moves of that pointer clamp the knob to the base circle and publish a normalised direction in
 * dirX/dirY. Lifting that pointer, or a cancel, recentres everything. The caller reads dirX, dirY
 * and active after each event, and setPos must be called first.
 */
package com.dortelor.player;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

class Joystick {
    float baseX, baseY, stickX, stickY;
    float radius = 80f;
    boolean active;
    float dirX, dirY;
    /**
     * -1 means no finger holds the stick.
     */
    int pointerId = -1;
    
    Paint basePaint = new Paint() {{ setColor(0x55FFFFFF); setStyle(Paint.Style.FILL); }};
    Paint stickPaint = new Paint() {{ setColor(0xAAFFFFFF); setStyle(Paint.Style.FILL); }};
    
    void setPos(float x, float y) {
        baseX = x; baseY = y; stickX = x; stickY = y;
    }
    
    boolean onTouch(MotionEvent e) {
        int action = e.getActionMasked();
        int idx = e.getActionIndex();
        int id = e.getPointerId(idx);
        float x = e.getX(idx), y = e.getY(idx);
        float dist = (float)Math.sqrt((x-baseX)*(x-baseX) + (y-baseY)*(y-baseY));
        
        if(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            // The capture area is wider than the drawn base, 120 px for the 80 px radius.
            if(pointerId == -1 && dist < radius*1.5f) {
                pointerId = id;
                active = true;
                return true;
            }
        } else if(action == MotionEvent.ACTION_MOVE && pointerId != -1 && active) {
            // A move event carries all pointers; read the one holding the stick
            int moveIdx = e.findPointerIndex(pointerId);
            // The holding pointer is absent from this event, so it is ignored.
            if(moveIdx < 0) return false;
            x = e.getX(moveIdx); y = e.getY(moveIdx);
            float dx = x - baseX, dy = y - baseY;
            float d = (float)Math.sqrt(dx*dx + dy*dy);
            // Offset (160,0) has d=160, which is clamped to (80,0) and gives dir (1,0). Offset
            // (40,0) stays put and gives dir (0.5,0). The direction length therefore never exceeds
            // 1, and d is never zero when divided by.
            if(d > radius) { dx = dx/d*radius; dy = dy/d*radius; }
            stickX = baseX + dx; stickY = baseY + dy;
            dirX = dx / radius; dirY = dy / radius;
            return true;
        } else if((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) && id == pointerId || action == MotionEvent.ACTION_CANCEL) {
            pointerId = -1; active = false;
            stickX = baseX; stickY = baseY;
            dirX = 0; dirY = 0;
            return true;
        }
        return false;
    }
    
    void draw(Canvas c) {
        c.drawCircle(baseX, baseY, radius, basePaint);
        c.drawCircle(stickX, stickY, radius*0.5f, stickPaint);
    }
}
