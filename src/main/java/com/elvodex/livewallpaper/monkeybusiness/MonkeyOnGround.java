/*
 * Animates a small monkey standing near the bottom of the scene. It cycles through timed actions
 * (blinking, mouth movement, a backflip, walking to one screen edge, or a jump), with idle pauses
 * between them. A Handler drives the cycle: stopAnimation returns to the idle NONE state and posts
 * startAnimationRunnable two seconds later, and startAnimation then picks the next random action.
 * Each draw renders the current frame with the matrix built by the previous update, then calls
 * update to move the sprite and rebuild that matrix. Touches and timed starts share the animation,
 * index, top and savedY fields, which each action resets when it begins.
 */
package com.elvodex.livewallpaper.monkeybusiness;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.animation.Animation;

import com.elvodex.livewallpaper.tools.Timing;
import com.elvodex.livewallpaper.tools.Utils;

import java.util.Random;

public class MonkeyOnGround extends AnimatedSprite implements Animation.AnimationListener {
    /**
     * NONE is the idle value of the animation field; MOVING_UP and MOVING_DOWN are only the two
     * phases held in backFlipState, even though their numbers overlap the animation constants
     * below.
     */
    private static final int NONE = 0;
    private static final int MOVING_UP = 1;
    private static final int MOVING_DOWN = 2;

    private static final int BLINKING = 1;
    private static final int MOUTH = 2;
    private static final int BACKFLIP = 3;
    private static final int WALK_LEFT = 4;
    private static final int WALK_RIGHT = 5;
    private static final int JUMPING = 6;
    /**
     * Pool that startAnimation draws from at random; NONE is left out, so a timed start always
     * begins a visible action.
     */
    private static final int[] ALL_USEFUL_ANIMATION_STATES = { BLINKING, MOUTH, BACKFLIP, WALK_LEFT, WALK_RIGHT, JUMPING };
    public static final float MIN_JUMP_SPEED = 15f;
    public static final float MAX_JUMP_SPEED = 20f;
    public static final float JUMP_ANGLE_TOP = 90f;
    public static final float JUMP_ANGLE_START = 0f;
    public static final float JUMP_ANGLE_END = 180f;

    /**
     * Posts onto the thread that built this sprite; it times the gaps between actions and the end
     * of the mouth action.
     */
    private Handler handler = new Handler();
    /**
     * 1 draws the bitmaps as stored, 0 makes update mirror them horizontally.
     */
    private int direction;
    private int animation = BLINKING;
    private int backFlipState = MOVING_UP;
    /**
     * Remembers the last walk so that the next timed walk heads the other way.
     */
    private int lastWalkingAnimation = WALK_LEFT;
    /**
     * Resting top position; stopAnimation copies it back into top, undoing any vertical movement
     * made by the action.
     */
    private float savedY = 0;
    /**
     * Keeps the MOUTH case in update from posting stopAnimationRunnable again on every frame once
     * the last frame is held; startAnimation clears it.
     */
    private boolean postedStopRunnable = false;

    public float backflipHeight;

    /**
     * Degrees added to jumpAngle per unit of Timing.getDrawDelay(), picked between MIN_JUMP_SPEED
     * and MAX_JUMP_SPEED for each jump.
     */
    public float jumpAngleSpeed;
    public float jumpAngle;
    /**
     * Current lift above top, applied only as a matrix offset, so top itself never changes during
     * a jump.
     */
    public float jumpHeight;
    public float jumpAmplitude;

    public MonkeyOnGround(Context context, ResourceManager rm, Random gen) {
        super(context, rm, gen);

        initAnimationParams(this, 0);
        this.width = rm.monkeyOnGroundBlinkBitmaps[0].getWidth();
        this.height = rm.monkeyOnGroundBlinkBitmaps[0].getHeight();
        // The first action starts one second after construction.
        handler.postDelayed(startAnimationRunnable, 1000);

        direction = 1;
        resetJump();
    }

    @Override
    public void draw(Canvas canvas, float xOffset) {
        Bitmap curBitmap = getCurrentAnimationBitmap();
        if (curBitmap != null) {
            canvas.drawBitmap(curBitmap, matrix, null);
        }

        // Because update runs after drawing, any movement made here shows up on the next frame.
        update(xOffset);
    }

