package ch.schiller.ecg.pdms.model.measurement;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.measurement.MeasurementRescue, written from its callers.
@Entity
@DiscriminatorValue("Rescue")
public class MeasurementRescue extends AbstractMeasurement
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
}
