/*
 * Lays out a grid of vital-sign charts above the vital-signs table, feeding both from the rescue
 * model's trend data lists and latest event list. Table column visibility drives the charts.
 * createLayerInfos builds one layer per column definition that has a chart type, binds the layer's
 * visibility to that column, and keeps the model's trend signal list matched to the visible
 * layers. NIBP events are drawn as items on the HR_PULSE_BP chart and follow the NIBP column's
 * visibility. Clicking a chart toggles it as the single featured chart, and the view stays
 * disabled while the model has no trend data lists.
 */
package ch.schiller.semaft.activity.recording.rescue.analyze.vitalsigns;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.pdms.model.event.NIBPEvent;
import ch.schiller.fx.components.configurabletable.ConfigurableTableColumn;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.recording.rescue.ui.IRescueModel;
import ch.schiller.semaft.activity.recording.rescue.analyze.ERescueAnalyzeViews;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.ui.chart.SampleListChart;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Group;
import javafx.scene.ImageCursor;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.RowConstraints;
import javafx.scene.paint.Color;

public final class VitalSignsView extends ActivityView {

    /**
     * Holds one chart per EVitalSignChartType; it is filled in createChartGrid.
     */
    private final Map<EVitalSignChartType, VitalSignsChart> charts = new EnumMap<>(EVitalSignChartType.class);
    /**
     * When null, all charts are shown; otherwise only this chart is visible.
     */
    private final ObjectProperty<VitalSignsChart> featuredChart = new SimpleObjectProperty<>();
    private final ObservableList<ISignal> trendSignals = FXCollections.observableArrayList();
    /**
     * Tracks the items currently on the NIBP chart, so updateChartItems can remove exactly these
     * before adding new ones.
     */
    private final List<NIBPChartItem> nibpChartItems = new ArrayList<>();

    /**
     * A change to the column list clears and rebuilds the layers first, then reloads chart data
     * and NIBP items against the new layers.
     */
    private final ListChangeListener<TableColumn<Integer, ?>> columnListener = change -> {
        createLayerInfos();
        updateChartData();
        updateChartItems();
    };
    private final ListChangeListener<IImmutableSampleList2D> dataListener = change -> updateChartData();
    private final ChangeListener<IEventList> eventListener = (obs, oldValue, newValue) -> updateChartItems();
    /**
     * A single instance, so updateChartItems can remove it before adding it again and never
     * register it twice on the NIBP column.
     */
    private final VisibilityListener nibpVisibilityListener = new VisibilityListener(EVitalSignColumnDefinition.NIBP.getSignal());

    private final IRescueModel rescueModel;

    /**
     * Assigned in onCreate. createLayerInfos, onResume, onPause and updateChartItems all use it,
     * so they rely on onCreate having run first.
     */
    private VitalSignsTable table;

    public VitalSignsView(Navigator navigator, IRescueModel rescueModel) {
        super(navigator,
              ERescueAnalyzeViews.VitalSignsView,
              ESchillerIcon.LINE_CHART.createIconLabel());
        this.rescueModel = rescueModel;

        ObservableList<IImmutableSampleList2D> sampleLists = rescueModel.getTrendDataLists();
        // The disabled state is set once here and then again on every change to the model's trend
        // data lists.
        disableProperty().set(sampleLists.isEmpty());
        sampleLists.addListener((ListChangeListener<IImmutableSampleList2D>) change -> disableProperty().set(sampleLists.isEmpty()));
    }

    @Override
    protected Region onCreate() {
        //charts
        GridPane chartGrid = createChartGrid();
        GridPane.setHgrow(chartGrid, Priority.ALWAYS);
        GridPane.setVgrow(chartGrid, Priority.ALWAYS);

        //table
        table = new VitalSignsTable();
        register(table);
        bindWhenDisplayed(table.recordingStartTimeProperty(), rescueModel.recordingStartTimeProperty());
        bindWhenDisplayed(table.eventListProperty(), rescueModel.latestEventListProperty());
        bindWhenDisplayed(table.timeFormatProperty(), SemaRegionalSettings.TIME_FORMAT);
        // Keeps the table's sample list contents the same as the model's trend data lists.
        bindContentBidirectionalWhenDisplayed(table.getSampleLists(), rescueModel.getTrendDataLists());
        // Rebuilds the NIBP chart items whenever the model's latest event list is replaced.
        addListenerWhenDisplayed(rescueModel.latestEventListProperty(), eventListener);

        GridPane.setHgrow(table, Priority.ALWAYS);
        GridPane.setVgrow(table, Priority.ALWAYS);

        //layer infos for table and charts
        createLayerInfos();

        //layout charts and table
        GridPane contentGrid = new GridPane();
        contentGrid.addRow(0, chartGrid);
        contentGrid.addRow(1, table);
        // Gives the charts 70 percent of the height and the table 30 percent.
        RowConstraints rc1 = new RowConstraints();
        rc1.setPercentHeight(70);
        RowConstraints rc2 = new RowConstraints();
        rc2.setPercentHeight(30);
        contentGrid.getRowConstraints().addAll(rc1, rc2);

        return contentGrid;
    }

