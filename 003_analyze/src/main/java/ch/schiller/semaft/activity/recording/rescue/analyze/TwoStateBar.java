package ch.schiller.semaft.activity.recording.rescue.analyze;

import ch.schiller.commons.I18N;
import ch.schiller.ui.UIUtils;

import javafx.beans.binding.Bindings;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;

/**
 * The twostate bar draws two vertically drawn bars into the panel. as a title you can set
 * the a title that should be displayed.
 *
 */
public final class TwoStateBar extends GridPane {

  private final IntegerProperty okFactor = new SimpleIntegerProperty(0);
  private final IntegerProperty notOkFactor = new SimpleIntegerProperty(0);

  /**
   * constructor.
   * @param title the title of the twostate bar.
   */
  public TwoStateBar(final String title) {
    getStyleClass().setAll("twostate-bar");
    Label titleLabel = new Label(title);
    titleLabel.getStyleClass().add("title");
    Label okLabel = new Label(I18N.translate(TwoStateBar.class, "TwoStateBar.OK"));
    Label notOkLabel = new Label(I18N.translate(TwoStateBar.class, "TwoStateBar.NotOK"));
    Label okValueLabel = new Label();
    okValueLabel.textProperty().bind(
        Bindings.createStringBinding(
           () -> String.format("%s%%", okFactor.get()), okFactor));
    Label notOkValueLabel = new Label();
    notOkValueLabel.textProperty().bind(
        Bindings.createStringBinding(
           () -> String.format("%s%%", notOkFactor.get()), notOkFactor));
    ProgressBar barOk = new ProgressBar();
    // The factors are percentages and the progress range is 0 to 1, so 40 becomes 0.4. Values are
    // not clamped here.
    barOk.progressProperty().bind(okFactor.divide(100.0));
    // Rotating by -90 makes the bar vertical. Its width then acts as its height, so it is bound to
    // the container height below.
    barOk.setRotate(-90.0);
    barOk.getStyleClass().add("ok-progress");
    ProgressBar barNotOk = new ProgressBar();
    barNotOk.progressProperty().bind(notOkFactor.divide(100.0));
    barNotOk.setRotate(-90.0);
    barNotOk.getStyleClass().add("not-ok-progress");
    StackPane psOk = new StackPane(barOk);
    StackPane psNotOk = new StackPane(barNotOk);
    psOk.getStyleClass().add("bar-container");
    psNotOk.getStyleClass().add("bar-container");
    // min, pref and max are all bound so the rotated bar always fills its container's full height.
    barOk.minWidthProperty().bind(psOk.heightProperty());
    barOk.prefWidthProperty().bind(psOk.heightProperty());
    barOk.maxWidthProperty().bind(psOk.heightProperty());
    barNotOk.minWidthProperty().bind(psNotOk.heightProperty());
    barNotOk.prefWidthProperty().bind(psNotOk.heightProperty());
    barNotOk.maxWidthProperty().bind(psNotOk.heightProperty());
    // Two equal columns: OK on the left, not OK on the right.
    getColumnConstraints().addAll(UIUtils.newColConstraint(50.0),
                                  UIUtils.newColConstraint(50.0));
    // Only the bar row (row 2) grows; the other rows keep their preferred height.
    getRowConstraints().addAll(UIUtils.newRowConstraint(Priority.NEVER),
                                    UIUtils.newRowConstraint(Priority.NEVER),
                                    UIUtils.newRowConstraint(Priority.ALWAYS),
                                    UIUtils.newRowConstraint(Priority.NEVER));
    // A column span of Integer.MAX_VALUE lets the title span both columns.
    add(titleLabel, 0, 0, Integer.MAX_VALUE, 1);

    // Column order must match across rows 1 to 3 so each value, bar and label line up.
    addRow(1, new Node[] {okValueLabel, notOkValueLabel});
    addRow(2, new Node[] {psOk, psNotOk});
    addRow(3, new Node[] {okLabel, notOkLabel});
  }

  public IntegerProperty okFactorProperty() {
    return okFactor;
  }

  public IntegerProperty notOkFactorProperty() {
    return notOkFactor;
  }

}
