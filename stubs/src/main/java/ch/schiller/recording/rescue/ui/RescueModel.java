package ch.schiller.recording.rescue.ui;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.dataprocessor.filter.combined.CombinedApplicationFilter;
import ch.schiller.ecg.fileformat.spi.model.RescueData;
import ch.schiller.ecg.pdms.model.*;
import ch.schiller.ecg.pdms.model.filter.EApplicableFilter;
import ch.schiller.recording.model.AbstractPatientVisitRecordingModel;
import ch.schiller.recording.rescue.SupportedRescueEvents;
import ch.schiller.recording.rescue.analyze.AedInterval;
import ch.schiller.recording.rescue.analyze.CCCycleAnalyzer;
import ch.schiller.recording.rescue.analyze.CCCycleProvider;
import ch.schiller.recording.rescue.analyze.CCIntervention;
import ch.schiller.recording.rescue.analyze.CCInterval;
import ch.schiller.recording.rescue.analyze.ICCCycle;
import ch.schiller.recording.rescue.analyze.Interval;
import ch.schiller.recording.rescue.analyze.ResuscitationInterval;
import ch.schiller.ui.settings.EImpedanceAmplitude;
import ch.schiller.ui.settings.EWaveWidgetAmplitude;
import ch.schiller.ui.settings.EWaveWidgetSpeed;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.*;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

