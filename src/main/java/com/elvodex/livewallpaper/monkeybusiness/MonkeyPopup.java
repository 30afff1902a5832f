/*
 * Shows a large monkey that from time to time slides in from a random screen edge and stays for
 * one to three seconds, blinking or moving its mouth, before sliding back out and hiding. While
 * enabled in Prefs, a Handler posts popOutRunnable after popoutFrequency milliseconds, and popOut
 * places the sprite just off the chosen edge and makes it visible. Each draw of the visible sprite
 * calls update, which slides it and switches between idle and the face cycles by comparing
 * Timing.currentFrameStartTime with stored deadlines. onAnimationEnd counts finished cycles for
 * updateAnimationState. Leaving the screen hides the sprite and reposts popOutRunnable.
 */
package com.elvodex.livewallpaper.monkeybusiness;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.animation.Animation;

import com.elvodex.livewallpaper.tools.Timing;
import com.elvodex.livewallpaper.tools.Utils;

import java.util.Random;

public class MonkeyPopup extends AnimatedSprite implements Animation.AnimationListener {    
    /**
     * Edge the monkey enters from; it also selects the rotation in updateMovementState.
     */
    static final int FROM_BOTTOM = 0;
    static final int FROM_LEFT = 1;
    static final int FROM_TOP = 2;
    static final int FROM_RIGHT = 3;
    static final int[] ALL_STATES = { FROM_BOTTOM, FROM_LEFT, FROM_TOP, FROM_RIGHT };
    
    /**
     * Face states: IDLE draws the single idle bitmap, while the other two play frame arrays.
     */
    static final int IDLE = 0;
    static final int BLINKING = 1;
    static final int MOUTH = 2;
    
    /**
     * Idle pause between face cycles, in milliseconds.
     */
    private static final int MIN_NEXT_ANIMATION_CHANGE_MILLIS = 500;
    private static final int MAX_NEXT_ANIMATION_CHANGE_MILLIS = 1500;
    /**
     * Time the monkey stays fully in view before leaving, in milliseconds.
     */
    private static final int MIN_DELAY_MILLIS = 1000;
    private static final int MAX_DELAY_MILLIS = 3000;
    
    Handler handler = new Handler();

    int animationState = IDLE;
    int state = FROM_BOTTOM;
    int visibleCounter = 0;
    int blinkCounter = 0;
    int mouthCounter = 0;
    /**
     * Delay in milliseconds before each pop-out; it is replaced from Prefs in the constructor and
     * on preference changes.
     */
    int popoutFrequency = 30000;
    float rotation = 0;
    private long nextAnimationChangeDelay;
    /**
     * Frame time at which idle switches to a new face cycle; it is set back to -1 once it fires,
     * so randomizeAnimation runs once per idle period.
     */
    private long nextAnimationChangeMillis;
    /**
     * Frame time at which the monkey starts leaving; it stays -1 until the sprite is fully in
     * view.
     */
    private long nextOutMillis;
    private long nextOutDelay;
    boolean movingOut = false;

    public MonkeyPopup(Context context, ResourceManager rm, Random gen) {
        super(context, rm, gen);

        initAnimationParams(this, 0);
        this.width = rm.bigMonkeyIdleBitmap.getWidth();
        this.height = rm.bigMonkeyIdleBitmap.getHeight();
        
        // A random starting edge; until the first popOut it only affects resetPosition.
        state = gen.nextInt(4);
        this.visible = false;
        
        popoutFrequency = Prefs.getPopoutMonkeyFrequency(context);
        if (Prefs.getEnablePopoutMonkey(context)) {
            // Removing before posting keeps at most one pop-out pending.
            handler.removeCallbacks(popOutRunnable);
            handler.postDelayed(popOutRunnable, popoutFrequency);
        }
        
        // Starts with a blink or mouth cycle, so numFrames matches the first state shown.
        randomizeAnimation();
    }

    public void draw(Canvas canvas, float xOffset) {
        if (visible) {
            // update runs only while visible, so a hidden monkey neither moves nor checks
            // deadlines.
            update(xOffset);

            switch (animationState) {
                case IDLE:
                    canvas.drawBitmap(rm.bigMonkeyIdleBitmap, matrix, null);
                    break;
                case BLINKING:
                    // index walks the current state's frame array, and onAnimationEnd rewinds it
                    // to 0 after each cycle.
                    canvas.drawBitmap(rm.bigMonkeyBlinkBitmaps[index], matrix, null);
                    break;
                case MOUTH:
                    canvas.drawBitmap(rm.bigMonkeyMouthBitmaps[index], matrix, null);
                    break;
            }
        }
    }

