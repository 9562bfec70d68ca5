package ch.schiller.recording.exercise;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadMeasurement;
import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.fileformat.spi.model.ErgoSpirometryData;
import ch.schiller.ecg.fileformat.spi.model.ExerciseEcgData;
import ch.schiller.ecg.fileformat.spi.model.ExerciseReference;
import ch.schiller.ecg.fileformat.spi.model.ExerciseStep;
import ch.schiller.ecg.pdms.model.EExerciseReferenceType;
import ch.schiller.ecg.pdms.model.EExerciseType;
import ch.schiller.ecg.pdms.model.EInterpretationCategory;
import ch.schiller.ecg.pdms.model.EJPoint;
import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.ResponsiblePerson;
import ch.schiller.ecg.pdms.model.TextBlockDocument;
import ch.schiller.ecg.pdms.model.TextBlockRef;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.ecg.pdms.model.filter.EApplicableFilter;
import ch.schiller.fx.components.wavewidget.timeline.ColorSection;
import ch.schiller.recording.exercise.analyze.EHRxBPUnit;
import ch.schiller.recording.exercise.analyze.steptable.ExerciseStepTableRow;
import ch.schiller.recording.exercise.analyze.summarychart.EExerciseSummaryChartScale;
import ch.schiller.recording.exercise.analyze.summarychart.ESTTrendChartScale;
import ch.schiller.recording.exercise.interpretation.ExercisePlaceholderSupport;
import ch.schiller.recording.model.AbstractPatientVisitRecordingModel;
import ch.schiller.security.simple.ISecuritySubject;
import ch.schiller.ui.interpretationeditor.InterpretationDocument;
import ch.schiller.ui.settings.EWaveWidgetAmplitude;
import ch.schiller.ui.settings.EWaveWidgetSpeed;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.Predicate;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.paint.Color;
import javafx.util.Pair;

// Replacement for the missing library type ch.schiller.recording.exercise.ExerciseEcgModel, written from its callers:
// an exercise ECG recording as properties. Patient, visit and recording fields are held by their own models; this class
// adds the exercise data (stages by start time, references, trends, events, measurements per J point), the
// interpretations and the display settings, and derives the trends, the stage shown and the stage of deepest ST level.
public class ExerciseEcgModel extends AbstractPatientVisitRecordingModel implements IExerciseEcgModel, IErgoSpirometryModel
{
    private static final EJPoint DEFAULT_J_POINT = EJPoint.J60;
    private static final Color FIRST_COLOR = Color.rgb(255, 200, 120, 0.35);
    private static final Color SECOND_COLOR = Color.rgb(150, 200, 255, 0.35);

