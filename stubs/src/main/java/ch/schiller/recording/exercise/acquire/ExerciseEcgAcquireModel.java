package ch.schiller.recording.exercise.acquire;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadMeasurement;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.MutableEventList;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.pdms.model.EDateFormat;
import ch.schiller.ecg.pdms.model.EEthnicity;
import ch.schiller.ecg.pdms.model.EExerciseStepType;
import ch.schiller.ecg.pdms.model.EExerciseType;
import ch.schiller.ecg.pdms.model.EGender;
import ch.schiller.ecg.pdms.model.EHeight;
import ch.schiller.ecg.pdms.model.EInterpretationCategory;
import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.ResponsiblePerson;
import ch.schiller.ecg.pdms.model.TextBlockRef;
import ch.schiller.ecg.pdms.model.EJPoint;
import ch.schiller.ecg.pdms.model.ESpeed;
import ch.schiller.ecg.pdms.model.ETimeFormat;
import ch.schiller.ecg.pdms.model.EWeight;
import ch.schiller.recording.exercise.ExerciseEcgModel;
import ch.schiller.recording.exercise.analyze.EHRxBPUnit;
import ch.schiller.recording.exercise.analyze.summarychart.EExerciseSummaryChartScale;
import ch.schiller.recording.exercise.analyze.summarychart.ESTTrendChartScale;
import ch.schiller.ui.interpretationeditor.IInterpretationEditorModel;
import ch.schiller.ui.settings.EWaveWidgetAmplitude;
import ch.schiller.ui.settings.EWaveWidgetSpeed;

import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.util.Set;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.StringBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

// Replacement for the missing library type ch.schiller.recording.exercise.acquire.ExerciseEcgAcquireModel, written from
// its callers: the state of a running exercise test as properties (phase, stage, times, loads, vital values, the last
// 10 s of ECG with their average beat and ST measurements, the reference beat, events), with the texts the recorder
// header shows. The controller writes it; the views read it.
public class ExerciseEcgAcquireModel implements IInterpretationEditorModel
{
    private final ExerciseEcgModel.InterpretationSupport interpretation = new ExerciseEcgModel.InterpretationSupport();
    private final ObjectProperty<EInterpretationCategory> interpretationCategory = new SimpleObjectProperty<>();
    private final ObjectProperty<EExercisePhase> exercisePhase = new SimpleObjectProperty<>(EExercisePhase.STOPPED);
    private final ObjectProperty<EExerciseType> exerciseType = new SimpleObjectProperty<>();
    private final ObjectProperty<IExerciseProtocol> protocol = new SimpleObjectProperty<>();
    private final ObjectProperty<EExerciseStepType> currentStepType = new SimpleObjectProperty<>();
    private final IntegerProperty stepIndex = new SimpleIntegerProperty(-1);
    private final ObjectProperty<Duration> stepDuration = new SimpleObjectProperty<>(Duration.ZERO);
    private final ObjectProperty<Duration> stepLength = new SimpleObjectProperty<>(Duration.ZERO);
    private final ObjectProperty<Duration> phaseDuration = new SimpleObjectProperty<>(Duration.ZERO);
    private final ObjectProperty<Duration> testDuration = new SimpleObjectProperty<>(Duration.ZERO);
    private final BooleanProperty initRecovery = new SimpleBooleanProperty();
    private final BooleanProperty fullRecovery = new SimpleBooleanProperty();
    private final BooleanProperty pause = new SimpleBooleanProperty();
    private final BooleanProperty hold = new SimpleBooleanProperty();

