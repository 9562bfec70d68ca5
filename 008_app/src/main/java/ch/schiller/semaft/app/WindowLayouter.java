/*
 * Sizes and places the main stage at startup from a screen-size mode. Full-screen and maximized
 * modes pin the stage to a screen's visual origin. Normal mode restores saved bounds only when
 * each corner lies on some attached screen; otherwise it uses a preferred size centred on the
 * primary screen. detectScreen is the shared on-screen test.
 */
package ch.schiller.semaft.app;

import static ch.schiller.semaft.base.BootstrapSettingsProvider.SCREENSIZE;
import static ch.schiller.semaft.settings.general.LayoutSettings.SCREEN_HEIGHT;
import static ch.schiller.semaft.settings.general.LayoutSettings.SCREEN_SIZE;
import static ch.schiller.semaft.settings.general.LayoutSettings.SCREEN_WIDTH;
import static ch.schiller.semaft.settings.general.LayoutSettings.SCREEN_X;
import static ch.schiller.semaft.settings.general.LayoutSettings.SCREEN_Y;

import ch.schiller.commons.platform.PlatformUtils;
import ch.schiller.semaft.base.EScreenSize;

import java.util.Optional;

import javafx.geometry.Rectangle2D;
import javafx.scene.input.KeyCombination;
import javafx.stage.Screen;
import javafx.stage.Stage;

public class WindowLayouter {

    private WindowLayouter() {
    }

    static void initScreenSizeAndPosition(Stage stage) {
        EScreenSize screenSize;

        // The bootstrap value takes precedence; the layout setting is read only when it is null.
        if (SCREENSIZE.get() != null)
            screenSize = SCREENSIZE.get();
        else
            screenSize = SCREEN_SIZE.get();

        switch (screenSize) {
            case FullScreen:
                initFullScreen(stage);
                break;
            case Maximized:
                initMaximized(stage);
                break;
            case Normal:
                initNormal(stage);
                break;
            default:
                throw new IllegalStateException("Unknown screen size: " + screenSize);
        }
    }

    private static void initFullScreen(Stage stage) {
        Rectangle2D screenBounds = Screen.getPrimary().getVisualBounds();
        stage.setX(screenBounds.getMinX());
        stage.setY(screenBounds.getMinY());
        // NO_MATCH means no key combination ever leaves full screen, so the keyboard cannot exit
        // it.
        stage.setFullScreenExitKeyCombination(KeyCombination.NO_MATCH);
        stage.setFullScreen(true);
    }

    private static void initMaximized(Stage stage) {
        Screen screen;
        if (SCREEN_X.get() != null && SCREEN_Y.get() != null) {
            // The saved window's centre picks the screen: x=100, y=50, width 800, height 600 gives
            // (500, 350), and the primary screen is used when no screen holds that point.
            double x = SCREEN_X.get() + (SCREEN_WIDTH.get() / 2.0);
            double y = SCREEN_Y.get() + (SCREEN_HEIGHT.get() / 2.0);
            screen = detectScreen(x, y).orElse(Screen.getPrimary());
        } else
            screen = Screen.getPrimary();

        stage.setX(screen.getVisualBounds().getMinX());
        stage.setY(screen.getVisualBounds().getMinY());
        stage.setMaximized(true);
    }

    private static void initNormal(Stage stage) {

        if (SCREEN_X.get() != null && SCREEN_Y.get() != null) {
            //top left
            int x1 = SCREEN_X.get();
            int y1 = SCREEN_Y.get();

            //top right
            int x2 = SCREEN_X.get() + SCREEN_WIDTH.get();
            int y2 = SCREEN_Y.get();

            //bottom right
            int x3 = SCREEN_X.get() + SCREEN_WIDTH.get();
            int y3 = SCREEN_Y.get() + SCREEN_HEIGHT.get();

            //bottom left
            int x4 = SCREEN_X.get();
            int y4 = SCREEN_Y.get() + SCREEN_HEIGHT.get();

            // Each corner must fall on a screen, not necessarily the same one, so bounds spanning
            // two adjacent monitors are restored while partly off-screen bounds are not.
            if (detectScreen(x1, y1).isPresent()
                    && detectScreen(x2, y2).isPresent()
                    && detectScreen(x3, y3).isPresent()
                    && detectScreen(x4, y4).isPresent()) {
                stage.setX(SCREEN_X.get());
                stage.setY(SCREEN_Y.get());
                stage.setWidth(SCREEN_WIDTH.get());
                stage.setHeight(SCREEN_HEIGHT.get());
                return;
            }
        }
        stage.setWidth(getPrefWidth());
        stage.setHeight(getPrefHeight());

        centerStage(stage, Screen.getPrimary());
    }

    /**
     * Centres using the scene's size, not the stage's, so the stage needs a scene. A 1280-wide
     * scene on a 1920-wide screen starting at x=0 gets x=320.
     */
    static void centerStage(Stage stage, Screen screen) {
        Rectangle2D screenBounds = screen.getVisualBounds();

        stage.setX(screenBounds.getMinX() + (screenBounds.getWidth() - stage.getScene().getWidth()) / 2.0);
        stage.setY(screenBounds.getMinY() + (screenBounds.getHeight() - stage.getScene().getHeight()) / 2.0);
    }

    static int getPrefWidth() {
        final int screenWidth = (int) Screen.getPrimary().getVisualBounds().getWidth();
        // A non-positive width yields the 1280 cap. 1920 gives 1728, capped to 1280, while 1366
        // gives 1229.
        if (screenWidth <= 0)
            return 1280;

        //90% of the screen width, but at most 1280px
        return Math.min((int) (.9 * screenWidth), 1280);
    }

    static int getPrefHeight() {
        final int screenHeight = (int) Screen.getPrimary().getVisualBounds().getHeight();
        // As for width: 1080 gives 972, while 1200 gives 1080, capped to 1024.
        if (screenHeight <= 0)
            return 1024;

        //90% of the screen height, but at most 1024px
        return Math.min((int) (.9 * screenHeight), 1024);
    }

    private static Optional<Screen> detectScreen(final double x, final double y) {

        // Uses each screen's full bounds, not visual bounds, and tests four points offset
        // diagonally by the correction; any hit counts, and findAny returns one matching screen.
        return Screen.getScreens().stream().filter(screen -> {
            final int correction = getCorrectionFactor();

            return screen.getBounds().contains(x - correction, y - correction)
                    || screen.getBounds().contains(x - correction, y + correction)
                    || screen.getBounds().contains(x + correction, y - correction)
                    || screen.getBounds().contains(x + correction, y + correction);

        }).findAny();
    }

    private static int getCorrectionFactor() {
        // On Windows a point within 8 px of a screen on each axis still counts as on it; elsewhere
        // the four checks collapse to the point itself.
        if (PlatformUtils.IS_OS_WINDOWS)
            return 8;

        return 0;
    }

}
