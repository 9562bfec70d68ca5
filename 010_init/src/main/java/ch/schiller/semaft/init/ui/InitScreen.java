package ch.schiller.semaft.init.ui;

import ch.schiller.ui.IApplicationWindow;
import ch.schiller.ui.header.Header;
import ch.schiller.ui.mainmenu.MainMenu;
import ch.schiller.ui.workflow.Activity;
import ch.schiller.ui.workflow.Workflow;
import ch.schiller.ui.workflow.WorkflowDataModel;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;

/**
 * This is the initial screen on first start up. This screen is used to:<br>
 * <ul>
 * <li>Ask for the name of the device</li>
 * <li>Ask for the language</li>
 * <li>Ask for the country</li>
 * </ul>
 * <p>
 * The screen has no header.
 *
 */
public final class InitScreen implements IApplicationWindow {

  private final StackPane dialogStackPane;
  private final StackPane root;

  /**
   * Sets up the layout, namely adding the dialogBackgroundRegion and the dialogOwnerPane
   *
   *
   * @param content The pane with initial content to show
   */
  public InitScreen(Node content) {
    final ImageView userManualImage = new ImageView(getClass()
        .getResource("/ch/schiller/semaft/init/ui/usermanual96.png").toExternalForm());

    final BorderPane imageLocator = new BorderPane();
    imageLocator.setBottom(userManualImage);
    imageLocator.getStyleClass().add("usermanual-icon");

    final Pane dialogOwner = new GridPane();
    dialogOwner.getStyleClass().add("dialog-owner-pane");

    final Region dialogBackground = new Region();
    dialogBackground.getStyleClass().add("lightweight-dialog-background");
    // The dim background never takes mouse events itself.
    dialogBackground.setMouseTransparent(true);

    // The dialog layer stacks the background under the owner pane and is hidden until
    // showDialogBackground is called.
    dialogStackPane = new StackPane(dialogBackground, dialogOwner);
    dialogStackPane.setVisible(false);

    root = new StackPane();
    root.getStyleClass().add("init-screen");
    // Child order sets stacking order: the manual icon is at the bottom, then the content. The
    // dialog layer is on top and covers both when visible.
    root.getChildren().addAll(imageLocator, content, dialogStackPane);

    // Bind dialog size to root size
    dialogOwner.prefWidthProperty().bind(root.widthProperty());
    // Both dialog layers follow the root size, so they always cover the whole screen.
    dialogOwner.prefHeightProperty().bind(root.heightProperty());
    dialogBackground.prefWidthProperty().bind(root.widthProperty());
    dialogBackground.prefHeightProperty().bind(root.heightProperty());
  }

  public void show(Scene scene) {
    // Replaces whatever root the scene had before.
    scene.setRoot(root);
  }

  public void showDialogBackground() {
    dialogStackPane.setVisible(true);
  }

  public void hideDialogBackground() {
    dialogStackPane.setVisible(false);
  }

  @Override
  public Scene getScene() {
    // Null until show has attached the root to a scene.
    return root.getScene();
  }

  public Header getHeader() {
    // This screen has no header.
    return null;
  }

  public boolean setWorkflow(Workflow workflow) {
    // The workflow, activity and main menu members are not supported here and always throw.
    throw new UnsupportedOperationException();
  }

  public Workflow getWorkflow() {
    throw new UnsupportedOperationException();
  }

  public ReadOnlyObjectProperty<Workflow<?>> workflowProperty() {
    throw new UnsupportedOperationException();
  }

  public boolean isBusy() {
    // This screen never reports itself as busy.
    return false;
  }

  public MainMenu getMainMenu() {
    throw new UnsupportedOperationException();
  }

  public ObjectProperty<Activity<? extends WorkflowDataModel>> activityProperty() {
    throw new UnsupportedOperationException();
  }

  public void closeActivityBar() {
    throw new UnsupportedOperationException();
  }
}
