/*
 * Builds an advanced worklist search form from a recording-type choice, a priority choice and
 * three text fields, and turns what the user entered into a persistence query over work items.
 * getWidget builds the form on its first call and keeps it. createSearchTask reads the current
 * control values through buildQuery and wraps the query in a WorklistSearchTask for the local
 * service type. Each filled control becomes a starts-with condition, and all of them are joined
 * with AND. reset clears every control, and onResume moves focus to the patient id field.
 */
package ch.schiller.semaft.activity.worklist.recorder;

import ch.schiller.commons.I18N;
import ch.schiller.commons.Strings;
import ch.schiller.commons.service.EServiceType;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.EWorkItemPriority;
import ch.schiller.ecg.pdms.model.WorkItem;
import ch.schiller.fx.components.combobox.EnumChoiceBox;
import ch.schiller.persistence.spi.criteria.ConditionGroup;
import ch.schiller.persistence.spi.criteria.Field;
import ch.schiller.persistence.spi.criteria.ICondition;
import ch.schiller.persistence.spi.criteria.Query;
import ch.schiller.persistence.spi.criteria.SimpleCondition;
import ch.schiller.semaft.activity.worklist.search.WorklistSearchTask;
import ch.schiller.semaft.settings.search.EWorklistActivitySearchs;
import ch.schiller.semaft.settings.search.SearchLimitSettings;
import ch.schiller.ui.search.AbstractQueryEntry;
import ch.schiller.ui.search.SearchResult;

import java.util.HashSet;
import java.util.Set;

