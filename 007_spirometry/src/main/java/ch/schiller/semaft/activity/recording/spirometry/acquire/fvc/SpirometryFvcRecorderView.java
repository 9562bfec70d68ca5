/*
 * Provides the FVC acquisition screen, built on the shared spirometry recorder view and fed by an
 * FVC data controller and recorder model. The first row holds a flow-volume chart in front of the
 * base class's nodes, and the second row adds a test criteria pane after the base nodes. Both are
 * tied to model and controller properties through bindWhenDisplayed. The model's FVC volume, time,
 * reference and lower-limit values feed the base class through the overridden hooks. Each onResume
 * reads the guideline from the loaded events and uses it to set the time choices and the Vt
 * chart's display mode.
 */
package ch.schiller.semaft.activity.recording.spirometry.acquire.fvc;

import ch.schiller.ecg.pdms.model.event.spirometry.ESpirometryGuideline;
import ch.schiller.fx.components.canvas.CanvasUtils;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.recording.spiro.ESpirometryTableType;
import ch.schiller.recording.spiro.ESpirometryTime;
import ch.schiller.recording.spiro.ESpirometryVolume;
import ch.schiller.recording.spiro.SpirometryUtils;
import ch.schiller.recording.spiro.acquire.SpirometryFvcDataController;
import ch.schiller.recording.spiro.chart.FvChart;
import ch.schiller.recording.spiro.ui.SpirometryRecorderHeader;
import ch.schiller.recording.spiro.ui.TestCriteriaPane;
import ch.schiller.semaft.activity.recording.spirometry.acquire.AbstractSpirometryRecorderView;
import ch.schiller.semaft.activity.recording.spirometry.analyze.SpirometryChartScrollHandler;
import ch.schiller.semaft.activity.recording.spirometry.analyze.SpirometryScaleChangeTool;
import ch.schiller.semaft.settings.spirometry.SpirometryScaleSettings;
import ch.schiller.ui.UIUtils;
import ch.schiller.ui.workflow.Navigator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.property.ObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

/**
 * <p>
 * Implements a view to acquire spirometric data.
 * </p>
 */
