/*
 * Builds a grid form that edits a recording search model: a date-type choice decides which date,
 * time and "back" fields are visible, and every editor is bound in both directions to the model's
 * properties. Rows of extra criteria are added and removed by list listeners on the model's
 * dynamic-field and measurement-field lists, so the model lists drive the grid rather than the
 * buttons. Each criteria row is followed by a gap row, and a map tracks each box with its gap pane
 * so both can be removed together. A timeline keeps the model's "today" value current while that
 * field is shown. onResume binds formats and prompts to the regional settings and onPause releases
 * them.
 */
package ch.schiller.semaft.activity.recordingsearch;

import ch.schiller.commons.I18N;
import ch.schiller.commons.Strings;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.fx.components.NumberTextField;
import ch.schiller.fx.components.combobox.EnumChoiceBox;
import ch.schiller.fx.components.converter.LocalDateConverter;
import ch.schiller.fx.components.datetime.TimePicker;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.semaft.settings.search.custom.EDateType;
import ch.schiller.semaft.settings.search.custom.EDynamicField;
import ch.schiller.semaft.settings.search.custom.EDynamicFieldType;
import ch.schiller.ui.workflow.ILifecycleComponent;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.NumberBinding;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.util.Duration;
import javafx.util.Pair;
import javafx.util.converter.IntegerStringConverter;

import org.controlsfx.validation.ValidationSupport;

/**
 * Base grid for recording search forms, generic over the model type; subclasses receive the
 * controls as protected fields and place them in the grid themselves.
 */
public abstract class BasicRecordingSearchPane<T extends BaseRecordingSearchModel<?>> extends GridPane implements ILifecycleComponent {

   protected final T searchModel;

   protected final Label dateLabel;

   protected final Label fromLabel;

   protected final Label toLabel;

   protected final Label hoursLabel;

   protected final Label minutesLabel;

   protected final EnumChoiceBox<EDateType> dateTypeBox;

   protected final DatePicker fromDatePicker;

   protected final DatePicker toDatePicker;

   protected final TimePicker fromTimePicker;

   protected final TimePicker toTimePicker;

   protected final NumberTextField xDaysBackField;

   protected final NumberTextField xHoursBackField;

   protected final NumberTextField xMinutesBackField;

   protected final DatePicker todayPicker;

   protected final Button addRecordingCriteria;

   protected final Button addMeasurementCriteria;

   /**
    * Grid row where the next criteria box goes; it only grows, by two per box (box row plus gap
    * row), and rows freed by deleted boxes are not reused.
    */
   protected int nextCriteriaIndex = 0;

   /**
    * Sequential id handed to each new criteria box, reset to 0 by reset().
    */
   protected int dynamicId = 0;

   /**
    * Upper limit for dynamic plus measurement criteria together; either add button is disabled
    * once the combined count reaches it.
    */
   private static final int MAX_FIELD_BOX_COUNT = 10;

   /**
    * Pool of dynamic fields for the configured type; a deleted dynamic box returns its field here.
    */
   private final ObservableList<EDynamicField> availableDynamicFields = FXCollections.observableArrayList();

   /**
    * Live view of the pool without fields whose display name is blank; when it is empty the
    * add-criteria button is disabled.
    */
   private final FilteredList<EDynamicField> validDynamicFields = new FilteredList<>(availableDynamicFields, f -> !Strings.isBlank(f.getDisplayName()));

   private final BooleanProperty editable = new SimpleBooleanProperty(true);

   /**
    * Maps each criteria box to the gap pane placed below it, so both can be taken out of the grid
    * when the box's model is removed.
    */
   private final Map<AbstractFieldBox<?>, Pane> fieldBoxes = new HashMap<>();

   private final EDynamicFieldType dynamicFieldType;

   private final ERecordingType measurementRecordingType;

   /**
    * Fires every 10 seconds and writes the current date into the model's today property, which the
    * today picker shows.
    */
   private final Timeline todayFieldUpdater;

