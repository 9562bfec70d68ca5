/*
 * Builds the grid form of the advanced worklist search and ties each control to an
 * AdvancedWorklistSearchModel. Model bindings are registered through a LifecycleComponentHelper
 * with its OnResume methods, and onResume and onPause pass on to that helper. The value of the
 * date type box decides which date controls are visible: Range shows the from and to date and time
 * pickers, XDaysBack shows the days field, XHoursBack shows the hours and minutes fields, and
 * Today shows a read-only today picker. Controls of different modes share the same grid cells,
 * since only one set is visible at a time. A timeline writes the current date into the model while
 * the today picker is visible and the pane is resumed.
 */
package ch.schiller.semaft.activity.worklist.manager;

import ch.schiller.commons.EnumStringConverter;
import ch.schiller.commons.I18N;
import ch.schiller.commons.TranslatedEnumComparator;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.EWorkItemPriority;
import ch.schiller.ecg.pdms.model.EWorkItemState;
import ch.schiller.fx.components.NumberTextField;
import ch.schiller.fx.components.combobox.CheckComboBox;
import ch.schiller.fx.components.combobox.EnumChoiceBox;
import ch.schiller.fx.components.converter.LocalDateConverter;
import ch.schiller.fx.components.datetime.TimePicker;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.semaft.settings.search.custom.EDateType;
import ch.schiller.ui.UIUtils;
import ch.schiller.ui.workflow.ILifecycleComponent;
import ch.schiller.ui.workflow.lifecyclehelper.LifecycleComponentHelper;

import java.math.BigDecimal;
import java.time.LocalDate;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.collections.FXCollections;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.util.Duration;
import javafx.util.converter.IntegerStringConverter;

import org.controlsfx.validation.ValidationSupport;

public final class AdvancedWorklistSearchPane extends GridPane implements ILifecycleComponent {
    /**
     * Collects every model binding of this pane so they follow the resume and pause calls.
     */
    private final LifecycleComponentHelper lifecycleHelper = new LifecycleComponentHelper();
    /**
     * Ticks every 10 seconds to refresh the model's today value; it is started and stopped by the
     * today picker's visibility and by onResume and onPause.
     */
    private final Timeline todayFieldUpdater;
    private final DatePicker todayPicker;

