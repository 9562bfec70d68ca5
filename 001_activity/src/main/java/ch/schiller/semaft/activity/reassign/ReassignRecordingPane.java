/*
 * Shows the details of the source ECG recording being reassigned as a read-only, two-column form
 * of labels and values inside a titled legend pane. The constructor builds sixteen label and field
 * rows, then registers one binding per field with a LifecycleComponentHelper, taken from the
 * source patient, recording and visit models of the RecordingReassignModel. Most of these bindings
 * go through a converter that turns enums, dates, times, height or weight into text. The height
 * and weight row labels are bound as well, so their text follows the regional unit settings.
 * onResume and onPause only forward to the helper that holds every one of these bindings. Each
 * field and label computes its preferred width from its own current text.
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
import ch.schiller.fx.components.canvas.FontMetrics;
import ch.schiller.fx.components.converter.HeightConverter;
import ch.schiller.fx.components.converter.LocalDateConverter;
import ch.schiller.fx.components.converter.WeightConverter;
import ch.schiller.fx.components.converter.ZonedAsLocalDateConverter;
import ch.schiller.fx.components.converter.ZonedAsLocalTimeConverter;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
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
 * The ReassignRecordingPane will show all details of an ECG recording
 */
public class ReassignRecordingPane extends LegendPane<GridPane> implements ILifecycleComponent {

  /**
   * Holds every binding made in the constructor and receives the resume and pause notifications
   * forwarded by onResume and onPause.
   */
  private final LifecycleComponentHelper lifecycleHelper;

  /**
   * Created with no text, because their text comes only from the unit-aware bindings registered in
   * the constructor.
   */
  private final Label heightLabel;
  private final Label weightLabel;

  private final TextField pid;
  private final TextField lastname;
  private final TextField firstname;
  private final TextField gender;
  private final TextField ethnicity;
  private final TextField dateOfBirth;

  private final TextField height;
  private final TextField weight;
  private final TextField pacemaker;

  private final TextField recordingType;
  private final TextField visitId;
  private final TextField recordingDate;
  private final TextField recordingTime;
  private final TextField deviceId;
  private final TextField technician;
  private final TextField department;

  /**
   * Source of all displayed values; only the getSource* sub-models are read here.
   */
  private final RecordingReassignModel model;

