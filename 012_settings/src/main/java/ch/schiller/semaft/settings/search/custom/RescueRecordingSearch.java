/*
 * Extends the base recording search with criteria for rescue recordings: an intervention id, a
 * device id, and two choice states for analysis and shocks. JAXB reads and writes these fields
 * directly because of FIELD access. equals and hashCode each build on the base class result, so
 * the inherited criteria count as well.
 */
package ch.schiller.semaft.settings.search.custom;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Represents custom settings to search for rescue recordings
 */
@XmlRootElement(name = "rescueRecordingSearch")
@XmlAccessorType(XmlAccessType.FIELD)
public class RescueRecordingSearch extends BaseRecordingSearch {

    private String interventionId;
    private String deviceId;
    private EChoiceState analysis;
    private EChoiceState shocks;

    public String getInterventionId() {
        return interventionId;
    }

    public void setInterventionId(String interventionId) {
        this.interventionId = interventionId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public EChoiceState getAnalysis() {
        return analysis;
    }

    public void setAnalysis(EChoiceState analysis) {
        this.analysis = analysis;
    }

    public EChoiceState getShocks() {
        return shocks;
    }

    public void setShocks(EChoiceState shocks) {
        this.shocks = shocks;
    }

    @Override
    public int hashCode() {
        // Starts from the base hash and folds in each field with multiplier 97; Objects.hashCode
        // gives 0 for a null field.
        int hash = super.hashCode();
        hash = 97 * hash + Objects.hashCode(interventionId);
        hash = 97 * hash + Objects.hashCode(deviceId);
        hash = 97 * hash + Objects.hashCode(analysis);
        hash = 97 * hash + Objects.hashCode(shocks);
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
        // Requires an exact class match, so an instance of a subclass is never equal to one of
        // this class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final RescueRecordingSearch other = (RescueRecordingSearch) obj;
        if (!Objects.equals(interventionId, other.interventionId)) {
            return false;
        }
        if (!Objects.equals(deviceId, other.deviceId)) {
            return false;
        }
        if (analysis != other.analysis) {
            return false;
        }
        if (shocks != other.shocks) {
            return false;
        }
        // Reached only when all four own fields match, and the base class then decides on the
        // inherited state.
        return super.equals(obj);
    }
}
