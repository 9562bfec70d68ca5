/*
 * Builds the spirometry recording screen. A tool column on the left holds the volume/time scale
 * selector and, when the subclass supports references, a reference toggle. The header sits on top,
 * and the center has a growing first row above a fixed second row. Subclasses supply the scale
 * lists and selections, the reference and lower-limit bindings, the table type and the view id,
 * and may replace the row contents. By default the first row is a volume-time chart fed by the
 * data controller, and the second row is a reference measurement pane whose signals are reloaded
 * from settings on each resume.
 */
package ch.schiller.semaft.activity.recording.spirometry.acquire;

import ch.schiller.fx.components.canvas.CanvasUtils;
import ch.schiller.recording.spiro.ESpirometryTableType;
import ch.schiller.recording.spiro.ESpirometryTime;
import ch.schiller.recording.spiro.ESpirometryVolume;
import ch.schiller.recording.spiro.acquire.SpirometryDataController;
import ch.schiller.recording.spiro.chart.ShowReferenceTool;
import ch.schiller.recording.spiro.chart.VtChart;
import ch.schiller.recording.spiro.ui.ReferenceMeasurementPane;
import ch.schiller.recording.spiro.ui.SpirometryRecorderHeader;
import ch.schiller.semaft.activity.recording.spirometry.analyze.SpirometryChartScrollHandler;
import ch.schiller.semaft.activity.recording.spirometry.analyze.SpirometryScaleChangeTool;
import ch.schiller.semaft.settings.ecg.EcgOnlineDisplaySettings;
import ch.schiller.semaft.settings.spirometry.SpirometryGeneralSettings;
import ch.schiller.semaft.settings.spirometry.SpirometryMeasurementSettings;
import ch.schiller.ui.UIUtils;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.ui.workflow.ViewType;

import java.util.Arrays;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.VBox;

public abstract class AbstractSpirometryRecorderView<C extends SpirometryDataController, T extends AbstractSpirometryRecorderModel> extends ActivityView {
  /**
   * Rebuilt from EcgOnlineDisplaySettings.BACKGROUND_COLOR whenever that setting changes while the
   * view is displayed. The root view and the chart use a plain bind to it.
   */
  private final ObjectProperty<Background> background = new SimpleObjectProperty<>();
  private final C dataController;
  private final T dataModel;
  private final SpirometryRecorderHeader header;

  /**
   * Filled during onCreate. vtChart and measurementPane are set only by the default row builders.
   */
  private BorderPane recorderView;
  private VtChart vtChart;
  private ReferenceMeasurementPane measurementPane;

  public AbstractSpirometryRecorderView(Navigator navigator, C dataController, T dataModel, SpirometryRecorderHeader header, ViewType type, Node graphic) {
    super(navigator, type, graphic);
    this.dataController = dataController;
    this.dataModel = dataModel;
    this.header = header;
    register(header);
    bindWhenDisplayed(background,
      Bindings.createObjectBinding(() -> new Background(new BackgroundFill(EcgOnlineDisplaySettings.BACKGROUND_COLOR.get(), CornerRadii.EMPTY, Insets.EMPTY)), EcgOnlineDisplaySettings.BACKGROUND_COLOR));
  }

  @Override
  public void onResume() {
    super.onResume();
    // measurementPane is assigned only in createSecondRowNodes. Its signal list is replaced on
    // every resume with the configured measurements for this view's table type.
    measurementPane.getMeasurementSignals().setAll(SpirometryMeasurementSettings.MEASUREMENTS.get().getMeasurements(getTableType()));
  }

  protected abstract boolean hasReferenceSupport();

  protected abstract String getViewId();

  /**
   * The scale tool is built first because createFirstRowNodes receives it and wires chart
   * scrolling to it. The reference toggle is added only when hasReferenceSupport returns true.
   */
  protected final Region onCreate() {
    VBox toolBox = new VBox();
    toolBox.getStyleClass().add("recorder-sidebar");

    SpirometryScaleChangeTool scaleChangeTool = new SpirometryScaleChangeTool();
    scaleChangeTool.getStyleClass().add("recorder-menu-button");
    // Volumes are copied once, but times are content-bound, so later changes to the list from
    // getAvailableTimes reach the selector.
    scaleChangeTool.getVolumes().addAll(getAvailableVolumes());
    bindContentWhenDisplayed(scaleChangeTool.getTimes(), getAvailableTimes());
    // Bidirectional bindings keep the tool's selection and the subclass properties in step both
    // ways, so a change made on either side updates the other.
    bindBidirectionalWhenDisplayed(scaleChangeTool.selectedVolumeProperty(), volumeProperty());
    bindBidirectionalWhenDisplayed(scaleChangeTool.selectedTimeProperty(), timeProperty());
    toolBox.getChildren().add(scaleChangeTool);

    if (hasReferenceSupport()) {
      ShowReferenceTool referenceTool = new ShowReferenceTool();
      bindBidirectionalWhenDisplayed(referenceTool.selectedProperty(), getDataModel().showReferenceProperty());
      toolBox.getChildren().add(referenceTool);
    }

    List<Node> firstRow = createFirstRowNodes(scaleChangeTool);
    GridPane firstRowContainer = new GridPane();
    // Each first-row node takes its own column i in row 0. The default builder returns one chart,
    // which gets the single 100.0 constraint from getFirstRowColumnConstraints.
    for (int i = 0; i < firstRow.size(); i++) {
      firstRowContainer.add(firstRow.get(i), i, 0);
    }
    firstRowContainer.getColumnConstraints().setAll(getFirstRowColumnConstraints());
    // The one row and the grid itself grow vertically, so extra height goes to the first row while
    // the second row, with Vgrow NEVER, keeps its preferred height.
    RowConstraints rowConstraint = new RowConstraints();
    rowConstraint.setVgrow(Priority.ALWAYS);
    firstRowContainer.getRowConstraints().addAll(rowConstraint);
    VBox.setVgrow(firstRowContainer, Priority.ALWAYS);

    HBox secondRowContainer = new HBox();
    secondRowContainer.getChildren().addAll(createSecondRowNodes());
    secondRowContainer.getStyleClass().add("grid-box");
    secondRowContainer.setAlignment(Pos.TOP_LEFT);
    VBox.setVgrow(secondRowContainer, Priority.NEVER);

    // The center stacks both rows, the header goes on top and the tool column on the left; the
    // root also takes the shared background.
    recorderView = new BorderPane(new VBox(firstRowContainer, secondRowContainer));
    recorderView.setId(getViewId());
    recorderView.setLeft(toolBox);
    recorderView.setTop(header);
    recorderView.getStyleClass().add("spirometry-recorder-view");
    recorderView.backgroundProperty().bind(background);
    return recorderView;
  }