    private final ObjectProperty<EWaveWidgetAmplitude> amplitude = new SimpleObjectProperty<>();
    private final ObjectProperty<EWaveWidgetSpeed> speed = new SimpleObjectProperty<>();
    private final ObjectProperty<ELeadConfiguration> leadConfiguration = new SimpleObjectProperty<>(ELeadConfiguration.UNDEFINED);
    private final ObjectProperty<ELeadOrder> leadOrder = new SimpleObjectProperty<>(ELeadOrder.STANDARD);
    private final ObjectProperty<EPowerlineFilter> powerlineFilter = new SimpleObjectProperty<>();
    private final ObjectProperty<EJPoint> jPoint = new SimpleObjectProperty<>(EJPoint.J60);
    private final ObjectProperty<EHRxBPUnit> hrXbpUnit = new SimpleObjectProperty<>(EHRxBPUnit.DivideBy100);
    private final ObjectProperty<ESTTrendChartScale> stTrendChartScale = new SimpleObjectProperty<>(ESTTrendChartScale._5);
    private final ObjectProperty<EExerciseSummaryChartScale> summaryChartScale = new SimpleObjectProperty<>(EExerciseSummaryChartScale._250);
    private final BooleanProperty showChartLegend = new SimpleBooleanProperty(true);
    private final ObjectProperty<ETargetHRCalculationFormula> targetHRCalculationFormula = new SimpleObjectProperty<>(ETargetHRCalculationFormula.WHO);
    private final ObjectProperty<ETargetLoadCalculationFormula> targetLoadCalculationFormula =
        new SimpleObjectProperty<>(ETargetLoadCalculationFormula.SchillerType);
    private final ObjectProperty<EMaxLoadType> maxLoadType = new SimpleObjectProperty<>(EMaxLoadType.MaxStepLoad);
    private final IntegerProperty maxLoadTime = new SimpleIntegerProperty();
    private final ObjectProperty<ESpeed> speedUnit = new SimpleObjectProperty<>(ESpeed.kmh);
    private final BooleanProperty displaySeconds = new SimpleBooleanProperty(true);
    private final ObjectProperty<EDateFormat> dateFormat = new SimpleObjectProperty<>(EDateFormat.Format1);
    private final ObjectProperty<ETimeFormat> timeFormat = new SimpleObjectProperty<>(ETimeFormat.Format1);
    private final ObjectProperty<EHeight> heightUnit = new SimpleObjectProperty<>(EHeight.cm);
    private final ObjectProperty<EWeight> weightUnit = new SimpleObjectProperty<>(EWeight.kg);

    private final StringProperty patientId = new SimpleStringProperty();
    private final StringProperty patientFirstname = new SimpleStringProperty();
    private final StringProperty patientLastname = new SimpleStringProperty();
    private final ObjectProperty<EGender> patientGender = new SimpleObjectProperty<>();
    private final ObjectProperty<LocalDate> patientDateOfBirth = new SimpleObjectProperty<>();
    private final ObjectProperty<Integer> patientHeight = new SimpleObjectProperty<>();
    private final ObjectProperty<Integer> patientWeight = new SimpleObjectProperty<>();
    private final ObjectProperty<EEthnicity> patientEthnicity = new SimpleObjectProperty<>();
    private final StringProperty orderId = new SimpleStringProperty();
    private final StringProperty orderProtocol = new SimpleStringProperty();
    private final StringProperty orderingProvider = new SimpleStringProperty();
    private final StringProperty studyId = new SimpleStringProperty();
    private final StringProperty studyDescription = new SimpleStringProperty();

    private final ObjectProperty<Integer> heartRate = new SimpleObjectProperty<>();
    private final ObjectProperty<Integer> systolic = new SimpleObjectProperty<>();
    private final ObjectProperty<Integer> diastolic = new SimpleObjectProperty<>();
    private final ObjectProperty<Integer> spo2 = new SimpleObjectProperty<>();
    private final ObjectProperty<Integer> borg = new SimpleObjectProperty<>();
    private final ObjectProperty<Double> lactate = new SimpleObjectProperty<>();
    private final DoubleProperty load = new SimpleDoubleProperty();
    private final DoubleProperty treadmillSpeed = new SimpleDoubleProperty();
    private final DoubleProperty elevation = new SimpleDoubleProperty();
    private final DoubleProperty mets = new SimpleDoubleProperty();
    private final ObjectProperty<Integer> targetHeartRate = new SimpleObjectProperty<>();
    private final ObjectProperty<Integer> targetLoad = new SimpleObjectProperty<>();

    private final ObjectProperty<IImmutableSampleList2D> last10sRhythm = new SimpleObjectProperty<>();
    private final ObjectProperty<IImmutableSampleList2D> last10sAverage = new SimpleObjectProperty<>();
    private final ObjectProperty<IImmutableMeasurementSet> last10sMeasurements = new SimpleObjectProperty<>();
    private final ObjectProperty<IImmutableSampleList2D> referenceAverage = new SimpleObjectProperty<>();
    private final ObjectProperty<ISignal> selectedStLead = new SimpleObjectProperty<>();
    private final ObjectProperty<ISignal> stMinLead = new SimpleObjectProperty<>(ISignal.UNDEFINED);
    private final ObservableList<IImmutableSampleList2D> trendSampleLists = FXCollections.observableArrayList();
    private final MutableEventList events = new MutableEventList();

