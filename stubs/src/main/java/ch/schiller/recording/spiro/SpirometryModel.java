/*
 * Keeps each test's best-trial index in step with its measurement list through listeners added in
 * the constructor, and recomputes the predicted values from gender, height (the recording's height
 * ahead of the patient's) and age at the recording start. Each fill method copies data in and then
 * takes a new snapshot baseline, so the dirty state reflects only later edits or interpretation
 * changes. fillSpirometryDataWithModel writes the model back and stores only the steps that have
 * samples. reset restores the defaults but leaves the reference and lower-limit sets untouched
 * when they are bound.
 */
package ch.schiller.recording.spiro;

import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.EUnit;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.IMutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
import ch.schiller.ecg.pdms.model.EGender;
import ch.schiller.ecg.pdms.model.EInterpretationCategory;
import ch.schiller.ecg.pdms.model.ESpirometryStepType;
import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.ResponsiblePerson;
import ch.schiller.ecg.pdms.model.TextBlockRef;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.recording.model.AbstractPatientVisitRecordingModel;
import ch.schiller.recording.model.AgeCalculator;
import ch.schiller.recording.model.PatientModel;
import ch.schiller.ui.interpretationeditor.InterpretationEditorModel;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZonedDateTime;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.ToDoubleFunction;
import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.ReadOnlyIntegerWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

