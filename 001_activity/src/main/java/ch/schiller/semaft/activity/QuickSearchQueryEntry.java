/*
 * Builds a JavaFX quick-search panel whose inputs (a date selector, patient ID, visit ID, first
 * and last name, date of birth) are turned into an AND-combined query over type E. The constructor
 * creates every control and binds the date controls bidirectionally to a DateSearchModel.
 * getWidget builds the layout once, and after that each change to a field's visible property
 * rebuilds the grid so that only visible fields take columns. buildQuery reads the current field
 * values, the date model's conditions when the date pane is shown, and any conditions set through
 * setAdditionalConditions. A Timeline keeps the read-only today picker on the current date while
 * it is shown, and onPause stops it.
 */
package ch.schiller.semaft.activity;

import ch.schiller.commons.I18N;
import ch.schiller.commons.Strings;
import ch.schiller.ecg.pdms.model.EDateFormat;
import ch.schiller.fx.components.NumberTextField;
import ch.schiller.fx.components.combobox.EnumChoiceBox;
import ch.schiller.fx.components.converter.LocalDateConverter;
import ch.schiller.fx.components.datetime.DateTextField;
import ch.schiller.persistence.spi.criteria.ComplexLocalDateExpression;
import ch.schiller.persistence.spi.criteria.ConditionGroup;
import ch.schiller.persistence.spi.criteria.EGroupType;
import ch.schiller.persistence.spi.criteria.Field;
import ch.schiller.persistence.spi.criteria.ICondition;
import ch.schiller.persistence.spi.criteria.Query;
import ch.schiller.persistence.spi.criteria.SimpleCondition;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.semaft.settings.search.QuickSearchSettings;
import ch.schiller.semaft.settings.search.custom.EDateType;
import ch.schiller.ui.UIUtils;
import ch.schiller.ui.search.AbstractQueryEntry;
import ch.schiller.ui.search.QueryEntry;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.Node;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.util.Duration;
import javafx.util.converter.IntegerStringConverter;

import org.controlsfx.validation.ValidationSupport;

/**
 * A query entry for finding known items (patients / cases) by user entered identifier.
 *
 * @param <E> the item type of the query
 * @param <R> the type of the result
 */
public abstract class QuickSearchQueryEntry<E, R> extends AbstractQueryEntry<R> {

    /**
     * Holds the selected date type, the days-back and hours-back counts and the today value. The
     * constructor's controls write into it through bidirectional bindings, and buildQuery asks it
     * for conditions.
     */
    private final IDateSearchModel dateSearchModel;
    /**
     * Replaced as a whole by setAdditionalConditions and appended to every query that buildQuery
     * builds, whatever fields are visible.
     */
    private final List<ICondition> additionalConditions = new ArrayList<>();

    private final Class<E> quickSearchType;

    private final Field<String> patientIdField;
    private final Field<String> visitIdField;
    private final Field<String> lastNameField;
    private final Field<String> firstNameField;
    private final Field<LocalDate> dateOfBirthField;

    private final Label dateLabel;
    private final Label patientIdLabel;
    private final Label visitIdLabel;
    private final Label lastNameLabel;
    private final Label firstNameLabel;
    private final Label dateOfBirthLabel;

    private final GridPane datePane;
    private final TextField patientId;
    private final TextField visitId;
    private final TextField lastName;
    private final TextField firstName;
    private final DateTextField dateOfBirth;

    /**
     * Null until the first getWidget call, which creates the view; later calls reuse it.
     */
    private Node quickSearchComponent;
    /**
     * Assigned only in createQuickSearchView. The listeners that call rebuildGrid are registered
     * there too, so the grid exists before any rebuild runs.
     */
    private GridPane grid;

    /**
     * Refreshes todayPicker every 10 seconds. It runs only while the picker is visible and the
     * entry is not paused.
     */
    private final Timeline todayFieldUpdater;
    private final DatePicker todayPicker;

