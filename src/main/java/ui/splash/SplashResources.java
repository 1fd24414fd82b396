package ui.splash;

/**
 * Resource id of the drawable shown inside the animated logo capsule.
 */
public abstract class SplashResources {
    /**
     * Read once when a SplashView is constructed; assignments made afterwards do not affect an
     * existing view.
     */
    public static int logoResId = 2131492864;
}
