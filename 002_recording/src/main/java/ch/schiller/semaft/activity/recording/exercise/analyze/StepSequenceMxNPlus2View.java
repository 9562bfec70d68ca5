/*
 * Stacks a StepSequenceRhythmPane above a two-lead Rhythm2x1Pane, with a column of tools on the
 * left and a step browser and interpretation editor in the header. The rhythm pane is built first
 * because the sequence pane is constructed with its time line and the same amplitude and speed
 * properties. connectTools then couples the two panes' magnifier, measure layers and scrolling.
 * Heart-rate changes from the interval tool go to an ExerciseIntervalToolHrChangeConsumer fed from
 * the model. onResume applies any start time handed over by another view.
 */
package ch.schiller.semaft.activity.recording.exercise.analyze;

import ch.schiller.fx.components.ContentSplitPane;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.wavewidget.layer.WaveWidgetScrollHandler;
import ch.schiller.recording.IInterpretationEditorView;
import ch.schiller.recording.exercise.analyze.steptable.ExerciseIntervalToolHrChangeConsumer;
import ch.schiller.recording.exercise.ui.StepBrowser;
import ch.schiller.semaft.recording.review.Rhythm2x1Pane;
import ch.schiller.semaft.settings.ecg.EcgGeneralSettings;
import ch.schiller.semaft.settings.exerciseecg.ExerciseScaleSettings;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.ui.UIUtils;
import ch.schiller.ui.contentheader.ContentHeader;
import ch.schiller.ui.interpretationeditor.InterpretationEditor;
import ch.schiller.ui.interpretationeditor.InterpretationTemplate;
import ch.schiller.ui.interpretationeditor.textblock.ITextBlock;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.ui.workflow.ViewType;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

public class StepSequenceMxNPlus2View extends ActivityView implements IInterpretationEditorView {

    private final ObservableList<ITextBlock> textBlocks = FXCollections.observableArrayList();
    private final ObservableList<InterpretationTemplate> templates = FXCollections.observableArrayList();
    private final SemaExerciseEcgModel exerciseEcgModel;

    public StepSequenceMxNPlus2View(
            final Navigator navigator,
            final ViewType viewType,
            final SemaExerciseEcgModel exerciseEcgModel) {

        super(navigator, viewType, ESchillerIcon.STEPVIEW_S.createIconLabel());
        this.exerciseEcgModel = exerciseEcgModel;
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

        // Order matters here: createStepSequenceRhythmPane reads rhythm2x1Pane.getTimeLine(), and
        // connectTools needs both panes.
        final Rhythm2x1Pane rhythm2x1Pane = createRhythm2x1Pane();
        register(rhythm2x1Pane);

        final StepSequenceRhythmPane sequencePane = createStepSequenceRhythmPane(rhythm2x1Pane);
        register(sequencePane);

        connectTools(rhythm2x1Pane, sequencePane);

        GridPane gridPane = new GridPane();
        // The constraints apply to rows 0 and 1 in order, so the sequence pane gets the 60
        // constraint and the rhythm pane the 40.
        gridPane.getRowConstraints().addAll(
                UIUtils.newRowConstraint(60),
                UIUtils.newRowConstraint(40));
        gridPane.addRow(0, sequencePane);
        GridPane.setHgrow(sequencePane, Priority.ALWAYS);
        GridPane.setVgrow(sequencePane, Priority.ALWAYS);
        gridPane.addRow(1, rhythm2x1Pane);
        GridPane.setHgrow(rhythm2x1Pane, Priority.ALWAYS);
        GridPane.setVgrow(rhythm2x1Pane, Priority.ALWAYS);

        BorderPane borderPane = new BorderPane();
        borderPane.getStyleClass().add("wavewidget");
        borderPane.setCenter(gridPane);
        // Every tool in the column comes from the rhythm pane except the J point selector, which
        // belongs to the sequence pane. The sequence pane's own magnifier is driven through
        // connectTools instead of being shown.
        borderPane.setLeft(new VBox(
                rhythm2x1Pane.getScaleChangeTool(),
                rhythm2x1Pane.getMagnifierTool(),
                rhythm2x1Pane.getIntervalTool(),
                sequencePane.getJPointSelectorTool(),
                rhythm2x1Pane.getSelectLeadTool()));

        final StepBrowser stepBrowser = new StepBrowser(this.exerciseEcgModel.getStepModel());
        stepBrowser.setBrowsePreviousAction(e -> {
            this.exerciseEcgModel.startTimeProperty().set(
                    this.exerciseEcgModel.getStepModel().getStartTimeForPreviousStep());
        });
        stepBrowser.setBrowseNextAction(e -> {
            this.exerciseEcgModel.startTimeProperty().set(this.exerciseEcgModel.getStepModel().getStartTimeForNextStep());
        });
        register(stepBrowser);

        final InterpretationEditor interpretationEditor = new InterpretationEditor(this.textBlocks, this.templates, this.exerciseEcgModel,
                SemaRegionalSettings.DATE_FORMAT, SemaRegionalSettings.TIME_FORMAT);
        register(interpretationEditor);

        final ContentHeader contentHeader = new ContentHeader();
        contentHeader.getNodes().addAll(stepBrowser, interpretationEditor);
        return new ContentSplitPane(contentHeader, borderPane);
    }