    private GridPane createChartGrid() {
        GridPane grid = new GridPane();

        //chart for each EVitalSignChartTypes
        ImageCursor zoomInCursor = new ImageCursor(createZoomImage("ch/schiller/semaft/activity/recording/rescue/analyze/vitalsigns/zoom-in-16.png"));
        ImageCursor zoomOutCursor = new ImageCursor(createZoomImage("ch/schiller/semaft/activity/recording/rescue/analyze/vitalsigns/zoom-out-16.png"));
        int rowIdx = 0;
        int colIdx = 0;
        for (EVitalSignChartType chartType : EVitalSignChartType.values()) {
            VitalSignsChart chart = new VitalSignsChart(chartType);

            bindWhenDisplayed(chart.recordingStartTimeProperty(), rescueModel.recordingStartTimeProperty());
            bindWhenDisplayed(chart.eventListProperty(), rescueModel.latestEventListProperty());

            //styles
            chart.getStyleClass().add(chartType.getStyle());

            //zoom on click
            chart.setCursor(zoomInCursor);
            // If no chart is featured, the clicked chart becomes featured and shows its legend.
            // While one is featured, the others are hidden and cannot be clicked, so the else
            // branch is reached by clicking the featured chart again, which restores all charts.
            chart.setOnMouseClicked(event -> {
                if (featuredChart.get() == null) {
                    featuredChart.set(chart);
                    chart.showLegend(true);
                    chart.setCursor(zoomOutCursor);
                } else {
                    featuredChart.set(null);
                    chart.showLegend(false);
                    chart.setCursor(zoomInCursor);
                }
            });

            charts.put(chartType, chart);

            //handle resizing
            chart.visibleProperty().bind(featuredChart.isNull().or(featuredChart.isEqualTo(chart)));
            chart.managedProperty().bind(chart.visibleProperty());
            GridPane.setHgrow(chart, Priority.ALWAYS);
            GridPane.setVgrow(chart, Priority.ALWAYS);
            grid.add(chart, colIdx, rowIdx);

            //position management
            rowIdx++;
            // Fills two rows per column: chart types 0 and 1 go to column 0, rows 0 and 1; type 2
            // starts column 1 at row 0; and so on.
            if (rowIdx > 1) {
                rowIdx = 0;
                colIdx++;
            }
        }

        return grid;
    }

    /**
     * Rebuilds the chart layers and the model's trend signal list from the current table columns.
     */
    private void createLayerInfos() {
        //clear old layer infos
        charts.values().forEach(VitalSignsChart::clear);
        // Clearing the signals here means only the visible layers added below end up in the list.
        rescueModel.getTrendSignals().clear();

        //create layer infos
        if (table.getColumns().size() != EVitalSignColumnDefinition.values().length) {
            //not all columns created yet
            return;
        }
        Map<EVitalSignChartType, List<SampleListChart.LayerInfo>> layerInfoMap = new EnumMap<>(EVitalSignChartType.class);
        for (EVitalSignColumnDefinition definition : EVitalSignColumnDefinition.values()) {
            if (definition.getChartType() == null) {
                //no fitting chart => no chart layer
                continue;
            }

            // Groups layers by chart type, keeping the enum order of the definitions inside each
            // group.
            List<SampleListChart.LayerInfo> layerInfos = layerInfoMap.get(definition.getChartType());
            if (layerInfos == null) {
                layerInfos = new ArrayList<>();
                layerInfoMap.put(definition.getChartType(), layerInfos);
            }

            SampleListChart.LayerInfo layerInfo = new SampleListChart.LayerInfo(definition.getChartName(),
                                                                                 definition.getSignal(),
                                                                                 definition.getColor());
            // The layer is shown exactly when the table column with the same column id is visible.
            layerInfo.visibleProperty()
                     .bind(table.getColumnForConfig(definition.getColumnId()).visibleProperty());
            // The listener only reacts to later visibility changes, adding or removing this
            // layer's signal in the model.
            layerInfo.visibleProperty().addListener(new VisibilityListener(definition.getSignal()));

            // The listener does not fire for the current value, so an already visible layer's
            // signal is added here.
            if (layerInfo.visibleProperty().get()) {
                //layer info is visible => add signal
                rescueModel.getTrendSignals().add(definition.getSignal());
            }

            layerInfos.add(layerInfo);
        }

        //set layers
        layerInfoMap.forEach((type, infos) -> charts.get(type).setLayerInfos(infos));
    }

