/*
 * Builds the patient-data page of a recorder workflow as a five-column grid, with patient fields
 * on the left and visit and recording fields on the right, each bound to a RecorderModel property
 * while the view is displayed. onCreate builds the labels, fields, layout and bindings once.
 * onResume rebuilds the three custom fields from the settings, sets the patient-ID system and may
 * generate an ID, and onPause undoes those steps. Editability follows the PDQ mode, which is
 * shared with the model, plus per-field flags recomputed after each mode change and whether the
 * patient-ID format encodes patient data. A valid such ID copies date of birth and gender into the
 * model.
 */
package ch.schiller.semaft.activity.recorder;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.I18N;
import ch.schiller.commons.Strings;
import ch.schiller.ecg.pdms.model.EEthnicity;
import ch.schiller.ecg.pdms.model.EGender;
import ch.schiller.ecg.pdms.model.EPacemaker;
import ch.schiller.ecg.pdms.model.idsystem.EPatientIdSystem;
import ch.schiller.ecg.pdms.model.idsystem.IPatientIdFormat;
import ch.schiller.ecg.pdms.model.idsystem.PatientIdParseResult;
import ch.schiller.fx.components.HeightTextField;
import ch.schiller.fx.components.LengthLimitedTextArea;
import ch.schiller.fx.components.LengthLimitedTextField;
import ch.schiller.fx.components.WeightTextField;
import ch.schiller.fx.components.combobox.EnumChoiceBox;
import ch.schiller.fx.components.converter.HeightConverter;
import ch.schiller.fx.components.converter.LocalDateConverter;
import ch.schiller.fx.components.converter.WeightConverter;
import ch.schiller.fx.components.datetime.DateTextField;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.recording.ui.MedicationEditor;
import ch.schiller.recording.ui.pdq.ExecutePDQByVisitId;
import ch.schiller.recording.ui.pdq.ExecutePDQbyPatientId;
import ch.schiller.semaft.base.services.PdqByPatientIdService;
import ch.schiller.semaft.base.services.PdqByVisitIdService;
import ch.schiller.semaft.settings.general.CustomFieldsSettings;
import ch.schiller.semaft.settings.general.MedicationSettings;
import ch.schiller.semaft.settings.general.WorkflowSettings;
import ch.schiller.semaft.settings.regional.PatientIdSystemSetting;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.services.pdq.EPDQMode;
import ch.schiller.services.settings.StringListSettingsProperty;
import ch.schiller.ui.UIUtils;
import ch.schiller.ui.validator.PatientIdValidator;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

import org.controlsfx.validation.ValidationSupport;

/**
 * View that displays patient data and recording key parameters on a grid with a left and a right side.
 * The left side contains the patient data, the right side the visit data and the data that might change from
 * recording to recording.<br>
 * The editability of fields responds to the PDQ-mode and to the patient data already present.
 */
public final class PatientDataView extends ActivityView {
    /**
     * Shared by the date, height and weight fields and the patient-ID validator, so one support
     * object decorates all invalid inputs; onPause redecorates it after the ID system is reset.
     */
    private final ValidationSupport validationSupport = new ValidationSupport();
    /**
     * Its system type is set from the settings on resume and reset to None on pause; the resulting
     * format drives ID generation, the lock binding and parsing.
     */
    private final PatientIdValidator patientIdValidator = new PatientIdValidator();

    // Editable states
    private final ObjectProperty<EPDQMode> pdqMode = new SimpleObjectProperty<>();
    /**
     * Each is true only when the mode equals that value, so a null mode makes both false and
     * leaves the PDQ-dependent fields editable.
     */
    private final BooleanExpression pdqByPid = pdqMode.isEqualTo(EPDQMode.PDQByPatientId);
    private final BooleanExpression pdqByVid = pdqMode.isEqualTo(EPDQMode.PDQByVisitId);
    /**
     * Override flags written only by checkEditableStates; under a PDQ mode they re-open a field
     * whose model value is still empty, and they start false until the mode first changes.
     */
    private final BooleanProperty dateOfBirthEditable = new SimpleBooleanProperty();
    private final BooleanProperty genderEditable = new SimpleBooleanProperty();
    private final BooleanProperty ethnicityEditable = new SimpleBooleanProperty();

