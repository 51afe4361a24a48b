/*
 * Sizes of the main screen that are not part of the theme.
 */
package app.chat2;

public abstract class ScreenMetrics {
    /** Width (dp) of the strip along the start edge where a horizontal swipe opens the closed drawer. */
    public static final float gestureSize = 32.0f;
}
