package ch.schiller.recording.rescue.analyze;

import ch.schiller.ecg.pdms.model.event.rescue.ShockEvent;

import java.time.ZonedDateTime;
import java.util.List;
import java.util.Optional;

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

    Optional<Integer> getCompressionFactor();

    Optional<Integer> getNoCompressionFactor();

    Optional<Integer> getCompressionRate();

    Optional<Integer> getCompressionDepth();

    Optional<Integer> getCcRateTooLowFactor();

    Optional<Integer> getCcRateOkFactor();

    Optional<Integer> getCcRateTooHighFactor();

    Optional<Integer> getCcDepthTooLowFactor();

    Optional<Integer> getCcDepthOkFactor();

    Optional<Integer> getCcDepthTooHighFactor();

    Optional<Integer> getRecoilOkFactor();

    Optional<Integer> getRecoilNotOkFactor();
}