    // Model & Sub-views
    private final RecorderModel dataModel;
    /**
     * Created in onCreate; the Enter/Tab handlers call them at key time, so they must exist before
     * the fields receive input.
     */
    private ExecutePDQbyPatientId pdqByPatientId;
    private ExecutePDQByVisitId pdqByVisitId;

    // Labels
    private Label pidLabel;
    private Label firstnameLabel;
    private Label lastnameLabel;
    private Label dateOfBirthLabel;
    private Label genderLabel;
    private Label ethnicityLabel;
    private Label heightLabel;
    private Label weightLabel;
    private Label bmiLabel;
    private Label pacemakerLabel;
    private Label vidLabel;
    private Label locationLabel;
    private Label refPhysicianLabel;
    private Label attPhysicianLabel;
    private Label roomLabel;
    private Label medicationLabel;
    private Label indicationLabel;
    private Label remarksLabel;
    private Label generic1Label;
    private Label generic2Label;
    private Label generic3Label;

    // Fields
    private TextField pidField;
    private TextField firstnameField;
    private TextField lastnameField;
    private EnumChoiceBox<EGender> genderBox;
    private EnumChoiceBox<EEthnicity> ethnicityBox;
    private DateTextField dateOfBirthField;
    private HeightTextField heightField;
    private WeightTextField weightField;
    private TextField bmiField;
    private EnumChoiceBox<EPacemaker> pacemakerBox;
    private TextField vidField;
    private TextField locationField;
    private TextField refPhysicianField;
    private TextField attPhysicianField;
    private TextField roomField;
    private MedicationEditor medicationEditor;
    private TextArea indicationField;
    private TextArea remarksField;
    // Generic fields can be exchanged
    private Node generic1Field = new Region();
    private Node generic2Field = new Region();
    private Node generic3Field = new Region();

    /**
     * Assigned in onCreate; createAndSetupGenericField indexes into its children, so onResume must
     * not run before onCreate.
     */
    private GridPane view;

    /**
     * Any change of the patient ID while the view is displayed tries to parse patient data out of
     * it, whether the change comes from typing, PDQ or generation.
     */
    public PatientDataView(Navigator navigator, RecorderModel dataModel) {
        super(navigator, ERecorderViews.PatientDataView,
              ESchillerIcon.PATIENT.createIconLabel());

        this.dataModel = dataModel;

        //---- Controller

        addListenerWhenDisplayed(dataModel.patientIdProperty(), (obs, oldValue, newValue) -> updatePatientDataIfNecessary());
    }

