/*
 * Builds the common screen for analysing pre and post spirometry trials. onCreate lays out a left
 * tool column (scale, pre/post data type, trial selection and an optional reference toggle) next
 * to a grid with charts above a measurement table, all under a content header. The header holds
 * metadata, optional quadrant, quality and lung-age nodes, and an interpretation editor.
 * Subclasses supply the step types, the pre and post measurement and sample lists, the best trial
 * indices, the charts, the column constraints and the table types. The tool and table fields are
 * set only in onCreate, so onResume, onPause and the accessors depend on it having run first. The
 * table's data provider is rebuilt on each resume and after each trial deletion.
 */
package ch.schiller.semaft.activity.recording.spirometry.analyze;

import ch.schiller.commons.Pair;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
import ch.schiller.ecg.pdms.model.ESpirometryStepType;
import ch.schiller.fx.components.ContentSplitPane;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.recording.IInterpretationEditorView;
import ch.schiller.recording.spiro.ESpirometryDataType;
import ch.schiller.recording.spiro.ESpirometryTableType;
import ch.schiller.recording.spiro.ISpirometryModel;
import ch.schiller.recording.spiro.SpirometryDataProvider;
import ch.schiller.recording.spiro.SpirometryUtils;
import ch.schiller.recording.spiro.chart.ESpirometryChartType;
import ch.schiller.recording.spiro.chart.ShowReferenceTool;
import ch.schiller.recording.spiro.chart.SpirometryChartUtils;
import ch.schiller.recording.spiro.ui.MeasurementTable;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.semaft.settings.spirometry.SpirometryGeneralSettings;
import ch.schiller.semaft.settings.spirometry.SpirometryMeasurementSettings;
import ch.schiller.ui.UIUtils;
import ch.schiller.ui.contentheader.ContentHeader;
import ch.schiller.ui.interpretationeditor.InterpretationEditor;
import ch.schiller.ui.interpretationeditor.InterpretationTemplate;
import ch.schiller.ui.interpretationeditor.textblock.ITextBlock;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.ui.workflow.ViewType;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.chart.XYChart;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

abstract class AbstractSpirometryAnalyzeView extends ActivityView implements IInterpretationEditorView {
    
    /**
     * Together with templates, this list is handed to the InterpretationEditor in
     * createContentHeader and exposed through the interface getters. Editor and view therefore
     * share the same list instances.
     */
    private final ObservableList<ITextBlock> textBlocks = FXCollections.observableArrayList();
    private final ObservableList<InterpretationTemplate> templates = FXCollections.observableArrayList();
    private final BooleanProperty           simulationData = new SimpleBooleanProperty();
    private final ISpirometryModel          spiroModel;
    /**
     * These three fields stay null until onCreate assigns them.
     */
    private SpirometryScaleChangeTool scaleChangeTool;
    private PrePostRotateTool dataTypeTool;
    private MeasurementTable measurementTable;
    
    AbstractSpirometryAnalyzeView(Navigator navigator, ViewType viewType, ESchillerIcon icon, ISpirometryModel spiroModel) {
        super(navigator, viewType, icon.createIconLabel());
        this.spiroModel = spiroModel;
    }
    
    @Override
    public ObservableList<ITextBlock> getTextBlocks() {
        return textBlocks;
    }
    
    @Override
    public ObservableList<InterpretationTemplate> getTemplates() {
        return templates;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The simulation flag is read again from the model on every resume, not only once.
        simulationData.set(SpirometryUtils.isSimulationFlagSet(spiroModel));

        // The data provider is rebuilt first, so the rows added below are shown against the
        // current trials.
        updateTableData();

        // fill measurement table with all possible measurements
        measurementTable.getItems().clear();
        // Clearing first keeps repeated resumes from adding the same rows again. Rows are added
        // per table type, in the order getTableTypes returns them.
        getTableTypes().forEach(signal -> measurementTable.getItems()
                .addAll(SpirometryMeasurementSettings.MEASUREMENTS.get().getMeasurements(signal)));
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // The rows are emptied on pause and refilled on the next resume.
        measurementTable.getItems().clear();
    }
    