  /**
   * Constructs a new ReassignRecordingPane.
   * @param model The underlying RecordingReassignModel to pull data from
   */
  public ReassignRecordingPane(final RecordingReassignModel model) {

    // The legend title is translated once, at construction, and is not bound, so it does not
    // follow later changes.
    super(I18N.translate(ReassignRecordingPane.class, "ReassignRecordingPane.SourceRecording.Text"),
        new GridPane(), Pos.TOP_LEFT);

    this.lifecycleHelper = new LifecycleComponentHelper();
    this.heightLabel = createLabel(null);
    this.weightLabel = createLabel(null);

    // Each id is set on its field, so every field here can be found by id.
    this.pid = createReadOnlyTextField("SourcePatientIdTextField");
    this.lastname = createReadOnlyTextField("SourceLastNameTextField");
    this.firstname = createReadOnlyTextField("SourceFirstNameTextField");
    this.gender = createReadOnlyTextField("SourceGenderTextField");
    this.ethnicity = createReadOnlyTextField("SourceEthnicityTextField");
    this.dateOfBirth = createReadOnlyTextField("SourceDateOfBirthTextField");

    this.height = createReadOnlyTextField("SourceHeightTextField");
    this.weight = createReadOnlyTextField("SourceWeightTextField");
    this.pacemaker = createReadOnlyTextField("SourcePacemakerTextField");

    this.recordingType = createReadOnlyTextField("SourceRecordingTypeTextField");
    this.visitId = createReadOnlyTextField("SourceVisitIdTextField");
    this.recordingDate = createReadOnlyTextField("SourceRecordingStartDateTextField");
    this.recordingTime = createReadOnlyTextField("SourceRecordingStartTimeTextField");
    this.deviceId = createReadOnlyTextField("SourceDeviceIdTextField");
    this.technician = createReadOnlyTextField("SourceTechnicianNameTextField");
    this.department = createReadOnlyTextField("SourceTechnicianDepartmentTextField");

    this.model = model;

    // Column 0 holds the labels and does not grow, while column 1 holds the values and takes all
    // extra horizontal space.
    ColumnConstraints col1 = new ColumnConstraints();
    col1.setHgrow(Priority.NEVER);
    ColumnConstraints col2 = new ColumnConstraints();
    col2.setHgrow(Priority.ALWAYS);

    getContent().getColumnConstraints().addAll(col1, col2);
    getContent().getStyleClass().add("source-grid");

    // addColumn places its nodes in rows 0, 1, 2 and so on, so this label order must match the
    // field order in column 1 row by row; both lists hold sixteen entries, for example row 6 pairs
    // heightLabel with height.
    getContent().addColumn(0, createLabel(I18N.translate(ReassignRecordingPane.class, "ReassignRecordingPane.PatientId.Text")),
        createLabel(I18N.translate(ReassignRecordingPane.class, "ReassignRecordingPane.LastName.Text")),
        createLabel(I18N.translate(ReassignRecordingPane.class, "ReassignRecordingPane.FirstName.Text")),
        createLabel(I18N.translate(ReassignRecordingPane.class, "ReassignRecordingPane.Gender.Text")),
        createLabel(I18N.translate(ReassignRecordingPane.class, "ReassignRecordingPane.Ethnicity.Text")),
        createLabel(I18N.translate(ReassignRecordingPane.class, "ReassignRecordingPane.DateOfBirth.Text")),
        heightLabel, weightLabel,
        createLabel(I18N.translate(ReassignRecordingPane.class, "ReassignRecordingPane.Pacemaker.Text")),
        createLabel(I18N.translate(ReassignRecordingPane.class, "ReassignRecordingPane.RecordingType.Text")),
        createLabel(I18N.translate(ReassignRecordingPane.class, "ReassignRecordingPane.VisitId.Text")),
        createLabel(I18N.translate(ReassignRecordingPane.class, "ReassignRecordingPane.Date.Text")),
        createLabel(I18N.translate(ReassignRecordingPane.class, "ReassignRecordingPane.Time.Text")),
        createLabel(I18N.translate(ReassignRecordingPane.class, "ReassignRecordingPane.DeviceId.Text")),
        createLabel(I18N.translate(ReassignRecordingPane.class, "ReassignRecordingPane.Technician.Text")),
        createLabel(I18N.translate(ReassignRecordingPane.class, "ReassignRecordingPane.Department.Text")));

    getContent().addColumn(1, pid, lastname, firstname,
        gender, ethnicity, dateOfBirth,
        height, weight, pacemaker,
        recordingType, visitId, recordingDate, recordingTime, deviceId, technician, department);

    // weight/height units
    lifecycleHelper.bindOnResume(weightLabel.textProperty(),
        Bindings.createStringBinding(() -> I18N.translate(ReassignRecordingPane.class, "ReassignRecordingPane.Weight.Text",
            EnumTranslator.translate(SemaRegionalSettings.WEIGHT_UNIT.get())), SemaRegionalSettings.WEIGHT_UNIT));

    // Like the weight label above, the label text is rebuilt from the translated unit whenever
    // HEIGHT_UNIT changes, because that property is the binding's only dependency.
    lifecycleHelper.bindOnResume(heightLabel.textProperty(),
        Bindings.createStringBinding(() -> I18N.translate(ReassignRecordingPane.class, "ReassignRecordingPane.Height.Text",
            EnumTranslator.translate(SemaRegionalSettings.HEIGHT_UNIT.get())), SemaRegionalSettings.HEIGHT_UNIT));

    // set bindings for properties
    lifecycleHelper.bindOnResume(pid.textProperty(), model.getSourcePatientModel().patientIdProperty());
    lifecycleHelper.bindOnResume(lastname.textProperty(), model.getSourcePatientModel().lastnameProperty());
    lifecycleHelper.bindOnResume(firstname.textProperty(), model.getSourcePatientModel().firstnameProperty());
    lifecycleHelper.bindOnResume(gender.textProperty(), model.getSourcePatientModel().genderProperty(), new EnumStringConverter<>(EGender.class));
    lifecycleHelper.bindOnResume(ethnicity.textProperty(), model.getSourcePatientModel().ethnicityProperty(), new EnumStringConverter<>(EEthnicity.class));
    lifecycleHelper.bindOnResume(dateOfBirth.textProperty(), model.getSourcePatientModel().dateOfBirthProperty(), new LocalDateConverter(SemaRegionalSettings.DATE_FORMAT, true, true));
    // Height, weight and pacemaker are read from the recording model rather than the patient
    // model, so they show the values stored with this recording. Height and weight are formatted
    // by converters that also take the regional unit setting.
    lifecycleHelper.bindOnResume(height.textProperty(), model.getSourceRecordingModel().recordingHeightProperty(), new HeightConverter(SemaRegionalSettings.HEIGHT_UNIT));
    lifecycleHelper.bindOnResume(weight.textProperty(), model.getSourceRecordingModel().recordingWeightProperty(), new WeightConverter(SemaRegionalSettings.WEIGHT_UNIT));
    lifecycleHelper.bindOnResume(pacemaker.textProperty(), model.getSourceRecordingModel().recordingPacemakerProperty(), new EnumStringConverter<>(EPacemaker.class));
    lifecycleHelper.bindOnResume(recordingType.textProperty(), model.getSourceRecordingModel().recordingTypeProperty(), new EnumStringConverter<>(ERecordingType.class));
    lifecycleHelper.bindOnResume(visitId.textProperty(), model.getSourceVisitModel().visitIdProperty());
    // The recording date and time rows are both bound to the single start-time property; each
    // converter keeps only its part, using DATE_FORMAT or TIME_FORMAT.
    lifecycleHelper.bindOnResume(recordingDate.textProperty(), model.getSourceRecordingModel().recordingStartTimeProperty(), new ZonedAsLocalDateConverter(SemaRegionalSettings.DATE_FORMAT));
    lifecycleHelper.bindOnResume(recordingTime.textProperty(), model.getSourceRecordingModel().recordingStartTimeProperty(), new ZonedAsLocalTimeConverter(true, SemaRegionalSettings.TIME_FORMAT));
    lifecycleHelper.bindOnResume(deviceId.textProperty(), model.getSourceRecordingModel().deviceIdProperty());
    lifecycleHelper.bindOnResume(technician.textProperty(), model.getSourceRecordingModel().acquiringTechnicianProperty());
    lifecycleHelper.bindOnResume(department.textProperty(), model.getSourceRecordingModel().acquiringDepartmentProperty());
  }

