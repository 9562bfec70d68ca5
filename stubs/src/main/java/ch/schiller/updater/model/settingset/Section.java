package ch.schiller.updater.model.settingset;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

// Replacement for the missing library type ch.schiller.updater.model.settingset.Section, written from its callers: the
// settings of one settings provider in a setting set file.
@XmlAccessorType(XmlAccessType.FIELD)
public class Section
{
    @XmlAttribute
    private String name;
    @XmlElement(name = "setting")
    private List<Setting> settings = new ArrayList<>();

    public Section()
    {
    }

    public Section(final String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public List<Setting> getSettings()
    {
        return settings;
    }
}
