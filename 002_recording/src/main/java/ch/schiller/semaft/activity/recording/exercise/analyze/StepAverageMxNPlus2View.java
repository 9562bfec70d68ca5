/*
 * Builds a step-average screen: an averages pane with its legend stacked on top, a two-channel
 * rhythm pane below it, a tool column on the left, and a header holding a step browser and an
 * interpretation editor. Nearly every child pane gets its data through bindWhenDisplayed links to
 * the shared exercise model, its step model and the ECG settings, so the view keeps no copy of the
 * ECG data. onCreate must run before onResume, because onResume dereferences the averages pane
 * that onCreate stores. Step browsing and onResume both steer the model's start time.
 */
package ch.schiller.semaft.activity.recording.exercise.analyze;

import ch.schiller.fx.components.ContentSplitPane;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.wavewidget.tool.SelectJPointTool;
import ch.schiller.recording.IInterpretationEditorView;
import ch.schiller.recording.exercise.analyze.steptable.ExerciseIntervalToolHrChangeConsumer;
import ch.schiller.recording.exercise.ui.AverageLegendPane;
import ch.schiller.recording.exercise.ui.ExerciseAveragesPane;
import ch.schiller.recording.exercise.ui.StepBrowser;
import ch.schiller.semaft.recording.review.Rhythm2x1Pane;
import ch.schiller.semaft.settings.ecg.EcgDisplaySettings;
import ch.schiller.semaft.settings.ecg.EcgGeneralSettings;
import ch.schiller.semaft.settings.exerciseecg.ExerciseGeneralSettings;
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

import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * This view displays the average beats of all leads. Below them, the two
 * channel rhythm is shown.
 */
