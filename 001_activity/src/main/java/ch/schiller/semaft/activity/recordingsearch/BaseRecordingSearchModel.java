/*
 * Holds the editable state of a recording search screen and turns it into a persistence query over
 * Recording. Date criteria go to a DateSearchModel, while recording types, dynamic-field rows and
 * measurement rows live in observable list properties. getSearch copies this state into a search
 * settings object and setSearch copies it back, so the two form a round trip. buildQuery gathers
 * the date conditions plus one condition per non-empty criterion kind, drops nulls and ANDs the
 * rest under a distinct, size-limited query. Measurement rows need exactly one selected recording
 * type, which picks the measurement class they are matched against.
 */
package ch.schiller.semaft.activity.recordingsearch;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.pdms.model.EConsciousness;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.measurement.AbstractMeasurement;
import ch.schiller.ecg.pdms.model.measurement.MeasurementRescue;
import ch.schiller.ecg.pdms.model.measurement.MeasurementRestingECG;
import ch.schiller.persistence.spi.criteria.ConditionGroup;
import ch.schiller.persistence.spi.criteria.EConditionType;
import ch.schiller.persistence.spi.criteria.EGroupType;
import ch.schiller.persistence.spi.criteria.Field;
import ch.schiller.persistence.spi.criteria.ICondition;
import ch.schiller.persistence.spi.criteria.Query;
import ch.schiller.persistence.spi.criteria.SimpleCondition;
import ch.schiller.persistence.spi.criteria.SimpleExpression;
import ch.schiller.semaft.activity.DateSearchModel;
import ch.schiller.semaft.activity.IDateSearchModel;
import ch.schiller.semaft.settings.search.custom.BaseRecordingSearch;
import ch.schiller.semaft.settings.search.custom.DynamicField;
import ch.schiller.semaft.settings.search.custom.EDateType;
import ch.schiller.semaft.settings.search.custom.EDynamicField;
import ch.schiller.semaft.settings.search.custom.EMeasurementField;
import ch.schiller.semaft.settings.search.custom.MeasurementField;
import ch.schiller.services.settings.IntegerSettingsProperty;
import ch.schiller.ui.search.custom.CustomSearchModel;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.collections.FXCollections;

import javax.annotation.Nullable;

/**
 * Generic over the persisted search settings type T, with Recording as the searched entity; the
 * IDateSearchModel contract is met by forwarding every date method to the internal date model.
 */
public abstract class BaseRecordingSearchModel<T extends BaseRecordingSearch> extends CustomSearchModel<T, Recording> implements IDateSearchModel {
    public static final String TOKEN_SEPARATOR = ";";

    /**
     * Selected recording types; empty means no type filter, and exactly one entry is required as
     * soon as any measurement row is present.
     */
    private final ListProperty<ERecordingType> recordingTypes = new SimpleListProperty<>(null, "recordingTypes", FXCollections.observableArrayList());
    /**
     * One entry per dynamic-field row in the editor; rows that share a field are ORed, different
     * fields are ANDed.
     */
    private final ListProperty<DynamicFieldBoxModel> dynamicFieldModels = new SimpleListProperty<>(null, "dynamicFieldModels", FXCollections.observableArrayList());
    /**
     * One entry per measurement row; every row that yields a condition is ANDed with the others.
     */
    private final ListProperty<MeasurementFieldBoxModel> measurementFieldModels = new SimpleListProperty<>(null, "measurementFieldModels", FXCollections.observableArrayList());

    /**
     * Turn a row's raw text value into a list of typed tokens, one query condition being built per
     * token.
     */
    private final StringTokenConverter stringTokenConverter = new StringTokenConverter();
    private final EnumTokenConverter<EConsciousness> consciousnessTokenConverter = new EnumTokenConverter<>(EConsciousness.class);
    private final EnumTokenConverter<ELeadConfiguration> leadConfigurationTokenConverter = new EnumTokenConverter<>(ELeadConfiguration.class);