   public BasicRecordingSearchPane(final T searchModel, final EDynamicFieldType dynamicFieldType,
         final ERecordingType measurementRecordingType, EDateType defaultDateType, EDateType... supportedDateTypes) {

      super();

      this.searchModel = searchModel;
      this.dynamicFieldType = dynamicFieldType;
      this.measurementRecordingType = measurementRecordingType;
      // Seeds the dynamic-field pool; reset() restores it the same way.
      availableDynamicFields.addAll(EDynamicField.getFieldsByType(dynamicFieldType));
      getStyleClass().add("advanced-search");
      // One validation support shared by both time pickers; each number field below gets its own.
      final ValidationSupport validationSupport = new ValidationSupport();

      dateLabel = new Label(I18N.translate(BasicRecordingSearchPane.class, "BasicRecordingSearchPane.Date"));
      fromLabel = new Label(I18N.translate(BasicRecordingSearchPane.class, "BasicRecordingSearchPane.From"));
      toLabel = new Label(I18N.translate(BasicRecordingSearchPane.class, "BasicRecordingSearchPane.To"));
      hoursLabel = new Label(I18N.translate(BasicRecordingSearchPane.class, "BasicRecordingSearchPane.Hours"));
      minutesLabel = new Label(I18N.translate(BasicRecordingSearchPane.class, "BasicRecordingSearchPane.Minutes"));

      dateTypeBox = new EnumChoiceBox<>(EDateType.class, false, null, defaultDateType, supportedDateTypes);
      dateTypeBox.setId("DateTypeChoiceBox");
      dateTypeBox.valueProperty().bindBidirectional(searchModel.dateTypeProperty());
      // Visibility is bound to the selected date type, so Range shows the from/to labels, pickers
      // and time pickers, XHoursBack shows the hours and minutes labels and fields, XDaysBack the
      // days field, and Today the today picker.
      fromLabel.visibleProperty().bind(dateTypeBox.valueProperty().isEqualTo(EDateType.Range));
      toLabel.visibleProperty().bind(dateTypeBox.valueProperty().isEqualTo(EDateType.Range));
      hoursLabel.visibleProperty().bind(dateTypeBox.valueProperty().isEqualTo(EDateType.XHoursBack));
      minutesLabel.visibleProperty().bind(dateTypeBox.valueProperty().isEqualTo(EDateType.XHoursBack));

      fromDatePicker = new DatePicker();
      fromDatePicker.getEditor().setId("FromDatePicker");
      fromDatePicker.visibleProperty().bind(dateTypeBox.valueProperty().isEqualTo(EDateType.Range));
      fromDatePicker.setConverter(new LocalDateConverter(SemaRegionalSettings.DATE_FORMAT, true, true));
      fromDatePicker.valueProperty().bindBidirectional(searchModel.fromDateProperty());

      toDatePicker = new DatePicker();
      toDatePicker.getEditor().setId("ToDatePicker");
      toDatePicker.visibleProperty().bind(dateTypeBox.valueProperty().isEqualTo(EDateType.Range));
      toDatePicker.setConverter(new LocalDateConverter(SemaRegionalSettings.DATE_FORMAT, true, true));
      toDatePicker.valueProperty().bindBidirectional(searchModel.toDateProperty());

      fromTimePicker = new TimePicker(validationSupport);
      fromTimePicker.setId("FromTimePicker");
      fromTimePicker.visibleProperty().bind(dateTypeBox.valueProperty().isEqualTo(EDateType.Range));
      fromTimePicker.validatedValueProperty().bindBidirectional(searchModel.fromTimeProperty());
      // A time is only editable once its date is set; with a null from date the from time picker
      // stays disabled.
      fromTimePicker.disableProperty().bind(searchModel.fromDateProperty().isNull());

      toTimePicker = new TimePicker(validationSupport);
      toTimePicker.setId("ToTimePicker");
      toTimePicker.visibleProperty().bind(dateTypeBox.valueProperty().isEqualTo(EDateType.Range));
      toTimePicker.validatedValueProperty().bindBidirectional(searchModel.toTimeProperty());
      toTimePicker.disableProperty().bind(searchModel.toDateProperty().isNull());

      // The constructor arguments are not explained here; the field's text is converted to an
      // Integer for the model through IntegerStringConverter.
      xDaysBackField = new NumberTextField(new ValidationSupport(), false, 3);
      xDaysBackField.setId("XDaysBackTextField");
      // The bind on the next lines overrides this setVisible(false); visibility then follows the
      // date type only.
      xDaysBackField.setVisible(false);
      xDaysBackField.setEditable(true);
      xDaysBackField.visibleProperty().bind(dateTypeBox.valueProperty().isEqualTo(EDateType.XDaysBack));
      xDaysBackField.textProperty()
            .bindBidirectional(searchModel.xDaysBackProperty(), new IntegerStringConverter());

      xHoursBackField = new NumberTextField(new ValidationSupport(), false, 3);
      xHoursBackField.setId("XHoursBackTextField");
      xHoursBackField.setVisible(false);
      xHoursBackField.setEditable(true);
      xHoursBackField.visibleProperty().bind(dateTypeBox.valueProperty().isEqualTo(EDateType.XHoursBack));
      xHoursBackField.textProperty()
            .bindBidirectional(searchModel.xHoursBackProperty(), new IntegerStringConverter());

      xMinutesBackField = new NumberTextField(new ValidationSupport(), false, 3);
      // Minutes are capped at 59, so a back period is given as hours plus 0 to 59 minutes.
      xMinutesBackField.setUpperLimit(BigDecimal.valueOf(59));
      xMinutesBackField.setId("XMinutesBackTextField");
      xMinutesBackField.setVisible(false);
      xMinutesBackField.setEditable(true);
      xMinutesBackField.visibleProperty().bind(dateTypeBox.valueProperty().isEqualTo(EDateType.XHoursBack));
      // Unlike the days and hours fields, this binds the validated text rather than the raw text,
      // so the model sees the value after the field's own validation.
      xMinutesBackField.validatedTextProperty()
            .bindBidirectional(searchModel.xMinutesBackProperty(), new IntegerStringConverter());

      //Must be initialized before todayPicker, otherwise todayFieldUpdater is null! (see below: todayPicker.visibleProperty()-->addListener())
      todayFieldUpdater = new Timeline(new KeyFrame(Duration.seconds(10), event -> searchModel.todayProperty().set(LocalDate.now())));
      todayFieldUpdater.setCycleCount(Animation.INDEFINITE);

      todayPicker = new DatePicker();
      todayPicker.getEditor().setId("TodayDatePicker");
      todayPicker.setVisible(false);
      // The today picker is display only: disabled, not focusable, and fed by the timeline through
      // the model.
      todayPicker.setDisable(true);
      todayPicker.setFocusTraversable(false);
      todayPicker.setConverter(new LocalDateConverter(SemaRegionalSettings.DATE_FORMAT, true, true));
      todayPicker.setValue(LocalDate.now());
      todayPicker.visibleProperty().bind(dateTypeBox.valueProperty().isEqualTo(EDateType.Today));
      todayPicker.valueProperty().bindBidirectional(searchModel.todayProperty());
      // Runs the timeline only while Today is the selected type, and stops it when another type is
      // chosen.
      todayPicker.visibleProperty().addListener((observable, oldValue, newValue) -> {
         if (newValue) {
            todayFieldUpdater.play();
         }
         else {
            todayFieldUpdater.stop();
         }
      });

      // Both buttons also register the model-list listeners that create and remove criteria rows,
      // so they must be created after the model is assigned.
      addRecordingCriteria = createAddCriteriaButton();
      addMeasurementCriteria = createAddMeasurementCriteriaButton();
   }

