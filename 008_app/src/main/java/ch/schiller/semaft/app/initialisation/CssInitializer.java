package ch.schiller.semaft.app.initialisation;

import ch.schiller.fx.components.wavewidget.colortheme.EColor;
import ch.schiller.semaft.init.IInitializer;
import ch.schiller.semaft.init.InitException;
import ch.schiller.semaft.settings.ecg.EcgOnlineDisplaySettings;
import ch.schiller.semaft.settings.general.EDisplaySize;
import ch.schiller.semaft.settings.general.FontSettings;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Scene;

/**
 * This initializer takes care that the stylesheet is updated when the font size or the
 * ECG background color changes. Binds the style sheet name to these settings and
 * replaces the scene's stylesheet on every change.
 *
 * From setting [font.size] (of type EDisplaySize) and the background color the derived css is loaded.
 */
public class CssInitializer implements IInitializer {
  private final Scene scene;
  private final StringProperty styleSheetName = new SimpleStringProperty();


  public CssInitializer( Scene scene) {
    this.scene = scene;
  }

  @Override
  public void startup() throws InitException {
    // Registered before the binding so the first computed name also reaches it and gets added;
    // runLater keeps every stylesheet change on the FX thread.
    styleSheetName.addListener((obs,oldValue,newValue) -> Platform.runLater(() ->{
      scene.getStylesheets().removeAll(oldValue);
      scene.getStylesheets().add(newValue);
    }));

    // This sheet is added once and is never removed by the listener above.
    Platform.runLater(() -> {
      scene.getStylesheets().add("/styles/testing.css");
    });

    // Recomputed whenever either the font size or the ECG background color changes.
    styleSheetName.bind(Bindings.createStringBinding(this::getCssName,FontSettings.SIZE,EcgOnlineDisplaySettings.BACKGROUND_COLOR));
  }

  private String getCssName() {
    EDisplaySize fontSize = FontSettings.SIZE.get();
    EColor background = EColor.fromColor(EcgOnlineDisplaySettings.BACKGROUND_COLOR.get());

    // Only a black background selects the dark stylesheet; every other color uses the light one.
    return background == EColor.Black ? fontSize.getDarkCss() : fontSize.getLightCss();
  }

}