    private final IDateSearchModel dateSearchModel;
    private final IntegerSettingsProperty maxResultSetting;

    /**
     * The date model is created here for Recording and owned by this instance; the max-result
     * setting is kept and read only when buildQuery runs, so later changes to it take effect.
     */
    public BaseRecordingSearchModel(EDateType defaultDateType, IntegerSettingsProperty maxResultSetting) {
        this.dateSearchModel = new DateSearchModel(Recording.class, defaultDateType);
        this.maxResultSetting = maxResultSetting;
    }

    /**
     * Returns only the date conditions; buildQuery adds the type, dynamic-field and measurement
     * conditions on top of these.
     */
    @Override
    public Set<ICondition> buildConditions() {
        return dateSearchModel.buildConditions();
    }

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

    public ListProperty<DynamicFieldBoxModel> getDynamicFieldModels() {
        return dynamicFieldModels;
    }

    public ListProperty<MeasurementFieldBoxModel> getMeasurementFieldModels() {
        return measurementFieldModels;
    }

    @Override
    public T getSearch() {
        // The base class supplies the search object; this method then overwrites the date, type
        // and row data on it.
        T search = super.getSearch();
        search.setDateType(dateSearchModel.dateTypeProperty().get());
        // The date type must be non-null here, because a switch on a null enum throws
        // NullPointerException; any date type not listed stores only the type itself.
        switch (dateSearchModel.dateTypeProperty().get()) {
            case Range:
                search.setFromDate(dateSearchModel.fromDateProperty().get());
                search.setToDate(dateSearchModel.toDateProperty().get());
                search.setFromTime(dateSearchModel.fromTimeProperty().get());
                search.setToTime(dateSearchModel.toTimeProperty().get());
                break;
            case XDaysBack:
                // An empty spinner (null) is stored as 0; setSearch maps values of 0 or below back
                // to null, so an empty field survives a save and reload as empty.
                search.setXDaysBack(dateSearchModel.xDaysBackProperty().get() == null ? 0 : dateSearchModel.xDaysBackProperty().get());
                break;
            case XHoursBack:
                search.setXHoursBack(dateSearchModel.xHoursBackProperty().get() == null ? 0 : dateSearchModel.xHoursBackProperty().get());
                search.setXMinutesBack(dateSearchModel.xMinutesBackProperty().get() == null ? 0 : dateSearchModel.xMinutesBackProperty().get());
                break;
        }

        search.setRecordingTypes(recordingTypes.get());

        // Rows are copied into fresh DynamicField objects, so later edits in the editor do not
        // change the returned search.
        List<DynamicField> dynamicFields = new ArrayList<>();
        for (DynamicFieldBoxModel boxModel : dynamicFieldModels.get()) {
            DynamicField dynamicField = new DynamicField();
            dynamicField.setWrappedField(boxModel.getDynamicField());
            dynamicField.setCompareOption(boxModel.getCompareOption());
            dynamicField.setValue(boxModel.getValue());
            dynamicFields.add(dynamicField);
        }
        search.setDynamicFields(dynamicFields);

        List<MeasurementField> measurementFields = new ArrayList<>();
        for (MeasurementFieldBoxModel boxModel : measurementFieldModels.get()) {
            MeasurementField measurementField = new MeasurementField();
            measurementField.setCategory(boxModel.getCategory());
            measurementField.setField(boxModel.getField());
            measurementField.setOption(boxModel.getOption());
            measurementField.setValue1(boxModel.getValue1());
            measurementField.setValue2(boxModel.getValue2());
            measurementFields.add(measurementField);
        }
        search.setMeasurementFields(measurementFields);
        return search;
    }

