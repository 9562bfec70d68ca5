package ch.schiller.recording.rescue.ui;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.fileformat.spi.model.RescueData;
import ch.schiller.ecg.pdms.model.filter.EApplicableFilter;
import ch.schiller.recording.model.IPatientModel;
import ch.schiller.recording.model.IRecordingModel;
import ch.schiller.recording.model.IVisitModel;
import ch.schiller.recording.rescue.analyze.CCIntervention;
import ch.schiller.ui.settings.EImpedanceAmplitude;
import ch.schiller.ui.settings.EWaveWidgetAmplitude;
import ch.schiller.ui.settings.EWaveWidgetSpeed;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.function.Predicate;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.*;
import javafx.collections.ObservableList;

// Replacement for the missing library type ch.schiller.recording.rescue.ui.IRescueModel, written from its callers:
// the data model of a rescue (defibrillator) recording: patient, visit and recording plus the ECG, defibrillator and
// impedance samples, trends, events and the compression analysis with its limits.
public interface IRescueModel extends IPatientModel, IVisitModel, IRecordingModel
{
    ObjectProperty<ELeadConfiguration> leadConfigProperty();
    ObjectProperty<EPowerlineFilter> powerlineFilterProperty();
    ObjectProperty<EWaveWidgetAmplitude> rhythmAmplitudeProperty();
    ObjectProperty<ISignal> rhythmLeadProperty();
    ObjectProperty<EImpedanceAmplitude> impedanceAmplitudeProperty();
    ObjectProperty<EWaveWidgetSpeed> speedProperty();
    IntegerProperty lowerCcRateThresholdProperty();
    IntegerProperty higherCcRateThresholdProperty();
    IntegerProperty lowerDepthThresholdProperty();
    IntegerProperty higherDepthThresholdProperty();
    ObservableList<IImmutableSampleList2D> getTrendDataLists();
    ObservableList<ISignal> getTrendSignals();
    BooleanBinding rhythmSampleDataFilteredBinding();
    ReadOnlyObjectProperty<IImmutableSampleList2D> filteredRhythmSampleDataProperty();
    ReadOnlyObjectProperty<IImmutableSampleList2D> rhythmSampleDataProperty();
    ReadOnlyObjectProperty<IImmutableSampleList2D> defiSampleDataProperty();
    ReadOnlyObjectProperty<IImmutableSampleList2D> impedanceSampleDataProperty();
    ObjectProperty<EApplicableFilter> displayFilterProperty();
    ReadOnlyBooleanProperty filteringProperty();
    void fillModelWithRescueData(RescueData rescueData);
    RescueData fillRescueDataWithModel(RescueData rescueData);
    ReadOnlyObjectProperty<CCIntervention> ccInterventionProperty();
    ReadOnlyObjectProperty<Duration> recordingDurationProperty();
    ObjectProperty<Event> selectedEventProperty();
    ObjectProperty<IEventList> latestEventListProperty();
    ObjectProperty<IEventList> originalEventListProperty();
    ObservableList<EEventType> getDefaultEventTypes();
    ObservableList<EEventType> getSelectedEventTypes();
    ObjectProperty<Predicate<? super Event>> eventFilterProperty();
    ReadOnlyObjectProperty<Duration> compressionDurationProperty();
    ReadOnlyObjectProperty<Duration> noCompressionDurationProperty();
    ReadOnlyDoubleProperty compressionFactorProperty();
    ReadOnlyDoubleProperty noCompressionFactorProperty();
    ReadOnlyDoubleProperty analysisFactorProperty();
    ReadOnlyDoubleProperty electrodeDisconnectedFactorProperty();
    ReadOnlyObjectProperty<Duration> adequateCompressionDurationProperty();
    ReadOnlyObjectProperty<Duration> inaccurateCompressionDurationProperty();
    ReadOnlyObjectProperty<Duration> badCompressionDurationProperty();
    ReadOnlyObjectProperty<Duration> analysisDurationProperty();
    ReadOnlyObjectProperty<Duration> resuscitationDurationProperty();
    ReadOnlyObjectProperty<Duration> electrodeDisconnectedDurationProperty();
    ReadOnlyObjectProperty<ZonedDateTime> aedStartTimeProperty();
    ReadOnlyIntegerProperty shockAdvisedCountProperty();
    ReadOnlyIntegerProperty shockDeliveredCountProperty();
    ReadOnlyIntegerProperty interruptedAnalysisCountProperty();
    ReadOnlyIntegerProperty compressionDepthProperty();
    ReadOnlyIntegerProperty compressionRateProperty();
}
