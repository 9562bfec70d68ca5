package ch.schiller.semaft.activity.recording.rescue.analyze;

import ch.schiller.commons.I18N;
import ch.schiller.ui.UIUtils;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.StringBinding;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;

/**
 * The tristate bar draws three vertically drawn bars into the panel. as a title you can set
 * the a title that should be displayed.
 *
 */
public final class TriStateBar extends GridPane {
  private static final String BAR_CONTAINER_STYLECLASS = "bar-container";
  private final DoubleProperty lowerBound =  new SimpleDoubleProperty();
  private final DoubleProperty higherBound = new SimpleDoubleProperty();
  private final IntegerProperty tooSmallFactor = new SimpleIntegerProperty(0);
  private final IntegerProperty okFactor = new SimpleIntegerProperty(0);
  private final IntegerProperty tooBigFactor = new SimpleIntegerProperty(0);

  /**
   * constructor.
   * @param title the title of the tristate bar.
   */
  public TriStateBar(final String title) {
    getStyleClass().setAll("tristate-bar");
    final Label titleLabel = new Label(title);
    titleLabel.getStyleClass().add("title");
    Label lowerBoundLabel = new Label();
    lowerBoundLabel.textProperty().bind(createStringBinding(lowerBound));
    Label higherBoundLabel = new Label();
    higherBoundLabel.textProperty().bind(createStringBinding(higherBound));
    Label okLabel = new Label(I18N.translate(TriStateBar.class, "TriStateBar.OK"));
    Label lowerValueLabel = new Label();
    lowerValueLabel.textProperty().bind(
        Bindings.createStringBinding(
           () -> String.format("%s%%", tooSmallFactor.get()), tooSmallFactor));
    Label okValueLabel = new Label();
    okValueLabel.textProperty().bind(
        Bindings.createStringBinding(
           () -> String.format("%s%%", okFactor.get()), okFactor));
    Label higherValueLabel = new Label();
    higherValueLabel.textProperty().bind(
        Bindings.createStringBinding(
          () -> String.format("%s%%", tooBigFactor.get()),
          tooBigFactor)
          );
    ProgressBar barSmall = new ProgressBar();
    // The factors are percentages and the progress range is 0 to 1, so 25 becomes 0.25. Values are
    // not clamped here.
    barSmall.progressProperty().bind(tooSmallFactor.divide(100.0));
    // The rotation turns the horizontal bar vertical. Its width then becomes its visual height,
    // which is why the width is bound to the container height below.
    barSmall.setRotate(-90.0);
    barSmall.getStyleClass().add("lower-progress");
    ProgressBar barOk = new ProgressBar();
    barOk.progressProperty().bind(okFactor.divide(100.0));
    barOk.setRotate(-90.0);
    barOk.getStyleClass().add("ok-progress");
    ProgressBar barHigh = new ProgressBar();
    barHigh.progressProperty().bind(tooBigFactor.divide(100.0));
    barHigh.setRotate(-90.0);
    barHigh.getStyleClass().add("higher-progress");
    StackPane psSmall = new StackPane(barSmall);
    StackPane psOk = new StackPane(barOk);
    StackPane psHigh = new StackPane(barHigh);
    psSmall.getStyleClass().add(BAR_CONTAINER_STYLECLASS);
    psOk.getStyleClass().add(BAR_CONTAINER_STYLECLASS);
    psHigh.getStyleClass().add(BAR_CONTAINER_STYLECLASS);
    psSmall.getStyleClass().add(BAR_CONTAINER_STYLECLASS);
    psOk.getStyleClass().add(BAR_CONTAINER_STYLECLASS);
    psHigh.getStyleClass().add(BAR_CONTAINER_STYLECLASS);
    // min, pref and max are all bound so the rotated bar always fills the full height of its
    // container, whatever the layout asks for.
    barSmall.minWidthProperty().bind(psSmall.heightProperty());
    barSmall.prefWidthProperty().bind(psSmall.heightProperty());
    barSmall.maxWidthProperty().bind(psSmall.heightProperty());
    barOk.minWidthProperty().bind(psOk.heightProperty());
    barOk.prefWidthProperty().bind(psOk.heightProperty());
    barOk.maxWidthProperty().bind(psOk.heightProperty());
    barHigh.minWidthProperty().bind(psHigh.heightProperty());
    barHigh.prefWidthProperty().bind(psHigh.heightProperty());
    barHigh.maxWidthProperty().bind(psHigh.heightProperty());
    // The column percentages add up to 100, and the middle OK column gets the extra 1.
    getColumnConstraints().addAll(UIUtils.newColConstraint(33.0),
                                  UIUtils.newColConstraint(34.0),
                                  UIUtils.newColConstraint(33.0));
    // Only the bar row (row 2) grows. The value, title and label rows keep their preferred height.
    getRowConstraints().addAll(UIUtils.newRowConstraint(Priority.NEVER),
                                    UIUtils.newRowConstraint(Priority.NEVER),
                                    UIUtils.newRowConstraint(Priority.ALWAYS),
                                    UIUtils.newRowConstraint(Priority.NEVER));
    Label lb = new Label("<");
    Label ub = new Label("<");
    // A column span of Integer.MAX_VALUE makes the title span every column.
    add(titleLabel, 0, 0, Integer.MAX_VALUE, 1);

    addRow(1, lowerValueLabel, okValueLabel, higherValueLabel);
    addRow(2, psSmall, psOk, psHigh);
    addRow(3, lowerBoundLabel, okLabel, higherBoundLabel);
    // Each "<" spans two columns and overlaps the labels of row 3, so it sits between a bound and
    // the OK label.
    add(lb, 0, 3, 2, 1);
    add(ub, 1, 3, 2, 1);
  }

  public IntegerProperty tooSmallFactorProperty() {
    return tooSmallFactor;
  }

  public IntegerProperty okFactorProperty() {
    return okFactor;
  }

  public IntegerProperty tooBigFactorProperty() {
    return tooBigFactor;
  }

  public DoubleProperty lowerBoundProperty() {
    return lowerBound;
  }

  public DoubleProperty higherBoundProperty() {
    return higherBound;
  }

  /*
   * creates binding for string formating of doubles.
   */
  private StringBinding createStringBinding(final DoubleProperty property) {
    return Bindings.createStringBinding(
        () -> {
          // Whole values show without decimals and fractional ones with one decimal, so 5.0 shows
          // "5" and 5.25 shows "5.3".
          if (property.get() % 1 > 0) {
            return String.format("%.1f", property.get());
          } else {
            return String.format("%s", (int) property.get());
          }
        },
        property);
  }

}
