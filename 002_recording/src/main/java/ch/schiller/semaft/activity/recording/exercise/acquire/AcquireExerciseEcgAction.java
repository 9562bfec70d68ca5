/*
 * Drives an exercise ECG recording from one workflow button, where each press advances the
 * controller to the next phase. next reads the current phase from the controller's data model and
 * calls the matching controller step. When the controller changes the phase, the listener
 * registered in the constructor calls phaseChanged, which relabels the button with what the
 * following press will do. The button therefore names the next action rather than the current
 * phase; during WARMUP, for example, it shows the work text.
 */
package ch.schiller.semaft.activity.recording.exercise.acquire;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.pdms.model.EExerciseRecoveryType;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.recording.exercise.acquire.EExercisePhase;
import ch.schiller.recording.exercise.acquire.ExerciseEcgDataController;
import ch.schiller.semaft.settings.exerciseecg.ExerciseRecorderSettings;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.workflow.ActivityAction;

import javafx.event.ActionEvent;
import javafx.scene.control.Label;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AcquireExerciseEcgAction extends ActivityAction {

  public static final String KEY = "AcquireExerciseEcgAction";
  private static final Logger LOG = LoggerFactory.getLogger(AcquireExerciseEcgAction.class);

  private static final String START = I18N.translate(AcquireExerciseEcgAction.class, "AcquireExerciseEcgAction.Start.Text");
  private static final String WARMUP = I18N.translate(AcquireExerciseEcgAction.class, "AcquireExerciseEcgAction.Warmup.Text");
  private static final String WORK = I18N.translate(AcquireExerciseEcgAction.class, "AcquireExerciseEcgAction.Work.Text");
  private static final String INIT_RECOVERY =
      I18N.translate(AcquireExerciseEcgAction.class, "AcquireExerciseEcgAction.InitRecovery.Text");
  private static final String RECOVERY = I18N.translate(AcquireExerciseEcgAction.class, "AcquireExerciseEcgAction.Recovery.Text");
  private static final String END = I18N.translate(AcquireExerciseEcgAction.class, "AcquireExerciseEcgAction.End.Text");

  /**
   * These icon nodes are created once per class and reused by phaseChanged, so every instance of
   * this action shows the same Label objects.
   */
  private static final Label START_ICON = SchillerIconViewFactory.createGlyph(ESchillerIcon.EXERCISE_ECG);
  private static final Label WORK_ICON = SchillerIconViewFactory.createGlyph(ESchillerIcon.EXERCISE_START);
  private static final Label RECOVERY_ICON = SchillerIconViewFactory.createGlyph(ESchillerIcon.EXERCISE_RECOVERY);
  private static final Label END_ICON = SchillerIconViewFactory.createGlyph(ESchillerIcon.EXERCISE_STOP);

  private final ExerciseEcgDataController exerciseController;
  private final ExerciseRecorderModel dataModel;

  public AcquireExerciseEcgAction(final ExerciseEcgDataController exerciseController, final ExerciseRecorderModel dataModel) {
    super(KEY, START, SchillerIconViewFactory.createGlyph(ESchillerIcon.EXERCISE_ECG));

    this.exerciseController = exerciseController;
    this.dataModel = dataModel;

    getStyleClass().add("navigation-exerciseecg-action");

    // Add event handlers
    this.setEventHandler(this::next);

    // Relabelling depends on this listener, which fires only when the phase value actually
    // changes; a press that leaves the phase unchanged does not update the text through this path.
    exerciseController.getDataModel().exercisePhaseProperty().addListener((observable, oldValue, newValue) -> phaseChanged());
  }

  private void next(final ActionEvent ae) {
    switch (exerciseController.getDataModel().exercisePhaseProperty().get()) {
    // A start is refused with an error dialog when the controller reports that the patient weight
    // is required but absent. An IllegalStateException from either controller call is treated as a
    // misconfigured protocol: it is logged and shown as a protocol error dialog.
    case STOPPED: {
      try {
        if (exerciseController.checkPatientWeightNecessaryButMissing()) {
          Dialogs.showError(
              I18N.translate(AcquireExerciseEcgAction.class, "PatientWeightMissingDialog.Title"),
              I18N.translate(AcquireExerciseEcgAction.class, "PatientWeightMissingDialog.Text"),
              "PatientWeightMissingDialog");
        } else {
          exerciseController.startPre();
        }
      } catch (IllegalStateException e) {
        LOG.info("Misconfigured protocol", e);
        Dialogs.showError(
            I18N.translate(AcquireExerciseEcgAction.class, "ProtocolErrorDialog.Title"),
            I18N.translate(AcquireExerciseEcgAction.class, "ProtocolErrorDialog.Text"),
            "ProtocolErrorDialog");
      }
      break;
    }
    case PRE: {
      // Every press made in PRE locks the work item state in the recorder model, and it does so
      // before the controller advances.
      dataModel.workitemStateLockedProperty().set(true);
      exerciseController.next();
      break;
    }
    case WARMUP: {
      exerciseController.startWork();
      break;
    }
    case WORK: {
      // With the Initialize recovery type, leaving WORK takes two presses: the first, while
      // initRecovery is still false, calls initRecovery, and a later one calls startRecovery. The
      // text is set to RECOVERY here because, if initRecovery leaves the phase at WORK, the
      // listener does not fire and the button would keep showing the init-recovery text.
      if (ExerciseRecorderSettings.RECOVERY_TYPE.get() == EExerciseRecoveryType.Initialize
          && !exerciseController.getDataModel().initRecoveryProperty().get()) {
        exerciseController.initRecovery();
        this.setText(RECOVERY);
      } else {
        exerciseController.startRecovery();
      }
      break;
    }
    case RECOVERY: {
      exerciseController.stopRecording();
      break;
    }
    default:
      // A phase outside the five handled here ends the press with an exception instead of doing
      // nothing.
      throw new IllegalStateException("Unhandled exercise phase: " + exerciseController.getDataModel().exercisePhaseProperty().get());
    }
  }

  private void phaseChanged() {
    switch (exerciseController.getDataModel().exercisePhaseProperty().get()) {
    case STOPPED: {
      this.setText(START);
      this.setGraphic(START_ICON);
      break;
    }
    case PRE: {
      // From PRE, the next press leads to warmup only when the selected protocol has one;
      // otherwise the label skips straight to work. This requires protocolProperty to hold a
      // protocol whenever PRE is entered.
      this.setText(exerciseController.getDataModel().protocolProperty().get().hasWarmup() ? WARMUP : WORK);
      this.setGraphic(WORK_ICON);
      break;
    }
    case WARMUP: {
      this.setText(WORK);
      this.setGraphic(WORK_ICON);
      break;
    }
    case WORK: {
      // This mirrors the check in next so that the label matches what the next WORK press will do:
      // INIT_RECOVERY while recovery still needs initializing, RECOVERY otherwise.
      this.setText(ExerciseRecorderSettings.RECOVERY_TYPE.get() == EExerciseRecoveryType.Initialize
          && !exerciseController.getDataModel().initRecoveryProperty().get() ? INIT_RECOVERY : RECOVERY);
      this.setGraphic(RECOVERY_ICON);
      break;
    }
    case RECOVERY: {
      this.setText(END);
      this.setGraphic(END_ICON);
      break;
    }
    default:
      throw new IllegalStateException("Unhandled exercise phase: " + exerciseController.getDataModel().exercisePhaseProperty().get());
    }
  }
}