    @Override
    public void setSearch(T search) {
        // Only the properties for the loaded date type are set; the others keep whatever values
        // they held before.
        dateSearchModel.dateTypeProperty().set(search.getDateType());
        switch (dateSearchModel.dateTypeProperty().get()) {
            case Range:
                dateSearchModel.fromDateProperty().set(search.getFromDate());
                dateSearchModel.toDateProperty().set(search.getToDate());
                dateSearchModel.fromTimeProperty().set(search.getFromTime());
                dateSearchModel.toTimeProperty().set(search.getToTime());
                break;
            case XDaysBack:
                // Example: a stored XDaysBack of 0 sets the property to null, showing an empty
                // field rather than 0.
                dateSearchModel.xDaysBackProperty().set(search.getXDaysBack() <= 0 ? null : search.getXDaysBack());
                break;
            case XHoursBack:
                dateSearchModel.xHoursBackProperty().set(search.getXHoursBack() <= 0 ? null : search.getXHoursBack());
                dateSearchModel.xMinutesBackProperty().set(search.getXMinutesBack() <= 0 ? null : search.getXMinutesBack());
                break;
        }

        // setAll replaces the whole list contents, so rows from an earlier search do not remain.
        recordingTypes.setAll(search.getRecordingTypes());

        List<DynamicFieldBoxModel> dynamicModels = new ArrayList<>();
        for (DynamicField dynamicField : search.getDynamicFields()) {
            DynamicFieldBoxModel boxModel = new DynamicFieldBoxModel();
            boxModel.setDynamicField(dynamicField.getWrappedField());
            boxModel.setCompareOption(dynamicField.getCompareOption());
            boxModel.setValue(dynamicField.getValue());
            dynamicModels.add(boxModel);
        }
        dynamicFieldModels.setAll(dynamicModels);

        List<MeasurementFieldBoxModel> measurementModels = new ArrayList<>();
        for (MeasurementField measurementField : search.getMeasurementFields()) {
            MeasurementFieldBoxModel boxModel = new MeasurementFieldBoxModel();
            boxModel.setCategory(measurementField.getCategory());
            boxModel.setField(measurementField.getField());
            boxModel.setOption(measurementField.getOption());
            boxModel.setValue1(measurementField.getValue1());
            boxModel.setValue2(measurementField.getValue2());
            measurementModels.add(boxModel);
        }
        measurementFieldModels.setAll(measurementModels);

        // The base class is given the search only after the local properties reflect it.
        super.setSearch(search);
    }

    @Override
    public void clear() {
        // Resets the delegate date model and empties the three criterion lists.
        dateSearchModel.clear();
        recordingTypes.clear();
        dynamicFieldModels.clear();
        measurementFieldModels.clear();
    }

    public final Query<Recording> buildQuery() {
        // 1. Build conditions
        Set<ICondition> conditions = new HashSet<>(buildConditions());
        // Each builder returns null when it has nothing to filter; the set can hold that null
        // once, and it is removed just below.
        conditions.add(buildRecordingTypesCondition());
        conditions.add(buildDynamicFieldCondition());
        conditions.add(buildMeasurementFieldCondition());
        // Example: with only a date range set, the set holds the date conditions plus null, and
        // after removal only the date conditions remain.
        conditions.remove(null);

        // 2. Then build query from conditions
        final ICondition rootCondition = conditions.isEmpty() ? null : ConditionGroup.and(conditions.toArray(new ICondition[conditions.size()]));
        final Query<Recording> query = new Query<>(Recording.class, rootCondition);
        // Distinct results keep each matching recording once in the result.
        query.setDistinctResults(true);
        query.setMaxResults(maxResultSetting.get());
        return query;
    }

    /**
     * Builds a starts-with {@link ICondition} on a field of {@link Recording}
     *
     * @return An {@link ICondition} matching values of the field starting with the given value
     */
    protected final ICondition buildStringCondition(String fieldName, String value) {
        // Offered to subclasses for their own text fields; the null first argument marks a field
        // that sits directly on Recording.
        return SimpleCondition.startsWith(new Field<>(null, Recording.class, fieldName), value);
    }

