/*
 * Combines patient, visit, recording and interpretation-editor sub-models into one JavaFX model
 * for the resting and rhythm ECG views. Its property accessors hand back the sub-models' own
 * properties. The resting model and the rhythm model are both constructed from the same four
 * sub-model instances, so they share that state with this class and with each other. The powerline
 * and display filter selections are held here and bound both ways to both ECG models, so one
 * setting drives both. Other view-level state lives in fields of this class and is restored by
 * reset(): the NIBP event, the visit list, the allowed recording type, the rhythm lead, the lock
 * flag, and wave amplitude and speed.
 */
package ch.schiller.semaft.activity.recording.restingecg.acquire;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.pdms.model.EAdditionalDisease;
import ch.schiller.ecg.pdms.model.ECardioVascularDisease;
import ch.schiller.ecg.pdms.model.EConsciousness;
import ch.schiller.ecg.pdms.model.EEthnicity;
import ch.schiller.ecg.pdms.model.EGender;
import ch.schiller.ecg.pdms.model.EInterpretationAlgorithm;
import ch.schiller.ecg.pdms.model.EInterpretationCategory;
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
import ch.schiller.ecg.pdms.model.event.NIBPEvent;
import ch.schiller.ecg.pdms.model.filter.EApplicableFilter;
import ch.schiller.recording.model.IPatientModel;
import ch.schiller.recording.model.IRecordingModel;
import ch.schiller.recording.model.IVisitModel;
import ch.schiller.recording.model.PatientModel;
import ch.schiller.recording.model.RecordingModel;
import ch.schiller.recording.model.VisitModel;
import ch.schiller.recording.recg.ui.IRestingEcgModel;
import ch.schiller.recording.recg.ui.RestingEcgModel;
import ch.schiller.recording.rhythmecg.IRhythmEcgModel;
import ch.schiller.recording.rhythmecg.RhythmEcgModel;
import ch.schiller.ui.interpretationeditor.IInterpretationEditorModel;
import ch.schiller.ui.interpretationeditor.InterpretationEditorModel;
import ch.schiller.ui.settings.EWaveWidgetAmplitude;
import ch.schiller.ui.settings.EWaveWidgetSpeed;

import java.time.LocalDate;
import java.time.Period;
import java.time.ZonedDateTime;
import java.util.Set;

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

/**
 * Implements the four sub-model interfaces purely by delegation, so one instance can be passed
 * wherever a patient, visit, recording or interpretation model is expected. The extra methods add
 * the combined resting and rhythm views and eight accessors that only throw.
 */
public final class RestingRecorderModel implements IPatientModel, IVisitModel, IRecordingModel, IInterpretationEditorModel {

    /**
     * Each sub-model is created once and never reassigned. The instances handed to the ECG models
     * at construction stay the ones every delegating accessor below reaches.
     */
    private final IPatientModel patientModel = new PatientModel();
    private final IVisitModel visitModel = new VisitModel();
    private final IRecordingModel recordingModel = new RecordingModel();
    private final IInterpretationEditorModel interpretationEditorModel = new InterpretationEditorModel();

    /**
     * Field initialisers run in declaration order, so the four sub-models above already exist when
     * these two models are built. Declaring these lines above them would be rejected as an illegal
     * forward reference.
     */
    private final IRestingEcgModel restingEcgModel = new RestingEcgModel(patientModel, visitModel, recordingModel, interpretationEditorModel);
    private final IRhythmEcgModel rhythmEcgModel = new RhythmEcgModel(patientModel, visitModel, recordingModel, interpretationEditorModel);

    /**
     * A list of visits owned by this class, separate from visitModel, which holds the fields of a
     * single visit. reset() empties it.
     */
    private final ObservableList<Visit> visits = FXCollections.observableArrayList();