    final BooleanProperty simulationDataProperty() {
        return simulationData;
    }
    
    /**
     * This works only after onCreate, because dataTypeTool is assigned there.
     */
    final ObjectProperty<ESpirometryDataType> dataTypeProperty() {
        return dataTypeTool.dataTypeProperty();
    }
    
    final ISpirometryModel getSpiroModel() {
        return spiroModel;
    }
    
    final MeasurementTable getMeasurementTable() {
        return measurementTable;
    }
    
    /**
     * Order matters here. dataTypeTool must exist before createMeasurementTable and
     * createContentHeader, since both bind to it. measurementTable is assigned before
     * createCharts, so chart code that calls updateStrokeStyles finds the table.
     * createDataTypeTool also reads getPostMeasurements, so the subclass lists must be ready
     * before this method runs.
     */
    protected final Region onCreate() {
        // Left node with tools
        final VBox toolBox = new VBox();
        scaleChangeTool = createScaleChangeTool();
        toolBox.getChildren().add(scaleChangeTool);

        dataTypeTool = createDataTypeTool();
        toolBox.getChildren().add(dataTypeTool);

        final TrialSelectionTool trialSelectionTool = new TrialSelectionTool();
        // Trial selection is disabled in PrePost mode or when it holds fewer than two trials. For
        // example, with one trial the size is 1, which is less than 2, so the tool is disabled.
        trialSelectionTool.disableProperty()
                .bind(dataTypeTool.dataTypeProperty()
                        .isEqualTo(ESpirometryDataType.PrePost)
                        .or(Bindings.size(trialSelectionTool.getData()).lessThan(2)));
        toolBox.getChildren().add(trialSelectionTool);
        
        // The toggle appears only if a subclass returns true. It is bound in both directions, so
        // toggling it updates the model's showReference value and the reverse.
        if (addReferenceTool()) {
            final ShowReferenceTool referenceTool = new ShowReferenceTool();
            bindBidirectionalWhenDisplayed(referenceTool.selectedProperty(), spiroModel.showReferenceProperty());
            toolBox.getChildren().add(referenceTool);
        }

        // Center
        measurementTable = createMeasurementTable();
        // Integer.MAX_VALUE lets the table span every column that the charts in row 0 occupy.
        GridPane.setColumnSpan(measurementTable, Integer.MAX_VALUE);
        final GridPane grid = new GridPane();
        grid.addRow(0, createCharts(scaleChangeTool, trialSelectionTool));
        grid.addRow(1, measurementTable);
        grid.getColumnConstraints().addAll(getColumnConstraints());
        grid.getRowConstraints().addAll(UIUtils.newRowConstraint(67), UIUtils.newRowConstraint(33));
        
        // The BorderPane places the grid in the center and the tool column on the left.
        return new ContentSplitPane(createContentHeader(),
                new BorderPane(grid, null, null, null, toolBox));
    }
    
