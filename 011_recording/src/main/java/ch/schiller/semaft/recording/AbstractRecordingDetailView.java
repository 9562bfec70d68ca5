/*
 * Builds a scrollable JavaFX form that shows and edits one patient's demographics and the data of
 * one recording, all read from and written to a single model object. onCreate first runs the
 * subclass hook initialize, then creates labels and input fields and binds them to the model and
 * to regional, custom-field and medication settings. It then lays them out column by column from
 * getNodes and places the asthma/COPD checkboxes on the same grid cells as the cardiovascular and
 * additional-disease rows, with visibility switched by recording type. onResume must follow
 * onCreate: it snapshots which patient fields start empty, attaches the listeners that keep the
 * checkboxes and the model's two additional-disease slots in step, and rebuilds the three custom
 * fields. onPause detaches those listeners and several field-to-model bindings.
 */
package ch.schiller.semaft.recording;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.I18N;
import ch.schiller.commons.Strings;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.EAdditionalDisease;
import ch.schiller.ecg.pdms.model.ECardioVascularDisease;
import ch.schiller.ecg.pdms.model.EConsciousness;
import ch.schiller.ecg.pdms.model.EDataSourceFlag;
import ch.schiller.ecg.pdms.model.EEthnicity;
import ch.schiller.ecg.pdms.model.EGender;
import ch.schiller.ecg.pdms.model.EHeight;
import ch.schiller.ecg.pdms.model.EPacemaker;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.EWeight;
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
import ch.schiller.recording.model.AgeCalculator;
import ch.schiller.recording.model.IPatientModel;
import ch.schiller.recording.model.IRecordingModel;
import ch.schiller.recording.ui.MedicationEditor;
import ch.schiller.recording.ui.RecordingAgeField;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.settings.general.CustomFieldsSettings;
import ch.schiller.semaft.settings.general.MedicationSettings;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.services.ObservableServerConnectionState;
import ch.schiller.services.settings.StringListSettingsProperty;
import ch.schiller.ui.UIUtils;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.ui.workflow.ViewType;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

import org.controlsfx.validation.ValidationSupport;

/**
 * T must satisfy both model interfaces because one object supplies both the patient identity
 * properties and the recording properties bound below.
 */
public abstract class AbstractRecordingDetailView<T extends IPatientModel & IRecordingModel> extends ActivityView {
    /*
     === attributes ===
     */
    private final BooleanProperty firstnameEditable = new SimpleBooleanProperty();
    /**
     * Together with firstnameEditable, these flags are set only in onResume: each is true when the
     * model value was blank, null or Undefined at that moment. They then stay fixed until the next
     * resume, even if the user fills the field in meanwhile.
     */
    private final BooleanProperty lastnameEditable = new SimpleBooleanProperty();
    private final BooleanProperty dateOfBirthEditable = new SimpleBooleanProperty();
    private final BooleanProperty genderEditable = new SimpleBooleanProperty();
    private final BooleanProperty ethnicityEditable = new SimpleBooleanProperty();
    /**
     * Bound in createInputFields to createPatientEditableAnalyzeBinding; the name, gender,
     * ethnicity and birth-date rules read it only when analyzing is true.
     */
    private final BooleanProperty patientEditable = new SimpleBooleanProperty();
    /**
     * True when the patient's data-source flag is greater than the SemaClient value, which locks
     * already-filled name, gender, ethnicity and birth-date fields in analyzing mode.
     */
    private final BooleanProperty datasourceProtected = new SimpleBooleanProperty();
    /**
     * True for the six lung-function recording types listed in onCreate. It shows asthma/COPD
     * checkboxes in place of the cardiovascular, additional-disease and consciousness rows, which
     * share the same grid cells.
     */
    private final BooleanProperty showSpiroFields = new SimpleBooleanProperty();
    /**
     * heightUnit and weightUnit mirror the regional unit settings so that a change of unit
     * rewrites the height and weight label texts.
     */
    private final ObjectProperty<EHeight> heightUnit = new SimpleObjectProperty<>();
    private final ObjectProperty<EWeight> weightUnit = new SimpleObjectProperty<>();
    /**
     * One validation instance is shared by the birth-date, height and weight fields.
     */
    private final ValidationSupport validationSupport = new ValidationSupport();
    private final T model;
    /**
     * Chooses between the two editability rule sets in createInputFields; it is fixed for the
     * lifetime of the view.
     */
    private final boolean analyzing;
    /**
     * The listeners are held in fields so that onPause can remove the same instances onResume
     * added; a new lambda would not match in removeListener.
     */
    private final ChangeListener<LocalDate> dobFieldTextListener;
    private final ChangeListener<Boolean> asthmaBoxListener;
    private final ChangeListener<Boolean> copdBoxListener;
    private final ChangeListener<EAdditionalDisease> disease1Listener;
    private final ChangeListener<EAdditionalDisease> disease2Listener;
    /**
     * Null until onCreate runs; createAndSetupGenericField dereferences it, so onResume must not
     * run before onCreate.
     */
    private GridPane view;
    private Label pidLabel;
    private Label firstnameLabel;
    private Label lastnameLabel;
    private Label genderLabel;
    private Label ethnicityLabel;
    private Label dateOfBirthLabel;
    private Label heightLabel;
    private Label weightLabel;
    private Label bmiLabel;
    private Label pacemakerLabel;
    private Label cardioVascularDiseaseLabel;
    private Label additionalDisease1Label;
    private Label consciousnessLabel;
    private Label asthmaLabel;
    private Label copdLabel;
    private Label generic1Label;
    private Label generic2Label;
    private Label generic3Label;
    private Label orderIdLabel;
    private Label ordProviderLabel;
    private Label studyDescLabel;
    private Label orderProtocolLabel;
    private Label roomLabel;
    private Label medicationLabel;
    private Label indicationLabel;
    private Label remarksLabel;
    private TextField pidField;
    private TextField firstnameField;
    private TextField lastnameField;
    private EnumChoiceBox<EGender> genderBox;
    private EnumChoiceBox<EEthnicity> ethnicityBox;
    private GridPane dateOfBirthPane;
    private DateTextField dateOfBirthField;
    private RecordingAgeField ageField;
    private HeightTextField heightField;
    private WeightTextField weightField;
    private TextField bmiField;
    private EnumChoiceBox<EPacemaker> pacemakerBox;
    private EnumChoiceBox<ECardioVascularDisease> cardioVascularDiseaseBox;
    private EnumChoiceBox<EAdditionalDisease> otherDiseaseBox;
    private EnumChoiceBox<EConsciousness> consciousnessBox;
    private CheckBox asthmaBox;
    private CheckBox copdBox;
    /**
     * Each generic field starts as an empty Region placeholder so getNodes can reserve its grid
     * cell. createAndSetupGenericField then swaps it for the real control.
     */
    private Node generic1Field = new Region();
    private Node generic2Field = new Region();
    private Node generic3Field = new Region();
    private TextField orderIdField;
    private TextField ordProviderField;
    private TextField studyDescField;
    private TextField orderProtocolField;
    private TextField roomField;
    private MedicationEditor medicationEditor;
    private TextArea indicationField;
    private TextArea remarksField;


