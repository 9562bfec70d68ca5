package ch.schiller.recording.exercise.acquire;

import ch.schiller.ecg.pdms.model.EExerciseType;
import ch.schiller.recording.exercise.acquire.protocols.setting.CustomExerciseProtocolStep;

import java.time.Duration;
import java.util.List;

// Replacement for the missing library type ch.schiller.recording.exercise.acquire.IExerciseProtocol, written from its
// callers: an exercise protocol as its ordered work and recovery steps.
public interface IExerciseProtocol
{
    String getName();

    EExerciseType getExerciseType();

    /** True for the built-in protocols, false for those the user made. */
    boolean isDefault();

    /** Whether the first work step is run as a warm-up before the protocol starts. */
    boolean hasWarmup();

    /** Whether the load rises continuously within a step instead of in stages. */
    boolean hasRamp();

    List<CustomExerciseProtocolStep> getSteps();

    /** The summed duration of the work steps. */
    default Duration getWorkDuration()
    {
        return getSteps().stream().filter(CustomExerciseProtocolStep::isWork).map(CustomExerciseProtocolStep::getDuration)
            .reduce(Duration.ZERO, Duration::plus);
    }
}
