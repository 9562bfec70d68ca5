/*
 * Drives the spirometry FVC analysis screen by feeding the model's pre and post FVC samples and
 * measurements into a flow-volume chart, a volume-time chart, a measurement table, an
 * interpretation quadrant and a lung-age node. The base class builds the screen through the
 * overridden hooks (createCharts, createQuadrantNode, createScaleChangeTool and so on) and then
 * calls onResume and onPause as the view is shown and left. onResume refreshes styles, the table
 * and guideline info and attaches listeners, and onPause clears chart data and detaches them. The
 * GRS_2015 guideline empties the time-scale choices, hides the volume-time reference and adds an
 * SVC table. The volume-time series take their visibility from the flow-volume series at the same
 * index, so fvChart must be created first.
 */
package ch.schiller.semaft.activity.recording.spirometry.analyze;

import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.fileformat.spi.model.SpirometryData.SpirometryStep;
import ch.schiller.ecg.pdms.model.ESpirometryStepType;
import ch.schiller.ecg.pdms.model.event.spirometry.ESpirometryGuideline;
import ch.schiller.fx.components.canvas.CanvasUtils;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.recording.spiro.ESpirometryDataType;
import ch.schiller.recording.spiro.ESpirometryTableType;
import ch.schiller.recording.spiro.ESpirometryTime;
import ch.schiller.recording.spiro.ISpirometryModel;
import ch.schiller.recording.spiro.SpirometryDataProvider;
import ch.schiller.recording.spiro.SpirometryUtils;
import ch.schiller.recording.spiro.chart.ESpirometryChartType;
import ch.schiller.recording.spiro.chart.FvChart;
import ch.schiller.recording.spiro.chart.FvcVtChart;
import ch.schiller.recording.spiro.chart.SpirometryChartUtils;
import ch.schiller.semaft.settings.spirometry.SpirometryGeneralSettings;
import ch.schiller.semaft.settings.spirometry.SpirometryScaleSettings;
import ch.schiller.ui.UIUtils;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.ui.workflow.ViewType;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.IntegerExpression;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.ColumnConstraints;

import static ch.schiller.ecg.pdms.model.ESpirometryStepType.Post_FVC;
import static ch.schiller.ecg.pdms.model.ESpirometryStepType.Post_SVC;
import static ch.schiller.ecg.pdms.model.ESpirometryStepType.Pre_FVC;
import static ch.schiller.ecg.pdms.model.ESpirometryStepType.Pre_SVC;

/**
 * FVC flavour of the analyze view; most members either name which FVC lists, indices and signals
 * the base class should use, or build one of its optional UI parts.
 */
public final class SpirometryFvcView extends AbstractSpirometryAnalyzeView {

    /**
     * Kept as a field so the same instance can be added in onResume and removed in onPause; any
     * change to either FVC sample list recomputes the guideline info drawn on the volume-time
     * chart.
     */
    private final ListChangeListener<IImmutableSampleList2D> dataListener = change -> updateGuidelineInfo();

    /**
     * Time-scale choices offered by the scale tool, whose times list is content-bound to this list
     * in createScaleChangeTool; filled or cleared in onResume depending on the guideline.
     */
    private final ObservableList<ESpirometryTime> availableChartTimes = FXCollections.observableArrayList();

    /**
     * Both charts are assigned only in createCharts, and onResume and onPause dereference them, so
     * createCharts must have run before either is called.
     */
    private FvChart fvChart;
    private FvcVtChart vtChart;

    public SpirometryFvcView(Navigator navigator, ViewType viewType, ISpirometryModel model) {
        super(navigator, viewType, ESchillerIcon.SPIRO_FVC, model);
    }

    /**
     * Refreshes stroke styles and table data on every resume, because the table provider is
     * rebuilt rather than bound and may carry stale reference or setting values.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateStrokeStyles(fvChart.getData());
        updateStrokeStyles(vtChart.getData());
        updateTableData();

        // Listeners only react to later edits, so the explicit updateGuidelineInfo call below is
        // needed to bring the chart up to date with the data already present.
        getSpiroModel().getPreFvcSamples().addListener(dataListener);
        getSpiroModel().getPostFvcSamples().addListener(dataListener);

        updateGuidelineInfo();

        // The guideline is read from the model's events at resume time; a later change to the
        // events does not refill availableChartTimes until the next resume.
        final ESpirometryGuideline guideline = SpirometryUtils.getGuideline(getSpiroModel().eventsProperty().get());
        // Under GRS_2015 no time choices are offered at all, leaving the scale tool's times list
        // empty.
        if (guideline == ESpirometryGuideline.GRS_2015) {
            availableChartTimes.clear();
        } else {
            availableChartTimes.setAll(SpirometryScaleSettings.FVC_TIME.getSettingValues());
        }
    }

    /**
     * Undoes onResume: clearing chart data drops the displayed series, and removing dataListener
     * stops guideline updates while the view is not shown.
     */
    @Override
    public void onPause() {
        super.onPause();

        // reset data
        fvChart.setData(FXCollections.emptyObservableList());
        vtChart.setData(FXCollections.emptyObservableList());
        getSpiroModel().getPreFvcSamples().removeListener(dataListener);
        getSpiroModel().getPostFvcSamples().removeListener(dataListener);
    }

