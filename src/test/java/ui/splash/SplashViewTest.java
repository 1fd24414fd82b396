package ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Draws SplashView into bitmaps at Robolectric's density 1, so 1dp is 1px. At 320x470 the card
 * spans x 18..302 and y 42.5..427.5, the capsule is centred at (160, 136.5) and the bar runs from
 * x 44 to 276 at y 334.5..341.5.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashViewTest {
    private static final int BAR_LEFT = 44;
    private static final int BAR_RIGHT = 276;

    @Before
    public void framesFollowTheClock() {
        ShadowChoreographer.setPaused(true);
    }

    private static SplashView laidOut(int width, int height) {
        SplashView view = new SplashView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return view;
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Moves the main looper's clock on in small steps, so the animator gets its frames. */
    static void advance(int millis) {
        for (int t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static void assertNear(int expected, int actual) {
        int tolerance = 25;
        assertTrue(String.format("#%08X is not near #%08X", actual, expected),
                Math.abs(Color.red(expected) - Color.red(actual)) < tolerance
                        && Math.abs(Color.green(expected) - Color.green(actual)) < tolerance
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < tolerance);
    }

    @Test
    public void logoShowsInTheCapsule() {
        assertNear(0xFF7B1FA2, draw(laidOut(320, 470)).getPixel(160, 136));

        int previous = SplashResources.logoResId;
        SplashResources.logoResId = android.R.color.holo_green_dark;
        try {
            SplashView view = laidOut(320, 470);
            assertNear(RuntimeEnvironment.getApplication().getColor(android.R.color.holo_green_dark), draw(view).getPixel(160, 136));
        } finally {
            SplashResources.logoResId = previous;
        }
    }

    /** The rightmost pixel of the bar's middle row that the bright fill covers. */
    private static int fillEnd(float progress) {
        SplashView view = laidOut(320, 470);
        view.setProgress(progress);
        Bitmap frame = draw(view);
        int end = BAR_LEFT;
        for (int x = BAR_LEFT; x < BAR_RIGHT; x++) {
            int c = frame.getPixel(x, 338);
            if (Math.max(Color.red(c), Math.max(Color.green(c), Color.blue(c))) > 120) end = x;
        }
        return end;
    }

    @Test
    public void progressFillsTheBarAndIsClamped() {
        assertEquals(BAR_LEFT + 0.5f * (BAR_RIGHT - BAR_LEFT), fillEnd(0.5f), 2f);
        assertEquals(BAR_LEFT + 0.05f * (BAR_RIGHT - BAR_LEFT), fillEnd(-3f), 2f);
        assertEquals(BAR_RIGHT - 1, fillEnd(7f));
    }

    /** A point of the chip's fill, clear of its label and the grid lines. */
    private static int chipPixel(Bitmap frame, int chip) {
        return frame.getPixel(BAR_LEFT + chip * 80 + 14, 377);
    }

    @Test
    public void chipsAndStatusChangeAtTheirThresholds() {
        float[] progress = {0.44f, 0.45f, 0.84f, 0.85f, 0.98f, 0.99f};
        // Per chip: 'C' complete, 'A' active, 'P' pending at each progress above.
        String[] states = {"ACCCCC", "PAACCC", "PPPAAC"};
        String status = "abbccc";
        Bitmap[] frames = new Bitmap[progress.length];
        for (int p = 0; p < progress.length; p++) {
            SplashView view = laidOut(320, 470);
            view.setProgress(progress[p]);
            frames[p] = draw(view);
        }
        for (int p = 0; p < progress.length; p++) {
            for (int q = 0; q < progress.length; q++) {
                for (int chip = 0; chip < 3; chip++) {
                    assertEquals("chip " + chip + " at " + progress[p] + " and " + progress[q],
                            states[chip].charAt(p) == states[chip].charAt(q),
                            chipPixel(frames[p], chip) == chipPixel(frames[q], chip));
                }
                assertEquals("status at " + progress[p] + " and " + progress[q],
                        status.charAt(p) == status.charAt(q),
                        Bitmap.createBitmap(frames[p], BAR_LEFT, 348, 160, 16).sameAs(Bitmap.createBitmap(frames[q], BAR_LEFT, 348, 160, 16)));
            }
            for (int chip = 0; chip < 3; chip++) {
                int c = chipPixel(frames[p], chip);
                // Complete chips are tinted green, active and pending ones keep the card's blue.
                assertEquals(states[chip].charAt(p) == 'C', Color.green(c) > Color.blue(c));
            }
        }
    }

    /** Whether frames drawn before and after moving the clock 400 ms on differ. */
    static boolean animates(View view) {
        assertTrue("laid out", view.getWidth() > 0);
        Bitmap before = draw(view);
        advance(400);
        return !before.sameAs(draw(view));
    }

    @Test
    public void animationRunsUntilStoppedAndRestarts() {
        SplashView view = laidOut(320, 470);
        view.startAnimation();
        assertTrue(animates(view));
        view.stopAnimation();
        assertFalse(animates(view));
        view.startAnimation();
        assertTrue(animates(view));
    }

    /** First and last x of the card's outline on a row below the logo and above the pill. */
    private static int[] cardEdges(int width) {
        Bitmap frame = draw(laidOut(width, 470));
        int first = -1;
        int last = -1;
        for (int x = 0; x < width; x++) {
            if (Color.red(frame.getPixel(x, 205)) > 30) {
                if (first < 0) first = x;
                last = x;
            }
        }
        return new int[]{first, last};
    }

    @Test
    public void cardIsCentredAndCappedInWidth() {
        // 320 - 36 = 284 wide on a narrow screen; capped at 340 on a wide one.
        int[] narrow = cardEdges(320);
        assertEquals(18, narrow[0], 1);
        assertEquals(302, narrow[1], 1);
        int[] wide = cardEdges(640);
        assertEquals(150, wide[0], 1);
        assertEquals(490, wide[1], 1);

        Bitmap unlaid = draw(new SplashView(RuntimeEnvironment.getApplication()));
        assertEquals(0, unlaid.getPixel(0, 0));

        // A view drawn once and then resized draws what a view laid out at the new size draws.
        SplashView resized = laidOut(320, 470);
        draw(resized);
        resized.layout(0, 0, 640, 470);
        assertTrue(draw(laidOut(640, 470)).sameAs(draw(resized)));
    }
}