// Replacement for the missing library type ch.schiller.recording.rescue.ui.RescueModel, written from its callers:
// patient, visit and recording delegated to their sub-models, plus the rescue recording itself; the resuscitation
// cycles and their times, shares and counts are computed from the events and the compressions and electrodes-off spans
// in the impedance curve whenever they or the limits change.
public class RescueModel extends AbstractPatientVisitRecordingModel implements IRescueModel
{
    private final ObjectProperty<ELeadConfiguration> leadConfig = new SimpleObjectProperty<>();
    private final ObjectProperty<EPowerlineFilter> powerlineFilter = new SimpleObjectProperty<>();
    private final ObjectProperty<EWaveWidgetAmplitude> rhythmAmplitude = new SimpleObjectProperty<>();
    private final ObjectProperty<ISignal> rhythmLead = new SimpleObjectProperty<>();
    private final ObjectProperty<EImpedanceAmplitude> impedanceAmplitude = new SimpleObjectProperty<>();
    private final ObjectProperty<EWaveWidgetSpeed> speed = new SimpleObjectProperty<>();
    private final IntegerProperty lowerCcRateThreshold = new SimpleIntegerProperty();
    private final IntegerProperty higherCcRateThreshold = new SimpleIntegerProperty();
    private final IntegerProperty lowerDepthThreshold = new SimpleIntegerProperty();
    private final IntegerProperty higherDepthThreshold = new SimpleIntegerProperty();
    private final ObservableList<IImmutableSampleList2D> trendDataLists = FXCollections.observableArrayList();
    private final ObservableList<ISignal> trendSignals = FXCollections.observableArrayList();
    private final ReadOnlyObjectWrapper<IImmutableSampleList2D> rhythmSampleData = new ReadOnlyObjectWrapper<>();
    private final ReadOnlyObjectWrapper<IImmutableSampleList2D> filteredRhythmSampleData = new ReadOnlyObjectWrapper<>();
    private final ReadOnlyObjectWrapper<IImmutableSampleList2D> defiSampleData = new ReadOnlyObjectWrapper<>();
    private final ReadOnlyObjectWrapper<IImmutableSampleList2D> impedanceSampleData = new ReadOnlyObjectWrapper<>();
    private final ObjectProperty<EApplicableFilter> displayFilter = new SimpleObjectProperty<>();
    private final ReadOnlyBooleanWrapper filtering = new ReadOnlyBooleanWrapper();
    private final BooleanBinding rhythmSampleDataFiltered = Bindings.createBooleanBinding(
            () -> displayFilter.get() != null && filteredRhythmSampleData.get() != null, displayFilter, filteredRhythmSampleData);
    private final ReadOnlyObjectWrapper<CCIntervention> ccIntervention = new ReadOnlyObjectWrapper<>(new CCIntervention());
    private final ReadOnlyObjectWrapper<Duration> recordingDuration = new ReadOnlyObjectWrapper<>(Duration.ZERO);
    private final ObjectProperty<Event> selectedEvent = new SimpleObjectProperty<>();
    private final ObjectProperty<IEventList> latestEventList = new SimpleObjectProperty<>();
    private final ObjectProperty<IEventList> originalEventList = new SimpleObjectProperty<>();
    private final ObservableList<EEventType> defaultEventTypes = FXCollections.observableArrayList(SupportedRescueEvents.DEFAULT_EVENTS);
    private final ObservableList<EEventType> selectedEventTypes = FXCollections.observableArrayList();
    private final ObjectProperty<Predicate<? super Event>> eventFilter = new SimpleObjectProperty<>(
            event -> selectedEventTypes.contains(event.getType()));
    private final ReadOnlyObjectWrapper<Duration> compressionDuration = new ReadOnlyObjectWrapper<>(Duration.ZERO);
    private final ReadOnlyObjectWrapper<Duration> noCompressionDuration = new ReadOnlyObjectWrapper<>(Duration.ZERO);
    private final ReadOnlyDoubleWrapper compressionFactor = new ReadOnlyDoubleWrapper();
    private final ReadOnlyDoubleWrapper noCompressionFactor = new ReadOnlyDoubleWrapper();
    private final ReadOnlyDoubleWrapper analysisFactor = new ReadOnlyDoubleWrapper();
    private final ReadOnlyDoubleWrapper electrodeDisconnectedFactor = new ReadOnlyDoubleWrapper();
    private final ReadOnlyObjectWrapper<Duration> adequateCompressionDuration = new ReadOnlyObjectWrapper<>(Duration.ZERO);
    private final ReadOnlyObjectWrapper<Duration> inaccurateCompressionDuration = new ReadOnlyObjectWrapper<>(Duration.ZERO);
    private final ReadOnlyObjectWrapper<Duration> badCompressionDuration = new ReadOnlyObjectWrapper<>(Duration.ZERO);
    private final ReadOnlyObjectWrapper<Duration> analysisDuration = new ReadOnlyObjectWrapper<>(Duration.ZERO);
    private final ReadOnlyObjectWrapper<Duration> resuscitationDuration = new ReadOnlyObjectWrapper<>(Duration.ZERO);
    private final ReadOnlyObjectWrapper<Duration> electrodeDisconnectedDuration = new ReadOnlyObjectWrapper<>(Duration.ZERO);
    private final ReadOnlyObjectWrapper<ZonedDateTime> aedStartTime = new ReadOnlyObjectWrapper<>();
    private final ReadOnlyIntegerWrapper shockAdvisedCount = new ReadOnlyIntegerWrapper();
    private final ReadOnlyIntegerWrapper shockDeliveredCount = new ReadOnlyIntegerWrapper();
    private final ReadOnlyIntegerWrapper interruptedAnalysisCount = new ReadOnlyIntegerWrapper();
    private final ReadOnlyIntegerWrapper compressionDepth = new ReadOnlyIntegerWrapper();
    private final ReadOnlyIntegerWrapper compressionRate = new ReadOnlyIntegerWrapper();
    private final BooleanBinding eventsDirty = Bindings.createBooleanBinding(
            () -> latestEventList.get() != originalEventList.get(), latestEventList, originalEventList);

    /** The smallest compression taken, mm; the impedance rise of a millimetre, ohm; the longest pause within a span, ms. */
    private static final int MIN_DEPTH_MM = 5;
    private static final double OHM_PER_MM = 0.01;
    private static final int MAX_PAUSE_MS = 2000;

    public RescueModel()
    {
        rhythmSampleData.addListener((obs, oldValue, newValue) -> refilter());
        powerlineFilter.addListener((obs, oldValue, newValue) -> refilter());
        displayFilter.addListener((obs, oldValue, newValue) -> refilter());
        latestEventList.addListener((obs, oldValue, newValue) -> analyze());
        recordingStartTimeProperty().addListener((obs, oldValue, newValue) -> analyze());
        lowerCcRateThreshold.addListener((obs, oldValue, newValue) -> analyze());
        higherCcRateThreshold.addListener((obs, oldValue, newValue) -> analyze());
        lowerDepthThreshold.addListener((obs, oldValue, newValue) -> analyze());
        higherDepthThreshold.addListener((obs, oldValue, newValue) -> analyze());
    }

