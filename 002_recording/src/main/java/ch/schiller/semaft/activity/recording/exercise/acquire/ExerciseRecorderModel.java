/*
 * Acts as one model object for the exercise-recording screen. It implements the patient, visit,
 * recording, interpretation-editor and exercise-ECG interfaces and forwards almost all of their
 * calls to a single ExerciseEcgModel created with the object. Each forwarded getter returns the
 * delegate's result unchanged, so views that see this object through different interfaces observe
 * and edit the same state. Only three pieces of state live here directly: a visits list, an active
 * lead configuration and a work-item lock flag. reset() resets the delegate first and then returns
 * these three to their starting values.
 */
package ch.schiller.semaft.activity.recording.exercise.acquire;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.fileformat.spi.model.ExerciseEcgData;
import ch.schiller.ecg.fileformat.spi.model.ExerciseReference;
import ch.schiller.ecg.fileformat.spi.model.ExerciseStep;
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
import ch.schiller.ecg.pdms.model.TextBlockRef;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.ecg.pdms.model.filter.EApplicableFilter;
import ch.schiller.fx.components.wavewidget.timeline.ColorSection;
import ch.schiller.recording.exercise.ExerciseEcgModel;
import ch.schiller.recording.exercise.ExerciseStepModel;
import ch.schiller.recording.exercise.IExerciseEcgModel;
import ch.schiller.recording.exercise.analyze.EHRxBPUnit;
import ch.schiller.recording.exercise.analyze.summarychart.EExerciseSummaryChartScale;
import ch.schiller.recording.exercise.analyze.summarychart.ESTTrendChartScale;
import ch.schiller.recording.model.IPatientModel;
import ch.schiller.recording.model.IRecordingModel;
import ch.schiller.recording.model.IVisitModel;
import ch.schiller.ui.interpretationeditor.IInterpretationEditorModel;
import ch.schiller.ui.settings.EWaveWidgetAmplitude;
import ch.schiller.ui.settings.EWaveWidgetSpeed;

import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZonedDateTime;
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
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

/**
 * Apart from reset, each overridden method is a one-line pass-through to exerciseEcgModel, so
 * behaviour such as dirty tracking, computed bindings and data transfer is decided by that
 * delegate and not here.
 */
