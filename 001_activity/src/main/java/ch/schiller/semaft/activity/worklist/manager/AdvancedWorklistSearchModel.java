/*
 * Holds the filter values for the advanced worklist search and turns them into persistence
 * conditions on WorkItem. All date and time handling is delegated to an inner DateSearchModel,
 * whose properties are exposed unchanged. The recording type, state, device id, order id and
 * priority values sit in observable JavaFX properties, which a UI can bind to directly.
 * buildConditions reads the current values when it is called and returns one set. Each filter
 * present in that set is meant to be combined with AND by the caller, and filters with no value
 * are left out, except for the state condition.
 */
package ch.schiller.semaft.activity.worklist.manager;

import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.EWorkItemPriority;
import ch.schiller.ecg.pdms.model.EWorkItemState;
import ch.schiller.ecg.pdms.model.WorkItem;
import ch.schiller.persistence.spi.criteria.ConditionGroup;
import ch.schiller.persistence.spi.criteria.EGroupType;
import ch.schiller.persistence.spi.criteria.Field;
import ch.schiller.persistence.spi.criteria.ICondition;
import ch.schiller.persistence.spi.criteria.SimpleCondition;
import ch.schiller.semaft.activity.DateSearchModel;
import ch.schiller.semaft.activity.IDateSearchModel;
import ch.schiller.semaft.settings.search.custom.EDateType;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;

import javax.annotation.Nullable;

public final class AdvancedWorklistSearchModel implements IDateSearchModel {
    // models
    private final IDateSearchModel dateSearchModel = new DateSearchModel(WorkItem.class, EDateType.Today);

    // recordingType model
    private final ListProperty<ERecordingType> recordingTypes = new SimpleListProperty<>(FXCollections.observableArrayList());

    // states model
    private final ListProperty<EWorkItemState> states = new SimpleListProperty<>(FXCollections.observableArrayList());

    // device specific identifier search input model
    private final StringProperty deviceId = new SimpleStringProperty();

    // order specific identifier search input model
    private final StringProperty orderId = new SimpleStringProperty();

    // priority model
    private final ObjectProperty<EWorkItemPriority> priority = new SimpleObjectProperty<>();

    @Override
    public ObjectProperty<EDateType> dateTypeProperty() {
        return dateSearchModel.dateTypeProperty();
    }

    @Override
    public ObjectProperty<LocalDate> fromDateProperty() {
        return dateSearchModel.fromDateProperty();
    }

    @Override
    public ObjectProperty<LocalDate> toDateProperty() {
        return dateSearchModel.toDateProperty();
    }

    @Override
    public ObjectProperty<LocalTime> fromTimeProperty() {
        return dateSearchModel.fromTimeProperty();
    }

    @Override
    public ObjectProperty<LocalTime> toTimeProperty() {
        return dateSearchModel.toTimeProperty();
    }

    @Override
    public ObjectProperty<Integer> xDaysBackProperty() {
        return dateSearchModel.xDaysBackProperty();
    }

    @Override
    public ObjectProperty<Integer> xHoursBackProperty() {
        return dateSearchModel.xHoursBackProperty();
    }

    @Override
    public ObjectProperty<Integer> xMinutesBackProperty() {
        return dateSearchModel.xMinutesBackProperty();
    }

    @Override
    public ObjectProperty<LocalDate> todayProperty() {
        return dateSearchModel.todayProperty();
    }

    public ListProperty<ERecordingType> getRecordingTypes() {
        return recordingTypes;
    }

    public ListProperty<EWorkItemState> getStates() {
        return states;
    }

    public StringProperty deviceIdProperty() {
        return deviceId;
    }

    public StringProperty orderIdProperty() {
        return orderId;
    }

    public ObjectProperty<EWorkItemPriority> priorityProperty() {
        return priority;
    }

    @Override
    public void clear() {
        // Resets the date model first and then the worklist fields; null for the text and priority
        // properties means that buildConditions adds no condition for them.
        dateSearchModel.clear();
        recordingTypes.clear();
        states.clear();
        deviceId.set(null);
        orderId.set(null);
        priority.set(null);
    }

    @Override
    public Set<ICondition> buildConditions() {
        // Copies into a fresh HashSet so that adding the worklist conditions does not change the
        // set returned by the date model.
        Set<ICondition> conditions = new HashSet<>(dateSearchModel.buildConditions());
        if (!recordingTypes.isEmpty()) {
            conditions.add(buildRecordingTypesCondition());
        }
        // Added even when no state is selected, because it also carries the fixed exclusion of
        // Canceled and Finished items.
        conditions.add(buildStateCondition());
        // Only null skips the condition; any non-null text is used as a prefix.
        if (deviceId.get() != null) {
            conditions.add(buildStringCondition("deviceId", deviceId.get()));
        }
        if (orderId.get() != null) {
            conditions.add(buildStringCondition("orderId", orderId.get()));
        }
        if (priority.get() != null) {
            // Priority is matched as a string prefix of the enum constant name, through the same
            // helper as the text fields.
            conditions.add(buildStringCondition("priority", priority.get().name()));
        }
        return conditions;
    }

    @Nullable
    private ICondition buildRecordingTypesCondition() {
        List<ICondition> conditions = new ArrayList<>();

        Field<ERecordingType> recordingTypeField = new Field<>(null, WorkItem.class, "recordingType");
        for (ERecordingType type : recordingTypes) {
            conditions.add(SimpleCondition.equals(recordingTypeField, type));
        }

        ConditionGroup conditionGroup = new ConditionGroup();
        conditionGroup.setType(EGroupType.OR);
        conditionGroup.setConditions(conditions);
        return conditionGroup;
    }

    /**
     * Example with states A and B selected: AND(state != Canceled, state != Finished, OR(state =
     * A, state = B)); with nothing selected, only the two not-equal tests remain inside the AND.
     */
    private ICondition buildStateCondition() {
        List<ICondition> selectedConditions = new ArrayList<>();

        Field<EWorkItemState> stateField = new Field<>(null, WorkItem.class, "state");
        for (EWorkItemState state : states) {
            selectedConditions.add(SimpleCondition.equals(stateField, state));
        }

        List<ICondition> conditions = new ArrayList<>();
        conditions.add(SimpleCondition.notEquals(stateField, EWorkItemState.Canceled));
        conditions.add(SimpleCondition.notEquals(stateField, EWorkItemState.Finished));

        // The OR group is left out when it would be empty, so no selection means any state other
        // than the two excluded ones.
        if (!selectedConditions.isEmpty()) {
            conditions.add(new ConditionGroup(EGroupType.OR, selectedConditions));
        }

        return new ConditionGroup(EGroupType.AND, conditions);
    }

    private ICondition buildStringCondition(String fieldName, String value) {
        // Uses a prefix match on the named WorkItem field, so "12" matches any value that starts
        // with 12.
        return SimpleCondition.startsWith(new Field<String>(null, WorkItem.class, fieldName), value);
    }
}
