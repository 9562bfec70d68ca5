package ch.schiller.reporting;

import ch.schiller.commons.wave.EGridColor;
import ch.schiller.commons.wave.EGridColorLightness;
import ch.schiller.commons.wave.ELineWidth;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.pdms.model.EAltitude;
import ch.schiller.ecg.pdms.model.EHeight;
import ch.schiller.ecg.pdms.model.ESpeed;
import ch.schiller.ecg.pdms.model.ETemperature;
import ch.schiller.ecg.pdms.model.EWeight;
import ch.schiller.reporting.generic.GenericReportConfig;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Set;

// Replacement for the missing library type ch.schiller.reporting.ReportConfig, written from its callers.
// The settings a report is drawn with: header fields, company, paper, curves, units and formats.
public class ReportConfig
{
    private final GenericReportConfig headerConfig;
    private final String[] companyInfo = new String[3];
    private ELineWidth lineWidth;
    private EGridColor gridColor;
    private EGridColorLightness gridColorLightness;
    private ECurveQuality curveQuality;
    private boolean trialVersion;
    private BufferedImage companyImage;
    private EPaperFormat paperFormat = EPaperFormat.A4;
    private ERhythmMode rhythmMode;
    private String qtcSignal;
    private ELeadOrder leadOrder;
    private ISignal selectedRhythm1;
    private ISignal selectedRhythm2;
    private ISignal selectedRhythm3;
    private boolean showExerciseReferenceCurve;
    private Color exerciseReferenceColor;
    private boolean showSpirometryLastCalibration;
    private boolean printInterpretationOnlyIfValidated;
    private String dateFormat = "dd.MM.yyyy";
    private String timeFormat = "HH:mm:ss";
    private EHeight heightUnit;
    private EWeight weightUnit;
    private ESpeed speedUnit;
    private ETemperature temperatureUnit;
    private EAltitude altitudeUnit;
    private String genericLabel1;
    private String genericLabel2;
    private String genericLabel3;
    private Set<EEventType> selectedEventTypes;

    public ReportConfig(GenericReportConfig headerConfig)
    {
        this.headerConfig = headerConfig;
    }

    public GenericReportConfig getHeaderConfig()
    {
        return headerConfig;
    }

    public void setCompanyInfo(String line1, String line2, String line3)
    {
        companyInfo[0] = line1;
        companyInfo[1] = line2;
        companyInfo[2] = line3;
    }

    public String[] getCompanyInfo()
    {
        return companyInfo.clone();
    }

    public void setLineWidth(ELineWidth lineWidth)
    {
        this.lineWidth = lineWidth;
    }

    public void setGridColor(EGridColor gridColor)
    {
        this.gridColor = gridColor;
    }

    public void setGridColorLightness(EGridColorLightness gridColorLightness)
    {
        this.gridColorLightness = gridColorLightness;
    }

    public void setCurveQuality(ECurveQuality curveQuality)
    {
        this.curveQuality = curveQuality;
    }

    public ECurveQuality getCurveQuality()
    {
        return curveQuality;
    }

    public void setTrialVersion(boolean trialVersion)
    {
        this.trialVersion = trialVersion;
    }

    public boolean isTrialVersion()
    {
        return trialVersion;
    }

    public void setCompanyImage(BufferedImage companyImage)
    {
        this.companyImage = companyImage;
    }

    public BufferedImage getCompanyImage()
    {
        return companyImage;
    }

    public void setPaperFormat(EPaperFormat paperFormat)
    {
        this.paperFormat = paperFormat;
    }

    public EPaperFormat getPaperFormat()
    {
        return paperFormat;
    }

    public void setRhythmMode(ERhythmMode rhythmMode)
    {
        this.rhythmMode = rhythmMode;
    }

    public void setQtcSignal(String qtcSignal)
    {
        this.qtcSignal = qtcSignal;
    }

    public void setLeadOrder(ELeadOrder leadOrder)
    {
        this.leadOrder = leadOrder;
    }

    public void setSelectedRhythm1(ISignal selectedRhythm1)
    {
        this.selectedRhythm1 = selectedRhythm1;
    }

    public void setSelectedRhythm2(ISignal selectedRhythm2)
    {
        this.selectedRhythm2 = selectedRhythm2;
    }

    public void setSelectedRhythm3(ISignal selectedRhythm3)
    {
        this.selectedRhythm3 = selectedRhythm3;
    }

    public void setShowExerciseReferenceCurve(boolean showExerciseReferenceCurve)
    {
        this.showExerciseReferenceCurve = showExerciseReferenceCurve;
    }

    public void setExerciseReferenceColor(Color exerciseReferenceColor)
    {
        this.exerciseReferenceColor = exerciseReferenceColor;
    }

    public void setShowSpirometryLastCalibration(boolean showSpirometryLastCalibration)
    {
        this.showSpirometryLastCalibration = showSpirometryLastCalibration;
    }

    public void setPrintInterpretationOnlyIfValidated(boolean printInterpretationOnlyIfValidated)
    {
        this.printInterpretationOnlyIfValidated = printInterpretationOnlyIfValidated;
    }

    public boolean isPrintInterpretationOnlyIfValidated()
    {
        return printInterpretationOnlyIfValidated;
    }

    public void setDateFormat(String dateFormat)
    {
        this.dateFormat = dateFormat;
    }

    public String getDateFormat()
    {
        return dateFormat;
    }

    public void setTimeFormat(String timeFormat)
    {
        this.timeFormat = timeFormat;
    }

    public String getTimeFormat()
    {
        return timeFormat;
    }

    public void setHeightUnit(EHeight heightUnit)
    {
        this.heightUnit = heightUnit;
    }

    public void setWeightUnit(EWeight weightUnit)
    {
        this.weightUnit = weightUnit;
    }

    public void setSpeedUnit(ESpeed speedUnit)
    {
        this.speedUnit = speedUnit;
    }

    public void setTemperatureUnit(ETemperature temperatureUnit)
    {
        this.temperatureUnit = temperatureUnit;
    }

    public void setAltitudeUnit(EAltitude altitudeUnit)
    {
        this.altitudeUnit = altitudeUnit;
    }

    public void setGenericLabel1(String genericLabel1)
    {
        this.genericLabel1 = genericLabel1;
    }

    public String getGenericLabel1()
    {
        return genericLabel1;
    }

    public void setGenericLabel2(String genericLabel2)
    {
        this.genericLabel2 = genericLabel2;
    }

    public String getGenericLabel2()
    {
        return genericLabel2;
    }

    public void setGenericLabel3(String genericLabel3)
    {
        this.genericLabel3 = genericLabel3;
    }

    public String getGenericLabel3()
    {
        return genericLabel3;
    }

    public void setSelectedEventTypes(Set<EEventType> selectedEventTypes)
    {
        this.selectedEventTypes = selectedEventTypes;
    }

    public Set<EEventType> getSelectedEventTypes()
    {
        return selectedEventTypes;
    }
}
