/*
 * Builds a five-column form under a translated legend. The target patient's fields are read-only
 * on the left, and the target visit's fields, a visit drop-down and an add-visit button are on the
 * right. Every binding is registered with the lifecycle helper, which onResume and onPause drive
 * through notifyResume and notifyPause. The owner switches the four visit text fields between
 * read-only and editable through visitEditableProperty. The add button puts a Visit with a null id
 * into the model and then selects the first entry of the drop-down, which is bound both ways to
 * the model's target visit.
 */
package ch.schiller.semaft.activity.reassign;

import ch.schiller.commons.EnumStringConverter;
import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.I18N;
import ch.schiller.ecg.pdms.model.EEthnicity;
import ch.schiller.ecg.pdms.model.EGender;
import ch.schiller.ecg.pdms.model.EPacemaker;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.fx.components.border.LegendPane;
import ch.schiller.fx.components.canvas.FontMetrics;
import ch.schiller.fx.components.cellrenderer.VisitDropDownRenderer;
import ch.schiller.fx.components.combobox.PrefixSelectionCustomizer;
import ch.schiller.fx.components.converter.HeightConverter;
import ch.schiller.fx.components.converter.LocalDateConverter;
import ch.schiller.fx.components.converter.VisitIdConverter;
import ch.schiller.fx.components.converter.WeightConverter;
import ch.schiller.fx.components.converter.ZonedAsLocalDateTimeConverter;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.persistence.spi.IPatientService;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.ui.workflow.ILifecycleComponent;
import ch.schiller.ui.workflow.lifecyclehelper.LifecycleComponentHelper;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

/**
 * Masks information of the target patient in the recording and provides a simple editor for modifying the target
 * visit.
 */
public class ReassignPatientPane extends LegendPane<GridPane> implements ILifecycleComponent {
	
	/**
	 * Number of rows the open visit drop-down shows before it scrolls.
	 */
	private static final int VISIBLE_COMBOBOX_VISITS = 3;
	
	/**
	 * Collects every binding declared in the constructor and is driven only through onResume and
	 * onPause.
	 */
	private final LifecycleComponentHelper lifecycleHelper = new LifecycleComponentHelper();
	
	/**
	 * When true, visit id, location and both physician fields become editable, and the add-visit
	 * button is disabled.
	 */
	private final BooleanProperty visitEditable = new SimpleBooleanProperty();
	private final RecordingReassignModel model;
	
	/**
	 * Height and weight captions are kept as fields, unlike the other labels, because their text
	 * is bound to the current unit setting after construction.
	 */
	private final Label heightLabel = createLabel(null);
	private final Label weightLabel = createLabel(null);
	
	private final TextField pid;
	private final TextField lastname;
	private final TextField firstname;
	private final TextField gender;
	private final TextField ethnicity;
	private final TextField dateOfBirth;
	private final TextField height;
	private final TextField weight;
	private final TextField pacemaker;
	
	private final TextField visitId;
	private final TextField startDate;
	private final TextField location;
	private final TextField refPhysician;
	private final TextField attPhysician;
	
	private final Button newVisitButton;
	private final ComboBox<Visit> visitSelector;
	