// Replacement for the missing library type ch.schiller.recording.spiro.SpirometryModel, written from its callers.
// The spirometry recording model: patient, visit and recording fields held by their sub-models (as in its twins), the
// interpretations, and per test (pre/post FVC, SVC, MVV) the trials with their samples and measurements. Predicted
// values and lower limits of normal follow the ECSC 1993 equations from sex, age and height.
public class SpirometryModel extends AbstractPatientVisitRecordingModel implements ISpirometryModel
{
    private final ObjectProperty<IEventList> events = new SimpleObjectProperty<>(this, "events");
    private final BooleanProperty showReference = new SimpleBooleanProperty(this, "showReference");
    private final ObjectProperty<IImmutableMeasurementSet> referenceMeasurements = new SimpleObjectProperty<>(this, "referenceMeasurements");
    private final ObjectProperty<IImmutableMeasurementSet> lowerLimitMeasurements = new SimpleObjectProperty<>(this, "lowerLimitMeasurements");
    private final ObjectProperty<ESpirometryReportType> reportType = new SimpleObjectProperty<>(this, "reportType", ESpirometryReportType.Best);
    private final ObjectProperty<EUnit> pefUnit = new SimpleObjectProperty<>(this, "pefUnit");
    private final ObjectProperty<ESpirometryVolume> fvcVolume = new SimpleObjectProperty<>(this, "fvcVolume", ESpirometryVolume._10_mm_per_l);
    private final ObjectProperty<ESpirometryTime> fvcTime = new SimpleObjectProperty<>(this, "fvcTime", ESpirometryTime._20_mm_per_s);
    private final ObjectProperty<ESpirometryVolume> svcMvvVolume = new SimpleObjectProperty<>(this, "svcMvvVolume", ESpirometryVolume._10_mm_per_l);
    private final ObjectProperty<ESpirometryTime> svcMvvTime = new SimpleObjectProperty<>(this, "svcMvvTime", ESpirometryTime._20_mm_per_s);
    private final ReadOnlyIntegerWrapper bestPreFvcTrialIndex = new ReadOnlyIntegerWrapper(this, "bestPreFvcTrialIndex", -1);
    private final ReadOnlyIntegerWrapper bestPostFvcTrialIndex = new ReadOnlyIntegerWrapper(this, "bestPostFvcTrialIndex", -1);
    private final ReadOnlyIntegerWrapper bestPreSvcTrialIndex = new ReadOnlyIntegerWrapper(this, "bestPreSvcTrialIndex", -1);
    private final ReadOnlyIntegerWrapper bestPostSvcTrialIndex = new ReadOnlyIntegerWrapper(this, "bestPostSvcTrialIndex", -1);
    private final ReadOnlyIntegerWrapper bestPreMvvTrialIndex = new ReadOnlyIntegerWrapper(this, "bestPreMvvTrialIndex", -1);
    private final ReadOnlyIntegerWrapper bestPostMvvTrialIndex = new ReadOnlyIntegerWrapper(this, "bestPostMvvTrialIndex", -1);
    private final ObservableList<IImmutableMeasurementSet> preFvcMeasurements = FXCollections.observableArrayList();
    private final ObservableList<IImmutableMeasurementSet> postFvcMeasurements = FXCollections.observableArrayList();
    private final ObservableList<IImmutableMeasurementSet> preSvcMeasurements = FXCollections.observableArrayList();
    private final ObservableList<IImmutableMeasurementSet> postSvcMeasurements = FXCollections.observableArrayList();
    private final ObservableList<IImmutableMeasurementSet> preMvvMeasurements = FXCollections.observableArrayList();
    private final ObservableList<IImmutableMeasurementSet> postMvvMeasurements = FXCollections.observableArrayList();
    private final ObservableList<IImmutableSampleList2D> preFvcSamples = FXCollections.observableArrayList();
    private final ObservableList<IImmutableSampleList2D> postFvcSamples = FXCollections.observableArrayList();
    private final ObservableList<IImmutableSampleList2D> preSvcSamples = FXCollections.observableArrayList();
    private final ObservableList<IImmutableSampleList2D> postSvcSamples = FXCollections.observableArrayList();
    private final ObservableList<IImmutableSampleList2D> preMvvSamples = FXCollections.observableArrayList();
    private final ObservableList<IImmutableSampleList2D> postMvvSamples = FXCollections.observableArrayList();
    private final InterpretationEditorModel interpretation = new InterpretationEditorModel();
    // What a save writes: the patient, visit and recording data, the events and the predicted values; not the read
    // flag, lock, files, privileges, read-only and new-recording flags or display settings. Every fill takes a new
    // baseline of all of them, so that filling one part leaves the others clean.
    private final PatientModel.Snapshot snapshot = new PatientModel.Snapshot(patientUUIDProperty(), patientIdProperty(),
            dateOfBirthProperty(), ethnicityProperty(), firstnameProperty(), genderProperty(), patientHeightProperty(),
            lastnameProperty(), patientPacemakerProperty(), patientWeightProperty(), accountNumberProperty(),
            anamneseProperty(), maidenNameProperty(), socialSecurityNumberProperty(), patientDatasourceProperty(),
            alternatePatientIdProperty(), initialsProperty(), visitUUIDProperty(), visitIdProperty(),
            attendingPhysicianProperty(), attendingInstituteProperty(), attendingDepartmentProperty(), locationProperty(),
            referringPhysicianProperty(), referringInstituteProperty(), referringDepartmentProperty(),
            visitStartTimeProperty(), visitDatasourceProperty(), recordingUUIDProperty(), externalRecordingIdProperty(),
            acquiringTechnicianProperty(), acquiringInstituteProperty(), acquiringDepartmentProperty(),
            relatedDepartmentProperty(), relatedInstituteProperty(), ageProperty(), recordingHeightProperty(),
            recordingWeightProperty(), recordingPacemakerProperty(), applicationIdProperty(), deviceIdProperty(),
            deviceModelProperty(), deviceVersionProperty(), indicationProperty(), interpretationAlgorithmProperty(),
            jobIdProperty(), roomProperty(), getMedications(), recordingCommentProperty(), recordingEndTimeProperty(),
            recordingStartTimeProperty(), timeZoneOffsetProperty(), serialNrProperty(), recordingTypeProperty(),
            orderIdProperty(), orderProtocolProperty(), cardioVascularDiseaseProperty(), additionalDisease1Property(),
            additionalDisease2Property(), consciousnessProperty(), smokingStatusProperty(), genericData1Property(),
            genericData2Property(), genericData3Property(), emergencyProperty(), studyIdProperty(),
            studyDescriptionProperty(), diagnosisProperty(), orderingProviderProperty(), interpretationCategoryProperty(),
            trialIdProperty(), trialOIDProperty(), studySiteOIDProperty(), visitCodeProperty(), studySiteIdProperty(),
            randomizationIdProperty(), events, referenceMeasurements, lowerLimitMeasurements);
    // the predicted values follow the fields above, so they are made after them
    private final DoubleBinding fvcReference = predicted("fvc", false);
    private final DoubleBinding fev10Reference = predicted("fev10", false);
    private final DoubleBinding pefReference = predicted("pef", false);
    private final DoubleBinding mef75Reference = predicted("mef75", false);
    private final DoubleBinding mef50Reference = predicted("mef50", false);
    private final DoubleBinding mef25Reference = predicted("mef25", false);
    private final DoubleBinding svcReference = predicted("svc", false);
    private final DoubleBinding fvcLowerLimit = predicted("fvc", true);
    private final DoubleBinding fev10LowerLimit = predicted("fev10", true);
    private final DoubleBinding pefLowerLimit = predicted("pef", true);
    private final DoubleBinding mef75LowerLimit = predicted("mef75", true);
    private final DoubleBinding mef50LowerLimit = predicted("mef50", true);
    private final DoubleBinding mef25LowerLimit = predicted("mef25", true);
    private final DoubleBinding svcLowerLimit = predicted("svc", true);
    private final BooleanExpression dirty = snapshot.dirtyProperty().or(interpretation.dirtyBinding());

