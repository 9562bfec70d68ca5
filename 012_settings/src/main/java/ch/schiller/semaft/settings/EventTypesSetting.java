/*
 * XML-bound set of event type names, read and written by JAXB through its getters and setters.
 * Names are kept as strings, so a name that EEventType does not know stays in the set;
 * getEnumTypes converts on read and skips such names, logging each at info level.
 */
package ch.schiller.semaft.settings;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.services.settings.IXMLSetting;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@XmlRootElement(name = "EventTypesSetting")
@XmlAccessorType(XmlAccessType.PROPERTY)
public final class EventTypesSetting implements IXMLSetting {
    private static final Logger LOG = LoggerFactory.getLogger(EventTypesSetting.class);

    /**
     * Final: both setters replace the contents of this one set rather than the set itself.
     */
    private final Set<String> types = new HashSet<>();

    public void setTypes(Set<String> types) {
        this.types.clear();
        this.types.addAll(types);
    }

    public void setEnumTypes(Collection<EEventType> types) {
        this.types.clear();

        for (EEventType type : types) {
            this.types.add(type.name());
        }
    }

    public Set<EEventType> getEnumTypes() {
        // A fresh EnumSet on each call, iterating in enum declaration order; changing it does not
        // touch the stored names.
        Set<EEventType> enumTypes = EnumSet.noneOf(EEventType.class);

        for (String type : types) {
            try {
                EEventType enumType = EEventType.valueOf(type);

                enumTypes.add(enumType);
            } catch (IllegalArgumentException e) {
                // An unknown name is skipped but not removed, so it is kept and stored again if
                // this object is saved.
                LOG.info("Unknown enum value: {}", type, e);
            }
        }

        return enumTypes;
    }

    /**
     * Returns the internal set itself, not a copy.
     */
    public Set<String> getTypes() {
        return types;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // Equality depends only on the set of names, so their order never matters.
        hash = 29 * hash + Objects.hashCode(this.types);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final EventTypesSetting other = (EventTypesSetting) obj;
        return Objects.equals(this.types, other.types);
    }
}
