package ui.splash;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ui.splash.SplashViewTest.advance;
import static ui.splash.SplashViewTest.draw;

import android.graphics.Bitmap;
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
        ShadowChoreographer.setPaused(true);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        advance(20);
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        SplashView view = (SplashView) content.getChildAt(0);

        Bitmap before = draw(view);
        advance(400);
        assertFalse(before.sameAs(draw(view)));

        controller.destroy();
        Bitmap destroyed = draw(view);
        advance(400);
        assertTrue(destroyed.sameAs(draw(view)));
    }
}
