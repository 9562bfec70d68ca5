/*
 * Shows and edits the visit data of an EditPatientModel in a five-row grid: a visit chooser with
 * an add button, then visit id, admission time, location and referring physician. onCreate builds
 * the controls, lays them out and binds them to model properties. onResume fills the chooser from
 * the model's visit list, sorted by the descending visit comparator, and selects the first entry;
 * onPause clears the chooser's items again. The add button puts a new client-sourced visit into
 * the model and records its id as the new-visit id. Only that visit's id field can then be edited,
 * and the button stays disabled while the id is set.
 */
package ch.schiller.semaft.activity.patient.visit;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.pdms.model.EDataSourceFlag;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.fx.components.LengthLimitedTextField;
import ch.schiller.fx.components.cellrenderer.VisitDropDownRenderer;
import ch.schiller.fx.components.combobox.PrefixSelectionCustomizer;
import ch.schiller.fx.components.converter.VisitIdConverter;
import ch.schiller.fx.components.converter.ZonedAsLocalDateTimeConverter;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.semaft.activity.patient.editpatient.EditPatientModel;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.ui.workflow.ViewType;
import ch.schiller.utils.DomainModelHelpers;

import javafx.beans.binding.BooleanExpression;
import javafx.collections.transformation.SortedList;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

public class VisitDetailsView extends ActivityView {

    /**
     * Shared patient edit model; this view reads and writes visit data only through its properties
     * and its visit list.
     */
    private final EditPatientModel dataModel;

    private ComboBox<Visit> visitComboBox;
    private TextField visitIdTextField;
    private TextField admittedTextField;
    private TextField locationTextField;
    private TextField refPhysicianTextField;
    private Button addVisitButton;