    private final StringBinding stepTypeName = Bindings.createStringBinding(this::stepTypeName, exercisePhase, currentStepType, initRecovery,
        fullRecovery, pause, hold);
    private final StringBinding stepIndexName = Bindings.createStringBinding(
        () -> stepIndex.get() < 0 ? "" : String.valueOf(stepIndex.get() + 1), stepIndex);
    private final StringBinding phaseDurationString = Bindings.createStringBinding(() -> format(phaseDuration.get()), phaseDuration,
        displaySeconds);
    private final StringBinding stepDurationString = Bindings.createStringBinding(() -> format(stepDuration.get()), stepDuration,
        displaySeconds);
    private final StringBinding remainingStepDurationString = Bindings.createStringBinding(() -> stepLength.get().isZero() ? ""
        : format(stepLength.get().minus(stepDuration.get()).isNegative() ? Duration.ZERO : stepLength.get().minus(stepDuration.get())),
        stepDuration, stepLength, displaySeconds);
    private final StringBinding stMaxValueString = Bindings.createStringBinding(this::stValueText, last10sMeasurements, selectedStLead,
        stMinLead);
    private final StringBinding stMaxUnitString = Bindings.createStringBinding(
        () -> last10sMeasurements.get() == null ? "" : "mm " + (shownStLead() == null ? "" : shownStLead().getDisplayName()),
        last10sMeasurements, selectedStLead, stMinLead);

    public ObjectProperty<EExercisePhase> exercisePhaseProperty()
    {
        return exercisePhase;
    }

    public ObjectProperty<EExerciseType> exerciseTypeProperty()
    {
        return exerciseType;
    }

    public ObjectProperty<IExerciseProtocol> protocolProperty()
    {
        return protocol;
    }

    public ObjectProperty<EExerciseStepType> currentStepTypeProperty()
    {
        return currentStepType;
    }

    /** The index of the current stage within its phase, -1 before the first. */
    public IntegerProperty stepIndexProperty()
    {
        return stepIndex;
    }

    /** The time spent in the current stage. */
    public ObjectProperty<Duration> stepDurationProperty()
    {
        return stepDuration;
    }

    /** The planned length of the current stage, zero when it has none. */
    public ObjectProperty<Duration> stepLengthProperty()
    {
        return stepLength;
    }

    public ObjectProperty<Duration> phaseDurationProperty()
    {
        return phaseDuration;
    }

    public ObjectProperty<Duration> testDurationProperty()
    {
        return testDuration;
    }

    public BooleanProperty initRecoveryProperty()
    {
        return initRecovery;
    }

    public BooleanProperty fullRecoveryProperty()
    {
        return fullRecovery;
    }

    public BooleanProperty pauseProperty()
    {
        return pause;
    }

    public BooleanProperty holdProperty()
    {
        return hold;
    }

    public ObjectProperty<EWaveWidgetAmplitude> amplitudeProperty()
    {
        return amplitude;
    }

    public ObjectProperty<EWaveWidgetSpeed> speedProperty()
    {
        return speed;
    }

    public ObjectProperty<ELeadConfiguration> leadConfigurationProperty()
    {
        return leadConfiguration;
    }

    public ObjectProperty<ELeadOrder> leadOrderProperty()
    {
        return leadOrder;
    }

    public ObjectProperty<EPowerlineFilter> powerlineFilterProperty()
    {
        return powerlineFilter;
    }

    public ObjectProperty<EJPoint> jPointProperty()
    {
        return jPoint;
    }

    public ObjectProperty<EHRxBPUnit> hrXbpUnitProperty()
    {
        return hrXbpUnit;
    }

    public ObjectProperty<ESTTrendChartScale> stTrendChartScaleProperty()
    {
        return stTrendChartScale;
    }

    public ObjectProperty<EExerciseSummaryChartScale> summaryChartScaleProperty()
    {
        return summaryChartScale;
    }

    public BooleanProperty showChartLegendProperty()
    {
        return showChartLegend;
    }