    /**
     * Creates a new QuickSearchQueryEntry.
     *
     * @param queryEntry             a QueryEntry to manage all query entries.
     * @param quickSearchType        the type of the items to find
     * @param patientIdField         the patient identifier field in the DB
     * @param visitIdField           the visit identifier field in the DB
     * @param lastNameField          the last name field in the DB
     * @param firstNameField         the first name field in the DB
     * @param dateOfBirthField       the date of birth field in the DB
     * @param quickSearchDescription the accordion pane description
     */
    public QuickSearchQueryEntry(final QueryEntry queryEntry, final Class<E> quickSearchType, final Field<String> patientIdField, final Field<String> visitIdField,
                                 final Field<String> lastNameField, final Field<String> firstNameField, final Field<LocalDate> dateOfBirthField, final String quickSearchDescription) {
        super(queryEntry, quickSearchDescription);

        // The starting date type comes from the quick search setting, and reset later restores the
        // same setting value.
        this.dateSearchModel = new DateSearchModel(quickSearchType, QuickSearchSettings.DEFAULT_DATE_TYPE.get());

        this.quickSearchType = quickSearchType;
        this.patientIdField = patientIdField;
        this.visitIdField = visitIdField;
        this.lastNameField = lastNameField;
        this.firstNameField = firstNameField;
        this.dateOfBirthField = dateOfBirthField;

        this.dateLabel = new Label(I18N.translate(QuickSearchQueryEntry.class, "QuickSearchQueryEntry.Date.Text"));
        this.patientIdLabel = new Label(I18N.translate(QuickSearchQueryEntry.class, "QuickSearchQueryEntry.PatientId.Text"));
        this.visitIdLabel = new Label(I18N.translate(QuickSearchQueryEntry.class, "QuickSearchQueryEntry.VisitId.Text"));
        this.lastNameLabel = new Label(I18N.translate(QuickSearchQueryEntry.class, "QuickSearchQueryEntry.LastName.Text"));
        this.firstNameLabel = new Label(I18N.translate(QuickSearchQueryEntry.class, "QuickSearchQueryEntry.FirstName.Text"));
        this.dateOfBirthLabel = new Label(I18N.translate(QuickSearchQueryEntry.class, "QuickSearchQueryEntry.DateOfBirth.Text"));

        // The choice box offers only the date types listed as allowed values of the setting, and
        // preselects the setting's current value.
        final List<EDateType> dateTypes = QuickSearchSettings.DEFAULT_DATE_TYPE.getSettingValues();
        final EnumChoiceBox<EDateType> dateTypeBox = new EnumChoiceBox<>(EDateType.class, false, null, QuickSearchSettings.DEFAULT_DATE_TYPE.get(), dateTypes.toArray(new EDateType[dateTypes.size()]));
        dateTypeBox.setId("DateTypeChoiceBox");
        // Because the binding is bidirectional, reset can set the date type on the model and the
        // box follows, along with the visibility bindings below.
        dateTypeBox.valueProperty().bindBidirectional(dateSearchModel.dateTypeProperty());

        final NumberTextField xDaysBackField = new NumberTextField(new ValidationSupport(), false, 3);
        xDaysBackField.setId("XDaysBackTextField");
        // Both number fields and the today picker sit in column 1 of the date pane. They are bound
        // to different date types, so at most one of them is visible at a time.
        xDaysBackField.visibleProperty().bind(dateTypeBox.valueProperty().isEqualTo(EDateType.XDaysBack));
        // The converter turns the typed text into the model's Integer, and turns model values back
        // into text when reset sets them.
        xDaysBackField.textProperty().bindBidirectional(dateSearchModel.xDaysBackProperty(), new IntegerStringConverter());
        xDaysBackField.setPrefColumnCount(4);

        final NumberTextField xHoursBackField = new NumberTextField(new ValidationSupport(), false, 3);
        xHoursBackField.setId("XHoursBackTextField");
        xHoursBackField.visibleProperty().bind(dateTypeBox.valueProperty().isEqualTo(EDateType.XHoursBack));
        xHoursBackField.textProperty().bindBidirectional(dateSearchModel.xHoursBackProperty(), new IntegerStringConverter());
        xHoursBackField.setPrefColumnCount(4);

        // today search field
        todayPicker = new DatePicker();
        todayPicker.getEditor().setId("TodayDatePicker");
        todayPicker.getEditor().setPrefColumnCount(4);
        todayPicker.setDisable(true); // setting the date only via the bidirectional binding to the dateSearchModel
        todayPicker.setFocusTraversable(false);
        todayPicker.setConverter(new LocalDateConverter(SemaRegionalSettings.DATE_FORMAT, true, true));
        todayPicker.setValue(LocalDate.now());
        todayPicker.visibleProperty().bind(dateTypeBox.valueProperty().isEqualTo(EDateType.Today));
        // After this binding, the timeline's setValue calls also reach the model's today property.
        todayPicker.valueProperty().bindBidirectional(dateSearchModel.todayProperty());

        // Timeline to actualize the today field
        todayFieldUpdater = new Timeline(
                new KeyFrame(
                        Duration.seconds(10),
                        e -> todayPicker.setValue(LocalDate.now())));
        // The timeline repeats until stopped. Its first refresh happens 10 seconds after play, not
        // at once.
        todayFieldUpdater.setCycleCount(Timeline.INDEFINITE);

        // start/stop the timeline based on the visibility of the today field
        todayPicker.visibleProperty().addListener((ChangeListener<Boolean>) (obs, oldV, newV) -> {
            // The picker's visibility follows the selected date type. Choosing Today starts the
            // refresh, and choosing any other type stops it.
            if (newV) {
                todayFieldUpdater.play();
            } else {
                todayFieldUpdater.stop();
            }
        });

        this.datePane = new GridPane();
        datePane.getStyleClass().add("date-pane");
        // The pane starts hidden and is shown through dateVisibleProperty. buildQuery adds date
        // conditions only while the pane is visible.
        datePane.setVisible(false);
        datePane.add(dateTypeBox, 0, 0);
        datePane.add(xDaysBackField, 1, 0);
        datePane.add(xHoursBackField, 1, 0);
        datePane.add(todayPicker, 1, 0);
        // Column 0 keeps the choice box at its own width, and column 1 takes any extra width for
        // whichever date control is shown.
        datePane.getColumnConstraints().addAll(
                UIUtils.newColConstraint(Priority.NEVER),   // DateTypeChoiceBox - fixed width
                UIUtils.newColConstraint(Priority.ALWAYS));  // XDaysBackTextField - fills free space

        this.patientId = new TextField();
        patientId.setId("PatientIdTextField");
        patientId.setPrefColumnCount(4);

        this.visitId = new TextField();
        visitId.setId("VisitIdTextField");
        visitId.setPrefColumnCount(4);

        this.lastName = new TextField();
        lastName.setId("LastNameTextField");
        lastName.setPrefColumnCount(4);

        this.firstName = new TextField();
        firstName.setId("FirstNameTextField");
        firstName.setPrefColumnCount(4);

        // buildQuery reads this field's validatedValueProperty rather than its text. A null value
        // there adds no date of birth condition.
        this.dateOfBirth = new DateTextField(new ValidationSupport(), false);
        dateOfBirth.setId("DateOfBirthTextField");
        dateOfBirth.setPrefColumnCount(4);
    }