    private ContentHeader createContentHeader() {
        final ContentHeader contentHeader = new ContentHeader();
        
        // The metadata node is always added. The other header nodes depend on the subclass flags,
        // and the interpretation editor is always added last.
        final SpirometryMetaDataNode metaDataNode = new SpirometryMetaDataNode();
        bindWhenDisplayed(metaDataNode.eventsProperty(), spiroModel.eventsProperty());
        bindWhenDisplayed(metaDataNode.smokingStatusProperty(), spiroModel.smokingStatusProperty());
        bindWhenDisplayed(metaDataNode.showLastCalibrationProperty(), SpirometryGeneralSettings.SHOW_LAST_CALIBRATION);
        contentHeader.getNodes().add(metaDataNode);
        
        if (addQuadrantNode()) {
            // createQuadrantNode throws unless it is overridden, so a subclass that returns true
            // from addQuadrantNode must also override it.
            contentHeader.getNodes().add(createQuadrantNode());
        }
        
        if (addQualityNode()) {
            // The quality node is given both step types, so it can tell pre events from post
            // events.
            final QualityHeaderNode qualityNode = new QualityHeaderNode(getPreStepType(), getPostStepType());
            bindWhenDisplayed(qualityNode.eventsProperty(), spiroModel.eventsProperty());
            bindWhenDisplayed(qualityNode.ageProperty(), spiroModel.ageProperty());
            contentHeader.getNodes().add(qualityNode);
        }
        
        if (addLungAgeNode()) {
            // As with the quadrant node, createLungAgeNode must be overridden whenever
            // addLungAgeNode returns true.
            final LungAgeNode lungAgeNode = createLungAgeNode();
            lungAgeNode.postAvailableProperty().bind(dataTypeTool.postAvailableProperty());
            contentHeader.getNodes().add(lungAgeNode);
        }
        
        final InterpretationEditor interpretationEditor = new InterpretationEditor(textBlocks,
                templates, spiroModel, SemaRegionalSettings.DATE_FORMAT, SemaRegionalSettings.TIME_FORMAT);
        register(interpretationEditor);
        contentHeader.getNodes().add(interpretationEditor);
        
        return contentHeader;
    }
    
    private MeasurementTable createMeasurementTable() {
        final MeasurementTable table = new MeasurementTable();
        table.dataTypeProperty().bind(dataTypeTool.dataTypeProperty());
        table.postAvailableProperty().bind(dataTypeTool.postAvailableProperty());
        // The pair's key selects the step and its value is the trial passed to deleteTrial. Any
        // key other than Pre or Post, such as PrePost, throws. After a deletion the data provider
        // is rebuilt, because it holds the step lists as they were when it was built.
        table.setDeleteConsumer(data -> {
            switch (data.getKey()) {
                case Pre:
                    spiroModel.deleteTrial(getPreStepType(), data.getValue());
                    break;
                case Post:
                    spiroModel.deleteTrial(getPostStepType(), data.getValue());
                    break;
                default:
                    throw new IllegalStateException("Invalid data type");
            }
            updateTableData();
        });
        // Deletion is enabled only for a new recording with more than one trial in the current
        // mode. With two trials it is enabled; with one it is disabled, so the last trial cannot
        // be removed.
        bindWhenDisplayed(table.deleteEnabledProperty(),
                spiroModel.newRecordingProperty().and(table.trialCountProperty().greaterThan(1)));
        bindWhenDisplayed(table.showReferenceDeviationProperty(), SpirometryGeneralSettings.SHOW_REFERENCE_DEVIATION);
        bindWhenDisplayed(table.showZScoreProperty(), SpirometryGeneralSettings.SHOW_ZSCORE);
        bindWhenDisplayed(table.trialCountProperty(),
                Bindings.createIntegerBinding(() -> {
                    final int preSize = getPreMeasurements().size();
                    final int postSize = getPostMeasurements().size();
                    switch (dataTypeTool.dataTypeProperty().get()) {
                        case Pre:
                            return preSize;
                        case Post:
                            return postSize;
                        default:
                            return 0;
                    }
                }, dataTypeTool.dataTypeProperty(), getPreMeasurements(), getPostMeasurements()));
        bindWhenDisplayed(table.bestPreTrialIndexProperty(), bestPreTrialIndexProperty());
        bindWhenDisplayed(table.bestPostTrialIndexProperty(), bestPostTrialIndexProperty());
        return table;
    }
    
    /**
     * Every input is read once at call time, so the returned series do not follow later changes
     * and must be created again. The guideline is derived from the model's current events.
     */
    final ObservableList<XYChart.Series<Number, Number>> createDataSeries(ESpirometryChartType chartType) {
        return SpirometryChartUtils.createDataSeries(SpirometryUtils.getGuideline(spiroModel.eventsProperty().get()),
                chartType, dataTypeTool.dataTypeProperty().get(), getPreSamples(), getPostSamples(),
                bestPreTrialIndexProperty().get(), bestPostTrialIndexProperty().get(), getFlowSignal());
    }
    
