/*
 * Builds a borderless, transparent splash window: a splash image with the device model and version
 * name in its bottom-right corner. The constructor stacks the content, passes it with a fixed-size
 * scene to InitScreen.show, and only then attaches that scene to this stage, so callers just show
 * the instance.
 */
package ch.schiller.semaft.app;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.deviceinfo.IDeviceInfo;
import ch.schiller.semaft.init.ui.InitScreen;

import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class SplashScreen extends Stage {

    public SplashScreen() {
        super(StageStyle.TRANSPARENT);
        getIcons().add(new Image(getClass().getResource("/ch/schiller/semaft/app/schiller.heart128.png").toExternalForm()));
        // The scene starts with an empty Pane root and a fixed 945 by 311 size; the visible stack
        // is passed separately to InitScreen.show below.
        Scene splashScene = new Scene(new Pane(), 945, 311);
        splashScene.getStylesheets().add("/styles/splash_screen.css");
        // IDeviceInfo must already be registered with ServiceLookup, because the version label
        // text is built from it.
        final IDeviceInfo deviceInfo = ServiceLookup.lookup(IDeviceInfo.class);

        ImageView image = new ImageView(getClass().getResource("/ch/schiller/semaft/app/splash.png").toExternalForm());
        StackPane.setAlignment(image, Pos.TOP_CENTER);
        Label versionLabel = new Label(deviceInfo.getDeviceModel() + ' ' + deviceInfo.getVersion().getVersionName());
        versionLabel.getStyleClass().add("version-label");
        StackPane.setAlignment(versionLabel, Pos.BOTTOM_RIGHT);

        StackPane stackPane = new StackPane(image, versionLabel);
        InitScreen pi = new InitScreen(stackPane);
        pi.show(splashScene);
        setScene(splashScene);
    }
}
