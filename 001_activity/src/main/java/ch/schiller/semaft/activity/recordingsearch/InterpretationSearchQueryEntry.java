/*
 * Provides an advanced-search panel that finds recordings by interpretation text and by text-block
 * acronyms, and turns its inputs into a recording query. The constructor fills a check combo box
 * with text blocks from acronym providers whose MIME type is one of three supported types, then
 * sorts them by display text. getWidget builds the panel once and reuses it. createSearchTask
 * calls buildQuery, which joins the free-text condition and an OR group of checked acronyms with
 * AND, but only for inputs that are filled. The whole entry is disabled while the license lacks
 * the advanced search option.
 */
package ch.schiller.semaft.activity.recordingsearch;

import ch.schiller.commons.I18N;
import ch.schiller.commons.Strings;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.ETextblockDocumentMimeType;
import ch.schiller.ecg.pdms.model.IAcronymProvider;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.ecg.pdms.model.TextBlockDocument;
import ch.schiller.ecg.pdms.model.TextBlockRef;
import ch.schiller.fx.components.combobox.CheckComboBox;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.persistence.spi.criteria.ConditionGroup;
import ch.schiller.persistence.spi.criteria.EGroupType;
import ch.schiller.persistence.spi.criteria.Field;
import ch.schiller.persistence.spi.criteria.ICondition;
import ch.schiller.persistence.spi.criteria.Query;
import ch.schiller.persistence.spi.criteria.SimpleCondition;
import ch.schiller.semaft.settings.search.ERecordingActivitySearchs;
import ch.schiller.semaft.settings.search.SearchLimitSettings;
import ch.schiller.ui.search.AbstractQueryEntry;
import ch.schiller.ui.search.SearchResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.concurrent.Task;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

public class InterpretationSearchQueryEntry extends AbstractQueryEntry<SimpleRecording> {

    /**
     * Only providers whose MIME type is in this list contribute acronyms to the combo box.
     */
    private final List<ETextblockDocumentMimeType> supportedMimeTypes = Arrays.asList(
        ETextblockDocumentMimeType.RECG,
        ETextblockDocumentMimeType.SAECG,
        ETextblockDocumentMimeType.SPIROMETRY
    );

    /**
     * Called each time a query is built, so the result fields are read at search time, not at
     * construction.
     */
    private final Supplier<List<Field<?>>> resultFieldSupplier;
    private final TextField freeTextField;
    private final CheckComboBox<Acronym> acronymComboBox;
    /**
     * Created on the first getWidget call and returned unchanged afterwards.
     */
    private Node searchComponent;

    public InterpretationSearchQueryEntry(Supplier<List<Field<?>>> resultFieldSupplier) {
        super(
            ERecordingActivitySearchs.InterpretationSearch,
            I18N.translate(InterpretationSearchQueryEntry.class, "InterpretationSearchQueryEntry.FilterDescription.Text")
        );
        this.resultFieldSupplier = resultFieldSupplier;

        freeTextField = new TextField();
        freeTextField.setId("FreeTextField");

        acronymComboBox = new CheckComboBox<>();
        acronymComboBox.setId("AcronymComboBox");
        // Acronyms are loaded once, in the constructor, for the default locale at that moment;
        // nothing here reloads them later.
        for(IAcronymProvider provider : ServiceLookup.lookupAll(IAcronymProvider.class).stream().filter(provider -> supportedMimeTypes.contains(provider.getMimeType())).collect(Collectors.toList())) {
            for(Map.Entry<Integer, String> entry : provider.getTextBlockMap(Locale.getDefault()).entrySet()) {
                String text = Strings.unescapeXml(entry.getValue());
                // Texts longer than 80 characters are cut for display: a 100-character text
                // becomes its first 80 characters followed by " [...]".
                if(text.length() > 80) {
                    text = text.substring(0, 80).concat(" [...]");
                }
                // Each item keeps the provider's domain id and the map key as its acronym id; the
                // query uses these two values, never the shortened text.
                acronymComboBox.getItems().add(new Acronym(provider.getDomainId(), entry.getKey(), text));
            }
        }
        acronymComboBox.setConverter(new StringConverter<Acronym>() {
            @Override public String toString(Acronym textBlock) { return textBlock.getText(); }
            // Items are only displayed and never parsed back from text, so the reverse conversion
            // throws.
            @Override public Acronym fromString(String string) { throw new UnsupportedOperationException(); }
        });
        // Sorting is case-insensitive on the possibly shortened display text, so entries from
        // different providers end up mixed together.
        FXCollections.sort(acronymComboBox.getItems(), (textBlock1, textBlock2) -> textBlock1.getText().compareToIgnoreCase(textBlock2.getText()));

        // Bound to the negated license option, so the entry is disabled whenever AdvancedSearch is
        // off and follows later changes of that option.
        disabledProperty().bind(ServiceLookup.lookup(ILicenseService.class).optionProperty(EOption.AdvancedSearch).not());
    }

