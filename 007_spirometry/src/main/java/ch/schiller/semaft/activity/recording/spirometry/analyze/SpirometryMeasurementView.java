/*
 * Shows the spirometry measurement table for one analysis activity, with a header that holds
 * recording metadata and an interpretation editor. onCreate builds the layout once and binds the
 * table's data type and trial count to a pre/post toggle tool. onResume then refills the pre and
 * post measurement lists and gives the table a new data provider built from the model, while
 * onPause empties the table rows. The two measurement lists are the shared state: their sizes
 * drive both the trial count and whether the post option is offered. onResume uses the table
 * field, so it relies on onCreate having set it.
 */
package ch.schiller.semaft.activity.recording.spirometry.analyze;

import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.MeasurementUtils;
import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
import ch.schiller.ecg.pdms.model.ESpirometryStepType;
import ch.schiller.fx.components.ContentSplitPane;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.recording.IInterpretationEditorView;
import ch.schiller.recording.spiro.ESpirometryTableType;
import ch.schiller.recording.spiro.ISpirometryModel;
import ch.schiller.recording.spiro.SpirometryDataProvider;
import ch.schiller.recording.spiro.ui.MeasurementTable;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.semaft.settings.spirometry.SpirometryGeneralSettings;
import ch.schiller.semaft.settings.spirometry.SpirometryMeasurementSettings;
import ch.schiller.ui.contentheader.ContentHeader;
import ch.schiller.ui.interpretationeditor.InterpretationEditor;
import ch.schiller.ui.interpretationeditor.InterpretationTemplate;
import ch.schiller.ui.interpretationeditor.textblock.ITextBlock;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

/**
 * Meets the interpretation editor view contract by returning the same two list instances that
 * onCreate passes to the InterpretationEditor.
 */
class SpirometryMeasurementView extends ActivityView implements IInterpretationEditorView {
    
    /**
     * Shared with the InterpretationEditor, so edits made there show up through getTextBlocks.
     */
    private final ObservableList<ITextBlock> textBlocks = FXCollections.observableArrayList();
    
    private final ObservableList<InterpretationTemplate> templates = FXCollections.observableArrayList();
    
    /**
     * Refilled on every resume by merging the pre FVC, SVC and MVV measurement lists at the same
     * index; its size is the trial count in Pre mode.
     */
    private final ObservableList<IImmutableMeasurementSet> preMeasurements = FXCollections.observableArrayList();
    
    /**
     * Post counterpart of preMeasurements; a size above zero makes the post option available in
     * the toggle tool.
     */
    private final ObservableList<IImmutableMeasurementSet> postMeasurements = FXCollections.observableArrayList();
    
    private final ISpirometryModel spiroModel;
    
    private MeasurementTable table;
    
    private PrePostRotateTool dataTypeTool;
    
