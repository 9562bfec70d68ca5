/*
 * Wraps one ExerciseEcgModel, which holds the exercise ECG waveforms, trends, steps, patient,
 * visit, recording and interpretation state. The same object also serves the changed-recordings,
 * related-recordings and preload-recording roles, with one helper model for each. Nearly every
 * interface method forwards straight to one of these four inner models, so the observable
 * properties it hands out are the inner models' own instances, and listeners or bindings attached
 * to them act on that shared state. A group of identifier accessors and
 * exerciseDefaultLeadProperty() throw UnsupportedOperationException instead of forwarding. The
 * constructor binds the edit and validate switches to user privileges and installs regional
 * placeholder formatting before any caller can use the model. reset() returns the four inner
 * models and the two values kept here to their starting state together.
 */
package ch.schiller.semaft.activity.recording.exercise.analyze;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.fileformat.spi.model.ErgoSpirometryData;
import ch.schiller.ecg.fileformat.spi.model.ExerciseEcgData;
import ch.schiller.ecg.fileformat.spi.model.ExerciseReference;
import ch.schiller.ecg.fileformat.spi.model.ExerciseStep;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.EAdditionalDisease;
import ch.schiller.ecg.pdms.model.ECardioVascularDisease;
import ch.schiller.ecg.pdms.model.EConsciousness;
import ch.schiller.ecg.pdms.model.EEthnicity;
import ch.schiller.ecg.pdms.model.EExerciseReferenceType;
import ch.schiller.ecg.pdms.model.EExerciseType;
import ch.schiller.ecg.pdms.model.EGender;
import ch.schiller.ecg.pdms.model.EInterpretationAlgorithm;
import ch.schiller.ecg.pdms.model.EInterpretationCategory;
import ch.schiller.ecg.pdms.model.EJPoint;
import ch.schiller.ecg.pdms.model.EPacemaker;
import ch.schiller.ecg.pdms.model.ERecordingState;
import ch.schiller.ecg.pdms.model.ERecordingSyncState;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.ESmokingStatus;
import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.ecg.pdms.model.Medication;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.RecordingFile;
import ch.schiller.ecg.pdms.model.RecordingLock;
import ch.schiller.ecg.pdms.model.ResponsiblePerson;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.ecg.pdms.model.TextBlockRef;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.ecg.pdms.model.filter.EApplicableFilter;
import ch.schiller.fx.components.wavewidget.timeline.ColorSection;
import ch.schiller.recording.exercise.ExerciseEcgModel;
import ch.schiller.recording.exercise.ExerciseStepModel;
import ch.schiller.recording.exercise.IErgoSpirometryModel;
import ch.schiller.recording.exercise.IExerciseEcgModel;
import ch.schiller.recording.exercise.analyze.EHRxBPUnit;
import ch.schiller.recording.exercise.analyze.summarychart.EExerciseSummaryChartScale;
import ch.schiller.recording.exercise.analyze.summarychart.ESTTrendChartScale;
import ch.schiller.recording.exercise.interpretation.ExercisePlaceholderSupport;
import ch.schiller.recording.model.ChangedRecordingsModel;
import ch.schiller.recording.model.IChangedRecordingsModel;
import ch.schiller.recording.model.IPreloadRecordingModel;
import ch.schiller.recording.model.IRelatedRecordingsModel;
import ch.schiller.recording.model.PreloadRecordingModel;
import ch.schiller.recording.model.RelatedRecordingsModel;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.services.ObservablePrivileges;
import ch.schiller.ui.interpretationeditor.InterpretationDocument;
import ch.schiller.ui.interpretationeditor.InterpretationPlaceholderSupport;
import ch.schiller.ui.settings.EWaveWidgetAmplitude;
import ch.schiller.ui.settings.EWaveWidgetSpeed;
import ch.schiller.usermanagement.model.EPrivilege;

import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZonedDateTime;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.function.Predicate;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;
import javafx.util.Pair;

/**
 * Composes its behaviour rather than inheriting it. The exercise, ergospirometry and placeholder
 * roles go to exerciseEcgModel, while the changed, related and preload roles each go to their own
 * helper. Because the class is final, new behaviour has to be added by editing the forwarding
 * methods here.
 */
public final class SemaExerciseEcgModel implements IExerciseEcgModel, IErgoSpirometryModel, IChangedRecordingsModel, IRelatedRecordingsModel, IPreloadRecordingModel, InterpretationPlaceholderSupport {
    /**
     * Lock flag for the current work item, owned by this class rather than the inner model.
     * Nothing here sets it to true; it is exposed through workitemStateLockedProperty() and
     * cleared by reset(). It is never passed to the inner model, so the forwarded dirty tracking
     * and revertChanges() do not see it.
     */
    private final BooleanProperty workitemStateLocked = new SimpleBooleanProperty();

