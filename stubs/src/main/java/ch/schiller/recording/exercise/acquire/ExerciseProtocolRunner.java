package ch.schiller.recording.exercise.acquire;

// Replacement for the missing library type ch.schiller.recording.exercise.acquire.ExerciseProtocolRunner, written from its
// callers: advances a running test by one clock step (times, stage changes, loads, analysis), as the clock of the
// controller does once a second.
public class ExerciseProtocolRunner
{
    private final ExerciseEcgDataController controller;

    public ExerciseProtocolRunner(ExerciseEcgDataController controller)
    {
        this.controller = controller;
    }

    public void update()
    {
        if (controller.runningProperty().get())
        {
            controller.tick();
        }
    }
}
