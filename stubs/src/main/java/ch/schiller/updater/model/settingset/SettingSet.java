package ch.schiller.updater.model.settingset;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

// Replacement for the missing library type ch.schiller.updater.model.settingset.SettingSet, written from its callers: a
// setting set file (XML): named sections of settings.
@XmlRootElement(name = "settingSet")
@XmlAccessorType(XmlAccessType.FIELD)
public class SettingSet
{
    @XmlAttribute
    private String name;
    @XmlElement(name = "section")
    private List<Section> sections = new ArrayList<>();

    public SettingSet()
    {
    }

    public SettingSet(final String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public List<Section> getSections()
    {
        return sections;
    }
}
