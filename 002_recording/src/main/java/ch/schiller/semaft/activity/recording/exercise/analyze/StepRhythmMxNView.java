/*
 * Shows the current exercise step's rhythm in a StepRhythmMxNPane with a column count chosen by
 * the caller, below a step browser and an interpretation editor. createStepRhythmMxNPane does
 * several things: it adds marker, measurement, magnifier and interval tools; it binds display
 * settings, lead configuration and order, filtered rhythm sample data and filtering one way; and
 * it binds the selected J point and the J point list both ways with the shared
 * SemaExerciseEcgModel. onResume refreshes the lead font size and applies any start time handed
 * over by another view.
 */
package ch.schiller.semaft.activity.recording.exercise.analyze;

import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.fx.components.ContentSplitPane;
import ch.schiller.recording.IInterpretationEditorView;
import ch.schiller.recording.exercise.ui.StepBrowser;
import ch.schiller.recording.exercise.ui.StepRhythmMxNPane;
import ch.schiller.semaft.settings.ecg.EcgDisplaySettings;
import ch.schiller.semaft.settings.ecg.EcgGeneralSettings;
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

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.layout.Region;

public class StepRhythmMxNView extends ActivityView implements IInterpretationEditorView {

    private final ObservableList<ITextBlock> textBlocks = FXCollections.observableArrayList();
    private final ObservableList<InterpretationTemplate> templates = FXCollections.observableArrayList();
    private final SemaExerciseEcgModel exerciseEcgModel;
    private final int columnCount;
    /**
     * Assigned in onCreate and dereferenced in onResume, so onResume requires onCreate to have run
     * first.
     */
    private StepRhythmMxNPane rhythmPane;

    public StepRhythmMxNView(
            final Navigator navigator,
            final ViewType viewType,
            final Node graphic,
            final SemaExerciseEcgModel exerciseEcgModel,
            final int columnCount) {

        super(navigator, viewType, graphic);

        this.exerciseEcgModel = exerciseEcgModel;
        // Used only as the first argument of the StepRhythmMxNPane constructor, so the column
        // count is fixed for the lifetime of this view.
        this.columnCount = columnCount;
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

        rhythmPane = createStepRhythmMxNPane();
        // The pane is registered like the browser and editor, and it supplies the lower half of
        // the ContentSplitPane.
        register(rhythmPane);

        final ContentHeader contentHeader = new ContentHeader();
        contentHeader.getNodes().addAll(stepBrowser, interpretationEditor);
        return new ContentSplitPane(contentHeader, rhythmPane);
    }

    @Override
    public void onResume() {

        super.onResume();
        // The font size is read from FontSettings on every resume rather than bound, so a changed
        // setting shows up the next time the view resumes.
        rhythmPane.leadFontSizeProperty().set(FontSettings.getSmallFontSizeInMM());
        // apply the start time passed in from another view, if any
        if (this.exerciseEcgModel.getNextViewStartTime() != null) {
            exerciseEcgModel.startTimeProperty().set(this.exerciseEcgModel.getNextViewStartTime());
            exerciseEcgModel.setNextViewStartTime(null);
        }
    }

    /**
     * The scale choices come from ExerciseScaleSettings.RHYTHM_AMPLITUDE and RHYTHM_SPEED, the
     * same lists that StepSequenceMxNPlus2View passes to its Rhythm2x1Pane.
     */
    private StepRhythmMxNPane createStepRhythmMxNPane() {

        final StepRhythmMxNPane pane =
                new StepRhythmMxNPane(
                        this.columnCount,
                        this.exerciseEcgModel,
                        ExerciseScaleSettings.RHYTHM_AMPLITUDE.getSettingValues(),
                        ExerciseScaleSettings.RHYTHM_SPEED.getSettingValues());

        // EMarker.PM_TRIGGER is the only marker this method adds to the displayed set.
        pane.getDisplayedMarkers().addAll(EMarker.PM_TRIGGER);
        pane.getStyleClass().add("step-rhythm-view");
        pane.addMeasurementTool();
        pane.addMagnifierTool();
        pane.addIntervalTool();

        // These three grid and line settings, plus lead order, configuration, sample data and
        // filtering, are bound one way, so the pane only follows its sources.
        bindWhenDisplayed(pane.gridColorLightnessProperty(), EcgDisplaySettings.GRID_COLOR_LIGHTNESS);
        bindWhenDisplayed(pane.gridColorProperty(), EcgDisplaySettings.GRID_COLOR);
        bindWhenDisplayed(pane.leadLineWidthProperty(), EcgDisplaySettings.LEAD_LINE_WIDTH);

        bindWhenDisplayed(pane.leadConfigurationProperty(), exerciseEcgModel.leadconfigProperty());
        bindWhenDisplayed(pane.leadOrderProperty(), EcgGeneralSettings.LEAD_ORDER);
        // The pane draws the step model's filtered rhythm sample data, and filtering is bound
        // alongside it so both come from the same step model.
        bindWhenDisplayed(pane.sampleDataProperty(), this.exerciseEcgModel.getStepModel().filteredRhythmSampleDataProperty());
        bindWhenDisplayed(pane.filteringProperty(), this.exerciseEcgModel.getStepModel().filteringProperty());

        // The J point and the J point list are bound both ways. A point picked or edited in the
        // pane is written to the model, and other panes bound to the same model properties, such
        // as StepSequenceRhythmPane, show the same points.
        bindBidirectionalWhenDisplayed(pane.jPointProperty(), this.exerciseEcgModel.jPointProperty());
        bindContentBidirectionalWhenDisplayed(pane.getJPoints(), this.exerciseEcgModel.getJPoints());
        return pane;
    }
}