    public SpirometryModel()
    {
        // the best trial follows the trials' values as they are added, loaded or deleted
        for (ESpirometryStepType type : ESpirometryStepType.values()) {
            if (type != ESpirometryStepType.InvalidStepType) {
                measurementsOf(type).addListener((InvalidationListener) o -> bestOf(type).set(bestTrial(type, measurementsOf(type))));
            }
        }
        snapshot.take();
    }

    @Override
    public DoubleBinding fvcReferenceBinding()
    {
        return fvcReference;
    }

    @Override
    public DoubleBinding fev10ReferenceBinding()
    {
        return fev10Reference;
    }

    @Override
    public DoubleBinding pefReferenceBinding()
    {
        return pefReference;
    }

    @Override
    public DoubleBinding mef75ReferenceBinding()
    {
        return mef75Reference;
    }

    @Override
    public DoubleBinding mef50ReferenceBinding()
    {
        return mef50Reference;
    }

    @Override
    public DoubleBinding mef25ReferenceBinding()
    {
        return mef25Reference;
    }

    @Override
    public DoubleBinding svcReferenceBinding()
    {
        return svcReference;
    }

    @Override
    public DoubleBinding fvcLowerLimitBinding()
    {
        return fvcLowerLimit;
    }

    @Override
    public DoubleBinding fev10LowerLimitBinding()
    {
        return fev10LowerLimit;
    }

    @Override
    public DoubleBinding pefLowerLimitBinding()
    {
        return pefLowerLimit;
    }

    @Override
    public DoubleBinding mef75LowerLimitBinding()
    {
        return mef75LowerLimit;
    }

    @Override
    public DoubleBinding mef50LowerLimitBinding()
    {
        return mef50LowerLimit;
    }

    @Override
    public DoubleBinding mef25LowerLimitBinding()
    {
        return mef25LowerLimit;
    }

    @Override
    public DoubleBinding svcLowerLimitBinding()
    {
        return svcLowerLimit;
    }

    @Override
    public ObjectProperty<Interpretation> editedInterpretationProperty()
    {
        return interpretation.editedInterpretationProperty();
    }

    @Override
    public ReadOnlyObjectProperty<Interpretation> latestInterpretationProperty()
    {
        return interpretation.latestInterpretationProperty();
    }

    @Override
    public Recording fillInterpretationDataWithModel(Recording recording)
    {
        return interpretation.fillInterpretationDataWithModel(recording);
    }

    @Override
    public void fillModelWithInterpretationData(Recording recording)
    {
        interpretation.fillModelWithInterpretationData(recording);
    }

    @Override
    public BooleanProperty automaticInterpretationEnabledProperty()
    {
        return interpretation.automaticInterpretationEnabledProperty();
    }

    @Override
    public BooleanProperty editInterpretationEnabledProperty()
    {
        return interpretation.editInterpretationEnabledProperty();
    }

    @Override
    public BooleanProperty validateInterpretationEnabledProperty()
    {
        return interpretation.validateInterpretationEnabledProperty();
    }