	public ReassignPatientPane(RecordingReassignModel model) {
		super(I18N.translate(ReassignPatientPane.class, "ReassignPatientPane.TargetPatient.Text"), //$NON-NLS-1$
				new GridPane(), Pos.TOP_LEFT);
		this.model = model;
		
		this.visitSelector = createVisitSelector();
		// The drop-down is disabled while no target patient is set, and its value and the model's
		// target visit follow each other both ways.
		lifecycleHelper.bindOnResume(visitSelector.disableProperty(), model.targetPatientProperty().isNull());
		lifecycleHelper.bindBidirectionalOnResume(visitSelector.valueProperty(), model.targetVisitProperty());
		
		this.newVisitButton = createNewVisitButton();
		// a new visit can only be added while no unsaved visit (without id) is in the list
		lifecycleHelper.bindOnResume(
				newVisitButton.disableProperty(),
				visitEditable.or(model.targetPatientProperty().isNull()).or(
						Bindings.createBooleanBinding(() -> {
							// Evaluated again on every change to the drop-down's item list, so one
							// visit with a null id, such as the one the add button creates, keeps
							// the button disabled as long as it stays in the list.
							for (Visit visit : visitSelector.getItems()) {
								if (visit.getId() == null) {
									return Boolean.TRUE;
								}
							}
							return Boolean.FALSE;
						}, visitSelector.getItems())));
		
		// Only the second and fourth columns, which hold the patient fields and the visit
		// controls, take extra width; label columns and the button column keep their preferred
		// width.
		ColumnConstraints col1 = new ColumnConstraints();
		ColumnConstraints col2 = new ColumnConstraints();
		ColumnConstraints col3 = new ColumnConstraints();
		ColumnConstraints col4 = new ColumnConstraints();
		ColumnConstraints col5 = new ColumnConstraints();
		col1.setHgrow(Priority.NEVER);
		col2.setHgrow(Priority.ALWAYS);
		col3.setHgrow(Priority.NEVER);
		col4.setHgrow(Priority.ALWAYS);
		col5.setHgrow(Priority.NEVER);
		getContent().getColumnConstraints().addAll(col1, col2, col3, col4, col5);
		getContent().getStyleClass().add("target-grid"); //$NON-NLS-1$
		
		// Patient fields are read-only and bound one way, so they only display the target patient
		// model.
		pid = createReadOnlyTextField("TargetPatientIdTextField"); //$NON-NLS-1$
		lifecycleHelper.bindOnResume(pid.textProperty(), model.getTargetPatientModel().patientIdProperty());
		
		lastname = createReadOnlyTextField("TargetLastNameTextField"); //$NON-NLS-1$
		lifecycleHelper.bindOnResume(lastname.textProperty(), model.getTargetPatientModel().lastnameProperty());
		
		firstname = createReadOnlyTextField("TargetFirstNameTextField");//$NON-NLS-1$
		lifecycleHelper.bindOnResume(firstname.textProperty(), model.getTargetPatientModel().firstnameProperty());
		
		gender = createReadOnlyTextField("TargetGenderTextField");//$NON-NLS-1$
		// Enum values are shown as text through EnumStringConverter, so the field mirrors the
		// model's gender.
		lifecycleHelper.bindOnResume(
				gender.textProperty(),
				model.getTargetPatientModel().genderProperty(),
				new EnumStringConverter<EGender>(EGender.class));
		
		ethnicity = createReadOnlyTextField("TargetEthnicityTextField"); //$NON-NLS-1$
		lifecycleHelper.bindOnResume(
				ethnicity.textProperty(),
				model.getTargetPatientModel().ethnicityProperty(),
				new EnumStringConverter<EEthnicity>(EEthnicity.class));
		
		dateOfBirth = createReadOnlyTextField("TargetDateOfBirthTextField"); //$NON-NLS-1$
		lifecycleHelper.bindOnResume(
				dateOfBirth.textProperty(),
				model.getTargetPatientModel().dateOfBirthProperty(),
				new LocalDateConverter(
						SemaRegionalSettings.DATE_FORMAT, true, true));
		
		height = createReadOnlyTextField("TargetHeightTextField"); //$NON-NLS-1$
		lifecycleHelper.bindOnResume(height.textProperty(), model.getTargetPatientModel().patientHeightProperty(),
				new HeightConverter(SemaRegionalSettings.HEIGHT_UNIT));
		// The caption is rebuilt whenever HEIGHT_UNIT changes, inserting the translated unit name
		// into the translated height text; the weight caption below works the same way with
		// WEIGHT_UNIT.
		lifecycleHelper.bindOnResume(
				heightLabel.textProperty(),
				Bindings.createStringBinding(
						() -> I18N.translate(ReassignPatientPane.class, "ReassignPatientPane.Height.Text", //$NON-NLS-1$
								EnumTranslator.translate(SemaRegionalSettings.HEIGHT_UNIT.get())), SemaRegionalSettings.HEIGHT_UNIT));
		
		weight = createReadOnlyTextField("TargetWeightTextField"); //$NON-NLS-1$
		lifecycleHelper.bindOnResume(weight.textProperty(), model.getTargetPatientModel().patientWeightProperty(),
				new WeightConverter(SemaRegionalSettings.WEIGHT_UNIT));
		lifecycleHelper.bindOnResume(
				weightLabel.textProperty(),
				Bindings.createStringBinding(
						() -> I18N.translate(ReassignPatientPane.class, "ReassignPatientPane.Weight.Text", //$NON-NLS-1$
								EnumTranslator.translate(SemaRegionalSettings.WEIGHT_UNIT.get())), SemaRegionalSettings.WEIGHT_UNIT));
		
		pacemaker = createReadOnlyTextField("TargetPacemakerTextField"); //$NON-NLS-1$
		lifecycleHelper.bindOnResume(
				pacemaker.textProperty(),
				model.getTargetPatientModel().patientPacemakerProperty(),
				new EnumStringConverter<EPacemaker>(EPacemaker.class));
		
		// Visit id, location and both physicians are bound both ways, so text typed while
		// visitEditable is true is written straight into the target visit model.
		visitId = createEditableTextField("TargetVisitIdTextField"); //$NON-NLS-1$
		lifecycleHelper.bindOnResume(visitId.editableProperty(), visitEditable);
		lifecycleHelper.bindBidirectionalOnResume(visitId.textProperty(), model.getTargetVisitModel().visitIdProperty());
		
		// The visit start time stays read-only in every state and is shown with the regional date
		// and time formats.
		startDate = createReadOnlyTextField("TargetVisitStartTimeTextField"); //$NON-NLS-1$
		lifecycleHelper.bindOnResume(
				startDate.textProperty(),
				model.getTargetVisitModel().visitStartTimeProperty(),
				new ZonedAsLocalDateTimeConverter(false, SemaRegionalSettings.DATE_FORMAT, SemaRegionalSettings.TIME_FORMAT));
		
		location = createEditableTextField("TargetLocationTextField"); //$NON-NLS-1$
		lifecycleHelper.bindOnResume(location.editableProperty(), visitEditable);
		lifecycleHelper.bindBidirectionalOnResume(location.textProperty(), model.getTargetVisitModel().locationProperty());
		
		refPhysician = createEditableTextField("TargetReferringPhysicianTextField"); //$NON-NLS-1$
		lifecycleHelper.bindOnResume(refPhysician.editableProperty(), visitEditable);
		lifecycleHelper.bindBidirectionalOnResume(refPhysician.textProperty(),
				model.getTargetVisitModel().referringPhysicianProperty());
		
		attPhysician = createEditableTextField("TargetAttendingPhysicianTextField"); //$NON-NLS-1$
		lifecycleHelper.bindOnResume(attPhysician.editableProperty(), visitEditable);
		lifecycleHelper.bindBidirectionalOnResume(attPhysician.textProperty(),
				model.getTargetVisitModel().attendingPhysicianProperty());
		
		// Rows pair up by position: column 0 labels with column 1 fields, column 2 labels with
		// column 3 controls, and the button lands in row 0 next to the drop-down.
		addColumn0();
		addColumn1();
		addColumn2();
		addColumn3();
		addColumn4();
	}
	