    public Bitmap getCurrentAnimationBitmap() {
        Bitmap bitmap = null;

        switch (animation) {
            case NONE:
                // Idle reuses the first blink frame as the resting pose.
                bitmap = rm.monkeyOnGroundBlinkBitmaps[0];
                break;
            case BLINKING:
                bitmap =  rm.monkeyOnGroundBlinkBitmaps[index];
                break;
            case MOUTH:
                bitmap =  rm.monkeyOnGroundMouthBitmaps[index];
                break;
            case BACKFLIP:
                bitmap =  rm.monkeyOnGroundBackflipBitmaps[index];
                break;
            case WALK_LEFT:
            case WALK_RIGHT:
                // Both walks use the right-facing frames; walking left is produced by the mirror
                // in update, because walkLeft sets direction to 0.
                bitmap =  rm.monkeyOnGroundWalkRightBitmaps[index];
                break;
            case JUMPING:
                // The jump shows one fixed frame, and its motion comes from jumpHeight in update.
                bitmap =  rm.monkeyOnGroundJumpBitmaps[1];
                break;
            default:
                bitmap = null;
        }

        return bitmap;
    }

    public void update(float xOffset) {
        super.update(xOffset);
        switch (animation) {
            case NONE:
                index = 0;
                break;
            case BLINKING:
                // The blink plays once; when index runs past the last frame, the monkey returns to
                // idle and the next action is scheduled.
                if (index >= rm.monkeyOnGroundBlinkBitmaps.length) {
                    stopAnimation();
                }
                break;
            case MOUTH:
                // The mouth action holds its last frame for one second before
                // stopAnimationRunnable ends it.
                if (index >= rm.monkeyOnGroundMouthBitmaps.length) {
                    index = rm.monkeyOnGroundMouthBitmaps.length - 1;
                    if (!postedStopRunnable) {
                        handler.postDelayed(stopAnimationRunnable, 1000);
                        postedStopRunnable = true;
                    } 
                }
                break;
            case BACKFLIP:
                // The sprite rises by scale*30*getDrawDelay() per frame until frame index 3, then
                // sinks at the same rate. stopAnimation resets top to savedY, so any mismatch
                // between rise and fall leaves no drift.
                if (backFlipState == MOVING_UP) {
                    top -= ResourceManager.scale * 30 * Timing.getDrawDelay();
                    if (index == 3) {
                        backFlipState = MOVING_DOWN;
                    }
                } else if (backFlipState == MOVING_DOWN) {
                    top += ResourceManager.scale * 30 * Timing.getDrawDelay();
                }
                if (index >= rm.monkeyOnGroundBackflipBitmaps.length) {
                    stopAnimation();
                }
                break;
            case WALK_LEFT:
                // Walks move at a third of the backflip speed and loop their frames. Reaching x =
                // 0 clamps the position there and ends the walk.
                left -= ResourceManager.scale * 10 * Timing.getDrawDelay();
                if (left <= 0) {
                    left = 0;
                    stopAnimation();
                }
                if (index >= rm.monkeyOnGroundWalkRightBitmaps.length) {
                    index = 0;
                }
                break;
            case WALK_RIGHT:
                left += ResourceManager.scale * 10 * Timing.getDrawDelay();
                // The clamp at screenWidth - width keeps the whole sprite on screen at the right
                // edge.
                if (left >= ResourceManager.screenWidth - width) {
                    left = ResourceManager.screenWidth - width;
                    stopAnimation();
                }
                
                if (index >= rm.monkeyOnGroundWalkRightBitmaps.length) {
                    index = 0;
                }
                break;
            case JUMPING:
                updateJumpHeight();
                break;
        }

        // A jump lifts only the drawn image; top keeps the resting value.
        if (animation == JUMPING) {
            matrix.setTranslate(getLeftX(), getTopY() - jumpHeight);
        } else {
            matrix.setTranslate(getLeftX(), getTopY());
        }

        // Mirroring about the sprite's centre flips it in place without shifting its position.
        if (direction == 0) {
            matrix.postScale(-1, 1, getCenterX(), getCenterY());
        }
    }
    
    /**
     * The peak height is a quarter of maxDimension; for example, 1920 gives a jumpAmplitude of
     * 480.
     */
    private void resetJump() {
        jumpAngle = JUMP_ANGLE_START;
        jumpAmplitude = ResourceManager.maxDimension * 0.25f;
        jumpAngleSpeed = Utils.getRandomFloat(MIN_JUMP_SPEED, MAX_JUMP_SPEED);
        jumpHeight = 0;
    }
    