    @Override
    public BooleanProperty revalidateInterpretationEnabledProperty()
    {
        return interpretation.revalidateInterpretationEnabledProperty();
    }

    @Override
    public ReadOnlyObjectProperty<ResponsiblePerson> describedByProperty()
    {
        return interpretation.describedByProperty();
    }

    @Override
    public ReadOnlyObjectProperty<ResponsiblePerson> validatedByProperty()
    {
        return interpretation.validatedByProperty();
    }

    @Override
    public ObservableList<Interpretation> getInterpretations()
    {
        return interpretation.getInterpretations();
    }

    @Override
    public BooleanProperty recordingEditableProperty()
    {
        return interpretation.recordingEditableProperty();
    }

    @Override
    public ReadOnlyObjectProperty<Interpretation> activeInterpretationProperty()
    {
        return interpretation.activeInterpretationProperty();
    }

    @Override
    public ReadOnlyStringProperty counterProperty()
    {
        return interpretation.counterProperty();
    }

    @Override
    public ReadOnlyStringProperty headerProperty()
    {
        return interpretation.headerProperty();
    }

    @Override
    public BooleanExpression interpretationValidatableBinding()
    {
        return interpretation.interpretationValidatableBinding();
    }

    @Override
    public BooleanExpression interpretationEditableBinding()
    {
        return interpretation.interpretationEditableBinding();
    }

    @Override
    public BooleanExpression isNewestInterpretation()
    {
        return interpretation.isNewestInterpretation();
    }

    @Override
    public BooleanExpression isOldestInterpretation()
    {
        return interpretation.isOldestInterpretation();
    }

    @Override
    public void selectNewerInterpretation()
    {
        interpretation.selectNewerInterpretation();
    }

    @Override
    public void selectOlderInterpretation()
    {
        interpretation.selectOlderInterpretation();
    }

    @Override
    public void duplicateNewestInterpretationIfNecessary(String currentText, Set<TextBlockRef> textBlockRefs)
    {
        interpretation.duplicateNewestInterpretationIfNecessary(currentText, textBlockRefs);
    }

    @Override
    public void updateInterpretationCategory()
    {
        interpretation.updateInterpretationCategory();
    }

    @Override
    public ReadOnlyObjectProperty<EInterpretationCategory> categoryOfActiveInterpretationProperty()
    {
        return interpretation.categoryOfActiveInterpretationProperty();
    }

    @Override
    public void validateNewestInterpretation()
    {
        interpretation.validateNewestInterpretation();
    }

    @Override
    public void addInterpretation(Interpretation newInterpretation)
    {
        interpretation.addInterpretation(newInterpretation);
    }

    @Override
    public void switchToManual()
    {
        interpretation.switchToManual();
    }

    @Override
    public ObjectProperty<IEventList> eventsProperty()
    {
        return events;
    }

    @Override
    public BooleanProperty showReferenceProperty()
    {
        return showReference;
    }

    @Override
    public ObjectProperty<IImmutableMeasurementSet> referenceMeasurementsProperty()
    {
        return referenceMeasurements;
    }

    @Override
    public ObjectProperty<IImmutableMeasurementSet> lowerLimitMeasurementsProperty()
    {
        return lowerLimitMeasurements;
    }

    @Override
    public ObjectProperty<ESpirometryReportType> reportTypeProperty()
    {
        return reportType;
    }

    @Override
    public ObjectProperty<EUnit> pefUnitProperty()
    {
        return pefUnit;
    }

    @Override
    public ObjectProperty<ESpirometryVolume> fvcVolumeProperty()
    {
        return fvcVolume;
    }

    @Override
    public ObjectProperty<ESpirometryTime> fvcTimeProperty()
    {
        return fvcTime;
    }

    @Override
    public ObjectProperty<ESpirometryVolume> svcMvvVolumeProperty()
    {
        return svcMvvVolume;
    }

    @Override
    public ObjectProperty<ESpirometryTime> svcMvvTimeProperty()
    {
        return svcMvvTime;
    }

    @Override
    public ReadOnlyIntegerProperty bestPreFvcTrialIndexProperty()
    {
        return bestPreFvcTrialIndex.getReadOnlyProperty();
    }

