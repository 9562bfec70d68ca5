package ch.schiller.recording.recg.ui;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.fileformat.spi.model.RestingEcgData;
import ch.schiller.ecg.pdms.model.filter.EApplicableFilter;
import ch.schiller.recording.model.IPatientModel;
import ch.schiller.recording.model.IRecordingModel;
import ch.schiller.recording.model.IVisitModel;
import ch.schiller.ui.interpretationeditor.IInterpretationEditorModel;
import ch.schiller.ui.settings.EWaveWidgetAmplitude;
import ch.schiller.ui.settings.EWaveWidgetSpeed;

import java.time.Duration;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.collections.ObservableList;

// Replacement for the missing library type ch.schiller.recording.recg.ui.IRestingEcgModel, written from its callers:
// the data model of a resting ECG: patient, visit, recording and interpretation plus the ECG samples, measurements
// and display settings.
public interface IRestingEcgModel extends IPatientModel, IVisitModel, IRecordingModel, IInterpretationEditorModel
{
    BooleanProperty ccaaBypassProperty();
    BooleanExpression isReinterpretationRecommended();
    ObservableList<EReinterpretationReason> getReinterpretationReasons();
    BooleanProperty ccaaEnabledProperty();
    ObjectProperty<Duration> ccaaChestPainTimeProperty();
    ObjectProperty<ELeadConfiguration> leadconfigProperty();
    ObjectProperty<IImmutableSampleList2D> averageSampleDataProperty();
    ObjectProperty<IImmutableSampleList2D> originalAverageSampleDataProperty();
    ObjectProperty<IImmutableSampleList2D> rhythmSampleDataProperty();
    BooleanBinding rhythmSampleDataFilteredBinding();
    ObjectProperty<IImmutableSampleList2D> filteredRhythmSampleDataProperty();
    ObjectProperty<IImmutableMeasurementSet> measurementsProperty();
    ObjectProperty<IImmutableMeasurementSet> originalMeasurementsProperty();
    RestingEcgData fillRestingEcgDataWithModel(RestingEcgData recordingData);
    ObjectProperty<Integer> systolicBpProperty();
    ObjectProperty<Integer> diastolicBpProperty();
    ObjectProperty<EPowerlineFilter> powerlineFilterProperty();
    ObjectProperty<EApplicableFilter> displayFilterProperty();
    ObjectProperty<EWaveWidgetAmplitude> rhythmAmplitudeProperty();
    ObjectProperty<EWaveWidgetSpeed> rhythmSpeedProperty();
    ObjectProperty<EWaveWidgetAmplitude> averageAmplitudeProperty();
    ObjectProperty<EWaveWidgetSpeed> averageSpeedProperty();
    ObjectProperty<ISignal> rhythmLead1Property();
    ObjectProperty<ISignal> rhythmLead2Property();
    ReadOnlyBooleanProperty filteringProperty();
    void fillModelWithRestingEcgData(RestingEcgData recordingData);
    void clearRecordingData();
    BooleanProperty etmSportEnabledProperty();
    BooleanProperty etmSport2017EnabledProperty();
}