    /*
     === ctor ===
     */
    public AbstractRecordingDetailView(Navigator navigator, ViewType type, T model, boolean analyzing) {
        super(navigator, type, ESchillerIcon.PATIENT_EDIT.createIconLabel());
        this.model = model;
        this.analyzing = analyzing;

        // Recomputes the model age from the validated birth date and the recording start time
        // whenever the date changes; a null date clears the age instead of calling the calculator.
        dobFieldTextListener = (obs, oldValue, newValue) -> model.ageProperty().set(
                newValue == null ? null : AgeCalculator.calculateAge(newValue, model.recordingStartTimeProperty().get()));
        // The checkbox listeners push checkbox state into the model's disease slots, and the
        // disease listeners push slot values back into the checkboxes, so each side follows the
        // other.
        asthmaBoxListener = (obs, oldValue, newValue) -> updateAdditionalDisease1();
        copdBoxListener = (obs, oldValue, newValue) -> updateAdditionalDisease2();
        disease1Listener = (obs, oldValue, newValue) -> updateDiseaseBoxes();
        disease2Listener = (obs, oldValue, newValue) -> updateDiseaseBoxes();
    }

    /*
     === confined ===
     */
    private void createLabels() {
        // All label texts come from I18N keys scoped to this class, except the height, weight and
        // generic labels, whose texts follow settings, and the asthma/COPD labels, which use the
        // enum translations.
        pidLabel = new Label(I18N.translate(AbstractRecordingDetailView.class, "AbstractRecordingDetailView.PID.Text"));
        firstnameLabel = new Label(I18N.translate(AbstractRecordingDetailView.class, "AbstractRecordingDetailView.Firstname.Text"));
        lastnameLabel = new Label(I18N.translate(AbstractRecordingDetailView.class, "AbstractRecordingDetailView.Lastname.Text"));
        genderLabel = new Label(I18N.translate(AbstractRecordingDetailView.class, "AbstractRecordingDetailView.Gender.Text"));
        ethnicityLabel = new Label(I18N.translate(AbstractRecordingDetailView.class, "AbstractRecordingDetailView.Ethnicity.Text"));
        dateOfBirthLabel = new Label(I18N.translate(AbstractRecordingDetailView.class, "AbstractRecordingDetailView.DateOfBirth.Text"));
        // The listener is attached before the bind, so the first value the binding delivers to the
        // initially empty property also fills in the label text.
        heightLabel = new Label();
        heightUnit.addListener((obs, oldValue, newValue) -> updateHeightLabel(newValue));
        bindWhenDisplayed(heightUnit, SemaRegionalSettings.HEIGHT_UNIT);
        weightLabel = new Label();
        weightUnit.addListener((obs, oldValue, newValue) -> updateWeightLabel(newValue));
        bindWhenDisplayed(weightUnit, SemaRegionalSettings.WEIGHT_UNIT);
        bmiLabel = new Label(I18N.translate(AbstractRecordingDetailView.class, "AbstractRecordingDetailView.BMI.Text"));
        pacemakerLabel = new Label(I18N.translate(AbstractRecordingDetailView.class, "AbstractRecordingDetailView.Pacemaker.Text"));
        cardioVascularDiseaseLabel = new Label(I18N.translate(AbstractRecordingDetailView.class, "AbstractRecordingDetailView.CardioDisease.Text"));
        // These three labels show only outside lung-function recordings; the asthma and COPD
        // labels below use the opposite condition because onCreate puts each pair in the same
        // cell.
        bindWhenDisplayed(cardioVascularDiseaseLabel.visibleProperty(), showSpiroFields.not());
        additionalDisease1Label = new Label(I18N.translate(AbstractRecordingDetailView.class, "AbstractRecordingDetailView.AdditionalDisease.Text"));
        bindWhenDisplayed(additionalDisease1Label.visibleProperty(), showSpiroFields.not());
        consciousnessLabel = new Label(I18N.translate(AbstractRecordingDetailView.class, "AbstractRecordingDetailView.Consciousness.Text"));
        bindWhenDisplayed(consciousnessLabel.visibleProperty(), showSpiroFields.not());
        asthmaLabel = new Label(EnumTranslator.translate(EAdditionalDisease.Asthma));
        bindWhenDisplayed(asthmaLabel.visibleProperty(), showSpiroFields);
        copdLabel = new Label(EnumTranslator.translate(EAdditionalDisease.COPD));
        bindWhenDisplayed(copdLabel.visibleProperty(), showSpiroFields);

        generic1Label = new Label();
        // Each generic label takes its text from the custom-field settings and hides when that
        // text is empty. Its text also decides in createAndSetupGenericField whether a real input
        // is created at all.
        bindWhenDisplayed(generic1Label.textProperty(), CustomFieldsSettings.FIELD1_LABEL);
        bindWhenDisplayed(generic1Label.visibleProperty(), CustomFieldsSettings.FIELD1_LABEL.isNotEmpty());
        generic2Label = new Label();
        bindWhenDisplayed(generic2Label.textProperty(), CustomFieldsSettings.FIELD2_LABEL);
        bindWhenDisplayed(generic2Label.visibleProperty(), CustomFieldsSettings.FIELD2_LABEL.isNotEmpty());
        generic3Label = new Label();
        bindWhenDisplayed(generic3Label.textProperty(), CustomFieldsSettings.FIELD3_LABEL);
        bindWhenDisplayed(generic3Label.visibleProperty(), CustomFieldsSettings.FIELD3_LABEL.isNotEmpty());

        orderIdLabel = new Label(I18N.translate(AbstractRecordingDetailView.class, "AbstractRecordingDetailView.OrderId.Text"));
        // Order id, ordering provider and study description labels show only when the model has an
        // order id; the protocol and room labels are always visible.
        bindWhenDisplayed(orderIdLabel.visibleProperty(), model.orderIdProperty().isNotNull());
        ordProviderLabel = new Label(I18N.translate(AbstractRecordingDetailView.class, "AbstractRecordingDetailView.OrdProvider.Text"));
        bindWhenDisplayed(ordProviderLabel.visibleProperty(), model.orderIdProperty().isNotNull());
        studyDescLabel = new Label(I18N.translate(AbstractRecordingDetailView.class, "AbstractRecordingDetailView.StudyDesc.Text"));
        bindWhenDisplayed(studyDescLabel.visibleProperty(), model.orderIdProperty().isNotNull());
        orderProtocolLabel = new Label(I18N.translate(AbstractRecordingDetailView.class, "AbstractRecordingDetailView.OrderProtocol.Text"));
        roomLabel = new Label(I18N.translate(AbstractRecordingDetailView.class, "AbstractRecordingDetailView.Room.Text"));
        medicationLabel = new Label(I18N.translate(AbstractRecordingDetailView.class, "AbstractRecordingDetailView.Medication.Text"));
        indicationLabel = new Label(I18N.translate(AbstractRecordingDetailView.class, "AbstractRecordingDetailView.Indication.Text"));
        remarksLabel = new Label(I18N.translate(AbstractRecordingDetailView.class, "AbstractRecordingDetailView.Remarks.Text"));
    }