  @Override
  public void onResume() {
    // Only forwards to the helper, which this pane registered its bindings with.
    lifecycleHelper.notifyResume();
  }

  @Override
  public void onPause() {
    lifecycleHelper.notifyPause();
  }

  /**
   * Returns a non-editable field whose preferred width fits its text, so a short value does not
   * take the default TextField width.
   */
  private TextField createReadOnlyTextField(String id) {
    final TextField textField = new TextField() {
      @Override
      protected double computePrefWidth(double height) {
        // Preferred width is the measured string width plus the snapped left and right insets; for
        // example, a text width of 80 with insets of 6 and 6 gives 92. The height argument is
        // ignored.
        String text = this.getText();
        double right = this.snappedRightInset();
        double left = this.snappedLeftInset();
        // Measured with the field's current font, so the result changes as the text or the font
        // changes.
        double width = new FontMetrics(getFont()).computeStringWidth(text);
        return width + left + right;
      }
    };
    textField.setId(id);
    // Non-editable, so the user can select and copy the text but not change the bound value.
    textField.setEditable(false);
    return textField;
  }

  /**
   * Builds a label that uses the same text-fitted preferred width as createReadOnlyTextField; a
   * null argument leaves the text to be set later by a binding.
   */
  private Label createLabel(String Text) {
    return new Label(Text) {
      @Override
      protected double computePrefWidth(double height) {
        String text = this.getText();
        double right = this.snappedRightInset();
        double left = this.snappedLeftInset();
        double width = new FontMetrics(getFont()).computeStringWidth(text);
        return width + left + right;
      }
    };
  }
}