    /**
     * The lead configuration has no default, and neither reset() nor clearRecordingData() touches
     * it, so it keeps its value across both.
     */
    private final ObjectProperty<ELeadConfiguration> activeLeadConfig = new SimpleObjectProperty<>();
    /**
     * Both filter properties start null but are bound in the constructor. After construction they
     * hold the value taken from the ECG models, not null.
     */
    private final ObjectProperty<EPowerlineFilter> powerlineFilter = new SimpleObjectProperty<>();
    private final ObjectProperty<EApplicableFilter> displayFilter = new SimpleObjectProperty<>();
    private final ObjectProperty<NIBPEvent> nibpEvent = new SimpleObjectProperty<>();
    /**
     * Starts as ERecordingType.Unknown, and reset() puts it back to that value. It is a separate
     * property from recordingModel's recordingTypeProperty(), which clearRecordingData() sets to
     * Unknown instead.
     */
    private final ObjectProperty<ERecordingType> allowedRecordingType = new SimpleObjectProperty<>(ERecordingType.Unknown);
    /**
     * Uses ISignal.UNDEFINED rather than null as its empty value, both at construction and in
     * reset().
     */
    private final ObjectProperty<ISignal> rhythmLead1 = new SimpleObjectProperty<>(ISignal.UNDEFINED);
    /**
     * False by default and set false again in reset(); no code in this class sets it true.
     */
    private final BooleanProperty workitemStateLocked = new SimpleBooleanProperty();

    /**
     * The wave display defaults are 10 mm per mV and 25 mm per s, and the same two values are
     * repeated in reset(). Changing a default means changing both places.
     */
    private final ObjectProperty<EWaveWidgetAmplitude> amplitude = new SimpleObjectProperty<>(EWaveWidgetAmplitude._10_mm_per_mV);
    private final ObjectProperty<EWaveWidgetSpeed> speed = new SimpleObjectProperty<>(EWaveWidgetSpeed._25_mm_per_s);

    /**
     * Wires the filter properties before the instance is returned to any caller, then enables
     * recording editing on the shared recordingModel.
     */
    public RestingRecorderModel() {
        // JavaFX bindBidirectional first copies the argument's value into this property. After
        // this line powerlineFilter holds the resting model's filter. After the next line
        // powerlineFilter, and through the first binding the resting model too, take the rhythm
        // model's value, so the rhythm model's initial value wins. From then on, setting any of
        // the three updates the other two, and the display filter lines below follow the same
        // order.
        this.powerlineFilter.bindBidirectional(restingEcgModel.powerlineFilterProperty());
        this.powerlineFilter.bindBidirectional(rhythmEcgModel.powerlineFilterProperty());
        this.displayFilter.bindBidirectional(restingEcgModel.displayFilterProperty());
        this.displayFilter.bindBidirectional(rhythmEcgModel.displayFilterProperty());
        // Goes through the delegate, so the flag is set on the recordingModel both ECG models were
        // given. This class's reset() does not set it again.
        editRecordingEnabledProperty().set(true);
    }

    /**
     * Returns the field itself, so bindings made on the result act on the model wired to the
     * filters in the constructor.
     */
    public IRestingEcgModel getRestingEcgModel() { return restingEcgModel; }

    public IRhythmEcgModel getRhythmEcgModel() { return rhythmEcgModel; }


    /**
     * Plain accessors for fields held only in this class. The powerline and display filter
     * properties returned by the next two are the ones bound both ways to the ECG models.
     */
    public ObjectProperty<ELeadConfiguration> activeLeadConfigurationProperty() { return activeLeadConfig; }

    public ObjectProperty<EPowerlineFilter> powerlineFilterProperty() { return powerlineFilter; }

    public ObjectProperty<EApplicableFilter> displayFilterProperty() { return displayFilter; }

    public ObjectProperty<NIBPEvent> nibpEventProperty() { return nibpEvent; }

    public ObjectProperty<ERecordingType> allowedRecordingTypeProperty() { return allowedRecordingType; }

    public BooleanProperty workitemStateLockedProperty() { return workitemStateLocked; }

    public ObjectProperty<ISignal> rhythmLead1Property() {
        return rhythmLead1;
    }