    /**
     * Order matters: the executors and pdqMode binding come first, then every label and field,
     * since the layout adds them all to the grid, and the value bindings come last because they
     * use fields created here.
     */
    @Override
    protected Region onCreate() {

        //---- Controller

        pdqByPatientId = new ExecutePDQbyPatientId(new PdqByPatientIdService(), dataModel, dataModel, pdqMode);
        // Both executors receive the same pdqMode property that the field bindings below react to.
        pdqByVisitId   = new ExecutePDQByVisitId(new PdqByVisitIdService(), dataModel, dataModel, dataModel, pdqMode);

        // Keeps the view's mode and the model's mode in step in both directions while displayed.
        bindBidirectionalWhenDisplayed(pdqMode, dataModel.pdqModeProperty());
        // Deferred with runLater, so checkEditableStates reads the model values as they stand
        // after the current event completes rather than in the middle of the mode change.
        pdqMode.addListener((obs, oldValue, newValue) -> Platform.runLater(this::checkEditableStates));

        //---- Labels

        createPatientLabels();
        createVisitLabels();
        createRecordingLabels();

        //---- Fields

        createPatientFields();
        createVisitFields();
        createRecordingFields();

        //---- Layout --------------------------------------------------------------------------------------------------

        view = new GridPane();

        // Columns: patient labels, patient fields (grow), a separator column, visit and recording
        // labels, and their fields (grow).
        view.getColumnConstraints().addAll(UIUtils.newColConstraint(Priority.NEVER),
                                           UIUtils.newColConstraint(Priority.ALWAYS),
                                           UIUtils.newColConstraint(Priority.NEVER),
                                           UIUtils.newColConstraint(Priority.NEVER),
                                           UIUtils.newColConstraint(Priority.ALWAYS));

        view.getStyleClass().add("recording-details-view");

        // Rows here are 0 to 14: separators take rows 4 and 11, and the custom-field labels take
        // rows 12 to 14. The column-1 fillers sit on the same rows so every field lines up with
        // its label.
        view.addColumn(0, pidLabel, firstnameLabel, lastnameLabel, dateOfBirthLabel,
                       new Separator(Separator.VERTICAL),
                       genderLabel,
                       ethnicityLabel,
                       heightLabel,
                       weightLabel,
                       bmiLabel,
                       pacemakerLabel,
                       new Separator(Separator.VERTICAL),
                       generic1Label, generic2Label, generic3Label);
        // FillerRegion entries only advance the row index to match the separators on the left;
        // they are removed again below.
        view.addColumn(1, pidField, firstnameField, lastnameField, dateOfBirthField,
                       new FillerRegion(),
                       genderBox, ethnicityBox,
                       heightField,weightField,
                       bmiField,
                       pacemakerBox,
                       new FillerRegion(),
                       generic1Field, generic2Field, generic3Field);
        // A single pane in row 0 of the middle column.
        view.addColumn(2, new Separator(Separator.HORIZONTAL) );

        // Rows 0 to 9: the fillers at rows 4 and 8 keep room at row 5 and remarks at row 9, level
        // with the matching fields.
        view.addColumn(3, vidLabel, locationLabel, refPhysicianLabel, attPhysicianLabel,
                       new FillerRegion(),
                       roomLabel,
                       medicationLabel,
                       indicationLabel,
                       new FillerRegion(),
                       remarksLabel);
        // The plain Region at row 4 is not a FillerRegion and stays in the grid; the filler at row
        // 8 is removed.
        view.addColumn(4, vidField, locationField, refPhysicianField, attPhysicianField,
                       new Region(),
                       roomField,
                       medicationEditor,
                       indicationField,
                       new FillerRegion(),
                       remarksField);

        // Remove filler

        view.getChildren().removeIf(c -> c instanceof PatientDataView.FillerRegion);

        // Indication and remark span

        GridPane.setRowSpan(indicationField, 2);
        GridPane.setRowSpan(remarksField, 2);

        // Scrolls vertically only; fit-to-width makes the grid take the pane's width, so the
        // growing columns share the space.
        ScrollPane pane = new ScrollPane(view);
        pane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        pane.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
        pane.setFitToHeight(true);
        pane.setFitToWidth(true);

        //---- Setup Bindings

        // Regional Binding
        bindBidirectionalWhenDisplayed(dateOfBirthField.textProperty(), dataModel.dateOfBirthProperty(),
                                       new LocalDateConverter(SemaRegionalSettings.DATE_FORMAT, false, true));
        // Height and weight bind through validatedTextProperty, and their converters follow the
        // regional unit setting.
        bindBidirectionalWhenDisplayed(heightField.validatedTextProperty(), dataModel.recordingHeightProperty(),
                                       new HeightConverter(SemaRegionalSettings.HEIGHT_UNIT));
        bindBidirectionalWhenDisplayed(weightField.validatedTextProperty(), dataModel.recordingWeightProperty(),
                                       new WeightConverter(SemaRegionalSettings.WEIGHT_UNIT));

        // The offered medications are copied one way from the settings, while the chosen
        // medications stay in sync with the model in both directions.
        bindContentWhenDisplayed(medicationEditor.selectableMedicationsProperty(),
                                 MedicationSettings.PREDEFINED_MEDICATIONS.getItemsProperty());
        bindContentBidirectionalWhenDisplayed(medicationEditor.getMedications(), dataModel.getMedications());

        return pane;
    }