    /** Filters the rhythm with the powerline filter and the display filter chosen. */
    private void refilter()
    {
        filtering.set(true);
        try
        {
            filteredRhythmSampleData.set(displayFilter.get() == null ? rhythmSampleData.get()
                    : new CombinedApplicationFilter().process(rhythmSampleData.get(), null, powerlineFilter.get(), displayFilter.get()));
        }
        finally
        {
            filtering.set(false);
        }
    }

    /**
     * The compressions in the impedance curve within the CPR spans: each rise of the curve by at least
     * MIN_DEPTH_MM from its last low and fall by as much again is one compression; compressions at most
     * MAX_PAUSE_MS apart form one span, its rate from their count, its depth from their mean rise. The
     * pads measure no depth; it is taken from the rise at OHM_PER_MM.
     */
    private List<CCInterval> compressions(final List<ResuscitationInterval> cprSpans)
    {
        final IImmutableSampleList2D impedance = impedanceSampleData.get();
        final List<CCInterval> spans = new ArrayList<>();
        if (impedance == null)
        {
            return spans;
        }
        final SamplingFrequency frequency = impedance.getMetaData().getSamplingFrequency();
        final double ohm = impedance.getMetaData().getResolution(0).getValue();
        for (final ResuscitationInterval cpr : cprSpans)
        {
            final List<int[]> found = new ArrayList<>();
            double low = Double.MAX_VALUE;
            double high = 0;
            int peak = -1;
            final long to = Math.min(impedance.getSampleCount(), frequency.getSamplesForMilliseconds(cpr.getEndTime()));
            for (int i = (int) frequency.getSamplesForMilliseconds(cpr.getStartTime()); i < to; i++)
            {
                if (impedance.getValue(0, i) == ISampleList.INVALID_VALUE || EMarker.LEAD_OFF.isSetIn(impedance.getFlags(i)))
                {
                    // no value while the pads are off: the search starts again after it, as at the start of the span
                    low = Double.MAX_VALUE;
                    peak = -1;
                    continue;
                }
                final double value = impedance.getValue(0, i) * ohm;
                low = peak < 0 ? Math.min(low, value) : low;
                if (peak < 0 ? value - low >= MIN_DEPTH_MM * OHM_PER_MM : value > high)
                {
                    peak = i;
                    high = value;
                }
                else if (peak >= 0 && high - value >= MIN_DEPTH_MM * OHM_PER_MM)
                {
                    found.add(new int[] {(int) frequency.getMillisecondsForSamples(peak), (int) Math.round((high - low) / OHM_PER_MM)});
                    peak = -1;
                    low = value;
                }
            }
            for (int first = 0, last = 0; first < found.size(); first = ++last)
            {
                int depth = found.get(first)[1];
                while (last + 1 < found.size() && found.get(last + 1)[0] - found.get(last)[0] <= MAX_PAUSE_MS)
                {
                    depth += found.get(++last)[1];
                }
                if (last > first)
                {
                    final int start = found.get(first)[0];
                    final int period = (found.get(last)[0] - start) / (last - first);
                    spans.add(new CCInterval(start, Math.min(cpr.getEndTime(), found.get(last)[0] + period), 60000 / period,
                            depth / (last - first + 1), lowerCcRateThreshold.get(), higherCcRateThreshold.get(),
                            lowerDepthThreshold.get(), higherDepthThreshold.get()));
                }
            }
        }
        return spans;
    }

    /** The spans in which the impedance curve has no valid value or is marked lead off: the pads were disconnected. */
    private List<AedInterval> disconnections()
    {
        final IImmutableSampleList2D impedance = impedanceSampleData.get();
        final List<AedInterval> spans = new ArrayList<>();
        if (impedance == null)
        {
            return spans;
        }
        final SamplingFrequency frequency = impedance.getMetaData().getSamplingFrequency();
        for (int i = 0, start = -1; i <= impedance.getSampleCount(); i++)
        {
            final boolean off = i < impedance.getSampleCount()
                    && (impedance.getValue(0, i) == ISampleList.INVALID_VALUE || EMarker.LEAD_OFF.isSetIn(impedance.getFlags(i)));
            if (off && start < 0)
            {
                start = i;
            }
            else if (!off && start >= 0)
            {
                spans.add(new AedInterval((int) frequency.getMillisecondsForSamples(start), (int) frequency.getMillisecondsForSamples(i)));
                start = -1;
            }
        }
        return spans;
    }

