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
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

// Replacement for the missing library type ch.schiller.recording.model.WorkitemModel, written from its callers:
// the work item fields as properties, filled from and written to a WorkItem, with dirty tracking.
public class WorkitemModel implements IWorkitemModel
{
    private final ObjectProperty<Long> jobId = new SimpleObjectProperty<>();
    private final ObjectProperty<EWorkItemState> state = new SimpleObjectProperty<>();
    private final ObjectProperty<ERecordingType> recordingType = new SimpleObjectProperty<>();
    private final ObjectProperty<ECommInterface> commInterface = new SimpleObjectProperty<>();
    private final ObjectProperty<EWorkItemPriority> priority = new SimpleObjectProperty<>();
    private final StringProperty acquiringDeviceId = new SimpleStringProperty();
    private final StringProperty deviceId = new SimpleStringProperty();
    private final StringProperty orderId = new SimpleStringProperty();
    private final StringProperty studyId = new SimpleStringProperty();
    private final StringProperty studyDescription = new SimpleStringProperty();
    private final StringProperty medicine = new SimpleStringProperty();
    private final StringProperty diagnosis = new SimpleStringProperty();
    private final StringProperty indication = new SimpleStringProperty();
    private final StringProperty remark = new SimpleStringProperty();
    private final StringProperty orderingProvider = new SimpleStringProperty();
    private final StringProperty orderProtocol = new SimpleStringProperty();
    private final StringProperty genericData1 = new SimpleStringProperty();
    private final StringProperty genericData2 = new SimpleStringProperty();
    private final StringProperty genericData3 = new SimpleStringProperty();
    private final ObjectProperty<ZonedDateTime> startTime = new SimpleObjectProperty<>();
    private final PatientModel.Snapshot snapshot = new PatientModel.Snapshot(
        jobId, state, recordingType, commInterface, priority, acquiringDeviceId, deviceId, orderId, studyId,
        studyDescription, medicine, diagnosis, indication, remark, orderingProvider, orderProtocol,
        genericData1, genericData2, genericData3, startTime);

    @Override
    public ObjectProperty<Long> jobIdProperty()
    {
        return jobId;
    }

    @Override
    public ObjectProperty<EWorkItemState> stateProperty()
    {
        return state;
    }

    @Override
    public ObjectProperty<ERecordingType> recordingTypeProperty()
    {
        return recordingType;
    }

    @Override
    public ObjectProperty<ECommInterface> commInterfaceProperty()
    {
        return commInterface;
    }

    @Override
    public ObjectProperty<EWorkItemPriority> priorityProperty()
    {
        return priority;
    }

    @Override
    public StringProperty acquiringDeviceIdProperty()
    {
        return acquiringDeviceId;
    }

    @Override
    public StringProperty deviceIdProperty()
    {
        return deviceId;
    }

    @Override
    public StringProperty orderIdProperty()
    {
        return orderId;
    }

    @Override
    public StringProperty studyIdProperty()
    {
        return studyId;
    }

    @Override
    public StringProperty studyDescriptionProperty()
    {
        return studyDescription;
    }

    @Override
    public StringProperty medicineProperty()
    {
        return medicine;
    }

    @Override
    public StringProperty diagnosisProperty()
    {
        return diagnosis;
    }

    @Override
    public StringProperty indicationProperty()
    {
        return indication;
    }

    @Override
    public StringProperty remarkProperty()
    {
        return remark;
    }

    @Override
    public StringProperty orderingProviderProperty()
    {
        return orderingProvider;
    }

    @Override
    public StringProperty orderProtocolProperty()
    {
        return orderProtocol;
    }

    @Override
    public StringProperty genericData1Property()
    {
        return genericData1;
    }

    @Override
    public StringProperty genericData2Property()
    {
        return genericData2;
    }

    @Override
    public StringProperty genericData3Property()
    {
        return genericData3;
    }

    @Override
    public ObjectProperty<ZonedDateTime> startTimeProperty()
    {
        return startTime;
    }

    @Override
    public void fillModelWithWorkitemData(WorkItem workitem)
    {
        jobId.set(workitem.getJobId());
        state.set(workitem.getState());
        recordingType.set(workitem.getRecordingType());
        commInterface.set(workitem.getCommInterface());
        priority.set(workitem.getPriority());
        acquiringDeviceId.set(workitem.getAcquiringDeviceId());
        deviceId.set(workitem.getDeviceId());
        orderId.set(workitem.getOrderId());
        studyId.set(workitem.getStudyId());
        studyDescription.set(workitem.getStudyDescription());
        medicine.set(workitem.getMedicine());
        diagnosis.set(workitem.getDiagnosis());
        indication.set(workitem.getIndication());
        remark.set(workitem.getRemark());
        orderingProvider.set(workitem.getOrderingProvider());
        orderProtocol.set(workitem.getOrderProtocol());
        genericData1.set(workitem.getGenericData1());
        genericData2.set(workitem.getGenericData2());
        genericData3.set(workitem.getGenericData3());
        startTime.set(workitem.getStartTime());
        snapshot.take();
    }

    @Override
    public WorkItem fillWorkitemDataWithModel(WorkItem workitem)
    {
        workitem.setJobId(jobId.get());
        workitem.setState(state.get());
        workitem.setRecordingType(recordingType.get());
        workitem.setCommInterface(commInterface.get());
        workitem.setPriority(priority.get());
        workitem.setAcquiringDeviceId(acquiringDeviceId.get());
        workitem.setDeviceId(deviceId.get());
        workitem.setOrderId(orderId.get());
        workitem.setStudyId(studyId.get());
        workitem.setStudyDescription(studyDescription.get());
        workitem.setMedicine(medicine.get());
        workitem.setDiagnosis(diagnosis.get());
        workitem.setIndication(indication.get());
        workitem.setRemark(remark.get());
        workitem.setOrderingProvider(orderingProvider.get());
        workitem.setOrderProtocol(orderProtocol.get());
        workitem.setGenericData1(genericData1.get());
        workitem.setGenericData2(genericData2.get());
        workitem.setGenericData3(genericData3.get());
        workitem.setStartTime(startTime.get());
        return workitem;
    }

    @Override
    public void reset()
    {
        snapshot.clear();
        snapshot.take();
    }

    @Override
    public BooleanExpression dirtyBinding()
    {
        return snapshot.dirtyProperty();
    }

    @Override
    public boolean isDirty(Property<?> property)
    {
        return snapshot.isDirty(property);
    }

    @Override
    public boolean isDirty()
    {
        return snapshot.dirtyProperty().get();
    }

    @Override
    public void revertChanges()
    {
        snapshot.revert();
    }
}
