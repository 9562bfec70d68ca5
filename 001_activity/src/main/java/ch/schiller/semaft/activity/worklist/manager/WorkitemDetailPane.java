/*
 * Shows and edits one work item together with its visit, as a JavaFX grid of labelled fields over
 * one model object that is at once work item, visit and patient. The constructor creates every
 * control, registers its two-way binding to the model with the lifecycle helper, and lays the
 * controls out in one of two column sets. The new-work-item set has a visit picker and a new-visit
 * button. The existing-item set has patient, order and study fields. onResume refreshes
 * editability, rebuilds the three custom fields from settings, loads the start date and time and
 * attaches the listeners that write them back. onPause detaches those listeners and the
 * custom-field bindings, so the two calls must come in pairs.
 */
package ch.schiller.semaft.activity.worklist.manager;

import ch.schiller.commons.I18N;
import ch.schiller.commons.Strings;
import ch.schiller.ecg.pdms.model.EDataSourceFlag;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.EWorkItemPriority;
import ch.schiller.ecg.pdms.model.EWorkItemState;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.fx.components.LengthLimitedTextField;
import ch.schiller.fx.components.cellrenderer.VisitDropDownRenderer;
import ch.schiller.fx.components.combobox.EnumChoiceBox;
import ch.schiller.fx.components.converter.LocalDateConverter;
import ch.schiller.fx.components.converter.VisitIdConverter;
import ch.schiller.fx.components.converter.ZonedAsLocalDateConverter;
import ch.schiller.fx.components.datetime.TimePicker;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.recording.model.IPatientModel;
import ch.schiller.recording.model.IVisitModel;
import ch.schiller.recording.model.IWorkitemModel;
import ch.schiller.semaft.settings.general.CustomFieldsSettings;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.services.settings.StringListSettingsProperty;
import ch.schiller.ui.UIUtils;
import ch.schiller.ui.workflow.ILifecycleComponent;
import ch.schiller.ui.workflow.lifecyclehelper.LifecycleComponentHelper;
import ch.schiller.utils.DomainModelHelpers;

import impl.org.controlsfx.tools.PrefixSelectionCustomizer;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

import org.controlsfx.validation.ValidationSupport;

/**
 * The model type must provide work item, visit and patient properties, because fields of all three
 * kinds are bound to the same instance.
 */