    /**
     * Resets the patient and visit sub-models and both ECG models, then restores this class's own
     * fields to their construction values. This method leaves the lead configuration, both filters
     * and the edit flag set in the constructor as they are.
     */
    @Override
    public void reset() {
        patientModel.reset();
        visitModel.reset();
        restingEcgModel.reset();
        rhythmEcgModel.reset();

        // The NIBP event goes back to null, which is also its construction value, while the
        // allowed recording type falls back to Unknown.
        nibpEvent.set(null);
        allowedRecordingType.set(ERecordingType.Unknown);

        amplitude.set(EWaveWidgetAmplitude._10_mm_per_mV);
        speed.set(EWaveWidgetSpeed._25_mm_per_s);

        // The list is cleared in place rather than replaced, so listeners attached through
        // getVisits() stay attached.
        visits.clear();
        workitemStateLocked.set(false);
        rhythmLead1.set(ISignal.UNDEFINED);
    }

    /**
     * Lighter than reset(): drops the recorded data of both ECG models, sets the shared recording
     * type to Unknown and clears the NIBP event. Patient data, visit data, the visit list and the
     * wave settings keep their values.
     */
    public void clearRecordingData() {
        restingEcgModel.clearRecordingData();
        rhythmEcgModel.clearRecordingData();

        // This is recordingModel's type, the one recordingTypeProperty() returns, not this class's
        // allowedRecordingType field, which is left unchanged.
        recordingModel.recordingTypeProperty().set(ERecordingType.Unknown);
        nibpEvent.set(null);
    }

    @Override
    public BooleanProperty newRecordingProperty() {
        return recordingModel.newRecordingProperty();
    }

    @Override
    public BooleanProperty readOnlyProperty() {
        return recordingModel.readOnlyProperty();
    }

    /**
     * True only while both models report editable. For example, resting true and rhythm false
     * gives false. Each call returns a new combined binding built from the two models' current
     * bindings.
     */
    public BooleanExpression editableBinding() {
        return restingEcgModel.editableBinding().and(rhythmEcgModel.editableBinding());
    }

    /**
     * PDF state comes from the resting model alone; the rhythm model is not consulted.
     */
    public BooleanExpression hasNoPdfBinding() {
        return restingEcgModel.hasNoPdfBinding();
    }

    /**
     * True when either model has unsaved changes, so resting clean and rhythm dirty gives true.
     * Like editableBinding(), each call returns a new binding.
     */
    public BooleanExpression dirtyBinding() {
        return restingEcgModel.dirtyBinding().or(rhythmEcgModel.dirtyBinding());
    }

    /**
     * Short-circuits: when the resting model reports the property dirty, the rhythm model is not
     * asked. The result is false only when both models return false for it.
     */
    public boolean isDirty(Property<?> p) {
        return restingEcgModel.isDirty(p) || rhythmEcgModel.isDirty(p);
    }

    /**
     * Mirrors dirtyBinding() by asking both models to revert, resting first.
     */
    public void revertChanges() {
        restingEcgModel.revertChanges();
        rhythmEcgModel.revertChanges();
    }

    public ObjectProperty<EWaveWidgetAmplitude> amplitudeProperty() {
        return amplitude;
    }

    public ObjectProperty<EWaveWidgetSpeed> speedProperty() {
        return speed;
    }

	/**
	 * From here the recording accessors pass straight through to recordingModel and return its
	 * property objects. Reading, setting or binding them acts on the same recordingModel instance
	 * the resting and rhythm models were constructed with.
	 */
	@Override
	public StringProperty acquiringTechnicianProperty() {
		return recordingModel.acquiringTechnicianProperty();
	}

	@Override
	public StringProperty acquiringInstituteProperty() {
		return recordingModel.acquiringInstituteProperty();
	}

	@Override
	public StringProperty acquiringDepartmentProperty() {
		return recordingModel.acquiringDepartmentProperty();
	}

	@Override
	public StringProperty relatedDepartmentProperty() {
		return recordingModel.relatedDepartmentProperty();
	}

	@Override
	public StringProperty relatedInstituteProperty() {
		return recordingModel.relatedInstituteProperty();
	}

	@Override
	public ObjectProperty<Period> ageProperty() {
		return recordingModel.ageProperty();
	}

	@Override
	public ObjectProperty<Integer> recordingHeightProperty() {
		return recordingModel.recordingHeightProperty();
	}

	@Override
	public ObjectProperty<Integer> recordingWeightProperty() {
		return recordingModel.recordingWeightProperty();
	}

	/**
	 * Returns recordingModel's binding unchanged. As an ObjectBinding it can be observed but not
	 * set, and it is separate from patientBMIBinding().
	 */
	@Override
	public ObjectBinding<Float> recordingBMIBinding() {
		return recordingModel.recordingBMIBinding();
	}