   public final BooleanProperty editableProperty() {
      return editable;
   }

   /**
    * Restarts box ids at 0 and refills the pool with all fields of the configured type; the grid
    * and the model lists are not touched here.
    */
   public final void reset() {
      dynamicId = 0;
      availableDynamicFields.setAll(EDynamicField.getFieldsByType(dynamicFieldType));
   }

   /**
    * Called from the dynamic-list listener for each added model; the box gets the shared field
    * pool and the next id.
    */
   protected final void createDynamicCriteriaPanel(final DynamicFieldBoxModel model) {
      final DynamicFieldBox box = new DynamicFieldBox(availableDynamicFields, model, dynamicId++);
      // Deleting gives the box's field back to the pool and removes the model from the search
      // model; that removal fires the list listener, which takes the box and its gap out of the
      // grid.
      box.setDeleteAction(event -> {
         availableDynamicFields.add(model.getDynamicField());
         searchModel.getDynamicFieldModels().remove(model);
      });
      addFieldBox(box);
   }

   protected final void createMeasurementCriteriaPanel(final MeasurementFieldBoxModel model) {
      // Uses the first recording type, so the model's type list must not be empty here; get(0)
      // throws otherwise. The add button is only enabled when the list holds exactly one type.
      final MeasurementFieldBox box = new MeasurementFieldBox(searchModel.getRecordingTypes().get(0), model, dynamicId++);
      box.setDeleteAction(event -> searchModel.getMeasurementFieldModels().remove(model));
      addFieldBox(box);
   }

