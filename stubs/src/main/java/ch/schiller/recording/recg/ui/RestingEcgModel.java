package ch.schiller.recording.recg.ui;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.MeasurementUtils;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.fileformat.spi.model.RestingEcgData;
import ch.schiller.ecg.pdms.model.*;
import ch.schiller.recording.model.AbstractEcgRecordingModel;
import ch.schiller.recording.model.IPatientModel;
import ch.schiller.recording.model.IRecordingModel;
import ch.schiller.recording.model.IVisitModel;
import ch.schiller.recording.model.PatientModel;
import ch.schiller.recording.model.RecordingModel;
import ch.schiller.recording.model.VisitModel;
import ch.schiller.ui.interpretationeditor.IInterpretationEditorModel;
import ch.schiller.ui.interpretationeditor.InterpretationEditorModel;
import ch.schiller.ui.settings.EWaveWidgetAmplitude;
import ch.schiller.ui.settings.EWaveWidgetSpeed;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.*;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

// Replacement for the missing library type ch.schiller.recording.recg.ui.RestingEcgModel, written from its callers:
// patient, visit, recording and interpretation delegated to their sub-models, plus the resting ECG itself (rhythm
// and average samples, measurements with their loaded originals, display settings) with dirty tracking.
public class RestingEcgModel extends AbstractEcgRecordingModel implements IRestingEcgModel
{
    private final BooleanProperty ccaaBypass = new SimpleBooleanProperty();
    private final BooleanProperty ccaaEnabled = new SimpleBooleanProperty();
    private final ObjectProperty<Duration> ccaaChestPainTime = new SimpleObjectProperty<>();
    private final ObjectProperty<IImmutableSampleList2D> averageSampleData = new SimpleObjectProperty<>();
    private final ObjectProperty<IImmutableSampleList2D> originalAverageSampleData = new SimpleObjectProperty<>();
    private final ObjectProperty<IImmutableMeasurementSet> measurements = new SimpleObjectProperty<>(MeasurementUtils.EMPTY_SET);
    private final ObjectProperty<IImmutableMeasurementSet> originalMeasurements = new SimpleObjectProperty<>(MeasurementUtils.EMPTY_SET);
    private final ObjectProperty<Integer> systolicBp = new SimpleObjectProperty<>();
    private final ObjectProperty<Integer> diastolicBp = new SimpleObjectProperty<>();
    private final ObjectProperty<EWaveWidgetAmplitude> rhythmAmplitude = new SimpleObjectProperty<>();
    private final ObjectProperty<EWaveWidgetSpeed> rhythmSpeed = new SimpleObjectProperty<>();
    private final ObjectProperty<EWaveWidgetAmplitude> averageAmplitude = new SimpleObjectProperty<>();
    private final ObjectProperty<EWaveWidgetSpeed> averageSpeed = new SimpleObjectProperty<>();
    private final ObjectProperty<ISignal> rhythmLead1 = new SimpleObjectProperty<>();
    private final ObjectProperty<ISignal> rhythmLead2 = new SimpleObjectProperty<>();
    private final BooleanProperty etmSportEnabled = new SimpleBooleanProperty();
    private final BooleanProperty etmSport2017Enabled = new SimpleBooleanProperty();
    private final ObservableList<EReinterpretationReason> reinterpretationReasons = FXCollections.observableArrayList();
    private final BooleanBinding reinterpretationRecommended = Bindings.isNotEmpty(reinterpretationReasons);
    /** The measurements or the average beats differ from those the data was loaded with. */
    private final BooleanBinding ecgDirty = Bindings.createBooleanBinding(
            () -> measurements.get() != originalMeasurements.get() || averageSampleData.get() != originalAverageSampleData.get(),
            measurements, originalMeasurements, averageSampleData, originalAverageSampleData);
    private final BooleanBinding rhythmSampleDataFiltered = Bindings.createBooleanBinding(
            () -> displayFilterProperty().get() != null && filteredRhythmSampleDataProperty().get() != null,
            displayFilterProperty(), filteredRhythmSampleDataProperty());