	@Override
	public ObjectProperty<EPacemaker> recordingPacemakerProperty() {
		return recordingModel.recordingPacemakerProperty();
	}

	@Override
	public StringProperty deviceIdProperty() {
		return recordingModel.deviceIdProperty();
	}

	@Override
	public StringProperty deviceModelProperty() {
		return recordingModel.deviceModelProperty();
	}

	@Override
	public StringProperty deviceVersionProperty() {
		return recordingModel.deviceVersionProperty();
	}

	@Override
	public StringProperty indicationProperty() {
		return recordingModel.indicationProperty();
	}

	@Override
	public ObjectProperty<EInterpretationAlgorithm> interpretationAlgorithmProperty() {
		return recordingModel.interpretationAlgorithmProperty();
	}

	@Override
	public ObjectProperty<Long> jobIdProperty() {
		return recordingModel.jobIdProperty();
	}

	@Override
	public StringProperty roomProperty() {
		return recordingModel.roomProperty();
	}

	/**
	 * The medication list is recordingModel's own ListProperty, so changes to its contents show
	 * wherever that recordingModel is used.
	 */
	@Override
	public ListProperty<Medication> getMedications() {
		return recordingModel.getMedications();
	}

	/**
	 * Exposed read-only, so callers can observe this flag but not set it through this model.
	 */
	@Override
	public ReadOnlyBooleanProperty digitalisProperty() {
		return recordingModel.digitalisProperty();
	}

	@Override
	public StringProperty recordingCommentProperty() {
		return recordingModel.recordingCommentProperty();
	}

	@Override
	public ObjectProperty<ZonedDateTime> recordingEndTimeProperty() {
		return recordingModel.recordingEndTimeProperty();
	}

	@Override
	public ObjectProperty<ZonedDateTime> recordingStartTimeProperty() {
		return recordingModel.recordingStartTimeProperty();
	}

	@Override
	public ObjectProperty<RecordingLock> recordingLockProperty() {
		return recordingModel.recordingLockProperty();
	}

	@Override
	public BooleanProperty readStateProperty() {
		return recordingModel.readStateProperty();
	}

	@Override
	public ReadOnlyObjectProperty<ERecordingSyncState> syncStateProperty() {
		return recordingModel.syncStateProperty();
	}

	@Override
	public ReadOnlyObjectProperty<ERecordingState> recordingStateProperty() {
		return recordingModel.recordingStateProperty();
	}

	/**
	 * The recording type of the shared recordingModel; clearRecordingData() sets it to Unknown.
	 */
	@Override
	public ObjectProperty<ERecordingType> recordingTypeProperty() {
		return recordingModel.recordingTypeProperty();
	}

	@Override
	public StringProperty applicationIdProperty() {
		return recordingModel.applicationIdProperty();
	}

	@Override
	public StringProperty serialNrProperty() {
		return recordingModel.serialNrProperty();
	}

	@Override
	public StringProperty studyIdProperty() {
		return recordingModel.studyIdProperty();
	}

	@Override
	public StringProperty studyDescriptionProperty() {
		return recordingModel.studyDescriptionProperty();
	}

	@Override
	public StringProperty diagnosisProperty() {
		return recordingModel.diagnosisProperty();
	}

	@Override
	public StringProperty orderingProviderProperty() {
		return recordingModel.orderingProviderProperty();
	}

	@Override
	public ObjectProperty<RecordingFile> semaFileProperty() {
		return recordingModel.semaFileProperty();
	}

	@Override
	public ObjectProperty<RecordingFile> refFileProperty() {
		return recordingModel.refFileProperty();
	}

	@Override
	public ObservableList<RecordingFile> getPdfFiles() {
		return recordingModel.getPdfFiles();
	}

	@Override
	public ObjectProperty<EAdditionalDisease> additionalDisease1Property() {
		return recordingModel.additionalDisease1Property();
	}

	@Override
	public ObjectProperty<EAdditionalDisease> additionalDisease2Property() {
		return recordingModel.additionalDisease2Property();
	}