    private final ObjectProperty<EExerciseType> exerciseType = new SimpleObjectProperty<>();
    private final ObjectProperty<EJPoint> jPoint = new SimpleObjectProperty<>(DEFAULT_J_POINT);
    private final ObservableList<EJPoint> jPoints = FXCollections.observableArrayList(EJPoint.values());
    private final ObjectProperty<ELeadConfiguration> leadconfig = new SimpleObjectProperty<>(ELeadConfiguration.UNDEFINED);
    private final ObjectProperty<EPowerlineFilter> powerlineFilter = new SimpleObjectProperty<>();
    private final ObjectProperty<EApplicableFilter> displayFilter = new SimpleObjectProperty<>();
    private final ObjectProperty<EHRxBPUnit> hrXbpUnit = new SimpleObjectProperty<>(EHRxBPUnit.DivideBy100);
    private final ObjectProperty<EExerciseSummaryChartScale> summaryChartScale = new SimpleObjectProperty<>(EExerciseSummaryChartScale._250);
    private final ObjectProperty<ESTTrendChartScale> stTrendChartScale = new SimpleObjectProperty<>(ESTTrendChartScale._5);
    private final ObjectProperty<EWaveWidgetAmplitude> averageAmplitude = new SimpleObjectProperty<>();
    private final ObjectProperty<EWaveWidgetAmplitude> continuousAmplitude = new SimpleObjectProperty<>();
    private final ObjectProperty<EWaveWidgetAmplitude> rhythmAmplitude = new SimpleObjectProperty<>();
    private final ObjectProperty<EWaveWidgetSpeed> averageSpeed = new SimpleObjectProperty<>();
    private final ObjectProperty<EWaveWidgetSpeed> continuousSpeed = new SimpleObjectProperty<>();
    private final ObjectProperty<EWaveWidgetSpeed> rhythmSpeed = new SimpleObjectProperty<>();
    private final BooleanProperty compactAverageView = new SimpleBooleanProperty();
    private final IntegerProperty averageViewStartStepIndex = new SimpleIntegerProperty();
    private final IntegerProperty startTime = new SimpleIntegerProperty();
    private final ObjectProperty<SortedMap<Integer, ExerciseStep>> stepMap = new SimpleObjectProperty<>(new TreeMap<>());
    private final ObjectProperty<Map<EExerciseReferenceType, ExerciseReference>> references =
        new SimpleObjectProperty<>(new EnumMap<>(EExerciseReferenceType.class));
    private final ObjectProperty<IImmutableMeasurementSet> measurements = new SimpleObjectProperty<>();
    private final ObjectProperty<IImmutableSampleList2D> rhythmSampleData = new SimpleObjectProperty<>();
    private final ReadOnlyObjectWrapper<IImmutableSampleList2D> filteredRhythmSampleData = new ReadOnlyObjectWrapper<>();
    private final ReadOnlyBooleanWrapper filtering = new ReadOnlyBooleanWrapper();
    private final ExerciseStepModel.DisplayFilterRunner filterRunner = new ExerciseStepModel.DisplayFilterRunner(filteredRhythmSampleData, filtering);
    private final ObjectProperty<ISignal> rhythmLead1 = new SimpleObjectProperty<>(ISignal.UNDEFINED);
    private final ObjectProperty<ISignal> rhythmLead2 = new SimpleObjectProperty<>(ISignal.UNDEFINED);
    private final ObjectProperty<Event> selectedEvent = new SimpleObjectProperty<>();
    private final ObjectProperty<IEventList> latestEventList = new SimpleObjectProperty<>();
    private final ObjectProperty<IEventList> originalEventList = new SimpleObjectProperty<>();
    private final ObjectProperty<Predicate<? super Event>> eventFilter = new SimpleObjectProperty<>(event -> true);
    private final ObservableList<EEventType> defaultEventTypes = FXCollections.observableArrayList(SupportedExerciseEvents.DEFAULT_EVENTS);
    private final ObservableList<EEventType> selectedEventTypes = FXCollections.observableArrayList(SupportedExerciseEvents.DEFAULT_EVENTS);
    private final ObservableList<IImmutableSampleList2D> trendSampleLists = FXCollections.observableArrayList();
    private final ObservableList<ExerciseStepModel> stepModels = FXCollections.observableArrayList();
    private final ExerciseStepModel stepModel = new ExerciseStepModel();
    private final ObservableList<ColorSection> timelineColors = FXCollections.observableArrayList();
    private final ReadOnlyObjectWrapper<Duration> recordingDuration = new ReadOnlyObjectWrapper<>(Duration.ZERO);
    private final BooleanBinding rhythmSampleDataFiltered = displayFilter.isNotNull().and(displayFilter.isNotEqualTo(EApplicableFilter.OFF));
    private final ObjectBinding<ExerciseReference> preStressReference =
        Bindings.createObjectBinding(() -> references.get() == null ? null : references.get().get(EExerciseReferenceType.Rest), references);
    private final ObjectBinding<Pair<Integer, ExerciseReference>> stMaxReference =
        Bindings.createObjectBinding(this::findStMaxReference, stepMap, references, jPoint, leadconfig);
    private final ObjectBinding<IImmutableSampleList2D> hrTrendData = trendBinding(ENumericSignal.HR);
    private final ObjectBinding<IImmutableSampleList2D> loadTrendData = trendBinding(ENumericSignal.LOAD);
    private final ObjectBinding<IImmutableSampleList2D> metsTrendData = trendBinding(ENumericSignal.METS);
    private final ObjectBinding<IImmutableSampleList2D> amplitudeTrendData = trendBinding(ENumericSignal.ST_AMPLITUDE);
    private final ObjectBinding<IImmutableSampleList2D> slopeTrendData = trendBinding(ENumericSignal.ST_SLOPE);
    private final InterpretationSupport interpretation = new InterpretationSupport();
    private final ObjectProperty<IEventList> savedEventList = new SimpleObjectProperty<>();
    private final ObjectProperty<SortedMap<Integer, ExerciseStep>> savedStepMap = new SimpleObjectProperty<>();
    private final ObjectProperty<IImmutableMeasurementSet> savedMeasurements = new SimpleObjectProperty<>();
    private final BooleanBinding exerciseDirty = Bindings.createBooleanBinding(
        () -> latestEventList.get() != savedEventList.get() || stepMap.get() != savedStepMap.get() || measurements.get() != savedMeasurements.get(),
        latestEventList, savedEventList, stepMap, savedStepMap, measurements, savedMeasurements);
    private ExercisePlaceholderSupport placeholderSupport;
    private Integer nextViewStartTime;

    public ExerciseEcgModel()
    {
        stepModel.stepMapProperty().bind(stepMap);
        stepModel.startTimeProperty().bind(startTime);
        stepModel.jPointProperty().bind(jPoint);
        stepModel.averageAmplitudeProperty().bindBidirectional(averageAmplitude);
        stepModel.averageSpeedProperty().bindBidirectional(averageSpeed);
        stepModel.powerlineFilterProperty().bind(powerlineFilter);
        stepModel.displayFilterProperty().bind(displayFilter);
        stepMap.addListener((InvalidationListener) observable -> updateSteps());
        rhythmSampleData.addListener((InvalidationListener) observable -> updateRhythm());
        displayFilter.addListener((InvalidationListener) observable -> updateRhythm());
        powerlineFilter.addListener((InvalidationListener) observable -> updateRhythm());
    }