    private void updateJumpHeight() {
        // Example: with jumpAngleSpeed 18 and a draw delay of 1, the angle steps 0, 18, 36 and so
        // on. jumpHeight = 480*sin(angle) peaks at 90 degrees and is about 148 at 162. On reaching
        // 180 the jump ends, and a new random speed is picked for the next jump.
        jumpAngle += jumpAngleSpeed * Timing.getDrawDelay();
        
        if (jumpAngle >= JUMP_ANGLE_END) {
            stopAnimation();
            resetJump();
        } else {
            jumpHeight = (float) (jumpAmplitude * Math.sin(Math.toRadians(jumpAngle)));
        }
    }
    
    public void resetPosition(float parentLeft, float parentTop) {
        this.parentLeft = parentLeft;
        this.parentTop = parentTop;
        // Places the monkey 1.65 sprite heights above the bottom of the background bitmap; a
        // 1280-tall background and a 100-tall sprite give top 1115. Storing it in savedY makes
        // later stops return here.
        top = rm.backgroundBitmap.getHeight() - height * 1.65f;
        savedY = top;
        handlePositionOutOfBounds();
    }

    private void handlePositionOutOfBounds() {
        if (left <= 0) {
            left = 0;
        } else if (left >= ResourceManager.screenWidth - width) {
            left = ResourceManager.screenWidth - width;
        }
        // While idle in landscape, any position away from the left edge snaps to the right edge.
        if (animation == NONE && left > 0 && !ResourceManager.isPortrait()) {
            left = ResourceManager.screenWidth - width;
        }
    }
    
    public void onTouch(MotionEvent event) {
        float touchx = event.getX();
        float touchy = event.getY();
        // A touch acts only inside the sprite and only during interruptible actions; a running
        // jump or backflip ignores touches.
        if (isWithinBounds(touchx, touchy)) {
            if (shouldMonkeyJumpOrBackflip()) {
                if (gen.nextBoolean()) {
                    jump();
                } else {
                    backFlip();
                }
            }
        }
    }
    
    private boolean shouldMonkeyJumpOrBackflip() {
        return animation == NONE || animation == BLINKING || animation == MOUTH
        || animation == WALK_LEFT || animation == WALK_RIGHT;
    }

    private Runnable startAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            startAnimation();
        }
    };

    private Runnable stopAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            stopAnimation();
        }
    };

    /**
     * BLINKING and MOUTH need nothing beyond the reset fields and the new state. Backflip, walks
     * and jump also go through their own methods for setup.
     */
    public void startAnimation() {
        index = 0;
        savedY = top;
        postedStopRunnable = false;
        
        animation = ALL_USEFUL_ANIMATION_STATES[Utils.getRandomIntEx(0, ALL_USEFUL_ANIMATION_STATES.length)];
        switch (animation)
        {
            case BACKFLIP:
                backFlip();
                break;
            case WALK_RIGHT:
            case WALK_LEFT:
                // The walk direction always alternates, whichever of the two walk constants was
                // drawn.
                if (lastWalkingAnimation == WALK_LEFT) {
                    walkRight();
                } else {
                    walkLeft();
                }
                break;
            case JUMPING:
                jump();
                break;
        }
    }

    public void stopAnimation() {
        index = 0;
        top = savedY;
        animation = NONE;
        // The next random action starts two seconds after any action ends.
        handler.postDelayed(startAnimationRunnable, 2000);
    }

    public void jump() {
        index = 0;
        savedY = top;
        // Cancels any queued start or mouth stop, so they cannot replace the jump partway; the
        // jump ends itself through updateJumpHeight.
        handler.removeCallbacks(startAnimationRunnable);
        handler.removeCallbacks(stopAnimationRunnable);
        animation = JUMPING;
    }

    public void backFlip() {
        index = 0;
        savedY = top;
        handler.removeCallbacks(startAnimationRunnable);
        handler.removeCallbacks(stopAnimationRunnable);
        animation = BACKFLIP;
        backFlipState = MOVING_UP;
    }
    
    /**
     * Sets direction 0, so update mirrors the right-walking frames into a left walk.
     */
    public void walkLeft() {
        index = 0;
        direction = 0;
        handler.removeCallbacks(startAnimationRunnable);
        lastWalkingAnimation = WALK_LEFT;
        animation = WALK_LEFT;
    }
    
    public void walkRight() {
        index = 0;
        direction = 1;
        handler.removeCallbacks(startAnimationRunnable);
        lastWalkingAnimation = WALK_RIGHT;
        animation = WALK_RIGHT;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