    /**
     * Creates every input control, gives it a stable id and binds its value and editability to the
     * model or to settings. Choice boxes are switched through disable, because they have no
     * editable property.
     */
    private void createInputFields() {
        pidField = new TextField();
        pidField.setId("PatientIdTextField");
        // The patient id is display-only: the field is not editable and its text follows the model
        // one way.
        pidField.setEditable(false);
        bindWhenDisplayed(pidField.textProperty(), model.patientIdProperty());
        // Names are capped at 50 characters by the field type; the text is bound both ways to the
        // model.
        firstnameField = new LengthLimitedTextField(50);
        firstnameField.setId("FirstNameTextField");
        bindBidirectionalWhenDisplayed(firstnameField.textProperty(), model.firstnameProperty());
        lastnameField = new LengthLimitedTextField(50);
        lastnameField.setId("LastNameTextField");
        bindBidirectionalWhenDisplayed(lastnameField.textProperty(), model.lastnameProperty());
        genderBox = new EnumChoiceBox<>(EGender.class, true, null, null);
        genderBox.setId("GenderChoiceBox");
        bindBidirectionalWhenDisplayed(genderBox.valueProperty(), model.genderProperty());
        ethnicityBox = new EnumChoiceBox<>(EEthnicity.class, true, null, null);
        ethnicityBox.setId("EthnicityChoiceBox");
        bindBidirectionalWhenDisplayed(ethnicityBox.valueProperty(), model.ethnicityProperty());

        dateOfBirthField = new DateTextField(validationSupport, false);
        dateOfBirthField.setId("BirthdateTextField");
        bindWhenDisplayed(dateOfBirthField.dateFormatProperty(), SemaRegionalSettings.DATE_FORMAT);
        bindWhenDisplayed(patientEditable, createPatientEditableAnalyzeBinding());
        // Compares integer flag values; for example, a patient whose data-source flag is above the
        // SemaClient flag counts as protected.
        bindWhenDisplayed(
                datasourceProtected,
                model.patientDatasourceProperty().greaterThan(EDataSourceFlag.SemaClient.intValue()));

        // In analyzing mode a patient field can be changed only while patientEditable holds, and
        // then either the data source is unprotected or the field was empty at resume. For
        // example, a protected record with last name "Muster" keeps the name locked, while an
        // empty first name stays editable. Gender and ethnicity bind disable to the negation of
        // the same condition.
        if (analyzing) {
            bindWhenDisplayed(
                    firstnameField.editableProperty(),
                    patientEditable.and(datasourceProtected.not().or(firstnameEditable)));
            bindWhenDisplayed(
                    lastnameField.editableProperty(),
                    patientEditable.and(datasourceProtected.not().or(lastnameEditable)));
            bindWhenDisplayed(
                    genderBox.disableProperty(),
                    patientEditable.not().or(datasourceProtected.and(genderEditable.not())));
            bindWhenDisplayed(
                    ethnicityBox.disableProperty(),
                    patientEditable.not().or(datasourceProtected.and(ethnicityEditable.not())));
            bindWhenDisplayed(
                    dateOfBirthField.editableProperty(),
                    patientEditable.and(datasourceProtected.not().or(dateOfBirthEditable)));
        } else {
            // Outside analyzing mode names are never editable, and gender, ethnicity and birth
            // date depend only on whether they were empty at resume, without consulting the
            // model's editable binding.
            firstnameField.setEditable(false);
            lastnameField.setEditable(false);
            bindWhenDisplayed(genderBox.disableProperty(), genderEditable.not());
            bindWhenDisplayed(ethnicityBox.disableProperty(), ethnicityEditable.not());
            bindWhenDisplayed(dateOfBirthField.editableProperty(), dateOfBirthEditable);
        }
        // The age field is editable with the model and receives both the recording start time and
        // birth date, besides a two-way link to the model age.
        ageField = new RecordingAgeField();
        ageField.setId("AgeBox");
        bindWhenDisplayed(ageField.editableProperty(), model.editableBinding());
        bindBidirectionalWhenDisplayed(ageField.ageProperty(), model.ageProperty());
        bindWhenDisplayed(ageField.recordingStartTimeProperty(), model.recordingStartTimeProperty());
        bindWhenDisplayed(ageField.dateOfBirthProperty(), model.dateOfBirthProperty());

        dateOfBirthPane = new GridPane();
        dateOfBirthPane.getStyleClass().add("grid-pane");
        // Birth date and age share one cell of the main grid through this nested two-column pane
        // built from the constraints 40.0 and 60.0.
        dateOfBirthPane.getColumnConstraints().addAll(
                UIUtils.newColConstraint(40.0), UIUtils.newColConstraint(60.0));
        dateOfBirthPane.addRow(0, dateOfBirthField, ageField);
        // The converter uses the regional date format, so the text in the field and the model's
        // date move through the same format setting the field itself is bound to.
        bindBidirectionalWhenDisplayed(
                dateOfBirthField.textProperty(),
                model.dateOfBirthProperty(),
                new LocalDateConverter(SemaRegionalSettings.DATE_FORMAT, false, true));

        // The field's unit and the converter both read the regional height unit, so displayed text
        // and stored model value are converted with the same unit; the weight field below does the
        // same.
        heightField = new HeightTextField(validationSupport);
        heightField.setId("HeightTextField");
        bindWhenDisplayed(heightField.heightUnitProperty(), SemaRegionalSettings.HEIGHT_UNIT);
        bindWhenDisplayed(heightField.editableProperty(), model.editableBinding());
        bindBidirectionalWhenDisplayed(
                heightField.validatedTextProperty(),
                model.recordingHeightProperty(),
                new HeightConverter(SemaRegionalSettings.HEIGHT_UNIT));

        weightField = new WeightTextField(validationSupport);
        weightField.setId("WeightTextField");
        bindWhenDisplayed(weightField.weightUnitProperty(), SemaRegionalSettings.WEIGHT_UNIT);
        bindWhenDisplayed(weightField.editableProperty(), model.editableBinding());
        bindBidirectionalWhenDisplayed(
                weightField.validatedTextProperty(),
                model.recordingWeightProperty(),
                new WeightConverter(SemaRegionalSettings.WEIGHT_UNIT));

        bmiField = new TextField();
        bmiField.setEditable(false);
        bmiField.setId("BMITextField");
        // Shows an empty string while the BMI binding is null, otherwise one decimal place; a BMI
        // of 23.456 displays as "23.5".
        bindWhenDisplayed(
                bmiField.textProperty(),
                Bindings.when(model.recordingBMIBinding().isNull()).then("").otherwise(model.recordingBMIBinding().asString("%.1f")));

        pacemakerBox = new EnumChoiceBox<>(EPacemaker.class, true, null, null);
        pacemakerBox.setId("PacemakerChoiceBox");
        bindBidirectionalWhenDisplayed(pacemakerBox.valueProperty(), model.recordingPacemakerProperty());
        bindWhenDisplayed(pacemakerBox.disableProperty(), model.editableBinding().not());

        cardioVascularDiseaseBox = new EnumChoiceBox<>(ECardioVascularDisease.class, true, null, null);
        cardioVascularDiseaseBox.setId("CardioDiseaseChoiceBox");
        bindBidirectionalWhenDisplayed(cardioVascularDiseaseBox.valueProperty(), model.cardioVascularDiseaseProperty());
        bindWhenDisplayed(cardioVascularDiseaseBox.disableProperty(), model.editableBinding().not());
        bindWhenDisplayed(cardioVascularDiseaseBox.visibleProperty(), showSpiroFields.not());

        // This box and the asthma checkbox both write additionalDisease1; only one of them is
        // visible at a time because of showSpiroFields.
        otherDiseaseBox = new EnumChoiceBox<>(EAdditionalDisease.class, true, null, null);
        otherDiseaseBox.setId("OtherDiseaseChoiceBox");
        bindBidirectionalWhenDisplayed(otherDiseaseBox.valueProperty(), model.additionalDisease1Property());
        bindWhenDisplayed(otherDiseaseBox.disableProperty(), model.editableBinding().not());
        bindWhenDisplayed(otherDiseaseBox.visibleProperty(), showSpiroFields.not());

        consciousnessBox = new EnumChoiceBox<>(EConsciousness.class, true, null, null);
        consciousnessBox.setId("ConsciousnessChoiceBox");
        bindBidirectionalWhenDisplayed(consciousnessBox.valueProperty(), model.consciousnessProperty());
        bindWhenDisplayed(consciousnessBox.disableProperty(), model.editableBinding().not());
        bindWhenDisplayed(consciousnessBox.visibleProperty(), showSpiroFields.not());

        // The asthma and COPD checkboxes have no binding to the model; their state is synced only
        // through the listeners added in onResume.
        asthmaBox = new CheckBox();
        asthmaBox.setId("AsthmaCheckBox");
        bindWhenDisplayed(asthmaBox.disableProperty(), model.editableBinding().not());
        bindWhenDisplayed(asthmaBox.visibleProperty(), showSpiroFields);
        copdBox = new CheckBox();
        copdBox.setId("CopdCheckBox");
        bindWhenDisplayed(copdBox.disableProperty(), model.editableBinding().not());
        bindWhenDisplayed(copdBox.visibleProperty(), showSpiroFields);

        // Order fields are read-only and hidden, together with their labels, when no order id is
        // set.
        orderIdField = new TextField();
        orderIdField.setId("OrderIdTextField");
        orderIdField.setEditable(false);
        bindWhenDisplayed(orderIdField.visibleProperty(), model.orderIdProperty().isNotNull());
        bindWhenDisplayed(orderIdField.textProperty(), model.orderIdProperty());
        ordProviderField = new TextField();
        ordProviderField.setId("OrdProviderTextField");
        ordProviderField.setEditable(false);
        bindWhenDisplayed(ordProviderField.visibleProperty(), model.orderIdProperty().isNotNull());
        bindWhenDisplayed(ordProviderField.textProperty(), model.orderingProviderProperty());
        studyDescField = new TextField();
        studyDescField.setId("StudyDescTextField");
        studyDescField.setEditable(false);
        bindWhenDisplayed(studyDescField.visibleProperty(), model.orderIdProperty().isNotNull());
        bindWhenDisplayed(studyDescField.textProperty(), model.studyDescriptionProperty());
        // The protocol field cannot be edited by the user, yet it is bound both ways, so a model
        // change is shown and the field never writes back through typing.
        orderProtocolField = new TextField();
        orderProtocolField.setId("OrderProtocolTextField");
        orderProtocolField.setEditable(false);
        bindBidirectionalWhenDisplayed(orderProtocolField.textProperty(), model.orderProtocolProperty());
        roomField = new LengthLimitedTextField(50);
        roomField.setId("RoomTextField");
        bindBidirectionalWhenDisplayed(roomField.textProperty(), model.roomProperty());
        bindWhenDisplayed(roomField.editableProperty(), model.editableBinding());
        // The editor offers the predefined medications from settings as choices, and its own list
        // is content-bound both ways to the model's medication list.
        medicationEditor = new MedicationEditor();
        medicationEditor.setId("MedicationEditor");
        bindWhenDisplayed(medicationEditor.disableProperty(), model.editableBinding().not());
        bindContentWhenDisplayed(medicationEditor.selectableMedicationsProperty(), MedicationSettings.PREDEFINED_MEDICATIONS.getItemsProperty());
        bindContentBidirectionalWhenDisplayed(medicationEditor.getMedications(), model.getMedications());

        // Indication and remarks are wrapping text areas capped at 1024 characters and editable
        // only while the model is.
        indicationField = new LengthLimitedTextArea(1024);
        indicationField.setId("IndicationTextArea");
        indicationField.setWrapText(true);
        bindBidirectionalWhenDisplayed(indicationField.textProperty(), model.indicationProperty());
        bindWhenDisplayed(indicationField.editableProperty(), model.editableBinding());
        remarksField = new LengthLimitedTextArea(1024);
        remarksField.setId("RemarkTextArea");
        remarksField.setWrapText(true);
        bindBidirectionalWhenDisplayed(remarksField.textProperty(), model.recordingCommentProperty());
        bindWhenDisplayed(remarksField.editableProperty(), model.editableBinding());
    }