	/**
	 * Lets the owner decide when the visit fields may be edited; it also feeds the add button's
	 * disable binding.
	 */
	public BooleanProperty visitEditableProperty() {
		return visitEditable;
	}
	
	@Override
	public void onResume() {
		lifecycleHelper.notifyResume();
	}
	
	@Override
	public void onPause() {
		lifecycleHelper.notifyPause();
	}
	
	/**
	 * Nine captions whose order must match the nine fields in addColumn1, since each caption
	 * shares a row with the field at the same index.
	 */
	private void addColumn0() {
		getContent().addColumn(
				0,
				createLabel(
						I18N.translate(ReassignPatientPane.class, "ReassignPatientPane.PatientId.Text")), //$NON-NLS-1$
				createLabel(
						I18N.translate(ReassignPatientPane.class, "ReassignPatientPane.LastName.Text")), //$NON-NLS-1$
				createLabel(
						I18N.translate(ReassignPatientPane.class, "ReassignPatientPane.FirstName.Text")), //$NON-NLS-1$
				createLabel(
						I18N.translate(ReassignPatientPane.class, "ReassignPatientPane.Gender.Text")), //$NON-NLS-1$
				createLabel(
						I18N.translate(ReassignPatientPane.class, "ReassignPatientPane.Ethnicity.Text")), //$NON-NLS-1$
				createLabel(
						I18N.translate(ReassignPatientPane.class, "ReassignPatientPane.DateOfBirth.Text")), //$NON-NLS-1$
				heightLabel, weightLabel,
				createLabel(
						I18N.translate(ReassignPatientPane.class, "ReassignPatientPane.Pacemaker.Text")) //$NON-NLS-1$
				);
	}
	
