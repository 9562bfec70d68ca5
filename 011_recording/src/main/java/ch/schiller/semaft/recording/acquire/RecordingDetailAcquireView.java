/*
 * Detail view that adds the visit section of a recording: a drop-down of the patient's visits, the
 * visit fields, and a button that creates an unsaved visit. The drop-down shows patientVisits
 * through a sorted view, and choosing an entry copies that visit into the model. The text fields
 * are bound to the model and stay editable only while the model holds no visit UUID. A visit with
 * a null id marks the temporary visit created by the button; it is removed from patientVisits as
 * soon as another value is selected. initialize must build the controls before onResume, getNodes
 * or the listeners use them.
 */
package ch.schiller.semaft.recording.acquire;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.pdms.model.EDataSourceFlag;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.fx.components.LengthLimitedTextField;
import ch.schiller.fx.components.cellrenderer.VisitDropDownRenderer;
import ch.schiller.fx.components.converter.VisitIdConverter;
import ch.schiller.fx.components.converter.ZonedAsLocalDateConverter;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.recording.model.IPatientModel;
import ch.schiller.recording.model.IRecordingModel;
import ch.schiller.recording.model.IVisitModel;
import ch.schiller.semaft.recording.AbstractRecordingDetailView;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.ui.UIUtils;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.ui.workflow.ViewType;
import ch.schiller.utils.DomainModelHelpers;

import impl.org.controlsfx.tools.PrefixSelectionCustomizer;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javafx.beans.binding.Bindings;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.Priority;

/**
 * Provides the details of a recording.
 */
public class RecordingDetailAcquireView<T extends IPatientModel & IVisitModel & IRecordingModel> extends AbstractRecordingDetailView<T> {
//////////////////////////////////////////////////////////////////////////////
//  Var
//////////////////////////////////////////////////////////////////////////////

    private static final int VISIT_DROPDOWN_VISIT_COUNT = 5;
    /**
     * Shared with the caller. The new-visit button adds to it, and the drop-down listener removes
     * temporary visits from it.
     */
    private final ObservableList<Visit> patientVisits;
    /**
     * Live sorted view over patientVisits, so additions and removals show up in the drop-down
     * without resetting its items.
     */
    private final SortedList<Visit> sortedVisits;
    private final T model;
    private Label visitsLabel;
    private Label visitIdLabel;
    private Label admittedLabel;
    private Label locationLabel;
    private Label refPhysLabel;
    private Label attPhysLabel;
    private ComboBox<Visit> visitsBox;
    private TextField visitIdField;
    private TextField admittedField;
    private TextField locationField;
    private TextField refPhysField;
    private TextField attPhysField;
    private Button newVisitButton;

//////////////////////////////////////////////////////////////////////////////
//  Init
//////////////////////////////////////////////////////////////////////////////

    public RecordingDetailAcquireView(final Navigator navigator,
                                      final ViewType viewType,
                                      final T model,
                                      final ObservableList<Visit> patientVisits) {
        super(navigator, viewType, model, false);
        this.model = model;
        this.patientVisits = patientVisits;
        this.sortedVisits = new SortedList<>(patientVisits, new DomainModelHelpers.VisitComparatorDesc());
    }

//////////////////////////////////////////////////////////////////////////////
//  Overrides
//////////////////////////////////////////////////////////////////////////////

    @Override
    public void onResume() {
        super.onResume();

        // Select the current visit (or none).
        Visit visitToSelect = null;
        // Matches by id against the model's visit UUID. Objects.equals treats two nulls as equal,
        // so when the model has no UUID, a temporary null-id visit that is still listed is
        // selected again.
        for (Visit visit : visitsBox.getItems()) {
            if (Objects.equals(visit.getId(), model.visitUUIDProperty().get())) {
                visitToSelect = visit;
                break;
            }
        }

        // The button is disabled when nothing matched. Setting the value afterwards can fire the
        // drop-down listener, which enables the button again if a temporary visit was the previous
        // value.
        newVisitButton.setDisable(visitToSelect == null);
        visitsBox.setValue(visitToSelect);
    }

    @Override
    protected void initialize() {
        createLabels();
        createInputFields();
        createNewVisitButton();
    }

    @Override
    protected List<ColumnConstraints> getColumnConstraints() {
        // Copied into a new list so that adding does not modify the list returned by the
        // superclass. The extra column, which never grows, is paired with the button entry that
        // getNodes appends last.
        List<ColumnConstraints> columnConstraints = new ArrayList<>(super.getColumnConstraints());

        // add a column for add button
        columnConstraints.add(UIUtils.newColConstraint(Priority.NEVER));

        return columnConstraints;
    }

    @Override
    protected List<List<Node>> getNodes() {
        // Expects the superclass result to have entries at index 3 and 4 whose lists accept
        // addAll. Labels and inputs are prepended in the same order, so each label pairs with its
        // field by position.
        List<List<Node>> nodes = super.getNodes();

        // prepend the child nodes
        nodes.get(3).addAll(0, Arrays.asList(visitsLabel, visitIdLabel, admittedLabel, locationLabel, refPhysLabel, attPhysLabel));
        nodes.get(4).addAll(0, Arrays.asList(visitsBox, visitIdField, admittedField, locationField, refPhysField, attPhysField));

        // One more entry holding only the button, matching the extra constraint from
        // getColumnConstraints.
        nodes.add(Arrays.asList(newVisitButton));
        return nodes;
    }

//////////////////////////////////////////////////////////////////////////////
//  Implementation - Components Creation
//////////////////////////////////////////////////////////////////////////////