    @Nullable
    private ICondition buildRecordingTypesCondition() {
        // No selected type means no restriction on recording type.
        if (recordingTypes.isEmpty()) {
            return null;
        }

        List<ICondition> conditions = new ArrayList<>();
        Field<ERecordingType> recordingTypeField = new Field<>(null, Recording.class, "recordingType");
        for (ERecordingType type : recordingTypes.get()) {
            conditions.add(SimpleCondition.equals(recordingTypeField, type));
        }
        // A recording matches if it has any of the selected types
        ConditionGroup conditionGroup = new ConditionGroup();
        // Example: RestingECG and Rescue selected gives recordingType = RestingECG OR
        // recordingType = Rescue.
        conditionGroup.setType(EGroupType.OR);
        conditionGroup.setConditions(conditions);
        return conditionGroup;
    }

    @Nullable
    private ICondition buildDynamicFieldCondition() {
        if (dynamicFieldModels.isEmpty()) {
            return null;
        }

        // Rows are bucketed by field; the EnumMap iterates in enum declaration order, and a row
        // whose field is null would make put throw NullPointerException.
        Map<EDynamicField, List<DynamicFieldBoxModel>> modelMap = new EnumMap<>(EDynamicField.class);
        for (DynamicFieldBoxModel model : dynamicFieldModels) {
            List<DynamicFieldBoxModel> models = modelMap.get(model.getDynamicField());
            if (models == null) {
                models = new ArrayList<>();
                modelMap.put(model.getDynamicField(), models);
            }
            models.add(model);
        }
        // Example: two Consciousness rows and one LeadConfiguration row give (consciousness row 1
        // OR row 2) AND (lead configuration row).
        List<ICondition> dynamicFieldConditions = buildDynamicFieldConditions(modelMap);
        // Only create a condition group when some dynamic field conditions are available
        return dynamicFieldConditions.isEmpty() ? null : new ConditionGroup(EGroupType.AND, dynamicFieldConditions);
    }

    private List<ICondition> buildDynamicFieldConditions(Map<EDynamicField, List<DynamicFieldBoxModel>> modelMap) {
        List<ICondition> dynamicFieldConditions = new ArrayList<>();
        // Each bucket becomes one OR group over its rows, and each row's own condition already
        // combines that row's tokens.
        for (List<DynamicFieldBoxModel> models : modelMap.values()) {
            List<ICondition> conditions = new ArrayList<>();
            for (DynamicFieldBoxModel model : models) {
                // The listed fields need typed values or a different entity path; all other fields
                // go through the generic string path that honours the row's compare option.
                switch (model.getDynamicField()) {
                    case Emergency:
                        conditions.add(buildEmergencyCondition(model.getValue()));
                        break;
                    case Consciousness:
                        conditions.add(buildConsciousnessCondition(model.getValue()));
                        break;
                    case LeadConfiguration:
                        conditions.add(buildLeadConfigurationCondition(model.getValue()));
                        break;
                    case ValidatedBy:
                        conditions.add(buildValidatedByCondition(model.getValue()));
                        break;
                    default:
                        conditions.add(buildDynamicFieldBoxModelCondition(model));
                        break;
                }
            }
            // Builders return null when no tokens were entered; remove these
            conditions.remove(null);
            if (!conditions.isEmpty()) {
                // A field whose rows all produced no tokens adds nothing, so it does not restrict
                // the result.
                dynamicFieldConditions.add(new ConditionGroup(EGroupType.OR, conditions));
            }
        }
        return dynamicFieldConditions;
    }

    private ICondition buildEmergencyCondition(String value) {
        Field<Byte> field = new Field<>(null, Recording.class, EDynamicField.Emergency.getFieldName());
        // The whole value must be the name of an EEmergencyState constant, otherwise valueOf
        // throws IllegalArgumentException; unlike the other builders this never returns null, and
        // it compares against the constant's byte value.
        return SimpleCondition.equals(field, DynamicFieldBox.EEmergencyState.valueOf(value).getValue());
    }

    private ICondition buildConsciousnessCondition(String value) {
        Field<EConsciousness> field = new Field<>(null, Recording.class, EDynamicField.Consciousness.getFieldName());
        // Tokens are converted to enum constants and ORed, so a recording matches if its
        // consciousness equals any token.
        return buildCondition(EGroupType.OR, EConditionType.EQUALS, field, consciousnessTokenConverter.fromString(value));
    }

