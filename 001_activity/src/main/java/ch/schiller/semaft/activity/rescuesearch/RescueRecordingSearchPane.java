/*
 * Builds the grid form for rescue recording searches on top of the basic recording search pane.
 * The rescue inputs are bound bidirectionally to the model's properties, so editing the form and
 * loading or clearing a search keep each other in step. Rows are laid out top to bottom by
 * advancing the inherited nextCriteriaIndex: date labels, then date controls, a gap, the rescue
 * labels, the rescue inputs and another gap. After those come panels for the dynamic and
 * measurement criteria the model already holds.
 */
package ch.schiller.semaft.activity.rescuesearch;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.fx.components.combobox.EnumChoiceBox;
import ch.schiller.semaft.activity.recordingsearch.BasicRecordingSearchPane;
import ch.schiller.semaft.activity.recordingsearch.DynamicFieldBoxModel;
import ch.schiller.semaft.activity.recordingsearch.MeasurementFieldBoxModel;
import ch.schiller.semaft.settings.search.custom.EChoiceState;
import ch.schiller.semaft.settings.search.custom.EDateType;
import ch.schiller.semaft.settings.search.custom.EDynamicFieldType;
import ch.schiller.ui.UIUtils;

import javafx.scene.control.Label;
import javafx.scene.control.TextField;

public final class RescueRecordingSearchPane extends BasicRecordingSearchPane<RescueRecordingSearchModel>
{
	public RescueRecordingSearchPane(final RescueRecordingSearchModel searchModel)
	{
		// The arguments are the rescue dynamic fields, the rescue recording type, Today as the
		// default date type, and every date type as a selectable option.
		super(searchModel, EDynamicFieldType.Rescue, ERecordingType.Rescue, EDateType.Today, EDateType.values());

		setId("RescueRecordingSearchPane");

		TextField interventionIdField = new TextField();
		interventionIdField.setId("InterventionIdField");
		interventionIdField.textProperty().bindBidirectional(searchModel.interventionIdProperty());

		TextField deviceIdField = new TextField();
		deviceIdField.setId("DeviceIdField");
		deviceIdField.textProperty().bindBidirectional(searchModel.deviceIdProperty());

		// A null value in this bound property adds no analysis condition when the model builds its
		// query; the shocks box behaves the same way.
		EnumChoiceBox<EChoiceState> analysisBox = new EnumChoiceBox<>(EChoiceState.class, true, EnumChoiceBox.ANY_OPTION, null);
		analysisBox.setId("AnalysisBox");
		analysisBox.valueProperty().bindBidirectional(searchModel.analysisProperty());

		EnumChoiceBox<EChoiceState> shocksBox = new EnumChoiceBox<>(EChoiceState.class, true, EnumChoiceBox.ANY_OPTION, null);
		shocksBox.setId("ShocksBox");
		shocksBox.valueProperty().bindBidirectional(searchModel.shocksProperty());

		Label interventionIdLabel = new Label(I18N.translate(RescueRecordingSearchPane.class, "RescueRecordingSearchPane.InterventionId"));
		Label deviceIdLabel = new Label(I18N.translate(RescueRecordingSearchPane.class, "RescueRecordingSearchPane.DeviceId"));
		Label analysisLabel = new Label(I18N.translate(RescueRecordingSearchPane.class, "RescueRecordingSearchPane.Analysis"));
		Label shocksLabel = new Label(I18N.translate(RescueRecordingSearchPane.class, "RescueRecordingSearchPane.Shocks"));

		// Add date fields
		add(dateLabel, 0, nextCriteriaIndex, 2, 1);
		// fromLabel and hoursLabel share the cell at column 2, and toLabel and minutesLabel share
		// the cell at column 4. The next row has the same kind of overlap among the
		// date-type-specific inputs.
		add(fromLabel, 2, nextCriteriaIndex, 2, 1);
		add(toLabel, 4, nextCriteriaIndex, 2, 1);
		add(hoursLabel, 2, nextCriteriaIndex, 2, 1);
		add(minutesLabel, 4, nextCriteriaIndex, 2, 1);

		nextCriteriaIndex++;

		add(dateTypeBox, 0, nextCriteriaIndex, 2, 1);
		add(fromDatePicker, 2, nextCriteriaIndex, 1, 1);
		add(fromTimePicker, 3, nextCriteriaIndex, 1, 1);
		add(xDaysBackField, 2, nextCriteriaIndex, 4, 1);
		add(xHoursBackField, 2, nextCriteriaIndex, 2, 1);
		add(xMinutesBackField, 4, nextCriteriaIndex, 2, 1);
		add(todayPicker, 2, nextCriteriaIndex, 4, 1);
		add(toDatePicker, 4, nextCriteriaIndex, 1, 1);
		add(toTimePicker, 5, nextCriteriaIndex, 1, 1);

		nextCriteriaIndex++;

		addRow(nextCriteriaIndex, createGapPane());

		nextCriteriaIndex++;

		add(interventionIdLabel, 0, nextCriteriaIndex, 2, 1);
		add(deviceIdLabel, 2, nextCriteriaIndex, 2, 1);
		add(analysisLabel, 4, nextCriteriaIndex, 2, 1);
		// The rescue row spans columns 0 to 7 with two columns per control, which matches the
		// eight column constraints set at the end. Those constraints sum to 100.
		add(shocksLabel, 6, nextCriteriaIndex, 2, 1);

		nextCriteriaIndex++;

		add(interventionIdField, 0, nextCriteriaIndex, 2, 1);
		add(deviceIdField, 2, nextCriteriaIndex, 2, 1);
		add(analysisBox, 4, nextCriteriaIndex, 2, 1);
		add(shocksBox, 6, nextCriteriaIndex, 2, 1);

		nextCriteriaIndex++;

		addRow(nextCriteriaIndex, createGapPane());

		nextCriteriaIndex++;

		// One panel is created for each dynamic field criterion the model already holds, and one
		// for each measurement criterion in the loop below.
		for (DynamicFieldBoxModel model : searchModel.getDynamicFieldModels())
		{
			createDynamicCriteriaPanel(model);
		}

		for (MeasurementFieldBoxModel model : searchModel.getMeasurementFieldModels())
		{
			createMeasurementCriteriaPanel(model);
		}

		// Row 10_000 places the add buttons below every row reached through nextCriteriaIndex, as
		// long as that index stays smaller.
		add(addRecordingCriteria, 0, 10_000, 2, 1);
		add(addMeasurementCriteria, 2, 10_000, 2, 1);

		// Adjust column width
		getColumnConstraints().addAll(UIUtils.newColConstraint(10), UIUtils.newColConstraint(10), UIUtils.newColConstraint(15),
				UIUtils.newColConstraint(15), UIUtils.newColConstraint(15), UIUtils.newColConstraint(15), UIUtils.newColConstraint(10),
				UIUtils.newColConstraint(10));
	}
}