	private void addColumn1() {
		getContent().addColumn(1,
				pid,
				lastname,
				firstname,
				gender,
				ethnicity,
				dateOfBirth,
				height,
				weight,
				pacemaker);
	}
	
	/**
	 * Six captions matching, in order, the drop-down and five visit fields added in addColumn3.
	 */
	private void addColumn2() {
		getContent().addColumn(
				2,
				createLabel(
						I18N.translate(ReassignPatientPane.class, "ReassignPatientPane.SelectVisit.Text")), //$NON-NLS-1$
				createLabel(
						I18N.translate(ReassignPatientPane.class, "ReassignPatientPane.VisitId.Text")), //$NON-NLS-1$
				createLabel(
						I18N.translate(ReassignPatientPane.class, "ReassignPatientPane.Date.Text")), //$NON-NLS-1$
				createLabel(
						I18N.translate(ReassignPatientPane.class, "ReassignPatientPane.Location.Text")), //$NON-NLS-1$
				createLabel(
						I18N.translate(ReassignPatientPane.class, "ReassignPatientPane.RefPhysician.Text")), //$NON-NLS-1$
				createLabel(
						I18N.translate(ReassignPatientPane.class, "ReassignPatientPane.AttPhysician.Text"))); //$NON-NLS-1$
	}
	
	private void addColumn3() {
		getContent().addColumn(
				3,
				visitSelector,
				visitId,
				startDate,
				location,
				refPhysician,
				attPhysician);
	}
	
	/**
	 * A single node, so the button sits in row 0 beside the visit drop-down.
	 */
	private void addColumn4() {
		getContent().addColumn(4, newVisitButton);
	}
	
	private ComboBox<Visit> createVisitSelector() {
		// Items come from the model's sorted visit list; the preferred width of 1 stops the
		// drop-down from widening its column to fit its content, leaving its width to the growing
		// grid column.
		ComboBox<Visit> cb = new ComboBox<Visit>(model.getSortedTargetPatientVisits()) {
			@Override
			protected double computePrefWidth(double height) {
				return 1;
			}
		};
		cb.setId("TargetVisitComboBox"); //$NON-NLS-1$
		// Open drop-down rows show each visit with regional date and time, the closed box shows
		// the visit id through VisitIdConverter, and PrefixSelectionCustomizer lets typed text
		// pick a visit.
		cb.setCellFactory(new VisitDropDownRenderer(SemaRegionalSettings.DATE_FORMAT, SemaRegionalSettings.TIME_FORMAT));
		cb.setConverter(new VisitIdConverter());
		cb.setVisibleRowCount(VISIBLE_COMBOBOX_VISITS);
		PrefixSelectionCustomizer.customize(cb);
		return cb;
	}
	
	private Button createNewVisitButton() {
		Button button = new Button(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.PLUS));
		button.setId("TargetNewVisitButton");
		// A null id marks the visit as unsaved; its patient is loaded through IPatientService by
		// the target patient's id, which needs a target patient, and the disable binding keeps the
		// button off while there is none.
		button.setOnAction(event -> {
			Visit visit = new Visit();
			visit.setId(null);
			visit.setPatient(SemaFTServiceLocator.getService(IPatientService.class).getPatientByUID(
					model.targetPatientProperty().get().getId()));
			model.addNewVisit(visit);
			// Because the drop-down value is bound both ways to the target visit, selecting index
			// 0 also makes the first sorted visit the model's target visit.
			visitSelector.getSelectionModel().clearAndSelect(0);
		});
		return button;
	}
	
	private TextField createReadOnlyTextField(String id) {
		TextField field = new TextField();
		field.setId(id);
		field.setEditable(false);
		return field;
	}
	
	private TextField createEditableTextField(String id) {
		TextField field = new TextField();
		field.setId(id);
		return field;
	}
	
	/**
	 * Preferred width is the measured caption width plus the left and right insets, so the label
	 * columns are sized to the widest caption.
	 */
	private Label createLabel(String caption) {
		return new Label(caption) {
			@Override
			protected double computePrefWidth(double height) {
				String text = getText();
				double rightInset = snappedRightInset();
				double leftInset = snappedLeftInset();
				double textWidth = new FontMetrics(getFont()).computeStringWidth(text);
				return textWidth + leftInset + rightInset;
			}
		};
	}
}
