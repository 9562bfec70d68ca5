package ch.schiller.recording.rescue.analyze;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.pdms.model.event.rescue.ShockEvent;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;

// Replacement for the missing library type ch.schiller.recording.rescue.analyze.CCCycleProvider, written from its
// callers: splits the events of a rescue recording into resuscitation cycles, one from each rhythm analysis of the
// defibrillator to the next, with the CPR spans, analyses and shocks in each. The compression spans with their rate
// and depth are handed in, as are the spans with the electrodes off; the shares of the cycle's CPR time within and
// outside the limits follow from them.
public final class CCCycleProvider
{
    private CCCycleProvider()
    {
    }

    /** The event list can be shown: it exists and has its end record event. */
    public static boolean isValidForView(IEventList events)
    {
        return events != null && events.getEvents(EEventType.END_RECORD).size() == 1;
    }

    public static CCIntervention createIntervention(IEventList events, ZonedDateTime recordingStart, List<CCInterval> compressions,
            List<AedInterval> disconnections)
    {
        if (!isValidForView(events))
        {
            return new CCIntervention();
        }
        final int end = events.getSingleEvent(EEventType.END_RECORD).getTimestamp();
        final List<ResuscitationInterval> resuscitation = new ArrayList<>();
        Integer cprStart = null;
        for (final Event event : events.getEvents(EEventType.CPR_START, EEventType.CPR_END))
        {
            if (event.getType() == EEventType.CPR_START)
            {
                cprStart = event.getTimestamp();
            }
            else if (cprStart != null)
            {
                resuscitation.add(new ResuscitationInterval(cprStart, event.getTimestamp()));
                cprStart = null;
            }
        }
        if (cprStart != null)
        {
            resuscitation.add(new ResuscitationInterval(cprStart, end));
        }

        final List<Event> analyses = events.getEvents(EEventType.AED_ANALYSIS);
        final List<Integer> starts = new ArrayList<>();
        starts.add(0);
        for (final Event analysis : analyses)
        {
            if (analysis.getTimestamp() > 0)
            {
                starts.add(analysis.getTimestamp());
            }
        }
        final List<CCCycle> cycles = new ArrayList<>();
        for (int i = 0; i < starts.size(); i++)
        {
            final int cycleStart = starts.get(i);
            final int cycleEnd = i + 1 < starts.size() ? starts.get(i + 1) : end;
            cycles.add(new CCCycle(i + 1, cycleStart, cycleEnd, recordingStart, events, resuscitation, compressions, disconnections));
        }
        final CCIntervention intervention = new CCIntervention(cycles, resuscitation);
        cycles.forEach(cycle -> cycle.intervention = intervention);
        return intervention;
    }

    private static int overlap(Interval a, int start, int end)
    {
        return Math.max(0, Math.min(a.getEndTime(), end) - Math.max(a.getStartTime(), start));
    }

    private static OptionalInt percent(long part, long whole)
    {
        return whole <= 0 ? OptionalInt.empty() : OptionalInt.of((int) Math.round(100.0 * part / whole));
    }

    public static final class CCCycle implements ICCCycle
    {
        private final int index;
        private final int startTime;
        private final int endTime;
        private final ZonedDateTime absoluteStartTime;
        private final AedInterval analyzeInterval;
        private final List<CCInterval> ccIntervals = new ArrayList<>();
        private final List<AedInterval> disconnected = new ArrayList<>();
        private final List<ShockEvent> shocks = new ArrayList<>();
        private final int shockAdvisedCount;
        private final int shockDeliveredCount;
        private final int analysisInterruptedCount;
        private final int resuscitationDuration;
        private CCIntervention intervention;

        CCCycle(int index, int startTime, int endTime, ZonedDateTime recordingStart, IEventList events,
                List<ResuscitationInterval> resuscitation, List<CCInterval> compressions, List<AedInterval> disconnections)
        {
            this.index = index;
            this.startTime = startTime;
            this.endTime = endTime;
            this.absoluteStartTime = recordingStart == null ? null : recordingStart.plusNanos(startTime * 1_000_000L);
            for (final CCInterval interval : compressions)
            {
                if (interval.getStartTime() >= startTime && interval.getStartTime() < endTime)
                {
                    ccIntervals.add(interval);
                }
            }
            for (final AedInterval interval : disconnections)
            {
                if (overlap(interval, startTime, endTime) > 0)
                {
                    disconnected.add(new AedInterval(Math.max(interval.getStartTime(), startTime), Math.min(interval.getEndTime(), endTime)));
                }
            }
            int delivered = 0;
            for (final Event event : events.getEvents(EEventType.SHOCK))
            {
                if (event.getTimestamp() >= startTime && event.getTimestamp() < endTime)
                {
                    delivered++;
                    if (ShockEvent.class.isInstance(event))
                    {
                        shocks.add(ShockEvent.class.cast(event));
                    }
                }
            }
            this.shockDeliveredCount = delivered;
            int advised = 0;
            Integer adviceTime = null;
            for (final Event event : events.getEvents(EEventType.AED_SHOCK_ADVISED, EEventType.AED_NO_SHOCK_ADVISED))
            {
                if (event.getTimestamp() >= startTime && event.getTimestamp() < endTime)
                {
                    advised += event.getType() == EEventType.AED_SHOCK_ADVISED ? 1 : 0;
                    adviceTime = adviceTime == null ? event.getTimestamp() : adviceTime;
                }
            }
            this.shockAdvisedCount = advised;
            final boolean analysisHere = index > 1 || events.getEvents(EEventType.AED_ANALYSIS).stream().anyMatch(e -> e.getTimestamp() == 0);
            this.analyzeInterval = analysisHere && adviceTime != null ? new AedInterval(startTime, adviceTime) : null;
            this.analysisInterruptedCount = analysisHere && adviceTime == null ? 1 : 0;
            int cpr = 0;
            for (final ResuscitationInterval interval : resuscitation)
            {
                cpr += overlap(interval, startTime, endTime);
            }
            this.resuscitationDuration = cpr;
        }