    public RestingEcgModel()
    {
        this(new PatientModel(), new VisitModel(), new RecordingModel(), new InterpretationEditorModel());
    }

    /**
     * The sub-models may be shared with other models of the same recording (the resting recorder
     * gives the resting and the rhythm model the same instances).
     */
    public RestingEcgModel(IPatientModel patientModel, IVisitModel visitModel, IRecordingModel recordingModel,
            IInterpretationEditorModel interpretationModel)
    {
        super(patientModel, visitModel, recordingModel, interpretationModel, null);
        leadconfigProperty().set(ELeadConfiguration.UNDEFINED);
        measurements.addListener((obs, oldValue, newValue) -> updateReinterpretationReasons());
        averageSampleData.addListener((obs, oldValue, newValue) -> updateReinterpretationReasons());
    }

    private void updateReinterpretationReasons()
    {
        final List<EReinterpretationReason> reasons = new ArrayList<>();
        if (originalMeasurements.get() != null && measurements.get() != originalMeasurements.get())
        {
            reasons.add(EReinterpretationReason.MeasurementsChanged);
        }
        if (originalAverageSampleData.get() != null && averageSampleData.get() != originalAverageSampleData.get())
        {
            reasons.add(EReinterpretationReason.AverageBeatsChanged);
        }
        reinterpretationReasons.setAll(reasons);
    }

    @Override
    public BooleanProperty ccaaBypassProperty()
    {
        return ccaaBypass;
    }

    @Override
    public BooleanExpression isReinterpretationRecommended()
    {
        return reinterpretationRecommended;
    }

    @Override
    public ObservableList<EReinterpretationReason> getReinterpretationReasons()
    {
        return reinterpretationReasons;
    }

    @Override
    public BooleanProperty ccaaEnabledProperty()
    {
        return ccaaEnabled;
    }

    @Override
    public ObjectProperty<Duration> ccaaChestPainTimeProperty()
    {
        return ccaaChestPainTime;
    }

    @Override
    public ObjectProperty<IImmutableSampleList2D> averageSampleDataProperty()
    {
        return averageSampleData;
    }

    @Override
    public ObjectProperty<IImmutableSampleList2D> originalAverageSampleDataProperty()
    {
        return originalAverageSampleData;
    }

    @Override
    public BooleanBinding rhythmSampleDataFilteredBinding()
    {
        return rhythmSampleDataFiltered;
    }

    @Override
    public ObjectProperty<IImmutableMeasurementSet> measurementsProperty()
    {
        return measurements;
    }

    @Override
    public ObjectProperty<IImmutableMeasurementSet> originalMeasurementsProperty()
    {
        return originalMeasurements;
    }

    @Override
    public ObjectProperty<Integer> systolicBpProperty()
    {
        return systolicBp;
    }

    @Override
    public ObjectProperty<Integer> diastolicBpProperty()
    {
        return diastolicBp;
    }

    @Override
    public ObjectProperty<EWaveWidgetAmplitude> rhythmAmplitudeProperty()
    {
        return rhythmAmplitude;
    }

    @Override
    public ObjectProperty<EWaveWidgetSpeed> rhythmSpeedProperty()
    {
        return rhythmSpeed;
    }

    @Override
    public ObjectProperty<EWaveWidgetAmplitude> averageAmplitudeProperty()
    {
        return averageAmplitude;
    }

    @Override
    public ObjectProperty<EWaveWidgetSpeed> averageSpeedProperty()
    {
        return averageSpeed;
    }

    @Override
    public ObjectProperty<ISignal> rhythmLead1Property()
    {
        return rhythmLead1;
    }

    @Override
    public ObjectProperty<ISignal> rhythmLead2Property()
    {
        return rhythmLead2;
    }

    @Override
    public BooleanProperty etmSportEnabledProperty()
    {
        return etmSportEnabled;
    }

    @Override
    public BooleanProperty etmSport2017EnabledProperty()
    {
        return etmSport2017Enabled;
    }

