package ch.schiller.recording.model;

import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.ui.IDirtySupport;
import ch.schiller.ui.workflow.WorkflowDataModel;

import java.time.ZonedDateTime;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.StringProperty;

// Replacement for the missing library type ch.schiller.recording.model.IVisitModel, written from its callers:
// the editable visit fields of a data model.
public interface IVisitModel extends WorkflowDataModel, IDirtySupport
{
    StringProperty visitUUIDProperty();

    StringProperty visitIdProperty();

    StringProperty attendingPhysicianProperty();

    StringProperty attendingInstituteProperty();

    StringProperty attendingDepartmentProperty();

    StringProperty locationProperty();

    StringProperty referringPhysicianProperty();

    StringProperty referringInstituteProperty();

    StringProperty referringDepartmentProperty();

    ObjectProperty<ZonedDateTime> visitStartTimeProperty();

    IntegerProperty visitDatasourceProperty();

    void fillModelWithVisitData(Visit visit);

    Visit fillVisitDataWithModel(Visit visit);

    @Override
    void reset();

    @Override
    BooleanExpression dirtyBinding();

    @Override
    boolean isDirty(Property<?> property);

    @Override
    void revertChanges();
}
