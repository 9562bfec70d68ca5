/*
 * Holds the advanced recording search criteria as JavaFX properties on top of the date and limit
 * criteria kept by the base model: a list of recording states, a validation choice, an
 * interpretation category and an interpretation algorithm. The properties are meant for two-way
 * binding from a pane. getSearch copies their current values onto the search object the base class
 * returns, and setSearch does the reverse before handing the search to the base class.
 * buildConditions turns each set criterion into one persistence condition and adds it to the base
 * conditions, so an empty list or a null value places no restriction.
 */
package ch.schiller.semaft.activity.recordingsearch.advancedsearch;

import ch.schiller.ecg.pdms.model.EInterpretationAlgorithm;
import ch.schiller.ecg.pdms.model.EInterpretationCategory;
import ch.schiller.ecg.pdms.model.ERecordingState;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.persistence.spi.criteria.ConditionGroup;
import ch.schiller.persistence.spi.criteria.EGroupType;
import ch.schiller.persistence.spi.criteria.Field;
import ch.schiller.persistence.spi.criteria.ICondition;
import ch.schiller.persistence.spi.criteria.SimpleCondition;
import ch.schiller.semaft.activity.recordingsearch.BaseRecordingSearchModel;
import ch.schiller.semaft.settings.search.custom.AdvancedRecordingSearch;
import ch.schiller.semaft.settings.search.custom.ECategory;
import ch.schiller.semaft.settings.search.custom.EChoiceState;
import ch.schiller.semaft.settings.search.custom.EDateType;
import ch.schiller.services.settings.IntegerSettingsProperty;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;

public class AdvancedRecordingSearchModel extends BaseRecordingSearchModel<AdvancedRecordingSearch> {

    /**
     * Starts with an empty observable list rather than null, so setAll, clear and isEmpty work
     * before any search has been loaded.
     */
    private final ListProperty<ERecordingState> recordingStates = new SimpleListProperty<>(null, "recordingStates",
            FXCollections.observableArrayList());
    /**
     * For this and the next two properties, null means "any": buildConditions adds no condition
     * for them.
     */
    private final ObjectProperty<EChoiceState> validationState = new SimpleObjectProperty<>(null, "validationState");
    private final ObjectProperty<ECategory> category = new SimpleObjectProperty<>(null, "category");
    private final ObjectProperty<EInterpretationAlgorithm> algorithm = new SimpleObjectProperty<>(null, "algorithm");

    public AdvancedRecordingSearchModel(final EDateType defaultDateType, final IntegerSettingsProperty maxResultSetting) {
        super(defaultDateType, maxResultSetting);
    }

    public List<ERecordingState> getRecordingStates() {
        return recordingStates.get();
    }

    public EChoiceState getValidationState() {
        return validationState.get();
    }

    public ECategory getCategory() {
        return category.get();
    }

    public EInterpretationAlgorithm getAlgorithm() {
        return algorithm.get();
    }

    /**
     * Replaces the contents of the list currently held by the property instead of swapping in the
     * given list.
     */
    public void setRecordingStates(final List<ERecordingState> recordingStates) {
        this.recordingStates.setAll(recordingStates);
    }

    public void setValidationState(final EChoiceState validationState) {
        this.validationState.set(validationState);
    }

    public void setCategory(final ECategory category) {
        this.category.set(category);
    }

    public void setAlgorithm(final EInterpretationAlgorithm algorithm) {
        this.algorithm.set(algorithm);
    }

    public ListProperty<ERecordingState> recordingStatesProperty() {
        return recordingStates;
    }

    public ObjectProperty<EChoiceState> validationStateProperty() {
        return validationState;
    }

    public ObjectProperty<ECategory> categoryProperty() {
        return category;
    }

    public ObjectProperty<EInterpretationAlgorithm> algorithmProperty() {
        return algorithm;
    }