    //
    // ─── LIFECYCLE MANAGEMENT ───────────────────────────────────────────────────────
    //

    @Override
    public void onResume() {
        // The custom fields are rebuilt on every resume, so a changed label or value list in the
        // settings takes effect the next time the page is shown.
        super.onResume();

        // Generic fields

        generic1Field = createAndSetupGenericField("Generic1Field",
                                                   generic1Label, generic1Field,
                                                   CustomFieldsSettings.FIELD1_VALUE,
                                                   dataModel.genericData1Property(),
                                                   64);
        generic2Field = createAndSetupGenericField("Generic2Field",
                                                   generic2Label, generic2Field,
                                                   CustomFieldsSettings.FIELD2_VALUE,
                                                   dataModel.genericData2Property(),
                                                   64);
        generic3Field = createAndSetupGenericField("Generic3Field",
                                                   generic3Label, generic3Field,
                                                   CustomFieldsSettings.FIELD3_VALUE,
                                                   dataModel.genericData3Property(),
                                                   64);

        // PID Validator

        patientIdValidator.systemTypeProperty().set(PatientIdSystemSetting.PATIENT_ID_SYSTEM.get());

        // Generate pid

        IPatientIdFormat pidFormat = patientIdValidator.getPatientIdFormat();
        // Generates an ID only when the field is empty and the format can generate one, so an ID
        // that is already entered or looked up is never replaced; the text binding passes it on to
        // the model.
        if (Strings.isEmpty(pidField.textProperty().get()) && pidFormat.canGeneratePatientId()) {
            pidField.setText(pidFormat.generatePatientId());
        }

        // Deferred so focus is requested after the resumed view has been laid out.
        Platform.runLater(this::setFocus);
    }

    @Override
    public void onPause() {
        // The custom fields were bound directly rather than through the WhenDisplayed helpers, so
        // they must be unbound by hand here; a Region placeholder has nothing to unbind.
        super.onPause();

        // Unbind generic data

        if (generic1Field instanceof TextField) {
            ((TextField)generic1Field).textProperty().unbindBidirectional(dataModel.genericData1Property());
        } else if (generic1Field instanceof ChoiceBox) {
            ((ChoiceBox)generic1Field).valueProperty().unbindBidirectional(dataModel.genericData1Property());
        }
        if (generic2Field instanceof TextField) {
            ((TextField)generic2Field).textProperty().unbindBidirectional(dataModel.genericData2Property());
        } else if (generic2Field instanceof ChoiceBox) {
            ((ChoiceBox)generic2Field).valueProperty().unbindBidirectional(dataModel.genericData2Property());
        }
        if (generic3Field instanceof TextField) {
            ((TextField)generic3Field).textProperty().unbindBidirectional(dataModel.genericData3Property());
        } else if (generic3Field instanceof ChoiceBox) {
            ((ChoiceBox)generic3Field).valueProperty().unbindBidirectional(dataModel.genericData3Property());
        }

        // Reset pid validator

        patientIdValidator.systemTypeProperty().set(EPatientIdSystem.None);
        validationSupport.redecorate();
    }
    
    /**
     * Reads the PDQ mode from the workflow setting, not from pdqMode: None and PDQByPatientId
     * focus the patient ID, PDQByVisitId focuses the visit ID, and any other mode throws.
     */
    public void setFocus() {

         EPDQMode mode = WorkflowSettings.PDQ_MODE.get();

         switch (mode) {
         case None:
         case PDQByPatientId:
             pidField.requestFocus();

             break;
         case PDQByVisitId:
             vidField.requestFocus();

             break;
         default:
             throw new IllegalStateException("Unsupported PDQ mode :" + WorkflowSettings.PDQ_MODE.get());
         }
    }

    //
    // ─── PRIVATE HELPERS ────────────────────────────────────────────────────────────
    //