    /**
     * Replaces oldField with a control chosen from the current settings: nothing when the label is
     * blank, a length-limited text field when the setting has no predefined values, otherwise a
     * choice box offering those values. oldField must be a child of view, or indexOf yields -1 and
     * the insertion below throws. The label must already have grid indices, because they are
     * unboxed.
     */
    private Node createAndSetupGenericField(
            String id, Label label, Node oldField, StringListSettingsProperty value, StringProperty dataProperty,
            int fieldLength) {

        // remove old field
        int fieldIdx = view.getChildren().indexOf(oldField);
        // The index is read before removal so the new control takes the old one's position in the
        // child list.
        view.getChildren().remove(oldField);
        Node field;

        if (Strings.isBlank(label.getText())) {
            // no label -> no field
            field = new Region();
        } else if (value.isEmpty().get()) {
            // create and bind text field
            LengthLimitedTextField textField = new LengthLimitedTextField(fieldLength);
            textField.setId(id);
            // These bindings use plain bind calls rather than the base view's bindWhenDisplayed
            // helpers used elsewhere in this class.
            textField.editableProperty().bind(model.editableBinding());
            textField.textProperty().bindBidirectional(dataProperty);
            field = textField;
        } else {
            // create and bind choicebox
            ChoiceBox<String> choiceBox = new ChoiceBox<>();
            choiceBox.setId(id);
            choiceBox.disableProperty().bind(model.editableBinding().not());
            choiceBox.setItems(value.getItemsProperty());
            choiceBox.valueProperty().bindBidirectional(dataProperty);
            field = choiceBox;
        }
        // add new field
        view.getChildren().add(fieldIdx, field);
        // The field goes one column to the right of its label in the label's row, which matches
        // the column pairs built by getNodes.
        GridPane.setColumnIndex(field, GridPane.getColumnIndex(label) + 1);
        GridPane.setRowIndex(field, GridPane.getRowIndex(label));
        return field;
    }