    private ICondition buildLeadConfigurationCondition(String value) {
        Field<ELeadConfiguration> field = new Field<>(null, Recording.class, EDynamicField.LeadConfiguration.getFieldName());
        return buildCondition(EGroupType.OR, EConditionType.EQUALS, field, leadConfigurationTokenConverter.fromString(value));
    }

    private ICondition buildValidatedByCondition(String value) {
        // The field lies on Interpretation and is reached through the recording's
        // "interpretations" path, not on Recording itself.
        Field<String> field = new Field<>("interpretations", Interpretation.class, EDynamicField.ValidatedBy.getFieldName());
        return buildCondition(EGroupType.OR, EConditionType.EQUALS, field, stringTokenConverter.fromString(value));
    }

    @Nullable
    private ICondition buildDynamicFieldBoxModelCondition(DynamicFieldBoxModel model) {
        EConditionType conditionType;
        EGroupType groupType;
        // Not-equal tokens are ANDed because an OR of differing not-equals would match every
        // recording; example: tokens a and b give field != a AND field != b, whereas the other
        // options OR their tokens.
        switch (model.getCompareOption()) {
            case Equal:
                conditionType = EConditionType.EQUALS;
                groupType = EGroupType.OR;
                break;
            case NotEqual:
                conditionType = EConditionType.NOT_EQUALS;
                groupType = EGroupType.AND;
                break;
            case Like:
                conditionType = EConditionType.LIKE;
                groupType = EGroupType.OR;
                break;
            case Contains:
                conditionType = EConditionType.CONTAINS;
                groupType = EGroupType.OR;
                break;
            default:
                // Compare options beyond the four listed stop query building with an exception
                // instead of being ignored.
                throw new UnsupportedOperationException("Unsupported compare option");
        }
        return buildCondition(groupType, conditionType, new Field<>(null, Recording.class, model.getDynamicField().getFieldName()),
                stringTokenConverter.fromString(model.getValue()));
    }

    @Nullable
    private <ValueType> ICondition buildCondition(EGroupType groupType, EConditionType conditionType, Field<ValueType> field, List<ValueType> tokens) {
        // No tokens entered yields null, which callers remove from their condition lists.
        if (tokens.isEmpty()) {
            return null;
        }
        // Builds one SimpleCondition per token, all with the same field and comparison, inside a
        // single group of the given type.
        return new ConditionGroup(groupType, tokens.stream()
                .map(token -> new SimpleCondition(field, conditionType, new SimpleExpression<>(token)))
                .collect(Collectors.toList()));
    }

    @Nullable
    private ICondition buildMeasurementFieldCondition() {
        if (measurementFieldModels.isEmpty()) {
            return null;
        }

        List<ICondition> conditions = new ArrayList<>();
        for (MeasurementFieldBoxModel model : measurementFieldModels.get()) {
            // Rows are not grouped by field here, so two rows on the same measurement must both
            // hold.
            conditions.add(buildMeasurementFieldBoxModelCondition(model));
        }

        conditions.remove(null);
        if (conditions.isEmpty()) {
            return null;
        }

        ConditionGroup conditionGroup = new ConditionGroup();
        conditionGroup.setType(EGroupType.AND);
        conditionGroup.setConditions(conditions);
        return conditionGroup;
    }

    @Nullable
    private ICondition buildMeasurementFieldBoxModelCondition(MeasurementFieldBoxModel model) {
        // Each option reads only the values it needs: Between uses both, NotMeasured uses none,
        // the rest use value1.
        switch (model.getOption()) {
            case Between:
                return buildMeasurementBetweenCondition(model.getField(), model.getValue1(), model.getValue2());
            case Equal:
                return buildMeasurementEqualCondition(model.getField(), model.getValue1());
            case NotEqual:
                return buildMeasurementNotEqualCondition(model.getField(), model.getValue1());
            case GreaterThan:
                return buildMeasurementGreaterThanCondition(model.getField(), model.getValue1());
            case LessThan:
                return buildMeasurementLessThanCondition(model.getField(), model.getValue1());
            case NotMeasured:
                return buildMeasurementNotMeasuredCondition(model.getField());
            default:
                throw new UnsupportedOperationException("Unsupported compare option");
        }
    }