    private void createPatientLabels() {

        // Patient ID
        pidLabel = new Label(I18N.translate(PatientDataView.class, "PatientDataView.PatientId.Text"));
        // First name
        firstnameLabel = new Label(I18N.translate(PatientDataView.class, "PatientDataView.FirstName.Text"));
        // Last name
        lastnameLabel = new Label(I18N.translate(PatientDataView.class, "PatientDataView.LastName.Text"));
        // Date of birth
        dateOfBirthLabel = new Label(I18N.translate(PatientDataView.class, "PatientDataView.DateOfBirth.Text"));
        // Gender
        genderLabel = new Label(I18N.translate(PatientDataView.class, "PatientDataView.Gender.Text"));
        // Ethnicity
        ethnicityLabel = new Label(I18N.translate(PatientDataView.class, "PatientDataView.Ethnicity.Text"));

        // Height
        heightLabel = new Label();
        // The height unit is a dependency of the binding, so the label text is translated again
        // whenever the regional unit changes; weight below works the same way.
        bindWhenDisplayed(heightLabel.textProperty(), Bindings.createStringBinding(() ->
                I18N.translate(PatientDataView.class,"PatientDataView.Height.Text", EnumTranslator.translate(SemaRegionalSettings.HEIGHT_UNIT.get())),
                                                                                       SemaRegionalSettings.HEIGHT_UNIT));
        // Weight
        weightLabel = new Label();
        bindWhenDisplayed(weightLabel.textProperty(), Bindings.createStringBinding(() ->
                I18N.translate(PatientDataView.class, "PatientDataView.Weight.Text", EnumTranslator.translate(SemaRegionalSettings.WEIGHT_UNIT.get())),
                                                                                   SemaRegionalSettings.WEIGHT_UNIT));
        // Bmi
        bmiLabel = new Label(I18N.translate(PatientDataView.class, "PatientDataView.BMI.Text"));
        // Pacemaker
        pacemakerLabel = new Label(I18N.translate(PatientDataView.class, "PatientDataView.Pacemaker.Text"));
    }

    private void createVisitLabels() {
        vidLabel = new Label(I18N.translate(PatientDataView.class, "PatientDataView.VisitId.Text"));
        locationLabel = new Label(I18N.translate(PatientDataView.class, "PatientDataView.Location.Text"));
        refPhysicianLabel = new Label(I18N.translate(PatientDataView.class, "PatientDataView.ReferringPhysician.Text"));
        attPhysicianLabel = new Label(I18N.translate(PatientDataView.class, "PatientDataView.AttendingPhysician.Text"));
    }

    private void createRecordingLabels() {

        roomLabel = new Label(I18N.translate(PatientDataView.class, "PatientDataView.Room.Text"));
        medicationLabel = new Label(I18N.translate(PatientDataView.class, "PatientDataView.Medication.Text"));
        indicationLabel = new Label(I18N.translate(PatientDataView.class, "PatientDataView.Indication.Text"));
        remarksLabel = new Label(I18N.translate(PatientDataView.class, "PatientDataView.Remarks.Text"));

        // Generic fields

        generic1Label = new Label();
        // A custom label is shown only when its setting is non-empty; a blank label text also
        // makes createAndSetupGenericField use an empty Region in place of a field.
        bindWhenDisplayed(generic1Label.textProperty(), CustomFieldsSettings.FIELD1_LABEL);
        bindWhenDisplayed(generic1Label.visibleProperty(), CustomFieldsSettings.FIELD1_LABEL.isNotEmpty());

        generic2Label = new Label();
        bindWhenDisplayed(generic2Label.textProperty(), CustomFieldsSettings.FIELD2_LABEL);
        bindWhenDisplayed(generic2Label.visibleProperty(), CustomFieldsSettings.FIELD2_LABEL.isNotEmpty());

        generic3Label = new Label();
        bindWhenDisplayed(generic3Label.textProperty(), CustomFieldsSettings.FIELD3_LABEL);
        bindWhenDisplayed(generic3Label.visibleProperty(), CustomFieldsSettings.FIELD3_LABEL.isNotEmpty());
    }

