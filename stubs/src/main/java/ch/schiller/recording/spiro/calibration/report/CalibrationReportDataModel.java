package ch.schiller.recording.spiro.calibration.report;

import ch.schiller.deviceinfo.IDeviceInfo;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.recording.spiro.calibration.CalibrationHistoryElement;
import ch.schiller.reporting.IReportDataModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

// Replacement for the missing library type ch.schiller.recording.spiro.calibration.report.CalibrationReportDataModel,
// written from its callers. The data of a calibration report: one run with its flow samples, or a history of runs,
// and the station. A calibration belongs to no recording.
public class CalibrationReportDataModel implements IReportDataModel
{
    private final List<CalibrationHistoryElement> elements;
    private final double[] flowData;
    private final IDeviceInfo deviceInfo;

    public CalibrationReportDataModel(Collection<CalibrationHistoryElement> elements, IDeviceInfo deviceInfo)
    {
        this.elements = new ArrayList<>(elements);
        this.elements.sort(Comparator.comparing(CalibrationHistoryElement::getDateTime,
                                                Comparator.nullsLast(Comparator.reverseOrder())));
        this.flowData = new double[0];
        this.deviceInfo = deviceInfo;
    }

    public CalibrationReportDataModel(CalibrationHistoryElement element, double[] flowData, IDeviceInfo deviceInfo)
    {
        this.elements = List.of(element);
        this.flowData = flowData == null ? new double[0] : flowData.clone();
        this.deviceInfo = deviceInfo;
    }

    public List<CalibrationHistoryElement> getElements()
    {
        return elements;
    }

    public double[] getFlowData()
    {
        return flowData.clone();
    }

    public IDeviceInfo getDeviceInfo()
    {
        return deviceInfo;
    }

    @Override
    public Recording getRecording()
    {
        return null;
    }

    @Override
    public ELeadConfiguration getLeadConfiguration()
    {
        return Enum.valueOf(ELeadConfiguration.class, "UNDEFINED");
    }
}