    /** Splits the events into resuscitation cycles and sums their times, shares and counts. */
    private void analyze()
    {
        final IEventList events = latestEventList.get();
        final CCIntervention intervention = CCCycleProvider.createIntervention(events, recordingStartTimeProperty().get(), compressions(
                CCCycleProvider.createIntervention(events, null, Collections.emptyList(), Collections.emptyList()).getResuscitationIntervals()),
                disconnections());
        final Event end = events == null ? null : events.getSingleEvent(EEventType.END_RECORD);
        final long total = end == null ? 0 : end.getTimestamp();
        long compression = 0;
        long noCompression = 0;
        long analysis = 0;
        long resuscitation = 0;
        long disconnected = 0;
        int advised = 0;
        int delivered = 0;
        int interrupted = 0;
        double rateSum = 0;
        double depthSum = 0;
        for (final ICCCycle cycle : intervention.getCCCycles())
        {
            for (final CCInterval interval : cycle.getCCIntervals())
            {
                compression += interval.getDuration();
                rateSum += interval.getRate() * (double) interval.getDuration();
                depthSum += interval.getDepth() * (double) interval.getDuration();
            }
            // a cycle without CPR in a record with CPR adds no time to the shares of the CPR time
            noCompression += cycle.getResuscitationDuration() > 0 || intervention.getResuscitationIntervals().isEmpty()
                    ? cycle.getNoCompressionDuration() : 0;
            analysis += cycle.getAnalyzeInterval().map(Interval::getDuration).orElse(0);
            resuscitation += cycle.getResuscitationDuration();
            disconnected += cycle.getElectrodeDisconnectedDuration();
            advised += cycle.getShockAdvisedCount();
            delivered += cycle.getShockDeliveredCount();
            interrupted += cycle.getAnalysisInterruptedCount();
        }
        final CCCycleAnalyzer analyzer = new CCCycleAnalyzer();
        analyzer.analyze(intervention);
        recordingDuration.set(Duration.ofMillis(total));
        compressionDuration.set(Duration.ofMillis(compression));
        noCompressionDuration.set(Duration.ofMillis(noCompression));
        analysisDuration.set(Duration.ofMillis(analysis));
        resuscitationDuration.set(Duration.ofMillis(resuscitation));
        electrodeDisconnectedDuration.set(Duration.ofMillis(disconnected));
        // shares of the CPR time, or of the recording where there was none, as the analyser's total
        final long whole = resuscitation > 0 ? resuscitation : total;
        compressionFactor.set(whole > 0 ? (double) compression / whole : 0);
        noCompressionFactor.set(whole > 0 ? (double) noCompression / whole : 0);
        analysisFactor.set(whole > 0 ? (double) analysis / whole : 0);
        electrodeDisconnectedFactor.set(whole > 0 ? (double) disconnected / whole : 0);
        adequateCompressionDuration.set(analyzer.getAdequateCompressionDuration());
        inaccurateCompressionDuration.set(analyzer.getInaccurateCompressionDuration());
        badCompressionDuration.set(analyzer.getBadCompressionDuration());
        shockAdvisedCount.set(advised);
        shockDeliveredCount.set(delivered);
        interruptedAnalysisCount.set(interrupted);
        compressionRate.set(compression > 0 ? (int) Math.round(rateSum / compression) : 0);
        compressionDepth.set(compression > 0 ? (int) Math.round(depthSum / compression) : 0);
        aedStartTime.set(recordingStartTimeProperty().get());
        ccIntervention.set(intervention);
    }

    @Override
    public ObjectProperty<ELeadConfiguration> leadConfigProperty()
    {
        return leadConfig;
    }

    @Override
    public ObjectProperty<EPowerlineFilter> powerlineFilterProperty()
    {
        return powerlineFilter;
    }

    @Override
    public ObjectProperty<EWaveWidgetAmplitude> rhythmAmplitudeProperty()
    {
        return rhythmAmplitude;
    }

    @Override
    public ObjectProperty<ISignal> rhythmLeadProperty()
    {
        return rhythmLead;
    }

    @Override
    public ObjectProperty<EImpedanceAmplitude> impedanceAmplitudeProperty()
    {
        return impedanceAmplitude;
    }

    @Override
    public ObjectProperty<EWaveWidgetSpeed> speedProperty()
    {
        return speed;
    }

    @Override
    public IntegerProperty lowerCcRateThresholdProperty()
    {
        return lowerCcRateThreshold;
    }