    private void createPatientFields() {

        // Patient Id

        pidField = new TextField();
        pidField.setId("PatientIdTextField");

        // The ID is typed by hand only when neither PDQ mode is active.
        pidField.editableProperty().bind(pdqByPid.or(pdqByVid).not());
        // Enter or Tab starts a lookup only when the text is not blank and the workflow setting
        // has a PDQ mode other than None.
        pidField.setOnKeyPressed(event -> {
            if ((event.getCode() == KeyCode.ENTER ||
                 event.getCode() == KeyCode.TAB)  &&
                 Strings.isNotBlank(pidField.getText())  &&
                 WorkflowSettings.PDQ_MODE.get() != EPDQMode.None) {
                pdqByPatientId.execute(pidField.getText());
            }
        });
        bindBidirectionalWhenDisplayed(pidField.textProperty(), dataModel.patientIdProperty());
        // Registered as not required, so an empty ID is left to the validator itself.
        validationSupport.registerValidator(pidField, false, patientIdValidator);

        // First name

        firstnameField = new LengthLimitedTextField(50);
        firstnameField.setId("FirstNameTextField");

        firstnameField.editableProperty().bind(pdqByPid.or(pdqByVid).not());
        bindBidirectionalWhenDisplayed(firstnameField.textProperty(), dataModel.firstnameProperty());

        // Last name

        lastnameField = new LengthLimitedTextField(50);
        lastnameField.setId("LastNameTextField");

        lastnameField.editableProperty().bind(pdqByPid.or(pdqByVid).not());
        bindBidirectionalWhenDisplayed(lastnameField.textProperty(), dataModel.lastnameProperty());

        // Date of birth

        dateOfBirthField = new DateTextField(validationSupport, false);
        dateOfBirthField.setId("DateOfBirthTextField");

        // Editable = not (PDQ active or locked by the ID system), or the override flag. For
        // example, under PDQByPatientId with no date in the model the flag is true and the field
        // opens; with a date present the flag is false and the field stays read-only.
        bindWhenDisplayed(dateOfBirthField.editableProperty(),
                          pdqByPid.or(pdqByVid)
                                  .or(createLockedByPidSystemBinding()).not()
                                  .or(dateOfBirthEditable));
        bindWhenDisplayed(dateOfBirthField.dateFormatProperty(), SemaRegionalSettings.DATE_FORMAT);

        // Gender

        genderBox = new EnumChoiceBox<>(EGender.class, true, null, null);
        genderBox.setId("GenderChoiceBox");

        // The same rule expressed through disable: locked only while PDQ or the ID-system lock
        // holds and genderEditable is false.
        bindWhenDisplayed(genderBox.disableProperty(),
                          pdqByPid.or(pdqByVid)
                                  .or(createLockedByPidSystemBinding())
                                  .and(genderEditable.not()));
        bindBidirectionalWhenDisplayed(genderBox.valueProperty(), dataModel.genderProperty());

        // Ethnicity

        ethnicityBox = new EnumChoiceBox<>(EEthnicity.class, true, null, null);
        ethnicityBox.setId("EthnicityChoiceBox");

        // The ID-system lock does not apply here, because parsing fills only date of birth and
        // gender; only PDQ mode and the override flag matter.
        ethnicityBox.disableProperty().bind(pdqByPid.or(pdqByVid).and(ethnicityEditable.not()));
        bindBidirectionalWhenDisplayed(ethnicityBox.valueProperty(), dataModel.ethnicityProperty());

        // Height

        heightField = new HeightTextField(validationSupport);
        heightField.setId("HeightTextField");

        bindWhenDisplayed(heightField.heightUnitProperty(), SemaRegionalSettings.HEIGHT_UNIT);

        // Weight

        weightField = new WeightTextField(validationSupport);
        weightField.setId("WeightTextField");

        bindWhenDisplayed(weightField.weightUnitProperty(), SemaRegionalSettings.WEIGHT_UNIT);

        // Bmi

        bmiField = new TextField();

        bmiField.setEditable(false);
        bmiField.setId("BMITextField");
        // A null BMI shows an empty field, otherwise one decimal place, e.g. 24.6913 shows as
        // "24.7"; the field is read-only because the value is derived.
        bindWhenDisplayed(bmiField.textProperty(), Bindings.when(dataModel.recordingBMIBinding().isNull())
                                                            .then("")
                                                            .otherwise(dataModel.recordingBMIBinding().asString("%.1f")));

        // Pacemaker

        pacemakerBox = new EnumChoiceBox<>(EPacemaker.class, true, null, null);
        pacemakerBox.setId("PacemakerChoiceBox");

        bindBidirectionalWhenDisplayed(pacemakerBox.valueProperty(), dataModel.recordingPacemakerProperty());
    }