    /**
     * All four steps, FVC and SVC, go into the map because getTableTypes may request an SVC table
     * as well; the map is keyed by step type in an EnumMap.
     */
    @Override
    void updateTableData() {
        final Map<ESpirometryStepType, SpirometryStep> stepMap = new EnumMap<>(ESpirometryStepType.class);

        stepMap.put(Pre_FVC, new SpirometryStep(getSpiroModel().getPreFvcSamples(), getSpiroModel().getPreFvcMeasurements()));
        stepMap.put(Post_FVC, new SpirometryStep(getSpiroModel().getPostFvcSamples(), getSpiroModel().getPostFvcMeasurements()));
        stepMap.put(Pre_SVC, new SpirometryStep(getSpiroModel().getPreSvcSamples(), getSpiroModel().getPreSvcMeasurements()));
        stepMap.put(Post_SVC, new SpirometryStep(getSpiroModel().getPostSvcSamples(), getSpiroModel().getPostSvcMeasurements()));

        // A fresh provider is built on each call with the reference and lower-limit sets, report
        // type and PEF unit as they are at that moment, so later changes to these appear only
        // after the next call.
        getMeasurementTable().setDataProvider(new SpirometryDataProvider(
                getSpiroModel().referenceMeasurementsProperty().get(),
                getSpiroModel().lowerLimitMeasurementsProperty().get(),
                stepMap, getSpiroModel().reportTypeProperty().get(),
                SpirometryGeneralSettings.PEF_UNIT.get()
        ));
    }

    /**
     * Recomputes guideline info on the volume-time chart from the current pre/post choice, both
     * FVC sample lists, both best-trial indices and the events; called from dataListener, from the
     * data-type listener and once in onResume.
     */
    private void updateGuidelineInfo() {
        SpirometryChartUtils.updateGuidelineInfo(
                vtChart,
                dataTypeProperty().get(),
                getSpiroModel().getPreFvcSamples(),
                getSpiroModel().getPostFvcSamples(),
                getSpiroModel().bestPreFvcTrialIndexProperty().get(),
                getSpiroModel().bestPostFvcTrialIndexProperty().get(),
                getSpiroModel().eventsProperty().get()
        );
    }

    /**
     * The hooks from here down to bestPostTrialIndexProperty point the base class at the FVC
     * signal, step types, measurement and sample lists and best-trial indices of the model.
     */
    @Override
    ISignal getFlowSignal() {
        return EECGSignal.SPIRO_FVC_FLOW;
    }

    @Override
    ESpirometryStepType getPreStepType() {
        return Pre_FVC;
    }

    @Override
    ESpirometryStepType getPostStepType() {
        return Post_FVC;
    }

    @Override
    ObservableList<IImmutableMeasurementSet> getPreMeasurements() {
        return getSpiroModel().getPreFvcMeasurements();
    }

    @Override
    ObservableList<IImmutableMeasurementSet> getPostMeasurements() {
        return getSpiroModel().getPostFvcMeasurements();
    }

    @Override
    ObservableList<IImmutableSampleList2D> getPreSamples() {
        return getSpiroModel().getPreFvcSamples();
    }

    @Override
    ObservableList<IImmutableSampleList2D> getPostSamples() {
        return getSpiroModel().getPostFvcSamples();
    }

    @Override
    ReadOnlyIntegerProperty bestPreTrialIndexProperty() {
        return getSpiroModel().bestPreFvcTrialIndexProperty();
    }

    @Override
    ReadOnlyIntegerProperty bestPostTrialIndexProperty() {
        return getSpiroModel().bestPostFvcTrialIndexProperty();
    }