    public void update(float offsetX) {
        super.update(offsetX);

        updateMovementState();
        updateAnimationState();
        // Leaving begins only after the deadline is set and passed. Example: fully in at 10000
        // with nextOutDelay 2000, movingOut turns on at the first frame after 12000.
        if (nextOutMillis != -1 && Timing.currentFrameStartTime > nextOutMillis && !movingOut) {
            movingOut = true;
        }
        
        matrix.setTranslate(getLeftX(), getTopY());
        // Rotates the bitmap about its centre by the angle for the current edge, leaving its box
        // position unchanged.
        matrix.postRotate(rotation, getCenterX(), getCenterY());
    }

    private void updateMovementState() {
        switch (state) {
            case FROM_BOTTOM:
                rotation = 0;
                // Sliding out continues until top passes screenHeight, so the sprite is fully
                // below the screen; then it hides and the next pop-out is scheduled.
                if (movingOut) {
                    top += ResourceManager.scale * 30 * Timing.getDrawDelay();
                    if (top > ResourceManager.screenHeight) {
                        visible = false;
                        movingOut = false;
                        visibleCounter = 0;
                        handler.removeCallbacks(popOutRunnable);
                        handler.postDelayed(popOutRunnable, popoutFrequency);
                    }
                } else {
                    // Sliding in stops when the sprite's bottom meets the screen bottom. The clamp
                    // then repeats every frame, and setNextOutMillis ignores the repeat calls.
                    top -= ResourceManager.scale * 30 * Timing.getDrawDelay();
                    if (top < ResourceManager.screenHeight - height) {
                        top = ResourceManager.screenHeight - height;
                        setNextOutMillis();
                    }
                }
                break;
            case FROM_LEFT:
                rotation = 90;
                if (movingOut) {
                    left -= ResourceManager.scale * 30 * Timing.getDrawDelay();
                    // Hidden only when left < -width, that is, entirely past the left edge.
                    if (left < -width) {
                        visible = false;
                        movingOut = false;
                        visibleCounter = 0;
                        handler.removeCallbacks(popOutRunnable);
                        handler.postDelayed(popOutRunnable, popoutFrequency);
                    }
                } else {
                    left += ResourceManager.scale * 30 * Timing.getDrawDelay();
                    if (left > 0) {
                        left = 0;
                        setNextOutMillis();
                    }
                }
                break;
            case FROM_TOP:
                rotation = 180;
                if (movingOut) {
                    top -= ResourceManager.scale * 30 * Timing.getDrawDelay();
                    if (top < -height) {
                        visible = false;
                        movingOut = false;
                        visibleCounter = 0;
                        handler.removeCallbacks(popOutRunnable);
                        handler.postDelayed(popOutRunnable, popoutFrequency);
                    }
                } else {
                    top += ResourceManager.scale * 30 * Timing.getDrawDelay();
                    // Entry from the top ends when top reaches 0.
                    if (top > 0) {
                        top = 0;
                        setNextOutMillis();
                    }
                }
                break;
            case FROM_RIGHT:
                rotation = 270;
                if (movingOut) {
                    left += ResourceManager.scale * 30 * Timing.getDrawDelay();
                    if (left > ResourceManager.screenWidth) {
                        visible = false;
                        movingOut = false;
                        visibleCounter = 0;
                        handler.removeCallbacks(popOutRunnable);
                        handler.postDelayed(popOutRunnable, popoutFrequency);
                    }
                } else {
                    left -= ResourceManager.scale * 30 * Timing.getDrawDelay();
                    // Entry from the right ends when the sprite's right side lines up with the
                    // screen's right edge.
                    if (left < ResourceManager.screenWidth - width) {
                        left = ResourceManager.screenWidth - width;
                        setNextOutMillis();
                    }
                }
                break;
        }
    }
    
    private void updateAnimationState() {
        switch (animationState) {
            case IDLE:
                // Example: idle from 5000 with a 800 ms delay switches at the first frame after
                // 5800.
                if (nextAnimationChangeMillis != -1 && Timing.currentFrameStartTime > nextAnimationChangeMillis) {
                    nextAnimationChangeMillis = -1;
                    randomizeAnimation();
                }
                break;
            case BLINKING:
                // A blink ends after two completed cycles and a mouth after three; the counts come
                // from onAnimationEnd.
                if (blinkCounter >= 2) {
                    blinkCounter = 0;
                    animationState = IDLE;
                    randomizeNextAnimation();
                }
                break;
            case MOUTH:
                if (mouthCounter >= 3) {
                    mouthCounter = 0;
                    animationState = IDLE;
                    randomizeNextAnimation();
                }
                
                break;
        }
    }
    
    private void randomizeNextAnimation() {
        nextAnimationChangeDelay = Utils.getRandomIntIn(MIN_NEXT_ANIMATION_CHANGE_MILLIS, MAX_NEXT_ANIMATION_CHANGE_MILLIS);
        // Turns the random 500 to 1500 ms pause into an absolute frame time.
        nextAnimationChangeMillis = Timing.currentFrameStartTime + nextAnimationChangeDelay;
    }
    
