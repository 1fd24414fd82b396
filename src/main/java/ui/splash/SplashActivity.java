package ui.splash;

import android.app.Activity;
import android.os.Bundle;

/**
 * The app's launcher Activity: a SplashView is its whole content, animating while the Activity
 * lives.
 */
public class SplashActivity extends Activity {
    private SplashView splashView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        splashView = new SplashView(this);
        setContentView(splashView);
        splashView.startAnimation();
    }

    @Override
    protected void onDestroy() {
        splashView.stopAnimation();
        super.onDestroy();
    }
}