    @Override
    public ReadOnlyIntegerProperty bestPostFvcTrialIndexProperty()
    {
        return bestPostFvcTrialIndex.getReadOnlyProperty();
    }

    @Override
    public ReadOnlyIntegerProperty bestPreSvcTrialIndexProperty()
    {
        return bestPreSvcTrialIndex.getReadOnlyProperty();
    }

    @Override
    public ReadOnlyIntegerProperty bestPostSvcTrialIndexProperty()
    {
        return bestPostSvcTrialIndex.getReadOnlyProperty();
    }

    @Override
    public ReadOnlyIntegerProperty bestPreMvvTrialIndexProperty()
    {
        return bestPreMvvTrialIndex.getReadOnlyProperty();
    }

    @Override
    public ReadOnlyIntegerProperty bestPostMvvTrialIndexProperty()
    {
        return bestPostMvvTrialIndex.getReadOnlyProperty();
    }

    @Override
    public ObservableList<IImmutableMeasurementSet> getPreFvcMeasurements()
    {
        return preFvcMeasurements;
    }

    @Override
    public ObservableList<IImmutableMeasurementSet> getPostFvcMeasurements()
    {
        return postFvcMeasurements;
    }

    @Override
    public ObservableList<IImmutableMeasurementSet> getPreSvcMeasurements()
    {
        return preSvcMeasurements;
    }

    @Override
    public ObservableList<IImmutableMeasurementSet> getPostSvcMeasurements()
    {
        return postSvcMeasurements;
    }

    @Override
    public ObservableList<IImmutableMeasurementSet> getPreMvvMeasurements()
    {
        return preMvvMeasurements;
    }

    @Override
    public ObservableList<IImmutableMeasurementSet> getPostMvvMeasurements()
    {
        return postMvvMeasurements;
    }

    @Override
    public ObservableList<IImmutableSampleList2D> getPreFvcSamples()
    {
        return preFvcSamples;
    }

    @Override
    public ObservableList<IImmutableSampleList2D> getPostFvcSamples()
    {
        return postFvcSamples;
    }

    @Override
    public ObservableList<IImmutableSampleList2D> getPreSvcSamples()
    {
        return preSvcSamples;
    }

    @Override
    public ObservableList<IImmutableSampleList2D> getPostSvcSamples()
    {
        return postSvcSamples;
    }

    @Override
    public ObservableList<IImmutableSampleList2D> getPreMvvSamples()
    {
        return preMvvSamples;
    }

    @Override
    public ObservableList<IImmutableSampleList2D> getPostMvvSamples()
    {
        return postMvvSamples;
    }

    @Override
    public void reset()
    {
        super.reset();
        events.set(null);
        for (ObjectProperty<IImmutableMeasurementSet> p : List.of(referenceMeasurements, lowerLimitMeasurements)) {
            if (!p.isBound()) {
                p.set(null);
            }
        }
        for (ObservableList<?> l : trialLists()) {
            l.clear();
        }
        for (ReadOnlyIntegerWrapper best : bestIndices()) {
            best.set(-1);
        }
        reportType.set(ESpirometryReportType.Best);
        fvcVolume.set(ESpirometryVolume._10_mm_per_l);
        fvcTime.set(ESpirometryTime._20_mm_per_s);
        svcMvvVolume.set(ESpirometryVolume._10_mm_per_l);
        svcMvvTime.set(ESpirometryTime._20_mm_per_s);
        interpretation.reset();
        snapshot.take();
    }

    @Override
    public BooleanExpression dirtyBinding()
    {
        return dirty;
    }

    @Override
    public boolean isDirty(Property<?> property)
    {
        return snapshot.isDirty(property) || interpretation.isDirty(property);
    }

    @Override
    public void revertChanges()
    {
        snapshot.revert();
        interpretation.revertChanges();
    }

    @Override
    public void fillModelWithPatientData(Patient patient)
    {
        super.fillModelWithPatientData(patient);
        // the age at the recording follows the date of birth, whichever of the two is filled last
        updateAge();
        snapshot.take();
    }

    @Override
    public void fillModelWithVisitData(Visit visit)
    {
        super.fillModelWithVisitData(visit);
        snapshot.take();
    }

