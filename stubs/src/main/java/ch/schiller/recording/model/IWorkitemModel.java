package ch.schiller.recording.model;

import ch.schiller.ecg.pdms.model.ECommInterface;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.EWorkItemPriority;
import ch.schiller.ecg.pdms.model.EWorkItemState;
import ch.schiller.ecg.pdms.model.WorkItem;
import ch.schiller.ui.IDirtySupport;
import ch.schiller.ui.workflow.WorkflowDataModel;

import java.time.ZonedDateTime;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.StringProperty;

// Replacement for the missing library type ch.schiller.recording.model.IWorkitemModel, written from its callers:
// the editable fields of a work item.
public interface IWorkitemModel extends WorkflowDataModel, IDirtySupport
{
    ObjectProperty<Long> jobIdProperty();

    ObjectProperty<EWorkItemState> stateProperty();

    ObjectProperty<ERecordingType> recordingTypeProperty();

    ObjectProperty<ECommInterface> commInterfaceProperty();

    ObjectProperty<EWorkItemPriority> priorityProperty();

    StringProperty acquiringDeviceIdProperty();

    StringProperty deviceIdProperty();

    StringProperty orderIdProperty();

    StringProperty studyIdProperty();

    StringProperty studyDescriptionProperty();

    StringProperty medicineProperty();

    StringProperty diagnosisProperty();

    StringProperty indicationProperty();

    StringProperty remarkProperty();

    StringProperty orderingProviderProperty();

    StringProperty orderProtocolProperty();

    StringProperty genericData1Property();

    StringProperty genericData2Property();

    StringProperty genericData3Property();

    ObjectProperty<ZonedDateTime> startTimeProperty();

    void fillModelWithWorkitemData(WorkItem workitem);

    WorkItem fillWorkitemDataWithModel(WorkItem workitem);

    @Override
    void reset();

    @Override
    BooleanExpression dirtyBinding();

    @Override
    boolean isDirty(Property<?> property);

    @Override
    void revertChanges();
}