	@Override
	public ObjectProperty<EConsciousness> consciousnessProperty() {
		return recordingModel.consciousnessProperty();
	}

	@Override
	public ObjectProperty<ESmokingStatus> smokingStatusProperty() {
		return recordingModel.smokingStatusProperty();
	}

	@Override
	public ObjectProperty<ECardioVascularDisease> cardioVascularDiseaseProperty() {
		return recordingModel.cardioVascularDiseaseProperty();
	}

	@Override
	public StringProperty genericData1Property() {
		return recordingModel.genericData1Property();
	}

	@Override
	public StringProperty genericData2Property() {
		return recordingModel.genericData2Property();
	}

	@Override
	public StringProperty genericData3Property() {
		return recordingModel.genericData3Property();
	}

	@Override
	public BooleanProperty emergencyProperty() {
		return recordingModel.emergencyProperty();
	}

	@Override
	public StringProperty orderIdProperty() {
		return recordingModel.orderIdProperty();
	}

	@Override
	public StringProperty orderProtocolProperty() {
		return recordingModel.orderProtocolProperty();
	}

    /**
     * Returns the live list, not a copy. Changes made by a caller show in every view bound to it,
     * and reset() empties it.
     */
    public ObservableList<Visit> getVisits() {
        return visits;
    }

	/**
	 * Visit accessors delegate to visitModel, the same instance passed to both ECG models.
	 */
	@Override
	public ObjectProperty<ZonedDateTime> visitStartTimeProperty() {
		return visitModel.visitStartTimeProperty();
	}

	@Override
	public StringProperty attendingPhysicianProperty() {
		return visitModel.attendingPhysicianProperty();
	}

	@Override
	public StringProperty attendingInstituteProperty() {
		return visitModel.attendingInstituteProperty();
	}

	@Override
	public StringProperty attendingDepartmentProperty() {
		return visitModel.attendingDepartmentProperty();
	}

	@Override
	public StringProperty locationProperty() {
		return visitModel.locationProperty();
	}

	@Override
	public StringProperty referringPhysicianProperty() {
		return visitModel.referringPhysicianProperty();
	}

	@Override
	public StringProperty referringInstituteProperty() {
		return visitModel.referringInstituteProperty();
	}

	@Override
	public StringProperty referringDepartmentProperty() {
		return visitModel.referringDepartmentProperty();
	}

	@Override
	public StringProperty visitUUIDProperty() {
		return visitModel.visitUUIDProperty();
	}

	@Override
	public StringProperty visitIdProperty() {
		return visitModel.visitIdProperty();
	}

	@Override
	public IntegerProperty visitDatasourceProperty() {
		return visitModel.visitDatasourceProperty();
	}

	/**
	 * Patient accessors delegate to patientModel in the same way. The BMI exposed further down is
	 * patientModel's binding, distinct from recordingBMIBinding().
	 */
	@Override
	public ObjectProperty<LocalDate> dateOfBirthProperty() {
		return patientModel.dateOfBirthProperty();
	}

	@Override
	public ObjectProperty<EEthnicity> ethnicityProperty() {
		return patientModel.ethnicityProperty();
	}

	@Override
	public StringProperty firstnameProperty() {
		return patientModel.firstnameProperty();
	}

	@Override
	public ObjectProperty<EGender> genderProperty() {
		return patientModel.genderProperty();
	}

	@Override
	public ObjectProperty<Integer> patientHeightProperty() {
		return patientModel.patientHeightProperty();
	}

	@Override
	public StringProperty lastnameProperty() {
		return patientModel.lastnameProperty();
	}

	@Override
	public ObjectProperty<EPacemaker> patientPacemakerProperty() {
		return patientModel.patientPacemakerProperty();
	}

	@Override
	public StringProperty patientUUIDProperty() {
		return patientModel.patientUUIDProperty();
	}

	@Override
	public StringProperty patientIdProperty() {
		return patientModel.patientIdProperty();
	}

	@Override
	public ObjectProperty<Integer> patientWeightProperty() {
		return patientModel.patientWeightProperty();
	}

	@Override
	public ObjectBinding<Float> patientBMIBinding() {
		return patientModel.patientBMIBinding();
	}