    @Override
    public IntegerProperty higherCcRateThresholdProperty()
    {
        return higherCcRateThreshold;
    }

    @Override
    public IntegerProperty lowerDepthThresholdProperty()
    {
        return lowerDepthThreshold;
    }

    @Override
    public IntegerProperty higherDepthThresholdProperty()
    {
        return higherDepthThreshold;
    }

    @Override
    public ObservableList<IImmutableSampleList2D> getTrendDataLists()
    {
        return trendDataLists;
    }

    @Override
    public ObservableList<ISignal> getTrendSignals()
    {
        return trendSignals;
    }

    @Override
    public BooleanBinding rhythmSampleDataFilteredBinding()
    {
        return rhythmSampleDataFiltered;
    }

    @Override
    public ReadOnlyObjectProperty<IImmutableSampleList2D> filteredRhythmSampleDataProperty()
    {
        return filteredRhythmSampleData.getReadOnlyProperty();
    }

    @Override
    public ReadOnlyObjectProperty<IImmutableSampleList2D> rhythmSampleDataProperty()
    {
        return rhythmSampleData.getReadOnlyProperty();
    }

    @Override
    public ReadOnlyObjectProperty<IImmutableSampleList2D> defiSampleDataProperty()
    {
        return defiSampleData.getReadOnlyProperty();
    }

    @Override
    public ReadOnlyObjectProperty<IImmutableSampleList2D> impedanceSampleDataProperty()
    {
        return impedanceSampleData.getReadOnlyProperty();
    }

    @Override
    public ObjectProperty<EApplicableFilter> displayFilterProperty()
    {
        return displayFilter;
    }

    @Override
    public ReadOnlyBooleanProperty filteringProperty()
    {
        return filtering.getReadOnlyProperty();
    }

    /**
     * Loads the recording with its visit and patient, the ECG, defibrillator and impedance samples,
     * the trends and the events.
     */
    @Override
    public void fillModelWithRescueData(RescueData rescueData)
    {
        final Recording recording = rescueData.getRecording();
        if (recording != null)
        {
            fillModelWithRecordingData(recording);
            if (recording.getVisit() != null)
            {
                fillModelWithVisitData(recording.getVisit());
                if (recording.getVisit().getPatient() != null)
                {
                    fillModelWithPatientData(recording.getVisit().getPatient());
                }
            }
        }
        leadConfig.set(rescueData.getLeadConfig());
        powerlineFilter.set(rescueData.getDisplayedPowerlineFilter());
        rhythmSampleData.set(rescueData.getRhythmSampleList());
        defiSampleData.set(rescueData.getDefiSampleList());
        impedanceSampleData.set(rescueData.getImpedanceSampleList());
        final List<IImmutableSampleList2D> trends = rescueData.getTrendSampleLists() == null ? Collections.emptyList()
                : rescueData.getTrendSampleLists();
        trendDataLists.setAll(trends);
        final List<ISignal> signals = new ArrayList<>();
        trends.forEach(trend -> signals.addAll(trend.getMetaData().getSignalIds()));
        trendSignals.setAll(signals);
        originalEventList.set(rescueData.getEventList());
        latestEventList.set(rescueData.getEventList());
        selectedEvent.set(null);
    }

    @Override
    public RescueData fillRescueDataWithModel(RescueData rescueData)
    {
        final Recording recording = rescueData.getRecording() != null ? rescueData.getRecording() : new Recording();
        fillRecordingDataWithModel(recording);
        rescueData.setRecording(recording);
        rescueData.setEventList(latestEventList.get());
        // the updater refills the model with these data, so they keep what the model shows
        rescueData.setLeadConfig(leadConfig.get());
        rescueData.setDisplayedPowerlineFilter(powerlineFilter.get());
        rescueData.setRhythmSampleList(rhythmSampleData.get());
        rescueData.setDefiSampleList(defiSampleData.get());
        rescueData.setImpedanceSampleList(impedanceSampleData.get());
        rescueData.setTrendSampleLists(trendDataLists);
        return rescueData;
    }

    @Override
    public ReadOnlyObjectProperty<CCIntervention> ccInterventionProperty()
    {
        return ccIntervention.getReadOnlyProperty();
    }

    @Override
    public ReadOnlyObjectProperty<Duration> recordingDurationProperty()
    {
        return recordingDuration.getReadOnlyProperty();
    }

    @Override
    public ObjectProperty<Event> selectedEventProperty()
    {
        return selectedEvent;
    }