  /**
   * The chart is registered as a data listener on the controller so trial data reaches it. Scroll
   * events on the chart go to a handler built around the scale tool.
   */
  protected List<Node> createFirstRowNodes(SpirometryScaleChangeTool scaleChangeTool) {
    vtChart = new VtChart();
    dataController.addDataListener(vtChart);
    vtChart.addEventHandler(ScrollEvent.SCROLL, new SpirometryChartScrollHandler(scaleChangeTool));

    vtChart.backgroundProperty().bind(background);
    bindWhenDisplayed(vtChart.postModeProperty(), getDataModel().postModeBinding());
    bindWhenDisplayed(vtChart.simulationDataProperty(), dataController.simulationDataProperty());
    bindWhenDisplayed(vtChart.dpiXProperty(), CanvasUtils.dpiXProperty());
    bindWhenDisplayed(vtChart.dpiYProperty(), CanvasUtils.dpiYProperty());

    // Reference and lower-limit curves are bound only when references are supported; otherwise
    // those chart properties are left unbound.
    if (hasReferenceSupport()) {
      bindWhenDisplayed(vtChart.showReferenceProperty(), getDataModel().showReferenceProperty());
      bindWhenDisplayed(vtChart.referenceProperty(), referenceBinding());
      bindWhenDisplayed(vtChart.lowerLimitProperty(), lowerLimitBinding());
    }

    // The chart receives plain integers taken from the selected enums through getVolume and
    // getTime, recomputed whenever the selection changes.
    bindWhenDisplayed(vtChart.volumeProperty(), Bindings.createIntegerBinding(() -> volumeProperty().get().getVolume(), volumeProperty()));
    bindWhenDisplayed(vtChart.timeProperty(), Bindings.createIntegerBinding(() -> timeProperty().get().getTime(), timeProperty()));

    HBox.setHgrow(vtChart, Priority.ALWAYS);
    return Arrays.asList(vtChart);
  }

  /**
   * One column at 100.0 to match the single default chart; overrides that add first-row nodes pair
   * them with their own constraints.
   */
  protected List<ColumnConstraints> getFirstRowColumnConstraints() {
    return Arrays.asList(UIUtils.newColConstraint(100.0));
  }

  protected final VtChart getVtChart() {
    return vtChart;
  }

  /**
   * Creates and stores the pane that onResume refreshes.
   */
  protected List<Node> createSecondRowNodes() {
    measurementPane = createMeasurementPane();
    return Arrays.asList(measurementPane);
  }

  protected final C getDataController() {
    return dataController;
  }

  protected final T getDataModel() {
    return dataModel;
  }

  protected final ObjectProperty<Background> backgroundProperty() {
    return background;
  }

  protected abstract List<ESpirometryVolume> getAvailableVolumes();

  protected abstract ObservableList<ESpirometryTime> getAvailableTimes();

  protected abstract DoubleBinding referenceBinding();

  protected abstract DoubleBinding lowerLimitBinding();

  protected abstract ObjectProperty<ESpirometryVolume> volumeProperty();

  protected abstract ObjectProperty<ESpirometryTime> timeProperty();

  protected abstract ESpirometryTableType getTableType();

  /**
   * The pane shows the model's reference and lower-limit measurements, formatted by the report
   * type and PEF unit settings.
   */
  private ReferenceMeasurementPane createMeasurementPane() {
    ReferenceMeasurementPane pane = new ReferenceMeasurementPane();
    bindWhenDisplayed(pane.referenceMeasurementsProperty(), dataModel.referenceMeasurementsProperty());
    bindWhenDisplayed(pane.lowerLimitMeasurementsProperty(), dataModel.lowerLimitMeasurementsProperty());
    bindWhenDisplayed(pane.reportTypeProperty(), SpirometryGeneralSettings.REPORT_TYPE);
    bindWhenDisplayed(pane.pefUnitProperty(), SpirometryGeneralSettings.PEF_UNIT);
    return pane;
  }
}
