/*
 * Builds the review screen for one resting ECG: averaged beats in a grid above a two-lead rhythm
 * strip, with a header holding measurements and an interpretation editor. The model is handed in,
 * and onCreate wires each pane to it. Scale, sample data and lead settings flow from the model and
 * settings into the panes, and the chosen rhythm leads also flow back. The text blocks, templates
 * and reinterpretation switch are owned here and exposed through the editor-view interface for
 * callers to fill. connectTools ties the two panes' tools together so they act as one.
 */
package ch.schiller.semaft.activity.recording.restingecg.review;

import ch.schiller.fx.components.ContentSplitPane;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.recording.IInterpretationEditorView;
import ch.schiller.recording.recg.ui.IRestingEcgModel;
import ch.schiller.semaft.activity.recording.restingecg.analyze.RestingEcgMeasurementNode;
import ch.schiller.semaft.recording.review.Rhythm2x1Pane;
import ch.schiller.semaft.settings.ecg.EcgGeneralSettings;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.semaft.settings.restingecg.RestingEcgScaleSettings;
import ch.schiller.ui.UIUtils;
import ch.schiller.ui.contentheader.ContentHeader;
import ch.schiller.ui.interpretationeditor.InterpretationEditor;
import ch.schiller.ui.interpretationeditor.InterpretationTemplate;
import ch.schiller.ui.interpretationeditor.textblock.ITextBlock;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.ui.workflow.ViewType;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import javax.annotation.Nullable;

public class AverageMxNPlus2View extends ActivityView implements IInterpretationEditorView {

    private final ObservableList<ITextBlock> textBlocks = FXCollections.observableArrayList();
    private final ObservableList<InterpretationTemplate> templates = FXCollections.observableArrayList();
    private final BooleanProperty reinterpretationDisabled = new SimpleBooleanProperty();

    private final IRestingEcgModel restingEcgModel;
    private final ViewType remeasureViewType;
    /**
     * Read only when onCreate builds the interpretation editor, so it must be set before the view
     * is created; a later call does not reach the editor.
     */
    @Nullable
    private EventHandler<ActionEvent> reinterpretationHandler;