    /**
     * The subclass initialize hook runs before any label or field exists, so it must not touch
     * them. The recording type then decides showSpiroFields: for example, Spirometry gives true
     * and any type outside the six listed gives false.
     */
    @Override
    protected final Region onCreate() {
        initialize();
        bindWhenDisplayed(
                showSpiroFields,
                model.recordingTypeProperty().isEqualTo(ERecordingType.Bodyplethysmography)
                        .or(model.recordingTypeProperty().isEqualTo(ERecordingType.Diffusion))
                        .or(model.recordingTypeProperty().isEqualTo(ERecordingType.PFTCombined))
                        .or(model.recordingTypeProperty().isEqualTo(ERecordingType.Provocation))
                        .or(model.recordingTypeProperty().isEqualTo(ERecordingType.Resistance))
                        .or(model.recordingTypeProperty().isEqualTo(ERecordingType.Spirometry)));
        createLabels();
        createInputFields();

        // create content
        view = new GridPane();
        view.getColumnConstraints().addAll(getColumnConstraints());
        view.getStyleClass().add("recording-details-view");
        // A read-only view shows the data without letting them be edited.
        bindWhenDisplayed(view.disableProperty(), readOnlyProperty());

        // add content
        List<List<Node>> nodes = getNodes();
        // Each inner list becomes one grid column and its position becomes the row. With the
        // default getNodes, column 0 holds 17 nodes, column 2 a single separator, and columns 3
        // and 4 eleven nodes each.
        for (int columnIdx = 0; columnIdx < nodes.size(); columnIdx++) {
            List<Node> columnNodes = nodes.get(columnIdx);
            view.addColumn(columnIdx, columnNodes.toArray(new Node[columnNodes.size()]));
        }
        // add asthma/copd labels/fields
        view.add(asthmaLabel, GridPane.getColumnIndex(cardioVascularDiseaseLabel), GridPane.getRowIndex(cardioVascularDiseaseLabel));
        view.add(asthmaBox, GridPane.getColumnIndex(cardioVascularDiseaseBox), GridPane.getRowIndex(cardioVascularDiseaseBox));
        view.add(copdLabel, GridPane.getColumnIndex(additionalDisease1Label), GridPane.getRowIndex(additionalDisease1Label));
        view.add(copdBox, GridPane.getColumnIndex(otherDiseaseBox), GridPane.getRowIndex(otherDiseaseBox));

        // filler region is only needed to create rows - no need anymore
        view.getChildren().removeIf(child -> child.getClass() == FillerRegion.class);

        // adjust layout
        GridPane.setRowSpan(indicationField, 2);
        GridPane.setRowSpan(remarksField, 2);

        // Content scrolls only vertically: fit-to-width with no horizontal bar means narrow
        // windows shrink the grid rather than scroll it sideways.
        ScrollPane pane = new ScrollPane(view);
        pane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        pane.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
        pane.setFitToHeight(true);
        pane.setFitToWidth(true);
        return pane;
    }