    public SpirometryMeasurementView(Navigator navigator, ISpirometryModel spiroModel) {
        super(navigator, ESpirometryAnalyzeViews.MeasurementsView, ESchillerIcon.TABLE.createIconLabel());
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
        // The FVC, SVC, MVV order of the lists sets the order of the merge inputs, and setAll
        // replaces the previous contents, so stale trials from an earlier resume do not remain.
        preMeasurements.setAll(MeasurementUtils.mergeListsAtSameIndex(Arrays.asList(spiroModel.getPreFvcMeasurements(),
                spiroModel.getPreSvcMeasurements(), spiroModel.getPreMvvMeasurements())));
        postMeasurements.setAll(MeasurementUtils.mergeListsAtSameIndex(Arrays.asList(spiroModel.getPostFvcMeasurements(),
                spiroModel.getPostSvcMeasurements(), spiroModel.getPostMvvMeasurements())));
        // An EnumMap keyed by step type pairs the raw samples with the measurements for each of
        // the six pre/post FVC, SVC and MVV steps.
        final Map<ESpirometryStepType, SpirometryData.SpirometryStep> stepMap = new EnumMap<>(ESpirometryStepType.class);
        stepMap.put(ESpirometryStepType.Pre_FVC,
                new SpirometryData.SpirometryStep(spiroModel.getPreFvcSamples(), spiroModel.getPreFvcMeasurements()));
        stepMap.put(ESpirometryStepType.Post_FVC,
                new SpirometryData.SpirometryStep(spiroModel.getPostFvcSamples(), spiroModel.getPostFvcMeasurements()));
        
        stepMap.put(ESpirometryStepType.Pre_SVC,
                new SpirometryData.SpirometryStep(spiroModel.getPreSvcSamples(), spiroModel.getPreSvcMeasurements()));
        stepMap.put(ESpirometryStepType.Post_SVC,
                new SpirometryData.SpirometryStep(spiroModel.getPostSvcSamples(), spiroModel.getPostSvcMeasurements()));
        
        stepMap.put(ESpirometryStepType.Pre_MVV,
                new SpirometryData.SpirometryStep(spiroModel.getPreMvvSamples(), spiroModel.getPreMvvMeasurements()));
        stepMap.put(ESpirometryStepType.Post_MVV,
                new SpirometryData.SpirometryStep(spiroModel.getPostMvvSamples(), spiroModel.getPostMvvMeasurements()));
        
        // Reference values, lower limits, report type and PEF unit are read once here, so a later
        // change to any of them reaches the table only on the next resume.
        table.setDataProvider(new SpirometryDataProvider(spiroModel.referenceMeasurementsProperty().get(),
                spiroModel.lowerLimitMeasurementsProperty().get(), stepMap, spiroModel.reportTypeProperty().get(),
                SpirometryGeneralSettings.PEF_UNIT.get()));
        // Rows come from the configured measurement list for the Measurement table type and refill
        // what onPause cleared.
        table.getItems().setAll(SpirometryMeasurementSettings.MEASUREMENTS.get()
                .getMeasurements(ESpirometryTableType.Measurement));
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Clears the rows while the view is hidden; onResume puts them back with current settings.
        table.getItems().clear();
    }
    
    @Override
    protected Region onCreate() {
        dataTypeTool = new PrePostRotateTool();
        bindWhenDisplayed(dataTypeTool.postAvailableProperty(), Bindings.size(postMeasurements).greaterThan(0));
        table = new MeasurementTable();
        table.dataTypeProperty().bind(dataTypeTool.dataTypeProperty());
        // Recomputed whenever the data type or either list changes, because all three are listed
        // as dependencies. For example, with 3 pre and 0 post sets, Pre gives 3, Post gives 0, and
        // any other data type value gives 0.
        table.trialCountProperty().bind(Bindings.createIntegerBinding(() -> {
            int preMeasSize = preMeasurements.size();
            int postMeasSize = postMeasurements.size();
            switch (dataTypeTool.dataTypeProperty().get()) {
                case Pre:
                    return preMeasSize;
                case Post:
                    return postMeasSize;
                default:
                    return 0;
            }
        }, dataTypeTool.dataTypeProperty(), preMeasurements, postMeasurements));
        SpirometryMetaDataNode metaDataNode = new SpirometryMetaDataNode();
        bindWhenDisplayed(metaDataNode.eventsProperty(), spiroModel.eventsProperty());
        bindWhenDisplayed(metaDataNode.smokingStatusProperty(), spiroModel.smokingStatusProperty());
        bindWhenDisplayed(metaDataNode.showLastCalibrationProperty(), SpirometryGeneralSettings.SHOW_LAST_CALIBRATION);
        InterpretationEditor interpretationEditor = new InterpretationEditor(textBlocks, templates, spiroModel,
                SemaRegionalSettings.DATE_FORMAT, SemaRegionalSettings.TIME_FORMAT);
        register(interpretationEditor);
        ContentHeader contentHeader = new ContentHeader();
        contentHeader.getNodes().addAll(metaDataNode, interpretationEditor);
        // The BorderPane puts the table in the centre and the toggle tool on the left, and the
        // split pane pairs this with the header.
        return new ContentSplitPane(contentHeader, new BorderPane(table, null, null, null, new VBox(dataTypeTool)));
    }
    
}