    final void updateStrokeStyles(List<XYChart.Series<Number, Number>> dataSeries) {
        // With no series, the method returns without touching the table's colors.
        if (dataSeries.isEmpty()) return;
        Pair<List<String>, List<String>> strokeStyles = SpirometryChartUtils.updateStrokeStyles(
                dataTypeTool.dataTypeProperty().get(), dataSeries, bestPreTrialIndexProperty().get(), bestPostTrialIndexProperty().get());
        // The pair's key holds the pre colors and its value the post colors, which lets the table
        // rows match the chart lines.
        measurementTable.setColors(strokeStyles.getKey(), strokeStyles.getValue());
    }
    
    void updateTableData() {
        // The map is keyed by the subclass step types. If both methods returned the same type, the
        // post entry would replace the pre entry.
        Map<ESpirometryStepType, SpirometryData.SpirometryStep> stepMap = new EnumMap<>(ESpirometryStepType.class);
        stepMap.put(getPreStepType(), new SpirometryData.SpirometryStep(getPreSamples(), getPreMeasurements()));
        stepMap.put(getPostStepType(), new SpirometryData.SpirometryStep(getPostSamples(), getPostMeasurements()));
        // The reference values, lower limits, report type and PEF unit are copied at call time, so
        // this method must run again before later changes to them are shown.
        measurementTable.setDataProvider(new SpirometryDataProvider(spiroModel.referenceMeasurementsProperty().get(),
                spiroModel.lowerLimitMeasurementsProperty().get(), stepMap, spiroModel.reportTypeProperty().get(),
                SpirometryGeneralSettings.PEF_UNIT.get()));
    }
    
    abstract ISignal getFlowSignal();
    
    abstract ESpirometryStepType getPreStepType();
    
    abstract ESpirometryStepType getPostStepType();
    
    abstract ObservableList<IImmutableMeasurementSet> getPreMeasurements();
    
    abstract ObservableList<IImmutableMeasurementSet> getPostMeasurements();
    
    abstract ObservableList<IImmutableSampleList2D> getPreSamples();
    
    abstract ObservableList<IImmutableSampleList2D> getPostSamples();
    
    abstract ReadOnlyIntegerProperty bestPreTrialIndexProperty();
    
    abstract ReadOnlyIntegerProperty bestPostTrialIndexProperty();
    
    abstract SpirometryScaleChangeTool createScaleChangeTool();
    
    abstract Node[] createCharts(SpirometryScaleChangeTool scaleChangeTool, TrialSelectionTool trialSelectionTool);
    
    abstract List<ColumnConstraints> getColumnConstraints();
    
    /**
     * The four add hooks default to false. A subclass turns on the matching part of the layout by
     * overriding one to return true.
     */
    boolean addReferenceTool() {
        return false;
    }
    
    boolean addQuadrantNode() {
        return false;
    }
    
    boolean addLungAgeNode() {
        return false;
    }
    
    boolean addQualityNode() {
        return false;
    }
    
    abstract List<ESpirometryTableType> getTableTypes();
    
    InterpretationQuadrantNode createQuadrantNode() {
        throw new UnsupportedOperationException();
    }
    
    LungAgeNode createLungAgeNode() {
        throw new UnsupportedOperationException();
    }
    
    PrePostRotateTool createDataTypeTool() {
        final PrePostRotateTool tool = new PrePostRotateTool();
        // Post data counts as available once the post measurement list holds at least one entry.
        // The table and the lung-age node both follow this property.
        bindWhenDisplayed(tool.postAvailableProperty(), Bindings.size(getPostMeasurements()).greaterThan(0));
        return tool;
    }
}