    @Override
    public void fillModelWithRecordingData(Recording recording)
    {
        super.fillModelWithRecordingData(recording);
        updateAge();
        snapshot.take();
    }

    @Override
    public void fillModelWithSpirometryData(SpirometryData data)
    {
        Recording recording = data.getRecording();
        if (recording != null) {
            fillModelWithRecordingData(recording);
            fillModelWithInterpretationData(recording);
            if (recording.getVisit() != null) {
                fillModelWithVisitData(recording.getVisit());
                if (recording.getVisit().getPatient() != null) {
                    fillModelWithPatientData(recording.getVisit().getPatient());
                }
            }
        }
        events.set(data.getEventList());
        for (ESpirometryStepType type : ESpirometryStepType.values()) {
            if (type == ESpirometryStepType.InvalidStepType) {
                continue;
            }
            SpirometryData.SpirometryStep step = data.getStepMap().get(type);
            samplesOf(type).setAll(step == null ? List.of() : step.getSampleLists());
            measurementsOf(type).setAll(step == null ? List.of() : step.getMeasurementSets());
        }
        // a loaded recording shows the patient's predicted values; a recorder binds its data controller's instead
        if (!referenceMeasurements.isBound()) {
            referenceMeasurements.set(predictedSet(false));
        }
        if (!lowerLimitMeasurements.isBound()) {
            lowerLimitMeasurements.set(predictedSet(true));
        }
        snapshot.take();
    }

    // The predicted values (or lower limits) as a measurement set in ml and ml/s, as the data controllers write theirs.
    private IImmutableMeasurementSet predictedSet(boolean lowerLimit)
    {
        return predictedSet(key -> predicted(key, lowerLimit).get());
    }

    /**
     * The predicted values (or lower limits) of a patient of the gender, height (cm) and age, as a measurement set as a
     * loaded recording has them; empty without one of them.
     */
    public static IImmutableMeasurementSet predictedSet(boolean lowerLimit, EGender gender, Integer heightCm, Period age)
    {
        return predictedSet(key -> predicted(key, lowerLimit, gender, heightCm, age));
    }

    private static IImmutableMeasurementSet predictedSet(ToDoubleFunction<String> predicted)
    {
        Map<ENumericSignal, String> keys = Map.of(ENumericSignal.SPIRO_FVC, "fvc", ENumericSignal.SPIRO_FEV1_0, "fev10",
                ENumericSignal.SPIRO_PEF, "pef", ENumericSignal.SPIRO_MEF75_PCT, "mef75", ENumericSignal.SPIRO_MEF50_PCT, "mef50",
                ENumericSignal.SPIRO_MEF25_PCT, "mef25", ENumericSignal.SPIRO_SVC, "svc", ENumericSignal.SPIRO_FEV1_0_FVC_RAT, "fev10vc",
                ENumericSignal.SPIRO_FEF25_75_PCT, "fef2575");
        IMutableMeasurementSet set = IMutableMeasurementSet.create();
        keys.forEach((signal, key) -> {
            double value = predicted.applyAsDouble(key);
            if (!Double.isNaN(value)) {
                // the ratio in 0.1 %, as the data controllers write theirs
                set.put(signal == ENumericSignal.SPIRO_FEV1_0_FVC_RAT ? new Measurement(signal, EResolution.DECI, (int) Math.round(value * 10))
                        : new Measurement(signal, EResolution.MILLI, (int) Math.round(value * 1000)));
            }
        });
        return set.cloneReadOnly();
    }

    @Override
    public SpirometryData fillSpirometryDataWithModel(SpirometryData data)
    {
        Recording recording = data.getRecording() != null ? data.getRecording() : new Recording();
        fillRecordingDataWithModel(recording);
        fillInterpretationDataWithModel(recording);
        // the recording is stored under the model's visit and patient, as it was read from them
        Visit visit = fillVisitDataWithModel(recording.getVisit() != null ? recording.getVisit() : new Visit());
        visit.addRecording(recording);
        fillPatientDataWithModel(visit.getPatient() != null ? visit.getPatient() : new Patient()).addVisit(visit);
        data.setRecording(recording);
        data.setEventList(events.get());
        Map<ESpirometryStepType, SpirometryData.SpirometryStep> steps = new EnumMap<>(ESpirometryStepType.class);
        for (ESpirometryStepType type : ESpirometryStepType.values()) {
            if (type != ESpirometryStepType.InvalidStepType && !samplesOf(type).isEmpty()) {
                steps.put(type, new SpirometryData.SpirometryStep(samplesOf(type), measurementsOf(type)));
            }
        }
        data.setStepMap(steps);
        return data;
    }