    @Nullable
    private ICondition buildMeasurementBetweenCondition(EMeasurementField measurementField, @Nullable Integer value1, @Nullable Integer value2) {
        // The field is created before the null checks, so the one-recording-type rule applies here
        // even when both bounds are empty; the other options check their value first.
        Field<Integer> field = createField(measurementField);
        if (value1 != null && value2 != null) {
            // Both bounds are inclusive and converted with the field's own convertToDataResolution
            // before comparing.
            return new ConditionGroup(EGroupType.AND, Arrays.asList(SimpleCondition.greaterThanOrEqual(field, measurementField.convertToDataResolution(value1)),
                    SimpleCondition.lessThanOrEqual(field, measurementField.convertToDataResolution(value2))));
        }
        // With one bound missing the range is open on that side; example: value1 null and value2
        // 120 give field <= the converted 120.
        if (value1 == null && value2 != null) {
            return SimpleCondition.lessThanOrEqual(field, measurementField.convertToDataResolution(value2));
        }
        if (value1 != null && value2 == null) {
            return SimpleCondition.greaterThanOrEqual(field, measurementField.convertToDataResolution(value1));
        }
        // Both bounds empty means the row filters nothing.
        return null;
    }

    @Nullable
    private ICondition buildMeasurementEqualCondition(EMeasurementField measurementField, @Nullable Integer value) {
        // An empty value drops the row instead of comparing against null.
        if (value == null) {
            return null;
        }
        return SimpleCondition.equals(createField(measurementField), measurementField.convertToDataResolution(value));
    }

    @Nullable
    private ICondition buildMeasurementNotEqualCondition(EMeasurementField measurementField, @Nullable Integer value) {
        if (value == null) {
            return null;
        }
        return SimpleCondition.notEquals(createField(measurementField), measurementField.convertToDataResolution(value));
    }

    @Nullable
    private ICondition buildMeasurementGreaterThanCondition(EMeasurementField measurementField, @Nullable Integer value) {
        if (value == null) {
            return null;
        }
        return SimpleCondition.greaterThan(createField(measurementField), measurementField.convertToDataResolution(value));
    }

    @Nullable
    private ICondition buildMeasurementLessThanCondition(EMeasurementField measurementField, @Nullable Integer value) {
        if (value == null) {
            return null;
        }
        return SimpleCondition.lessThan(createField(measurementField), measurementField.convertToDataResolution(value));
    }

    @Nullable
    private ICondition buildMeasurementNotMeasuredCondition(EMeasurementField measurementField) {
        // NotMeasured needs no value and matches recordings whose measurement field is null.
        return SimpleCondition.isNull(createField(measurementField));
    }

    private Field<Integer> createField(EMeasurementField measurementField) {
        // Measurement fields are reached through the recording's "measurement" path, on the class
        // chosen by getMeasurementClass.
        return new Field<>("measurement", getMeasurementClass(), measurementField.getFieldName());
    }

    private Class<? extends AbstractMeasurement> getMeasurementClass() {
        // The measurement class depends on the recording type, so fields can only be resolved when
        // exactly one type is selected; zero or several throw IllegalStateException, and a single
        // type other than RestingECG or Rescue throws UnsupportedOperationException.
        if (recordingTypes.size() == 1) {
            switch (recordingTypes.get(0)) {
                case RestingECG:
                    return MeasurementRestingECG.class;
                case Rescue:
                    return MeasurementRescue.class;
                default:
                    throw new UnsupportedOperationException("Unsupported recording type");
            }
        }
        throw new IllegalStateException("Only one recording type can be selected for measurement");
    }
}
