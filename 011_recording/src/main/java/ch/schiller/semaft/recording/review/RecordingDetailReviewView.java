/*
 * Read-only detail view that adds six visit and acquisition fields, such as visit ID, admission
 * date and referring physician, to the parent's recording detail layout. initialize() creates the
 * labels and the non-editable text fields, and each field is tied to a model property through the
 * parent's bindWhenDisplayed. getNodes() then takes the parent's nested node lists and puts the
 * labels at the front of list 3 and the fields at the front of list 4. The controls must therefore
 * exist before getNodes() is called. The model is typed as patient, visit and recording model at
 * once, so one object supplies every bound property.
 */
package ch.schiller.semaft.recording.review;

import ch.schiller.commons.I18N;
import ch.schiller.fx.components.converter.ZonedAsLocalDateConverter;
import ch.schiller.recording.model.IPatientModel;
import ch.schiller.recording.model.IRecordingModel;
import ch.schiller.recording.model.IVisitModel;
import ch.schiller.semaft.recording.AbstractRecordingDetailView;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.ui.workflow.ViewType;

import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;

public final class RecordingDetailReviewView<T extends IPatientModel & IVisitModel & IRecordingModel> extends AbstractRecordingDetailView<T> {

    /**
     * Kept here as the combined type T so that the visit, acquisition and physician properties can
     * be reached for binding.
     */
    private final T model;

    private Label visitIdLabel;
    private Label admittedLabel;
    private Label refPhysLabel;
    private Label acqTechLabel;
    private Label acqDepLabel;
    private Label acqInstLabel;

    private TextField visitIdField;
    private TextField admittedField;
    private TextField refPhysField;
    private TextField acqTechField;
    private TextField acqDepField;
    private TextField acqInstField;

    public RecordingDetailReviewView(Navigator navigator, ViewType viewType, T model, boolean analyzing) {
        super(navigator, viewType, model, analyzing);
        this.model = model;
    }

    @Override
    protected void initialize() {
        // data fields
        createLabels();

        // inputs
        createInputFields();
    }

    @Override
    protected List<List<Node>> getNodes() {
        List<List<Node>> nodes = super.getNodes();
        // The labels and fields are inserted in the same order at index 0 of lists 3 and 4, so
        // each label lines up with its field ahead of the parent's entries. The parent's list must
        // hold at least five mutable inner lists, otherwise get or addAll throws.
        nodes.get(3).addAll(0, Arrays.asList(visitIdLabel, admittedLabel, refPhysLabel, acqTechLabel, acqDepLabel, acqInstLabel));
        nodes.get(4).addAll(0, Arrays.asList(visitIdField, admittedField, refPhysField, acqTechField, acqDepField, acqInstField));
        return nodes;
    }

    private void createLabels() {
        visitIdLabel = new Label(I18N.translate(RecordingDetailReviewView.class, "RecordingDetailReviewView.VisitId.Text"));
        admittedLabel = new Label(I18N.translate(RecordingDetailReviewView.class, "RecordingDetailReviewView.Admitted.Text"));
        refPhysLabel = new Label(I18N.translate(RecordingDetailReviewView.class, "RecordingDetailReviewView.RefPhys.Text"));
        acqTechLabel = new Label(I18N.translate(RecordingDetailReviewView.class, "RecordingDetailReviewView.AcqTechnician.Text"));
        acqDepLabel = new Label(I18N.translate(RecordingDetailReviewView.class, "RecordingDetailReviewView.AcqDepartment.Text"));
        acqInstLabel = new Label(I18N.translate(RecordingDetailReviewView.class, "RecordingDetailReviewView.AcqInstitute.Text"));
    }

    private void createInputFields() {
        visitIdField = new TextField();
        visitIdField.setId("VisitIdTextField");
        // Fields are display-only: setEditable(false) stops typing, so values change only through
        // the model binding.
        visitIdField.setEditable(false);
        bindWhenDisplayed(visitIdField.textProperty(), model.visitIdProperty());

        // The admission field holds a ZonedDateTime, and ZonedAsLocalDateConverter, set up with
        // the regional date format setting, turns that value into the shown text.
        TextFormatter<ZonedDateTime> admittedFormatter = new TextFormatter<>(new ZonedAsLocalDateConverter(SemaRegionalSettings.DATE_FORMAT));
        admittedField = new TextField();
        admittedField.setId("AdmittedTextField");
        admittedField.setTextFormatter(admittedFormatter);
        admittedField.setEditable(false);
        // The formatter's value is bound rather than the field's text, so the model's date passes
        // through the converter.
        bindWhenDisplayed(admittedFormatter.valueProperty(), model.visitStartTimeProperty());

        refPhysField = new TextField();
        refPhysField.setId("RefPhysicianTextField");
        refPhysField.setEditable(false);
        // The remaining four fields follow the same pattern, each bound as plain text to one
        // string property of the model.
        bindWhenDisplayed(refPhysField.textProperty(), model.referringPhysicianProperty());

        acqTechField = new TextField();
        acqTechField.setId("AcqTechnicianTextField");
        acqTechField.setEditable(false);
        bindWhenDisplayed(acqTechField.textProperty(), model.acquiringTechnicianProperty());

        acqDepField = new TextField();
        acqDepField.setId("AcqDepartmentTextField");
        acqDepField.setEditable(false);
        bindWhenDisplayed(acqDepField.textProperty(), model.acquiringDepartmentProperty());

        acqInstField = new TextField();
        acqInstField.setId("AcqInstituteTextField");
        acqInstField.setEditable(false);
        // Each field has an ID set, which lets the fields be found in the scene graph or through
        // CSS.
        bindWhenDisplayed(acqInstField.textProperty(), model.acquiringInstituteProperty());
    }

}