    private void createLabels() {
        visitsLabel = new Label(I18N.translate(RecordingDetailAcquireView.class, "RecordingDetailAcquireView.Visits.Text"));
        visitIdLabel = new Label(I18N.translate(RecordingDetailAcquireView.class, "RecordingDetailAcquireView.VisitId.Text"));
        admittedLabel = new Label(I18N.translate(RecordingDetailAcquireView.class, "RecordingDetailAcquireView.Admitted.Text"));
        locationLabel = new Label(I18N.translate(RecordingDetailAcquireView.class, "RecordingDetailAcquireView.Location.Text"));
        refPhysLabel = new Label(I18N.translate(RecordingDetailAcquireView.class, "RecordingDetailAcquireView.RefPhys.Text"));
        attPhysLabel = new Label(I18N.translate(RecordingDetailAcquireView.class, "RecordingDetailAcquireView.AttPhys.Text"));
    }

    private void createInputFields() {
        visitsBox = new ComboBox<>();
        visitsBox.setId("VisitsComboBox");
        // At most five visits are visible before the drop-down list scrolls.
        visitsBox.setVisibleRowCount(VISIT_DROPDOWN_VISIT_COUNT);
        visitsBox.setCellFactory(new VisitDropDownRenderer(SemaRegionalSettings.DATE_FORMAT, SemaRegionalSettings.TIME_FORMAT));
        visitsBox.setConverter(new VisitIdConverter());
        visitsBox.setItems(sortedVisits);
        visitsBox.disableProperty().bind(Bindings.isEmpty(visitsBox.getItems()));
        // Order matters here. The old temporary visit is removed and the button enabled first;
        // then the new value decides the button again. Selecting a temporary visit therefore
        // leaves the button disabled, so a second one cannot be added while it is selected.
        visitsBox.valueProperty().addListener((observable, oldValue, newValue) -> {
            // remove previous temporarily created visit
            if (oldValue != null && oldValue.getId() == null) {
                patientVisits.remove(oldValue);
                newVisitButton.setDisable(false);
            }

            // update the new selected visit in the model
            if (newValue != null) {
                newVisitButton.setDisable(newValue.getId() == null);
                // Copies the chosen visit's data into the model, whose visit properties the fields
                // below are bound to.
                model.fillModelWithVisitData(newValue);
            }
        });
        // Lets typing select an entry by its text prefix.
        PrefixSelectionCustomizer.customize(visitsBox);

        visitIdField = new LengthLimitedTextField(50);
        visitIdField.setId("VisitIdTextField");
        // Editable only while the model has no visit UUID; the location and physician fields
        // follow the same rule.
        bindWhenDisplayed(visitIdField.editableProperty(), model.visitUUIDProperty().isNull());
        bindBidirectionalWhenDisplayed(visitIdField.textProperty(), model.visitIdProperty());

        locationField = new LengthLimitedTextField(255);
        locationField.setId("LocationTextField");
        bindWhenDisplayed(locationField.editableProperty(), model.visitUUIDProperty().isNull());
        bindBidirectionalWhenDisplayed(locationField.textProperty(), model.locationProperty());

        // Shows visitStartTime as a date in the regional format. The field is read-only and is
        // filled only from the model.
        TextFormatter<ZonedDateTime> admittedFormatter = new TextFormatter<>(new ZonedAsLocalDateConverter(SemaRegionalSettings.DATE_FORMAT));

        admittedField = new TextField();
        admittedField.setId("AdmittedTextField");
        admittedField.setTextFormatter(admittedFormatter);
        admittedField.setEditable(false);
        bindWhenDisplayed(admittedFormatter.valueProperty(), model.visitStartTimeProperty());

        refPhysField = new LengthLimitedTextField(50);
        refPhysField.setId("RefPhysicianTextField");
        bindWhenDisplayed(refPhysField.editableProperty(), model.visitUUIDProperty().isNull());
        bindBidirectionalWhenDisplayed(refPhysField.textProperty(), model.referringPhysicianProperty());

        attPhysField = new LengthLimitedTextField(50);
        attPhysField.setId("AttPhysicianTextField");
        bindWhenDisplayed(attPhysField.editableProperty(), model.visitUUIDProperty().isNull());
        bindBidirectionalWhenDisplayed(attPhysField.textProperty(), model.attendingPhysicianProperty());
    }

    private void createNewVisitButton() {
        newVisitButton = new Button(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.PLUS));
        newVisitButton.setId("NewVisitButton");
        newVisitButton.setOnAction(event -> {
            // The new visit is added to the list first and then selected. The value listener
            // disables this button because the id is null, and focus moves to the visit id field
            // for entry.
            Visit newVisit = createNewVisit();
            patientVisits.add(newVisit);
            visitsBox.setValue(newVisit);
            visitIdField.requestFocus();
        });
    }

//////////////////////////////////////////////////////////////////////////////
//  Auxiliary
//////////////////////////////////////////////////////////////////////////////

    private Visit createNewVisit() {
        Visit newVisit = new Visit();
        // A null id marks the visit as temporary for the drop-down listener and the button state.
        // RecordingSaver.save assigns a random UUID when the visit id is blank at store time.
        newVisit.setId(null);
        newVisit.setDataSourceFlag(EDataSourceFlag.SemaClient.intValue());
        return newVisit;
    }
}
