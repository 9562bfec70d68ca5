package ch.schiller.recording.exercise.acquire.protocols.setting;

import ch.schiller.ecg.dataprocessor.spi.device.ELoadValueType;
import ch.schiller.ecg.dataprocessor.spi.device.LoadValue;
import ch.schiller.ecg.pdms.model.EExerciseStepType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

// Replacement for the missing library type ch.schiller.recording.exercise.acquire.protocols.setting.CustomExerciseProtocolStep,
// written from its callers: one step of a protocol, its type, duration and loads (stored as XML with the protocol).
@XmlAccessorType(XmlAccessType.FIELD)
public class CustomExerciseProtocolStep
{
    private EExerciseStepType type;
    private long durationSeconds;
    private boolean editable;
    private List<Load> loads = new ArrayList<>();

    public CustomExerciseProtocolStep()
    {
    }

    public CustomExerciseProtocolStep(EExerciseStepType type, Duration duration, boolean editable, Map<ELoadValueType, LoadValue> loadValues)
    {
        this(type, duration, editable);
        loadValues.forEach((valueType, value) -> setLoad(valueType, ((Number) value.getValue()).doubleValue()));
    }

    public CustomExerciseProtocolStep(EExerciseStepType type, Duration duration, boolean editable)
    {
        this.type = type;
        this.durationSeconds = duration.getSeconds();
        this.editable = editable;
    }

    public EExerciseStepType getType()
    {
        return type;
    }

    public boolean isWork()
    {
        return type == EExerciseStepType.Work;
    }

    public Duration getDuration()
    {
        return Duration.ofSeconds(durationSeconds);
    }

    public void setDuration(Duration duration)
    {
        this.durationSeconds = duration.getSeconds();
    }

    public boolean isEditable()
    {
        return editable;
    }

    /** The loads of this step by kind: W, W/kg, km/h or %. */
    public Map<ELoadValueType, Double> getLoads()
    {
        final Map<ELoadValueType, Double> result = new EnumMap<>(ELoadValueType.class);
        loads.forEach(load -> result.put(load.type, load.value));
        return result;
    }

    /** The load of the given kind, 0 when the step has none. */
    public double getLoad(ELoadValueType valueType)
    {
        return loads.stream().filter(load -> load.type == valueType).mapToDouble(load -> load.value).findFirst().orElse(0);
    }

    public void setLoad(ELoadValueType valueType, double value)
    {
        loads.removeIf(load -> load.type == valueType);
        final Load load = new Load();
        load.type = valueType;
        load.value = value;
        loads.add(load);
    }

    public CustomExerciseProtocolStep copy()
    {
        final CustomExerciseProtocolStep copy = new CustomExerciseProtocolStep(type, getDuration(), editable);
        loads.forEach(load -> copy.setLoad(load.type, load.value));
        return copy;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof CustomExerciseProtocolStep))
        {
            return false;
        }
        final CustomExerciseProtocolStep other = (CustomExerciseProtocolStep) obj;
        return type == other.type && durationSeconds == other.durationSeconds && editable == other.editable
            && getLoads().equals(other.getLoads());
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(type, durationSeconds, editable, getLoads());
    }

    /** One load value as stored in the XML. */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static final class Load
    {
        private ELoadValueType type;
        private double value;
    }
}
