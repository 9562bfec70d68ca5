/*
 * Builds a two-column form for viewing and editing a patient's demographic data, with most inputs
 * bound to properties of an EditPatientModel. onCreate builds the labels and fields, lays them out
 * in ten rows and adds the bindings for height, weight and BMI. onResume works out which identity
 * fields stay editable from whether the model already holds a value, and in the new-patient view
 * it may prefill a generated patient ID. The patient ID is checked by a format validator and a
 * uniqueness validator. In the new-patient view, leaving the ID field restarts a background check
 * whose result can mark the ID as a duplicate.
 */
package ch.schiller.semaft.activity.patient;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.I18N;
import ch.schiller.commons.Strings;
import ch.schiller.ecg.pdms.model.EDataSourceFlag;
import ch.schiller.ecg.pdms.model.EEthnicity;
import ch.schiller.ecg.pdms.model.EGender;
import ch.schiller.ecg.pdms.model.EHeight;
import ch.schiller.ecg.pdms.model.EPacemaker;
import ch.schiller.ecg.pdms.model.EWeight;
import ch.schiller.ecg.pdms.model.idsystem.IPatientIdFormat;
import ch.schiller.ecg.pdms.model.idsystem.PatientIdParseResult;
import ch.schiller.fx.components.HeightTextField;
import ch.schiller.fx.components.LengthLimitedTextField;
import ch.schiller.fx.components.MandatoryTextField;
import ch.schiller.fx.components.WeightTextField;
import ch.schiller.fx.components.combobox.EnumChoiceBox;
import ch.schiller.fx.components.converter.HeightConverter;
import ch.schiller.fx.components.converter.WeightConverter;
import ch.schiller.fx.components.datetime.DateTextField;
import ch.schiller.semaft.activity.patient.editpatient.EditPatientModel;
import ch.schiller.semaft.settings.regional.PatientIdSystemSetting;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.validator.PatientIdValidator;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.ui.workflow.ViewType;

import java.util.Objects;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