    /**
     * Extends the base tool so that switching between pre and post data also redraws the guideline
     * info, which depends on the data type.
     */
    @Override
    PrePostRotateTool createDataTypeTool() {
        final PrePostRotateTool dataTypeTool = super.createDataTypeTool();

        dataTypeTool.dataTypeProperty().addListener((obs, old, val) -> updateGuidelineInfo());

        return dataTypeTool;
    }

    /**
     * Quadrant, quality and lung-age nodes are all enabled for this view.
     */
    @Override
    boolean addQuadrantNode() {
        return true;
    }

    @Override
    boolean addQualityNode() {
        return true;
    }

    @Override
    boolean addLungAgeNode() {
        return true;
    }

    /**
     * Managed follows visible so hidden parts take no layout space; the header is driven by the
     * SHOW_QUADRANT setting and the content simply follows the header.
     */
    @Override
    InterpretationQuadrantNode createQuadrantNode() {
        final InterpretationQuadrantNode quadrantNode = new InterpretationQuadrantNode();
        quadrantNode.getHeader().managedProperty().bind(quadrantNode.getHeader().visibleProperty());
        quadrantNode.getContent().visibleProperty().bind(quadrantNode.getHeader().visibleProperty());
        quadrantNode.getContent().managedProperty().bind(quadrantNode.getContent().visibleProperty());

        bindWhenDisplayed(quadrantNode.getHeader().visibleProperty(), SpirometryGeneralSettings.SHOW_QUADRANT);

        // FEV1.0 of the best pre FVC trial; an empty list or a negative best index gives NaN, and
        // the value is recomputed when the list or the index changes.
        bindWhenDisplayed(quadrantNode.preFev10ValueProperty(), Bindings.createDoubleBinding(() -> {
                    final int bestTrialIndex = getSpiroModel().bestPreFvcTrialIndexProperty().get();

                    if (getSpiroModel().getPreFvcMeasurements().isEmpty() ||
                            bestTrialIndex < 0) {
                        return Double.NaN;
                    } else {
                        return extraxtValue(getSpiroModel().getPreFvcMeasurements().get(bestTrialIndex),
                                ENumericSignal.SPIRO_FEV1_0);
                    }
                }, getSpiroModel().getPreFvcMeasurements(), getSpiroModel().bestPreFvcTrialIndexProperty())
        );
        // Predicted FVC comes from the single reference set, so the pre and post predicted values
        // are bound to the same number.
        bindWhenDisplayed(quadrantNode.preFvcPredValueProperty(), Bindings.createDoubleBinding(() ->
                        extraxtValue(getSpiroModel().referenceMeasurementsProperty().get(), ENumericSignal.SPIRO_FVC), getSpiroModel().referenceMeasurementsProperty()
                )
        );
        bindWhenDisplayed(quadrantNode.preFvcValueProperty(), Bindings.createDoubleBinding(() -> {
                    final int bestTrialIndex = getSpiroModel().bestPreFvcTrialIndexProperty().get();

                    if (getSpiroModel().getPreFvcMeasurements().isEmpty() ||
                            bestTrialIndex < 0) {
                        return Double.NaN;
                    } else {
                        return extraxtValue(getSpiroModel().getPreFvcMeasurements().get(bestTrialIndex),
                                ENumericSignal.SPIRO_FVC);
                    }
                }, getSpiroModel().getPreFvcMeasurements(), getSpiroModel().bestPreFvcTrialIndexProperty())
        );

        // SVC values use the SVC lists and the SVC best-trial index, which are tracked separately
        // from the FVC ones.
        bindWhenDisplayed(quadrantNode.preSvcValueProperty(), Bindings.createDoubleBinding(() -> {
                    final int bestTrialIndex = getSpiroModel().bestPreSvcTrialIndexProperty().get();

                    if (getSpiroModel().getPreSvcMeasurements().isEmpty() ||
                            bestTrialIndex < 0) {
                        return Double.NaN;
                    } else {
                        return extraxtValue(getSpiroModel().getPreSvcMeasurements().get(bestTrialIndex),
                                ENumericSignal.SPIRO_SVC);
                    }
                }, getSpiroModel().getPreSvcMeasurements(), getSpiroModel().bestPreSvcTrialIndexProperty())
        );

        // Post values repeat the pre logic against the post FVC and post SVC lists and their own
        // best-trial indices.
        bindWhenDisplayed(quadrantNode.postFev10ValueProperty(), Bindings.createDoubleBinding(() -> {
                    final int bestTrialIndex = getSpiroModel().bestPostFvcTrialIndexProperty().get();

                    if (getSpiroModel().getPostFvcMeasurements().isEmpty() ||
                            bestTrialIndex < 0) {
                        return Double.NaN;
                    } else {
                        return extraxtValue(getSpiroModel().getPostFvcMeasurements().get(bestTrialIndex),
                                ENumericSignal.SPIRO_FEV1_0);
                    }
                }, getSpiroModel().getPostFvcMeasurements(), getSpiroModel().bestPostFvcTrialIndexProperty())
        );
        bindWhenDisplayed(quadrantNode.postFvcPredValueProperty(), Bindings.createDoubleBinding(() ->
                        extraxtValue(getSpiroModel().referenceMeasurementsProperty().get(), ENumericSignal.SPIRO_FVC), getSpiroModel().referenceMeasurementsProperty()
                )
        );
        bindWhenDisplayed(quadrantNode.postFvcValueProperty(), Bindings.createDoubleBinding(() -> {
                    final int bestTrialIndex = getSpiroModel().bestPostFvcTrialIndexProperty().get();

                    if (getSpiroModel().getPostFvcMeasurements().isEmpty() ||
                            bestTrialIndex < 0) {
                        return Double.NaN;
                    } else {
                        return extraxtValue(getSpiroModel().getPostFvcMeasurements().get(bestTrialIndex),
                                ENumericSignal.SPIRO_FVC);
                    }
                }, getSpiroModel().getPostFvcMeasurements(), getSpiroModel().bestPostFvcTrialIndexProperty())
        );

        bindWhenDisplayed(quadrantNode.postSvcValueProperty(), Bindings.createDoubleBinding(() -> {
                    final int bestTrialIndex = getSpiroModel().bestPostSvcTrialIndexProperty().get();

                    if (getSpiroModel().getPostSvcMeasurements().isEmpty() ||
                            bestTrialIndex < 0) {
                        return Double.NaN;
                    } else {
                        return extraxtValue(getSpiroModel().getPostSvcMeasurements().get(bestTrialIndex),
                                ENumericSignal.SPIRO_SVC);
                    }
                }, getSpiroModel().getPostSvcMeasurements(), getSpiroModel().bestPostSvcTrialIndexProperty())
        );

        return quadrantNode;
    }

