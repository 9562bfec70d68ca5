package ch.schiller.recording.model;

import ch.schiller.ecg.pdms.model.EAdditionalDisease;
import ch.schiller.ecg.pdms.model.ECardioVascularDisease;
import ch.schiller.ecg.pdms.model.EConsciousness;
import ch.schiller.ecg.pdms.model.EInterpretationAlgorithm;
import ch.schiller.ecg.pdms.model.EInterpretationCategory;
import ch.schiller.ecg.pdms.model.EPacemaker;
import ch.schiller.ecg.pdms.model.ERecordingState;
import ch.schiller.ecg.pdms.model.ERecordingSyncState;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.ESmokingStatus;
import ch.schiller.ecg.pdms.model.Medication;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.RecordingFile;
import ch.schiller.ecg.pdms.model.RecordingLock;

import java.time.Period;
import java.time.ZonedDateTime;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;

// The patient, visit and recording fields of a recording model, each part held by its own model: the delegation the
// recording models (PDF, rhythm ECG, rescue, exercise ECG) share. The sub-models are given to the subclasses.
public abstract class AbstractPatientVisitRecordingModel extends AbstractPatientVisitModel implements IRecordingModel
{
    private final IRecordingModel recordingModel;

    protected AbstractPatientVisitRecordingModel()
    {
        this(new PatientModel(), new VisitModel(), new RecordingModel());
    }

    /** The sub-models may be shared with other models of the same recording. */
    protected AbstractPatientVisitRecordingModel(IPatientModel patientModel, IVisitModel visitModel, IRecordingModel recordingModel)
    {
        super(patientModel, visitModel);
        this.recordingModel = recordingModel;
    }

    protected IRecordingModel getRecordingModel()
    {
        return recordingModel;
    }

    @Override
    public BooleanProperty revalidateRecordingEnabledProperty()
    {
        return recordingModel.revalidateRecordingEnabledProperty();
    }

    @Override
    public BooleanProperty editRecordingEnabledProperty()
    {
        return recordingModel.editRecordingEnabledProperty();
    }

    @Override
    public StringProperty recordingUUIDProperty()
    {
        return recordingModel.recordingUUIDProperty();
    }

    @Override
    public StringProperty externalRecordingIdProperty()
    {
        return recordingModel.externalRecordingIdProperty();
    }

    @Override
    public StringProperty acquiringTechnicianProperty()
    {
        return recordingModel.acquiringTechnicianProperty();
    }

    @Override
    public StringProperty acquiringInstituteProperty()
    {
        return recordingModel.acquiringInstituteProperty();
    }

    @Override
    public StringProperty acquiringDepartmentProperty()
    {
        return recordingModel.acquiringDepartmentProperty();
    }

    @Override
    public StringProperty relatedDepartmentProperty()
    {
        return recordingModel.relatedDepartmentProperty();
    }

    @Override
    public StringProperty relatedInstituteProperty()
    {
        return recordingModel.relatedInstituteProperty();
    }

    @Override
    public ObjectProperty<Period> ageProperty()
    {
        return recordingModel.ageProperty();
    }

    @Override
    public ObjectProperty<Integer> recordingHeightProperty()
    {
        return recordingModel.recordingHeightProperty();
    }

    @Override
    public ObjectProperty<Integer> recordingWeightProperty()
    {
        return recordingModel.recordingWeightProperty();
    }

    @Override
    public ObjectBinding<Float> recordingBMIBinding()
    {
        return recordingModel.recordingBMIBinding();
    }

    @Override
    public ObjectProperty<EPacemaker> recordingPacemakerProperty()
    {
        return recordingModel.recordingPacemakerProperty();
    }

    @Override
    public StringProperty deviceIdProperty()
    {
        return recordingModel.deviceIdProperty();
    }

    @Override
    public StringProperty deviceModelProperty()
    {
        return recordingModel.deviceModelProperty();
    }

    @Override
    public StringProperty deviceVersionProperty()
    {
        return recordingModel.deviceVersionProperty();
    }

    @Override
    public StringProperty applicationIdProperty()
    {
        return recordingModel.applicationIdProperty();
    }

    @Override
    public StringProperty indicationProperty()
    {
        return recordingModel.indicationProperty();
    }

    @Override
    public ObjectProperty<Long> jobIdProperty()
    {
        return recordingModel.jobIdProperty();
    }

    @Override
    public StringProperty roomProperty()
    {
        return recordingModel.roomProperty();
    }

    @Override
    public ListProperty<Medication> getMedications()
    {
        return recordingModel.getMedications();
    }

    @Override
    public ReadOnlyBooleanProperty digitalisProperty()
    {
        return recordingModel.digitalisProperty();
    }

    @Override
    public StringProperty recordingCommentProperty()
    {
        return recordingModel.recordingCommentProperty();
    }

    @Override
    public ObjectProperty<ZonedDateTime> recordingEndTimeProperty()
    {
        return recordingModel.recordingEndTimeProperty();
    }

    @Override
    public ObjectProperty<ZonedDateTime> recordingStartTimeProperty()
    {
        return recordingModel.recordingStartTimeProperty();
    }

    @Override
    public IntegerProperty timeZoneOffsetProperty()
    {
        return recordingModel.timeZoneOffsetProperty();
    }

    @Override
    public StringProperty serialNrProperty()
    {
        return recordingModel.serialNrProperty();
    }

