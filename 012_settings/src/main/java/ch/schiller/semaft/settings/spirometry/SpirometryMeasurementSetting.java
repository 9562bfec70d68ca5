/*
 * JAXB-mapped value that holds, for each of four spirometry table types (FVC, SVC, MVV and the
 * measurement table), an ordered list of signals. Each list is kept in its own field and written
 * as repeated XML elements. The value is built from a map, whose lists it copies, and is read back
 * either as a fresh EnumMap or as one list at a time, always through unmodifiable views. Equality
 * and the hash code cover all four lists, so two values with the same signals in the same order
 * are equal.
 */
package ch.schiller.semaft.settings.spirometry;

import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.recording.spiro.ESpirometryTableType;
import ch.schiller.services.settings.IXMLSetting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "measurementsetting")
@XmlAccessorType(XmlAccessType.PROPERTY)
public class SpirometryMeasurementSetting implements IXMLSetting {

    /**
     * Each signal in the list becomes one FVCSignal element, in list order.
     */
    @XmlElement(name = "FVCSignal")
    private final List<ENumericSignal> fvc = new ArrayList<>();
    @XmlElement(name = "SVCSignal")
    private final List<ENumericSignal> svc = new ArrayList<>();
    @XmlElement(name = "MVVSignal")
    private final List<ENumericSignal> mvv = new ArrayList<>();
    @XmlElement(name = "MeasTableSignal")
    private final List<ENumericSignal> table = new ArrayList<>();

    /**
     * Leaves all four lists empty; JAXB needs this no-argument constructor to unmarshal.
     */
    public SpirometryMeasurementSetting() {

    }

    /**
     * Copies the elements, so later changes to the caller's lists do not reach this object; a type
     * absent from the map leaves its list empty, and a present key mapped to null makes addAll
     * throw.
     */
    public SpirometryMeasurementSetting(Map<ESpirometryTableType, List<ENumericSignal>> measurements) {
        if (measurements.containsKey(ESpirometryTableType.FVC)) {
            this.fvc.addAll(measurements.get(ESpirometryTableType.FVC));
        }
        if (measurements.containsKey(ESpirometryTableType.SVC)) {
            this.svc.addAll(measurements.get(ESpirometryTableType.SVC));
        }
        if (measurements.containsKey(ESpirometryTableType.MVV)) {
            this.mvv.addAll(measurements.get(ESpirometryTableType.MVV));
        }
        if (measurements.containsKey(ESpirometryTableType.Measurement)) {
            this.table.addAll(measurements.get(ESpirometryTableType.Measurement));
        }
    }

    /**
     * Returns a new mutable EnumMap with all four types on each call, so callers may replace
     * entries without touching this object, while the lists themselves stay read-only.
     */
    public Map<ESpirometryTableType, List<ENumericSignal>> getMeasurements() {
        Map<ESpirometryTableType, List<ENumericSignal>> measurements = new EnumMap<>(ESpirometryTableType.class);
        measurements.put(ESpirometryTableType.FVC, Collections.unmodifiableList(fvc));
        measurements.put(ESpirometryTableType.SVC, Collections.unmodifiableList(svc));
        measurements.put(ESpirometryTableType.MVV, Collections.unmodifiableList(mvv));
        measurements.put(ESpirometryTableType.Measurement, Collections.unmodifiableList(table));
        return measurements;
    }

    /**
     * Settings for the given table type.
     *
     * @param viewType Type to get the measurements.
     * @return Unmodifiable list with the settings.
     */
    public List<ENumericSignal> getMeasurements(ESpirometryTableType viewType) {
        // A null viewType makes the switch throw NullPointerException before any case runs.
        switch (viewType) {
            case FVC:
                return Collections.unmodifiableList(fvc);
            case SVC:
                return Collections.unmodifiableList(svc);
            case MVV:
                return Collections.unmodifiableList(mvv);
            case Measurement:
                return Collections.unmodifiableList(table);
            default:
                throw new IllegalArgumentException("Unknown viewtype: " + viewType);
        }
    }

    @Override
    public int hashCode() {
        // Mixes the four lists in the same order that equals compares them, so equal values get
        // equal hashes.
        int hash = 7;
        hash = 71 * hash + Objects.hashCode(this.fvc);
        hash = 71 * hash + Objects.hashCode(this.svc);
        hash = 71 * hash + Objects.hashCode(this.mvv);
        hash = 71 * hash + Objects.hashCode(this.table);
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
        // Requires the exact class, so an instance of a subclass never equals an instance of this
        // class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final SpirometryMeasurementSetting other = (SpirometryMeasurementSetting) obj;
        // List equality depends on order: the signals FVC then PEF do not equal PEF then FVC.
        if (!Objects.equals(this.fvc, other.fvc)) {
            return false;
        }
        if (!Objects.equals(this.svc, other.svc)) {
            return false;
        }
        if (!Objects.equals(this.mvv, other.mvv)) {
            return false;
        }
        if (!Objects.equals(this.table, other.table)) {
            return false;
        }
        return true;
    }

}
