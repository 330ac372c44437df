/*
 * Runs two round on-screen touch buttons stacked at the lower right, tracks which pointer holds
 * each, and draws them. onTouch claims a free button when a down event lands inside its circle and
 * raises its pressed flag; the caller reads and clears that flag. Up and cancel events release the
 * held pointer ids. setPos must run before touches are hit-tested, since both centres start at
 * zero.
 */
package com.dortelor.player;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

class Buttons {
    // Nút trên = Nhảy, Nút dưới = Bắn
    float jumpX, jumpY, shootX, shootY;
    boolean jumpPressed, shootPressed;
    float radius = 50f;
    /**
     * -1 marks a button that no pointer currently holds.
     */
    int jumpPointerId = -1, shootPointerId = -1;
    
    Paint jumpPaint = new Paint() {{ setColor(0xAA4CAF50); setStyle(Paint.Style.FILL); }};
    Paint shootPaint = new Paint() {{ setColor(0xAAF44336); setStyle(Paint.Style.FILL); }};
    Paint textPaint = new Paint() {{ setColor(0xFFFFFFFF); setTextSize(30); setTextAlign(Paint.Align.CENTER); }};
    
    void setPos(float w, float h) {
        // On a 1080x1920 screen, jump sits at (960,1670) and shoot at (960,1800). The centres are
        // 130 apart, so the two 50-radius circles never overlap.
        jumpX = w - 120; jumpY = h - 250;
        shootX = w - 120; shootY = h - 120;
    }
    
    boolean onTouch(MotionEvent e) {
        int action = e.getActionMasked();
        int idx = e.getActionIndex();
        int id = e.getPointerId(idx);
        float x = e.getX(idx), y = e.getY(idx);
        
        double dj = Math.sqrt((x-jumpX)*(x-jumpX) + (y-jumpY)*(y-jumpY));
        double ds = Math.sqrt((x-shootX)*(x-shootX) + (y-shootY)*(y-shootY));
        // Strict less-than, so a touch exactly on the rim misses.
        boolean onJump = dj < radius, onShoot = ds < radius;
        
        if(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            // Jump is tested first. A down on an already held jump button falls through, fails the
            // shoot test, and the method returns false.
            if(onJump && jumpPointerId == -1) {
                jumpPointerId = id;
                jumpPressed = true;
                return true;
            }
            if(onShoot && shootPointerId == -1) {
                shootPointerId = id;
                shootPressed = true;
                return true;
            }
        }
        // Any lifted pointer returns true, and only the matching id frees its button; a cancel frees
        // both. The pressed flags are left alone here.
        boolean cancel = action == MotionEvent.ACTION_CANCEL;
        if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP || cancel) {
            if(id == jumpPointerId || cancel) jumpPointerId = -1;
            if(id == shootPointerId || cancel) shootPointerId = -1;
            return true;
        }
        return false;
    }
    
    void draw(Canvas c) {
        c.drawCircle(jumpX, jumpY, radius, jumpPaint);
        c.drawCircle(shootX, shootY, radius, shootPaint);
        // The +10 lowers the baseline so the 30px centred label sits roughly in the middle of the
        // circle.
        c.drawText("NHAY", jumpX, jumpY+10, textPaint);
        c.drawText("BAN", shootX, shootY+10, textPaint);
    }
}
