package ch.schiller.recording.exercise.acquire.protocols;

import ch.schiller.ecg.dataprocessor.spi.device.ELoadValueType;
import ch.schiller.ecg.pdms.model.EExerciseStepType;
import ch.schiller.ecg.pdms.model.EExerciseType;
import ch.schiller.recording.exercise.acquire.EBikeProtocol;
import ch.schiller.recording.exercise.acquire.ETreadmillProtocol;
import ch.schiller.recording.exercise.acquire.IExerciseProtocol;
import ch.schiller.recording.exercise.acquire.protocols.setting.CustomExerciseProtocolStep;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

// Replacement for the missing library type ch.schiller.recording.exercise.acquire.protocols.ExerciseListProtocolFactory,
// written from its callers: builds protocols as lists of steps from the built-in tables or from stored steps.
public final class ExerciseListProtocolFactory
{
    /** Bicycle protocols rise stage by stage up to this load. */
    private static final int MAX_BIKE_LOAD = 500;
    private static final Duration RECOVERY_DURATION = Duration.ofMinutes(6);

    private ExerciseListProtocolFactory()
    {
    }

    public static IExerciseProtocol createProtocol(EBikeProtocol protocol, boolean hasWarmup, boolean hasRamp)
    {
        final List<CustomExerciseProtocolStep> steps = new ArrayList<>();
        for (int load = protocol.getStartLoad(); load <= MAX_BIKE_LOAD; load += protocol.getIncrement())
        {
            final CustomExerciseProtocolStep step = new CustomExerciseProtocolStep(EExerciseStepType.Work,
                Duration.ofMinutes(protocol.getStageMinutes()), false);
            step.setLoad(ELoadValueType.WATT, load);
            steps.add(step);
        }
        final CustomExerciseProtocolStep recovery = new CustomExerciseProtocolStep(EExerciseStepType.Recover, RECOVERY_DURATION, false);
        recovery.setLoad(ELoadValueType.WATT, protocol.getRecoveryLoad());
        steps.add(recovery);
        return createProtocol(protocol.getName(), EExerciseType.Bicycle, steps, hasWarmup, hasRamp, true);
    }

    public static IExerciseProtocol createProtocol(ETreadmillProtocol protocol, boolean hasWarmup, boolean hasRamp)
    {
        final List<CustomExerciseProtocolStep> steps = new ArrayList<>();
        for (double[] stage : protocol.getStages())
        {
            final CustomExerciseProtocolStep step = new CustomExerciseProtocolStep(EExerciseStepType.Work,
                Duration.ofMinutes(protocol.getStageMinutes()), false);
            step.setLoad(ELoadValueType.SPEED, stage[0]);
            step.setLoad(ELoadValueType.ELEVATION, stage[1]);
            steps.add(step);
        }
        final CustomExerciseProtocolStep recovery = new CustomExerciseProtocolStep(EExerciseStepType.Recover, RECOVERY_DURATION, false);
        recovery.setLoad(ELoadValueType.SPEED, ETreadmillProtocol.RECOVERY[0]);
        recovery.setLoad(ELoadValueType.ELEVATION, ETreadmillProtocol.RECOVERY[1]);
        steps.add(recovery);
        return createProtocol(protocol.getName(), EExerciseType.Treadmill, steps, hasWarmup, hasRamp, true);
    }

    public static IExerciseProtocol createProtocol(String name, EExerciseType type, List<CustomExerciseProtocolStep> steps,
        boolean hasWarmup, boolean hasRamp, boolean isDefault)
    {
        final List<CustomExerciseProtocolStep> copies = new ArrayList<>();
        steps.forEach(step -> copies.add(step.copy()));
        return new ListProtocol(name, type, List.copyOf(copies), hasWarmup, hasRamp, isDefault);
    }

    private static final class ListProtocol implements IExerciseProtocol
    {
        private final String name;
        private final EExerciseType type;
        private final List<CustomExerciseProtocolStep> steps;
        private final boolean warmup;
        private final boolean ramp;
        private final boolean isDefault;

        ListProtocol(String name, EExerciseType type, List<CustomExerciseProtocolStep> steps, boolean warmup, boolean ramp,
            boolean isDefault)
        {
            this.name = name;
            this.type = type;
            this.steps = steps;
            this.warmup = warmup;
            this.ramp = ramp;
            this.isDefault = isDefault;
        }

        @Override
        public String getName()
        {
            return name;
        }

        @Override
        public EExerciseType getExerciseType()
        {
            return type;
        }

        @Override
        public boolean isDefault()
        {
            return isDefault;
        }

        @Override
        public boolean hasWarmup()
        {
            return warmup;
        }

        @Override
        public boolean hasRamp()
        {
            return ramp;
        }

        @Override
        public List<CustomExerciseProtocolStep> getSteps()
        {
            return steps;
        }

        @Override
        public String toString()
        {
            return name;
        }
    }
}