    @Override
    public ObjectProperty<RecordingLock> recordingLockProperty()
    {
        return recordingModel.recordingLockProperty();
    }

    @Override
    public BooleanProperty readStateProperty()
    {
        return recordingModel.readStateProperty();
    }

    @Override
    public ReadOnlyObjectProperty<ERecordingSyncState> syncStateProperty()
    {
        return recordingModel.syncStateProperty();
    }

    @Override
    public ReadOnlyObjectProperty<ERecordingState> recordingStateProperty()
    {
        return recordingModel.recordingStateProperty();
    }

    @Override
    public ObjectProperty<EInterpretationCategory> interpretationCategoryProperty()
    {
        return recordingModel.interpretationCategoryProperty();
    }

    @Override
    public ObjectProperty<EInterpretationAlgorithm> interpretationAlgorithmProperty()
    {
        return recordingModel.interpretationAlgorithmProperty();
    }

    @Override
    public ObjectProperty<ERecordingType> recordingTypeProperty()
    {
        return recordingModel.recordingTypeProperty();
    }

    @Override
    public StringProperty orderIdProperty()
    {
        return recordingModel.orderIdProperty();
    }

    @Override
    public StringProperty orderProtocolProperty()
    {
        return recordingModel.orderProtocolProperty();
    }

    @Override
    public ObjectProperty<ECardioVascularDisease> cardioVascularDiseaseProperty()
    {
        return recordingModel.cardioVascularDiseaseProperty();
    }

    @Override
    public ObjectProperty<EAdditionalDisease> additionalDisease1Property()
    {
        return recordingModel.additionalDisease1Property();
    }

    @Override
    public ObjectProperty<EAdditionalDisease> additionalDisease2Property()
    {
        return recordingModel.additionalDisease2Property();
    }

    @Override
    public ObjectProperty<EConsciousness> consciousnessProperty()
    {
        return recordingModel.consciousnessProperty();
    }

    @Override
    public ObjectProperty<ESmokingStatus> smokingStatusProperty()
    {
        return recordingModel.smokingStatusProperty();
    }

    @Override
    public StringProperty genericData1Property()
    {
        return recordingModel.genericData1Property();
    }

    @Override
    public StringProperty genericData2Property()
    {
        return recordingModel.genericData2Property();
    }

    @Override
    public StringProperty genericData3Property()
    {
        return recordingModel.genericData3Property();
    }

    @Override
    public StringProperty trialIdProperty()
    {
        return recordingModel.trialIdProperty();
    }

    @Override
    public StringProperty trialOIDProperty()
    {
        return recordingModel.trialOIDProperty();
    }

    @Override
    public StringProperty visitCodeProperty()
    {
        return recordingModel.visitCodeProperty();
    }

    @Override
    public StringProperty studySiteIdProperty()
    {
        return recordingModel.studySiteIdProperty();
    }

    @Override
    public StringProperty studySiteOIDProperty()
    {
        return recordingModel.studySiteOIDProperty();
    }

    @Override
    public StringProperty randomizationIdProperty()
    {
        return recordingModel.randomizationIdProperty();
    }

    @Override
    public StringProperty studyIdProperty()
    {
        return recordingModel.studyIdProperty();
    }

    @Override
    public StringProperty studyDescriptionProperty()
    {
        return recordingModel.studyDescriptionProperty();
    }

    @Override
    public StringProperty diagnosisProperty()
    {
        return recordingModel.diagnosisProperty();
    }

    @Override
    public StringProperty orderingProviderProperty()
    {
        return recordingModel.orderingProviderProperty();
    }

    @Override
    public BooleanProperty emergencyProperty()
    {
        return recordingModel.emergencyProperty();
    }

    @Override
    public ObjectProperty<RecordingFile> semaFileProperty()
    {
        return recordingModel.semaFileProperty();
    }

    @Override
    public ObjectProperty<RecordingFile> refFileProperty()
    {
        return recordingModel.refFileProperty();
    }

    @Override
    public ObservableList<RecordingFile> getPdfFiles()
    {
        return recordingModel.getPdfFiles();
    }

    @Override
    public BooleanExpression hasNoPdfBinding()
    {
        return recordingModel.hasNoPdfBinding();
    }

    @Override
    public BooleanProperty newRecordingProperty()
    {
        return recordingModel.newRecordingProperty();
    }

    @Override
    public BooleanProperty readOnlyProperty()
    {
        return recordingModel.readOnlyProperty();
    }

    @Override
    public BooleanExpression editableBinding()
    {
        return recordingModel.editableBinding();
    }

    @Override
    public void fillModelWithRecordingData(Recording recording)
    {
        recordingModel.fillModelWithRecordingData(recording);
    }

    @Override
    public Recording fillRecordingDataWithModel(Recording recording)
    {
        return recordingModel.fillRecordingDataWithModel(recording);
    }

    @Override
    public void reset()
    {
        super.reset();
        recordingModel.reset();
    }

    @Override
    public BooleanExpression dirtyBinding()
    {
        return super.dirtyBinding().or(recordingModel.dirtyBinding());
    }

    @Override
    public boolean isDirty(Property<?> property)
    {
        return super.isDirty(property) || recordingModel.isDirty(property);
    }

    @Override
    public void revertChanges()
    {
        super.revertChanges();
        recordingModel.revertChanges();
    }
}