    /**
     * Called first in onCreate, before showSpiroFields is bound and before any node of this view
     * is created.
     */
    protected abstract void initialize();

    /**
     * Five columns, matching the five lists from getNodes: label, growing field, separator, label,
     * growing field. An override of either method must keep the two in step.
     */
    protected List<ColumnConstraints> getColumnConstraints() {
        return Arrays.asList(
                UIUtils.newColConstraint(Priority.NEVER),
                UIUtils.newColConstraint(Priority.ALWAYS),
                UIUtils.newColConstraint(Priority.NEVER),
                UIUtils.newColConstraint(Priority.NEVER),
                UIUtils.newColConstraint(Priority.ALWAYS));
    }

    /**
     * Subclasses may override this to rearrange the form, but the generic fields and the disease
     * labels and boxes must stay in the grid, because onCreate and onResume look up their
     * positions. Each column is wrapped in an ArrayList so an override can add or remove entries.
     */
    protected List<List<Node>> getNodes() {
        List<List<Node>> nodes = new ArrayList<>();
        // Region is named as the element type because this column mixes Labels and a Separator,
        // and the first column's list needs one common type.
        nodes.add(new ArrayList<>(
                Arrays.<Region>asList(
                        pidLabel,
                        firstnameLabel,
                        lastnameLabel,
                        genderLabel,
                        ethnicityLabel,
                        dateOfBirthLabel,
                        heightLabel,
                        weightLabel,
                        bmiLabel,
                        pacemakerLabel,
                        new Separator(Separator.VERTICAL),
                        cardioVascularDiseaseLabel,
                        additionalDisease1Label,
                        consciousnessLabel,
                        generic1Label,
                        generic2Label,
                        generic3Label)));
        nodes.add(new ArrayList<>(
                Arrays.asList(
                        pidField,
                        firstnameField,
                        lastnameField,
                        genderBox,
                        ethnicityBox,
                        dateOfBirthPane,
                        heightField,
                        weightField,
                        bmiField,
                        pacemakerBox,
                        new FillerRegion(),
                        cardioVascularDiseaseBox,
                        otherDiseaseBox,
                        consciousnessBox,
                        generic1Field,
                        generic2Field,
                        generic3Field)));
        nodes.add(new ArrayList<>(
                Arrays.asList(
                        new Separator(Separator.HORIZONTAL)
                )
        ));
        // The two fillers in rows 3 and 4 leave empty rows between the study description and the
        // order protocol; the filler after the indication row is the row the text areas span into.
        nodes.add(new ArrayList<>(
                Arrays.asList(
                        orderIdLabel,
                        ordProviderLabel,
                        studyDescLabel,
                        new FillerRegion(),
                        new FillerRegion(),
                        orderProtocolLabel,
                        roomLabel,
                        medicationLabel,
                        indicationLabel,
                        new FillerRegion(),
                        remarksLabel
                )
        ));
        nodes.add(new ArrayList<>(
                Arrays.asList(orderIdField,
                        ordProviderField,
                        studyDescField,
                        new FillerRegion(),
                        new FillerRegion(),
                        orderProtocolField,
                        roomField,
                        medicationEditor,
                        indicationField,
                        new FillerRegion(),
                        remarksField)));
        return nodes;
    }

