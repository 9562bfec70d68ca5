package ch.schiller.recording.exercise.acquire.protocols.setting;

import ch.schiller.services.settings.IXMLSetting;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

// Replacement for the missing library type ch.schiller.recording.exercise.acquire.protocols.setting.ExerciseProtocolConfig,
// written from its callers: the warm-up and ramp flags chosen per protocol key, stored as an XML setting.
@XmlRootElement(name = "protocolConfig")
@XmlAccessorType(XmlAccessType.FIELD)
public class ExerciseProtocolConfig implements IXMLSetting
{
    @XmlElement(name = "protocol")
    private List<CustomExerciseProtocol> protocols = new ArrayList<>();

    public ExerciseProtocolConfig()
    {
    }

    /** A deep copy of the given setting. */
    public ExerciseProtocolConfig(ExerciseProtocolConfig other)
    {
        other.protocols.forEach(protocol -> protocols.add(protocol.copy()));
    }

    public List<CustomExerciseProtocol> getProtocols()
    {
        return protocols;
    }

    public Optional<CustomExerciseProtocol> getProtocolByKey(String key)
    {
        return protocols.stream().filter(protocol -> Objects.equals(protocol.getKey(), key)).findFirst();
    }

    public void addProtocol(CustomExerciseProtocol protocol)
    {
        protocols.add(protocol);
    }

    public void deleteProtocolByKey(String key)
    {
        protocols.removeIf(protocol -> Objects.equals(protocol.getKey(), key));
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof ExerciseProtocolConfig && protocols.equals(((ExerciseProtocolConfig) obj).protocols);
    }

    @Override
    public int hashCode()
    {
        return protocols.hashCode();
    }
}
