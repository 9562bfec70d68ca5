package ch.schiller.ui.search.custom;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

// Replacement for the missing library type ch.schiller.ui.search.custom.CustomSearchList, written from its
// callers. The saved searches of one setting.
@XmlRootElement(name = "customSearches")
@XmlAccessorType(XmlAccessType.FIELD)
public class CustomSearchList
{
    @XmlElement(name = "search")
    private List<CustomSearch> customSearches = new ArrayList<>();

    public CustomSearchList()
    {
    }

    public CustomSearchList(Collection<? extends CustomSearch> searches)
    {
        customSearches.addAll(searches);
    }

    public List<CustomSearch> getCustomSearches()
    {
        return customSearches;
    }

    public void add(CustomSearch search)
    {
        customSearches.removeIf(s -> s.getId().equals(search.getId()));
        customSearches.add(search);
    }

    public void remove(CustomSearch search)
    {
        customSearches.removeIf(s -> s.getId().equals(search.getId()));
    }
}