    public void setPlaceholderSupport(ExercisePlaceholderSupport placeholderSupport)
    {
        this.placeholderSupport = placeholderSupport;
    }

    /** Replaces the placeholders of the document with the values of this recording. */
    public void replacePlaceholders(InterpretationDocument document)
    {
        if (placeholderSupport != null)
        {
            placeholderSupport.replacePlaceholders(document, this);
        }
    }

    /* Exercise data */

    @Override
    public ObjectProperty<EExerciseType> exerciseTypeProperty()
    {
        return exerciseType;
    }

    @Override
    public ObjectProperty<EJPoint> jPointProperty()
    {
        return jPoint;
    }

    @Override
    public ObservableList<EJPoint> getJPoints()
    {
        return jPoints;
    }

    @Override
    public ObjectProperty<ELeadConfiguration> leadconfigProperty()
    {
        return leadconfig;
    }

    @Override
    public ObjectProperty<EPowerlineFilter> powerlineFilterProperty()
    {
        return powerlineFilter;
    }

    @Override
    public ObjectProperty<EApplicableFilter> displayFilterProperty()
    {
        return displayFilter;
    }

    @Override
    public ObjectProperty<EHRxBPUnit> hrXbpUnitProperty()
    {
        return hrXbpUnit;
    }

    @Override
    public ObjectProperty<EExerciseSummaryChartScale> summaryChartScaleProperty()
    {
        return summaryChartScale;
    }

    @Override
    public ObjectProperty<ESTTrendChartScale> stTrendChartScaleProperty()
    {
        return stTrendChartScale;
    }

    @Override
    public ObjectProperty<EWaveWidgetAmplitude> averageAmplitudeProperty()
    {
        return averageAmplitude;
    }

    @Override
    public ObjectProperty<EWaveWidgetAmplitude> continuousAmplitudeProperty()
    {
        return continuousAmplitude;
    }

    @Override
    public ObjectProperty<EWaveWidgetAmplitude> rhythmAmplitudeProperty()
    {
        return rhythmAmplitude;
    }

    @Override
    public ObjectProperty<EWaveWidgetSpeed> averageSpeedProperty()
    {
        return averageSpeed;
    }

    @Override
    public ObjectProperty<EWaveWidgetSpeed> continuousSpeedProperty()
    {
        return continuousSpeed;
    }

    @Override
    public ObjectProperty<EWaveWidgetSpeed> rhythmSpeedProperty()
    {
        return rhythmSpeed;
    }

    @Override
    public BooleanProperty compactAverageViewProperty()
    {
        return compactAverageView;
    }

    @Override
    public IntegerProperty averageViewStartStepIndexProperty()
    {
        return averageViewStartStepIndex;
    }

    /** The time (ms from the start of the recording) the views show. */
    @Override
    public IntegerProperty startTimeProperty()
    {
        return startTime;
    }

    @Override
    public ObjectProperty<SortedMap<Integer, ExerciseStep>> stepMapProperty()
    {
        return stepMap;
    }

    @Override
    public ObjectProperty<Map<EExerciseReferenceType, ExerciseReference>> referencesProperty()
    {
        return references;
    }

    /** The measurements of the recording (at maximal load). */
    @Override
    public ObjectProperty<IImmutableMeasurementSet> measurementsProperty()
    {
        return measurements;
    }

    @Override
    public ObjectProperty<IImmutableSampleList2D> rhythmSampleDataProperty()
    {
        return rhythmSampleData;
    }

    @Override
    public BooleanBinding rhythmSampleDataFilteredBinding()
    {
        return rhythmSampleDataFiltered;
    }

    /** The rhythm as shown: the stored rhythm passed through the display filter (and powerline filter). */
    @Override
    public ReadOnlyObjectProperty<IImmutableSampleList2D> filteredRhythmSampleDataProperty()
    {
        return filteredRhythmSampleData.getReadOnlyProperty();
    }