   private void addFieldBox(final AbstractFieldBox<?> box) {
      // Delete buttons are shown and take layout space only while the pane is editable.
      box.getDeleteButton().visibleProperty().bind(editable);
      box.getDeleteButton().managedProperty().bind(editable);
      final Pane gapPane = createGapPane();
      fieldBoxes.put(box, gapPane);

      // Add column start sensitive to the required column span
      int columnIdx = 0;
      // Each column pair is a node and its column span, and the start column accumulates the
      // spans: spans 2, 1, 3 place the nodes at columns 0, 2 and 3.
      for (final Pair<Node, Integer> column : box.getColumns()) {
         add(column.getKey(), columnIdx, nextCriteriaIndex, column.getValue(), 1);
         columnIdx += column.getValue();
      }

      // The gap pane goes in the row right below the box, so one box uses two grid rows: a first
      // box on rows 0 and 1, the next on rows 2 and 3.
      addRow(nextCriteriaIndex + 1, gapPane);
      nextCriteriaIndex += 2;
   }

   private Button createAddCriteriaButton() {
      final Button button = new Button(I18N.translate(BasicRecordingSearchPane.class, "BasicRecordingSearchPane.AddRecordingCriteria"));
      button.setId("AddRecordingCriteriaButton");
      button.getStyleClass().add("criteria-button");
      button.setGraphic(SchillerIconViewFactory.createGlyph(ESchillerIcon.PLUS_CIRCLE));
      // The action only adds a model; the panel itself is created by the list listener registered
      // below.
      button.setOnAction(event -> searchModel.getDynamicFieldModels().add(new DynamicFieldBoxModel()));

      searchModel.getDynamicFieldModels().addListener((ListChangeListener<DynamicFieldBoxModel>) change -> {
         // A permutation or update returns from the whole listener, so any further sub-changes in
         // the same change are skipped.
         while (change.next()) {
            if (change.wasPermutated() || change.wasUpdated()) {
               return;
            }
            for (final DynamicFieldBoxModel model : change.getAddedSubList()) {
               BasicRecordingSearchPane.this.createDynamicCriteriaPanel(model);
            }
            for (final DynamicFieldBoxModel model : change.getRemoved()) {
               // Iterates over a copy of the keys because entries are removed from fieldBoxes
               // inside the loop. Boxes are matched to the removed model with Objects.equals, and
               // the box's child nodes are removed from the grid along with its gap pane.
               new HashSet<>(fieldBoxes.keySet()).stream().filter(box -> Objects.equals(box.getModel(), model)).forEach(box -> {
                  getChildren().removeAll(box.getChildren());
                  getChildren().remove(fieldBoxes.get(box));
                  fieldBoxes.remove(box);
               });
            }
         }
      });

      // Live total of measurement and dynamic criteria; with 4 measurement and 6 dynamic rows the
      // total is 10, so the button is disabled.
      final NumberBinding binding = Bindings.size(searchModel.getMeasurementFieldModels()).add(Bindings.size(searchModel.getDynamicFieldModels()));
      button.disableProperty().bind(binding.greaterThanOrEqualTo(MAX_FIELD_BOX_COUNT).or(Bindings.isEmpty(validDynamicFields)));
      // Hidden buttons are also unmanaged, so they take no space in the layout while the pane is
      // read only.
      button.visibleProperty().bind(editable);
      button.managedProperty().bind(editable);
      return button;
   }