public class StepAverageMxNPlus2View extends ActivityView
      implements IInterpretationEditorView {

   /**
    * The same textBlocks and templates lists go to the InterpretationEditor in onCreate and are
    * returned by the interface getters, so edits through either path act on one shared list.
    */
   private final ObservableList<ITextBlock> textBlocks = FXCollections.observableArrayList();
   private final ObservableList<InterpretationTemplate> templates = FXCollections.observableArrayList();
   private final SemaExerciseEcgModel exerciseEcgModel;
   /**
    * Assigned only in onCreate; onResume reads it, so a resume before creation would throw a
    * NullPointerException.
    */
   private ExerciseAveragesPane averagesPane;

   public StepAverageMxNPlus2View(Navigator navigator, ViewType viewType, SemaExerciseEcgModel exerciseEcgModel) {
      super(navigator, viewType, ESchillerIcon.STEPVIEW_A.createIconLabel());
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

      averagesPane = createExerciseAveragesPane();
      register(averagesPane);

      Rhythm2x1Pane rhythm2x1Pane = createRhythm2x1Pane();
      register(rhythm2x1Pane);

      // The tools are wired as soon as both panes exist, before any layout, because the listeners
      // only need the two panes.
      connectTools(averagesPane, rhythm2x1Pane);

      BorderPane center = new BorderPane();
      center.getStyleClass().add("wavewidget");
      // The legend is the second child of the StackPane, so it is drawn over the averages pane
      // rather than beside it.
      StackPane averagesStack = new StackPane(averagesPane, createAverageLegendPane());

      // Create J-point select tool
      SelectJPointTool jpointSelectorTool = new SelectJPointTool();
      bindBidirectionalWhenDisplayed(jpointSelectorTool.selectedJPointProperty(),
            exerciseEcgModel.jPointProperty());
      bindContentBidirectionalWhenDisplayed(jpointSelectorTool.getAvailableJPoints(),
            exerciseEcgModel.getJPoints());

      GridPane grid = new GridPane();
      // The 60.0 and 40.0 constraints are applied in order, so they size row 0 (averages) and row
      // 1 (rhythm), matching the addRow indices below.
      grid.getRowConstraints().addAll(UIUtils.newRowConstraint(60.0), UIUtils.newRowConstraint(40.0));
      grid.addRow(0, averagesStack);
      grid.addRow(1, rhythm2x1Pane);
      GridPane.setHgrow(averagesStack, Priority.ALWAYS);
      GridPane.setVgrow(averagesStack, Priority.ALWAYS);
      GridPane.setHgrow(rhythm2x1Pane, Priority.ALWAYS);
      GridPane.setVgrow(rhythm2x1Pane, Priority.ALWAYS);

      center.setCenter(grid);
      // The left column shows only the rhythm pane's magnifier; the averages pane's magnifier
      // follows it through connectTools.
      center.setLeft(new VBox(
            rhythm2x1Pane.getScaleChangeTool(),
            rhythm2x1Pane.getMagnifierTool(),
            rhythm2x1Pane.getIntervalTool(),
            jpointSelectorTool,
            rhythm2x1Pane.getSelectLeadTool()));

      // Content header
      StepBrowser stepBrowser = new StepBrowser(exerciseEcgModel.getStepModel());
      stepBrowser.setBrowsePreviousAction(e -> {
         // The rhythm pane's own start time is reset to 0 before the model's start time moves to
         // the previous step, so the pane does not carry an offset from the step it is leaving.
         rhythm2x1Pane.startTimeProperty().set(0);
         exerciseEcgModel.startTimeProperty().set(
               exerciseEcgModel.getStepModel().getStartTimeForPreviousStep());
      });
      // Mirrors the previous-step action, using the start time of the next step instead.
      stepBrowser.setBrowseNextAction(e -> {
         rhythm2x1Pane.startTimeProperty().set(0);
         exerciseEcgModel.startTimeProperty().set(
               exerciseEcgModel.getStepModel().getStartTimeForNextStep());
      });
      register(stepBrowser);

      InterpretationEditor interpretationEditor = new InterpretationEditor(
            textBlocks,
            templates,
            exerciseEcgModel,
            SemaRegionalSettings.DATE_FORMAT,
            SemaRegionalSettings.TIME_FORMAT);
      register(interpretationEditor);

      ContentHeader contentHeader = new ContentHeader();
      contentHeader.getNodes().addAll(stepBrowser, interpretationEditor);

      // The header goes in the first slot of the split pane and the tool-and-chart area in the
      // second.
      return new ContentSplitPane(contentHeader, center);
   }

   private ExerciseAveragesPane createExerciseAveragesPane() {
      ExerciseAveragesPane pane = new ExerciseAveragesPane(
            exerciseEcgModel.getStepModel().averageAmplitudeProperty(),
            exerciseEcgModel.getStepModel().averageSpeedProperty(),
            ExerciseScaleSettings.AVERAGE_AMPLITUDE.getSettingValues(),
            ExerciseScaleSettings.AVERAGE_SPEED.getSettingValues());

      bindWhenDisplayed(pane.leadLineWidthProperty(), EcgDisplaySettings.LEAD_LINE_WIDTH);
      bindWhenDisplayed(pane.referenceVisibleProperty(), ExerciseGeneralSettings.SHOW_REFERENCE_CURVE);
      bindWhenDisplayed(pane.gridColorLightnessProperty(), EcgDisplaySettings.GRID_COLOR_LIGHTNESS);
      bindWhenDisplayed(pane.gridColorProperty(), EcgDisplaySettings.GRID_COLOR);

      bindWhenDisplayed(
            pane.sampleDataProperty(),
            exerciseEcgModel.getStepModel().averageSampleDataProperty());
      // The reference curve is derived from the pre-stress reference: null when there is none,
      // otherwise its average sample list, recomputed whenever preStressReferenceBinding changes.
      bindWhenDisplayed(
            pane.referenceSampleDataProperty(),
            Bindings.createObjectBinding(() -> {
               // The guard keeps getAverageSampleList from being called on a missing reference, so
               // the pane receives null instead of an exception.
               if (exerciseEcgModel.preStressReferenceBinding().get() == null) {
                  return null;
               }
               return exerciseEcgModel.preStressReferenceBinding().get().getAverageSampleList();
            }, exerciseEcgModel.preStressReferenceBinding()));
      bindWhenDisplayed(
            pane.leadOrderProperty(),
            EcgGeneralSettings.LEAD_ORDER);
      bindWhenDisplayed(
            pane.leadConfigProperty(),
            exerciseEcgModel.leadconfigProperty());
      bindWhenDisplayed(
            pane.measurementsProperty(),
            exerciseEcgModel.getStepModel().measurementsProperty());
      bindWhenDisplayed(
            pane.jPointProperty(),
            exerciseEcgModel.jPointProperty());

      return pane;
   }

   private Rhythm2x1Pane createRhythm2x1Pane() {
      Rhythm2x1Pane pane = new Rhythm2x1Pane(
            exerciseEcgModel.rhythmAmplitudeProperty(),
            exerciseEcgModel.rhythmSpeedProperty(),
            exerciseEcgModel.getStepModel().measurementsProperty(),
            ExerciseScaleSettings.RHYTHM_AMPLITUDE.getSettingValues(),
            ExerciseScaleSettings.RHYTHM_SPEED.getSettingValues());

      // The consumer gets the event list, step map, measurements and patient weight from the model
      // and is then handed to the interval tool, which calls it on a heart-rate change.
      ExerciseIntervalToolHrChangeConsumer onHrChange = new ExerciseIntervalToolHrChangeConsumer(
            exerciseEcgModel.latestEventListProperty(),
            exerciseEcgModel.stepMapProperty(),
            exerciseEcgModel.measurementsProperty(),
            exerciseEcgModel.patientWeightProperty());

      // Bind step index to listener
      bindWhenDisplayed(
            onHrChange.stepIndexProperty(),
            exerciseEcgModel.getStepModel().stepIndexProperty());

      // The consumer's step index was bound to the step model just above, so it always sees the
      // step currently shown.
      pane.getIntervalTool().setOnHrChange(onHrChange);

      bindWhenDisplayed(
            pane.sampleDataProperty(),
            exerciseEcgModel.getStepModel().filteredRhythmSampleDataProperty());
      bindWhenDisplayed(
            pane.leadOrderProperty(),
            EcgGeneralSettings.LEAD_ORDER);
      bindWhenDisplayed(
            pane.leadConfigProperty(),
            exerciseEcgModel.leadconfigProperty());
      bindWhenDisplayed(
            pane.filteringProperty(),
            exerciseEcgModel.getStepModel().filteringProperty());
      // Interval editing is allowed only while the model's editableBinding is true.
      bindWhenDisplayed(
            pane.getIntervalTool().editableProperty(),
            exerciseEcgModel.editableBinding());

      // Both bindings are bidirectional, so choosing a rhythm lead in the pane writes the choice
      // back into the model, and model changes update the pane.
      bindBidirectionalWhenDisplayed(pane.rhythm1Property(),
            exerciseEcgModel.rhythmLead1Property());
      bindBidirectionalWhenDisplayed(pane.rhythm2Property(),
            exerciseEcgModel.rhythmLead2Property());

      return pane;
   }

   /**
    * The legend binds to the same amplitude, speed and J-point properties as the averages pane, so
    * its labels track that pane's scale.
    */
   private AverageLegendPane createAverageLegendPane() {
      AverageLegendPane pane = new AverageLegendPane();
      bindWhenDisplayed(pane.amplitudeProperty(), exerciseEcgModel.getStepModel().averageAmplitudeProperty());
      bindWhenDisplayed(pane.speedProperty(), exerciseEcgModel.getStepModel().averageSpeedProperty());
      bindWhenDisplayed(pane.jPointProperty(), exerciseEcgModel.jPointProperty());

      return pane;
   }

   /**
    * Keeps the magnifier and measure tools of the averages pane and the
    * rhythm pane consistent.
    */
   private void connectTools(ExerciseAveragesPane averagesPane, Rhythm2x1Pane rhythmPane) {

      // Magnify tool: the averages pane follows the rhythm pane's selection
      rhythmPane.getMagnifierTool().selectedProperty().addListener((o, oldV, newV) -> {
         // The link is one-way: toggling the rhythm magnifier sets the averages magnifier, but
         // toggling the averages magnifier does not affect the rhythm pane.
         averagesPane.getMagnifierTool().selectedProperty().set(newV);
      });

      // Measure tool: If enabled, keep the other view's measure layer disabled
      // Averages pane:
      averagesPane.getMeasureTool().getMeasureLayer().visibleProperty().addListener((o, oldV, newV) -> {
         // Only a change to visible hides the other layer; hiding this layer leaves the other one
         // as it is, so at most one measure layer ends up shown.
         if (newV == true) {
            rhythmPane.getMeasureTool().getMeasureLayer().setVisible(false);
         }
      });
      // Rhythm pane:
      rhythmPane.getMeasureTool().getMeasureLayer().visibleProperty().addListener((o, oldV, newV) -> {
         if (newV == true) {
            averagesPane.getMeasureTool().getMeasureLayer().setVisible(false);
         }
      });
   }

   @Override
   public void onResume() {
      super.onResume();

      // The isoelectric-line setting is read once on each resume rather than bound, so a changed
      // setting takes effect on the next resume.
      averagesPane.showIsoelectricLine(ExerciseGeneralSettings.SHOW_ISOELECTRIC_LINE.get());
      // A pending start time stored on the model is applied once and then cleared, so later
      // resumes keep the current position instead of jumping back.
      if (exerciseEcgModel.getNextViewStartTime() != null) {
         exerciseEcgModel.startTimeProperty().set(exerciseEcgModel.getNextViewStartTime());
         exerciseEcgModel.setNextViewStartTime(null);
      }
   }
}
