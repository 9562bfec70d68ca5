package ch.schiller.updater.model.settingset;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

// Replacement for the missing library type ch.schiller.updater.model.settingset.Setting, written from its callers: one
// setting of a setting set file, by key name, with its value as text.
@XmlAccessorType(XmlAccessType.FIELD)
public class Setting
{
    @XmlAttribute(required = true)
    private String name;
    @XmlValue
    private String value;

    public Setting()
    {
    }

    public Setting(final String name, final String value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }
}