    public ObjectProperty<ETargetHRCalculationFormula> targetHRCalculationFormulaProperty()
    {
        return targetHRCalculationFormula;
    }

    public ObjectProperty<ETargetLoadCalculationFormula> targetLoadCalculationFormulaProperty()
    {
        return targetLoadCalculationFormula;
    }

    public ObjectProperty<EMaxLoadType> maxLoadTypeProperty()
    {
        return maxLoadType;
    }

    /** With EMaxLoadType.Time, the work time (s) after which the load reached counts as maximal load. */
    public IntegerProperty maxLoadTimeProperty()
    {
        return maxLoadTime;
    }

    public ObjectProperty<ESpeed> speedUnitProperty()
    {
        return speedUnit;
    }

    public BooleanProperty displaySecondsProperty()
    {
        return displaySeconds;
    }

    public ObjectProperty<EDateFormat> dateFormatProperty()
    {
        return dateFormat;
    }

    public ObjectProperty<ETimeFormat> timeFormatProperty()
    {
        return timeFormat;
    }

    public ObjectProperty<EHeight> heightUnitProperty()
    {
        return heightUnit;
    }

    public ObjectProperty<EWeight> weightUnitProperty()
    {
        return weightUnit;
    }

    public StringProperty patientIdProperty()
    {
        return patientId;
    }

    public StringProperty patientFirstnameProperty()
    {
        return patientFirstname;
    }

    public StringProperty patientLastnameProperty()
    {
        return patientLastname;
    }

    public ObjectProperty<EGender> patientGenderProperty()
    {
        return patientGender;
    }

    public ObjectProperty<LocalDate> patientDateOfBirthProperty()
    {
        return patientDateOfBirth;
    }

    public ObjectProperty<Integer> patientHeightProperty()
    {
        return patientHeight;
    }

    public ObjectProperty<Integer> patientWeightProperty()
    {
        return patientWeight;
    }

    public ObjectProperty<EEthnicity> patientEthnicityProperty()
    {
        return patientEthnicity;
    }

    public StringProperty orderIdProperty()
    {
        return orderId;
    }

    public StringProperty orderProtocolProperty()
    {
        return orderProtocol;
    }

    public StringProperty orderingProviderProperty()
    {
        return orderingProvider;
    }

    public StringProperty studyIdProperty()
    {
        return studyId;
    }

    public StringProperty studyDescriptionProperty()
    {
        return studyDescription;
    }

    /** Heart rate (1/min). */
    public ObjectProperty<Integer> heartRateProperty()
    {
        return heartRate;
    }

    /** Last systolic pressure (mmHg). */
    public ObjectProperty<Integer> systolicProperty()
    {
        return systolic;
    }

    /** Last diastolic pressure (mmHg). */
    public ObjectProperty<Integer> diastolicProperty()
    {
        return diastolic;
    }

    public ObjectProperty<Integer> spo2Property()
    {
        return spo2;
    }

    /** Last Borg rating of perceived exertion. */
    public ObjectProperty<Integer> borgProperty()
    {
        return borg;
    }

    /** Last lactate value (mmol/l). */
    public ObjectProperty<Double> lactateProperty()
    {
        return lactate;
    }

    /** Load (W) of the bicycle. */
    public DoubleProperty loadProperty()
    {
        return load;
    }

    /** Speed (km/h) of the treadmill. */
    public DoubleProperty treadmillSpeedProperty()
    {
        return treadmillSpeed;
    }

    /** Grade (%) of the treadmill. */
    public DoubleProperty elevationProperty()
    {
        return elevation;
    }

    public DoubleProperty metsProperty()
    {
        return mets;
    }

    public ObjectProperty<Integer> targetHeartRateProperty()
    {
        return targetHeartRate;
    }

    public ObjectProperty<Integer> targetLoadProperty()
    {
        return targetLoad;
    }

    public ObjectProperty<IImmutableSampleList2D> last10sRhythmProperty()
    {
        return last10sRhythm;
    }

    /** The average beat of the last 10 s. */
    public ObjectProperty<IImmutableSampleList2D> last10sAverageProperty()
    {
        return last10sAverage;
    }

    /** The measurements of the average beat of the last 10 s at the selected J point. */
    public ObjectProperty<IImmutableMeasurementSet> last10sMeasurementsProperty()
    {
        return last10sMeasurements;
    }

