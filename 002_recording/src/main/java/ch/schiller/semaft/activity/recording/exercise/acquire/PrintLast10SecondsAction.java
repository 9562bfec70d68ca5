/*
 * Provides an action that prints the last 10 seconds and logs a manual event marking the printout.
 * The inner printer limits the step map to a single step and skips printing while any of the
 * model's last-10-seconds rhythm, average or measurement values is null.
 */
package ch.schiller.semaft.activity.recording.exercise.acquire;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.IMutableEventList;
import ch.schiller.ecg.data.event.StringEvent;
import ch.schiller.ecg.fileformat.spi.model.ExerciseStep;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.TextIcon;
import ch.schiller.recording.exercise.acquire.ExerciseEcgAcquireModel;
import ch.schiller.ui.workflow.ActivityAction;

import java.util.SortedMap;

public final class PrintLast10SecondsAction extends ActivityAction {

    public static final String KEY = "PrintLast10SecondsAction";

    private final ManualExerciseStepPrinter stepPrinter;

    public PrintLast10SecondsAction(final ExerciseEcgAcquireModel acquireModel, final ExerciseRecorderModel recorderModel) {
        super(KEY, I18N.translate(PrintLast10SecondsAction.class, "PrintLast10SecondsAction.Text"), null);
        stepPrinter = new ManualExerciseStepPrinter(acquireModel, recorderModel);
        // The icon combines the print symbol with a translated "10 seconds" label.
        setGraphic(new TextIcon(I18N.translate(PrintLast10SecondsAction.class, "PrintLast10SecondsAction.10seconds.Text"), ESchillerIcon.PRINT));
        setEventHandler(event -> {
            stepPrinter.print();
            // The event is added even when print returned early. Its time is the test duration in
            // milliseconds, narrowed to int; for example, 12 minutes gives 720000.
            acquireModel.addEvent(new StringEvent(EEventType.MANUAL,
                    (int) acquireModel.testDurationProperty().get().toMillis(),
                    I18N.translate(PrintLast10SecondsAction.class, "PrintLast10SecondsAction.Printout.Text")));
        });
    }

    /**
     * Ties the generic step printer to this model and replaces the step map with a single-step
     * one.
     */
    private final class ManualExerciseStepPrinter extends ExerciseStepPrinter {

        private final ExerciseEcgAcquireModel acquireModel;

        public ManualExerciseStepPrinter(final ExerciseEcgAcquireModel acquireModel, final ExerciseRecorderModel recorderModel) {
            super(acquireModel, recorderModel);
            this.acquireModel = acquireModel;
        }

        /**
         * Builds the map with createSingleStepMap from the given model and event list, so the
         * printout covers one step.
         */
        protected SortedMap<Integer, ExerciseStep> createStepMap(final ExerciseEcgAcquireModel acquireModel, final IMutableEventList eventList) {
            return createSingleStepMap(acquireModel, eventList);
        }

        @Override
        public void print() {
            // All three values must be present. If any is still null, for example before 10
            // seconds have been acquired, nothing is printed.
            if (acquireModel.last10sRhythmProperty().get() == null || acquireModel.last10sAverageProperty().get() == null
                    || acquireModel.last10sMeasurementsProperty().get() == null) {
                return;
            }

            super.print();
        }
    }
}