public final class SpirometryFvcRecorderView extends
        AbstractSpirometryRecorderView<SpirometryFvcDataController, SpirometryFvcRecorderModel> {

    /** The available values for time */
    private final ObservableList<ESpirometryTime> availableTimes = FXCollections.observableArrayList(new ArrayList<>());

    /**
     * Standard constructor
     */
    public SpirometryFvcRecorderView(final Navigator navigation, final SpirometryFvcDataController dataController,
            final SpirometryFvcRecorderModel dataModel, final SpirometryRecorderHeader header) {
        // Passes the FvcView view type and the FVC icon label to the shared recorder view.
        super(navigation, dataController, dataModel, header, ESpirometryFvcRecorderViews.FvcView,
                ESchillerIcon.SPIRO_FVC.createIconLabel());
    }

    @Override
    protected ESpirometryTableType getTableType() {
        return ESpirometryTableType.FVC;
    }

    @Override
    protected List<ESpirometryVolume> getAvailableVolumes() {
        // Volume choices come from the FVC volume scale setting, not from the model.
        return SpirometryScaleSettings.FVC_VOLUME.getSettingValues();
    }

    @Override
    protected ObservableList<ESpirometryTime> getAvailableTimes() {
        // Returns the same list instance on every call, so whoever holds it sees onResume replace
        // its contents. Under GRS 2015 the list is empty.
        return availableTimes;
    }

    @Override
    protected DoubleBinding referenceBinding() {
        return getDataModel().fvcReferenceBinding();
    }

    @Override
    protected DoubleBinding lowerLimitBinding() {
        return getDataModel().fvcLowerLimitBinding();
    }

    @Override
    protected ObjectProperty<ESpirometryVolume> volumeProperty() {
        return getDataModel().fvcVolumeProperty();
    }

    @Override
    protected ObjectProperty<ESpirometryTime> timeProperty() {
        return getDataModel().fvcTimeProperty();
    }

    @Override
    protected List<Node> createFirstRowNodes(final SpirometryScaleChangeTool scaleChangeTool) {
        final FvChart fvChart = new FvChart();
        // Registers the chart with the data controller so it receives the acquired data.
        getDataController().addDataListener(fvChart);

        // Mouse-wheel scrolling over the chart goes to the scale change tool that the base class
        // passes in.
        fvChart.addEventHandler(ScrollEvent.SCROLL, new SpirometryChartScrollHandler(scaleChangeTool));
        fvChart.backgroundProperty().bind(backgroundProperty());

        // propagate model and controller properties to the chart
        bindWhenDisplayed(fvChart.showReferenceProperty(), getDataModel().showReferenceProperty());
        bindWhenDisplayed(fvChart.postModeProperty(), getDataModel().postModeBinding());
        bindWhenDisplayed(fvChart.dpiXProperty(), CanvasUtils.dpiXProperty());
        bindWhenDisplayed(fvChart.dpiYProperty(), CanvasUtils.dpiYProperty());
        bindWhenDisplayed(fvChart.simulationDataProperty(), getDataController().simulationDataProperty());
        bindWhenDisplayed(fvChart.fvcReferenceProperty(), getDataModel().fvcReferenceBinding());
        bindWhenDisplayed(fvChart.pefReferenceProperty(), getDataModel().pefReferenceBinding());
        bindWhenDisplayed(fvChart.mef75ReferenceProperty(), getDataModel().mef75ReferenceBinding());
        bindWhenDisplayed(fvChart.mef50ReferenceProperty(), getDataModel().mef50ReferenceBinding());
        bindWhenDisplayed(fvChart.mef25ReferenceProperty(), getDataModel().mef25ReferenceBinding());
        bindWhenDisplayed(fvChart.fvcLowerLimitProperty(), getDataModel().fvcLowerLimitBinding());
        bindWhenDisplayed(fvChart.pefLowerLimitProperty(), getDataModel().pefLowerLimitBinding());
        bindWhenDisplayed(fvChart.mef75LowerLimitProperty(), getDataModel().mef75LowerLimitBinding());
        bindWhenDisplayed(fvChart.mef50LowerLimitProperty(), getDataModel().mef50LowerLimitBinding());
        bindWhenDisplayed(fvChart.mef25LowerLimitProperty(), getDataModel().mef25LowerLimitBinding());
        // The chart takes an integer volume, so the selected ESpirometryVolume is mapped to
        // getVolume(). The binding recomputes whenever fvcVolumeProperty changes.
        bindWhenDisplayed(fvChart.volumeProperty(),
                Bindings.createIntegerBinding(
                        () -> getDataModel().fvcVolumeProperty().get().getVolume(),
                        getDataModel().fvcVolumeProperty()));
        HBox.setHgrow(fvChart, Priority.ALWAYS);

        // The order of this list sets the column order. FvChart comes first and lines up with the
        // first entry of getFirstRowColumnConstraints.
        final List<Node> charts = new ArrayList<>();
        charts.add(fvChart);
        charts.addAll(super.createFirstRowNodes(scaleChangeTool));

        // This binding is made only after super.createFirstRowNodes has run. Under GRS 2015 the Vt
        // chart never shows the reference; otherwise it follows the model's showReference flag. It
        // is recomputed when either the flag or the events change. For example, with showReference
        // true and GRS 2015 events the result is false, and after switching to events with another
        // guideline it becomes true.
        bindWhenDisplayed(getVtChart().showReferenceProperty(),
                Bindings.createBooleanBinding(
                        () -> SpirometryUtils.getGuideline(getDataModel().eventsProperty().get())
                                == ESpirometryGuideline.GRS_2015
                                ? Boolean.FALSE
                                : getDataModel().showReferenceProperty().getValue(),
                        getDataModel().showReferenceProperty(), getDataModel().eventsProperty()));

        return charts;
    }

    @Override
    protected List<ColumnConstraints> getFirstRowColumnConstraints() {
        // Gives two columns, 33.0 and 67.0, in the same order as the nodes from
        // createFirstRowNodes.
        return Arrays.asList(UIUtils.newColConstraint(33.0), UIUtils.newColConstraint(67.0));
    }

    @Override
    protected List<Node> createSecondRowNodes() {
        final TestCriteriaPane testCriteriaPane = new TestCriteriaPane();
        bindWhenDisplayed(testCriteriaPane.ageProperty(), getDataModel().ageProperty());
        bindWhenDisplayed(testCriteriaPane.startOfTestOkProperty(), getDataController().startOfTestOkProperty());
        bindWhenDisplayed(testCriteriaPane.forcedExpirationTimeProperty(),
                getDataController().forcedExpirationTimeProperty());
        bindWhenDisplayed(testCriteriaPane.forcedExpirationTimeOkProperty(),
                getDataController().forcedExpirationTimeOkProperty());
        bindWhenDisplayed(testCriteriaPane.endOfTestVolumeProperty(), getDataController().endOfTestVolumeProperty());
        bindWhenDisplayed(testCriteriaPane.endOfTestVolumeOkProperty(), getDataController().endOfTestVolumeOkProperty());

        // The base class's second-row nodes stay first, and the test criteria pane is appended
        // last.
        final List<Node> charts = new ArrayList<>(super.createSecondRowNodes());
        charts.add(testCriteriaPane);
        return charts;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The guideline is computed once from the currently loaded events and drives every step
        // below. The chart binding in createFirstRowNodes recomputes it on its own.
        final ESpirometryGuideline guideline = SpirometryUtils.getGuideline(getDataModel().eventsProperty().get());
        // Time choices follow the guideline of the loaded events, like the chart below: none under
        // GRS 2015, otherwise the configured FVC time values.
        if (guideline == ESpirometryGuideline.GRS_2015) {
            availableTimes.clear();
        } else {
            // FVC time values are dependant on settings
            availableTimes.setAll(SpirometryScaleSettings.FVC_TIME.getSettingValues());
        }
        // The Vt chart shows all its data only under GRS 2015.
        getVtChart().showAllDataProperty().set(guideline == ESpirometryGuideline.GRS_2015 ? true : false);
        // Whether the Vt chart draws the FVC volume inverted depends on the guideline.
        getVtChart().invertedVolumeProperty().set(guideline.useInvertedFvcVolume());
        // This is deferred with Platform.runLater, so it runs on the FX thread after this method
        // has returned. The time window then starts at 0 and ends at whatever availableTimeBinding
        // holds at that moment.
        Platform.runLater(() -> {
            getVtChart().minTimeProperty().set(0);
            getVtChart().maxTimeProperty().set(getVtChart().availableTimeBinding().get());
        });
    }

    @Override
    protected boolean hasReferenceSupport() {
        // Enables reference support, which matches the reference and lower-limit bindings supplied
        // above.
        return true;
    }

    @Override
    protected String getViewId() {
        return "SpirometryFvcRecorderView";
    }
}
