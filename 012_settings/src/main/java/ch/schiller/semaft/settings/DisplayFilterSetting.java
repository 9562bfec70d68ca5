/*
 * XML value object, bound by JAXB straight to its two fields under the root element filterConfig,
 * holding the list of enabled display filters and the default filter.
 */
package ch.schiller.semaft.settings;

import ch.schiller.ecg.pdms.model.filter.EApplicableFilter;
import ch.schiller.services.settings.IXMLSetting;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "filterConfig")
@XmlAccessorType(XmlAccessType.FIELD)
public final class DisplayFilterSetting implements IXMLSetting {

    private List<EApplicableFilter> displayFilters;
    private EApplicableFilter displayFilter;

    /**
     * Needed by JAXB, which fills the fields after construction; until then both stay null.
     */
    public DisplayFilterSetting() {

    }

    public DisplayFilterSetting(List<EApplicableFilter> displayFilters, EApplicableFilter displayFilter) {
        // Copies the list, so later changes to the caller's list, such as the pane's observable
        // list, leave this value untouched.
        this.displayFilters = new ArrayList<>(displayFilters);
        this.displayFilter = displayFilter;
    }

    public EApplicableFilter getDisplayFilter() {
        return displayFilter;
    }

    public List<EApplicableFilter> getDisplayFilters() {
        return displayFilters;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Uses the same two fields as equals, with list order included in the hash.
        hash = 53 * hash + Objects.hashCode(this.displayFilters);
        hash = 53 * hash + Objects.hashCode(this.displayFilter);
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
        final DisplayFilterSetting other = (DisplayFilterSetting) obj;
        // List equality depends on order: [A, B] and [B, A] make two unequal settings.
        if (!Objects.equals(this.displayFilters, other.displayFilters)) {
            return false;
        }
        if (this.displayFilter != other.displayFilter) {
            return false;
        }
        return true;
    }
}
