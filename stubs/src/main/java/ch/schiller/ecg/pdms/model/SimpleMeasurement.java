package ch.schiller.ecg.pdms.model;

import ch.schiller.ecg.pdms.model.measurement.MeasurementRescue;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.SimpleMeasurement, written from its callers.
public class SimpleMeasurement
{
    private Integer durationIntervention;

    private Integer durationAedAnalysis;

    private Integer numberOfAedAnalyses;

    private Integer numberOfAdvisedShocks;

    private Integer numberOfDeliveredShocks;

    private Integer numberOfInterruptedAnalyses;

    private Integer overallChestCompressionTime;

    private Integer ratioChestCompressionTime;

    private Integer overallHandsOffTime;

    private Integer ratioHandsOffTime;

    public Integer getDurationIntervention()
    {
        return durationIntervention;
    }

    public void setDurationIntervention(final Integer durationIntervention)
    {
        this.durationIntervention = durationIntervention;
    }

    public Integer getDurationAedAnalysis()
    {
        return durationAedAnalysis;
    }

    public void setDurationAedAnalysis(final Integer durationAedAnalysis)
    {
        this.durationAedAnalysis = durationAedAnalysis;
    }

    public Integer getNumberOfAedAnalyses()
    {
        return numberOfAedAnalyses;
    }

    public void setNumberOfAedAnalyses(final Integer numberOfAedAnalyses)
    {
        this.numberOfAedAnalyses = numberOfAedAnalyses;
    }

    public Integer getNumberOfAdvisedShocks()
    {
        return numberOfAdvisedShocks;
    }

    public void setNumberOfAdvisedShocks(final Integer numberOfAdvisedShocks)
    {
        this.numberOfAdvisedShocks = numberOfAdvisedShocks;
    }

    public Integer getNumberOfDeliveredShocks()
    {
        return numberOfDeliveredShocks;
    }

    public void setNumberOfDeliveredShocks(final Integer numberOfDeliveredShocks)
    {
        this.numberOfDeliveredShocks = numberOfDeliveredShocks;
    }

    public Integer getNumberOfInterruptedAnalyses()
    {
        return numberOfInterruptedAnalyses;
    }

    public void setNumberOfInterruptedAnalyses(final Integer numberOfInterruptedAnalyses)
    {
        this.numberOfInterruptedAnalyses = numberOfInterruptedAnalyses;
    }

    public Integer getOverallChestCompressionTime()
    {
        return overallChestCompressionTime;
    }

    public void setOverallChestCompressionTime(final Integer overallChestCompressionTime)
    {
        this.overallChestCompressionTime = overallChestCompressionTime;
    }

    public Integer getRatioChestCompressionTime()
    {
        return ratioChestCompressionTime;
    }

    public void setRatioChestCompressionTime(final Integer ratioChestCompressionTime)
    {
        this.ratioChestCompressionTime = ratioChestCompressionTime;
    }

    public Integer getOverallHandsOffTime()
    {
        return overallHandsOffTime;
    }

    public void setOverallHandsOffTime(final Integer overallHandsOffTime)
    {
        this.overallHandsOffTime = overallHandsOffTime;
    }

    public Integer getRatioHandsOffTime()
    {
        return ratioHandsOffTime;
    }

    public void setRatioHandsOffTime(final Integer ratioHandsOffTime)
    {
        this.ratioHandsOffTime = ratioHandsOffTime;
    }

    public SimpleMeasurement()
    {
    }

    public SimpleMeasurement(final MeasurementRescue m)
    {
        durationIntervention = m.getDurationIntervention();
        durationAedAnalysis = m.getDurationAedAnalysis();
        numberOfAedAnalyses = m.getNumberOfAedAnalyses();
        numberOfAdvisedShocks = m.getNumberOfAdvisedShocks();
        numberOfDeliveredShocks = m.getNumberOfDeliveredShocks();
        numberOfInterruptedAnalyses = m.getNumberOfInterruptedAnalyses();
        overallChestCompressionTime = m.getOverallChestCompressionTime();
        ratioChestCompressionTime = m.getRatioChestCompressionTime();
        overallHandsOffTime = m.getOverallHandsOffTime();
        ratioHandsOffTime = m.getRatioHandsOffTime();
    }
}