    /**
     * The edit flags are a snapshot taken here. For example, a blank last name makes
     * lastnameEditable true, and it stays true while the user types "Muster" until the next
     * resume, when it becomes false. Listeners are attached before updateDiseaseBoxes, so setting
     * the checkboxes there runs the update methods; the traced cases only write back values
     * already in the model.
     */
    @Override
    public void onResume() { // NOSONAR
        super.onResume();
        // deactivate edit of names if they are set
        lastnameEditable.set(Strings.isBlank(model.lastnameProperty().get()));
        firstnameEditable.set(Strings.isBlank(model.firstnameProperty().get()));
        dateOfBirthEditable.set(model.dateOfBirthProperty().get() == null);
        genderEditable.set(model.genderProperty().get() == EGender.Undefined);
        ethnicityEditable.set(model.ethnicityProperty().get() == EEthnicity.Undefined);
        dateOfBirthField.validatedValueProperty().addListener(dobFieldTextListener);
        asthmaBox.selectedProperty().addListener(asthmaBoxListener);
        copdBox.selectedProperty().addListener(copdBoxListener);
        model.additionalDisease1Property().addListener(disease1Listener);
        model.additionalDisease2Property().addListener(disease2Listener);

        // The custom fields are rebuilt on every resume so that label and predefined-value changes
        // made in settings since the last visit take effect; each input is limited to 64
        // characters.
        generic1Field = createAndSetupGenericField("Generic1Field", generic1Label, generic1Field, CustomFieldsSettings.FIELD1_VALUE, model.genericData1Property(), 64);
        generic2Field = createAndSetupGenericField("Generic2Field", generic2Label, generic2Field, CustomFieldsSettings.FIELD2_VALUE, model.genericData2Property(), 64);
        generic3Field = createAndSetupGenericField("Generic3Field", generic3Label, generic3Field, CustomFieldsSettings.FIELD3_VALUE, model.genericData3Property(), 64);
        updateDiseaseBoxes();
    }