    @Override
    public ObjectProperty<IEventList> latestEventListProperty()
    {
        return latestEventList;
    }

    @Override
    public ObjectProperty<IEventList> originalEventListProperty()
    {
        return originalEventList;
    }

    @Override
    public ObservableList<EEventType> getDefaultEventTypes()
    {
        return defaultEventTypes;
    }

    @Override
    public ObservableList<EEventType> getSelectedEventTypes()
    {
        return selectedEventTypes;
    }

    @Override
    public ObjectProperty<Predicate<? super Event>> eventFilterProperty()
    {
        return eventFilter;
    }

    @Override
    public ReadOnlyObjectProperty<Duration> compressionDurationProperty()
    {
        return compressionDuration.getReadOnlyProperty();
    }

    @Override
    public ReadOnlyObjectProperty<Duration> noCompressionDurationProperty()
    {
        return noCompressionDuration.getReadOnlyProperty();
    }

    @Override
    public ReadOnlyDoubleProperty compressionFactorProperty()
    {
        return compressionFactor.getReadOnlyProperty();
    }

    @Override
    public ReadOnlyDoubleProperty noCompressionFactorProperty()
    {
        return noCompressionFactor.getReadOnlyProperty();
    }

    @Override
    public ReadOnlyDoubleProperty analysisFactorProperty()
    {
        return analysisFactor.getReadOnlyProperty();
    }

    @Override
    public ReadOnlyDoubleProperty electrodeDisconnectedFactorProperty()
    {
        return electrodeDisconnectedFactor.getReadOnlyProperty();
    }

    @Override
    public ReadOnlyObjectProperty<Duration> adequateCompressionDurationProperty()
    {
        return adequateCompressionDuration.getReadOnlyProperty();
    }

    @Override
    public ReadOnlyObjectProperty<Duration> inaccurateCompressionDurationProperty()
    {
        return inaccurateCompressionDuration.getReadOnlyProperty();
    }

    @Override
    public ReadOnlyObjectProperty<Duration> badCompressionDurationProperty()
    {
        return badCompressionDuration.getReadOnlyProperty();
    }

    @Override
    public ReadOnlyObjectProperty<Duration> analysisDurationProperty()
    {
        return analysisDuration.getReadOnlyProperty();
    }

    @Override
    public ReadOnlyObjectProperty<Duration> resuscitationDurationProperty()
    {
        return resuscitationDuration.getReadOnlyProperty();
    }

    @Override
    public ReadOnlyObjectProperty<Duration> electrodeDisconnectedDurationProperty()
    {
        return electrodeDisconnectedDuration.getReadOnlyProperty();
    }

    @Override
    public ReadOnlyObjectProperty<ZonedDateTime> aedStartTimeProperty()
    {
        return aedStartTime.getReadOnlyProperty();
    }

    @Override
    public ReadOnlyIntegerProperty shockAdvisedCountProperty()
    {
        return shockAdvisedCount.getReadOnlyProperty();
    }

    @Override
    public ReadOnlyIntegerProperty shockDeliveredCountProperty()
    {
        return shockDeliveredCount.getReadOnlyProperty();
    }

    @Override
    public ReadOnlyIntegerProperty interruptedAnalysisCountProperty()
    {
        return interruptedAnalysisCount.getReadOnlyProperty();
    }

    @Override
    public ReadOnlyIntegerProperty compressionDepthProperty()
    {
        return compressionDepth.getReadOnlyProperty();
    }

    @Override
    public ReadOnlyIntegerProperty compressionRateProperty()
    {
        return compressionRate.getReadOnlyProperty();
    }

    @Override
    public void reset()
    {
        super.reset();
        rhythmSampleData.set(null);
        defiSampleData.set(null);
        impedanceSampleData.set(null);
        trendDataLists.clear();
        trendSignals.clear();
        originalEventList.set(null);
        latestEventList.set(null);
        selectedEvent.set(null);
    }

    @Override
    public BooleanExpression dirtyBinding()
    {
        return super.dirtyBinding().or(eventsDirty);
    }

    @Override
    public boolean isDirty(Property<?> property)
    {
        if (property == latestEventList)
        {
            return eventsDirty.get();
        }
        return super.isDirty(property);
    }

    @Override
    public void revertChanges()
    {
        super.revertChanges();
        latestEventList.set(originalEventList.get());
    }
}