	/**
	 * The constructor sets this to true through this accessor, on recordingModel.
	 */
	@Override
	public BooleanProperty editRecordingEnabledProperty() {
		return recordingModel.editRecordingEnabledProperty();
	}

	@Override
	public BooleanProperty revalidateRecordingEnabledProperty() {
		return recordingModel.revalidateRecordingEnabledProperty();
	}

	@Override
	public StringProperty recordingUUIDProperty() {
		return recordingModel.recordingUUIDProperty();
	}

	@Override
	public StringProperty externalRecordingIdProperty() {
		return recordingModel.externalRecordingIdProperty();
	}

	/**
	 * The six fill methods are straight pass-throughs to the matching sub-model, and nothing here
	 * chains them. A caller handling a whole Patient, Visit and Recording must call each one it
	 * needs, and the interpretation pair further down works the same way.
	 */
	@Override
	public Patient fillPatientDataWithModel(Patient p) {
		return patientModel.fillPatientDataWithModel(p);
	}

	@Override
	public Visit fillVisitDataWithModel(Visit v) {
		return visitModel.fillVisitDataWithModel(v);
	}

	@Override
	public Recording fillRecordingDataWithModel(Recording r) {
		return recordingModel.fillRecordingDataWithModel(r);
	}

	@Override
	public void fillModelWithVisitData(Visit v) {
		visitModel.fillModelWithVisitData(v);
	}

	@Override
	public void fillModelWithRecordingData(Recording r) {
		recordingModel.fillModelWithRecordingData(r);
	}

	@Override
	public void fillModelWithPatientData(Patient p) {
		patientModel.fillModelWithPatientData(p);
	}

	@Override
	public IntegerProperty patientDatasourceProperty() {
		return patientModel.patientDatasourceProperty();
	}

	@Override
	public StringProperty accountNumberProperty() {
		return patientModel.accountNumberProperty();
	}

	@Override
	public StringProperty anamneseProperty() {
		return patientModel.anamneseProperty();
	}

	@Override
	public StringProperty maidenNameProperty() {
		return patientModel.maidenNameProperty();
	}

	@Override
	public StringProperty socialSecurityNumberProperty() {
		return patientModel.socialSecurityNumberProperty();
	}

	/**
	 * Interpretation methods from here delegate to interpretationEditorModel, the instance also
	 * given to both ECG models. Selecting, adding or validating interpretations therefore acts on
	 * state those models share.
	 */
	@Override
	public Recording fillInterpretationDataWithModel(Recording r) {
		return interpretationEditorModel.fillInterpretationDataWithModel(r);
	}

	@Override
	public void fillModelWithInterpretationData(Recording r) {
		interpretationEditorModel.fillModelWithInterpretationData(r);
	}

	/**
	 * Read-only views of the editor model's state, returned as that model supplies them.
	 */
	@Override
	public ReadOnlyObjectProperty<Interpretation> latestInterpretationProperty() {
		return interpretationEditorModel.latestInterpretationProperty();
	}

	@Override
	public ObjectProperty<Interpretation> editedInterpretationProperty() {
		return interpretationEditorModel.editedInterpretationProperty();
	}

	@Override
	public BooleanProperty automaticInterpretationEnabledProperty() {
		return interpretationEditorModel.automaticInterpretationEnabledProperty();
	}

	@Override
	public BooleanProperty editInterpretationEnabledProperty() {
		return interpretationEditorModel.editInterpretationEnabledProperty();
	}

	@Override
	public BooleanProperty validateInterpretationEnabledProperty() {
		return interpretationEditorModel.validateInterpretationEnabledProperty();
	}

	@Override
	public BooleanProperty revalidateInterpretationEnabledProperty() {
		return interpretationEditorModel.revalidateInterpretationEnabledProperty();
	}

	@Override
	public ReadOnlyObjectProperty<ResponsiblePerson> describedByProperty() {
		return interpretationEditorModel.describedByProperty();
	}

	@Override
	public ReadOnlyObjectProperty<ResponsiblePerson> validatedByProperty() {
		return interpretationEditorModel.validatedByProperty();
	}

	@Override
	public ObservableList<Interpretation> getInterpretations() {
		return interpretationEditorModel.getInterpretations();
	}