    /**
     * Treats a measurement value of exactly zero as absent, for example 0 becomes NaN while 3.2 is
     * returned as 3.2, so the quadrant gets NaN rather than a zero.
     */
    private double extraxtValue(IImmutableMeasurementSet measurementSet, ISignal signal) {
        final double value = SpirometryDataProvider.getMeasurementValue(measurementSet.get(signal));

        return value == 0 ? Double.NaN : value;
    }

    /**
     * Content visibility follows the SHOW_LUNG_AGE setting, and managed follows visible so a
     * hidden node takes no space; pre and post ages come from their own best trials.
     */
    @Override
    LungAgeNode createLungAgeNode() {
        final LungAgeNode lungAge = new LungAgeNode();

        lungAge.getContent().managedProperty().bind(lungAge.getContent().visibleProperty());
        bindWhenDisplayed(lungAge.getContent().visibleProperty(), SpirometryGeneralSettings.SHOW_LUNG_AGE);

        bindWhenDisplayed(lungAge.preLungAgeProperty(), createLungAgeBinding(bestPreTrialIndexProperty(), getPreMeasurements()));
        bindWhenDisplayed(lungAge.postLungAgeProperty(), createLungAgeBinding(bestPostTrialIndexProperty(), getPostMeasurements()));

        return lungAge;
    }

    /**
     * Yields null when there is no best trial (index below zero) or the best trial has no lung-age
     * measurement; with index 1 it reads measurements.get(1). Unlike the quadrant bindings there
     * is no empty-list check, so a non-negative index must exist in the list.
     */
    private ObjectBinding<Integer> createLungAgeBinding(IntegerExpression bestTrialIdx, ObservableList<IImmutableMeasurementSet> measurements) {
        return Bindings.createObjectBinding(() -> {
            final int trialIdx = bestTrialIdx.get();

            if (trialIdx < 0) {
                return null;
            }

            final Measurement measurement = measurements.get(trialIdx).get(ENumericSignal.SPIRO_LUNG_AGE);

            return measurement == null ? null : measurement.getValue();
        }, bestTrialIdx, measurements);
    }

