/*
 * Builds the exercise average-curve screen: an interpretation editor in a header above a tool
 * column and a grid with one column per exercise step, each column holding a step header and an
 * average ECG pane with one or two lead columns. onCreate wires the tools, legend and grid to the
 * exercise ECG model and the settings. The grid's contents are then rebuilt by a listener each
 * time the filtered step list changes. Lead configuration and lead order changes first recompute
 * the rotate tool's row count and then its signals. onResume and onPause forward to the current
 * headers and panes, and onPause also empties the step list, which tears the grid down.
 */
package ch.schiller.semaft.activity.recording.exercise.analyze;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.ecg.pdms.model.LeadOrderUtil;
import ch.schiller.fx.components.ContentSplitPane;
import ch.schiller.fx.components.wavewidget.layer.WaveWidgetScrollHandler;
import ch.schiller.fx.components.wavewidget.tool.MagnifierTool;
import ch.schiller.fx.components.wavewidget.tool.RotateLeadsTool;
import ch.schiller.fx.components.wavewidget.tool.ScaleChangeTool;
import ch.schiller.fx.components.wavewidget.tool.SelectJPointTool;
import ch.schiller.recording.IInterpretationEditorView;
import ch.schiller.recording.exercise.ExerciseStepModel;
import ch.schiller.recording.exercise.IExerciseEcgModel;
import ch.schiller.recording.exercise.analyze.CompactAveragesTool;
import ch.schiller.recording.exercise.ui.AverageGridPane;
import ch.schiller.recording.exercise.ui.AverageLegendPane;
import ch.schiller.recording.exercise.ui.AverageMxNEcgPane;
import ch.schiller.recording.exercise.ui.AverageStepHeader;
import ch.schiller.semaft.settings.ecg.EcgDisplaySettings;
import ch.schiller.semaft.settings.ecg.EcgGeneralSettings;
import ch.schiller.semaft.settings.exerciseecg.ExerciseGeneralSettings;
import ch.schiller.semaft.settings.exerciseecg.ExerciseScaleSettings;
import ch.schiller.semaft.settings.general.FontSettings;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.ui.contentheader.ContentHeader;
import ch.schiller.ui.interpretationeditor.InterpretationEditor;
import ch.schiller.ui.interpretationeditor.InterpretationTemplate;
import ch.schiller.ui.interpretationeditor.textblock.ITextBlock;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.ui.workflow.ViewType;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.scene.Node;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * A view for displaying one or two column average curves
 */
public class AverageMxNView extends ActivityView implements IInterpretationEditorView {
    /**
     * These are the same list instances handed to the InterpretationEditor in onCreate and
     * returned by the interface getters, so both sides see one set of text blocks and templates.
     */
    private final ObservableList<ITextBlock> textBlocks = FXCollections.observableArrayList();;
    private final ObservableList<InterpretationTemplate> templates = FXCollections.observableArrayList();;
    private final ObservableList<ExerciseStepModel> stepModels = FXCollections.observableArrayList();
    /**
     * No predicate is set here, so it passes every element of stepModels. It is handed to
     * CompactAveragesTool, and its invalidation drives the grid rebuild.
     */
    private final FilteredList<ExerciseStepModel> filteredStepModels = new FilteredList<>(stepModels);
    private final ObjectProperty<ELeadConfiguration> leadConfig = new SimpleObjectProperty<>(ELeadConfiguration.UNDEFINED);
    private final ObjectProperty<ELeadOrder> leadOrder = new SimpleObjectProperty<>(ELeadOrder.STANDARD);
    /**
     * Both lists are passed to AverageGridPane. They are emptied and refilled only by
     * FilteredStepModelListener, and they hold exactly the headers and panes currently placed in
     * the grid.
     */
    private final List<AverageStepHeader> stepHeaders = new ArrayList<>();
    private final List<AverageMxNEcgPane> averagePanes = new ArrayList<>();
    private final IExerciseEcgModel exerciseEcgModel;
    /**
     * When true, each pane draws two lead columns and the rotate-leads tool is left out of the
     * tool column.
     */
    private final boolean show2Columns;

    /**
     * Assigned only in onCreate. The listeners and helper methods below dereference these fields,
     * so they must not run before onCreate.
     */
    private AverageGridPane averagesGrid;
    private MagnifierTool magnifierTool;
    private RotateLeadsTool rotateLeadsTool;