import org.controlsfx.validation.ValidationSupport;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PatientDetailView extends ActivityView {
    private static final Logger LOG = LoggerFactory.getLogger(PatientDetailView.class);
    /**
     * Set in onResume to true when the matching model value is blank, null or Undefined. A field
     * is locked only when its lock condition holds and its flag is false, so an empty value can
     * always be filled in.
     */
    private final BooleanProperty firstnameEditable = new SimpleBooleanProperty();
    private final BooleanProperty lastnameEditable = new SimpleBooleanProperty();
    private final BooleanProperty dateOfBirthEditable = new SimpleBooleanProperty();
    private final BooleanProperty genderEditable = new SimpleBooleanProperty();
    private final BooleanProperty ethnicityEditable = new SimpleBooleanProperty();

    private final PatientIdValidator pidValidator = new PatientIdValidator();
    /**
     * Holds the uniqueness flag that the check service's success handler switches off for a
     * duplicate ID and later switches back on.
     */
    private final PIDUniqueValidator pidUniqueValidator = new PIDUniqueValidator();
    private final PIDUniqueCheckService pidCheckService = new PIDUniqueCheckService();
    /**
     * Shared by the ID, date-of-birth, height and weight fields, so their validation results are
     * collected in one place.
     */
    private final ValidationSupport validationSupport = new ValidationSupport();
    private final EditPatientModel patientModel;

    private Label pidLabel;
    private Label lastnameLabel;
    private Label firstnameLabel;
    private Label dateOfBirthLabel;
    private Label genderLabel;
    private Label heightLabel;
    private Label weightLabel;
    private Label bmiLabel;
    private Label ethnicityLabel;
    private Label pacemakerLabel;

    private MandatoryTextField pidField;
    private LengthLimitedTextField lastnameField;
    private LengthLimitedTextField firstnameField;
    private DateTextField dobField;
    private EnumChoiceBox<EGender> genderBox;
    private HeightTextField heightField;
    private WeightTextField weightField;
    private TextField bmiField;
    private EnumChoiceBox<EEthnicity> ethnicityBox;
    private EnumChoiceBox<EPacemaker> pacemakerBox;

    public PatientDetailView(final Navigator navigator, final ViewType viewType, final Node graphic,
                             final EditPatientModel patientModel) {
        super(navigator, viewType, graphic);
        this.patientModel = patientModel;
    }

    protected final Region onCreate() {
        // Labels and fields must exist before the rows below are added and before the bindings
        // that follow use heightField, weightField and bmiField.
        createLabels();
        createInputFields();

        final ColumnConstraints labels = new ColumnConstraints();
        // The label column keeps its preferred width, and the input column takes any extra
        // horizontal space.
        labels.setHgrow(Priority.NEVER);
        final ColumnConstraints inputs = new ColumnConstraints();
        inputs.setHgrow(Priority.ALWAYS);

        final GridPane view = new GridPane();
        view.getColumnConstraints().addAll(labels, inputs);
        view.getStyleClass().add("patient-details-view");
        view.setId("PatientDetailView");
        view.addRow(0, pidLabel, pidField);
        view.addRow(1, firstnameLabel, firstnameField);
        view.addRow(2, lastnameLabel, lastnameField);
        view.addRow(3, dateOfBirthLabel, dobField);
        view.addRow(4, genderLabel, genderBox);
        view.addRow(5, ethnicityLabel, ethnicityBox);
        view.addRow(6, heightLabel, heightField);
        view.addRow(7, weightLabel, weightField);
        view.addRow(8, bmiLabel, bmiField);
        view.addRow(9, pacemakerLabel, pacemakerBox);

        bindWhenDisplayed(pidValidator.systemTypeProperty(), PatientIdSystemSetting.PATIENT_ID_SYSTEM);
        bindBidirectionalWhenDisplayed(heightField.validatedTextProperty(), patientModel.patientHeightProperty(),
                new HeightConverter(SemaRegionalSettings.HEIGHT_UNIT));
        bindBidirectionalWhenDisplayed(weightField.validatedTextProperty(), patientModel.patientWeightProperty(),
                new WeightConverter(SemaRegionalSettings.WEIGHT_UNIT));
        // The BMI text is empty while the model's BMI is null. Otherwise it is formatted to one
        // decimal, e.g. 24.37 is shown as "24.4".
        bindWhenDisplayed(bmiField.textProperty(), Bindings.when(patientModel.patientBMIBinding().isNull())
                .then("").otherwise(patientModel.patientBMIBinding().asString("%.1f")));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The editable flags are worked out again on every resume from what the model holds at
        // that moment, e.g. a stored last name sets lastnameEditable to false.
        firstnameEditable.set(Strings.isBlank(patientModel.firstnameProperty().get()));
        lastnameEditable.set(Strings.isBlank(patientModel.lastnameProperty().get()));
        dateOfBirthEditable.set(patientModel.dateOfBirthProperty().get() == null);
        genderEditable.set(patientModel.genderProperty().get() == EGender.Undefined);
        ethnicityEditable.set(patientModel.ethnicityProperty().get() == EEthnicity.Undefined);

        final IPatientIdFormat system = pidValidator.patientIdFormatProperty().get();
        // An ID is generated only in the new-patient view, only when the field has no validated
        // text and only when the current format can generate IDs, so an ID the user has typed is
        // never overwritten.
        if (getViewType() == EPatientViews.NewPatient && Strings.isEmpty(pidField.validatedTextProperty().get())
                && system != null && system.canGeneratePatientId()) {
            pidField.setText(system.generatePatientId());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops a uniqueness check that is still running, so its result does not act on the view
        // after it has been left.
        pidCheckService.cancel();
        pidField.textProperty().set(null);
    }

    private void createLabels() {
        pidLabel = new Label(I18N.translate(PatientDetailView.class, "PatientDetailView.PID"));
        firstnameLabel = new Label(I18N.translate(PatientDetailView.class, "PatientDetailView.Firstname"));
        lastnameLabel = new Label(I18N.translate(PatientDetailView.class, "PatientDetailView.Lastname"));
        dateOfBirthLabel = new Label(I18N.translate(PatientDetailView.class, "PatientDetailView.DOB"));
        genderLabel = new Label(I18N.translate(PatientDetailView.class, "PatientDetailView.Gender"));
        heightLabel = new Label();
        // The listener updates the label when the regional unit setting changes. The direct call
        // below sets the first text, because the listener fires only on a later change.
        SemaRegionalSettings.HEIGHT_UNIT.addListener((observable, oldvalue, newvalue) -> updateHeightLabel(newvalue));
        updateHeightLabel(SemaRegionalSettings.HEIGHT_UNIT.get());
        weightLabel = new Label();
        SemaRegionalSettings.WEIGHT_UNIT.addListener((observable, oldvalue, newvalue) -> updateWeightLabel(newvalue));
        updateWeightLabel(SemaRegionalSettings.WEIGHT_UNIT.get());
        bmiLabel = new Label(I18N.translate(PatientDetailView.class, "PatientDetailView.BMI"));
        ethnicityLabel = new Label(I18N.translate(PatientDetailView.class, "PatientDetailView.Ethnicity"));
        pacemakerLabel = new Label(I18N.translate(PatientDetailView.class, "PatientDetailView.Pacemaker"));
    }

    private void updateHeightLabel(final EHeight heightSetting){
        // The label text is built from a translated pattern with the translated unit name filled
        // in.
        heightLabel.setText(I18N.translate(PatientDetailView.class, "PatientDetailView.Height", EnumTranslator.translate(heightSetting)));
    }

    private void updateWeightLabel(final EWeight weightSetting) {
        weightLabel.setText(I18N.translate(PatientDetailView.class, "PatientDetailView.Weight", EnumTranslator.translate(weightSetting)));
    }

    private void createInputFields() {
        pidField = new MandatoryTextField(validationSupport, 50, pidValidator::apply, pidUniqueValidator::apply);
        pidField.setId("PatientIdTextField");
        // The ID can be edited only when creating a new patient. Binding focus traversal to
        // editability makes Tab skip any field that is read-only.
        pidField.setEditable(getViewType() == EPatientViews.NewPatient);
        pidField.focusTraversableProperty().bind(pidField.editableProperty());
        // The service always checks the field's current validated ID.
        pidCheckService.pidProperty().bind(pidField.validatedTextProperty());
        if (getViewType() == EPatientViews.NewPatient) {
            // The uniqueness check runs only in the new-patient view, and it is started when the
            // field loses focus.
            pidField.focusedProperty().addListener((obs, oldV, newV) -> pidFocusChanged(newV));
        }
        pidCheckService.setOnFailed(event -> LOG.error("PID Unique check failed: {}", event));
        // The service's value pairs the checked ID (key) with its uniqueness (value). A duplicate
        // is reported only if the field still shows that ID, so a result for an ID the user has
        // since changed is ignored.
        pidCheckService.setOnSucceeded(event -> {
            final boolean isUnique = pidCheckService.getValue().getValue();
            final String checkedPID = pidCheckService.getValue().getKey();
            if(!isUnique && Objects.equals(pidField.getText(), checkedPID)) {
                pidUniqueValidator.setPIDUnique(false);
                // Setting the text to null and then back to the same ID forces a text change, so
                // validation runs again with the uniqueness flag now false.
                pidField.setText(null); // reset update with clear values first
                pidField.setText(checkedPID);
                Dialogs.showError(
                        I18N.translate(PatientDetailView.class, "PatientDetailView.PatientIdAlreadyExist.Title"),
                        I18N.translate(PatientDetailView.class, "PatientDetailView.PatientIdAlreadyExist.Text"),
                        "DuplicatePatientIdDialog")
                        .ifPresent(bt -> {
                            pidField.requestFocus();
                            // After the dialog is closed with a button, focus returns to the ID
                            // field. The uniqueness flag is restored through runLater, so it is
                            // set only after the focus request has been handled.
                            Platform.runLater(() -> pidUniqueValidator.setPIDUnique(true));
                        });
            }
        });
        bindBidirectionalWhenDisplayed(pidField.validatedTextProperty(), patientModel.patientIdProperty());

        // True when the patient's data source flag is above the SemaClient value, i.e. the data
        // comes from a source that guards existing values.
        final BooleanBinding datasourceProtected = patientModel.patientDatasourceProperty().greaterThan(EDataSourceFlag.SemaClient.intValue());

        firstnameField = new LengthLimitedTextField(50);
        firstnameField.setId("FirstNameTextField");
        firstnameField.focusTraversableProperty().bind(firstnameField.editableProperty());
        // The field is editable unless the data source is protected and a first name was already
        // present on resume. A protected record with a blank first name can still be filled in.
        bindWhenDisplayed(firstnameField.editableProperty(), datasourceProtected.and(firstnameEditable.not()).not());
        bindBidirectionalWhenDisplayed(firstnameField.textProperty(), patientModel.firstnameProperty());

        lastnameField = new LengthLimitedTextField(50);
        lastnameField.setId("LastNameTextField");
        lastnameField.focusTraversableProperty().bind(lastnameField.editableProperty());
        bindWhenDisplayed(lastnameField.editableProperty(), datasourceProtected.and(lastnameEditable.not()).not());
        bindBidirectionalWhenDisplayed(lastnameField.textProperty(), patientModel.lastnameProperty());

        // Recomputed when the model's patient ID or the ID system setting changes. Evaluating it
        // calls isPatientIdValid, which can also fill in the date of birth and gender.
        final BooleanBinding validPatientId = Bindings.createBooleanBinding(this::isPatientIdValid,
                patientModel.patientIdProperty(), PatientIdSystemSetting.PATIENT_ID_SYSTEM);
        final BooleanBinding containsPatientData = Bindings.createBooleanBinding(() -> {
            final IPatientIdFormat system = pidValidator.patientIdFormatProperty().get();
            return system.containsPatientData();
        }, pidValidator.patientIdFormatProperty());
        // True means the ID-derived fields are locked. With a format that carries patient data, a
        // valid ID or a protected source locks them. With any other format, only a protected
        // source does.
        final BooleanBinding patientIdSystemBinding = Bindings.when(containsPatientData)
                .then(validPatientId.or(datasourceProtected)).otherwise(datasourceProtected);

        dobField = new DateTextField(validationSupport, false);
        dobField.setId("DateOfBirthTextField");
        dobField.focusTraversableProperty().bind(dobField.editableProperty());
        // The date of birth is read-only only when the lock holds and a date was already present
        // on resume. Example: a new patient whose valid ID filled in the date at resume keeps that
        // date fixed.
        bindWhenDisplayed(dobField.editableProperty(), patientIdSystemBinding.and(dateOfBirthEditable.not()).not());
        bindWhenDisplayed(dobField.dateFormatProperty(), SemaRegionalSettings.DATE_FORMAT);
        bindBidirectionalWhenDisplayed(dobField.validatedValueProperty(), patientModel.dateOfBirthProperty());

        genderBox = new EnumChoiceBox<>(EGender.class, true, null, null);
        genderBox.setId("GenderChoiceBox");
        // Gender uses the same lock as the date of birth, but applied through the disable property
        // because the control is a choice box.
        bindWhenDisplayed(genderBox.disableProperty(), patientIdSystemBinding.and(genderEditable.not()));
        bindBidirectionalWhenDisplayed(genderBox.valueProperty(), patientModel.genderProperty());

        heightField = new HeightTextField(validationSupport);
        heightField.setId("HeightTextField");
        // Only the unit is bound here. The value is bound to the model in onCreate through a
        // converter that uses the same unit setting.
        bindWhenDisplayed(heightField.heightUnitProperty(), SemaRegionalSettings.HEIGHT_UNIT);

        weightField = new WeightTextField(validationSupport);
        weightField.setId("WeightTextField");
        bindWhenDisplayed(weightField.weightUnitProperty(), SemaRegionalSettings.WEIGHT_UNIT);

        bmiField = new TextField();
        // The BMI field is always disabled because its text comes from the model's BMI binding.
        bmiField.setDisable(true);
        bmiField.setId("BMITextField");

        ethnicityBox = new EnumChoiceBox<>(EEthnicity.class, true, null, null);
        ethnicityBox.setId("EthnicityChoiceBox");
        // Ethnicity depends only on the data source protection, not on the patient ID format.
        bindWhenDisplayed(ethnicityBox.disableProperty(), datasourceProtected.and(ethnicityEditable.not()));
        bindBidirectionalWhenDisplayed(ethnicityBox.valueProperty(), patientModel.ethnicityProperty());

        pacemakerBox = new EnumChoiceBox<>(EPacemaker.class, true, null, null);
        pacemakerBox.setId("PacemakerChoiceBox");
        // The pacemaker choice is always editable.
        bindBidirectionalWhenDisplayed(pacemakerBox.valueProperty(), patientModel.patientPacemakerProperty());
    }

    /**
     * In views other than the new-patient view, this always returns true. In the new-patient view
     * it parses the model's ID with the current format and returns true only for a VALID result.
     * For formats that carry patient data, a valid parse also writes the date of birth, formatted
     * with the current date format, into the field, and sets any gender in the model.
     */
    private boolean isPatientIdValid() {
        final String patientId = patientModel.patientIdProperty().get();
        final IPatientIdFormat patIdFormat = pidValidator.getPatientIdFormat();

        if(getViewType() != EPatientViews.NewPatient) {
            // only on new Patient, i should set the data of the pid
            return true;
        } else {
            final PatientIdParseResult parseResult = patIdFormat.parse(patientId);
            if (parseResult.getState() == PatientIdParseResult.EState.VALID) {
                if (patIdFormat.containsPatientData()) {
                    parseResult.getDateOfBirth().ifPresent(dob
                            -> dobField.setText(dob.format(dobField.dateFormatProperty().get().getFormatter())));
                    parseResult.getGender().ifPresent(patientModel.genderProperty()::set);
                }
                return true;
            } else {
                return false;
            }
        }
    }

    private void pidFocusChanged(final boolean isFocused) {
        if (!isFocused) {
            // restart cancels a check that is still running and starts a new one with the current
            // ID.
            pidCheckService.restart();
        }
    }
}