    private Rhythm2x1Pane createRhythm2x1Pane() {

        // The pane takes the model's rhythm amplitude and speed properties, and the sequence pane
        // is later given the same properties, so a scale change reaches both panes.
        final Rhythm2x1Pane pane =
                new Rhythm2x1Pane(
                        this.exerciseEcgModel.rhythmAmplitudeProperty(),
                        this.exerciseEcgModel.rhythmSpeedProperty(),
                        this.exerciseEcgModel.getStepModel().measurementsProperty(),
                        ExerciseScaleSettings.RHYTHM_AMPLITUDE.getSettingValues(),
                        ExerciseScaleSettings.RHYTHM_SPEED.getSettingValues());

        // The consumer receives heart-rate changes from the interval tool. It is given the model's
        // latest event list, step map, measurements and patient weight. Its step index is bound to
        // the current step.
        ExerciseIntervalToolHrChangeConsumer onHrChange =
                new ExerciseIntervalToolHrChangeConsumer(
                        this.exerciseEcgModel.latestEventListProperty(),
                        this.exerciseEcgModel.stepMapProperty(),
                        this.exerciseEcgModel.measurementsProperty(),
                        this.exerciseEcgModel.patientWeightProperty());
        bindWhenDisplayed(onHrChange.stepIndexProperty(), this.exerciseEcgModel.getStepModel().stepIndexProperty());

        pane.getIntervalTool().setOnHrChange(onHrChange);

        bindWhenDisplayed(pane.sampleDataProperty(), this.exerciseEcgModel.getStepModel().filteredRhythmSampleDataProperty());
        bindWhenDisplayed(pane.leadOrderProperty(), EcgGeneralSettings.LEAD_ORDER);
        bindWhenDisplayed(pane.leadConfigProperty(), exerciseEcgModel.leadconfigProperty());
        bindWhenDisplayed(pane.filteringProperty(), this.exerciseEcgModel.getStepModel().filteringProperty());
        // The interval tool is editable only while the model's editableBinding is true.
        bindWhenDisplayed(pane.getIntervalTool().editableProperty(), exerciseEcgModel.editableBinding());

        // The two rhythm leads are bound both ways, so a lead chosen in the pane is written back
        // to the model and a model change updates the pane.
        bindBidirectionalWhenDisplayed(pane.rhythm1Property(), this.exerciseEcgModel.rhythmLead1Property());
        bindBidirectionalWhenDisplayed(pane.rhythm2Property(), this.exerciseEcgModel.rhythmLead2Property());

        return pane;
    }

    private StepSequenceRhythmPane createStepSequenceRhythmPane(Rhythm2x1Pane rhythm2x1Pane) {

        // Sharing the rhythm pane's time line together with the same amplitude and speed
        // properties is what aligns the sequence pane with the rhythm strip below it.
        final StepSequenceRhythmPane pane =
                new StepSequenceRhythmPane(
                        rhythm2x1Pane.getTimeLine(),
                        exerciseEcgModel.rhythmAmplitudeProperty(),
                        exerciseEcgModel.rhythmSpeedProperty());

        bindWhenDisplayed(pane.sampleDataProperty(), this.exerciseEcgModel.getStepModel().filteredRhythmSampleDataProperty());
        bindWhenDisplayed(pane.leadOrderProperty(), EcgGeneralSettings.LEAD_ORDER);
        bindWhenDisplayed(pane.leadConfigProperty(), exerciseEcgModel.leadconfigProperty());
        bindWhenDisplayed(pane.filteringProperty(), exerciseEcgModel.getStepModel().filteringProperty());

        // The rhythm pane took the step measurements at construction, while the sequence pane
        // binds them here, one way.
        bindWhenDisplayed(pane.measurementsProperty(), this.exerciseEcgModel.getStepModel().measurementsProperty());

        // These J point bindings mirror the ones in StepRhythmMxNView, so both views edit the same
        // model J points.
        bindBidirectionalWhenDisplayed(pane.jPointProperty(), this.exerciseEcgModel.jPointProperty());
        bindContentBidirectionalWhenDisplayed(pane.getJPoints(), this.exerciseEcgModel.getJPoints());

        return pane;
    }

    private void connectTools(Rhythm2x1Pane rhythm2x1Pane, StepSequenceRhythmPane sequencePane) {

        // The coupling works in one direction only: toggling the rhythm pane's magnifier sets the
        // sequence pane's magnifier to the same value, and no listener carries changes back.
        rhythm2x1Pane.getMagnifierTool().selectedProperty().addListener((prop, oldVal, newVal)
                -> sequencePane.getMagnifierTool().selectedProperty().set(newVal));

        // Together with the next listener, this keeps at most one measure layer visible: showing
        // one hides the other. Hiding does not cascade, because the other listener then receives
        // false and does nothing.
        sequencePane.getMeasureTool().getMeasureLayer().visibleProperty().addListener((prop, oldVal, newVal)
                -> {
            if (newVal) {
                rhythm2x1Pane.getMeasureTool().getMeasureLayer().setVisible(false);
            }
        });
        rhythm2x1Pane.getMeasureTool().getMeasureLayer().visibleProperty().addListener((prop, oldVal, newVal)
                -> {
            if (newVal) {
                sequencePane.getMeasureTool().getMeasureLayer().setVisible(false);
            }
        });

        // Scroll events over the sequence pane go to a WaveWidgetScrollHandler built on the rhythm
        // pane's scale change tool, the same tool shown in the left column.
        sequencePane.setOnScroll(new WaveWidgetScrollHandler(rhythm2x1Pane.getScaleChangeTool()));
    }

    @Override
    public void onResume() {

        super.onResume();
        // apply the start time passed in from another view, if any
        if (this.exerciseEcgModel.getNextViewStartTime() != null) {
            exerciseEcgModel.startTimeProperty().set(this.exerciseEcgModel.getNextViewStartTime());
            exerciseEcgModel.setNextViewStartTime(null);
        }
    }
}