    public VisitDetailsView(final Navigator navigator, final ViewType viewType, final Node graphic, final EditPatientModel dataModel) {
        super(navigator, viewType, graphic);
        this.dataModel = dataModel;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Region onCreate() {
        // The controls must exist before they are placed into rows and bound below.
        createFields();

        final GridPane grid = new GridPane();
        grid.getStyleClass().add("visit-details-view");
        grid.setId("VisitDetailsView");

        // Labels and the add button keep their preferred width, and the middle field column takes
        // all the extra horizontal space.
        final ColumnConstraints labelConstraints = new ColumnConstraints();
        labelConstraints.setHgrow(Priority.NEVER);

        final ColumnConstraints fieldConstraints = new ColumnConstraints();
        fieldConstraints.setHgrow(Priority.ALWAYS);

        final ColumnConstraints buttonConstraints = new ColumnConstraints();
        buttonConstraints.setHgrow(Priority.NEVER);

        grid.getColumnConstraints().addAll(labelConstraints, fieldConstraints, buttonConstraints);

        // Only the first row has a third cell, which holds the add button next to the visit
        // chooser.
        grid.addRow(0, new Label(I18N.translate(VisitDetailsView.class, "VisitDetailView.Visit.Text")), visitComboBox, addVisitButton);
        grid.addRow(1, new Label(I18N.translate(VisitDetailsView.class, "VisitDetailView.VisitId.Text")), visitIdTextField);
        grid.addRow(2, new Label(I18N.translate(VisitDetailsView.class, "VisitDetailView.Admitted.Text")), admittedTextField);
        grid.addRow(3, new Label(I18N.translate(VisitDetailsView.class, "VisitDetailView.Location.Text")), locationTextField);
        grid.addRow(4, new Label(I18N.translate(VisitDetailsView.class, "VisitDetailView.ReferringPhysician.Text")), refPhysicianTextField);

        bindFields();
        return grid;
    }


    /**
     * Creates the view components.
     */
    private void createFields() {
        visitComboBox = new ComboBox<>();
        visitComboBox.setId("VisitComboBox");
        // The converter gives the text for the selected visit, and the cell factory draws
        // drop-down entries using the regional date and time formats.
        visitComboBox.setConverter(new VisitIdConverter());
        visitComboBox.setCellFactory(new VisitDropDownRenderer(SemaRegionalSettings.DATE_FORMAT, SemaRegionalSettings.TIME_FORMAT));
        PrefixSelectionCustomizer.customize(visitComboBox);

        // Typed input is capped at 50 characters for the visit id, 255 for the location and 50 for
        // the referring physician.
        visitIdTextField = new LengthLimitedTextField(50);
        visitIdTextField.setId("VisitIdTextField");
        admittedTextField = new TextField();
        admittedTextField.setId("AdmittedTextField");
        // The admission field is never enabled: its disable state is set once here and is not
        // bound below.
        admittedTextField.setDisable(true);
        locationTextField = new LengthLimitedTextField(255);
        locationTextField.setId("LocationTextField");
        refPhysicianTextField = new LengthLimitedTextField(50);
        refPhysicianTextField.setId("ReferringPhysicianTextField");

        addVisitButton = new Button();
        addVisitButton.setId("AddVisitButton");
        addVisitButton.setGraphic(SchillerIconViewFactory.createGlyph(ESchillerIcon.PLUS_CIRCLE));
        // Adds the visit to the model list and selects it; the combo value is bound both ways to
        // the model's selected visit, so the model follows the selection.
        addVisitButton.setOnAction(event -> {
            final Visit newVisit = new Visit();
            newVisit.setDataSourceFlag(EDataSourceFlag.SemaClient.intValue());
            // Once this id is non-null, the add button is disabled through the binding in
            // bindFields.
            dataModel.newVisitUUIDProperty().set(newVisit.getId());

            dataModel.getVisits().add(newVisit);
            visitComboBox.getSelectionModel().select(newVisit);
        });
    }

    /**
     * Binds the model to the view fields.
     */
    private void bindFields() {
        // Locks the editable fields when the visit's data source flag exceeds the client's own
        // flag value, or when no visit is selected. For example, a visit carrying the client flag
        // stays editable, while any higher flag locks it.
        final BooleanExpression disableExpression = dataModel.visitDatasourceProperty().greaterThan(EDataSourceFlag.SemaClient.intValue()).or(visitComboBox.valueProperty().isNull());

        bindBidirectionalWhenDisplayed(visitComboBox.valueProperty(), dataModel.selectedVisitProperty());

        bindBidirectionalWhenDisplayed(visitIdTextField.textProperty(), dataModel.visitIdProperty());
        // Besides the shared lock, the visit id field is disabled whenever the current visit UUID
        // differs, ignoring case, from the new-visit UUID. So only a visit added with the button
        // can have its id edited.
        bindWhenDisplayed(visitIdTextField.disableProperty(), disableExpression.or(dataModel.visitUUIDProperty().isNotEqualToIgnoreCase(dataModel.newVisitUUIDProperty())));

        // The converter turns the model's zoned start time into text using the regional date and
        // time formats.
        bindBidirectionalWhenDisplayed(admittedTextField.textProperty(), dataModel.visitStartTimeProperty(), new ZonedAsLocalDateTimeConverter(false, SemaRegionalSettings.DATE_FORMAT, SemaRegionalSettings.TIME_FORMAT));

        bindBidirectionalWhenDisplayed(locationTextField.textProperty(), dataModel.locationProperty());
        bindWhenDisplayed(locationTextField.disableProperty(), disableExpression);

        bindBidirectionalWhenDisplayed(refPhysicianTextField.textProperty(), dataModel.referringPhysicianProperty());
        bindWhenDisplayed(refPhysicianTextField.disableProperty(), disableExpression);

        // The add button stays disabled for as long as a new-visit id is set.
        bindWhenDisplayed(addVisitButton.disableProperty(), dataModel.newVisitUUIDProperty().isNotNull());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        // SortedList is a live view of the model's visits, so visits added later, such as by the
        // add button, show up in sorted order without resetting the items.
        visitComboBox.itemsProperty().set(new SortedList<>(dataModel.getVisits(), new DomainModelHelpers.VisitComparatorDesc()));
        // With an empty visit list nothing is selected, and the null-value check in bindFields
        // then keeps the location and physician fields disabled.
        if (visitComboBox.getItems().size() > 0)
            visitComboBox.getSelectionModel().selectFirst();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();
        // Clears the chooser's items while the view is paused; onResume builds a new sorted list.
        visitComboBox.itemsProperty().set(null);
    }


}