    /**
     * Loads the recording with its visit and patient, its interpretations and the ECG of the data.
     * The loaded measurements and average beats become the originals that edits are compared with.
     */
    @Override
    public void fillModelWithRestingEcgData(RestingEcgData recordingData)
    {
        fillModelWithRecordingVisitPatientData(recordingData.getRecording());
        leadconfigProperty().set(recordingData.getLeadConfig());
        powerlineFilterProperty().set(recordingData.getDisplayedPowerlineFilter());
        rhythmSampleDataProperty().set(recordingData.getRhythmSampleList());
        originalAverageSampleData.set(recordingData.getLatestAverageSampleList());
        averageSampleData.set(recordingData.getLatestAverageSampleList());
        originalMeasurements.set(recordingData.getLatestMeasurementSet());
        measurements.set(recordingData.getLatestMeasurementSet());
        updateReinterpretationReasons();
    }

    /**
     * Writes the recording and the ECG of the model into the data. Edited measurements or average
     * beats are added as a new remeasurement; data without ECG gets the loaded ECG.
     */
    @Override
    public RestingEcgData fillRestingEcgDataWithModel(RestingEcgData recordingData)
    {
        final Recording recording = recordingData.getRecording() != null ? recordingData.getRecording() : new Recording();
        fillRecordingDataWithModel(recording);
        fillInterpretationDataWithModel(recording);
        // the recording is stored under the model's visit and patient, as it was read from them
        final Visit visit = fillVisitDataWithModel(recording.getVisit() != null ? recording.getVisit() : new Visit());
        visit.addRecording(recording);
        fillPatientDataWithModel(visit.getPatient() != null ? visit.getPatient() : new Patient()).addVisit(visit);
        recordingData.setRecording(recording);
        recordingData.setLeadConfig(leadconfigProperty().get());
        recordingData.setDisplayedPowerlineFilter(powerlineFilterProperty().get());
        recordingData.setRhythmSampleList(rhythmSampleDataProperty().get());
        if (recordingData.getAverageSampleList() == null)
        {
            recordingData.setAverageSampleList(originalAverageSampleData.get());
            recordingData.setMeasurementMap(originalMeasurements.get());
        }
        if (measurements.get() != originalMeasurements.get() || averageSampleData.get() != originalAverageSampleData.get())
        {
            final ZonedDateTime now = ZonedDateTime.now();
            final SortedMap<ZonedDateTime, RestingEcgData.RestingRemeasure> remeasures = new TreeMap<>(recordingData.getReinterpretationMap());
            remeasures.put(now, new RestingEcgData.RestingRemeasure(now, averageSampleData.get(), measurements.get()));
            recordingData.setReinterpretationMap(remeasures);
        }
        return recordingData;
    }

    @Override
    public void clearRecordingData()
    {
        rhythmSampleDataProperty().set(null);
        averageSampleData.set(null);
        originalAverageSampleData.set(null);
        measurements.set(MeasurementUtils.EMPTY_SET);
        originalMeasurements.set(MeasurementUtils.EMPTY_SET);
        systolicBp.set(null);
        diastolicBp.set(null);
        reinterpretationReasons.clear();
    }

    @Override
    public void reset()
    {
        super.reset();
        clearRecordingData();
        leadconfigProperty().set(ELeadConfiguration.UNDEFINED);
        powerlineFilterProperty().set(null);
        ccaaBypass.set(false);
        ccaaChestPainTime.set(null);
    }

    @Override
    public BooleanExpression dirtyBinding()
    {
        return super.dirtyBinding().or(ecgDirty);
    }

    @Override
    public boolean isDirty(Property<?> property)
    {
        if (property == measurements || property == averageSampleData)
        {
            return property.getValue() != (property == measurements ? originalMeasurements.get() : originalAverageSampleData.get());
        }
        return super.isDirty(property);
    }

    @Override
    public void revertChanges()
    {
        super.revertChanges();
        measurements.set(originalMeasurements.get());
        averageSampleData.set(originalAverageSampleData.get());
    }
}
