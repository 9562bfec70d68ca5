package ch.schiller.recording.spiro.calibration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

// Replacement for the missing library type ch.schiller.recording.spiro.calibration.CalibrationHistory, written from
// its callers. The calibrations made on this station, kept as a setting.
@XmlRootElement(name = "calibrationHistory")
@XmlAccessorType(XmlAccessType.FIELD)
public class CalibrationHistory
{
    @XmlElement(name = "calibration")
    private List<CalibrationHistoryElement> elements = new ArrayList<>();

    public CalibrationHistory()
    {
    }

    public CalibrationHistory(Collection<CalibrationHistoryElement> elements)
    {
        this.elements.addAll(elements);
    }

    public List<CalibrationHistoryElement> getElements()
    {
        return elements;
    }
}