    /**
     * Only stores its arguments. All UI is built later in onCreate.
     */
    public AverageMxNView(Navigator navigator, ViewType viewType, Node icon, boolean show2Columns, IExerciseEcgModel exerciseEcgModel) {
        super(navigator, viewType, icon);
        this.exerciseEcgModel = exerciseEcgModel;
        this.show2Columns = show2Columns;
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
    protected Region onCreate() {


        InterpretationEditor interpretationEditor = new InterpretationEditor(textBlocks, templates, exerciseEcgModel,
                SemaRegionalSettings.DATE_FORMAT, SemaRegionalSettings.TIME_FORMAT);
        register(interpretationEditor);

        ContentHeader contentHeader = new ContentHeader();
        contentHeader.getNodes().add(interpretationEditor);


        // These local mirrors let the listeners registered further down react to a change from
        // either the model's lead configuration or the lead order setting.
        bindWhenDisplayed(leadConfig, exerciseEcgModel.leadconfigProperty());
        bindWhenDisplayed(leadOrder, EcgGeneralSettings.LEAD_ORDER);

        ScaleChangeTool scaleChangeTool = new ScaleChangeTool();
        // The selectable amplitudes and speeds come from the settings, and the selected values are
        // kept in sync both ways with the model's average speed and amplitude.
        scaleChangeTool.getAmplitudes().addAll(ExerciseScaleSettings.AVERAGE_AMPLITUDE.getSettingValues());
        scaleChangeTool.getSpeeds().addAll(ExerciseScaleSettings.AVERAGE_SPEED.getSettingValues());
        bindBidirectionalWhenDisplayed(scaleChangeTool.selectedSpeedProperty(), exerciseEcgModel.averageSpeedProperty());
        bindBidirectionalWhenDisplayed(scaleChangeTool.selectedAmplitudeProperty(), exerciseEcgModel.averageAmplitudeProperty());

        magnifierTool = new MagnifierTool();

        // Row 0 holds the step headers at their natural height. Row 1 holds the average panes and
        // takes all remaining height.
        RowConstraints row1 = new RowConstraints();
        RowConstraints row2 = new RowConstraints();
        row1.setVgrow(Priority.NEVER);
        row2.setVgrow(Priority.ALWAYS);
        averagesGrid = new AverageGridPane(exerciseEcgModel.averageViewStartStepIndexProperty(), stepHeaders, averagePanes);
        averagesGrid.getRowConstraints().addAll(row1, row2);
        // Scroll events on the grid are handled by a WaveWidgetScrollHandler that is given the
        // scale change tool.
        averagesGrid.setOnScroll(new WaveWidgetScrollHandler(scaleChangeTool));


        AverageLegendPane legendPane = new AverageLegendPane();

        // The legend only follows the model's J point and the scale tool's current amplitude and
        // speed. It never writes back.
        bindWhenDisplayed(legendPane.jPointProperty(), exerciseEcgModel.jPointProperty());
        bindWhenDisplayed(legendPane.amplitudeProperty(), scaleChangeTool.selectedAmplitudeProperty());
        bindWhenDisplayed(legendPane.speedProperty(), scaleChangeTool.selectedSpeedProperty());

        // The listener is registered before the content binding, so content that arrives through
        // that binding already triggers a grid rebuild.
        filteredStepModels.addListener(new FilteredStepModelListener());
        bindContentBidirectionalWhenDisplayed(stepModels, exerciseEcgModel.getStepModels());

        SelectJPointTool jpointSelectorTool = new SelectJPointTool();
        bindBidirectionalWhenDisplayed(jpointSelectorTool.selectedJPointProperty(), exerciseEcgModel.jPointProperty());
        bindContentBidirectionalWhenDisplayed(jpointSelectorTool.getAvailableJPoints(), exerciseEcgModel.getJPoints());

        CompactAveragesTool averageToggleTool = new CompactAveragesTool(exerciseEcgModel.averageViewStartStepIndexProperty(), filteredStepModels);
        bindBidirectionalWhenDisplayed(averageToggleTool.selectedProperty(), exerciseEcgModel.compactAverageViewProperty());

        rotateLeadsTool = new RotateLeadsTool();
        // Each rotate event is applied to every pane in the grid at that moment, so all steps keep
        // showing the same leads.
        rotateLeadsTool.setOnRotateUp(e -> averagePanes.stream().forEach(p -> p.rotateLeadsUp()));
        rotateLeadsTool.setOnRotateDown(e -> averagePanes.stream().forEach(p -> p.rotateLeadsDown()));

        // The cast picks the InvalidationListener overload of addListener, since a one-argument
        // lambda would otherwise be ambiguous with ChangeListener.
        leadConfig.addListener((InvalidationListener) e -> {
            // Order matters: updateRotateLeadsTool reads the row count that updateCurveLayout has
            // just set.
            updateCurveLayout();
            updateRotateLeadsTool();
        });
        leadOrder.addListener((InvalidationListener) e -> {
            updateCurveLayout();
            updateRotateLeadsTool();
        });

        VBox toolContainer = new VBox();
        toolContainer.getChildren().addAll(scaleChangeTool, magnifierTool, jpointSelectorTool, averageToggleTool);
        // Rotating leads is offered only in single-column mode. The tool is still created and
        // updated in both modes.
        if (!show2Columns) {
            toolContainer.getChildren().add(rotateLeadsTool);
        }

        BorderPane content = new BorderPane();
        content.getStyleClass().add("wavewidget");
        content.setLeft(toolContainer);
        content.setCenter(new StackPane(averagesGrid, legendPane));

        return new ContentSplitPane(contentHeader, content);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resumes only the headers and panes that exist now. Ones created later are resumed by the
        // listener when it builds them.
        stepHeaders.stream().forEach(AverageStepHeader::onResume);
        averagePanes.stream().forEach(AverageMxNEcgPane::onResume);
    }

    @Override
    public void onPause() {
        super.onPause();

        stepHeaders.stream().forEach(AverageStepHeader::onPause);
        averagePanes.stream().forEach(AverageMxNEcgPane::onPause);
        // Clearing the source list invalidates filteredStepModels, so the listener pauses and
        // unbinds the panes, removes all grid children and rebuilds nothing.
        stepModels.clear();
    }

    private void updateCurveLayout() {
        // The lead count picks the rotate tool's row count. For example, 12 leads gives 6 rows and
        // 16 gives 8. Any count other than 9, 12, 15 or 16 gives 0.
        int signalCount = leadConfig.get().getLeadGroup().getNumberOfLeads();
        switch (signalCount) {
            case 9:
            case 12:
                rotateLeadsTool.setRowCount(6);
                break;
            case 15:
            case 16:
                rotateLeadsTool.setRowCount(8);
                break;
            default:
                rotateLeadsTool.setRowCount(0);
        }
    }

    private void updateRotateLeadsTool() {
        // Asks LeadOrderUtil for the signals that fit the current configuration, order and row
        // count. It must run after updateCurveLayout.
        rotateLeadsTool.setAvailableSignals(LeadOrderUtil.getSignalsForLeadConfiguration(leadConfig.get(), leadOrder.get(),
                rotateLeadsTool.getRowCount()));
    }


    /**
     * Rebuilds the whole grid from scratch on every change of the filtered step list rather than
     * patching individual columns.
     */
    private class FilteredStepModelListener implements InvalidationListener {

        @Override
        public void invalidated(Observable observable) {
            // Removing the old nodes first keeps column indices free, so the new columns can reuse
            // 0, 1, 2 and so on.
            averagesGrid.getChildren().clear();

            stepHeaders.stream().forEach(AverageStepHeader::onPause);
            stepHeaders.clear();
            averagePanes.stream().forEach(AverageMxNEcgPane::onPause);
            // The old panes are unbound from the magnifier's selected property before they are
            // dropped, so they no longer follow or change it.
            averagePanes.stream().forEach(averagePane -> averagePane.magnifierToolActiveProperty().unbindBidirectional(magnifierTool.selectedProperty()));
            averagePanes.clear();

            // Each step model gets its own grid column. For three steps, the headers go to (0,0),
            // (1,0), (2,0) and the panes to (0,1), (1,1), (2,1).
            int colIdx = 0;
            for (ExerciseStepModel stepModel : filteredStepModels) {
                // The caption flag depends on the view type alone, independent of show2Columns.
                boolean showCaptionInHeader = getViewType() == EExerciseEcgAnalyzeViews.Average2xNView;

                AverageStepHeader stepHeader = new AverageStepHeader(stepModel, exerciseEcgModel
                        .averageViewStartStepIndexProperty(), averagesGrid.columnCountProperty(), showCaptionInHeader);
                stepHeader.setBrowsePreviousAction(event -> averagesGrid.browsePrevious());
                stepHeader.setBrowseNextAction(event -> averagesGrid.browseNextAction());
                // New headers and panes are resumed as soon as they are built, matching the pause
                // that is applied when they are discarded.
                stepHeader.onResume();
                stepHeaders.add(stepHeader);

                int columnCount = (show2Columns) ? 2 : 1;
                AverageMxNEcgPane averagePane = new AverageMxNEcgPane(exerciseEcgModel, stepModel, columnCount);
                // The display settings are read once, when the pane is built. A later setting
                // change only reaches the panes on the next rebuild.
                averagePane.showIsoelectricLine(ExerciseGeneralSettings.SHOW_ISOELECTRIC_LINE.get());
                averagePane.leadOrderProperty().set(EcgGeneralSettings.LEAD_ORDER.get());
                averagePane.gridColorLightnessProperty().set(EcgDisplaySettings.GRID_COLOR_LIGHTNESS.get());
                averagePane.gridColorProperty().set(EcgDisplaySettings.GRID_COLOR.get());
                averagePane.fontSizeProperty().set(FontSettings.getSmallFontSizeInMM());
                averagePane.leadLineWidthProperty().set(EcgDisplaySettings.LEAD_LINE_WIDTH.get());
                averagePane.referenceVisibleProperty().set(ExerciseGeneralSettings.SHOW_REFERENCE_CURVE.get());
                averagePane.magnifierToolActiveProperty().bindBidirectional(magnifierTool.selectedProperty());
                averagePane.onResume();
                averagePanes.add(averagePane);

                averagesGrid.add(stepHeader, colIdx, 0);
                averagesGrid.add(averagePane, colIdx, 1);

                colIdx++;
            }
            // Forces a layout pass right after the rebuild instead of waiting for the next pulse.
            averagesGrid.layout();
        }

    }

}