        @Override
        public int getStartTime()
        {
            return startTime;
        }

        @Override
        public int getEndTime()
        {
            return endTime;
        }

        @Override
        public int getIndex()
        {
            return index;
        }

        @Override
        public CCIntervention getCCIntervention()
        {
            return intervention;
        }

        @Override
        public ZonedDateTime getAbsoluteStartTime()
        {
            return absoluteStartTime;
        }

        @Override
        public Optional<AedInterval> getAnalyzeInterval()
        {
            return Optional.ofNullable(analyzeInterval);
        }

        @Override
        public List<AedInterval> getElectrodeDisconnectedIntervals()
        {
            return disconnected;
        }

        @Override
        public List<CCInterval> getCCIntervals()
        {
            return ccIntervals;
        }

        @Override
        public List<ShockEvent> getShockEvents()
        {
            return shocks;
        }

        @Override
        public int getShockAdvisedCount()
        {
            return shockAdvisedCount;
        }

        @Override
        public int getShockDeliveredCount()
        {
            return shockDeliveredCount;
        }

        @Override
        public int getAnalysisInterruptedCount()
        {
            return analysisInterruptedCount;
        }

        @Override
        public int getElectrodeDisconnectedDuration()
        {
            return disconnected.stream().mapToInt(Interval::getDuration).sum();
        }

        private int getCompressionDuration()
        {
            return ccIntervals.stream().mapToInt(Interval::getDuration).sum();
        }

        /** The CPR time of the cycle, or the whole cycle where it had none. */
        private int getTotalDuration()
        {
            return resuscitationDuration > 0 ? resuscitationDuration : getDuration();
        }

        /** The CPR time without compressions; without CPR, the cycle but its analysis. */
        @Override
        public int getNoCompressionDuration()
        {
            final int analysis = analyzeInterval == null || resuscitationDuration > 0 ? 0 : analyzeInterval.getDuration();
            return Math.max(0, getTotalDuration() - getCompressionDuration() - analysis);
        }

        @Override
        public int getResuscitationDuration()
        {
            return resuscitationDuration;
        }

        @Override
        public OptionalInt getCompressionFactor()
        {
            return percent(getCompressionDuration(), getTotalDuration());
        }

        @Override
        public OptionalInt getNoCompressionFactor()
        {
            return percent(getNoCompressionDuration(), getTotalDuration());
        }

        private OptionalInt weightedMean(boolean rate)
        {
            final long duration = getCompressionDuration();
            if (duration <= 0)
            {
                return OptionalInt.empty();
            }
            double sum = 0;
            for (final CCInterval interval : ccIntervals)
            {
                sum += (rate ? interval.getRate() : interval.getDepth()) * (double) interval.getDuration();
            }
            return OptionalInt.of((int) Math.round(sum / duration));
        }

        @Override
        public OptionalInt getCompressionRate()
        {
            return weightedMean(true);
        }

        @Override
        public OptionalInt getCompressionDepth()
        {
            return weightedMean(false);
        }

        private OptionalInt share(java.util.function.Predicate<CCInterval> filter)
        {
            return percent(ccIntervals.stream().filter(filter).mapToInt(Interval::getDuration).sum(), getCompressionDuration());
        }

        @Override
        public OptionalInt getCcRateTooLowFactor()
        {
            return share(i -> i.getRateLevel() < 0);
        }

        @Override
        public OptionalInt getCcRateOkFactor()
        {
            return share(i -> i.getRateLevel() == 0);
        }

        @Override
        public OptionalInt getCcRateTooHighFactor()
        {
            return share(i -> i.getRateLevel() > 0);
        }

        @Override
        public OptionalInt getCcDepthTooLowFactor()
        {
            return share(i -> i.getDepthLevel() < 0);
        }

        @Override
        public OptionalInt getCcDepthOkFactor()
        {
            return share(i -> i.getDepthLevel() == 0);
        }

        @Override
        public OptionalInt getCcDepthTooHighFactor()
        {
            return share(i -> i.getDepthLevel() > 0);
        }

        @Override
        public OptionalInt getRecoilOkFactor()
        {
            return OptionalInt.empty();
        }

        @Override
        public OptionalInt getRecoilNotOkFactor()
        {
            return OptionalInt.empty();
        }
    }
}
