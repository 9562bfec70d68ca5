package ch.schiller.recording.rescue.analyze;

import ch.schiller.ecg.pdms.model.event.rescue.ShockEvent;

import java.time.ZonedDateTime;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;

// Replacement for the missing library type ch.schiller.recording.rescue.analyze.ICCCycle, written from its callers:
// one resuscitation cycle (from one rhythm analysis of the defibrillator to the next) with its compressions, pauses,
// shocks and the shares of compressions within and outside the rate and depth limits (percent).
public interface ICCCycle extends Interval
{
    int getIndex();

    CCIntervention getCCIntervention();

    ZonedDateTime getAbsoluteStartTime();

    Optional<AedInterval> getAnalyzeInterval();

    List<AedInterval> getElectrodeDisconnectedIntervals();

    List<CCInterval> getCCIntervals();

    List<ShockEvent> getShockEvents();

    int getShockAdvisedCount();

    int getShockDeliveredCount();

    int getAnalysisInterruptedCount();

    int getElectrodeDisconnectedDuration();

    int getNoCompressionDuration();

    int getResuscitationDuration();

    OptionalInt getCompressionFactor();

    OptionalInt getNoCompressionFactor();

    OptionalInt getCompressionRate();

    OptionalInt getCompressionDepth();

    OptionalInt getCcRateTooLowFactor();

    OptionalInt getCcRateOkFactor();

    OptionalInt getCcRateTooHighFactor();

    OptionalInt getCcDepthTooLowFactor();

    OptionalInt getCcDepthOkFactor();

    OptionalInt getCcDepthTooHighFactor();

    OptionalInt getRecoilOkFactor();

    OptionalInt getRecoilNotOkFactor();
}