    /**
     * The date search model.
     *
     * @return the date search model
     */
    public final IDateSearchModel getDateSearchModel() {
        return dateSearchModel;
    }

    /**
     * The visible property for date searches.
     *
     * @return a delegate to the visible property of the date pane
     */
    public final BooleanProperty dateVisibleProperty() {
        // Returns the pane's own property, so setting or binding it shows or hides the date column
        // directly. Once the widget exists, each change also rebuilds the grid.
        return datePane.visibleProperty();
    }

    /**
     * The visible property for patient ID searches.
     *
     * @return a delegate to the visible property of patient ID fields
     */
    public final BooleanProperty patientIdVisibleProperty() {
        return patientId.visibleProperty();
    }

    /**
     * The visible property for visit ID searches.
     *
     * @return a delegate to the visible property of visit ID fields
     */
    public final BooleanProperty visitIdVisibleProperty() {
        return visitId.visibleProperty();
    }

    /**
     * The visible property for last name searches.
     *
     * @return a delegate to the visible property of last name fields
     */
    public final BooleanProperty lastNameVisibleProperty() {
        return lastName.visibleProperty();
    }

    /**
     * The visible property for first name searches.
     *
     * @return a delegate to the visible property of first name fields
     */
    public final BooleanProperty firstNameVisibleProperty() {
        return firstName.visibleProperty();
    }

    /**
     * The visible property for date of birth searches.
     *
     * @return a delegate to the visible property of date of birth fields
     */
    public final BooleanProperty dateOfBirthVisibleProperty() {
        return dateOfBirth.visibleProperty();
    }

    /**
     * The date format property.
     *
     * @return a delegate to the date format property
     */
    public final ObjectProperty<EDateFormat> dateFormatProperty() {
        // This format belongs to the date of birth field only. The today picker uses its own
        // converter built from the regional date format.
        return dateOfBirth.dateFormatProperty();
    }

    /**
     * {@inheritDoc}
     */
    public final Node getWidget() {
        // Lazy creation means the listeners in createQuickSearchView are registered only once,
        // however often the widget is requested.
        if (quickSearchComponent == null) {
            quickSearchComponent = createQuickSearchView();
        }

        return quickSearchComponent;
    }