public final class WorkitemDetailPane<T extends IWorkitemModel & IVisitModel & IPatientModel> extends GridPane
		implements ILifecycleComponent {


	/**
	 * Number of rows the visit drop-down shows at once before it scrolls.
	 */
	private static final int VISIT_DROPDOWN_VISIT_COUNT = 5;

	/**
	 * Work item states in which the work item fields can be edited; onResume checks the model
	 * state against this set.
	 */
	private static final Set<EWorkItemState> EDITABLE_STATES =
			EnumSet.of(EWorkItemState.Off, EWorkItemState.ToRecord);


	/**
	 * Visits offered in the combo box. Callers fill this list through getVisits, and the new-visit
	 * button and the selection listener add and remove unsaved entries here.
	 */
	private final ObservableList<Visit> visits = FXCollections.observableArrayList();
	/**
	 * Sorted view over visits using the descending visit comparator; it follows every change to
	 * visits and serves as the combo box's item list.
	 */
	private final SortedList<Visit> sortedVisits =
			new SortedList<>(visits, new DomainModelHelpers.VisitComparatorDesc());
	private final LifecycleComponentHelper lifecycleHelper = new LifecycleComponentHelper();
	/**
	 * Bound through the lifecycle helper to whether the model holds no visit UUID; gates editing
	 * of the visit id, location and referring physician fields.
	 */
	private final BooleanProperty visitEditable = new SimpleBooleanProperty();
	/**
	 * Set on each resume from the model state; drives editability of the work item fields and the
	 * custom fields.
	 */
	private final BooleanProperty workitemEditable = new SimpleBooleanProperty();
	/**
	 * Both listeners are attached in onResume and removed in onPause. Each rebuilds the whole
	 * start time from both pickers, so a change in either picker writes the combined value.
	 */
	private final ChangeListener<LocalDate> startDateListener;
	private final ChangeListener<LocalTime> startTimeListener;
	private final T dataModel;

	private Label patientIdLabel;
	private Label visitsLabel;
	private Label visitIdLabel;
	private Label admittedLabel;
	private Label locationLabel;
	private Label refPhysicianLabel;
	private Button newVisitButton;
	private Label startTimeLabel;
	private Label recordingTypeLabel;
	private Label priorityLabel;
	private Label deviceIdLabel;
	private Label orderIdLabel;
	private Label studyIdLabel;
	private Label studyDescriptionLabel;
	private Label medicineLabel;
	private Label diagnosisLabel;
	private Label indicationLabel;
	private Label remarkLabel;
	private Label orderingProviderLabel;
	private Label orderProtocolLabel;
	private Label generic1Label;
	private Label generic2Label;
	private Label generic3Label;
	private TextField patientIdField;
	private ComboBox<Visit> visitsBox;
	private TextField visitIdField;
	private TextField admittedField;
	private TextField locationField;
	private TextField refPhysicianField;
	private DatePicker startDatePicker;
	private TimePicker startTimePicker;
	private EnumChoiceBox<ERecordingType> recordingTypeBox;
	private EnumChoiceBox<EWorkItemPriority> priorityBox;
	private TextField deviceIdField;
	private TextField orderIdField;
	private TextField studyIdField;
	private TextField studyDescriptionField;
	private TextField medicineField;
	private TextField diagnosisField;
	private TextField indicationField;
	private TextField remarkField;
	private TextField orderingProviderField;
	private TextField orderProtocolField;
	/**
	 * Custom fields start as empty placeholders so the layout has a cell for them. onResume swaps
	 * each one for a text field, choice box or placeholder and stores the new node here, so
	 * onPause can unbind it.
	 */
	private Node generic1Field = new Region();
	private Node generic2Field = new Region();
	private Node generic3Field = new Region();


	public WorkitemDetailPane (final T dataModel, final boolean newWorkitem) {
		this.dataModel = dataModel;

		// Change listeners for the start date-time apply changes directly to the data model
		startTimeListener = (observable, oldTime, newTime) -> dataModel.startTimeProperty().set(getStartTime());
		startDateListener = (observable, oldDate, newDate) -> dataModel.startTimeProperty().set(getStartTime());

		// Visit fields become editable only while the model holds no visit UUID.
		lifecycleHelper.bindOnResume(
				visitEditable,
				dataModel.visitUUIDProperty().isNull());

		getStyleClass().add("workitem-detail-pane");

		// The labels and fields must exist before the column lists below are built from them.
		createLabels();
		createVisitFields();
		createWorkitemFields();

		// Date and time pickers share one grid cell and grow equally to fill it.
		final HBox startTimeBox = new HBox(startDatePicker, startTimePicker);
		startTimeBox.getStyleClass().add("start-time-box");
		HBox.setHgrow(startDatePicker, Priority.ALWAYS);
		HBox.setHgrow(startTimePicker, Priority.ALWAYS);

		// The label and field lists are aligned row by row. The extra Region entries leave a blank
		// row between the visit fields and the work item fields.
		final List<Node> column1Labels = new ArrayList<>(Arrays.asList(
				visitIdLabel, admittedLabel, locationLabel, refPhysicianLabel, new Region(),
				startTimeLabel, recordingTypeLabel, priorityLabel, deviceIdLabel));

		final List<Node> column1Nodes = new ArrayList<>(Arrays.asList(
				visitIdField, admittedField, locationField, refPhysicianField, new Region(),
				startTimeBox, recordingTypeBox, priorityBox, deviceIdField));

		final List<Node> column2Labels = new ArrayList<>(Arrays.asList(
				medicineLabel, diagnosisLabel, indicationLabel, remarkLabel, orderingProviderLabel,
				orderProtocolLabel, generic1Label, generic2Label, generic3Label));

		final List<Node> column2Nodes = new ArrayList<>(Arrays.asList(
				medicineField, diagnosisField, indicationField, remarkField, orderingProviderField,
				orderProtocolField, generic1Field, generic2Field, generic3Field));

		// New work item: columns 0 and 1 get 10 rows, starting with the visit picker. The
		// new-visit button sits in column 2 at row 0, beside the picker. The separator is in
		// column 3, and the second pair takes columns 4 and 5.
		if (newWorkitem) {
			column1Labels.add(0, visitsLabel);
			column1Nodes.add(0, visitsBox);

			addColumn(0, Priority.NEVER, column1Labels);
			addColumn(1, Priority.ALWAYS, column1Nodes);
			addColumn(2, Priority.NEVER, Arrays.<Node> asList(newVisitButton));
			addColumn(3, Priority.NEVER, Arrays.<Node> asList(new Separator()));
			addColumn(4, Priority.NEVER, column2Labels);
			addColumn(5, Priority.ALWAYS, column2Nodes);
		} else {
			// Existing work item: patient id goes on top and order id at the bottom of the first
			// pair. Study id and description go on top of the second pair, giving 11 rows on each
			// side. The second pair takes columns 3 and 4.
			column1Labels.add(0, patientIdLabel);
			column1Nodes.add(0, patientIdField);

			column1Labels.add(orderIdLabel);
			column1Nodes.add(orderIdField);
			column2Labels.add(0, studyIdLabel);
			column2Nodes.add(0, studyIdField);
			column2Labels.add(1, studyDescriptionLabel);
			column2Nodes.add(1, studyDescriptionField);

			addColumn(0, Priority.NEVER, column1Labels);
			addColumn(1, Priority.ALWAYS, column1Nodes);
			addColumn(2, Priority.NEVER, Arrays.<Node> asList(new Separator()));
			addColumn(3, Priority.NEVER, column2Labels);
			addColumn(4, Priority.ALWAYS, column2Nodes);
		}
	}


	// lifecycle management

	@Override
	public void onStart () {
		lifecycleHelper.notifyStart();
	}

	@Override
	public void onRestart (final boolean reset) {
		lifecycleHelper.notifyRestart(reset);
	}

	@Override
	public void onResume () {
		lifecycleHelper.notifyResume();

		// Editability is read once per resume, so a later state change in the model reaches the
		// fields only at the next resume.
		workitemEditable.set(EDITABLE_STATES.contains(dataModel.stateProperty().get()));

		// An empty label text hides the label, and createAndSetupGenericField then puts a
		// placeholder in place of its field.
		generic1Label.setText(CustomFieldsSettings.FIELD1_LABEL.get());
		generic2Label.setText(CustomFieldsSettings.FIELD2_LABEL.get());
		generic3Label.setText(CustomFieldsSettings.FIELD3_LABEL.get());
		// Each call replaces the previous node and binds the new one to the model. The returned
		// node is stored so onPause can unbind it.
		generic1Field = createAndSetupGenericField(
				"Generic1Field", generic1Label, generic1Field,
				CustomFieldsSettings.FIELD1_VALUE, dataModel.genericData1Property(), 64);

		generic2Field = createAndSetupGenericField(
				"Generic2Field", generic2Label, generic2Field,
				CustomFieldsSettings.FIELD2_VALUE, dataModel.genericData2Property(), 64);

		generic3Field = createAndSetupGenericField(
				"Generic3Field", generic3Label, generic3Field,
				CustomFieldsSettings.FIELD3_VALUE, dataModel.genericData3Property(), 64);

		// Convert start time to the system default time zone.
		final ZonedDateTime modelStartTime = dataModel.startTimeProperty().get();
		// Converting to the system zone makes the pickers show local wall time. For example, 12:00
		// UTC in a zone one hour ahead shows as 13:00, and getStartTime writes it back in that
		// same zone.
		final ZonedDateTime startTime = modelStartTime == null ? null
				: modelStartTime.withZoneSameInstant(ZoneId.systemDefault());

		// Clearing first makes the next set register as a change on the picker, even when the date
		// equals the previous value.
		startDatePicker.setValue(null);
		startDatePicker.setValue(startTime == null ? null : startTime.toLocalDate());
		// Only state Off allows editing the start date, and through its bound disable property the
		// start time. This is narrower than the other work item fields.
		startDatePicker.setDisable(dataModel.stateProperty().get() != EWorkItemState.Off);
		startDatePicker.setPromptText(SemaRegionalSettings.DATE_FORMAT.get().getRepresentationLayout());
		// The listeners are attached only after the pickers are loaded. If they were attached
		// earlier, loading would write the zone-converted time back into the model.
		startDatePicker.valueProperty().addListener(startDateListener);

		startTimePicker.validatedValueProperty().set(null);
		startTimePicker.validatedValueProperty().set(startTime == null ? null : startTime.toLocalTime());
		startTimePicker.timeFormatProperty().set(SemaRegionalSettings.TIME_FORMAT.get());
		// Adding the same listener again would register it twice, so every resume needs a matching
		// pause before the next one.
		startTimePicker.validatedValueProperty().addListener(startTimeListener);
	}

	@Override
	public void onPause () {
		lifecycleHelper.notifyPause();

		// Detached here, so picker changes made while paused, including the reload on the next
		// resume, do not reach the model.
		startDatePicker.valueProperty().removeListener(startDateListener);
		startTimePicker.validatedValueProperty().removeListener(startTimeListener);

		// A placeholder Region has no binding, so only text fields and choice boxes are unbound.
		// Each is unbound from the model property it was bound to in createAndSetupGenericField.
		if (generic1Field instanceof TextField) {
			((TextField) generic1Field).textProperty().unbindBidirectional(dataModel.genericData1Property());
		} else if (generic1Field instanceof ChoiceBox) {
			@SuppressWarnings("unchecked")
			final ChoiceBox<String> choiceBox = (ChoiceBox<String>) generic1Field;
			choiceBox.valueProperty().unbindBidirectional(dataModel.genericData1Property());
		}

		if (generic2Field instanceof TextField) {
			((TextField) generic2Field).textProperty().unbindBidirectional(dataModel.genericData2Property());
		} else if (generic2Field instanceof ChoiceBox) {
			@SuppressWarnings("unchecked")
			final ChoiceBox<String> choiceBox = (ChoiceBox<String>) generic2Field;
			choiceBox.valueProperty().unbindBidirectional(dataModel.genericData2Property());
		}

		if (generic3Field instanceof TextField) {
			((TextField) generic3Field).textProperty().unbindBidirectional(dataModel.genericData3Property());
		} else if (generic3Field instanceof ChoiceBox) {
			@SuppressWarnings("unchecked")
			final ChoiceBox<String> choiceBox = (ChoiceBox<String>) generic3Field;
			choiceBox.valueProperty().unbindBidirectional(dataModel.genericData3Property());
		}
	}

	@Override
	public boolean onStop () {
		// The helper's result is passed through unchanged.
		return lifecycleHelper.notifyStop();
	}

	@Override
	public void onDestroy () {
		lifecycleHelper.notifyDestroy();
	}


	// API

	public ObservableList<Visit> getVisits () {
		// Returns the live list, not a copy; changes made by callers appear in the combo box
		// through the sorted view.
		return visits;
	}

	public SortedList<Visit> getSortedVisits () {
		return sortedVisits;
	}

	public ObjectProperty<Visit> selectedVisitProperty () {
		// Setting a value here fires the same listener as a user selection, which fills the model
		// from the visit.
		return visitsBox.valueProperty();
	}


	// private helper methods

	private void addColumn (final int colIdx, final Priority growPriority, final List<Node> children) {
		// GridPane.addColumn places the nodes in rows 0 to n-1 of the column. The constraint is
		// inserted at the column index, which works as an append because the constructor adds
		// columns in ascending order starting at 0.
		addColumn(colIdx, children.toArray(new Node[children.size()]));
		getColumnConstraints().add(colIdx, UIUtils.newColConstraint(growPriority));
	}

	private void createLabels () {
		patientIdLabel = new Label(I18N.translate(WorkitemDetailPane.class, "WorkitemDetailPane.PatientId.Text"));
		visitsLabel = new Label(I18N.translate(WorkitemDetailPane.class, "WorkitemDetailPane.Visits.Text"));
		visitIdLabel = new Label(I18N.translate(WorkitemDetailPane.class, "WorkitemDetailPane.VisitId.Text"));
		admittedLabel = new Label(I18N.translate(WorkitemDetailPane.class, "WorkitemDetailPane.Admitted.Text"));
		locationLabel = new Label(I18N.translate(WorkitemDetailPane.class, "WorkitemDetailPane.Location.Text"));
		refPhysicianLabel = new Label(I18N.translate(WorkitemDetailPane.class, "WorkitemDetailPane.ReferringPhysician.Text"));

		startTimeLabel = new Label(I18N.translate(WorkitemDetailPane.class, "WorkitemDetailPane.StartTime.Text"));
		recordingTypeLabel = new Label(I18N.translate(WorkitemDetailPane.class, "WorkitemDetailPane.RecordingType.Text"));
		priorityLabel = new Label(I18N.translate(WorkitemDetailPane.class, "WorkitemDetailPane.Priority.Text"));
		deviceIdLabel = new Label(I18N.translate(WorkitemDetailPane.class, "WorkitemDetailPane.DeviceId.Text"));
		orderIdLabel = new Label(I18N.translate(WorkitemDetailPane.class, "WorkitemDetailPane.OrderId.Text"));
		studyIdLabel = new Label(I18N.translate(WorkitemDetailPane.class, "WorkitemDetailPane.StudyId.Text"));
		studyDescriptionLabel = new Label(I18N.translate(WorkitemDetailPane.class, "WorkitemDetailPane.StudyDescription.Text"));

		medicineLabel = new Label(I18N.translate(WorkitemDetailPane.class, "WorkitemDetailPane.Medicine.Text"));
		diagnosisLabel = new Label(I18N.translate(WorkitemDetailPane.class, "WorkitemDetailPane.Diagnosis.Text"));
		indicationLabel = new Label(I18N.translate(WorkitemDetailPane.class, "WorkitemDetailPane.Indication.Text"));
		remarkLabel = new Label(I18N.translate(WorkitemDetailPane.class, "WorkitemDetailPane.Remark.Text"));
		orderingProviderLabel = new Label(I18N.translate(WorkitemDetailPane.class, "WorkitemDetailPane.OrderingProvider.Text"));
		orderProtocolLabel = new Label(I18N.translate(WorkitemDetailPane.class, "WorkitemDetailPane.OrderProtocol.Text"));

		generic1Label = new Label();
		// The label is hidden when its text is empty, and unmanaged while hidden, so it takes no
		// space in the grid.
		generic1Label.visibleProperty().bind(generic1Label.textProperty().isNotEmpty());
		generic1Label.managedProperty().bind(generic1Label.visibleProperty());

		generic2Label = new Label();
		generic2Label.visibleProperty().bind(generic2Label.textProperty().isNotEmpty());
		generic2Label.managedProperty().bind(generic2Label.visibleProperty());

		generic3Label = new Label();
		generic3Label.visibleProperty().bind(generic3Label.textProperty().isNotEmpty());
		generic3Label.managedProperty().bind(generic3Label.visibleProperty());
	}

	private void createVisitFields () {
		// Read-only; it shows the model's patient id through a two-way binding registered with the
		// helper.
		patientIdField = new LengthLimitedTextField(50);
		patientIdField.setId("PatientIdField");
		patientIdField.setEditable(false);
		lifecycleHelper.bindBidirectionalOnResume(
				patientIdField.textProperty(),
				dataModel.patientIdProperty());

		visitsBox = new ComboBox<>(sortedVisits);
		visitsBox.setId("VisitsComboBox");
		visitsBox.setVisibleRowCount(VISIT_DROPDOWN_VISIT_COUNT);
		visitsBox.setCellFactory(new VisitDropDownRenderer(SemaRegionalSettings.DATE_FORMAT, SemaRegionalSettings
				.TIME_FORMAT));
		visitsBox.setConverter(new VisitIdConverter());
		visitsBox.disableProperty().bind(Bindings.createBooleanBinding(() -> visitsBox.getItems().size() < 2, visitsBox.itemsProperty()));
		visitsBox.valueProperty().addListener((observable, oldVisit, newVisit) -> {
			// Leaving an unsaved visit (null id) removes it from the list and re-enables the
			// new-visit button. This keeps a single unsaved visit at a time.
			if (oldVisit != null && oldVisit.getId() == null) {
				visits.remove(oldVisit);
				newVisitButton.setDisable(false);
			}
			// Choosing an unsaved visit disables the button, and any chosen visit copies its data
			// into the model.
			if (newVisit != null) {
				newVisitButton.setDisable(newVisit.getId() == null);
				dataModel.fillModelWithVisitData(newVisit);
			}
		});
		// Disabled while the visit list is empty.
		visitsBox.disableProperty().bind(Bindings.isEmpty(visits));
		// Lets the user select an entry by typing its prefix, through the ControlsFX customizer.
		PrefixSelectionCustomizer.customize(visitsBox);

		visitIdField = new LengthLimitedTextField(50);
		visitIdField.setId("VisitIdField");
		visitIdField.editableProperty().bind(visitEditable);
		lifecycleHelper.bindBidirectionalOnResume(
				visitIdField.textProperty(),
				dataModel.visitIdProperty());

		// The formatter converts between the field text and the model's visit start ZonedDateTime,
		// shown as a local date in the regional date format.
		final TextFormatter<ZonedDateTime> admittedFormatter = new TextFormatter<>(
				new ZonedAsLocalDateConverter(SemaRegionalSettings.DATE_FORMAT));
		admittedField = new TextField();
		admittedField.setId("AdmittedField");
		admittedField.setTextFormatter(admittedFormatter);
		admittedField.setEditable(false);
		lifecycleHelper.bindBidirectionalOnResume(
				admittedFormatter.valueProperty(),
				dataModel.visitStartTimeProperty());

		locationField = new LengthLimitedTextField(255);
		locationField.setId("LocationTextField");
		locationField.editableProperty().bind(visitEditable);
		lifecycleHelper.bindBidirectionalOnResume(
				locationField.textProperty(),
				dataModel.locationProperty());

		refPhysicianField = new LengthLimitedTextField(50);
		refPhysicianField.setId("RefPhysicianTextField");
		refPhysicianField.editableProperty().bind(visitEditable);
		lifecycleHelper.bindBidirectionalOnResume(
				refPhysicianField.textProperty(),
				dataModel.referringPhysicianProperty());

		newVisitButton = new Button(null, ESchillerIcon.PLUS.createIconLabel());
		newVisitButton.setId("NewVisitButton");
		// Adds an unsaved visit with a null id and the SemaClient source flag, then selects it.
		// The selection listener disables this button and fills the model. Focus then moves to the
		// visit id field for entry.
		newVisitButton.setOnAction(event -> {
			final Visit newVisit = new Visit();
			newVisit.setId(null);
			newVisit.setDataSourceFlag(EDataSourceFlag.SemaClient.intValue());
			visits.add(newVisit);

			visitsBox.setValue(newVisit);
			visitIdField.requestFocus();
		});
	}

	private void createWorkitemFields () {
		startDatePicker = new DatePicker();
		startDatePicker.getEditor().setId("FromDatePicker");
		startDatePicker.setConverter(new LocalDateConverter(SemaRegionalSettings.DATE_FORMAT, true, true));

		startTimePicker = new TimePicker(new ValidationSupport());
		startTimePicker.setId("FromTimePicker");
		// The time picker follows the disabled state that onResume sets on the date picker.
		startTimePicker.disableProperty().bind(startDatePicker.disableProperty());

		recordingTypeBox = new EnumChoiceBox<>(ERecordingType.class, false, null, ERecordingType.Unknown);
		recordingTypeBox.setId("RecordingTypeBox");
		// Choice boxes have no editable flag, so they are disabled instead while the work item is
		// not editable.
		recordingTypeBox.disableProperty().bind(workitemEditable.not());
		lifecycleHelper.bindBidirectionalOnResume(
				recordingTypeBox.valueProperty(),
				dataModel.recordingTypeProperty());

		priorityBox = new EnumChoiceBox<>(EWorkItemPriority.class, false, null, EWorkItemPriority.UNDEFINED);
		priorityBox.setId("PriorityBox");
		priorityBox.disableProperty().bind(workitemEditable.not());
		lifecycleHelper.bindBidirectionalOnResume(
				priorityBox.valueProperty(),
				dataModel.priorityProperty());

		deviceIdField = new LengthLimitedTextField(50);
		deviceIdField.setId("DeviceIdField");
		deviceIdField.editableProperty().bind(workitemEditable);
		lifecycleHelper.bindBidirectionalOnResume(
				deviceIdField.textProperty(),
				dataModel.deviceIdProperty());

		// Order and study fields are read-only plain text fields without a length limit.
		orderIdField = new TextField();
		orderIdField.setId("OrderIdField");
		orderIdField.setEditable(false);
		lifecycleHelper.bindBidirectionalOnResume(
				orderIdField.textProperty(),
				dataModel.orderIdProperty());

		studyIdField = new TextField();
		studyIdField.setId("StudyIdField");
		studyIdField.setEditable(false);
		lifecycleHelper.bindBidirectionalOnResume(
				studyIdField.textProperty(),
				dataModel.studyIdProperty());

		studyDescriptionField = new TextField();
		studyDescriptionField.setId("StudyDescriptionField");
		studyDescriptionField.setEditable(false);
		lifecycleHelper.bindBidirectionalOnResume(
				studyDescriptionField.textProperty(),
				dataModel.studyDescriptionProperty());

		medicineField = new LengthLimitedTextField(1024);
		medicineField.setId("MedicineField");
		medicineField.editableProperty().bind(workitemEditable);
		lifecycleHelper.bindBidirectionalOnResume(
				medicineField.textProperty(),
				dataModel.medicineProperty());

		diagnosisField = new LengthLimitedTextField(1024);
		diagnosisField.setId("DiagnosisField");
		diagnosisField.editableProperty().bind(workitemEditable);
		lifecycleHelper.bindBidirectionalOnResume(
				diagnosisField.textProperty(),
				dataModel.diagnosisProperty());

		indicationField = new LengthLimitedTextField(1024);
		indicationField.setId("IndicationField");
		indicationField.editableProperty().bind(workitemEditable);
		lifecycleHelper.bindBidirectionalOnResume(
				indicationField.textProperty(),
				dataModel.indicationProperty());

		remarkField = new LengthLimitedTextField(1024);
		remarkField.setId("RemarkField");
		remarkField.editableProperty().bind(workitemEditable);
		lifecycleHelper.bindBidirectionalOnResume(
				remarkField.textProperty(),
				dataModel.remarkProperty());

		orderingProviderField = new LengthLimitedTextField(50);
		orderingProviderField.setId("OrderingProviderField");
		orderingProviderField.editableProperty().bind(workitemEditable);
		lifecycleHelper.bindBidirectionalOnResume(
				orderingProviderField.textProperty(),
				dataModel.orderingProviderProperty());

		orderProtocolField = new LengthLimitedTextField(255);
		orderProtocolField.setId("OrderProtocolField");
		orderProtocolField.editableProperty().bind(workitemEditable);
		lifecycleHelper.bindBidirectionalOnResume(
				orderProtocolField.textProperty(),
				dataModel.orderProtocolProperty());
	}

	private Node createAndSetupGenericField (
			final String id,
			final Label label,
			final Node oldField,
			final StringListSettingsProperty fieldSetting,
			final StringProperty dataProperty,
			final int maxLength) {
		// The old node's child index is reused, so the new node takes its place in the children
		// list; its grid cell is set below from the label.
		final int fieldIdx = getChildren().indexOf(oldField);
		getChildren().remove(oldField);

		final Node newField;
		// Three outcomes: a blank label gives an unbound placeholder, no configured values give a
		// length-limited text field, and otherwise a choice box of the configured values is used.
		// Both input controls are bound both ways to the data property.
		if (Strings.isBlank(label.getText())) {
			newField = new Region();
		} else if (fieldSetting.isEmpty().get()) {
			final TextField textField = new LengthLimitedTextField(maxLength);
			textField.setId(id);
			textField.editableProperty().bind(workitemEditable);
			textField.textProperty().bindBidirectional(dataProperty);

			newField = textField;

		} else {
			final ChoiceBox<String> choiceBox = new ChoiceBox<>();
			choiceBox.setId(id);
			choiceBox.disableProperty().bind(workitemEditable.not());
			// The choice box uses the setting's item list directly as its items.
			choiceBox.setItems(fieldSetting.getItemsProperty());
			choiceBox.valueProperty().bindBidirectional(dataProperty);

			newField = choiceBox;
		}

		getChildren().add(fieldIdx, newField);
		// The field goes one column right of its label, in the same row. For example, a custom
		// label in column 4 of the new-work-item layout puts its field in column 5.
		setColumnIndex(newField, GridPane.getColumnIndex(label) + 1);
		setRowIndex(newField, GridPane.getRowIndex(label));

		return newField;
	}

	/**
	 * Combines both pickers in the system zone. A date with a 14:30 time gives that date at 14:30.
	 * A date with no validated time gives midnight of that date. No date gives null, even when a
	 * time is set.
	 */
	private ZonedDateTime getStartTime () {
		final LocalDate date = startDatePicker.getValue();
		final LocalTime time = startTimePicker.validatedValueProperty().get();

		if (date != null && time != null) {
			return ZonedDateTime.of(date, time, ZoneId.systemDefault());
		}

		if (date != null && time == null) {
			// Without a validated time, the start of the day is used.
			return ZonedDateTime.of(date.atStartOfDay(), ZoneId.systemDefault());
		}

		return null;
	}


	// private classes

	private static class Separator extends Pane {

		private Separator () {
			getStyleClass().add("separator");
		}

	}

}
