package app.constants;

/**
 * Application-wide constants holder; ContextHolder locks on this class while creating its
 * instance.
 */
public final class AppConstants {

    private AppConstants() {
    }
}
