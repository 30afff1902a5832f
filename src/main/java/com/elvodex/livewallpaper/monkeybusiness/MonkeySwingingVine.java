/*
 * Sends a vine carrying a monkey horizontally across the screen from a random side, at random
 * intervals. stopAnimation hides it and posts startAnimationRunnable after 5 to 12 seconds;
 * startAnimation places the vine just off one edge and sets direction. Each draw calls update,
 * which moves both images and ends the pass once the vine is fully past the far edge, scheduling
 * the next one. The monkey is drawn at a fixed offset from the vine, and both are mirrored when
 * moving right.
 */
package com.elvodex.livewallpaper.monkeybusiness;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.view.animation.Animation;

import com.elvodex.livewallpaper.tools.Timing;
import com.elvodex.livewallpaper.tools.Utils;

import java.util.Random;

public class MonkeySwingingVine extends AnimatedSprite implements Animation.AnimationListener {
    /**
     * direction values: NONE is hidden, 0 moves left from the right edge, and 1 moves right from
     * the left edge.
     */
    private static final int NONE = -1;
    private static final int MIN_DELAY_MILLIS = 5000;
    private static final int MAX_DELAY_MILLIS = 12000;

    public Handler handler = new Handler();
    private int delayMillis;
    private int direction = NONE;
    private Matrix vineMatrix = new Matrix();
    private float monkeyOffsetLeft;
    private float monkeyOffsetTop;
    private int vineWidth;
    private int vineHeight;

    public MonkeySwingingVine(Context context, ResourceManager rm, Random gen) {
        super(context, rm, gen);

        initAnimationParams(this, rm.monkeySwingBitmaps.length);
        this.width = rm.monkeySwingBitmaps[0].getWidth();
        this.height = rm.monkeySwingBitmaps[0].getHeight();
        vineWidth = rm.vineSwingBitmap.getWidth();
        vineHeight = rm.vineSwingBitmap.getHeight();

        // Starts hidden and schedules the first pass.
        stopAnimation();
    }

    public void draw(Canvas canvas, float xOffset) {
        // With direction NONE, update still rebuilds the matrices but moves nothing, and nothing
        // is drawn.
        update(xOffset);
        if (direction != NONE) {
            canvas.drawBitmap(rm.vineSwingBitmap, vineMatrix, null);
            canvas.drawBitmap(rm.monkeySwingBitmaps[index], matrix, null);
        }
    }

    public void update(float offsetX) {
        super.update(offsetX);
        final float vineXSpeed = 13.33f;
        switch (direction) {
            case 0:
                // The leftward pass ends once left < -vineWidth, that is, when the vine is fully
                // off the left edge.
                left -= ResourceManager.scale * vineXSpeed * Timing.getDrawDelay();
                if (left < -vineWidth) {
                    stopAnimation();
                }
                break;
            case 1:
                left += ResourceManager.scale * vineXSpeed * Timing.getDrawDelay();
                // The rightward pass ends once left exceeds screenWidth.
                if (left > ResourceManager.screenWidth) {
                    stopAnimation();
                }
                break;
        }

        // Places the monkey at offsets from the vine's top-left corner. Example: with scaleDownTo
        // 0.5 on a leftward pass, the monkey sits 22.5 px right of and 65 px below the vine's
        // corner.
        matrix.setTranslate(left + monkeyOffsetLeft, top + monkeyOffsetTop);
        vineMatrix.setTranslate(left, top);
        if (direction == 1) {
            // Each image is mirrored about its own centre, so the flip does not shift it away from
            // its position.
            matrix.postScale(-1, 1, left + monkeyOffsetLeft + width * 0.5f, top + monkeyOffsetTop + height * 0.5f);
            vineMatrix.postScale(-1, 1, left + vineWidth * 0.5f, top + vineHeight * 0.5f);
        }
    }

    public void resetPosition(float parentLeft, float parentTop) {
    }

    public Runnable startAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            startAnimation();
        }
    };

    public void startAnimation() {
        index = 0;        
        direction = gen.nextBoolean() ? 0 : 1;

        if (direction == 0) {
            // Starts just beyond the right edge.
            left = ResourceManager.screenWidth;
            monkeyOffsetLeft = 45 * ResourceManager.scaleDownTo;
            monkeyOffsetTop = 130 * ResourceManager.scaleDownTo;
        } else if (direction == 1) {
            left = -vineWidth;
            monkeyOffsetLeft = 55 * ResourceManager.scaleDownTo;
            monkeyOffsetTop = 130 * ResourceManager.scaleDownTo;
        }
    }

    public void stopAnimation() {
        direction = NONE;
        index = 0;

        delayMillis = Utils.getRandomIntIn(MIN_DELAY_MILLIS, MAX_DELAY_MILLIS);
        // Removing first keeps only one pass scheduled at a time.
        handler.removeCallbacks(startAnimationRunnable);
        handler.postDelayed(startAnimationRunnable, delayMillis);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        index = 0;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
