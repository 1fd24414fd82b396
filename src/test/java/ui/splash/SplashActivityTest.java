/*
 * Checks under Robolectric that launching SplashActivity shows a SplashView as the content's first
 * child that animates until the Activity is destroyed, reusing SplashViewTest's clock-stepping and
 * frame-comparing helpers.
 */
package ui.splash;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ui.splash.SplashViewTest.advance;
import static ui.splash.SplashViewTest.animates;

import android.view.ViewGroup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashActivityTest {
    @Test
    public void launchShowsAnAnimatingSplashUntilDestroyed() {
        // Pausing the choreographer ties frames to the main looper's clock, so only advance moves
        // the animation.
        ShadowChoreographer.setPaused(true);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // The first layout comes with the first frame.
        advance(20);
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        // setContentView made the SplashView the content frame's only child.
        SplashView view = (SplashView) content.getChildAt(0);

        assertTrue(animates(view));
        // destroy runs onDestroy, which calls stopAnimation.
        controller.destroy();
        assertFalse(animates(view));
    }
}