    /**
     * Removes the listeners added in onResume and undoes several two-way and content bindings
     * before the base class pauses.
     */
    @Override
    public void onPause() {
        dateOfBirthField.textProperty().unbindBidirectional(model.dateOfBirthProperty());
        dateOfBirthField.validatedValueProperty().removeListener(dobFieldTextListener);
        heightField.validatedTextProperty().unbindBidirectional(model.recordingHeightProperty());
        weightField.validatedTextProperty().unbindBidirectional(model.recordingWeightProperty());
        ageField.ageProperty().unbindBidirectional(model.ageProperty());
        ageField.dateOfBirthProperty().unbind();
        ageField.recordingStartTimeProperty().unbind();
        // Reset runs after the age link to the model is removed, so any change it makes to the
        // field's age no longer reaches the model.
        ageField.reset();
        asthmaBox.selectedProperty().removeListener(asthmaBoxListener);
        copdBox.selectedProperty().removeListener(copdBoxListener);
        model.additionalDisease1Property().removeListener(disease1Listener);
        model.additionalDisease2Property().removeListener(disease2Listener);
        Bindings.unbindContent(medicationEditor.selectableMedicationsProperty(), MedicationSettings.PREDEFINED_MEDICATIONS.getItemsProperty());
        Bindings.unbindContentBidirectional(model.getMedications(), medicationEditor.getMedications());
        super.onPause();
    }

    private void updateHeightLabel(EHeight heightSetting) {
        // The unit's translated name is passed as an argument into the translated label text.
        heightLabel.setText(I18N.translate(AbstractRecordingDetailView.class, "AbstractRecordingDetailView.Height.Text", EnumTranslator.translate(heightSetting)));
    }

    private void updateWeightLabel(EWeight weightSetting) {
        weightLabel.setText(I18N.translate(AbstractRecordingDetailView.class, "AbstractRecordingDetailView.Weight.Text", EnumTranslator.translate(weightSetting)));
    }

    /**
     * With networking enabled the patient is editable only while the model is editable and the
     * server is reachable; both properties are listed as dependencies so the binding recomputes
     * when either changes. Without networking it simply follows the model's editable binding.
     */
    private BooleanExpression createPatientEditableAnalyzeBinding() {
        if (BootstrapSettingsProvider.NETWORK.get()) {
            return Bindings.createBooleanBinding(
                    () -> model.editableBinding().get() & !ServiceLookup.lookup(ObservableServerConnectionState.class).serverUnavailableProperty().get(),
                    model.editableBinding(), ServiceLookup.lookup(ObservableServerConnectionState.class).serverUnavailableProperty()
            );
        } else {
            return Bindings.createBooleanBinding(
                    () -> model.editableBinding().get(),
                    model.editableBinding()
            );
        }
    }

    /**
     * The asthma checkbox owns slot 1 unless slot 2 already holds Asthma. Checking sets slot 1 to
     * Asthma over any other value; unchecking clears slot 1 only when it holds Asthma, so a
     * different disease there stays untouched.
     */
    private void updateAdditionalDisease1() {
        boolean selected = asthmaBox.isSelected();
        if (model.additionalDisease2Property().get() != EAdditionalDisease.Asthma) {
            if (selected) {
                model.additionalDisease1Property().set(EAdditionalDisease.Asthma);
            } else if (model.additionalDisease1Property().get() == EAdditionalDisease.Asthma) {
                model.additionalDisease1Property().set(EAdditionalDisease.Undefined);
            }
        }
    }

    /**
     * The COPD checkbox owns slot 2 entirely: checked gives COPD, unchecked gives Undefined
     * whatever slot 2 held, unless slot 1 already holds COPD, in which case nothing changes.
     */
    private void updateAdditionalDisease2() {
        boolean selected = copdBox.isSelected();
        if (model.additionalDisease1Property().get() != EAdditionalDisease.COPD) {
            model.additionalDisease2Property().set(selected ? EAdditionalDisease.COPD : EAdditionalDisease.Undefined);
        }
    }

    /**
     * A checkbox is checked when either slot holds its disease; for example, slot 1 Undefined and
     * slot 2 COPD checks COPD only.
     */
    private void updateDiseaseBoxes() {
        EAdditionalDisease disease1 = model.additionalDisease1Property().get();
        EAdditionalDisease disease2 = model.additionalDisease2Property().get();
        asthmaBox.setSelected(disease1 == EAdditionalDisease.Asthma || disease2 == EAdditionalDisease.Asthma);
        copdBox.setSelected(disease1 == EAdditionalDisease.COPD || disease2 == EAdditionalDisease.COPD);
    }

    /*
     === inner classes ===
     */
    private static class Separator extends Pane {
        /**
         * The values are CSS style class names applied to the empty pane; its look comes from the
         * stylesheet.
         */
        private static final String HORIZONTAL = "horizontal-separator";
        private static final String VERTICAL = "vertical-separator";

        private Separator(String cssname) {
            getStyleClass().add(cssname);
        }
    }

    /**
     * Marker type for row placeholders; onCreate removes instances by exact class after the grid
     * is laid out.
     */
    private static class FillerRegion extends Region {
    }
}