    private void setNextOutMillis() {
        // Only the first call after popOut sets the deadline; later calls while the sprite sits at
        // the edge keep it.
        if (nextOutMillis == -1) {
            nextOutMillis = Timing.currentFrameStartTime + nextOutDelay;
        }
    }
    
    private void randomizeAnimation() {
        // Picks only BLINKING or MOUTH; IDLE is entered from updateAnimationState.
        animationState = gen.nextBoolean() ? BLINKING : MOUTH;
        
        handleAnimationNumFrames();
    }
    
    /**
     * Sizes numFrames to the frame array of the chosen state, with 1 for IDLE.
     */
    private void handleAnimationNumFrames() {
        switch (animationState) {
            case IDLE:
                numFrames = 1;
                break;
            case BLINKING:
                numFrames = rm.bigMonkeyBlinkBitmaps.length;
                break;
            case MOUTH:
                numFrames = rm.bigMonkeyMouthBitmaps.length;
                break;
        }
    }

    public void onPreferenceChanged(String key) {
        // Either key rereads the frequency and hides the monkey even mid-show. The pop-out timer
        // restarts from a full period when enabled and is cancelled otherwise.
        if (key.equals("enable_popout_monkey") || key.equals("popout_frequency")) {
            popoutFrequency = Prefs.getPopoutMonkeyFrequency(context);
            if (Prefs.getEnablePopoutMonkey(context)) {
                visible = false;
                movingOut = false;
                visibleCounter = 0;
                handler.removeCallbacks(popOutRunnable);
                handler.postDelayed(popOutRunnable, popoutFrequency);
            } else {
                visible = false;
                movingOut = false;
                visibleCounter = 0;
                handler.removeCallbacks(popOutRunnable);
            }
        }
    }

    Runnable popOutRunnable = new Runnable() {
        @Override
        public void run() { popOut(); }
    };

    private void popOut() {
        // Clearing to -1 lets setNextOutMillis arm a fresh leave deadline once the sprite is fully
        // in.
        nextOutMillis = -1;
        blinkCounter = 0;
        mouthCounter = 0;

        // The popOutFrom* methods set state to the picked edge.
        int edge = ALL_STATES[Utils.getRandomIntEx(0, ALL_STATES.length)];
        if (edge == FROM_BOTTOM) {
            popOutFromBottom();
        } else if (edge == FROM_LEFT) {
            popOutFromLeft();
        } else if (edge == FROM_TOP) {
            popOutFromTop();
        } else if (edge == FROM_RIGHT) {
            popOutFromRight();
        }
        
        visible = true;
        
        // Drawn now but only used when setNextOutMillis runs after the sprite is fully in.
        nextOutDelay = Utils.getRandomIntIn(MIN_DELAY_MILLIS, MAX_DELAY_MILLIS);
        randomizeNextAnimation();
    }

    private void popOutFromBottom() {
        // Starts entirely below the screen, centred horizontally.
        left = ResourceManager.screenWidth / 2f - getWidth() / 2f;
        top = ResourceManager.screenHeight;
        state = FROM_BOTTOM;
    }

    private void popOutFromLeft() {
        // Starts entirely left of the screen, centred vertically.
        left = -width;
        top = ResourceManager.screenHeight / 2f - getHeight() / 2f;
        state = FROM_LEFT;
    }
    
    private void popOutFromTop() {
        left = ResourceManager.screenWidth / 2f - getWidth() / 2f;
        top = -height;
        state = FROM_TOP;
    }
    
    private void popOutFromRight() {
        left = ResourceManager.screenWidth;
        top = ResourceManager.screenHeight / 2f - getHeight() / 2f;
        state = FROM_RIGHT;
    }

    public void resetPosition(float parentLeft, float parentTop) {
        // Recentres only the axis along the edge, leaving the sliding coordinate alone so an
        // in-progress slide keeps its progress.
        switch (state) {
            case FROM_BOTTOM: // from bottom
                left = ResourceManager.screenWidth / 2f - getWidth() / 2f;
                break;
            case FROM_LEFT: // from left
                top = ResourceManager.screenHeight / 2f - getHeight() / 2f;
                break;
            case FROM_TOP: // from top
                left = ResourceManager.screenWidth / 2f - getWidth() / 2f;
                break;
            case FROM_RIGHT: // from right
                top = ResourceManager.screenHeight / 2f - getHeight() / 2f;
                break;
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Rewinds the frames and counts completed blink or mouth cycles; idle cycles are not
        // counted.
        index = 0;
        
        switch (animationState) {
            case BLINKING: 
                blinkCounter++;
                break;
            case MOUTH:
                mouthCounter++;
                break;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
