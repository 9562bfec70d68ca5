package ch.schiller.recording.exercise.acquire.protocols.setting;

import ch.schiller.ecg.pdms.model.EExerciseType;
import ch.schiller.recording.exercise.acquire.IExerciseProtocol;
import ch.schiller.recording.exercise.acquire.protocols.ExerciseListProtocolFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

// Replacement for the missing library type ch.schiller.recording.exercise.acquire.protocols.setting.CustomExerciseProtocol,
// written from its callers: a user protocol (or the warm-up and ramp flags of any protocol) as stored in the settings.
@XmlAccessorType(XmlAccessType.FIELD)
public class CustomExerciseProtocol
{
    private String key;
    private EExerciseType type;
    private boolean warmup;
    private boolean ramp;
    private boolean useLoadWeight;
    private List<CustomExerciseProtocolStep> stepList = new ArrayList<>();

    public CustomExerciseProtocol()
    {
    }

    public CustomExerciseProtocol(String key, EExerciseType type, boolean warmup, boolean ramp, boolean useLoadWeight)
    {
        this.key = key;
        this.type = type;
        this.warmup = warmup;
        this.ramp = ramp;
        this.useLoadWeight = useLoadWeight;
    }

    /** A custom copy of the given protocol with its steps. */
    public CustomExerciseProtocol(IExerciseProtocol protocol, boolean useLoadWeight)
    {
        this(protocol.getName(), protocol.getExerciseType(), protocol.hasWarmup(), protocol.hasRamp(), useLoadWeight);
        protocol.getSteps().forEach(step -> stepList.add(step.copy()));
    }

    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public EExerciseType getType()
    {
        return type;
    }

    public boolean hasWarmup()
    {
        return warmup;
    }

    public void setWarmup(boolean warmup)
    {
        this.warmup = warmup;
    }

    public boolean hasRamp()
    {
        return ramp;
    }

    public void setHasRamp(boolean ramp)
    {
        this.ramp = ramp;
    }

    public boolean isUseLoadWeight()
    {
        return useLoadWeight;
    }

    public List<CustomExerciseProtocolStep> getStepList()
    {
        return stepList;
    }

    public IExerciseProtocol convertToExerciseProtocol(boolean hasWarmup, boolean hasRamp)
    {
        return ExerciseListProtocolFactory.createProtocol(key, type, stepList, hasWarmup, hasRamp, false);
    }

    /** A deep copy, so edits of the copy leave this one as it is. */
    public CustomExerciseProtocol copy()
    {
        final CustomExerciseProtocol copy = new CustomExerciseProtocol(key, type, warmup, ramp, useLoadWeight);
        stepList.forEach(step -> copy.stepList.add(step.copy()));
        return copy;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof CustomExerciseProtocol))
        {
            return false;
        }
        final CustomExerciseProtocol other = (CustomExerciseProtocol) obj;
        return Objects.equals(key, other.key) && type == other.type && warmup == other.warmup && ramp == other.ramp
            && useLoadWeight == other.useLoadWeight && stepList.equals(other.stepList);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(key, type, warmup, ramp, useLoadWeight, stepList);
    }
}