    private Node createQuickSearchView() {
        this.grid = new GridPane();
        grid.getStyleClass().add("grid-pane");
        // Any change in a field's visibility triggers a full rebuild, so columns are repacked each
        // time a field is shown or hidden.
        datePane.visibleProperty().addListener((InvalidationListener) obs -> rebuildGrid());
        patientId.visibleProperty().addListener((InvalidationListener) obs -> rebuildGrid());
        visitId.visibleProperty().addListener((InvalidationListener) obs -> rebuildGrid());
        lastName.visibleProperty().addListener((InvalidationListener) obs -> rebuildGrid());
        firstName.visibleProperty().addListener((InvalidationListener) obs -> rebuildGrid());
        dateOfBirth.visibleProperty().addListener((InvalidationListener) obs -> rebuildGrid());
        // Lays out the current visibility now, because the listeners only react to later changes.
        rebuildGrid();

        // Hgrow is stored on each node, so it survives the clear and re-add that rebuildGrid
        // performs.
        GridPane.setHgrow(datePane, Priority.ALWAYS);
        GridPane.setHgrow(patientId, Priority.ALWAYS);
        GridPane.setHgrow(visitId, Priority.ALWAYS);
        GridPane.setHgrow(lastName, Priority.ALWAYS);
        GridPane.setHgrow(firstName, Priority.ALWAYS);
        GridPane.setHgrow(dateOfBirth, Priority.ALWAYS);

        VBox vbox = new VBox();
        vbox.setId("QuickSearchPane");
        vbox.getStyleClass().add("quick-search");
        vbox.getChildren().addAll(
                createHeader(),
                grid);

        return vbox;
    }

    private void rebuildGrid() {
        // Clearing and re-adding leaves no gaps where fields are hidden. For example, with only
        // patient ID and last name visible, patient ID goes to column 0 and last name to column 1,
        // with labels in row 0 and inputs in row 1.
        grid.getChildren().clear();
        int colIdx = 0;
        if (datePane.isVisible()) {
            grid.add(dateLabel, colIdx, 0);
            grid.add(datePane, colIdx, 1);
            colIdx++;
        }

        if (patientId.isVisible()) {
            grid.add(patientIdLabel, colIdx, 0);
            grid.add(patientId, colIdx, 1);
            colIdx++;
        }

        if (visitId.isVisible()) {
            grid.add(visitIdLabel, colIdx, 0);
            grid.add(visitId, colIdx, 1);
            colIdx++;
        }

        // In the grid, first name comes before last name. buildQuery and onResume check last name
        // first.
        if (firstName.isVisible()) {
            grid.add(firstNameLabel, colIdx, 0);
            grid.add(firstName, colIdx, 1);
            colIdx++;
        }

        if (lastName.isVisible()) {
            grid.add(lastNameLabel, colIdx, 0);
            grid.add(lastName, colIdx, 1);
            colIdx++;
        }


        // This is the last column, so the index is not advanced.
        if (dateOfBirth.isVisible()) {
            grid.add(dateOfBirthLabel, colIdx, 0);
            grid.add(dateOfBirth, colIdx, 1);
        }
    }

    /**
     * Builds a query.
     *
     * @return the query
     */
    public Query<E> buildQuery() {
        final List<ICondition> conditions = new ArrayList<>();

        // The date selection counts only while the pane is shown. A date type held by the model is
        // ignored while the pane is hidden.
        if (datePane.isVisible()) {
            conditions.addAll(dateSearchModel.buildConditions());
        }

        // Text fields use prefix matching on the untrimmed text, and blank text adds nothing.
        // Unlike the date pane, these checks ignore visibility, so text in a hidden field still
        // filters the query.
        if (!Strings.isBlank(patientId.getText())) {
            conditions.add(SimpleCondition.startsWith(patientIdField, patientId.getText()));
        }

        if (!Strings.isBlank(visitId.getText())) {
            conditions.add(SimpleCondition.startsWith(visitIdField, visitId.getText()));
        }

        if (!Strings.isBlank(lastName.getText())) {
            conditions.add(SimpleCondition.startsWith(lastNameField, lastName.getText()));
        }

        if (!Strings.isBlank(firstName.getText())) {
            conditions.add(SimpleCondition.startsWith(firstNameField, firstName.getText()));
        }

        if (dateOfBirth.validatedValueProperty().get() != null) {
            conditions.add(buildDateOfBirthCondition(dateOfBirth.validatedValueProperty().get()));
        }

        // Additional conditions are added after the user's input and go into the same AND group.
        conditions.addAll(additionalConditions);

        // With nothing collected, null is passed instead of an empty group. This happens, for
        // example, when all fields are blank, the date pane is hidden and no additional conditions
        // are set.
        final Query<E> query = new Query<>(quickSearchType, conditions.isEmpty() ? null : new ConditionGroup(EGroupType.AND, conditions));
        // The sort order comes from the inherited orderByProperty, read at the moment the query is
        // built.
        query.setDistinctResults(true);
        query.setOrderBy(orderByProperty().get());
        return query;
    }