    /**
     * The base class supplies the search with its own criteria filled in; the four advanced
     * criteria are then copied onto it, with the states passed as the property's current list.
     */
    @Override
    public AdvancedRecordingSearch getSearch() {
        final AdvancedRecordingSearch search = super.getSearch();
        search.setRecordingStates(recordingStates.get());
        search.setValidationState(validationState.get());
        search.setCategory(category.get());
        search.setAlgorithm(algorithm.get());
        return search;
    }

    @Override
    public void setSearch(final AdvancedRecordingSearch search) {
        // Wraps the saved states in a new observable list, so later selections in the pane change
        // the model's list and not the list held by the search.
        recordingStates.set(FXCollections.observableArrayList(search.getRecordingStates()));
        validationState.set(search.getValidationState());
        category.set(search.getCategory());
        algorithm.set(search.getAlgorithm());
        // The advanced fields are restored first; the base class then restores the criteria it
        // owns.
        super.setSearch(search);
    }

    @Override
    protected AdvancedRecordingSearch createSearch() {
        return new AdvancedRecordingSearch();
    }

    /**
     * Resets all four advanced criteria to their "any" state before the base class clears its own.
     */
    @Override
    public void clear() {
        recordingStates.clear();
        validationState.set(null);
        category.set(null);
        algorithm.set(null);
        super.clear();
    }

    /**
     * Copies the base set so that adding to it leaves the base result untouched. Example: with
     * states Validated and Revalidated selected, validation Yes and no category or algorithm, two
     * conditions are added: an OR group over the selected states and the OR group built for the
     * validation choice.
     */
    @Override
    public Set<ICondition> buildConditions() {
        final Set<ICondition> conditions = new HashSet<>(super.buildConditions());
        if (!recordingStates.isEmpty()) {
            conditions.add(buildRecordingStateCondition());
        }
        if (validationState.get() != null) {
            conditions.add(buildValidationStateCondition());
        }
        if (category.get() != null) {
            conditions.add(buildCategoryCondition());
        }
        if (algorithm.get() != null) {
            // The algorithm is matched through the base helper as a string, using the enum
            // constant's name on the "interpretationAlgorithm" field.
            conditions.add(buildStringCondition("interpretationAlgorithm", algorithm.get().name()));
        }
        return conditions;
    }

    /**
     * Builds one equality condition per selected state and joins them with OR, so a recording
     * matches if its state is any selected one. Only called when the list is non-empty.
     */
    private ICondition buildRecordingStateCondition() {
        final List<ICondition> conditions = new ArrayList<>();
        final Field<ERecordingState> recordingStateField = new Field<>(null, Recording.class, "recordingState");
        for (final ERecordingState state : recordingStates.get()) {
            conditions.add(SimpleCondition.equals(recordingStateField, state));
        }
        final ConditionGroup conditionGroup = new ConditionGroup();
        conditionGroup.setType(EGroupType.OR);
        conditionGroup.setConditions(conditions);
        return conditionGroup;
    }


    /**
     * Validation has no field of its own and is derived from recordingState. Yes matches Validated
     * or Revalidated; any other non-null choice matches recordings whose state is neither, by
     * joining two not-equals conditions with AND.
     */
    private ICondition buildValidationStateCondition() {
        final Field<ERecordingState> validationStateField = new Field<>(null, Recording.class, "recordingState");
        if (validationState.get() == EChoiceState.Yes) {
            return ConditionGroup.or(SimpleCondition.equals(validationStateField, ERecordingState.Validated),
                    SimpleCondition.equals(validationStateField, ERecordingState.Revalidated));
        }
        return ConditionGroup.and(SimpleCondition.notEquals(validationStateField, ERecordingState.Validated),
                SimpleCondition.notEquals(validationStateField, ERecordingState.Revalidated));
    }

    /**
     * Normal matches the Normal interpretation category exactly; every other ECategory value
     * matches any category except Normal.
     */
    private ICondition buildCategoryCondition() {
        final Field<EInterpretationCategory> categoryField = new Field<>(null, Recording.class, "category");
        if (category.get() == ECategory.Normal) {
            return SimpleCondition.equals(categoryField, EInterpretationCategory.Normal);
        }
        return SimpleCondition.notEquals(categoryField, EInterpretationCategory.Normal);
    }
}