    /**
     * Adds a trial of the given test with its samples.
     */
    @Override
    public void addOriginSamples(ESpirometryStepType stepType, IImmutableSampleList2D samples)
    {
        samplesOf(stepType).add(samples);
    }

    /**
     * Removes a trial of the given test with its samples and measurements.
     */
    @Override
    public void deleteTrial(ESpirometryStepType stepType, int index)
    {
        ObservableList<IImmutableSampleList2D> samples = samplesOf(stepType);
        ObservableList<IImmutableMeasurementSet> measurements = measurementsOf(stepType);
        if (index >= 0 && index < samples.size()) {
            samples.remove(index);
        }
        if (index >= 0 && index < measurements.size()) {
            measurements.remove(index);
        }
    }

    @Override
    public BooleanExpression editableBinding()
    {
        return readOnlyProperty().not().and(recordingEditable());
    }


    private BooleanExpression recordingEditable()
    {
        return interpretation.recordingEditableProperty();
    }

    private ObservableList<IImmutableSampleList2D> samplesOf(ESpirometryStepType type)
    {
        switch (type.name()) {
            case "Pre_FVC":
                return preFvcSamples;
            case "Post_FVC":
                return postFvcSamples;
            case "Pre_SVC":
                return preSvcSamples;
            case "Post_SVC":
                return postSvcSamples;
            case "Pre_MVV":
                return preMvvSamples;
            case "Post_MVV":
                return postMvvSamples;
            default:
                throw new IllegalArgumentException("No trials for " + type);
        }
    }

    private ObservableList<IImmutableMeasurementSet> measurementsOf(ESpirometryStepType type)
    {
        switch (type.name()) {
            case "Pre_FVC":
                return preFvcMeasurements;
            case "Post_FVC":
                return postFvcMeasurements;
            case "Pre_SVC":
                return preSvcMeasurements;
            case "Post_SVC":
                return postSvcMeasurements;
            case "Pre_MVV":
                return preMvvMeasurements;
            case "Post_MVV":
                return postMvvMeasurements;
            default:
                throw new IllegalArgumentException("No trials for " + type);
        }
    }

    private ReadOnlyIntegerWrapper bestOf(ESpirometryStepType type)
    {
        switch (type.name()) {
            case "Pre_FVC":
                return bestPreFvcTrialIndex;
            case "Post_FVC":
                return bestPostFvcTrialIndex;
            case "Pre_SVC":
                return bestPreSvcTrialIndex;
            case "Post_SVC":
                return bestPostSvcTrialIndex;
            case "Pre_MVV":
                return bestPreMvvTrialIndex;
            case "Post_MVV":
                return bestPostMvvTrialIndex;
            default:
                throw new IllegalArgumentException("No trials for " + type);
        }
    }

    // The usual rule: of FVC trials the largest sum of FVC and FEV1, of SVC trials the largest VC, of MVV trials the largest MVV.
    public static int bestTrial(ESpirometryStepType type, List<? extends IImmutableMeasurementSet> sets)
    {
        int best = sets.isEmpty() ? -1 : 0;
        for (int i = 1; i < sets.size(); i++) {
            if (bestValue(type, sets.get(i)) > bestValue(type, sets.get(best))) {
                best = i;
            }
        }
        return best;
    }

    private static double bestValue(ESpirometryStepType type, IImmutableMeasurementSet set)
    {
        String test = type.name();
        return test.endsWith("MVV") ? valueOf(set, ENumericSignal.SPIRO_MVV) : test.endsWith("SVC") ? valueOf(set, ENumericSignal.SPIRO_SVC)
                : valueOf(set, ENumericSignal.SPIRO_FVC) + valueOf(set, ENumericSignal.SPIRO_FEV1_0);
    }