    private ICondition buildDateOfBirthCondition(final LocalDate dateOfBirth) {
        // Copies the year, month and day into a new LocalDate, wraps it in an expression and
        // matches the field by equality.
        final ComplexLocalDateExpression expression = new ComplexLocalDateExpression(
                LocalDate.of(dateOfBirth.getYear(), dateOfBirth.getMonthValue(), dateOfBirth.getDayOfMonth()));
        return SimpleCondition.equals(dateOfBirthField, expression);
    }

    /**
     * Replaces rather than appends, so calling it with no arguments clears the extra conditions. A
     * null array makes Arrays.asList throw NullPointerException, while null elements are kept.
     */
    public final void setAdditionalConditions(final ICondition... conditions) {
        additionalConditions.clear();
        additionalConditions.addAll(Arrays.asList(conditions));
    }

    /**
     * Called, when the navigation moved to this workflow.
     */
    @Override
    public void onResume() {
        // Focus goes to the first visible field in the order patient ID, visit ID, last name,
        // first name, date of birth. The date pane never receives focus here.
        if (patientId.isVisible()) {
            patientId.requestFocus();
        } else if (visitId.isVisible()) {
            visitId.requestFocus();
        } else if (lastName.isVisible()) {
            lastName.requestFocus();
        } else if (firstName.isVisible()) {
            firstName.requestFocus();
        } else if (dateOfBirth.isVisible()) {
            dateOfBirth.requestFocus();
        }

        // Restarts the refresh that onPause stopped, but only if Today is the selected date type.
        if (todayPicker.isVisible()) {
            todayFieldUpdater.play();
        }
    }

    /**
     * Called, when the workflow moves to again to the background.
     */
    @Override
    public void onPause() {
        // Stops the timeline whatever its state. Otherwise the visibility listener would leave it
        // refreshing while the workflow is in the background.
        todayFieldUpdater.stop();
    }

    /**
     * Resets the query to its initial state.
     */
    @Override
    public final void reset() {
        // Setting the date type through the model also updates the choice box and which date
        // control is shown. Date pane visibility and additional conditions are left as they are.
        dateSearchModel.dateTypeProperty().set(QuickSearchSettings.DEFAULT_DATE_TYPE.get());
        dateSearchModel.xDaysBackProperty().set(QuickSearchSettings.DEFAULT_X_DAYS_BACK.get());
        dateSearchModel.xHoursBackProperty().set(QuickSearchSettings.DEFAULT_X_HOURS_BACK.get());
        patientId.setText(null);
        visitId.setText(null);
        lastName.setText(null);
        firstName.setText(null);
        dateOfBirth.setText(null);
    }

    @Override
    public int hashCode() {
        // Only the five DB fields are hashed, matching equals. Typed text and visibility have no
        // effect, so two entries over the same fields share a hash.
        int hash = 5;
        hash = 71 * hash + Objects.hashCode(this.patientIdField);
        hash = 71 * hash + Objects.hashCode(this.visitIdField);
        hash = 71 * hash + Objects.hashCode(this.lastNameField);
        hash = 71 * hash + Objects.hashCode(this.firstNameField);
        hash = 71 * hash + Objects.hashCode(this.dateOfBirthField);
        return hash;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        // Requires exactly the same class, so two different subclasses are never equal even when
        // their fields match.
        if (getClass() != obj.getClass()) {
            return false;
        }
        // The cast is raw, so the type parameters E and R are not compared.
        final QuickSearchQueryEntry<?, ?> other = (QuickSearchQueryEntry) obj;
        if (!Objects.equals(this.patientIdField, other.patientIdField)) {
            return false;
        }

        if (!Objects.equals(this.visitIdField, other.visitIdField)) {
            return false;
        }

        if (!Objects.equals(this.lastNameField, other.lastNameField)) {
            return false;
        }

        if (!Objects.equals(this.firstNameField, other.firstNameField)) {
            return false;
        }

        if (!Objects.equals(this.dateOfBirthField, other.dateOfBirthField)) {
            return false;
        }
        return true;
    }

    protected void setPatientIdText(final String text) {
        // The text is set only while the patient ID field is visible; otherwise the call does
        // nothing.
        if (patientIdVisibleProperty().get()) {
            patientId.setText(text);
        }
    }
}
