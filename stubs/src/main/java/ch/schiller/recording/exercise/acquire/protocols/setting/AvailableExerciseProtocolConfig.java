package ch.schiller.recording.exercise.acquire.protocols.setting;

import ch.schiller.services.settings.IXMLSetting;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

// Replacement for the missing library type ch.schiller.recording.exercise.acquire.protocols.setting.AvailableExerciseProtocolConfig,
// written from its callers: the names of the protocols selected for the recorder, in their order, stored as an XML setting.
@XmlRootElement(name = "availableProtocols")
@XmlAccessorType(XmlAccessType.FIELD)
public class AvailableExerciseProtocolConfig implements IXMLSetting
{
    @XmlElement(name = "protocol")
    private List<String> values = new ArrayList<>();

    public AvailableExerciseProtocolConfig()
    {
    }

    public AvailableExerciseProtocolConfig(List<String> values)
    {
        this.values = new ArrayList<>(values);
    }

    public List<String> getValues()
    {
        return values;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof AvailableExerciseProtocolConfig && values.equals(((AvailableExerciseProtocolConfig) obj).values);
    }

    @Override
    public int hashCode()
    {
        return values.hashCode();
    }
}
