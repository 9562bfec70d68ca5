/*
 * Shows the target patient, visit and workitem that a recording is reassigned to, as a read-only,
 * four-column form inside a titled legend pane. The constructor creates each value field and,
 * right away, registers its binding to the matching property of the target sub-models of the
 * RecordingReassignModel with a LifecycleComponentHelper, using converters for enums, the birth
 * date, height, weight and the visit start. Patient details fill columns 0 and 1 in nine rows,
 * while visit and workitem details fill columns 2 and 3 in seven rows. onResume and onPause only
 * forward to the helper that holds these bindings.
 */
package ch.schiller.semaft.activity.reassign;

import ch.schiller.commons.EnumStringConverter;
import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.I18N;
import ch.schiller.ecg.pdms.model.EEthnicity;
import ch.schiller.ecg.pdms.model.EGender;
import ch.schiller.ecg.pdms.model.EPacemaker;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.fx.components.border.LegendPane;
import ch.schiller.fx.components.converter.HeightConverter;
import ch.schiller.fx.components.converter.LocalDateConverter;
import ch.schiller.fx.components.converter.WeightConverter;
import ch.schiller.fx.components.converter.ZonedAsLocalDateTimeConverter;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.ui.UIUtils;
import ch.schiller.ui.workflow.ILifecycleComponent;
import ch.schiller.ui.workflow.lifecyclehelper.LifecycleComponentHelper;

import javafx.beans.binding.Bindings;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

/**
 * The ReassignWorkitemPane will show all details of a workitem
 */
public class ReassignWorkitemPane extends LegendPane<GridPane> implements ILifecycleComponent {

  /**
   * Holds every binding made in the constructor; onResume and onPause forward to it.
   */
  private final LifecycleComponentHelper lifeCycleHelper;