    @Override
    public void onResume() {
        super.onResume();
        table.getColumns().addListener(columnListener);
        rescueModel.getTrendDataLists().addListener(dataListener);
        // Refreshes the charts once, because the listeners above were not attached while paused.
        updateChartData();
        updateChartItems();
    }

    @Override
    public void onPause() {
        table.getColumns().removeListener(columnListener);
        rescueModel.getTrendDataLists().removeListener(dataListener);
        super.onPause();
    }

    public ObservableList<ISignal> getTrendSignals() {
        return rescueModel.getTrendSignals();
    }

    private void updateChartData() {
        charts.values()
              .forEach(chart -> {
                  // Every chart gets the same full set of trend data lists and then recomputes its
                  // y range.
                  chart.setSampleData(rescueModel.getTrendDataLists());
                  chart.adjustYRange();
              });
    }

    private void updateChartItems() {
        // NIBP events are drawn on the HR_PULSE_BP chart.
        VitalSignsChart nibpChart = charts.get(EVitalSignChartType.HR_PULSE_BP);
        // Removes the previously added items first, so repeated calls do not stack duplicate
        // markers.
        nibpChartItems.forEach(chartItem -> nibpChart.getPlotChildren().remove(chartItem)); //clear old events
        nibpChartItems.clear();

        IEventList eventList = rescueModel.latestEventListProperty().get();
        // Items are added only when both an event list exists and all table columns have been
        // created.
        if (eventList != null && table.getColumns().size() == EVitalSignColumnDefinition.values().length) {
            ConfigurableTableColumn nibpColumn = table.getColumnForConfig(EVitalSignColumnDefinition.NIBP.getColumnId());
            // Removing before adding keeps exactly one registration of the listener, however often
            // this runs.
            nibpColumn.visibleProperty().removeListener(nibpVisibilityListener);
            nibpColumn.visibleProperty().addListener(nibpVisibilityListener);

            //add new items based on eventlist
            for (Event event : eventList.getEvents(EEventType.MANUAL_NIBP, EEventType.DEVICE_NIBP)) {
                // The cast requires every event of these two types to be an NIBPEvent; any other
                // class throws ClassCastException.
                NIBPChartItem chartItem = new NIBPChartItem((NIBPEvent) event, nibpChart.getXAxis(), nibpChart.getYAxis());
                nibpChart.getPlotChildren().add(chartItem);
                // Each marker is shown only while the NIBP column is visible.
                chartItem.visibleProperty().bind(nibpColumn.visibleProperty());
                nibpChartItems.add(chartItem);
            }
        }
    }

    /**
     * Renders the resource scaled to 16 by 16 pixels inside a label in an off-screen scene with a
     * transparent fill, then snapshots it for use as a cursor image. If the path is not on the
     * class path, getResource returns null and this throws.
     */
    private Image createZoomImage(String pathToImage) {
        Label label = new Label();
        label.setGraphic(new ImageView(new Image(getClass().getClassLoader().getResource(pathToImage).toExternalForm(), 16, 16, true, true)));
        WritableImage image = new WritableImage(16, 16);
        Scene scene = new Scene(new Group(label));
        scene.setFill(Color.TRANSPARENT);
        return scene.snapshot(image);
    }

    /**
     * Adds a signal to the model's trend signal list when the observed visibility turns true,
     * skipping it if already present. Removes every occurrence of the signal when visibility turns
     * false.
     */
    private class VisibilityListener implements ChangeListener<Boolean> {

        private final ISignal signal;

        private VisibilityListener(ISignal signal) {
            this.signal = signal;
        }

        @Override
        public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
            if (newValue) {
                //visible => add signal
                if (!rescueModel.getTrendSignals().contains(signal)) {
                    rescueModel.getTrendSignals().add(signal);
                }
            } else {
                //not visible => remove signal
                rescueModel.getTrendSignals().removeAll(signal);
            }
        }
    }
}
