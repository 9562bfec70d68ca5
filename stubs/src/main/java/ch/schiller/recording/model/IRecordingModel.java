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
import ch.schiller.ui.IDirtySupport;
import ch.schiller.ui.workflow.WorkflowDataModel;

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

// Replacement for the missing library type ch.schiller.recording.model.IRecordingModel, written from its callers:
// the editable recording fields of a data model.
public interface IRecordingModel extends WorkflowDataModel, IDirtySupport
{
    BooleanProperty revalidateRecordingEnabledProperty();

    BooleanProperty editRecordingEnabledProperty();

    StringProperty recordingUUIDProperty();

    StringProperty externalRecordingIdProperty();

    StringProperty acquiringTechnicianProperty();

    StringProperty acquiringInstituteProperty();

    StringProperty acquiringDepartmentProperty();

    StringProperty relatedDepartmentProperty();

    StringProperty relatedInstituteProperty();

    ObjectProperty<Period> ageProperty();

    ObjectProperty<Integer> recordingHeightProperty();

    ObjectProperty<Integer> recordingWeightProperty();

    ObjectBinding<Float> recordingBMIBinding();

    ObjectProperty<EPacemaker> recordingPacemakerProperty();

    StringProperty deviceIdProperty();

    StringProperty deviceModelProperty();

    StringProperty deviceVersionProperty();

    StringProperty applicationIdProperty();

    StringProperty indicationProperty();

    ObjectProperty<Long> jobIdProperty();

    StringProperty roomProperty();

    ListProperty<Medication> getMedications();

    ReadOnlyBooleanProperty digitalisProperty();

    StringProperty recordingCommentProperty();

    ObjectProperty<ZonedDateTime> recordingEndTimeProperty();

    ObjectProperty<ZonedDateTime> recordingStartTimeProperty();

    IntegerProperty timeZoneOffsetProperty();

    StringProperty serialNrProperty();

    ObjectProperty<RecordingLock> recordingLockProperty();

    BooleanProperty readStateProperty();

    ReadOnlyObjectProperty<ERecordingSyncState> syncStateProperty();

    ReadOnlyObjectProperty<ERecordingState> recordingStateProperty();

    ObjectProperty<EInterpretationCategory> interpretationCategoryProperty();

    ObjectProperty<EInterpretationAlgorithm> interpretationAlgorithmProperty();

    ObjectProperty<ERecordingType> recordingTypeProperty();

    StringProperty orderIdProperty();

    StringProperty orderProtocolProperty();

    ObjectProperty<ECardioVascularDisease> cardioVascularDiseaseProperty();

    ObjectProperty<EAdditionalDisease> additionalDisease1Property();

    ObjectProperty<EAdditionalDisease> additionalDisease2Property();

    ObjectProperty<EConsciousness> consciousnessProperty();

    ObjectProperty<ESmokingStatus> smokingStatusProperty();

    StringProperty genericData1Property();

    StringProperty genericData2Property();

    StringProperty genericData3Property();

    StringProperty trialIdProperty();

    StringProperty trialOIDProperty();

    StringProperty visitCodeProperty();

    StringProperty studySiteIdProperty();

    StringProperty studySiteOIDProperty();

    StringProperty randomizationIdProperty();

    StringProperty studyIdProperty();

    StringProperty studyDescriptionProperty();

    StringProperty diagnosisProperty();

    StringProperty orderingProviderProperty();

    BooleanProperty emergencyProperty();

    ObjectProperty<RecordingFile> semaFileProperty();

    ObjectProperty<RecordingFile> refFileProperty();

    ObservableList<RecordingFile> getPdfFiles();

    BooleanExpression hasNoPdfBinding();

    BooleanProperty newRecordingProperty();

    BooleanProperty readOnlyProperty();

    BooleanExpression editableBinding();

    void fillModelWithRecordingData(Recording recording);

    Recording fillRecordingDataWithModel(Recording recording);

    @Override
    void reset();

    @Override
    BooleanExpression dirtyBinding();

    @Override
    boolean isDirty(Property<?> property);

    @Override
    void revertChanges();
}