import javafx.concurrent.Task;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class WorklistRecorderAdvancedSearchQueryEntry extends AbstractQueryEntry<WorkItem> {

    /**
     * buildQuery reads a null value in either choice box as no filter on that field.
     */
    private final EnumChoiceBox<ERecordingType> recordingType = new EnumChoiceBox<>(ERecordingType.class, false, EnumChoiceBox.ANY_OPTION, null);
    private final EnumChoiceBox<EWorkItemPriority> priority;
    private final TextField patientId;
    private final TextField orderId;
    private final TextField visitId;

    private Node searchComponent;

    public WorklistRecorderAdvancedSearchQueryEntry() {
        super(EWorklistActivitySearchs.AdvancedSearch,
                I18N.translate(WorklistRecorderAdvancedSearchQueryEntry.class, "WorklistRecorderAdvancedSearchQueryEntry.FilterDescription.Text"));

        this.recordingType.setId("RecordingTypeChoiceBox");
        this.recordingType.setMaxWidth(Double.MAX_VALUE);
        this.priority = new EnumChoiceBox<>(EWorkItemPriority.class, true, EnumChoiceBox.ANY_OPTION, null);
        this.priority.setId("PriorityChoiceBox");
        this.priority.setMaxWidth(Double.MAX_VALUE);
        this.patientId = new TextField();
        this.patientId.setId("PatientIdTextField");
        this.orderId = new TextField();
        this.orderId.setId("OrderIdTextField");
        this.visitId = new TextField();
        this.visitId.setId("VisitIdTextField");
    }

    /**
     * The view is built once and then reused, so the same control instances are never placed in a
     * second layout.
     */
    public Node getWidget() {
        if (searchComponent == null) {
            searchComponent = this.createAdvancedSearchView();
        }
        return searchComponent;
    }

    /**
     * Labels go in row 0 and their controls in row 1 of the same columns, so each caption sits
     * directly above its input.
     */
    private Node createAdvancedSearchView() {

        Label recordingTypeLabel = new Label(I18N.translate(WorklistRecorderAdvancedSearchQueryEntry.class, "WorklistRecorderAdvancedSearchQueryEntry.RecordingType"));
        Label priorityLabel = new Label(I18N.translate(WorklistRecorderAdvancedSearchQueryEntry.class, "WorklistRecorderAdvancedSearchQueryEntry.Priority"));
        Label patientIdLabel = new Label(I18N.translate(WorklistRecorderAdvancedSearchQueryEntry.class, "WorklistRecorderAdvancedSearchQueryEntry.PatientId"));
        Label orderIdLabel = new Label(I18N.translate(WorklistRecorderAdvancedSearchQueryEntry.class, "WorklistRecorderAdvancedSearchQueryEntry.OrderId"));
        Label visitIdLabel = new Label(I18N.translate(WorklistRecorderAdvancedSearchQueryEntry.class, "WorklistRecorderAdvancedSearchQueryEntry.VisitId"));

        GridPane grid = new GridPane();
        grid.getStyleClass().add("gridpane");

        grid.addRow(0, recordingTypeLabel, priorityLabel, patientIdLabel,
                orderIdLabel, visitIdLabel);
        grid.addRow(1, recordingType, priority, patientId,
                orderId, visitId);

        // Hgrow lets each column take spare width. The choice boxes also had their max width set
        // to Double.MAX_VALUE in the constructor, so they stretch as well.
        GridPane.setHgrow(this.recordingType, Priority.ALWAYS);
        GridPane.setHgrow(this.priority, Priority.ALWAYS);
        GridPane.setHgrow(this.patientId, Priority.ALWAYS);
        GridPane.setHgrow(this.orderId, Priority.ALWAYS);
        GridPane.setHgrow(this.visitId, Priority.ALWAYS);

        VBox vbox = new VBox();
        vbox.getStyleClass().add("advanced-search");
        // createHeader comes from AbstractQueryEntry and is stacked above the grid.
        vbox.getChildren().addAll(createHeader(), grid);

        return vbox;
    }

    @Override
    public Task<SearchResult<WorkItem>> createSearchTask() {
        // The query is built when the task is created, so it holds the control values of that
        // moment; later edits do not change a task that is already running.
        return new WorklistSearchTask(buildQuery(), EServiceType.Local);
    }

    private Query<WorkItem> buildQuery() {
        // Conditions are collected only for fields the user filled in.
        Set<ICondition> conditions = new HashSet<>();

        // The enum constant's name is matched as a string prefix, in the same way as the text
        // fields.
        if (recordingType.getValue() != null) {
            conditions.add(buildStringCondition("recordingType", recordingType.getValue().name()));
        }
        if (priority.getValue() != null) {
            conditions.add(buildStringCondition("priority", priority.getValue().name()));
        }
        // Blank text is skipped so an empty field sets no restriction; non-blank text is passed
        // exactly as typed.
        if (Strings.isNotBlank(patientId.getText())) {
            conditions.add(buildStringCondition("visit.patient.patientId", patientId.getText()));
        }
        if (Strings.isNotBlank(orderId.getText())) {
            conditions.add(buildStringCondition("orderId", orderId.getText()));
        }
        if (Strings.isNotBlank(visitId.getText())) {
            conditions.add(buildStringCondition("visit.visitId", visitId.getText()));
        }

        // With no filters the root condition is null. With only patient id "12", the root is an
        // AND of one condition, visit.patient.patientId starts with "12".
        ICondition rootCondition = conditions.isEmpty() ? null
                : ConditionGroup.and(conditions.toArray(new ICondition[conditions.size()]));

        Query<WorkItem> query = new Query<>(WorkItem.class, rootCondition);
        // Distinct results, the configured result limit and the sort order from the superclass's
        // orderByProperty are applied to every query, filtered or not.
        query.setDistinctResults(true);
        query.setMaxResults(SearchLimitSettings.SEARCH_LIMIT.get());
        query.setOrderBy(orderByProperty().get());
        return query;
    }

    @Override
    public void onResume() {
        patientId.requestFocus();
    }

    @Override
    public void reset() {
        recordingType.setValue(null);
        priority.setValue(null);
        patientId.clear();
        orderId.clear();
        visitId.clear();
    }

    /**
     * Returns null for blank values, but every caller checks for blank first, so no null reaches
     * the set. The match is by prefix, so "12" also matches "123".
     */
    private ICondition buildStringCondition(String fieldName, String value) {
        if (Strings.isBlank(value)) {
            return null;
        } else {
            Field<String> field = new Field<>(null, WorkItem.class, fieldName);
            return SimpleCondition.startsWith(field, value);
        }
    }
}