    /**
     * Volume choices are a fixed list from the settings, while time choices mirror
     * availableChartTimes so that onResume can change them; both selections are two-way bound to
     * the model's FVC volume and time.
     */
    @Override
    SpirometryScaleChangeTool createScaleChangeTool() {
        final SpirometryScaleChangeTool scaleTool = new SpirometryScaleChangeTool();

        scaleTool.getVolumes().addAll(SpirometryScaleSettings.FVC_VOLUME.getSettingValues());

        Bindings.bindContent(scaleTool.getTimes(), availableChartTimes);

        bindBidirectionalWhenDisplayed(scaleTool.selectedVolumeProperty(), getSpiroModel().fvcVolumeProperty());
        bindBidirectionalWhenDisplayed(scaleTool.selectedTimeProperty(), getSpiroModel().fvcTimeProperty());

        return scaleTool;
    }

    @Override
    boolean addReferenceTool() {
        return true;
    }

    /**
     * fvChart is created before vtChart because the volume-time data listener binds its series
     * visibility to fvChart's series.
     */
    @Override
    Node[] createCharts(SpirometryScaleChangeTool scaleTool, TrialSelectionTool trialSelectionTool) {
        fvChart = createFvChart(scaleTool, trialSelectionTool);
        vtChart = createVtChart(scaleTool);

        return new Node[]{
                fvChart, vtChart
        };
    }

    private FvChart createFvChart(SpirometryScaleChangeTool scaleTool, TrialSelectionTool trialSelectionTool) {
        final FvChart chart = new FvChart();

        chart.addEventHandler(ScrollEvent.SCROLL, new SpirometryChartScrollHandler(scaleTool));

        // On each new data list the series nodes are sent to the back, the trial selection tool
        // receives them and stroke styles are reapplied. In Post mode all but the last series go
        // to the tool, so 4 series give it 3; the isEmpty check keeps subList from getting an end
        // of -1.
        chart.dataProperty().addListener((obs, old, val) -> {
            chart.getData().forEach(series -> series.getNode().toBack());

            if (dataTypeProperty().get() == ESpirometryDataType.Post && !chart.getData().isEmpty()) {
                trialSelectionTool.getData().setAll(chart.getData().subList(0, chart.getData().size() - 1));
            } else {
                trialSelectionTool.getData().setAll(chart.getData());
            }

            updateStrokeStyles(chart.getData());
        });

        bindWhenDisplayed(chart.simulationDataProperty(), simulationDataProperty());
        // Series are rebuilt through createDataSeries with the FV chart type whenever the pre/post
        // choice or either sample list changes.
        bindWhenDisplayed(chart.dataProperty(), Bindings.createObjectBinding(
                () -> createDataSeries(ESpirometryChartType.FV),
                dataTypeProperty(), getPreSamples(), getPostSamples()
        ));

        // The volume axis follows the integer volume of the model's selected FVC volume.
        bindWhenDisplayed(chart.volumeProperty(), Bindings.createIntegerBinding(() ->
                        getSpiroModel().fvcVolumeProperty().get().getVolume(),
                getSpiroModel().fvcVolumeProperty()
        ));

        bindWhenDisplayed(chart.dpiXProperty(), CanvasUtils.dpiXProperty());
        bindWhenDisplayed(chart.dpiYProperty(), CanvasUtils.dpiYProperty());

        // Reference and lower-limit overlays come from the model's bindings for FVC, PEF and MEF
        // 75, 50 and 25.
        bindWhenDisplayed(chart.showReferenceProperty(), getSpiroModel().showReferenceProperty());
        bindWhenDisplayed(chart.fvcReferenceProperty(), getSpiroModel().fvcReferenceBinding());
        bindWhenDisplayed(chart.pefReferenceProperty(), getSpiroModel().pefReferenceBinding());
        bindWhenDisplayed(chart.mef75ReferenceProperty(), getSpiroModel().mef75ReferenceBinding());
        bindWhenDisplayed(chart.mef50ReferenceProperty(), getSpiroModel().mef50ReferenceBinding());
        bindWhenDisplayed(chart.mef25ReferenceProperty(), getSpiroModel().mef25ReferenceBinding());

        bindWhenDisplayed(chart.fvcLowerLimitProperty(), getSpiroModel().fvcLowerLimitBinding());
        bindWhenDisplayed(chart.pefLowerLimitProperty(), getSpiroModel().pefLowerLimitBinding());
        bindWhenDisplayed(chart.mef75LowerLimitProperty(), getSpiroModel().mef75LowerLimitBinding());
        bindWhenDisplayed(chart.mef50LowerLimitProperty(), getSpiroModel().mef50LowerLimitBinding());
        bindWhenDisplayed(chart.mef25LowerLimitProperty(), getSpiroModel().mef25LowerLimitBinding());

        return chart;
    }