    /**
     * True when the model's ID parses as VALID under the current format and that format contains
     * patient data. The first part is recomputed on ID or format changes, the second on format
     * changes only. Each call returns a new binding, so date of birth and gender each get their
     * own.
     */
    private BooleanBinding createLockedByPidSystemBinding() {
        // Field is locked if data can be updated when pid changes AND pid is valid
        return Bindings.and(Bindings.createBooleanBinding(this::isPatientIdValid,
                                        dataModel.patientIdProperty(), patientIdValidator.patientIdFormatProperty()),
                   Bindings.createBooleanBinding(() -> patientIdValidator.getPatientIdFormat().containsPatientData(),
                                        patientIdValidator.patientIdFormatProperty()));
    }

    private void createVisitFields() {

        // Visit id

        vidField = new LengthLimitedTextField(50);
        vidField.setId("VisitIdTextField");

        // Visit fields lock only under PDQ by visit ID; a patient-ID lookup leaves them open.
        vidField.editableProperty().bind(pdqByVid.not());
        // Same trigger rule as the patient-ID field, but it starts the visit-ID lookup.
        vidField.setOnKeyPressed(event -> {
            if ((event.getCode() == KeyCode.ENTER ||
                 event.getCode() == KeyCode.TAB) &&
                 Strings.isNotBlank(vidField.getText())  &&
                 WorkflowSettings.PDQ_MODE.get() != EPDQMode.None) {
                pdqByVisitId.execute(vidField.getText());
            }
        });
        bindBidirectionalWhenDisplayed(vidField.textProperty(), dataModel.visitIdProperty());

        // Location

        locationField = new LengthLimitedTextField(255);
        locationField.setId("LocationTextField");

        locationField.editableProperty().bind(pdqByVid.not());
        bindBidirectionalWhenDisplayed(locationField.textProperty(), dataModel.locationProperty());

        // Referring physician

        refPhysicianField = new LengthLimitedTextField(50);
        refPhysicianField.setId("RefPhysicianTextField");

        refPhysicianField.editableProperty().bind(pdqByVid.not());
        bindBidirectionalWhenDisplayed(refPhysicianField.textProperty(), dataModel.referringPhysicianProperty());

        // Attending physician

        attPhysicianField = new LengthLimitedTextField(50);
        attPhysicianField.setId("AttPhysicianTextField");

        attPhysicianField.editableProperty().bind(pdqByVid.not());
        bindBidirectionalWhenDisplayed(attPhysicianField.textProperty(), dataModel.attendingPhysicianProperty());
    }

    private void createRecordingFields() {

        roomField = new LengthLimitedTextField(50);
        roomField.setId("RoomTextField");

        bindBidirectionalWhenDisplayed(roomField.textProperty(), dataModel.roomProperty());
        medicationEditor = new MedicationEditor();
        medicationEditor.setId("MedicationEditor");

        // Both text areas are limited to 1024 characters and wrap, and each takes two grid rows
        // from the span set in onCreate.
        indicationField = new LengthLimitedTextArea(1024);
        indicationField.setId("IndicationTextArea");
        indicationField.setWrapText(true);
        bindBidirectionalWhenDisplayed(indicationField.textProperty(), dataModel.indicationProperty());

        remarksField = new LengthLimitedTextArea(1024);
        remarksField.setId("RemarkTextArea");
        remarksField.setWrapText(true);
        bindBidirectionalWhenDisplayed(remarksField.textProperty(), dataModel.recordingCommentProperty());
    }