    /**
     * remeasureViewType is only passed on to the header's measurement node.
     */
    public AverageMxNPlus2View(Navigator navigator, ViewType viewType, ViewType remeasureViewType, IRestingEcgModel restingEcgModel) {
        super(navigator, viewType, ESchillerIcon.ECG_A.createIconLabel());
        this.restingEcgModel = restingEcgModel;
        this.remeasureViewType = remeasureViewType;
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
    public void setReinterpretationHandler(EventHandler<ActionEvent> handler) {
        reinterpretationHandler = handler;
    }

    @Override
    public BooleanProperty reinterpretationDisabledProperty() {
        return reinterpretationDisabled;
    }

    @Override
    protected Region onCreate() {
        // Both panes are built and their tools connected before they are placed, so they share
        // tool state from the start.
        AveragesPane averagesPane = createAveragePane();
        Rhythm2x1Pane rhythm2x1Pane = createRhythmPane();
        connectTools(averagesPane, rhythm2x1Pane);

        // Content Pane
        GridPane grid = new GridPane();
        // Two rows built from 60 and 40: the averages take the upper row and the rhythm strip the
        // lower, and both grow in each direction.
        grid.getRowConstraints().addAll(UIUtils.newRowConstraint(60), UIUtils.newRowConstraint(40));
        grid.addRow(0, averagesPane);
        GridPane.setHgrow(averagesPane, Priority.ALWAYS);
        GridPane.setVgrow(averagesPane, Priority.ALWAYS);
        grid.addRow(1, rhythm2x1Pane);
        GridPane.setHgrow(rhythm2x1Pane, Priority.ALWAYS);
        GridPane.setVgrow(rhythm2x1Pane, Priority.ALWAYS);

        // Header
        RestingEcgMeasurementNode measurementNode = new RestingEcgMeasurementNode(getNavigator(), remeasureViewType, false);
        // The header node is given the model's original measurements as well as the current ones.
        bindWhenDisplayed(measurementNode.originalMeasurementsProperty(), restingEcgModel.originalMeasurementsProperty());
        bindWhenDisplayed(measurementNode.measurementsProperty(), restingEcgModel.measurementsProperty());
        register(measurementNode);

        InterpretationEditor interpretationEditor = new InterpretationEditor(textBlocks, templates, restingEcgModel,
                SemaRegionalSettings.DATE_FORMAT, SemaRegionalSettings.TIME_FORMAT);
        // Passes whatever handler was set before this point, or null if none was set.
        interpretationEditor.setReinterpretationAction(reinterpretationHandler, reinterpretationDisabled);
        register(interpretationEditor);

        ContentHeader contentHeader = new ContentHeader();
        contentHeader.getNodes().addAll(measurementNode, interpretationEditor);

        BorderPane center = new BorderPane();
        center.getStyleClass().add("wavewidget");
        center.setCenter(grid);
        // Only the rhythm pane's tools go in the side column. The averages magnifier follows them
        // through the binding in connectTools, but the averages measure tool is not placed here.
        center.setLeft(new VBox(rhythm2x1Pane.getScaleChangeTool(), rhythm2x1Pane.getMagnifierTool(),
                rhythm2x1Pane.getIntervalTool(), rhythm2x1Pane.getSelectLeadTool()));

        return new ContentSplitPane(contentHeader, center);
    }

    // Average

    private AveragesPane createAveragePane() {
        AveragesPane averagesPane = new AveragesPane(restingEcgModel.averageAmplitudeProperty(), restingEcgModel.averageSpeedProperty(),
                RestingEcgScaleSettings.AVERAGE_AMPLITUDE.getSettingValues(), RestingEcgScaleSettings.AVERAGE_SPEED.getSettingValues());
        register(averagesPane);

        bindWhenDisplayed(averagesPane.sampleDataProperty(), restingEcgModel.averageSampleDataProperty());
        bindWhenDisplayed(averagesPane.leadOrderProperty(), EcgGeneralSettings.LEAD_ORDER);
        bindWhenDisplayed(averagesPane.leadConfigProperty(), restingEcgModel.leadconfigProperty());

        return averagesPane;
    }

    // Rhythm

    private Rhythm2x1Pane createRhythmPane() {
        // Besides the scale properties and the allowed scale values from settings, the rhythm pane
        // also receives the model's measurements.
        Rhythm2x1Pane rhythm2x1Pane = new Rhythm2x1Pane(restingEcgModel.rhythmAmplitudeProperty(), restingEcgModel.rhythmSpeedProperty(),
                restingEcgModel.measurementsProperty(), RestingEcgScaleSettings.RHYTHM_AMPLITUDE.getSettingValues(),
                RestingEcgScaleSettings.RHYTHM_SPEED.getSettingValues());
        register(rhythm2x1Pane);

        // The strip shows the filtered rhythm samples, and the filter setting is passed along with
        // them.
        bindWhenDisplayed(rhythm2x1Pane.sampleDataProperty(), restingEcgModel.filteredRhythmSampleDataProperty());
        bindWhenDisplayed(rhythm2x1Pane.leadOrderProperty(), EcgGeneralSettings.LEAD_ORDER);
        bindWhenDisplayed(rhythm2x1Pane.leadConfigProperty(), restingEcgModel.leadconfigProperty());
        bindWhenDisplayed(rhythm2x1Pane.filteringProperty(), restingEcgModel.filteringProperty());
        // Bidirectional, so picking a rhythm lead in the pane writes it back to the model and a
        // model change moves the pane.
        bindBidirectionalWhenDisplayed(rhythm2x1Pane.rhythm1Property(), restingEcgModel.rhythmLead1Property());
        bindBidirectionalWhenDisplayed(rhythm2x1Pane.rhythm2Property(), restingEcgModel.rhythmLead2Property());

        return rhythm2x1Pane;
    }

    // Toolinterconnections

    private void connectTools(AveragesPane averagesPane, Rhythm2x1Pane rhythm2x1Pane) {
        // magnifier
        averagesPane.getMagnifierTool().selectedProperty().bindBidirectional(rhythm2x1Pane.getMagnifierTool().selectedProperty());

        // measurements: only one measure layer is visible at a time
        averagesPane.getMeasureTool().getMeasureLayer().visibleProperty().addListener((observable, oldValue, newValue) -> {
            // Each listener hides the other layer only when its own layer becomes visible. A
            // change to false is ignored, so the two listeners never set each other off in a loop.
            // Example: the rhythm layer is shown and the user shows the averages layer; the rhythm
            // layer is hidden, and its listener sees false and does nothing.
            if (newValue) {
                rhythm2x1Pane.getMeasureTool().getMeasureLayer().setVisible(false);
            }
        });
        rhythm2x1Pane.getMeasureTool().getMeasureLayer().visibleProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                averagesPane.getMeasureTool().getMeasureLayer().setVisible(false);
            }
        });
    }
}