    /** The average beat at rest, taken at the end of the pre-phase. */
    public ObjectProperty<IImmutableSampleList2D> referenceAverageProperty()
    {
        return referenceAverage;
    }

    /** The lead whose ST level is shown; the lead of the lowest ST level when none is chosen. */
    public ObjectProperty<ISignal> selectedStLeadProperty()
    {
        return selectedStLead;
    }

    /** The lead with the lowest ST level in the last 10 s. */
    public ObjectProperty<ISignal> stMinLeadProperty()
    {
        return stMinLead;
    }

    /** The trends recorded so far (heart rate, load, METs, ST level and slope, blood pressure). */
    public ObservableList<IImmutableSampleList2D> getTrendSampleLists()
    {
        return trendSampleLists;
    }

    /** The events of the test so far. */
    public MutableEventList getEvents()
    {
        return events;
    }

    public void addEvent(Event event)
    {
        events.add(event);
    }

    /** The category of the interpretation written during the test. */
    public ObjectProperty<EInterpretationCategory> interpretationCategoryProperty()
    {
        return interpretationCategory;
    }

    /* Interpretation written during the recovery */

    /** Drops the interpretation written during the test. */
    @Override
    public void reset()
    {
        interpretation.clear();
        interpretationCategory.set(null);
    }

    @Override
    public BooleanExpression dirtyBinding()
    {
        return interpretation.dirtyBinding();
    }

    @Override
    public boolean isDirty(Property<?> property)
    {
        return property == interpretation.editedInterpretationProperty() && interpretation.isEditedDirty();
    }

    @Override
    public void revertChanges()
    {
        interpretation.revert();
    }

    public ObservableList<Interpretation> getInterpretations()
    {
        return interpretation.getInterpretations();
    }

    public ObjectProperty<Interpretation> editedInterpretationProperty()
    {
        return interpretation.editedInterpretationProperty();
    }

    public ReadOnlyObjectProperty<Interpretation> activeInterpretationProperty()
    {
        return interpretation.activeInterpretationProperty();
    }

    public ReadOnlyObjectProperty<Interpretation> latestInterpretationProperty()
    {
        return interpretation.latestInterpretationProperty();
    }

    public ReadOnlyObjectProperty<EInterpretationCategory> categoryOfActiveInterpretationProperty()
    {
        return interpretation.categoryOfActiveInterpretationProperty();
    }

    public ReadOnlyObjectProperty<ResponsiblePerson> describedByProperty()
    {
        return interpretation.describedByProperty();
    }

    public ReadOnlyObjectProperty<ResponsiblePerson> validatedByProperty()
    {
        return interpretation.validatedByProperty();
    }

    public ReadOnlyStringProperty counterProperty()
    {
        return interpretation.counterProperty();
    }

    public ReadOnlyStringProperty headerProperty()
    {
        return interpretation.headerProperty();
    }

    public BooleanExpression isNewestInterpretation()
    {
        return interpretation.isNewestInterpretation();
    }

    public BooleanExpression isOldestInterpretation()
    {
        return interpretation.isOldestInterpretation();
    }

    public BooleanExpression interpretationEditableBinding()
    {
        return interpretation.interpretationEditableBinding();
    }

    public BooleanExpression interpretationValidatableBinding()
    {
        return interpretation.interpretationValidatableBinding();
    }

    public BooleanProperty automaticInterpretationEnabledProperty()
    {
        return interpretation.automaticInterpretationEnabledProperty();
    }

    public BooleanProperty editInterpretationEnabledProperty()
    {
        return interpretation.editInterpretationEnabledProperty();
    }

    public BooleanProperty recordingEditableProperty()
    {
        return interpretation.recordingEditableProperty();
    }

    public BooleanProperty revalidateInterpretationEnabledProperty()
    {
        return interpretation.revalidateInterpretationEnabledProperty();
    }

    public BooleanProperty validateInterpretationEnabledProperty()
    {
        return interpretation.validateInterpretationEnabledProperty();
    }

    public void addInterpretation(Interpretation newInterpretation)
    {
        interpretation.addInterpretation(newInterpretation);
    }