    /**
     * Backing model for almost all state. The field is final and never swapped, so reset() and
     * clearRecordingData() work on this same instance in place rather than creating a new one.
     */
    private final ExerciseEcgModel exerciseEcgModel = new ExerciseEcgModel();
    /**
     * Each helper below is built with no arguments and is not wired to exerciseEcgModel in this
     * class. Any link between their lists and the recording data in the inner model has to be made
     * by the code that uses them.
     */
    private final IChangedRecordingsModel changedRecordingsModel = new ChangedRecordingsModel();
    private final IRelatedRecordingsModel relatedRecordingsModel = new RelatedRecordingsModel();
    private final IPreloadRecordingModel preloadRecordingModel = new PreloadRecordingModel();
    /**
     * Starts as the immutable Collections.emptyList(). A caller who wants to change the commands
     * must set a new list on the property, because adding to the default list throws
     * UnsupportedOperationException. Like the lock flag, it sits outside the inner model's dirty
     * tracking.
     */
    private final ObjectProperty<List<String>> analyzerCommands = new SimpleObjectProperty<>(Collections.emptyList());

    /**
     * Needs ServiceLookup to resolve ObservablePrivileges while it runs, since each of the five
     * bindings asks that service for a privilege. Once bound, the inner model's permission flags
     * follow privilege changes on their own. JavaFX throws if set() is called on a bound property,
     * so unbinding is the only way to override them.
     */
    public SemaExerciseEcgModel()
    {
        // The service is looked up again for each binding. Each get(EPrivilege) result is an
        // observable boolean that the flag then mirrors, so revoking a privilege at runtime
        // disables the matching action without any call into this model.
        editInterpretationEnabledProperty().bind(ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.EditInterpretation));
        validateInterpretationEnabledProperty().bind(ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.ValidateInterpretation));
        revalidateInterpretationEnabledProperty().bind(ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.RevalidateInterpretation));
        editRecordingEnabledProperty().bind(ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.EditRecording));
        revalidateRecordingEnabledProperty().bind(ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.RevalidateInterpretation));
        // Installs placeholder support on the inner model, using the regional date, time, height
        // and weight settings as they stand at construction. replacePlaceholders() at the end
        // forwards to this same inner model.
        this.exerciseEcgModel.setPlaceholderSupport(new ExercisePlaceholderSupport(true, SemaRegionalSettings.DATE_FORMAT, SemaRegionalSettings.TIME_FORMAT, SemaRegionalSettings.HEIGHT_UNIT, SemaRegionalSettings.WEIGHT_UNIT));
    }

    /**
     * The inner model's list is handed out unchanged, so edits made through this accessor act
     * directly on the inner model's timeline sections.
     */
    @Override
    public ObservableList<ColorSection> getTimelineColors()
    {
        return exerciseEcgModel.getTimelineColors();
    }

    @Override
    public ObjectProperty<ELeadConfiguration> leadconfigProperty()
    {
        return exerciseEcgModel.leadconfigProperty();
    }

    @Override
    public ObjectProperty<IImmutableMeasurementSet> measurementsProperty()
    {
        return exerciseEcgModel.measurementsProperty();
    }

    /**
     * An IntegerProperty holds a primitive int and cannot be null, unlike the boxed Integer that
     * setNextViewStartTime() accepts.
     */
    @Override
    public IntegerProperty startTimeProperty()
    {
        return exerciseEcgModel.startTimeProperty();
    }

    /**
     * Unlike startTimeProperty(), this value travels through a plain setter and getter, so callers
     * cannot attach listeners to it. The boxed Integer lets null pass through to the inner model
     * unchanged.
     */
    @Override
    public void setNextViewStartTime(Integer nextViewStartTime)
    {
        exerciseEcgModel.setNextViewStartTime(nextViewStartTime);
    }

    @Override
    public Integer getNextViewStartTime()
    {
        return exerciseEcgModel.getNextViewStartTime();
    }

    @Override
    public ObjectProperty<IImmutableSampleList2D> rhythmSampleDataProperty()
    {
        return exerciseEcgModel.rhythmSampleDataProperty();
    }

    @Override
    public BooleanBinding rhythmSampleDataFilteredBinding()
    {
        return exerciseEcgModel.rhythmSampleDataFilteredBinding();
    }

    /**
     * Exposed read-only: views can observe the filtered samples and the filtering flag, but only
     * the inner model can change them.
     */
    @Override
    public ReadOnlyObjectProperty<IImmutableSampleList2D> filteredRhythmSampleDataProperty()
    {
        return exerciseEcgModel.filteredRhythmSampleDataProperty();
    }

    @Override
    public ReadOnlyBooleanProperty filteringProperty()
    {
        return exerciseEcgModel.filteringProperty();
    }

    @Override
    public ObjectProperty<EPowerlineFilter> powerlineFilterProperty()
    {
        return exerciseEcgModel.powerlineFilterProperty();
    }

    @Override
    public ObjectProperty<EApplicableFilter> displayFilterProperty()
    {
        return exerciseEcgModel.displayFilterProperty();
    }

    @Override
    public ObjectProperty<EWaveWidgetAmplitude> rhythmAmplitudeProperty()
    {
        return exerciseEcgModel.rhythmAmplitudeProperty();
    }

    @Override
    public ObjectProperty<EWaveWidgetSpeed> rhythmSpeedProperty()
    {
        return exerciseEcgModel.rhythmSpeedProperty();
    }

    @Override
    public ObjectProperty<ISignal> rhythmLead1Property()
    {
        return exerciseEcgModel.rhythmLead1Property();
    }

    @Override
    public ObjectProperty<ISignal> rhythmLead2Property()
    {
        return exerciseEcgModel.rhythmLead2Property();
    }

    public ObjectProperty<ISignal> exerciseDefaultLeadProperty()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public ObjectProperty<EWaveWidgetAmplitude> averageAmplitudeProperty()
    {
        return exerciseEcgModel.averageAmplitudeProperty();
    }

    @Override
    public ObjectProperty<EWaveWidgetSpeed> averageSpeedProperty()
    {
        return exerciseEcgModel.averageSpeedProperty();
    }

    @Override
    public ObjectProperty<EWaveWidgetAmplitude> continuousAmplitudeProperty()
    {
        return exerciseEcgModel.continuousAmplitudeProperty();
    }

    @Override
    public ObjectProperty<EWaveWidgetSpeed> continuousSpeedProperty()
    {
        return exerciseEcgModel.continuousSpeedProperty();
    }

    @Override
    public ObjectProperty<ESTTrendChartScale> stTrendChartScaleProperty()
    {
        return exerciseEcgModel.stTrendChartScaleProperty();
    }

    @Override
    public ObjectProperty<EExerciseSummaryChartScale> summaryChartScaleProperty()
    {
        return exerciseEcgModel.summaryChartScaleProperty();
    }

    @Override
    public ObjectProperty<EHRxBPUnit> hrXbpUnitProperty()
    {
        return exerciseEcgModel.hrXbpUnitProperty();
    }

    @Override
    public ObjectProperty<IEventList> latestEventListProperty()
    {
        return exerciseEcgModel.latestEventListProperty();
    }

    @Override
    public ObjectProperty<IEventList> originalEventListProperty()
    {
        return exerciseEcgModel.originalEventListProperty();
    }

    @Override
    public ObjectProperty<Event> selectedEventProperty()
    {
        return exerciseEcgModel.selectedEventProperty();
    }

    @Override
    public ObjectProperty<EJPoint> jPointProperty()
    {
        return exerciseEcgModel.jPointProperty();
    }

    @Override
    public ObservableList<EJPoint> getJPoints()
    {
        return exerciseEcgModel.getJPoints();
    }

    @Override
    public ObservableList<ExerciseStepModel> getStepModels()
    {
        return exerciseEcgModel.getStepModels();
    }

    @Override
    public ExerciseStepModel getStepModel()
    {
        return exerciseEcgModel.getStepModel();
    }

    @Override
    public ObjectProperty<EExerciseType> exerciseTypeProperty()
    {
        return exerciseEcgModel.exerciseTypeProperty();
    }

    /**
     * Hands the given ExerciseEcgData to the inner model and returns that model's result
     * unchanged. The lock flag and analyzer commands kept here are never written into the data.
     */
    @Override
    public ExerciseEcgData fillExerciseEcgDataWithModel(ExerciseEcgData recordingData)
    {
        return exerciseEcgModel.fillExerciseEcgDataWithModel(recordingData);
    }

    @Override
    public ErgoSpirometryData fillErgoSpirometryDataWithModel(ErgoSpirometryData recordingData)
    {
        return exerciseEcgModel.fillErgoSpirometryDataWithModel(recordingData);
    }

    /**
     * JavaFX ObjectBindings recompute lazily. When a dependency changes they are only marked
     * invalid, and the new sample list is built on the next get(). A bare InvalidationListener
     * that never reads the value will therefore not trigger the computation.
     */
    @Override
    public ObjectBinding<IImmutableSampleList2D> amplitudeTrendDataBinding()
    {
        return exerciseEcgModel.amplitudeTrendDataBinding();
    }

    @Override
    public ObjectBinding<IImmutableSampleList2D> slopeTrendDataBinding()
    {
        return exerciseEcgModel.slopeTrendDataBinding();
    }

    @Override
    public ObjectBinding<IImmutableSampleList2D> hrTrendDataBinding()
    {
        return exerciseEcgModel.hrTrendDataBinding();
    }

    @Override
    public ObjectBinding<IImmutableSampleList2D> loadTrendDataBinding()
    {
        return exerciseEcgModel.loadTrendDataBinding();
    }

    @Override
    public ObjectBinding<IImmutableSampleList2D> metsTrendDataBinding()
    {
        return exerciseEcgModel.metsTrendDataBinding();
    }

    /**
     * Loading happens entirely in the inner model, so the helper models, the lock flag and the
     * analyzer commands keep their current values.
     */
    @Override
    public void fillModelWithExerciseEcgData(ExerciseEcgData recordingData)
    {
        exerciseEcgModel.fillModelWithExerciseEcgData(recordingData);
    }

    @Override
    public void fillModelWithErgoSpirometryData(ErgoSpirometryData recordingData)
    {
        exerciseEcgModel.fillModelWithErgoSpirometryData(recordingData);
    }

    /**
     * Clears only the inner model's recording data. Unlike reset(), it leaves the three helper
     * models, the lock flag and the analyzer commands as they are.
     */
    @Override
    public void clearRecordingData()
    {
        exerciseEcgModel.clearRecordingData();
    }

    @Override
    public StringProperty patientUUIDProperty()
    {
        return exerciseEcgModel.patientUUIDProperty();
    }

    @Override
    public StringProperty patientIdProperty()
    {
        return exerciseEcgModel.patientIdProperty();
    }

    @Override
    public ObjectProperty<LocalDate> dateOfBirthProperty()
    {
        return exerciseEcgModel.dateOfBirthProperty();
    }

    @Override
    public ObjectProperty<EEthnicity> ethnicityProperty()
    {
        return exerciseEcgModel.ethnicityProperty();
    }

    @Override
    public StringProperty firstnameProperty()
    {
        return exerciseEcgModel.firstnameProperty();
    }

    @Override
    public ObjectProperty<EGender> genderProperty()
    {
        return exerciseEcgModel.genderProperty();
    }

    /**
     * Height and weight are ObjectProperty<Integer>, so unlike the IntegerProperty accessors they
     * can hold null.
     */
    @Override
    public ObjectProperty<Integer> patientHeightProperty()
    {
        return exerciseEcgModel.patientHeightProperty();
    }

    @Override
    public StringProperty lastnameProperty()
    {
        return exerciseEcgModel.lastnameProperty();
    }

    @Override
    public ObjectProperty<EPacemaker> patientPacemakerProperty()
    {
        return exerciseEcgModel.patientPacemakerProperty();
    }

    @Override
    public ObjectProperty<Integer> patientWeightProperty()
    {
        return exerciseEcgModel.patientWeightProperty();
    }

    @Override
    public ObjectBinding<Float> patientBMIBinding()
    {
        return exerciseEcgModel.patientBMIBinding();
    }

    /**
     * Keys are Integers in a SortedMap, so iteration yields steps in ascending key order. An
     * ObjectProperty does not notice changes made inside the map it holds, so to notify listeners
     * a caller must set a new map rather than edit the current one.
     */
    @Override
    public ObjectProperty<SortedMap<Integer, ExerciseStep>> stepMapProperty()
    {
        return exerciseEcgModel.stepMapProperty();
    }

    /**
     * The same applies here: putting or removing entries in the current map fires no property
     * change. Listeners only see a newly set map.
     */
    @Override
    public ObjectProperty<Map<EExerciseReferenceType, ExerciseReference>> referencesProperty()
    {
        return exerciseEcgModel.referencesProperty();
    }

    /**
     * Both bindings are derived by the inner model and cannot be set through this class. The stMax
     * result pairs an Integer with a reference, and it can change whenever the bindings'
     * dependencies change.
     */
    @Override
    public ObjectBinding<ExerciseReference> preStressReferenceBinding()
    {
        return exerciseEcgModel.preStressReferenceBinding();
    }

    @Override
    public ObjectBinding<Pair<Integer, ExerciseReference>> stMaxReferenceBinding()
    {
        return exerciseEcgModel.stMaxReferenceBinding();
    }

    /**
     * A forwarded pair that copies patient data in and out. Neither direction involves the helper
     * models or the values kept here.
     */
    @Override
    public void fillModelWithPatientData(Patient patient)
    {
        exerciseEcgModel.fillModelWithPatientData(patient);
    }

    @Override
    public Patient fillPatientDataWithModel(Patient patient)
    {
        return exerciseEcgModel.fillPatientDataWithModel(patient);
    }

    @Override
    public IntegerProperty patientDatasourceProperty() { return exerciseEcgModel.patientDatasourceProperty(); }

    @Override
    public StringProperty accountNumberProperty()
    {
        return exerciseEcgModel.accountNumberProperty();
    }

    @Override
    public StringProperty anamneseProperty()
    {
        return exerciseEcgModel.anamneseProperty();
    }

    @Override
    public StringProperty  maidenNameProperty()
    {
        return exerciseEcgModel.maidenNameProperty();
    }

    @Override
    public StringProperty socialSecurityNumberProperty()
    {
        return exerciseEcgModel.socialSecurityNumberProperty();
    }

    @Override
    public ObservableList<EEventType> getDefaultEventTypes()
    {
        return exerciseEcgModel.getDefaultEventTypes();
    }

    @Override
    public ObservableList<EEventType> getSelectedEventTypes()
    {
        return exerciseEcgModel.getSelectedEventTypes();
    }

    /**
     * Typed as Predicate<? super Event>, so a predicate written for any supertype of Event can be
     * set as the filter.
     */
    @Override
    public ObjectProperty<Predicate<? super Event>> eventFilterProperty()
    {
        return exerciseEcgModel.eventFilterProperty();
    }

    /**
     * Resets all four inner models and both local values in one call. A field added to this class
     * must be reset here too, or it keeps its value across reset(). The permission bindings made
     * in the constructor are not redone here, so they survive only if the inner model's reset()
     * leaves them bound.
     */
    @Override
    public void reset()
    {
        exerciseEcgModel.reset();
        changedRecordingsModel.reset();
        relatedRecordingsModel.reset();
        preloadRecordingModel.reset();
        // Back to false, the initial value of the SimpleBooleanProperty.
        this.workitemStateLocked.set(false);
        // The list is replaced rather than cleared, because the current value may be the immutable
        // empty list, and only setting a new value goes through the property's change
        // notification.
        this.analyzerCommands.set(Collections.emptyList());
    }

    /**
     * Dirty state comes from the inner model alone. The helper models and the two local values are
     * never passed to it, so they are outside this check.
     */
    @Override
    public BooleanExpression dirtyBinding()
    {
        return exerciseEcgModel.dirtyBinding();
    }

    /**
     * The question is put to the inner model. Passing a property it does not hold, such as
     * workitemStateLockedProperty(), gets whatever answer the inner model gives for an untracked
     * property.
     */
    @Override
    public boolean isDirty(Property<?> property)
    {
        return exerciseEcgModel.isDirty(property);
    }

    /**
     * Rolls back only the inner model. The analyzer commands, the lock flag and the helper models
     * keep their current values.
     */
    @Override
    public void revertChanges()
    {
        exerciseEcgModel.revertChanges();
    }

    /**
     * Returns the inner model's flag that the constructor bound to the EditRecording privilege.
     * Calling set() on it throws while the binding holds.
     */
    @Override
    public BooleanProperty editRecordingEnabledProperty()
    {
        return exerciseEcgModel.editRecordingEnabledProperty();
    }

    @Override
    public BooleanProperty revalidateRecordingEnabledProperty()
    {
        return exerciseEcgModel.revalidateRecordingEnabledProperty();
    }

    @Override
    public StringProperty recordingUUIDProperty()
    {
        return exerciseEcgModel.recordingUUIDProperty();
    }

    @Override
    public StringProperty externalRecordingIdProperty()
    {
        return exerciseEcgModel.externalRecordingIdProperty();
    }

    @Override
    public StringProperty acquiringTechnicianProperty()
    {
        return exerciseEcgModel.acquiringTechnicianProperty();
    }

    @Override
    public StringProperty acquiringInstituteProperty()
    {
        return exerciseEcgModel.acquiringInstituteProperty();
    }

    @Override
    public StringProperty acquiringDepartmentProperty()
    {
        return exerciseEcgModel.acquiringDepartmentProperty();
    }

    @Override
    public StringProperty relatedDepartmentProperty()
    {
        return exerciseEcgModel.relatedDepartmentProperty();
    }

    @Override
    public StringProperty relatedInstituteProperty()
    {
        return exerciseEcgModel.relatedInstituteProperty();
    }

    @Override
    public ObjectProperty<Period> ageProperty()
    {
        return exerciseEcgModel.ageProperty();
    }

    /**
     * Recording height and weight are kept apart from the patient's, each with its own BMI
     * binding, so editing one set does not go through the other's properties.
     */
    @Override
    public ObjectProperty<Integer> recordingHeightProperty()
    {
        return exerciseEcgModel.recordingHeightProperty();
    }

    @Override
    public ObjectProperty<Integer> recordingWeightProperty()
    {
        return exerciseEcgModel.recordingWeightProperty();
    }

    @Override
    public ObjectBinding<Float> recordingBMIBinding()
    {
        return exerciseEcgModel.recordingBMIBinding();
    }

    @Override
    public ObjectProperty<EPacemaker> recordingPacemakerProperty()
    {
        return exerciseEcgModel.recordingPacemakerProperty();
    }

    @Override
    public StringProperty applicationIdProperty()
    {
        return exerciseEcgModel.applicationIdProperty();
    }

    @Override
    public StringProperty deviceIdProperty()
    {
        return exerciseEcgModel.deviceIdProperty();
    }

    @Override
    public StringProperty deviceModelProperty()
    {
        return exerciseEcgModel.deviceModelProperty();
    }

    @Override
    public StringProperty deviceVersionProperty()
    {
        return exerciseEcgModel.deviceVersionProperty();
    }

    @Override
    public StringProperty indicationProperty()
    {
        return exerciseEcgModel.indicationProperty();
    }

    @Override
    public ObjectProperty<EInterpretationAlgorithm> interpretationAlgorithmProperty()
    {
        return exerciseEcgModel.interpretationAlgorithmProperty();
    }

    /**
     * Only the edited interpretation can be set through this class. The latest interpretation is
     * read-only here, so changing it is up to the inner model.
     */
    @Override
    public ObjectProperty<Interpretation> editedInterpretationProperty()
    {
        return exerciseEcgModel.editedInterpretationProperty();
    }

    @Override
    public ReadOnlyObjectProperty<Interpretation> latestInterpretationProperty()
    {
        return exerciseEcgModel.latestInterpretationProperty();
    }

    /**
     * A boxed Long, so a missing job id can be held as null.
     */
    @Override
    public ObjectProperty<Long> jobIdProperty()
    {
        return exerciseEcgModel.jobIdProperty();
    }

    @Override
    public StringProperty roomProperty()
    {
        return exerciseEcgModel.roomProperty();
    }

    /**
     * A ListProperty, so callers can either replace the whole list or edit its contents. Listeners
     * registered on it are told about both kinds of change.
     */
    @Override
    public ListProperty<Medication> getMedications()
    {
        return exerciseEcgModel.getMedications();
    }

    @Override
    public ReadOnlyBooleanProperty digitalisProperty()
    {
        return exerciseEcgModel.digitalisProperty();
    }

    @Override
    public StringProperty recordingCommentProperty()
    {
        return exerciseEcgModel.recordingCommentProperty();
    }

    @Override
    public ObjectProperty<ZonedDateTime> recordingEndTimeProperty()
    {
        return exerciseEcgModel.recordingEndTimeProperty();
    }

    @Override
    public ObjectProperty<ZonedDateTime> recordingStartTimeProperty()
    {
        return exerciseEcgModel.recordingStartTimeProperty();
    }

    @Override
    public ReadOnlyObjectProperty<Duration> recordingDurationProperty()
    {
        return exerciseEcgModel.recordingDurationProperty();
    }

    @Override
    public StringProperty serialNrProperty()
    {
        return exerciseEcgModel.serialNrProperty();
    }

    @Override
    public ObjectProperty<RecordingLock> recordingLockProperty()
    {
        return exerciseEcgModel.recordingLockProperty();
    }

    @Override
    public BooleanProperty readStateProperty()
    {
        return exerciseEcgModel.readStateProperty();
    }

    /**
     * Sync state and recording state can only be observed through this class; nothing here offers
     * a way to set them.
     */
    @Override
    public ReadOnlyObjectProperty<ERecordingSyncState> syncStateProperty()
    {
        return exerciseEcgModel.syncStateProperty();
    }

    @Override
    public ReadOnlyObjectProperty<ERecordingState> recordingStateProperty()
    {
        return exerciseEcgModel.recordingStateProperty();
    }

    @Override
    public ObjectProperty<ERecordingType> recordingTypeProperty()
    {
        return exerciseEcgModel.recordingTypeProperty();
    }

    @Override
    public StringProperty orderIdProperty()
    {
        return exerciseEcgModel.orderIdProperty();
    }

    @Override
    public StringProperty orderProtocolProperty()
    {
        return exerciseEcgModel.orderProtocolProperty();
    }

    @Override
    public ObjectProperty<ECardioVascularDisease> cardioVascularDiseaseProperty()
    {
        return exerciseEcgModel.cardioVascularDiseaseProperty();
    }

    @Override
    public ObjectProperty<EAdditionalDisease> additionalDisease1Property()
    {
        return exerciseEcgModel.additionalDisease1Property();
    }

    @Override
    public ObjectProperty<EAdditionalDisease> additionalDisease2Property()
    {
        return exerciseEcgModel.additionalDisease2Property();
    }

    @Override
    public ObjectProperty<EConsciousness> consciousnessProperty()
    {
        return exerciseEcgModel.consciousnessProperty();
    }

    @Override
    public ObjectProperty<ESmokingStatus> smokingStatusProperty()
    {
        return exerciseEcgModel.smokingStatusProperty();
    }

    @Override
    public StringProperty genericData1Property()
    {
        return exerciseEcgModel.genericData1Property();
    }

    @Override
    public StringProperty genericData2Property()
    {
        return exerciseEcgModel.genericData2Property();
    }

    @Override
    public StringProperty genericData3Property()
    {
        return exerciseEcgModel.genericData3Property();
    }

    @Override
    public BooleanProperty emergencyProperty()
    {
        return exerciseEcgModel.emergencyProperty();
    }

    @Override
    public StringProperty studyIdProperty()
    {
        return exerciseEcgModel.studyIdProperty();
    }

    @Override
    public StringProperty studyDescriptionProperty()
    {
        return exerciseEcgModel.studyDescriptionProperty();
    }

    @Override
    public StringProperty diagnosisProperty()
    {
        return exerciseEcgModel.diagnosisProperty();
    }

    @Override
    public StringProperty orderingProviderProperty()
    {
        return exerciseEcgModel.orderingProviderProperty();
    }

    @Override
    public ObjectProperty<RecordingFile> semaFileProperty()
    {
        return exerciseEcgModel.semaFileProperty();
    }

    @Override
    public ObjectProperty<RecordingFile> refFileProperty()
    {
        return exerciseEcgModel.refFileProperty();
    }

    @Override
    public ObservableList<RecordingFile> getPdfFiles()
    {
        return exerciseEcgModel.getPdfFiles();
    }

    @Override
    public BooleanProperty newRecordingProperty()
    {
        return exerciseEcgModel.newRecordingProperty();
    }

    @Override
    public BooleanProperty readOnlyProperty()
    {
        return exerciseEcgModel.readOnlyProperty();
    }

    /**
     * readOnlyProperty() above is a writable flag. This expression and hasNoPdfBinding() can be
     * observed and bound to, but not set.
     */
    @Override
    public BooleanExpression editableBinding()
    {
        return exerciseEcgModel.editableBinding();
    }

    @Override
    public BooleanExpression hasNoPdfBinding()
    {
        return exerciseEcgModel.hasNoPdfBinding();
    }

    /**
     * The recording, interpretation and visit fill pairs are forwarded with no extra steps. The
     * objects they produce contain nothing from this class itself, neither the lock flag nor the
     * analyzer commands.
     */
    @Override
    public void fillModelWithRecordingData(Recording recording)
    {
        exerciseEcgModel.fillModelWithRecordingData(recording);
    }

    @Override
    public Recording fillRecordingDataWithModel(Recording recording)
    {
        return exerciseEcgModel.fillRecordingDataWithModel(recording);
    }

    @Override
    public Recording fillInterpretationDataWithModel(Recording recording)
    {
        return exerciseEcgModel.fillInterpretationDataWithModel(recording);
    }

    @Override
    public void fillModelWithInterpretationData(Recording recording)
    {
        exerciseEcgModel.fillModelWithInterpretationData(recording);
    }

    @Override
    public StringProperty visitUUIDProperty()
    {
        return exerciseEcgModel.visitUUIDProperty();
    }

    @Override
    public StringProperty visitIdProperty()
    {
        return exerciseEcgModel.visitIdProperty();
    }

    @Override
    public StringProperty attendingPhysicianProperty()
    {
        return exerciseEcgModel.attendingPhysicianProperty();
    }

    @Override
    public StringProperty attendingInstituteProperty()
    {
        return exerciseEcgModel.attendingInstituteProperty();
    }

    @Override
    public StringProperty attendingDepartmentProperty()
    {
        return exerciseEcgModel.attendingDepartmentProperty();
    }

    @Override
    public StringProperty locationProperty()
    {
        return exerciseEcgModel.locationProperty();
    }

    @Override
    public StringProperty referringPhysicianProperty()
    {
        return exerciseEcgModel.referringPhysicianProperty();
    }

    @Override
    public StringProperty referringInstituteProperty()
    {
        return exerciseEcgModel.referringInstituteProperty();
    }

    @Override
    public StringProperty referringDepartmentProperty()
    {
        return exerciseEcgModel.referringDepartmentProperty();
    }

    @Override
    public ObjectProperty<ZonedDateTime> visitStartTimeProperty()
    {
        return exerciseEcgModel.visitStartTimeProperty();
    }

    @Override
    public IntegerProperty visitDatasourceProperty()
    {
        return exerciseEcgModel.visitDatasourceProperty();
    }

    @Override
    public void fillModelWithVisitData(Visit visit)
    {
        exerciseEcgModel.fillModelWithVisitData(visit);
    }

    @Override
    public Visit fillVisitDataWithModel(Visit visit)
    {
        return exerciseEcgModel.fillVisitDataWithModel(visit);
    }

    /**
     * Of the interpretation switches, this is the only one the constructor leaves unbound. The
     * edit, validate and revalidate flags below are tied to privileges.
     */
    @Override
    public BooleanProperty automaticInterpretationEnabledProperty()
    {
        return exerciseEcgModel.automaticInterpretationEnabledProperty();
    }

    @Override
    public BooleanProperty editInterpretationEnabledProperty()
    {
        return exerciseEcgModel.editInterpretationEnabledProperty();
    }

    @Override
    public BooleanProperty validateInterpretationEnabledProperty()
    {
        return exerciseEcgModel.validateInterpretationEnabledProperty();
    }

    @Override
    public BooleanProperty revalidateInterpretationEnabledProperty()
    {
        return exerciseEcgModel.revalidateInterpretationEnabledProperty();
    }

    @Override
    public ReadOnlyObjectProperty<ResponsiblePerson> describedByProperty()
    {
        return exerciseEcgModel.describedByProperty();
    }

    @Override
    public ReadOnlyObjectProperty<ResponsiblePerson> validatedByProperty()
    {
        return exerciseEcgModel.validatedByProperty();
    }

    @Override
    public ObservableList<Interpretation> getInterpretations()
    {
        return exerciseEcgModel.getInterpretations();
    }

    @Override
    public BooleanProperty recordingEditableProperty()
    {
        return exerciseEcgModel.recordingEditableProperty();
    }

    @Override
    public ReadOnlyObjectProperty<Interpretation> activeInterpretationProperty()
    {
        return exerciseEcgModel.activeInterpretationProperty();
    }

    @Override
    public ReadOnlyStringProperty counterProperty()
    {
        return exerciseEcgModel.counterProperty();
    }

    @Override
    public ReadOnlyStringProperty headerProperty()
    {
        return exerciseEcgModel.headerProperty();
    }

    @Override
    public BooleanExpression interpretationValidatableBinding()
    {
        return exerciseEcgModel.interpretationValidatableBinding();
    }

    @Override
    public BooleanExpression interpretationEditableBinding()
    {
        return exerciseEcgModel.interpretationEditableBinding();
    }

    /**
     * Returned as BooleanExpressions, so a view can bind a control's disable state to them
     * directly instead of polling.
     */
    @Override
    public BooleanExpression isNewestInterpretation()
    {
        return exerciseEcgModel.isNewestInterpretation();
    }

    @Override
    public BooleanExpression isOldestInterpretation()
    {
        return exerciseEcgModel.isOldestInterpretation();
    }

    @Override
    public void selectNewerInterpretation()
    {
        exerciseEcgModel.selectNewerInterpretation();
    }

    @Override
    public void selectOlderInterpretation()
    {
        exerciseEcgModel.selectOlderInterpretation();
    }

    /**
     * Passes the editor's current text and its referenced text blocks on unchanged. Whether a copy
     * is made, and how, is decided entirely by the inner model.
     */
    @Override
    public void duplicateNewestInterpretationIfNecessary(String currentText, Set<TextBlockRef> textBlockRefs)
    {
        exerciseEcgModel.duplicateNewestInterpretationIfNecessary(currentText, textBlockRefs);
    }

    /**
     * Forwarded with no argument, so the update works only from state already held by the inner
     * model. The read-only category below shows the active interpretation's value, while
     * interpretationCategoryProperty() can be set.
     */
    @Override
    public void updateInterpretationCategory()
    {
        exerciseEcgModel.updateInterpretationCategory();
    }

    @Override
    public ReadOnlyObjectProperty<EInterpretationCategory> categoryOfActiveInterpretationProperty()
    {
        return exerciseEcgModel.categoryOfActiveInterpretationProperty();
    }

    @Override
    public ObjectProperty<EInterpretationCategory> interpretationCategoryProperty()
    {
        return exerciseEcgModel.interpretationCategoryProperty();
    }

    /**
     * These three calls change interpretation state only through the inner model. The helper
     * models and the values kept here are untouched.
     */
    @Override
    public void validateNewestInterpretation()
    {
        exerciseEcgModel.validateNewestInterpretation();
    }

    @Override
    public void addInterpretation(Interpretation newInterpretation)
    {
        exerciseEcgModel.addInterpretation(newInterpretation);
    }

    @Override
    public void switchToManual()
    {
        exerciseEcgModel.switchToManual();
    }

    /**
     * Comes from relatedRecordingsModel, not the inner model, so clearRecordingData() leaves this
     * list alone; only reset() reaches the helper.
     */
    @Override
    public ObservableList<SimpleRecording> getRelatedRecordings()
    {
        return relatedRecordingsModel.getRelatedRecordings();
    }

    /**
     * Changed recordings and patients both come from changedRecordingsModel. Loading or clearing
     * data in the inner model does not touch them; only reset() clears that helper.
     */
    @Override
    public ObservableList<Recording> getChangedRecordings()
    {
        return changedRecordingsModel.getChangedRecordings();
    }

    @Override
    public ObservableList<Patient> getChangedPatients()
    {
        return changedRecordingsModel.getChangedPatients();
    }

    /**
     * The preloaded Recording and RecordingData are two separate properties of
     * preloadRecordingModel. Nothing in this class moves them into the inner model, so loading
     * them is up to the caller.
     */
    @Override
    public ObjectProperty<Recording> preloadedRecordingProperty()
    {
        return preloadRecordingModel.preloadedRecordingProperty();
    }

    @Override
    public ObjectProperty<RecordingData> preloadedRecordingDataProperty()
    {
        return preloadRecordingModel.preloadedRecordingDataProperty();
    }

    @Override
    public IntegerProperty timeZoneOffsetProperty()
    {
        return exerciseEcgModel.timeZoneOffsetProperty();
    }


    /**
     * Returned directly as an ObservableList. Unlike the trend bindings above, listeners here see
     * additions and removals rather than a recomputed value.
     */
    @Override
    public ObservableList<IImmutableSampleList2D> getTrendSampleLists()
    {
        return exerciseEcgModel.getTrendSampleLists();
    }

    /**
     * Forwarded without checks, so a start step index outside the range of getStepModels() reaches
     * the inner model as given.
     */
    @Override
    public BooleanProperty compactAverageViewProperty()
    {
        return exerciseEcgModel.compactAverageViewProperty();
    }

    @Override
    public IntegerProperty averageViewStartStepIndexProperty()
    {
        return exerciseEcgModel.averageViewStartStepIndexProperty();
    }

    /**
     * Exposes the lock flag owned by this class. Callers set it through the property, and within
     * this class only reset() changes it.
     */
    public BooleanProperty workitemStateLockedProperty()
    {
        return this.workitemStateLocked;
    }

    /**
     * Exposes the analyzer command list. Set a new list to change it, since the default value
     * cannot be modified in place.
     */
    public ObjectProperty<List<String>> analyzerCommandsProperty()
    {
        return this.analyzerCommands;
    }

    /**
     * This and the next seven patient and trial identifier accessors each throw
     * UnsupportedOperationException instead of forwarding, so callers must not use them on this
     * model.
     */
    @Override
    public StringProperty alternatePatientIdProperty()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StringProperty initialsProperty()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StringProperty trialIdProperty()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StringProperty trialOIDProperty()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StringProperty studySiteOIDProperty()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StringProperty visitCodeProperty()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StringProperty studySiteIdProperty()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public StringProperty randomizationIdProperty()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Forwards to the inner model, where the constructor installed placeholder support built from
     * the regional settings. Nothing is returned, so any replacement has to happen inside the
     * document that is passed in.
     */
    public void replacePlaceholders(InterpretationDocument document)
    {
        exerciseEcgModel.replacePlaceholders(document);
    }
}
