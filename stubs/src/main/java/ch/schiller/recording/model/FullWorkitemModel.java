package ch.schiller.recording.model;

import ch.schiller.ecg.pdms.model.ECommInterface;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.EWorkItemPriority;
import ch.schiller.ecg.pdms.model.EWorkItemState;
import ch.schiller.ecg.pdms.model.WorkItem;

import java.time.ZonedDateTime;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.StringProperty;

// Replacement for the missing library type ch.schiller.recording.model.FullWorkitemModel, written from its callers:
// a work item with its visit and patient, each part held by its own model.
public class FullWorkitemModel extends AbstractPatientVisitModel implements IWorkitemModel
{
    private final IWorkitemModel workitemModel = new WorkitemModel();

    public FullWorkitemModel()
    {
        super(new PatientModel(), new VisitModel());
    }

    @Override
    public ObjectProperty<Long> jobIdProperty()
    {
        return workitemModel.jobIdProperty();
    }

    @Override
    public ObjectProperty<EWorkItemState> stateProperty()
    {
        return workitemModel.stateProperty();
    }

    @Override
    public ObjectProperty<ERecordingType> recordingTypeProperty()
    {
        return workitemModel.recordingTypeProperty();
    }

    @Override
    public ObjectProperty<ECommInterface> commInterfaceProperty()
    {
        return workitemModel.commInterfaceProperty();
    }

    @Override
    public ObjectProperty<EWorkItemPriority> priorityProperty()
    {
        return workitemModel.priorityProperty();
    }

    @Override
    public StringProperty acquiringDeviceIdProperty()
    {
        return workitemModel.acquiringDeviceIdProperty();
    }

    @Override
    public StringProperty deviceIdProperty()
    {
        return workitemModel.deviceIdProperty();
    }

    @Override
    public StringProperty orderIdProperty()
    {
        return workitemModel.orderIdProperty();
    }

    @Override
    public StringProperty studyIdProperty()
    {
        return workitemModel.studyIdProperty();
    }

    @Override
    public StringProperty studyDescriptionProperty()
    {
        return workitemModel.studyDescriptionProperty();
    }

    @Override
    public StringProperty medicineProperty()
    {
        return workitemModel.medicineProperty();
    }

    @Override
    public StringProperty diagnosisProperty()
    {
        return workitemModel.diagnosisProperty();
    }

    @Override
    public StringProperty indicationProperty()
    {
        return workitemModel.indicationProperty();
    }

    @Override
    public StringProperty remarkProperty()
    {
        return workitemModel.remarkProperty();
    }

    @Override
    public StringProperty orderingProviderProperty()
    {
        return workitemModel.orderingProviderProperty();
    }

    @Override
    public StringProperty orderProtocolProperty()
    {
        return workitemModel.orderProtocolProperty();
    }

    @Override
    public StringProperty genericData1Property()
    {
        return workitemModel.genericData1Property();
    }

    @Override
    public StringProperty genericData2Property()
    {
        return workitemModel.genericData2Property();
    }

    @Override
    public StringProperty genericData3Property()
    {
        return workitemModel.genericData3Property();
    }

    @Override
    public ObjectProperty<ZonedDateTime> startTimeProperty()
    {
        return workitemModel.startTimeProperty();
    }

    @Override
    public void fillModelWithWorkitemData(WorkItem workitem)
    {
        workitemModel.fillModelWithWorkitemData(workitem);
    }

    @Override
    public WorkItem fillWorkitemDataWithModel(WorkItem workitem)
    {
        return workitemModel.fillWorkitemDataWithModel(workitem);
    }

    @Override
    public void reset()
    {
        workitemModel.reset();
        super.reset();
    }

    @Override
    public BooleanExpression dirtyBinding()
    {
        return workitemModel.dirtyBinding().or(super.dirtyBinding());
    }

    @Override
    public boolean isDirty(Property<?> property)
    {
        return workitemModel.isDirty(property) || super.isDirty(property);
    }

    @Override
    public boolean isDirty()
    {
        return workitemModel.isDirty() || getVisitModel().isDirty() || getPatientModel().isDirty();
    }

    @Override
    public void revertChanges()
    {
        workitemModel.revertChanges();
        super.revertChanges();
    }
}