    private FvcVtChart createVtChart(SpirometryScaleChangeTool scaleTool) {
        final FvcVtChart chart = new FvcVtChart();

        chart.addEventHandler(ScrollEvent.SCROLL, new SpirometryChartScrollHandler(scaleTool));

        // Uses the same length rule as the flow-volume chart: in Post mode the last series is left
        // out. Each remaining series' visibility is bound to the flow-volume series at the same
        // index, so with 3 series in Post mode indices 0 and 1 are bound and the last stays
        // independent; index i must exist in fvChart's data.
        chart.dataProperty().addListener((obs, old, val) -> {
            chart.getData().forEach(series -> series.getNode().toBack());

            final int length = dataTypeProperty().get() == ESpirometryDataType.Post ? chart.getData().size() - 1 : chart.getData().size();
            for (int i = 0; i < length; ++i) {
                chart.getData().get(i).getNode().visibleProperty().bind(
                        fvChart.getData().get(i).getNode().visibleProperty()
                );
            }

            updateStrokeStyles(chart.getData());
        });

        bindWhenDisplayed(chart.simulationDataProperty(), simulationDataProperty());
        // Built like the flow-volume data but with the VT chart type, from the same data type and
        // sample lists.
        bindWhenDisplayed(chart.dataProperty(), Bindings.createObjectBinding(
                () -> createDataSeries(ESpirometryChartType.VT),
                dataTypeProperty(), getPreSamples(), getPostSamples()
        ));

        bindWhenDisplayed(chart.dpiXProperty(), CanvasUtils.dpiXProperty());
        bindWhenDisplayed(chart.dpiYProperty(), CanvasUtils.dpiYProperty());

        // The reference overlay is hidden under GRS_2015 whatever the show-reference toggle says,
        // and is re-evaluated when either the toggle or the events change.
        bindWhenDisplayed(chart.showReferenceProperty(), Bindings.createBooleanBinding(() -> {
            final ESpirometryGuideline guideline = SpirometryUtils.getGuideline(getSpiroModel().eventsProperty().get());

            if (guideline == ESpirometryGuideline.GRS_2015) {
                return false;
            } else {
                return getSpiroModel().showReferenceProperty().getValue();
            }
        }, getSpiroModel().showReferenceProperty(), getSpiroModel().eventsProperty()));
        // The volume-time chart shows only FVC and FEV1.0 reference and lower-limit values.
        bindWhenDisplayed(chart.referenceProperty(), getSpiroModel().fvcReferenceBinding());
        bindWhenDisplayed(chart.lowerLimitProperty(), getSpiroModel().fvcLowerLimitBinding());
        bindWhenDisplayed(chart.fev10ReferenceProperty(), getSpiroModel().fev10ReferenceBinding());
        bindWhenDisplayed(chart.fev10LowerLimitProperty(), getSpiroModel().fev10LowerLimitBinding());

        bindWhenDisplayed(chart.volumeProperty(), Bindings.createIntegerBinding(() ->
                        getSpiroModel().fvcVolumeProperty().get().getVolume(),
                getSpiroModel().fvcVolumeProperty()
        ));

        // The time axis follows the integer time of the model's selected FVC time, next to the
        // volume axis above.
        bindWhenDisplayed(chart.timeProperty(), Bindings.createIntegerBinding(() ->
                        getSpiroModel().fvcTimeProperty().get().getTime(),
                getSpiroModel().fvcTimeProperty()
        ));

        return chart;
    }

    /**
     * Two layout columns, made with widths 40 and 60 by UIUtils.newColConstraint.
     */
    @Override
    List<ColumnConstraints> getColumnConstraints() {
        return Arrays.asList(
                UIUtils.newColConstraint(40),
                UIUtils.newColConstraint(60)
        );
    }

    /**
     * The guideline is read from the current events on each call: GRS_2015 gives an FVC and an SVC
     * table, any other guideline the FVC table alone.
     */
    @Override
    List<ESpirometryTableType> getTableTypes() {
        final ESpirometryGuideline guideline = SpirometryUtils.getGuideline(getSpiroModel().eventsProperty().get());

        if (guideline == ESpirometryGuideline.GRS_2015) {
            return Arrays.asList(
                    ESpirometryTableType.FVC,
                    ESpirometryTableType.SVC
            );
        } else {
            return Arrays.asList(
                    ESpirometryTableType.FVC
            );
        }
    }

}