    private static double valueOf(IImmutableMeasurementSet set, ENumericSignal signal)
    {
        Measurement m = set.get(signal);
        return m == null ? 0 : m.getValueInBaseUnit();
    }

    private List<ObservableList<?>> trialLists()
    {
        return List.of(preFvcSamples, postFvcSamples, preSvcSamples, postSvcSamples, preMvvSamples, postMvvSamples,
                       preFvcMeasurements, postFvcMeasurements, preSvcMeasurements, postSvcMeasurements,
                       preMvvMeasurements, postMvvMeasurements);
    }

    private List<ReadOnlyIntegerWrapper> bestIndices()
    {
        return List.of(bestPreFvcTrialIndex, bestPostFvcTrialIndex, bestPreSvcTrialIndex, bestPostSvcTrialIndex,
                       bestPreMvvTrialIndex, bestPostMvvTrialIndex);
    }

    private void updateAge()
    {
        ageProperty().set(AgeCalculator.calculateAge(dateOfBirthProperty().get(), recordingStartTimeProperty().get()));
    }

    // ECSC 1993 (Quanjer) adult equations: value = a * height[m] + b * age[years] + c, lower limit = value - 1.64 * RSD.
    // Columns: male a, b, c, RSD, female a, b, c, RSD. Volumes in l, flows in l/s, FEV1 in % of the (largest) VC.
    // The set defines no ERV, IRV or MVV.
    private static final Map<String, double[]> ECSC = Map.of(
            "fvc", new double[] {5.76, -0.026, -4.34, 0.61, 4.43, -0.026, -2.89, 0.43},
            "fev10", new double[] {4.30, -0.029, -2.49, 0.51, 3.95, -0.025, -2.60, 0.38},
            "pef", new double[] {6.14, -0.043, 0.15, 1.21, 5.50, -0.030, -1.11, 0.90},
            "mef75", new double[] {5.46, -0.029, -0.47, 1.71, 3.22, -0.025, 1.60, 1.35},
            "mef50", new double[] {3.79, -0.031, -0.35, 1.32, 2.45, -0.025, 1.16, 1.10},
            "mef25", new double[] {2.61, -0.026, -1.34, 0.78, 1.05, -0.025, 1.11, 0.69},
            "svc", new double[] {6.10, -0.028, -4.65, 0.56, 4.66, -0.026, -3.28, 0.42},
            "fev10vc", new double[] {0, -0.18, 87.21, 7.17, 0, -0.19, 89.10, 6.51},
            "fef2575", new double[] {1.94, -0.043, 2.70, 1.04, 1.25, -0.034, 2.92, 0.85});

    private DoubleBinding predicted(String key, boolean lowerLimit)
    {
        ObjectProperty<Integer> recordingHeight = recordingHeightProperty();
        ObjectProperty<Integer> patientHeight = patientHeightProperty();
        ObjectProperty<LocalDate> dateOfBirth = dateOfBirthProperty();
        ObjectProperty<EGender> gender = genderProperty();
        ObjectProperty<ZonedDateTime> recordingStartTime = recordingStartTimeProperty();
        return Bindings.createDoubleBinding(() -> {
            Integer heightCm = recordingHeight.get() != null ? recordingHeight.get() : patientHeight.get();
            LocalDate birth = dateOfBirth.get();
            ZonedDateTime at = recordingStartTime.get();
            return predicted(key, lowerLimit, gender.get(), heightCm, birth == null ? null
                    : Period.between(birth, at == null ? LocalDate.now() : at.toLocalDate()));
        }, recordingHeight, patientHeight, dateOfBirth, gender, recordingStartTime);
    }

    private static double predicted(String key, boolean lowerLimit, EGender gender, Integer heightCm, Period age)
    {
        if (heightCm == null || age == null || gender == null) {
            return Double.NaN;
        }
        double[] c = ECSC.get(key);
        int o = gender.name().toLowerCase().startsWith("f") ? 4 : 0;
        double value = c[o] * heightCm / 100.0 + c[o + 1] * age.getYears() + c[o + 2];
        return lowerLimit ? value - 1.64 * c[o + 3] : value;
    }
}