    public void duplicateNewestInterpretationIfNecessary(String currentText, Set<TextBlockRef> textBlockRefs)
    {
        interpretation.duplicateNewestInterpretationIfNecessary(currentText, textBlockRefs);
    }

    public void selectNewerInterpretation()
    {
        interpretation.selectNewerInterpretation();
    }

    public void selectOlderInterpretation()
    {
        interpretation.selectOlderInterpretation();
    }

    public void switchToManual()
    {
        interpretation.switchToManual();
    }

    public void updateInterpretationCategory()
    {
        interpretation.updateInterpretationCategory(interpretationCategory);
    }

    public void validateNewestInterpretation()
    {
        interpretation.validateNewestInterpretation();
    }

    public void fillModelWithInterpretationData(Recording recording)
    {
        interpretation.fillModelWithInterpretationData(recording);
    }

    public Recording fillInterpretationDataWithModel(Recording recording)
    {
        return interpretation.fillInterpretationDataWithModel(recording);
    }

    public StringBinding stepTypeNameStringBinding()
    {
        return stepTypeName;
    }

    public StringBinding stepIndexNameStringBinding()
    {
        return stepIndexName;
    }

    public StringBinding phaseDurationStringBinding()
    {
        return phaseDurationString;
    }

    public StringBinding stepDurationStringBinding()
    {
        return stepDurationString;
    }

    public StringBinding remainingStepDurationStringBinding()
    {
        return remainingStepDurationString;
    }

    /** The ST level (mm, 1 mm = 0.1 mV) of the lead shown. */
    public StringBinding stMaxValueStringBinding()
    {
        return stMaxValueString;
    }

    public StringBinding stMaxUnitStringBinding()
    {
        return stMaxUnitString;
    }

    /** The age of the patient today, null without a date of birth. */
    public Integer getAgeYears()
    {
        return patientDateOfBirth.get() == null ? null : Period.between(patientDateOfBirth.get(), LocalDate.now()).getYears();
    }

    ISignal shownStLead()
    {
        final ISignal lead = selectedStLead.get() != null && selectedStLead.get() != ISignal.UNDEFINED ? selectedStLead.get() : stMinLead.get();
        return lead == ISignal.UNDEFINED ? null : lead;
    }

    private String stValueText()
    {
        final ISignal lead = shownStLead();
        final IImmutableMeasurementSet set = last10sMeasurements.get();
        if (lead == null || set == null)
        {
            return "";
        }
        final Measurement st = set.get(ELeadMeasurement.ST_AMPLITUDE.getSignalForLead(lead));
        return st == null ? "" : String.format("%.1f", st.getValueInBaseUnit() * 10000);
    }

    private String stepTypeName()
    {
        if (fullRecovery.get())
        {
            return I18N.translate(ExerciseEcgAcquireModel.class, "ExerciseEcgAcquireModel.FullRecovery");
        }
        if (pause.get())
        {
            return I18N.translate(ExerciseEcgAcquireModel.class, "ExerciseEcgAcquireModel.Pause");
        }
        if (hold.get())
        {
            return I18N.translate(ExerciseEcgAcquireModel.class, "ExerciseEcgAcquireModel.Hold");
        }
        if (initRecovery.get() && exercisePhase.get() == EExercisePhase.WORK)
        {
            return I18N.translate(ExerciseEcgAcquireModel.class, "ExerciseEcgAcquireModel.RecoveryInitialized");
        }
        switch (exercisePhase.get() == null ? EExercisePhase.STOPPED : exercisePhase.get())
        {
            case PRE:
                return I18N.translate(ExerciseEcgAcquireModel.class, "ExerciseEcgAcquireModel.Pre");
            case WARMUP:
                return I18N.translate(ExerciseEcgAcquireModel.class, "ExerciseEcgAcquireModel.Warmup");
            case WORK:
                return I18N.translate(ExerciseEcgAcquireModel.class, "ExerciseEcgAcquireModel.Work");
            case RECOVERY:
                return I18N.translate(ExerciseEcgAcquireModel.class, "ExerciseEcgAcquireModel.Recovery");
            default:
                return "";
        }
    }

    private String format(Duration duration)
    {
        if (duration == null)
        {
            return "";
        }
        final long seconds = duration.getSeconds();
        return displaySeconds.get() ? String.format("%d:%02d", seconds / 60, seconds % 60) : String.valueOf(seconds / 60);
    }
}
