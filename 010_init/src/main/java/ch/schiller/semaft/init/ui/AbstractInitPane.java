package ch.schiller.semaft.init.ui;

import javafx.beans.binding.BooleanExpression;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;

/**
 * A base class for the upper part of the init screen. It adds the save icon on the lower end of the
 * pane.
 *
 */
public abstract class AbstractInitPane extends BorderPane {

  public static final String TITLE_STYLE_CLASS = "title-node";
  public static final String SUB_TITLE_STYLE_CLASS = "sub-title-node";
  public static final String SUB_STYLE_CLASS = "sub-node";

  private final Button saveButton;

  /**
   * Creates the abstract init pane
   */
  public AbstractInitPane() {
    // The button shows only an icon. getResource returns null if the image is not on the
    // classpath, so construction then fails.
    saveButton = new Button(null,
        new ImageView(getClass().getResource("/ch/schiller/semaft/init/ui/save64.png")
            .toExternalForm()));
    saveButton.setId("SaveButton");
    // As the default button, it fires the save action when Enter is pressed.
    saveButton.setDefaultButton(true);

    HBox saveHBox = new HBox(saveButton);
    saveHBox.getStyleClass().add("savehbox");

    setBottom(saveHBox);
  }

  /**
   * Binds the save button disabled property to the given expression
   *
   *
   * @param binding
   *            Binding for the save button disabled property
   */
  protected final void setDisableSaveBinding(final BooleanExpression binding) {
    // A bound property can't be set directly. Calling this again replaces the earlier binding.
    saveButton.disableProperty().bind(binding);
  }

  /**
   * Sets the event handler that happens on save
   *
   *
   * @param saveAction
   *            EventHandler when the user clicks on save
   */
  public final void setSaveAction(final EventHandler<ActionEvent> saveAction) {
    // Only one handler is kept; a later call replaces the earlier one.
    saveButton.setOnAction(saveAction);
  }
}