    @Override public Node getWidget() {
        if(searchComponent == null) {
            searchComponent = createAdvancedSearchView();
        }
        return searchComponent;
    }

    private Node createAdvancedSearchView() {
        // create labels
        final Label freeTextLabel = new Label(I18N.translate(InterpretationSearchQueryEntry.class, "InterpretationSearchQueryEntry.FreeText"));
        final Label acronymLabel = new Label(I18N.translate(InterpretationSearchQueryEntry.class, "InterpretationSearchQueryEntry.Acronym"));

        // create Grid pane
        final GridPane grid = new GridPane();
        grid.getStyleClass().add("gridpane");

        // Each label sits in row 0 directly above its input in row 1, in the same column.
        grid.addRow(0, freeTextLabel, acronymLabel);
        grid.addRow(1, freeTextField, acronymComboBox);

        // Only the free-text field takes extra horizontal space; the combo box keeps its preferred
        // width.
        GridPane.setHgrow(freeTextField, Priority.ALWAYS);
        GridPane.setHgrow(acronymComboBox, Priority.NEVER);

        // create main vertical box pane
        final VBox vbox = new VBox();
        vbox.setId("InterpretationSearchPane");
        vbox.getStyleClass().add("interpretation-search");
        vbox.getChildren().addAll(createHeader(), grid);

        return vbox;
    }

    @Override
    public Task<SearchResult<SimpleRecording>> createSearchTask() {
        // The query is built when the task is created, so it captures the field values at that
        // moment.
        return new RecordingSearchTask(buildQuery());
    }

    private Query<Recording> buildQuery() {
        // An input that is empty adds no condition at all.
        final Set<ICondition> conditions = new HashSet<>();

        if(Strings.isNotBlank(freeTextField.getText())) {
            conditions.add(buildFreeTextCondition());
        }
        if(acronymComboBox.getCheckModel().getCheckedIndices().size() > 0) {
            conditions.add(buildAcronymCondition());
        }

        // When neither input is set, null is passed as the root condition instead of an empty AND
        // group.
        final ICondition rootCondition = conditions.isEmpty() ? null : ConditionGroup.and(conditions.toArray(new ICondition[conditions.size()]));
        final Query<Recording> query = new Query<>(Recording.class, rootCondition);
        query.setDistinctResults(true);
        // The result count is capped by the global search limit setting, and ordering comes from
        // the inherited orderBy property.
        query.setMaxResults(SearchLimitSettings.SEARCH_LIMIT.get());
        query.setOrderBy(orderByProperty().get());
        query.setResultFields(resultFieldSupplier.get());

        return query;
    }

    @Override public void onResume() {
        freeTextField.requestFocus();
    }

    @Override public void onPause() {

    }

    @Override public void reset() {
        // After reset, the next query built has no conditions.
        freeTextField.clear();
        acronymComboBox.getCheckModel().clearChecks();
    }

    private ICondition buildFreeTextCondition() {
        final Field<String> interpretationsField = new Field<>("interpretations.document", TextBlockDocument.class, "text");
        // The input is wrapped in '%' on both sides, so for example "sinus" becomes "%sinus%".
        return SimpleCondition.startsWith(interpretationsField, '%' + freeTextField.getText() + '%');
    }

    private ICondition buildAcronymCondition() {
        final List<ICondition> conditions = new ArrayList<>();
        // Both fields point at the same textBlockRefs path, so each pair of conditions below
        // matches the domain id and the acronym id of a referenced text block.
        final Field<String> domainIdField = new Field<>("interpretations.document.textBlockRefs", TextBlockRef.class, "domainId");
        final Field<String> acronymIdField = new Field<>("interpretations.document.textBlockRefs", TextBlockRef.class, "acronymId");
        // Each checked acronym gives an AND of domain id and acronym id, with the id turned into a
        // String to fit the field type. The pairs are joined with OR, so two checked items give
        // (d1 AND a1) OR (d2 AND a2).
        for(Acronym acronym : acronymComboBox.getCheckModel().getCheckedItems()) {
            conditions.add(ConditionGroup.and(
                SimpleCondition.equals(domainIdField, acronym.getDomainId()),
                SimpleCondition.equals(acronymIdField, String.valueOf(acronym.getAcronymId()))
            ));
        }
        final ConditionGroup conditionGroup = new ConditionGroup();
        conditionGroup.setType(EGroupType.OR);
        conditionGroup.setConditions(conditions);
        return conditionGroup;
    }

    /**
     * Immutable combo box item that pairs the provider's domain id and text-block key with the
     * text shown to the user.
     */
    private static class Acronym {
        private final String domainId;
        private final Integer acronymId;
        private final String text;
        public Acronym(String domainId, Integer acronymId, String text) { this.domainId = domainId; this.acronymId = acronymId; this.text = text; }
        public String getDomainId() { return domainId; }
        public Integer getAcronymId() { return acronymId; }
        public String getText() { return text; }
    }
}
