/*
 * Combines the vital, load and protocol information panes for an exercise recording into one
 * panel: vitals on top, load in the centre and protocol below it. All three share a right-column
 * minimum width equal to the widest right column among them, so their columns line up. Lifecycle
 * calls are forwarded to each child pane. On resume, the protocol pane first receives its step
 * time type binding and the selected protocol lists.
 */
package ch.schiller.semaft.activity.recording.exercise.acquire;

import ch.schiller.recording.exercise.acquire.ExerciseEcgDataController;
import ch.schiller.recording.exercise.acquire.LoadInfoPane;
import ch.schiller.recording.exercise.acquire.ProtocolInfoPane;
import ch.schiller.recording.exercise.acquire.VitalInfoPane;
import ch.schiller.semaft.settings.exerciseecg.ExerciseProtocolSettings;
import ch.schiller.semaft.settings.exerciseecg.ExerciseRecorderSettings;
import ch.schiller.ui.workflow.ILifecycleComponent;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.DoubleBinding;
import javafx.scene.layout.BorderPane;

public class ExerciseInfoPane extends BorderPane implements ILifecycleComponent {

  private final VitalInfoPane vitalInfoPane;
  private final LoadInfoPane loadInfoPane;
  private final ProtocolInfoPane protocolInfoPane;

  public ExerciseInfoPane(final ExerciseEcgDataController exerciseController) {
    getStyleClass().add("exercise-info-pane");

    vitalInfoPane = new VitalInfoPane(exerciseController);
    loadInfoPane = new LoadInfoPane(exerciseController);
    protocolInfoPane = new ProtocolInfoPane(exerciseController, true);

    setTop(vitalInfoPane);
    setCenter(new BorderPane(loadInfoPane, null, null, protocolInfoPane, null));

    // Synchronize the right column width of all panes to the largest one.
    DoubleBinding rightColWidth = Bindings.createDoubleBinding(() -> {

      double vitalInfoPaneWidth = vitalInfoPane.rightColWidthProperty().get();
      double loadInfoPaneWidth = loadInfoPane.rightColWidthProperty().get();
      double protocolInfoPaneWidth = protocolInfoPane.rightColWidthProperty().get();

      return Math.max(vitalInfoPaneWidth, Math.max(loadInfoPaneWidth, protocolInfoPaneWidth));

    }, vitalInfoPane.rightColWidthProperty(), loadInfoPane.rightColWidthProperty(), protocolInfoPane.rightColWidthProperty());

    // The binding is recomputed whenever any of the three right-column widths changes; with widths
    // of 80, 120 and 95, each pane gets a minimum of 120. Binding the minimum rather than the
    // width still lets a pane grow beyond it.
    vitalInfoPane.rightColMinWidthProperty().bind(rightColWidth);
    loadInfoPane.rightColMinWidthProperty().bind(rightColWidth);
    protocolInfoPane.rightColMinWidthProperty().bind(rightColWidth);
  }

  @Override
  public void onResume() {
    vitalInfoPane.onResume();
    loadInfoPane.onResume();

    // Setup appropriate step time type
    protocolInfoPane.stepTimeTypeProperty().bind(ExerciseRecorderSettings.STEP_TIME_TYPE);
    // Load protocols
    protocolInfoPane.setTreadmillProtocols(ExerciseProtocolSettings.getSelectedTreadmillProtocols());
    protocolInfoPane.setBikeProtocols(ExerciseProtocolSettings.getSelectedBikeProtocols());

    // The step time type is bound and the protocol lists are reloaded on every resume before this
    // call, so the protocol pane resumes with the settings that are current at that moment.
    protocolInfoPane.onResume();
  }

  @Override
  public void onPause() {
    vitalInfoPane.onPause();
    loadInfoPane.onPause();
    protocolInfoPane.onPause();
    // Unbinding after the pane's own onPause leaves the step time type at its last bound value
    // while paused, until the next resume binds it again.
    protocolInfoPane.stepTimeTypeProperty().unbind();
  }
}