    /**
     * Swaps oldField for a new field at the same child index. A blank label gives an empty Region,
     * an empty value list gives a length-limited text field, and otherwise a ChoiceBox over the
     * setting's items. The new field is bound directly to dataProperty, which is why onPause
     * unbinds it. The label must already be placed in the grid and oldField must be a child of the
     * view.
     */
    private Node createAndSetupGenericField(String id,           Label label, Node oldField,
                                            StringListSettingsProperty value, StringProperty dataProperty, int fieldLength) {

        int fieldIdx = view.getChildren().indexOf(oldField);
        view.getChildren().remove(oldField);

        Node newField;
        if (Strings.isBlank(label.getText())) {

            newField = new Region();

        } else if (value.isEmpty().get()) {

            LengthLimitedTextField textField = new LengthLimitedTextField(fieldLength);
            textField.setId(id);
            textField.textProperty().bindBidirectional(dataProperty);
            newField = textField;

        } else {

            ChoiceBox<String> choiceBox = new ChoiceBox<>();
            choiceBox.setId(id);
            choiceBox.setItems(value.getItemsProperty());
            choiceBox.valueProperty().bindBidirectional(dataProperty);
            newField = choiceBox;
        }

        view.getChildren().add(fieldIdx, newField);
        // Placed one column right of its label and on the label's row; for example, generic2Label
        // in column 0, row 13 puts its field at column 1, row 13.
        GridPane.setColumnIndex(newField, GridPane.getColumnIndex(label)+1);
        GridPane.setRowIndex(newField, GridPane.getRowIndex(label));

        return newField;
    }

    /**
     * Outside the two PDQ modes all three overrides are true. Under a PDQ mode each is true only
     * while the model lacks that value (date null, gender or ethnicity Undefined), so data the
     * lookup left blank can still be entered by hand.
     */
    private void checkEditableStates() {
        if (pdqMode.get() != EPDQMode.PDQByPatientId &&
            pdqMode.get() != EPDQMode.PDQByVisitId) {

            dateOfBirthEditable.set(true);
            genderEditable.set(true);
            ethnicityEditable.set(true);

        } else {
            dateOfBirthEditable.set(dataModel.dateOfBirthProperty().get() == null);
            genderEditable.set(dataModel.genderProperty().get() == EGender.Undefined);
            ethnicityEditable.set(dataModel.ethnicityProperty().get() == EEthnicity.Undefined);
        }
    }

    /**
     * Parses the model's current ID with the current format and counts only the VALID state as
     * valid.
     */
    private boolean isPatientIdValid() {
        return patientIdValidator.getPatientIdFormat().parse(dataModel.patientIdProperty().get())
                                 .getState() == PatientIdParseResult.EState.VALID;
    }

    /**
     * Acts only for a valid ID whose format encodes patient data, so other IDs leave date of birth
     * and gender untouched.
     */
    private void updatePatientDataIfNecessary() {

        IPatientIdFormat pidFormat = patientIdValidator.getPatientIdFormat();
        if (isPatientIdValid() && pidFormat.containsPatientData()) {

            PatientIdParseResult parseResult = pidFormat.parse(dataModel.patientIdProperty().get());

            // Only the values the parse result provides are written; a missing date or gender
            // keeps the model's existing value.
            parseResult.getDateOfBirth().ifPresent(dataModel.dateOfBirthProperty()::set);
            parseResult.getGender().ifPresent(dataModel.genderProperty()::set);
        }
    }

    //
    // ─── SEPARATOR ──────────────────────────────────────────────────────────────────
    //

    private static class Separator extends Pane {

        /**
         * CSS style classes: the horizontal one is used once in the middle column, and the
         * vertical one is used for the two row separators in column 0.
         */
        private static final String HORIZONTAL = "horizontal-separator";
        private static final String VERTICAL = "vertical-separator";

        // Construction

        private Separator(String cssName) {
            // The pane has no content, so its look comes entirely from the style class.
            getStyleClass().add(cssName);
        }
    }

    //
    // ─── FILLER ─────────────────────────────────────────────────────────────────────
    //

    private static class FillerRegion extends Region {}
}