    public AdvancedWorklistSearchPane(final AdvancedWorklistSearchModel searchModel) {
        getStyleClass().add("advanced-search");

        // Shared by the two time pickers; the day, hour and minute fields each get their own
        // instance.
        final ValidationSupport validationSupport = new ValidationSupport();

        // date type choice field
        final EnumChoiceBox<EDateType> dateTypeBox = new EnumChoiceBox<>(EDateType.class, false, null, EDateType.Today,
                                                                         EDateType.values());
        dateTypeBox.setId("DateTypeChoiceBox");
        // This box drives the visibility bindings below, so changing the date type swaps the
        // visible controls without any further code.
        lifecycleHelper.bindBidirectionalOnResume(dateTypeBox.valueProperty(), searchModel.dateTypeProperty());

        // From Date Picker
        final DatePicker fromDatePicker = new DatePicker();
        fromDatePicker.getEditor().setId("FromDatePicker");
        // Visible only in the Range mode; the other modes use the same cells in row 1.
        fromDatePicker.visibleProperty().bind(dateTypeBox.valueProperty().isEqualTo(EDateType.Range));
        fromDatePicker.setConverter(new LocalDateConverter(SemaRegionalSettings.DATE_FORMAT, true, true));
        lifecycleHelper.bindBidirectionalOnResume(fromDatePicker.valueProperty(), searchModel.fromDateProperty());

        // To Date picker
        final DatePicker toDatePicker = new DatePicker();
        toDatePicker.getEditor().setId("ToDatePicker");
        toDatePicker.visibleProperty().bind(dateTypeBox.valueProperty().isEqualTo(EDateType.Range));
        toDatePicker.setConverter(new LocalDateConverter(SemaRegionalSettings.DATE_FORMAT, true, true));
        lifecycleHelper.bindBidirectionalOnResume(toDatePicker.valueProperty(), searchModel.toDateProperty());

        // From time picker
        final TimePicker fromTimePicker = new TimePicker(validationSupport);
        fromTimePicker.setId("FromTimePicker");
        fromTimePicker.visibleProperty().bind(dateTypeBox.valueProperty().isEqualTo(EDateType.Range));
        lifecycleHelper.bindBidirectionalOnResume(fromTimePicker.validatedValueProperty(), searchModel.fromTimeProperty());
        // Enabled only while the model holds a from date, so a time cannot be entered without a
        // date.
        lifecycleHelper.bindOnResume(fromTimePicker.disableProperty(), searchModel.fromDateProperty().isNull());

        // To time picker
        final TimePicker toTimePicker = new TimePicker(validationSupport);
        toTimePicker.setId("ToTimePicker");
        toTimePicker.visibleProperty().bind(dateTypeBox.valueProperty().isEqualTo(EDateType.Range));
        lifecycleHelper.bindBidirectionalOnResume(toTimePicker.validatedValueProperty(), searchModel.toTimeProperty());
        // Same rule as the from side: the to time is editable only after a to date is set.
        lifecycleHelper.bindOnResume(toTimePicker.disableProperty(), searchModel.toDateProperty().isNull());

        // XDaysBack text field
        final NumberTextField xDaysBackField = new NumberTextField(new ValidationSupport(), false, 3);
        xDaysBackField.setId("XDaysBackTextField");
        xDaysBackField.setVisible(false);
        xDaysBackField.setEditable(true);
        xDaysBackField.visibleProperty().bind(dateTypeBox.valueProperty().isEqualTo(EDateType.XDaysBack));
        // The IntegerStringConverter turns the typed text into the model's Integer and back.
        lifecycleHelper.bindBidirectionalOnResume(xDaysBackField.textProperty(), searchModel.xDaysBackProperty(), new
                IntegerStringConverter());

        // XHoursBack text field
        final NumberTextField xHoursBackField = new NumberTextField(new ValidationSupport(), false, 3);
        xHoursBackField.setId("XHoursBackTextField");
        xHoursBackField.setVisible(false);
        xHoursBackField.setEditable(true);
        xHoursBackField.visibleProperty().bind(dateTypeBox.valueProperty().isEqualTo(EDateType.XHoursBack));
        lifecycleHelper.bindBidirectionalOnResume(xHoursBackField.textProperty(), searchModel.xHoursBackProperty(), new
                IntegerStringConverter());

        // XMinutesBack text field
        final NumberTextField xMinutesBackField = new NumberTextField(new ValidationSupport(), false, 3);
        // Caps minutes at 59, since the minutes value is entered together with the hours in the
        // same mode.
        xMinutesBackField.setUpperLimit(BigDecimal.valueOf(59));
        xMinutesBackField.setId("XMinutesBackTextField");
        xMinutesBackField.setVisible(false);
        xMinutesBackField.setEditable(true);
        // Bound to XHoursBack, not to a separate minutes mode, so hours and minutes are always
        // shown together.
        xMinutesBackField.visibleProperty().bind(dateTypeBox.valueProperty().isEqualTo(EDateType.XHoursBack));
        // Binds the validated text rather than the raw text.
        lifecycleHelper.bindBidirectionalOnResume(xMinutesBackField.validatedTextProperty(),
                                                  searchModel.xMinutesBackProperty(), new IntegerStringConverter());

        // Today text field, which is permanently updated
        todayFieldUpdater = new Timeline(
                new KeyFrame(Duration.seconds(10), event -> searchModel.todayProperty().set(LocalDate.now())));
        // Runs until stopped, so the today value keeps up across midnight while the picker is
        // shown.
        todayFieldUpdater.setCycleCount(Timeline.INDEFINITE);
        todayPicker = new DatePicker();
        todayPicker.getEditor().setId("TodayDatePicker");
        todayPicker.setVisible(false);
        // Disabled and not focus traversable, so the picker only displays the date and the
        // timeline is its sole writer.
        todayPicker.setDisable(true);
        todayPicker.setFocusTraversable(false);
        todayPicker.setConverter(new LocalDateConverter(SemaRegionalSettings.DATE_FORMAT, true, true));
        // Set at construction because the first keyframe only fires after 10 seconds.
        todayPicker.setValue(LocalDate.now());
        todayPicker.visibleProperty().bind(dateTypeBox.valueProperty().isEqualTo(EDateType.Today));
        lifecycleHelper.bindBidirectionalOnResume(todayPicker.valueProperty(), searchModel.todayProperty());
        // Starts the timer when the Today mode becomes visible and stops it when another mode is
        // chosen, so it never runs for a hidden field.
        todayPicker.visibleProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                todayFieldUpdater.play();
            } else {
                todayFieldUpdater.stop();
            }
        });

        // Each factory builds its control and registers the control's binding to the matching
        // model property.
        final CheckComboBox<ERecordingType> recordingTypeBox = createRecordingTypeBox(searchModel);
        final CheckComboBox<EWorkItemState> workItemStateBox = createStateBox(searchModel);
        final TextField deviceId = createDeviceIdField(searchModel);
        final TextField orderId = createOrderIdField(searchModel);
        final EnumChoiceBox<EWorkItemPriority> workItemPriorityBox = createPriorityBox(searchModel);

        // add components to grid
        add(new Label(I18N.translate(AdvancedWorklistSearchPane.class, "AdvancedWorklistSearchPane.Date.Text")), 0, 0, 2, 1);
        final Label fromLabel = new Label(I18N.translate(AdvancedWorklistSearchPane.class, "AdvancedWorklistSearchPane.From.Text"));
        fromLabel.visibleProperty().bind(dateTypeBox.valueProperty().isEqualTo(EDateType.Range));
        // Shares cell (2,0) with the hours label; the Range and XHoursBack bindings keep only one
        // of them visible.
        add(fromLabel, 2, 0, 2, 1);
        final Label toLabel = new Label(I18N.translate(AdvancedWorklistSearchPane.class, "AdvancedWorklistSearchPane.To.Text"));
        toLabel.visibleProperty().bind(dateTypeBox.valueProperty().isEqualTo(EDateType.Range));
        // Shares cell (4,0) with the minutes label, under the same one-visible-at-a-time rule.
        add(toLabel, 4, 0, 2, 1);
        final Label hoursLabel =
                new Label(I18N.translate(AdvancedWorklistSearchPane.class, "AdvancedWorklistSearchPane.Hours.Text"));
        hoursLabel.visibleProperty().bind(dateTypeBox.valueProperty().isEqualTo(EDateType.XHoursBack));
        add(hoursLabel, 2, 0, 2, 1);
        final Label minutesLabel =
                new Label(I18N.translate(AdvancedWorklistSearchPane.class, "AdvancedWorklistSearchPane.Minutes.Text"));
        minutesLabel.visibleProperty().bind(dateTypeBox.valueProperty().isEqualTo(EDateType.XHoursBack));
        add(minutesLabel, 4, 0, 2, 1);
        add(new Label(I18N.translate(AdvancedWorklistSearchPane.class, "AdvancedWorklistSearchPane.RecordingType.Text")), 6, 0, 2, 1);
        add(dateTypeBox, 0, 1, 2, 1);
        // Columns 2 to 5 of row 1 are reused by every date mode, with Range split into four single
        // cells, XDaysBack and the today picker spanning all four, and hours and minutes taking
        // two each.
        add(fromDatePicker, 2, 1, 1, 1);
        add(fromTimePicker, 3, 1, 1, 1);
        add(xDaysBackField, 2, 1, 4, 1);
        add(xHoursBackField, 2, 1, 2, 1);
        add(xMinutesBackField, 4, 1, 2, 1);
        add(todayPicker, 2, 1, 4, 1);
        add(toDatePicker, 4, 1, 1, 1);
        add(toTimePicker, 5, 1, 1, 1);
        add(recordingTypeBox, 6, 1, 2, 1);
        // Puts a styled spacer in row 2 to separate the date row from the state and identifier
        // rows.
        addRow(2, createGapPane());
        add(new Label(I18N.translate(AdvancedWorklistSearchPane.class, "AdvancedWorklistSearchPane.State.Text")), 0, 3, 2, 1);
        add(new Label(I18N.translate(AdvancedWorklistSearchPane.class, "AdvancedWorklistSearchPane.DeviceId.Text")), 2, 3, 2, 1);
        add(new Label(I18N.translate(AdvancedWorklistSearchPane.class, "AdvancedWorklistSearchPane.OrderId.Text")), 4, 3, 2, 1);
        add(new Label(I18N.translate(AdvancedWorklistSearchPane.class, "AdvancedWorklistSearchPane.Priority.Text")), 6, 3, 2, 1);
        add(workItemStateBox, 0, 4, 2, 1);
        add(deviceId, 2, 4, 2, 1);
        add(orderId, 4, 4, 2, 1);
        add(workItemPriorityBox, 6, 4, 2, 1);

        // One constraint for each of the eight columns 0 to 7 used above; the values sum to 100.
        getColumnConstraints().addAll(UIUtils.newColConstraint(10), UIUtils.newColConstraint(10), UIUtils.newColConstraint(15),
                                      UIUtils.newColConstraint(15), UIUtils.newColConstraint(15), UIUtils.newColConstraint(15),
                                      UIUtils.newColConstraint(10), UIUtils.newColConstraint(10));
    }

    @Override
    public void onResume() {
        lifecycleHelper.notifyResume();
        // The visibility listener fires only on a change, so a pane resumed while already in the
        // Today mode must start the timer here.
        if (todayPicker.isVisible()) {
            todayFieldUpdater.play();
        }
    }

    @Override
    public void onPause() {
        lifecycleHelper.notifyPause();
        // Stopped regardless of mode, so no updates reach the model while the pane is paused.
        todayFieldUpdater.stop();
    }

    private CheckComboBox<ERecordingType> createRecordingTypeBox(AdvancedWorklistSearchModel searchModel) {
        final CheckComboBox<ERecordingType> box = new CheckComboBox<>();
        box.setId("RecordingTypeChoiceBox");
        box.getItems().addAll(ERecordingType.values());
        box.setConverter(new EnumStringConverter<>(ERecordingType.class));
        // Sorted after the converter is set, by the translated names, so the order follows the
        // display language rather than the declaration order.
        FXCollections.sort(box.getItems(), new TranslatedEnumComparator<>());
        lifecycleHelper.bindContentBidirectionalOnResume(box.getSelectedItems(), searchModel.getRecordingTypes());
        return box;
    }

    private CheckComboBox<EWorkItemState> createStateBox(AdvancedWorklistSearchModel searchModel) {
        final CheckComboBox<EWorkItemState> box = new CheckComboBox<>();
        box.setId("RecordingStateComboBox");
        box.getItems().addAll(EWorkItemState.values());
        // Canceled and Finished are removed because the model always excludes them, so choosing
        // them could never match.
        box.getItems().removeAll(EWorkItemState.Canceled, EWorkItemState.Finished);
        box.setConverter(new EnumStringConverter<>(EWorkItemState.class));
        lifecycleHelper.bindContentBidirectionalOnResume(box.getSelectedItems(), searchModel.getStates());
        return box;
    }

    private TextField createDeviceIdField(AdvancedWorklistSearchModel searchModel) {
        final TextField field = new TextField();
        field.setId("DeviceIdField");
        lifecycleHelper.bindBidirectionalOnResume(field.textProperty(), searchModel.deviceIdProperty());
        return field;
    }

    private TextField createOrderIdField(AdvancedWorklistSearchModel searchModel) {
        final TextField field = new TextField();
        field.setId("OrderIdField");
        lifecycleHelper.bindBidirectionalOnResume(field.textProperty(), searchModel.orderIdProperty());
        return field;
    }

    /**
     * A null value of the priority box leaves the model's priority null, which adds no priority
     * condition.
     */
    private EnumChoiceBox<EWorkItemPriority> createPriorityBox(AdvancedWorklistSearchModel searchModel) {
        final EnumChoiceBox<EWorkItemPriority> box = new EnumChoiceBox<>(EWorkItemPriority.class, true, EnumChoiceBox.ANY_OPTION,
                                                                         null);
        box.setId("PriorityBox");
        lifecycleHelper.bindBidirectionalOnResume(box.valueProperty(), searchModel.priorityProperty());
        return box;
    }

    private Pane createGapPane() {
        final Pane gap = new Pane();
        gap.getStyleClass().add("gap");
        return gap;
    }
}