	@Override
	public BooleanProperty recordingEditableProperty() {
		return interpretationEditorModel.recordingEditableProperty();
	}

	@Override
	public ReadOnlyObjectProperty<Interpretation> activeInterpretationProperty() {
		return interpretationEditorModel.activeInterpretationProperty();
	}

	@Override
	public ReadOnlyStringProperty counterProperty() {
		return interpretationEditorModel.counterProperty();
	}

	@Override
	public ReadOnlyStringProperty headerProperty() {
		return interpretationEditorModel.headerProperty();
	}

	@Override
	public BooleanExpression interpretationValidatableBinding() {
		return interpretationEditorModel.interpretationValidatableBinding();
	}

	@Override
	public BooleanExpression interpretationEditableBinding() {
		return interpretationEditorModel.interpretationEditableBinding();
	}

	@Override
	public BooleanExpression isNewestInterpretation() {
		return interpretationEditorModel.isNewestInterpretation();
	}

	@Override
	public BooleanExpression isOldestInterpretation() {
		return interpretationEditorModel.isOldestInterpretation();
	}

	/**
	 * Navigation changes the editor model's active interpretation. isNewestInterpretation() and
	 * isOldestInterpretation() above are that model's bindings, returned unchanged.
	 */
	@Override
	public void selectNewerInterpretation() {
		interpretationEditorModel.selectNewerInterpretation();
	}

	@Override
	public void selectOlderInterpretation() {
		interpretationEditorModel.selectOlderInterpretation();
	}

	/**
	 * Both arguments are handed on as given; whether a duplicate is made is decided by the editor
	 * model.
	 */
	@Override
	public void duplicateNewestInterpretationIfNecessary(String text, Set<TextBlockRef> textBlockRefs) {
		interpretationEditorModel.duplicateNewestInterpretationIfNecessary(text, textBlockRefs);
	}

	@Override
	public void updateInterpretationCategory() {
		interpretationEditorModel.updateInterpretationCategory();
	}

	@Override
	public ReadOnlyObjectProperty<EInterpretationCategory> categoryOfActiveInterpretationProperty() {
		return interpretationEditorModel.categoryOfActiveInterpretationProperty();
	}

	/**
	 * Unlike the methods around it, this category is held by recordingModel.
	 * categoryOfActiveInterpretationProperty() above comes from the editor model, so the two are
	 * separate properties.
	 */
	@Override
	public ObjectProperty<EInterpretationCategory> interpretationCategoryProperty() {
		return recordingModel.interpretationCategoryProperty();
	}
	@Override
	public void validateNewestInterpretation() {
		interpretationEditorModel.validateNewestInterpretation();
	}

	@Override
	public void addInterpretation(Interpretation newInterpretation) {
		interpretationEditorModel.addInterpretation(newInterpretation);
	}

	@Override
	public void switchToManual() {
		interpretationEditorModel.switchToManual();
	}

	@Override
	public IntegerProperty timeZoneOffsetProperty() {
		return recordingModel.timeZoneOffsetProperty();
	}

    /**
     * Both flags come from the resting model only; the rhythm model plays no part in them here.
     */
    public BooleanProperty ccaaEnabledProperty() {
        return restingEcgModel.ccaaEnabledProperty();
    }

    public BooleanProperty etmSportEnabledProperty() {
        return restingEcgModel.etmSportEnabledProperty();
    }

    /**
     * These eight accessors have no backing property in this class. Each call throws
     * UnsupportedOperationException, so code using this model must not call them.
     */
    public StringProperty alternatePatientIdProperty() {
        throw new UnsupportedOperationException();
    }

    public StringProperty initialsProperty() {
        throw new UnsupportedOperationException();
    }

    public StringProperty trialIdProperty() {
        throw new UnsupportedOperationException();
    }

    public StringProperty trialOIDProperty() {
        throw new UnsupportedOperationException();
    }

    public StringProperty studySiteOIDProperty() {
        throw new UnsupportedOperationException();
    }

    public StringProperty visitCodeProperty() {
        throw new UnsupportedOperationException();
    }

    public StringProperty studySiteIdProperty() {
        throw new UnsupportedOperationException();
    }

    public StringProperty randomizationIdProperty() {
        throw new UnsupportedOperationException();
    }
}