   private Button createAddMeasurementCriteriaButton() {
      final Button addMeasurementButton = new Button(
            I18N.translate(BasicRecordingSearchPane.class, "BasicRecordingSearchPane.AddMeasurementCriteria"));
      addMeasurementButton.setId("AddMeasurementCriteriaButton");
      addMeasurementButton.getStyleClass().add("criteria-button");
      addMeasurementButton.setGraphic(SchillerIconViewFactory.createGlyph(ESchillerIcon.PLUS_CIRCLE));
      addMeasurementButton.setOnAction(event -> searchModel.getMeasurementFieldModels().add(new MeasurementFieldBoxModel()));

      // Same add and remove handling as for dynamic criteria, creating measurement boxes instead.
      searchModel.getMeasurementFieldModels().addListener((ListChangeListener<MeasurementFieldBoxModel>) change -> {
         while (change.next()) {
            if (change.wasPermutated() || change.wasUpdated()) {
               return;
            }
            for (final MeasurementFieldBoxModel model : change.getAddedSubList()) {
               BasicRecordingSearchPane.this.createMeasurementCriteriaPanel(model);
            }
            for (final MeasurementFieldBoxModel model : change.getRemoved()) {
               new HashSet<>(fieldBoxes.keySet()).stream().filter(box -> Objects.equals(box.getModel(), model)).forEach(box -> {
                  getChildren().removeAll(box.getChildren());
                  getChildren().remove(fieldBoxes.get(box));
                  fieldBoxes.remove(box);
               });
            }
         }
      });

      final NumberBinding binding = Bindings.size(searchModel.getMeasurementFieldModels()).add(Bindings.size(searchModel.getDynamicFieldModels()));
      // Any change of the recording types value clears all measurement criteria; the clear fires
      // the listener above, which removes their rows.
      searchModel.getRecordingTypes().addListener(
            (ChangeListener<ObservableList<ERecordingType>>) (observable, oldValue, newValue) -> searchModel.getMeasurementFieldModels().clear());
      // Yields the only recording type when exactly one is selected, otherwise null: [A] gives A,
      // while [] or [A, B] give null.
      final ObjectBinding<ERecordingType> selectedSingleType = Bindings
            .createObjectBinding(() -> searchModel.getRecordingTypes().size() == 1 ? searchModel.getRecordingTypes().get(0) : null,
                  searchModel.getRecordingTypes());
      // Enabled only when the combined count is below 10 and the single selected type equals the
      // measurement type; a null from the binding above counts as not equal, which disables the
      // button.
      addMeasurementButton.disableProperty().bind(binding.greaterThanOrEqualTo(MAX_FIELD_BOX_COUNT)
            .or(selectedSingleType.isNotEqualTo(measurementRecordingType)));
      addMeasurementButton.visibleProperty().bind(editable);
      // Managed follows visibility, which follows editable, matching the other button.
      addMeasurementButton.managedProperty().bind(addMeasurementButton.visibleProperty());
      return addMeasurementButton;
   }

   protected final Pane createGapPane() {
      final Pane gap = new Pane();
      gap.getStyleClass().add("gap");
      return gap;
   }

   @Override
   public void onResume() {
      // Format and prompt bindings are made here and released in onPause, so they track the
      // regional settings only while the component is active.
      fromTimePicker.timeFormatProperty().bind(SemaRegionalSettings.TIME_FORMAT);
      toTimePicker.timeFormatProperty().bind(SemaRegionalSettings.TIME_FORMAT);

      // The prompt shows the layout string of the current date format and updates whenever
      // DATE_FORMAT changes.
      fromDatePicker.promptTextProperty().bind(
            Bindings.createStringBinding(() -> SemaRegionalSettings.DATE_FORMAT.get().getRepresentationLayout(),
                  SemaRegionalSettings.DATE_FORMAT));
      toDatePicker.promptTextProperty().bind(
            Bindings.createStringBinding(() -> SemaRegionalSettings.DATE_FORMAT.get().getRepresentationLayout(),
                  SemaRegionalSettings.DATE_FORMAT));

      //Reset date fields on regional settings change to ensure, that the formatting is applied correctly
      LocalDate fromDate = fromDatePicker.getValue();
      // Setting null and then the old value forces a real value change, so the picker renders the
      // date again with the current format; setting the same value alone would not notify.
      fromDatePicker.setValue(null);
      fromDatePicker.setValue(fromDate);

      LocalDate toDate = toDatePicker.getValue();
      toDatePicker.setValue(null);
      toDatePicker.setValue(toDate);

      // Today is refreshed to the current date on every resume, not only re-rendered.
      todayPicker.setValue(null);
      todayPicker.setValue(LocalDate.now());
      // The visibility listener only reacts to changes, so the timeline has to be restarted here
      // if Today was already selected before the pause.
      if (todayPicker.isVisible()) {
         todayFieldUpdater.play();
      }
   }

   @Override
   public void onPause() {
      // Stops the timeline even while Today is visible; onResume starts it again if the today
      // picker is still showing.
      todayFieldUpdater.stop();
      fromTimePicker.timeFormatProperty().unbind();
      toTimePicker.timeFormatProperty().unbind();
      fromDatePicker.promptTextProperty().unbind();
      toDatePicker.promptTextProperty().unbind();
   }
}