    @Override
    public ReadOnlyBooleanProperty filteringProperty()
    {
        return filtering.getReadOnlyProperty();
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
    public ObjectProperty<Predicate<? super Event>> eventFilterProperty()
    {
        return eventFilter;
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
    public ObservableList<IImmutableSampleList2D> getTrendSampleLists()
    {
        return trendSampleLists;
    }

    @Override
    public ObservableList<ExerciseStepModel> getStepModels()
    {
        return stepModels;
    }

    /** The stage that contains the time shown. */
    @Override
    public ExerciseStepModel getStepModel()
    {
        return stepModel;
    }

    @Override
    public ObservableList<ColorSection> getTimelineColors()
    {
        return timelineColors;
    }

    @Override
    public ReadOnlyObjectProperty<Duration> recordingDurationProperty()
    {
        return recordingDuration.getReadOnlyProperty();
    }

    @Override
    public ObjectBinding<ExerciseReference> preStressReferenceBinding()
    {
        return preStressReference;
    }

    /** The start time of the stage with the deepest ST level of any lead (at the selected J point) and its average beat. */
    @Override
    public ObjectBinding<Pair<Integer, ExerciseReference>> stMaxReferenceBinding()
    {
        return stMaxReference;
    }

    @Override
    public ObjectBinding<IImmutableSampleList2D> hrTrendDataBinding()
    {
        return hrTrendData;
    }

    @Override
    public ObjectBinding<IImmutableSampleList2D> loadTrendDataBinding()
    {
        return loadTrendData;
    }

    @Override
    public ObjectBinding<IImmutableSampleList2D> metsTrendDataBinding()
    {
        return metsTrendData;
    }

    @Override
    public ObjectBinding<IImmutableSampleList2D> amplitudeTrendDataBinding()
    {
        return amplitudeTrendData;
    }

    @Override
    public ObjectBinding<IImmutableSampleList2D> slopeTrendDataBinding()
    {
        return slopeTrendData;
    }

    @Override
    public Integer getNextViewStartTime()
    {
        return nextViewStartTime;
    }

    @Override
    public void setNextViewStartTime(Integer nextViewStartTime)
    {
        this.nextViewStartTime = nextViewStartTime;
    }

    @Override
    public void fillModelWithExerciseEcgData(ExerciseEcgData recordingData)
    {
        fillModelWithRecordingData(recordingData.getRecording());
        fillModelWithVisitAndPatient(recordingData.getRecording());
        leadconfig.set(recordingData.getLeadConfig() == null ? ELeadConfiguration.UNDEFINED : recordingData.getLeadConfig());
        powerlineFilter.set(recordingData.getDisplayedPowerlineFilter());
        fillExerciseData(recordingData.getRhythmSampleList(), recordingData.getTrendSampleLists(), recordingData.getEventList(),
            recordingData.getMeasurementMap(), recordingData.getStepMap(), recordingData.getReferenceMap());
    }

    /** The visit and patient of a recording that comes with them. */
    private void fillModelWithVisitAndPatient(Recording recording)
    {
        if (recording.getVisit() != null)
        {
            fillModelWithVisitData(recording.getVisit());
            if (recording.getVisit().getPatient() != null)
            {
                fillModelWithPatientData(recording.getVisit().getPatient());
            }
        }
    }

    /** A recording to be stored belongs to the visit and patient of this model. */
    private void attachToVisitAndPatient(Recording recording)
    {
        if (recording.getVisit() == null)
        {
            final Visit visit = fillVisitDataWithModel(new Visit());
            visit.addRecording(recording);
            fillPatientDataWithModel(new Patient()).addVisit(visit);
        }
    }

    @Override
    public ExerciseEcgData fillExerciseEcgDataWithModel(ExerciseEcgData recordingData)
    {
        final Recording recording = recordingData.getRecording() == null ? new Recording() : recordingData.getRecording();
        fillRecordingDataWithModel(recording);
        fillInterpretationDataWithModel(recording);
        attachToVisitAndPatient(recording);
        recordingData.setRecording(recording);
        recordingData.setLeadConfig(leadconfig.get());
        recordingData.setDisplayedPowerlineFilter(powerlineFilter.get());
        recordingData.setRhythmSampleList(rhythmSampleData.get());
        recordingData.setTrendSampleLists(new ArrayList<>(trendSampleLists));
        recordingData.setEventList(latestEventList.get());
        recordingData.setMeasurementMap(measurements.get());
        recordingData.setStepMap(stepMap.get());
        recordingData.setReferenceMap(references.get());
        markSaved();
        return recordingData;
    }

    @Override
    public void fillModelWithErgoSpirometryData(ErgoSpirometryData recordingData)
    {
        fillModelWithRecordingData(recordingData.getRecording());
        fillModelWithVisitAndPatient(recordingData.getRecording());
        leadconfig.set(recordingData.getLeadConfig() == null ? ELeadConfiguration.UNDEFINED : recordingData.getLeadConfig());
        powerlineFilter.set(recordingData.getDisplayedPowerlineFilter());
        fillExerciseData(recordingData.getRhythmSampleList(), recordingData.getTrendSampleLists(), recordingData.getEventList(),
            recordingData.getMeasurementMap(), recordingData.getStepMap(), recordingData.getReferenceMap());
    }

    @Override
    public ErgoSpirometryData fillErgoSpirometryDataWithModel(ErgoSpirometryData recordingData)
    {
        final Recording recording = recordingData.getRecording() == null ? new Recording() : recordingData.getRecording();
        fillRecordingDataWithModel(recording);
        fillInterpretationDataWithModel(recording);
        attachToVisitAndPatient(recording);
        recordingData.setRecording(recording);
        recordingData.setLeadConfig(leadconfig.get());
        recordingData.setDisplayedPowerlineFilter(powerlineFilter.get());
        recordingData.setRhythmSampleList(rhythmSampleData.get());
        recordingData.setTrendSampleLists(new ArrayList<>(trendSampleLists));
        recordingData.setEventList(latestEventList.get());
        recordingData.setMeasurementMap(measurements.get());
        recordingData.setStepMap(stepMap.get());
        recordingData.setReferenceMap(references.get());
        markSaved();
        return recordingData;
    }

    private void fillExerciseData(IImmutableSampleList2D rhythm, List<IImmutableSampleList2D> trends, IEventList events,
        IImmutableMeasurementSet recordingMeasurements, SortedMap<Integer, ExerciseStep> steps,
        Map<EExerciseReferenceType, ExerciseReference> referenceMap)
    {
        rhythmSampleData.set(rhythm);
        trendSampleLists.setAll(trends == null ? List.of() : trends);
        originalEventList.set(events);
        latestEventList.set(events);
        measurements.set(recordingMeasurements);
        stepMap.set(steps == null ? new TreeMap<>() : steps);
        // the recorder measures speed in the stages of a treadmill test only
        exerciseType.set(stepMap.get().values().stream().anyMatch(step -> step.getMeasurementMap() != null
            && step.getMeasurementMap().containsMeasurementFor(ExerciseStepTableRow.EStepValue.SPEED)) ? EExerciseType.Treadmill : EExerciseType.Bicycle);
        references.set(referenceMap == null ? new EnumMap<>(EExerciseReferenceType.class) : referenceMap);
        final List<ISignal> signals = leadconfig.get() == null ? List.of() : leadconfig.get().getSignals();
        rhythmLead1.set(signals.isEmpty() ? ISignal.UNDEFINED : signals.get(Math.min(1, signals.size() - 1)));
        rhythmLead2.set(signals.size() > 4 ? signals.get(signals.size() - 2) : ISignal.UNDEFINED);
        if (!startTime.isBound())
        {
            startTime.set(0);
        }
        markSaved();
    }

    /** Empties the exercise data and the recording fields, keeping patient and visit. */
    @Override
    public void clearRecordingData()
    {
        getRecordingModel().reset();
        interpretation.clear();
        rhythmSampleData.set(null);
        trendSampleLists.clear();
        originalEventList.set(null);
        latestEventList.set(null);
        selectedEvent.set(null);
        measurements.set(null);
        stepMap.set(new TreeMap<>());
        references.set(new EnumMap<>(EExerciseReferenceType.class));
        leadconfig.set(ELeadConfiguration.UNDEFINED);
        startTime.set(0);
        averageViewStartStepIndex.set(0);
        nextViewStartTime = null;
        markSaved();
    }

    private void markSaved()
    {
        savedEventList.set(latestEventList.get());
        savedStepMap.set(stepMap.get());
        savedMeasurements.set(measurements.get());
        interpretation.markSaved();
    }

    private void updateRhythm()
    {
        filterRunner.apply(rhythmSampleData.get(), powerlineFilter.get(), displayFilter.get());
        final IImmutableSampleList2D rhythm = rhythmSampleData.get();
        recordingDuration.set(rhythm == null ? Duration.ZERO
            : Duration.ofMillis(rhythm.getMetaData().getSamplingFrequency().getMillisecondsForSamples(rhythm.getSampleCount())));
    }

    /** One step model per stage, and the time line: the stages in two alternating colours. */
    private void updateSteps()
    {
        final SortedMap<Integer, ExerciseStep> steps = stepMap.get();
        final List<ExerciseStepModel> models = new ArrayList<>();
        final List<ColorSection> colors = new ArrayList<>();
        if (steps != null)
        {
            final List<Integer> starts = new ArrayList<>(steps.keySet());
            for (int i = 0; i < starts.size(); i++)
            {
                final ExerciseStepModel model = new ExerciseStepModel();
                model.stepMapProperty().set(steps);
                model.startTimeProperty().set(starts.get(i));
                model.jPointProperty().bind(jPoint);
                model.averageAmplitudeProperty().bindBidirectional(averageAmplitude);
                model.averageSpeedProperty().bindBidirectional(averageSpeed);
                models.add(model);
                final int end = i + 1 < starts.size() ? starts.get(i + 1) : (int) recordingDuration.get().toMillis();
                if (end > starts.get(i))
                {
                    colors.add(new ColorSection(starts.get(i), end, i % 2 == 0 ? FIRST_COLOR : SECOND_COLOR));
                }
            }
        }
        stepModels.setAll(models);
        timelineColors.setAll(colors);
    }

    private ObjectBinding<IImmutableSampleList2D> trendBinding(ISignal signal)
    {
        return Bindings.createObjectBinding(() -> trendSampleLists.stream().filter(list -> list != null && list.containsSignal(signal))
            .findFirst().orElse(null), trendSampleLists);
    }

    private Pair<Integer, ExerciseReference> findStMaxReference()
    {
        final SortedMap<Integer, ExerciseStep> steps = stepMap.get();
        if (steps == null || steps.isEmpty() || jPoint.get() == null || leadconfig.get() == null)
        {
            return null;
        }
        Integer worstStart = null;
        IImmutableMeasurementSet worstSet = null;
        double worstLevel = Double.MAX_VALUE;
        for (Map.Entry<Integer, ExerciseStep> entry : steps.entrySet())
        {
            final IImmutableMeasurementSet set = ExerciseStepModel.measurementsAt(entry.getValue(), jPoint.get());
            if (set == null)
            {
                continue;
            }
            for (ISignal lead : leadconfig.get().getSignals())
            {
                final Measurement st = set.get(ELeadMeasurement.ST_AMPLITUDE.getSignalForLead(lead));
                if (st != null && st.getValueInBaseUnit() < worstLevel)
                {
                    worstLevel = st.getValueInBaseUnit();
                    worstStart = entry.getKey();
                    worstSet = set;
                }
            }
        }
        if (worstStart == null)
        {
            return null;
        }
        return new Pair<>(worstStart, new ExerciseReference(worstStart, steps.get(worstStart).getAverageSampleList(), worstSet));
    }

    /* Interpretations */

    @Override
    public ObservableList<Interpretation> getInterpretations()
    {
        return interpretation.getInterpretations();
    }

    @Override
    public ObjectProperty<Interpretation> editedInterpretationProperty()
    {
        return interpretation.editedInterpretationProperty();
    }

    @Override
    public ReadOnlyObjectProperty<Interpretation> activeInterpretationProperty()
    {
        return interpretation.activeInterpretationProperty();
    }

    @Override
    public ReadOnlyObjectProperty<Interpretation> latestInterpretationProperty()
    {
        return interpretation.latestInterpretationProperty();
    }

    @Override
    public ReadOnlyObjectProperty<EInterpretationCategory> categoryOfActiveInterpretationProperty()
    {
        return interpretation.categoryOfActiveInterpretationProperty();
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
    public BooleanExpression interpretationEditableBinding()
    {
        return interpretation.interpretationEditableBinding();
    }

    @Override
    public BooleanExpression interpretationValidatableBinding()
    {
        return interpretation.interpretationValidatableBinding();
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
    public BooleanProperty recordingEditableProperty()
    {
        return interpretation.recordingEditableProperty();
    }

    @Override
    public BooleanProperty revalidateInterpretationEnabledProperty()
    {
        return interpretation.revalidateInterpretationEnabledProperty();
    }

    @Override
    public BooleanProperty validateInterpretationEnabledProperty()
    {
        return interpretation.validateInterpretationEnabledProperty();
    }

    @Override
    public void addInterpretation(Interpretation newInterpretation)
    {
        interpretation.addInterpretation(newInterpretation);
    }

    @Override
    public void duplicateNewestInterpretationIfNecessary(String currentText, Set<TextBlockRef> textBlockRefs)
    {
        interpretation.duplicateNewestInterpretationIfNecessary(currentText, textBlockRefs);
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
    public void switchToManual()
    {
        interpretation.switchToManual();
    }

    @Override
    public void updateInterpretationCategory()
    {
        interpretation.updateInterpretationCategory(getRecordingModel().interpretationCategoryProperty());
    }

    @Override
    public void validateNewestInterpretation()
    {
        interpretation.validateNewestInterpretation();
    }

    @Override
    public void fillModelWithInterpretationData(Recording recording)
    {
        interpretation.fillModelWithInterpretationData(recording);
    }

    @Override
    public Recording fillInterpretationDataWithModel(Recording recording)
    {
        return interpretation.fillInterpretationDataWithModel(recording);
    }

    /* Patient, visit and recording */

    @Override
    public void fillModelWithRecordingData(Recording recording)
    {
        super.fillModelWithRecordingData(recording);
        interpretation.fill(recording);
    }

    @Override
    public void reset()
    {
        getPatientModel().reset();
        getVisitModel().reset();
        clearRecordingData();
        exerciseType.set(null);
        jPoint.set(DEFAULT_J_POINT);
        jPoints.setAll(EJPoint.values());
        displayFilter.set(null);
        compactAverageView.set(false);
        selectedEventTypes.setAll(defaultEventTypes);
    }

    @Override
    public BooleanExpression dirtyBinding()
    {
        return super.dirtyBinding().or(exerciseDirty).or(interpretation.dirtyBinding());
    }

    @Override
    public boolean isDirty(Property<?> property)
    {
        if (property == latestEventList)
        {
            return latestEventList.get() != savedEventList.get();
        }
        if (property == stepMap)
        {
            return stepMap.get() != savedStepMap.get();
        }
        if (property == measurements)
        {
            return measurements.get() != savedMeasurements.get();
        }
        if (property == interpretation.editedInterpretationProperty())
        {
            return interpretation.isEditedDirty();
        }
        return super.isDirty(property);
    }

    @Override
    public void revertChanges()
    {
        super.revertChanges();
        latestEventList.set(savedEventList.get());
        stepMap.set(savedStepMap.get());
        measurements.set(savedMeasurements.get());
        interpretation.revert();
    }

    /**
     * The interpretations of the recording, oldest first, and the one shown. Only the newest can be edited, and only
     * while it is not validated; an interpretation without author is the automatic one.
     */
    public static final class InterpretationSupport
    {
        private final ObservableList<Interpretation> interpretations = FXCollections.observableArrayList();
        private final ObjectProperty<Interpretation> edited = new SimpleObjectProperty<>();
        private final IntegerProperty index = new SimpleIntegerProperty(-1);
        private final ReadOnlyObjectWrapper<Interpretation> active = new ReadOnlyObjectWrapper<>();
        private final ReadOnlyObjectWrapper<Interpretation> latest = new ReadOnlyObjectWrapper<>();
        private final ReadOnlyObjectWrapper<EInterpretationCategory> categoryOfActive = new ReadOnlyObjectWrapper<>();
        private final ReadOnlyObjectWrapper<ResponsiblePerson> describedBy = new ReadOnlyObjectWrapper<>();
        private final ReadOnlyObjectWrapper<ResponsiblePerson> validatedBy = new ReadOnlyObjectWrapper<>();
        private final ReadOnlyStringWrapper counter = new ReadOnlyStringWrapper("");
        private final ReadOnlyStringWrapper header = new ReadOnlyStringWrapper("");
        private final BooleanProperty automaticEnabled = new SimpleBooleanProperty(true);
        private final BooleanProperty editEnabled = new SimpleBooleanProperty(true);
        private final BooleanProperty recordingEditable = new SimpleBooleanProperty(true);
        private final BooleanProperty revalidateEnabled = new SimpleBooleanProperty();
        private final BooleanProperty validateEnabled = new SimpleBooleanProperty(true);
        private final BooleanBinding newest = Bindings.createBooleanBinding(() -> index.get() >= interpretations.size() - 1, index, interpretations);
        private final BooleanBinding oldest = Bindings.createBooleanBinding(() -> index.get() <= 0, index, interpretations);
        private final BooleanBinding validated = Bindings.createBooleanBinding(() -> isValidated(active.get()), active);
        private final BooleanBinding editable = editEnabled.and(recordingEditable).and(newest);
        private final BooleanBinding validatable = active.isNotNull().and(validated.not()).and(validateEnabled);
        private final BooleanProperty dirty = new SimpleBooleanProperty();
        private List<Interpretation> saved = List.of();

        public ObservableList<Interpretation> getInterpretations()
        {
            return interpretations;
        }

        public ObjectProperty<Interpretation> editedInterpretationProperty()
        {
            return edited;
        }

        public ReadOnlyObjectProperty<Interpretation> activeInterpretationProperty()
        {
            return active.getReadOnlyProperty();
        }

        public ReadOnlyObjectProperty<Interpretation> latestInterpretationProperty()
        {
            return latest.getReadOnlyProperty();
        }

        public ReadOnlyObjectProperty<EInterpretationCategory> categoryOfActiveInterpretationProperty()
        {
            return categoryOfActive.getReadOnlyProperty();
        }

        public ReadOnlyObjectProperty<ResponsiblePerson> describedByProperty()
        {
            return describedBy.getReadOnlyProperty();
        }

        public ReadOnlyObjectProperty<ResponsiblePerson> validatedByProperty()
        {
            return validatedBy.getReadOnlyProperty();
        }

        public ReadOnlyStringProperty counterProperty()
        {
            return counter.getReadOnlyProperty();
        }

        public ReadOnlyStringProperty headerProperty()
        {
            return header.getReadOnlyProperty();
        }

        public BooleanExpression isNewestInterpretation()
        {
            return newest;
        }

        public BooleanExpression isOldestInterpretation()
        {
            return oldest;
        }

        public BooleanExpression interpretationEditableBinding()
        {
            return editable;
        }

        public BooleanExpression interpretationValidatableBinding()
        {
            return validatable;
        }

        public BooleanProperty automaticInterpretationEnabledProperty()
        {
            return automaticEnabled;
        }

        public BooleanProperty editInterpretationEnabledProperty()
        {
            return editEnabled;
        }

        public BooleanProperty recordingEditableProperty()
        {
            return recordingEditable;
        }

        public BooleanProperty revalidateInterpretationEnabledProperty()
        {
            return revalidateEnabled;
        }

        public BooleanProperty validateInterpretationEnabledProperty()
        {
            return validateEnabled;
        }

        public void addInterpretation(Interpretation newInterpretation)
        {
            add(newInterpretation);
        }

        public void duplicateNewestInterpretationIfNecessary(String currentText, Set<TextBlockRef> textBlockRefs)
        {
            duplicateNewestIfNecessary(currentText, textBlockRefs);
        }

        public void selectNewerInterpretation()
        {
            select(index.get() + 1);
        }

        public void selectOlderInterpretation()
        {
            select(index.get() - 1);
        }

        public void switchToManual()
        {
            automaticEnabled.set(false);
        }

        public void validateNewestInterpretation()
        {
            validateNewest();
        }

        public void fillModelWithInterpretationData(Recording recording)
        {
            fill(recording);
        }

        public Recording fillInterpretationDataWithModel(Recording recording)
        {
            return write(recording);
        }

        /** The category of the recording follows that of the interpretation shown. */
        public void updateInterpretationCategory(ObjectProperty<EInterpretationCategory> recordingCategory)
        {
            recordingCategory.set(categoryOfActive.get());
        }

        public BooleanExpression dirtyBinding()
        {
            return dirty;
        }

        public boolean isEditedDirty()
        {
            return edited.get() != null;
        }

        public InterpretationSupport()
        {
            index.addListener((InvalidationListener) observable -> update());
            interpretations.addListener((InvalidationListener) observable -> update());
            edited.addListener((InvalidationListener) observable -> update());
        }

        public void fill(Recording recording)
        {
            final List<Interpretation> list = recording.getInterpretations() == null ? new ArrayList<>()
                : new ArrayList<>(recording.getInterpretations());
            list.sort((a, b) -> a.getCreationDateTime() == null || b.getCreationDateTime() == null ? 0
                : a.getCreationDateTime().compareTo(b.getCreationDateTime()));
            edited.set(null);
            interpretations.setAll(list);
            index.set(list.size() - 1);
            saved = List.copyOf(list);
            update();
        }

        public Recording write(Recording recording)
        {
            recording.setInterpretations(new ArrayList<>(interpretations));
            return recording;
        }

        /** The interpretations written are the saved ones; nothing is edited any more. */
        public void markSaved()
        {
            saved = List.copyOf(interpretations);
            edited.set(null);
            update();
        }

        public void add(Interpretation interpretation)
        {
            interpretations.add(interpretation);
            index.set(interpretations.size() - 1);
        }

        public void select(int newIndex)
        {
            if (newIndex >= 0 && newIndex < interpretations.size())
            {
                index.set(newIndex);
            }
        }

        /** Keeps the text as a new interpretation unless the newest is an unvalidated one of the user, which it updates. */
        public void duplicateNewestIfNecessary(String text, Set<TextBlockRef> refs)
        {
            final Interpretation newestInterpretation = interpretations.isEmpty() ? null : interpretations.get(interpretations.size() - 1);
            final boolean reuse = newestInterpretation != null && !isValidated(newestInterpretation)
                && newestInterpretation.getCreatedBy() != null;
            final Interpretation target = reuse ? newestInterpretation : new Interpretation();
            final TextBlockDocument document = new TextBlockDocument();
            document.setText(text);
            document.setPlainText(text == null ? null : text.replaceAll("<[^>]*>", ""));
            document.setTextBlockRefs(refs == null ? new ArrayList<>() : new ArrayList<>(refs));
            target.setDocument(document);
            if (!reuse)
            {
                target.setCreationDateTime(ZonedDateTime.now());
                target.setCreatedBy(currentUser());
                target.setValidated((byte) 0);
                target.setCategory(newestInterpretation == null ? EInterpretationCategory.Undefined : newestInterpretation.getCategory());
                add(target);
            }
            edited.set(target);
        }

        public void validateNewest()
        {
            if (interpretations.isEmpty())
            {
                return;
            }
            final Interpretation newestInterpretation = interpretations.get(interpretations.size() - 1);
            newestInterpretation.setValidated((byte) 1);
            newestInterpretation.setValidatedDateTime(ZonedDateTime.now());
            newestInterpretation.setValidatedBy(person(currentUser()));
            edited.set(newestInterpretation);
            validated.invalidate();
            update();
        }

        public void revert()
        {
            edited.set(null);
            interpretations.setAll(saved);
            index.set(saved.size() - 1);
        }

        public void clear()
        {
            edited.set(null);
            interpretations.clear();
            saved = List.of();
            index.set(-1);
        }

        private void update()
        {
            final int i = index.get();
            final Interpretation shown = i >= 0 && i < interpretations.size() ? interpretations.get(i) : null;
            active.set(shown);
            latest.set(interpretations.isEmpty() ? null : interpretations.get(interpretations.size() - 1));
            categoryOfActive.set(shown == null ? null : shown.getCategory());
            describedBy.set(shown == null ? null : person(shown.getCreatedBy()));
            validatedBy.set(shown == null || !isValidated(shown) ? null : shown.getValidatedBy());
            counter.set(interpretations.isEmpty() ? "" : (i + 1) + "/" + interpretations.size());
            header.set(shown == null ? "" : (shown.getCreatedBy() == null ? "Automatic" : shown.getCreatedBy())
                + (shown.getCreationDateTime() == null ? "" : ", " + shown.getCreationDateTime().toLocalDate()));
            dirty.set(edited.get() != null || !interpretations.equals(saved));
        }

        private static boolean isValidated(Interpretation interpretation)
        {
            return interpretation != null && interpretation.getValidated() != null && interpretation.getValidated() == 1;
        }

        /** The name of the user logged in, null when nobody is. */
        private static String currentUser()
        {
            return ServiceLookup.lookupOptional(ISecuritySubject.class).filter(ISecuritySubject::isAuthenticated)
                .map(ISecuritySubject::getName).orElse(null);
        }

        private static ResponsiblePerson person(String name)
        {
            if (name == null)
            {
                return null;
            }
            final ResponsiblePerson person = new ResponsiblePerson();
            person.setName(name);
            return person;
        }
    }

}