public final class ExerciseRecorderModel
    implements IPatientModel, IVisitModel, IRecordingModel, IInterpretationEditorModel,
               IExerciseEcgModel
{
    /**
     * Kept only by this class, never handed to the delegate; callers fill and read it through
     * getVisits, and reset empties it. Being observable, bound UI lists update on each add or
     * clear.
     */
    private final ObservableList<Visit> visits = FXCollections.observableArrayList();
    /**
     * Starts null and reset returns it to null, so readers must handle null. It is separate from
     * leadconfigProperty, which belongs to the delegate, and nothing in this class links the two.
     */
    private final ObjectProperty<ELeadConfiguration> activeLeadConfig =
        new SimpleObjectProperty<>();
    /**
     * Starts false, the SimpleBooleanProperty default, and reset returns it to false; no code in
     * this class reads it, so callers alone set and observe it.
     */
    private final BooleanProperty workitemStateLocked = new SimpleBooleanProperty();

    /**
     * Final and created once per instance, so every delegated property handed out by this object
     * comes from the same ExerciseEcgModel for the object's whole life.
     */
    private final IExerciseEcgModel exerciseEcgModel = new ExerciseEcgModel();

    /**
     * Field initialisers run before this body, so the delegate already exists when the
     * recording-edit flag is switched on through it.
     */
    public ExerciseRecorderModel() {
        editRecordingEnabledProperty().set(true);
    }

    /*
     * IPatientModel
     */

    @Override
    public StringProperty patientUUIDProperty() {
        // Like every pass-through below, this returns the delegate's object without wrapping or
        // copying, so a listener added here is attached to exactly what the delegate returns.
        return exerciseEcgModel.patientUUIDProperty();
    }

    @Override
    public StringProperty externalRecordingIdProperty() {
        return exerciseEcgModel.externalRecordingIdProperty();
    }

    @Override
    public StringProperty patientIdProperty() {
        return exerciseEcgModel.patientIdProperty();
    }

    @Override
    public ObjectProperty<LocalDate> dateOfBirthProperty() {
        // A LocalDate with no time zone; the recording's age is a separate Period property further
        // down, and this class does not derive one from the other.
        return exerciseEcgModel.dateOfBirthProperty();
    }

    @Override
    public ObjectProperty<EEthnicity> ethnicityProperty() {
        return exerciseEcgModel.ethnicityProperty();
    }

    @Override
    public StringProperty firstnameProperty() {
        return exerciseEcgModel.firstnameProperty();
    }

    @Override
    public StringProperty alternatePatientIdProperty() {
        return exerciseEcgModel.alternatePatientIdProperty();
    }

    @Override
    public StringProperty initialsProperty() {
        return exerciseEcgModel.initialsProperty();
    }

    @Override
    public ObjectProperty<EGender> genderProperty() {
        return exerciseEcgModel.genderProperty();
    }

    /**
     * Height and weight are boxed Integer properties, so null is a possible value and unboxing
     * without a check can throw NullPointerException.
     */
    @Override
    public ObjectProperty<Integer> patientHeightProperty() {
        return exerciseEcgModel.patientHeightProperty();
    }

    @Override
    public StringProperty lastnameProperty() {
        return exerciseEcgModel.lastnameProperty();
    }

    @Override
    public ObjectProperty<EPacemaker> patientPacemakerProperty() {
        return exerciseEcgModel.patientPacemakerProperty();
    }

    @Override
    public ObjectProperty<Integer> patientWeightProperty() {
        return exerciseEcgModel.patientWeightProperty();
    }

    /**
     * An ObjectBinding, not a settable property; its value is computed by the delegate, so to
     * change it, change what the delegate computes it from rather than setting it here.
     */
    @Override
    public ObjectBinding<Float> patientBMIBinding() {
        return exerciseEcgModel.patientBMIBinding();
    }

    /**
     * Load half of the patient pair; it and fillPatientDataWithModel below both act on the one
     * shared delegate and do nothing else in this class.
     */
    @Override
    public void fillModelWithPatientData(final Patient patient) {
        exerciseEcgModel.fillModelWithPatientData(patient);
    }

    /**
     * The result comes straight from the delegate; whether it is the argument or another Patient
     * is decided there.
     */
    @Override
    public Patient fillPatientDataWithModel(final Patient patient) {
        return exerciseEcgModel.fillPatientDataWithModel(patient);
    }

    @Override
    public IntegerProperty patientDatasourceProperty() {
        return exerciseEcgModel.patientDatasourceProperty();
    }

    @Override
    public StringProperty accountNumberProperty() {
        return exerciseEcgModel.accountNumberProperty();
    }

    @Override
    public StringProperty anamneseProperty() {
        return exerciseEcgModel.anamneseProperty();
    }

    @Override
    public StringProperty maidenNameProperty() {
        return exerciseEcgModel.maidenNameProperty();
    }

    @Override
    public StringProperty socialSecurityNumberProperty() {
        return exerciseEcgModel.socialSecurityNumberProperty();
    }

    /**
     * Since the delegate is shared, callers get the same binding whichever interface they use to
     * reach it.
     */
    @Override
    public BooleanExpression dirtyBinding() {
        return exerciseEcgModel.dirtyBinding();
    }

    /**
     * The property argument is passed on unchanged; which properties count as tracked is decided
     * by the delegate.
     */
    @Override
    public boolean isDirty(Property<?> property) {
        return exerciseEcgModel.isDirty(property);
    }

    /**
     * Undoes edits only in the delegate; visits, activeLeadConfig and workitemStateLocked are
     * private to this class and stay untouched, unlike in reset.
     */
    @Override
    public void revertChanges() {
        exerciseEcgModel.revertChanges();
    }

    /*
     * IVisitModel
     */

    @Override
    public StringProperty visitUUIDProperty() {
        // Visit properties describe the visit loaded into the delegate; the visits list of this
        // class is separate and is not synchronised with them here.
        return exerciseEcgModel.visitUUIDProperty();
    }

    @Override
    public StringProperty visitIdProperty() {
        return exerciseEcgModel.visitIdProperty();
    }

    @Override
    public StringProperty attendingPhysicianProperty() {
        return exerciseEcgModel.attendingPhysicianProperty();
    }

    @Override
    public StringProperty attendingInstituteProperty() {
        return exerciseEcgModel.attendingInstituteProperty();
    }

    @Override
    public StringProperty attendingDepartmentProperty() {
        return exerciseEcgModel.attendingDepartmentProperty();
    }

    @Override
    public StringProperty locationProperty() {
        return exerciseEcgModel.locationProperty();
    }

    @Override
    public StringProperty referringPhysicianProperty() {
        return exerciseEcgModel.referringPhysicianProperty();
    }

    @Override
    public StringProperty referringInstituteProperty() {
        return exerciseEcgModel.referringInstituteProperty();
    }

    @Override
    public StringProperty referringDepartmentProperty() {
        return exerciseEcgModel.referringDepartmentProperty();
    }

    /**
     * Carries a zone through ZonedDateTime; timeZoneOffsetProperty further down is a separate
     * integer property that this class never combines with it.
     */
    @Override
    public ObjectProperty<ZonedDateTime> visitStartTimeProperty() {
        return exerciseEcgModel.visitStartTimeProperty();
    }

    @Override
    public IntegerProperty visitDatasourceProperty() {
        return exerciseEcgModel.visitDatasourceProperty();
    }

    /**
     * Load/save pair for visit data, mirroring the patient pair; both calls only forward to the
     * delegate.
     */
    @Override
    public void fillModelWithVisitData(final Visit visit) {
        exerciseEcgModel.fillModelWithVisitData(visit);
    }

    @Override
    public Visit fillVisitDataWithModel(final Visit visit) {
        return exerciseEcgModel.fillVisitDataWithModel(visit);
    }

    /*
     * IRecordingModel
     */

    @Override
    public BooleanProperty editRecordingEnabledProperty() {
        // This is the flag the constructor sets to true; later changes made through this method or
        // through the delegate hit the same returned object.
        return exerciseEcgModel.editRecordingEnabledProperty();
    }

    @Override
    public BooleanProperty revalidateRecordingEnabledProperty() {
        return exerciseEcgModel.revalidateRecordingEnabledProperty();
    }

    @Override
    public StringProperty recordingUUIDProperty() {
        return exerciseEcgModel.recordingUUIDProperty();
    }

    @Override
    public StringProperty acquiringTechnicianProperty() {
        return exerciseEcgModel.acquiringTechnicianProperty();
    }

    @Override
    public StringProperty acquiringInstituteProperty() {
        return exerciseEcgModel.acquiringInstituteProperty();
    }

    @Override
    public StringProperty acquiringDepartmentProperty() {
        return exerciseEcgModel.acquiringDepartmentProperty();
    }

    @Override
    public StringProperty relatedDepartmentProperty() {
        return exerciseEcgModel.relatedDepartmentProperty();
    }

    @Override
    public StringProperty relatedInstituteProperty() {
        return exerciseEcgModel.relatedInstituteProperty();
    }

    /**
     * Age is a java.time.Period, so years, months and days are held separately: Period.of(54, 3,
     * 0) reports getYears() as 54 and getMonths() as 3, with no total in days.
     */
    @Override
    public ObjectProperty<Period> ageProperty() {
        return exerciseEcgModel.ageProperty();
    }

    @Override
    public ObjectProperty<Integer> recordingHeightProperty() {
        return exerciseEcgModel.recordingHeightProperty();
    }

    @Override
    public ObjectProperty<Integer> recordingWeightProperty() {
        return exerciseEcgModel.recordingWeightProperty();
    }

    /**
     * Recording-time BMI binding, distinct from patientBMIBinding above; both come from the
     * delegate and neither can be set from here.
     */
    @Override
    public ObjectBinding<Float> recordingBMIBinding() {
        return exerciseEcgModel.recordingBMIBinding();
    }

    @Override
    public ObjectProperty<EPacemaker> recordingPacemakerProperty() {
        return exerciseEcgModel.recordingPacemakerProperty();
    }

    @Override
    public StringProperty deviceIdProperty() {
        return exerciseEcgModel.deviceIdProperty();
    }

    @Override
    public StringProperty deviceModelProperty() {
        return exerciseEcgModel.deviceModelProperty();
    }

    @Override
    public StringProperty deviceVersionProperty() {
        return exerciseEcgModel.deviceVersionProperty();
    }

    @Override
    public StringProperty applicationIdProperty() {
        return exerciseEcgModel.applicationIdProperty();
    }

    @Override
    public StringProperty indicationProperty() {
        return exerciseEcgModel.indicationProperty();
    }

    @Override
    public ObjectProperty<Long> jobIdProperty() {
        return exerciseEcgModel.jobIdProperty();
    }

    @Override
    public StringProperty roomProperty() {
        return exerciseEcgModel.roomProperty();
    }

    /**
     * Named like a getter but returns a ListProperty, so callers can both replace the whole list
     * and observe element changes.
     */
    @Override
    public ListProperty<Medication> getMedications() {
        return exerciseEcgModel.getMedications();
    }

    /**
     * Read-only here and this class offers no setter, so its value comes only from the delegate.
     */
    @Override
    public ReadOnlyBooleanProperty digitalisProperty() {
        return exerciseEcgModel.digitalisProperty();
    }

    @Override
    public StringProperty recordingCommentProperty() {
        return exerciseEcgModel.recordingCommentProperty();
    }

    @Override
    public ObjectProperty<ZonedDateTime> recordingEndTimeProperty() {
        return exerciseEcgModel.recordingEndTimeProperty();
    }

    @Override
    public ObjectProperty<ZonedDateTime> recordingStartTimeProperty() {
        return exerciseEcgModel.recordingStartTimeProperty();
    }

    /**
     * Read-only, beside the settable start and end times; this class does not compute it.
     */
    @Override
    public ReadOnlyObjectProperty<Duration> recordingDurationProperty() {
        return exerciseEcgModel.recordingDurationProperty();
    }

    @Override
    public StringProperty serialNrProperty() {
        return exerciseEcgModel.serialNrProperty();
    }

    /**
     * An ObjectProperty may hold null, and nothing here guards against it, so readers must allow
     * for no lock being set.
     */
    @Override
    public ObjectProperty<RecordingLock> recordingLockProperty() {
        return exerciseEcgModel.recordingLockProperty();
    }

    @Override
    public BooleanProperty readStateProperty() {
        return exerciseEcgModel.readStateProperty();
    }

    /**
     * Sync state and recording state are read-only views with no setter on this class, so they
     * change only inside the delegate.
     */
    @Override
    public ReadOnlyObjectProperty<ERecordingSyncState> syncStateProperty() {
        return exerciseEcgModel.syncStateProperty();
    }

    @Override
    public ReadOnlyObjectProperty<ERecordingState> recordingStateProperty() {
        return exerciseEcgModel.recordingStateProperty();
    }

    @Override
    public ObjectProperty<EInterpretationCategory> interpretationCategoryProperty() {
        return exerciseEcgModel.interpretationCategoryProperty();
    }

    @Override
    public ObjectProperty<EInterpretationAlgorithm> interpretationAlgorithmProperty() {
        return exerciseEcgModel.interpretationAlgorithmProperty();
    }

    @Override
    public ObjectProperty<ERecordingType> recordingTypeProperty() {
        return exerciseEcgModel.recordingTypeProperty();
    }

    @Override
    public StringProperty orderIdProperty() {
        return exerciseEcgModel.orderIdProperty();
    }

    @Override
    public StringProperty orderProtocolProperty() {
        return exerciseEcgModel.orderProtocolProperty();
    }

    @Override
    public ObjectProperty<ECardioVascularDisease> cardioVascularDiseaseProperty() {
        return exerciseEcgModel.cardioVascularDiseaseProperty();
    }

    @Override
    public ObjectProperty<EAdditionalDisease> additionalDisease1Property() {
        return exerciseEcgModel.additionalDisease1Property();
    }

    @Override
    public ObjectProperty<EAdditionalDisease> additionalDisease2Property() {
        return exerciseEcgModel.additionalDisease2Property();
    }

    @Override
    public ObjectProperty<EConsciousness> consciousnessProperty() {
        return exerciseEcgModel.consciousnessProperty();
    }

    @Override
    public ObjectProperty<ESmokingStatus> smokingStatusProperty() {
        return exerciseEcgModel.smokingStatusProperty();
    }

    @Override
    public StringProperty genericData1Property() {
        return exerciseEcgModel.genericData1Property();
    }

    @Override
    public StringProperty genericData2Property() {
        return exerciseEcgModel.genericData2Property();
    }

    @Override
    public StringProperty genericData3Property() {
        return exerciseEcgModel.genericData3Property();
    }

    @Override
    public StringProperty trialIdProperty() {
        return exerciseEcgModel.trialIdProperty();
    }

    @Override
    public StringProperty trialOIDProperty() {
        return exerciseEcgModel.trialOIDProperty();
    }

    @Override
    public StringProperty studySiteOIDProperty() {
        return exerciseEcgModel.studySiteOIDProperty();
    }

    @Override
    public StringProperty visitCodeProperty() {
        return exerciseEcgModel.visitCodeProperty();
    }

    @Override
    public StringProperty studySiteIdProperty() {
        return exerciseEcgModel.studySiteIdProperty();
    }

    @Override
    public StringProperty randomizationIdProperty() {
        return exerciseEcgModel.randomizationIdProperty();
    }

    @Override
    public StringProperty studyIdProperty() {
        return exerciseEcgModel.studyIdProperty();
    }

    @Override
    public StringProperty studyDescriptionProperty() {
        return exerciseEcgModel.studyDescriptionProperty();
    }

    @Override
    public StringProperty diagnosisProperty() {
        return exerciseEcgModel.diagnosisProperty();
    }

    @Override
    public StringProperty orderingProviderProperty() {
        return exerciseEcgModel.orderingProviderProperty();
    }

    @Override
    public BooleanProperty emergencyProperty() {
        return exerciseEcgModel.emergencyProperty();
    }

    /**
     * Two single-file slots, each an ObjectProperty that may be null; PDF files are kept as a list
     * instead.
     */
    @Override
    public ObjectProperty<RecordingFile> semaFileProperty() {
        return exerciseEcgModel.semaFileProperty();
    }

    @Override
    public ObjectProperty<RecordingFile> refFileProperty() {
        return exerciseEcgModel.refFileProperty();
    }

    /**
     * The delegate's observable list is returned as is, so adding or removing files through it is
     * seen by every holder of the same list.
     */
    @Override
    public ObservableList<RecordingFile> getPdfFiles() {
        return exerciseEcgModel.getPdfFiles();
    }

    @Override
    public BooleanProperty newRecordingProperty() {
        return exerciseEcgModel.newRecordingProperty();
    }

    @Override
    public BooleanProperty readOnlyProperty() {
        return exerciseEcgModel.readOnlyProperty();
    }

    /**
     * Editability as the delegate computes it; the read-only and new-recording flags are exposed
     * separately, and this class adds no logic between them.
     */
    @Override
    public BooleanExpression editableBinding() {
        return exerciseEcgModel.editableBinding();
    }

    @Override
    public BooleanExpression hasNoPdfBinding() {
        return exerciseEcgModel.hasNoPdfBinding();
    }

    /**
     * Load/save pair for the recording itself; the interpretation and exercise-ECG fill methods
     * below are separate calls, and none of them calls another in this class, so a full load or
     * save needs each relevant call.
     */
    @Override
    public void fillModelWithRecordingData(final Recording recording) {
        exerciseEcgModel.fillModelWithRecordingData(recording);
    }

    @Override
    public Recording fillRecordingDataWithModel(final Recording recording) {
        return exerciseEcgModel.fillRecordingDataWithModel(recording);
    }

    /*
     * IInterpretationEditorModel
     */

    @Override
    public BooleanProperty automaticInterpretationEnabledProperty() {
        // The interpretation-editor flags are plain delegate properties; this class does not
        // derive them from recording editability.
        return exerciseEcgModel.automaticInterpretationEnabledProperty();
    }

    @Override
    public BooleanProperty editInterpretationEnabledProperty() {
        return exerciseEcgModel.editInterpretationEnabledProperty();
    }

    @Override
    public BooleanProperty validateInterpretationEnabledProperty() {
        return exerciseEcgModel.validateInterpretationEnabledProperty();
    }

    @Override
    public BooleanProperty revalidateInterpretationEnabledProperty() {
        return exerciseEcgModel.revalidateInterpretationEnabledProperty();
    }

    @Override
    public ReadOnlyObjectProperty<ResponsiblePerson> describedByProperty() {
        return exerciseEcgModel.describedByProperty();
    }

    @Override
    public ReadOnlyObjectProperty<ResponsiblePerson> validatedByProperty() {
        return exerciseEcgModel.validatedByProperty();
    }

    /**
     * The navigation methods below act on delegate state; this class keeps no index or cursor of
     * its own into this list.
     */
    @Override
    public ObservableList<Interpretation> getInterpretations() {
        return exerciseEcgModel.getInterpretations();
    }

    /**
     * Settable, unlike the read-only latest and active interpretation properties further down.
     */
    @Override
    public ObjectProperty<Interpretation> editedInterpretationProperty() {
        return exerciseEcgModel.editedInterpretationProperty();
    }

    @Override
    public BooleanProperty recordingEditableProperty() {
        return exerciseEcgModel.recordingEditableProperty();
    }

    @Override
    public ReadOnlyObjectProperty<Interpretation> latestInterpretationProperty() {
        return exerciseEcgModel.latestInterpretationProperty();
    }

    @Override
    public ReadOnlyObjectProperty<Interpretation> activeInterpretationProperty() {
        return exerciseEcgModel.activeInterpretationProperty();
    }

    @Override
    public ReadOnlyObjectProperty<EInterpretationCategory> categoryOfActiveInterpretationProperty() {
        return exerciseEcgModel.categoryOfActiveInterpretationProperty();
    }

    @Override
    public ReadOnlyStringProperty counterProperty() {
        return exerciseEcgModel.counterProperty();
    }

    @Override
    public ReadOnlyStringProperty headerProperty() {
        return exerciseEcgModel.headerProperty();
    }

    /**
     * Passed straight to the delegate; this class makes no null or duplicate check on
     * newInterpretation.
     */
    @Override
    public void addInterpretation(Interpretation newInterpretation) {
        exerciseEcgModel.addInterpretation(newInterpretation);
    }

    @Override
    public BooleanExpression interpretationValidatableBinding() {
        return exerciseEcgModel.interpretationValidatableBinding();
    }

    @Override
    public BooleanExpression interpretationEditableBinding() {
        return exerciseEcgModel.interpretationEditableBinding();
    }

    /**
     * Bindings rather than booleans, so a UI can bind to them and refresh whenever the delegate's
     * state changes.
     */
    @Override
    public BooleanExpression isNewestInterpretation() {
        return exerciseEcgModel.isNewestInterpretation();
    }

    @Override
    public BooleanExpression isOldestInterpretation() {
        return exerciseEcgModel.isOldestInterpretation();
    }

    /**
     * Both navigation calls take no argument and return nothing; any handling at the ends of the
     * list happens in the delegate.
     */
    @Override
    public void selectNewerInterpretation() {
        exerciseEcgModel.selectNewerInterpretation();
    }

    @Override
    public void selectOlderInterpretation() {
        exerciseEcgModel.selectOlderInterpretation();
    }

    @Override
    public void switchToManual() {
        exerciseEcgModel.switchToManual();
    }

    /**
     * Text and text-block set reach the delegate unchanged; whether a duplicate is made is decided
     * there.
     */
    @Override
    public void duplicateNewestInterpretationIfNecessary(String text,
        Set<TextBlockRef> textBlocks)
    {
        exerciseEcgModel.duplicateNewestInterpretationIfNecessary(text, textBlocks);
    }

    @Override
    public void validateNewestInterpretation() {
        exerciseEcgModel.validateNewestInterpretation();
    }

    /**
     * Takes a Recording like fillModelWithRecordingData, yet is a separate call; loading one does
     * not load the other in this class.
     */
    @Override
    public void fillModelWithInterpretationData(final Recording recording) {
        exerciseEcgModel.fillModelWithInterpretationData(recording);
    }

    @Override
    public Recording fillInterpretationDataWithModel(final Recording recording) {
        return exerciseEcgModel.fillInterpretationDataWithModel(recording);
    }

    @Override
    public void updateInterpretationCategory() {
        exerciseEcgModel.updateInterpretationCategory();
    }

    /**
     * The delegate's lead configuration, not this class's activeLeadConfig; reset clears the
     * latter itself and leaves this one to the delegate's reset.
     */
    @Override
    public ObjectProperty<ELeadConfiguration> leadconfigProperty() {
        return exerciseEcgModel.leadconfigProperty();
    }

    @Override
    public IntegerProperty startTimeProperty() {
        return exerciseEcgModel.startTimeProperty();
    }

    /**
     * Setter and getter around a boxed Integer, so null can be stored and returned;
     * startTimeProperty above is an IntegerProperty, which holds a primitive int.
     */
    @Override
    public void setNextViewStartTime(Integer time) {
        exerciseEcgModel.setNextViewStartTime(time);
    }

    @Override
    public Integer getNextViewStartTime() {
        return exerciseEcgModel.getNextViewStartTime();
    }

    @Override
    public BooleanProperty compactAverageViewProperty() {
        return exerciseEcgModel.compactAverageViewProperty();
    }

    @Override
    public IntegerProperty averageViewStartStepIndexProperty() {
        return exerciseEcgModel.averageViewStartStepIndexProperty();
    }

    @Override
    public ObjectProperty<IImmutableSampleList2D> rhythmSampleDataProperty() {
        return exerciseEcgModel.rhythmSampleDataProperty();
    }

    /**
     * Raw rhythm data is settable while the filtered data is read-only here, so new samples go in
     * through rhythmSampleDataProperty.
     */
    @Override
    public BooleanBinding rhythmSampleDataFilteredBinding() {
        return exerciseEcgModel.rhythmSampleDataFilteredBinding();
    }

    @Override
    public ReadOnlyObjectProperty<IImmutableSampleList2D> filteredRhythmSampleDataProperty() {
        return exerciseEcgModel.filteredRhythmSampleDataProperty();
    }

    @Override
    public ObjectProperty<EPowerlineFilter> powerlineFilterProperty() {
        return exerciseEcgModel.powerlineFilterProperty();
    }

    @Override
    public ObjectProperty<EApplicableFilter> displayFilterProperty() {
        return exerciseEcgModel.displayFilterProperty();
    }

    @Override
    public ReadOnlyBooleanProperty filteringProperty() {
        return exerciseEcgModel.filteringProperty();
    }

    @Override
    public ObjectProperty<IImmutableMeasurementSet> measurementsProperty() {
        return exerciseEcgModel.measurementsProperty();
    }

    /**
     * Five read-only trend bindings follow; each is computed by the delegate and none can be set
     * from here.
     */
    @Override
    public ObjectBinding<IImmutableSampleList2D> amplitudeTrendDataBinding() {
        return exerciseEcgModel.amplitudeTrendDataBinding();
    }

    @Override
    public ObjectBinding<IImmutableSampleList2D> slopeTrendDataBinding() {
        return exerciseEcgModel.slopeTrendDataBinding();
    }

    @Override
    public ObjectBinding<IImmutableSampleList2D> hrTrendDataBinding() {
        return exerciseEcgModel.hrTrendDataBinding();
    }

    @Override
    public ObjectBinding<IImmutableSampleList2D> loadTrendDataBinding() {
        return exerciseEcgModel.loadTrendDataBinding();
    }

    @Override
    public ObjectBinding<IImmutableSampleList2D> metsTrendDataBinding() {
        return exerciseEcgModel.metsTrendDataBinding();
    }

    /*
     * IExerciseEcgModel
     */

    @Override
    public ObjectProperty<SortedMap<Integer, ExerciseStep>> stepMapProperty() {
        // A SortedMap keyed by Integer, so iteration follows ascending keys: keys 3, 1 and 2 are
        // visited as 1, 2, 3. Listeners on the property fire when a different map is set, not when
        // entries inside the current map change.
        return exerciseEcgModel.stepMapProperty();
    }

    /**
     * The same rule applies: a put on the current map goes unnoticed by property listeners, while
     * setting a new map notifies them.
     */
    @Override
    public ObjectProperty<Map<EExerciseReferenceType, ExerciseReference>> referencesProperty() {
        return exerciseEcgModel.referencesProperty();
    }

    /**
     * Read-only bindings from the delegate; stMaxReferenceBinding pairs an Integer with an
     * ExerciseReference, and this class interprets neither part.
     */
    @Override
    public ObjectBinding<ExerciseReference> preStressReferenceBinding() {
        return exerciseEcgModel.preStressReferenceBinding();
    }

    @Override
    public ObjectBinding<Pair<Integer, ExerciseReference>> stMaxReferenceBinding() {
        return exerciseEcgModel.stMaxReferenceBinding();
    }

    @Override
    public ObjectProperty<EExerciseType> exerciseTypeProperty() {
        return exerciseEcgModel.exerciseTypeProperty();
    }

    @Override
    public ObjectProperty<EWaveWidgetAmplitude> rhythmAmplitudeProperty() {
        return exerciseEcgModel.rhythmAmplitudeProperty();
    }

    @Override
    public ObjectProperty<EWaveWidgetSpeed> rhythmSpeedProperty() {
        return exerciseEcgModel.rhythmSpeedProperty();
    }

    @Override
    public ObjectProperty<ISignal> rhythmLead1Property() {
        return exerciseEcgModel.rhythmLead1Property();
    }

    @Override
    public ObjectProperty<ISignal> rhythmLead2Property() {
        return exerciseEcgModel.rhythmLead2Property();
    }

    public ObjectProperty<ISignal> exerciseDefaultLeadProperty() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ObjectProperty<EWaveWidgetAmplitude> averageAmplitudeProperty() {
        return exerciseEcgModel.averageAmplitudeProperty();
    }

    @Override
    public ObjectProperty<EWaveWidgetSpeed> averageSpeedProperty() {
        return exerciseEcgModel.averageSpeedProperty();
    }

    @Override
    public ObjectProperty<EWaveWidgetAmplitude> continuousAmplitudeProperty() {
        return exerciseEcgModel.continuousAmplitudeProperty();
    }

    @Override
    public ObjectProperty<EWaveWidgetSpeed> continuousSpeedProperty() {
        return exerciseEcgModel.continuousSpeedProperty();
    }

    @Override
    public ObjectProperty<ESTTrendChartScale> stTrendChartScaleProperty() {
        return exerciseEcgModel.stTrendChartScaleProperty();
    }

    @Override
    public ObjectProperty<EExerciseSummaryChartScale> summaryChartScaleProperty() {
        return exerciseEcgModel.summaryChartScaleProperty();
    }

    @Override
    public ObjectProperty<EHRxBPUnit> hrXbpUnitProperty() {
        return exerciseEcgModel.hrXbpUnitProperty();
    }

    @Override
    public ObjectProperty<EJPoint> jPointProperty() {
        return exerciseEcgModel.jPointProperty();
    }

    /**
     * The list and the single step model both come from the delegate, with no index handling here.
     */
    @Override
    public ObservableList<ExerciseStepModel> getStepModels() {
        return exerciseEcgModel.getStepModels();
    }

    @Override
    public ExerciseStepModel getStepModel() {
        return exerciseEcgModel.getStepModel();
    }

    @Override
    public ObservableList<EJPoint> getJPoints() {
        return exerciseEcgModel.getJPoints();
    }

    /**
     * Load/save pair for exercise ECG data; like the other pairs, each side is one call to the
     * delegate.
     */
    @Override
    public void fillModelWithExerciseEcgData(
        final ExerciseEcgData recordingData)
    {
        exerciseEcgModel.fillModelWithExerciseEcgData(recordingData);
    }

    @Override
    public ExerciseEcgData fillExerciseEcgDataWithModel(
        final ExerciseEcgData recordingData)
    {
        return exerciseEcgModel.fillExerciseEcgDataWithModel(recordingData);
    }

    /**
     * Clears data only in the delegate; unlike reset, it leaves visits, activeLeadConfig and
     * workitemStateLocked as they are.
     */
    @Override
    public void clearRecordingData() {
        exerciseEcgModel.clearRecordingData();
    }

    @Override
    public ObjectProperty<Event> selectedEventProperty() {
        return exerciseEcgModel.selectedEventProperty();
    }

    /**
     * Latest and original event lists are separate properties, each free to be null or replaced
     * independently.
     */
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
     * The filter is a Predicate over Event held in an ObjectProperty, so null is a storable value;
     * how it is applied is up to the delegate.
     */
    @Override
    public ObjectProperty<Predicate<? super Event>> eventFilterProperty() {
        return exerciseEcgModel.eventFilterProperty();
    }

    /**
     * A plain integer property; this class fixes no unit for it and does not combine it with the
     * zoned times above.
     */
    @Override
    public IntegerProperty timeZoneOffsetProperty() {
        return exerciseEcgModel.timeZoneOffsetProperty();
    }

    @Override
    public ObservableList<IImmutableSampleList2D> getTrendSampleLists()
    {
        return exerciseEcgModel.getTrendSampleLists();
    }

    @Override
    public ObservableList<ColorSection> getTimelineColors() {
        return exerciseEcgModel.getTimelineColors();
    }

    /*
     * Exerciser specific properties
     */

    public ObjectProperty<ELeadConfiguration> activeLeadConfigurationProperty() {
        // These three accessors return private fields of this class that are never passed to the
        // delegate, so they survive clearRecordingData and revertChanges and are reset only by
        // reset.
        return activeLeadConfig;
    }

    /**
     * Returns the field itself, so callers may bind to it or set it; nothing in this class reads
     * it.
     */
    public BooleanProperty workitemStateLockedProperty() {
        return workitemStateLocked;
    }

    /**
     * The live list, not a copy, so changes by one caller are seen by every holder.
     */
    public ObservableList<Visit> getVisits() {
        return visits;
    }

    @Override
    public void reset() {
        // The delegate resets first, so a listener on visits, activeLeadConfig or
        // workitemStateLocked already sees the delegate in its reset state when it fires.
        exerciseEcgModel.reset();

        visits.clear();
        // Null matches the starting value of a fresh SimpleObjectProperty.
        activeLeadConfig.set(null);
        // False matches the value of a newly built object, so after reset this class's own state
        // equals that of a new instance.
        workitemStateLocked.set(false);
    }
}