  /**
   * Constructs a new ReassignWorkitemPane.
   * @param model The underlying RecordingReassignModel to pull data from
   */
  public ReassignWorkitemPane(RecordingReassignModel model) {

    // The legend title is translated once, at construction, and is not bound.
    super(I18N.translate(ReassignWorkitemPane.class, "ReassignWorkitemPane.TargetWorkitem.Text"),
        new GridPane(), Pos.TOP_LEFT);

    lifeCycleHelper = new LifecycleComponentHelper();

    getContent().getStyleClass().add("target-grid");

    // Label columns 0 and 2 are given Priority.NEVER and value columns 1 and 3 are given
    // Priority.ALWAYS, so the two value columns share the extra width.
    final ColumnConstraints col1 = UIUtils.newColConstraint(Priority.NEVER);
    final ColumnConstraints col2 = UIUtils.newColConstraint(Priority.ALWAYS);
    final ColumnConstraints col3 = UIUtils.newColConstraint(Priority.NEVER);
    final ColumnConstraints col4 = UIUtils.newColConstraint(Priority.ALWAYS);

    getContent().getColumnConstraints().addAll(col1, col2, col3, col4);

    // Its text comes only from the binding that follows, and it is rebuilt from the translated
    // unit whenever HEIGHT_UNIT changes; the weight label below works the same way with
    // WEIGHT_UNIT.
    Label heightLabel = new Label();
    lifeCycleHelper.bindOnResume(heightLabel.textProperty(),
        Bindings.createStringBinding(() -> I18N.translate(ReassignWorkitemPane.class, "ReassignWorkitemPane.Height.Text",
            EnumTranslator.translate(SemaRegionalSettings.HEIGHT_UNIT.get())), SemaRegionalSettings.HEIGHT_UNIT));

    Label weightLabel = new Label();
    lifeCycleHelper.bindOnResume(weightLabel.textProperty(),
        Bindings.createStringBinding(() -> I18N.translate(ReassignWorkitemPane.class, "ReassignWorkitemPane.Weight.Text",
            EnumTranslator.translate(SemaRegionalSettings.WEIGHT_UNIT.get())), SemaRegionalSettings.WEIGHT_UNIT));

    // Patient
    TextField pid = createReadOnlyTextField("TargetPatientIdTextField");
    lifeCycleHelper.bindOnResume(pid.textProperty(), model.getTargetPatientModel().patientIdProperty());

    TextField lastname = createReadOnlyTextField("TargetLastNameTextField");
    lifeCycleHelper.bindOnResume(lastname.textProperty(), model.getTargetPatientModel().lastnameProperty());

    TextField firstname = createReadOnlyTextField("TargetFirstNameTextField");
    lifeCycleHelper.bindOnResume(firstname.textProperty(), model.getTargetPatientModel().firstnameProperty());

    TextField gender = createReadOnlyTextField("TargetGenderTextField");
    lifeCycleHelper.bindOnResume(gender.textProperty(), model.getTargetPatientModel().genderProperty(),
        new EnumStringConverter<>(EGender.class));

    TextField ethnicity = createReadOnlyTextField("TargetEthnicityTextField");
    lifeCycleHelper.bindOnResume(ethnicity.textProperty(), model.getTargetPatientModel().ethnicityProperty(),
        new EnumStringConverter<>(EEthnicity.class));

    TextField dob = createReadOnlyTextField("TargetDateOfBirthTextField");
    lifeCycleHelper.bindOnResume(dob.textProperty(), model.getTargetPatientModel().dateOfBirthProperty(),
        new LocalDateConverter(SemaRegionalSettings.DATE_FORMAT, true, true));

    // Unlike the source pane, height, weight and pacemaker here come from the target patient
    // model. Height and weight are formatted with the regional unit setting.
    TextField height = createReadOnlyTextField("TargetHeightTextField");
    lifeCycleHelper.bindOnResume(height.textProperty(), model.getTargetPatientModel().patientHeightProperty(),
        new HeightConverter(SemaRegionalSettings.HEIGHT_UNIT));

    TextField weight = createReadOnlyTextField("TargetWeightTextField");
    lifeCycleHelper.bindOnResume(weight.textProperty(), model.getTargetPatientModel().patientWeightProperty(),
        new WeightConverter(SemaRegionalSettings.WEIGHT_UNIT));

    TextField pacemaker = createReadOnlyTextField("TargetPacemakerTextField");
    lifeCycleHelper.bindOnResume(pacemaker.textProperty(), model.getTargetPatientModel().patientPacemakerProperty(),
        new EnumStringConverter<>(EPacemaker.class));

    // Visit
    TextField visitId = createReadOnlyTextField("TargetVisitIdTextField");
    lifeCycleHelper.bindOnResume(visitId.textProperty(), model.getTargetVisitModel().visitIdProperty());

    // A single field shows both the date and the time of the visit start, formatted with
    // DATE_FORMAT and TIME_FORMAT; the boolean argument is passed to the converter as it stands.
    TextField startDate = createReadOnlyTextField("TargetVisitStartTimeTextField");
    lifeCycleHelper.bindOnResume(startDate.textProperty(), model.getTargetVisitModel().visitStartTimeProperty(),
        new ZonedAsLocalDateTimeConverter(false, SemaRegionalSettings.DATE_FORMAT, SemaRegionalSettings.TIME_FORMAT));

    TextField location = createReadOnlyTextField("TargetLocationTextField");
    lifeCycleHelper.bindOnResume(location.textProperty(), model.getTargetVisitModel().locationProperty());

    TextField refPhysician = createReadOnlyTextField("TargetReferringPhysicianTextField");
    lifeCycleHelper.bindOnResume(refPhysician.textProperty(), model.getTargetVisitModel().referringPhysicianProperty());

    TextField attPhysician = createReadOnlyTextField("TargetAttendingPhysicianTextField");
    lifeCycleHelper.bindOnResume(attPhysician.textProperty(), model.getTargetVisitModel().attendingPhysicianProperty());

    // Workitem
    TextField orderId = createReadOnlyTextField("TargetOrderIdTextField");
    lifeCycleHelper.bindOnResume(orderId.textProperty(), model.getTargetWorkitemModel().orderIdProperty());

    TextField recordingType = createReadOnlyTextField("TargetRecordingTypeTextField");
    lifeCycleHelper.bindOnResume(recordingType.textProperty(), model.getTargetWorkitemModel().recordingTypeProperty(),
        new EnumStringConverter<>(ERecordingType.class));

    // Row order in column 0 must match the nine fields in column 1, because addColumn fills rows 0
    // to 8 in the order given; for example, row 6 pairs heightLabel with height.
    getContent().addColumn(0,
        new Label(I18N.translate(ReassignWorkitemPane.class, "ReassignWorkitemPane.PatientId.Text")),
        new Label(I18N.translate(ReassignWorkitemPane.class, "ReassignWorkitemPane.LastName.Text")),
        new Label(I18N.translate(ReassignWorkitemPane.class, "ReassignWorkitemPane.FirstName.Text")),
        new Label(I18N.translate(ReassignWorkitemPane.class, "ReassignWorkitemPane.Gender.Text")),
        new Label(I18N.translate(ReassignWorkitemPane.class, "ReassignWorkitemPane.Ethnicity.Text")),
        new Label(I18N.translate(ReassignWorkitemPane.class, "ReassignWorkitemPane.DateOfBirth.Text")),
        heightLabel, weightLabel,
        new Label(I18N.translate(ReassignWorkitemPane.class, "ReassignWorkitemPane.Pacemaker.Text")));

    getContent().addColumn(1,
        pid, lastname, firstname,
        gender, ethnicity, dob,
        height, weight, pacemaker);

    // These seven labels pair row by row with the seven fields of column 3, so rows 7 and 8 stay
    // empty on this side of the grid.
    getContent().addColumn(2,
        new Label(I18N.translate(ReassignWorkitemPane.class, "ReassignWorkitemPane.VisitId.Text")),
        new Label(I18N.translate(ReassignWorkitemPane.class, "ReassignWorkitemPane.Date.Text")),
        new Label(I18N.translate(ReassignWorkitemPane.class, "ReassignWorkitemPane.Location.Text")),
        new Label(I18N.translate(ReassignWorkitemPane.class, "ReassignWorkitemPane.RefPhysician.Text")),
        new Label(I18N.translate(ReassignWorkitemPane.class, "ReassignWorkitemPane.AttPhysician.Text")),
        new Label(I18N.translate(ReassignWorkitemPane.class, "ReassignWorkitemPane.OrderId.Text")),
        new Label(I18N.translate(ReassignWorkitemPane.class, "ReassignWorkitemPane.RecordingType.Text")));

    getContent().addColumn(3,
        visitId, startDate, location,
        refPhysician, attPhysician,
        orderId, recordingType);
  }

  @Override
  public void onResume() {
    // Only forwards to the helper, which this pane registered its bindings with.
    lifeCycleHelper.notifyResume();
  }

  @Override
  public void onPause() {
    lifeCycleHelper.notifyPause();
  }

  /**
   * Unlike the source pane, these fields keep the default TextField preferred width instead of
   * fitting their text; they are only made non-editable and given the id used to find them.
   */
  private TextField createReadOnlyTextField(String id) {
    TextField textField = new TextField();
    textField.setId(id);
    textField.setEditable(false);
    return textField;
  }
}
