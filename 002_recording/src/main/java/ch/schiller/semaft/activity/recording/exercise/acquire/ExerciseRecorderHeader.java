package ch.schiller.semaft.activity.recording.exercise.acquire;

import ch.schiller.recording.exercise.acquire.ExerciseEcgAcquireModel;
import ch.schiller.recording.exercise.ui.EStepTimeType;
import ch.schiller.recording.ui.acquire.AnimatedHeartrateLabel;
import ch.schiller.recording.ui.acquire.IRecorderHeader;
import ch.schiller.semaft.settings.exerciseecg.ExerciseRecorderSettings;
import ch.schiller.services.datamanager.DataDevices;
import ch.schiller.ui.UIUtils;

import javafx.beans.binding.Bindings;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;

/**
 * The exercise recorder header
 */
public final class ExerciseRecorderHeader extends GridPane implements IRecorderHeader {

	/** The model holding the data shown */
	private final ExerciseEcgAcquireModel acquireDataModel;
	/** HR label */
	private final AnimatedHeartrateLabel hrLabel;
	/** Value for the maximum ST */
	private final Label stValue;
	/** Unit for the maximum ST */
	private final Label stUnit;
	/** The current type of the current step */
	private final Label stepTypeName;
	/** The current time shown for the step type */
	private final Label stepTypeTimeValue;
	/** The name of the current step */
	private final Label stepName;
	/** The time displayed for the current step */
	private final Label stepTimeValue;

	/**
	 * Creates the recorder header
	 */
	public ExerciseRecorderHeader(ExerciseEcgAcquireModel acquireDataModel) {
		this.acquireDataModel = acquireDataModel;
		getStyleClass().add("exercise-recorder-header");
		getStyleClass().add("onlineview-header");

		// Four columns, widths 20, 30, 25 and 25 (summing to 100), matching the grid columns 0 to
		// 3 used below.
		this.getColumnConstraints().addAll(
		    UIUtils.newColConstraint(20), UIUtils.newColConstraint(30), UIUtils.newColConstraint(25), UIUtils.newColConstraint(25));

		// The heart rate
		hrLabel = new AnimatedHeartrateLabel();
		add(hrLabel, 0, 0);
		// Maximum ST
		stValue = new Label();
		stValue.getStyleClass().addAll("value");
		stUnit = new Label();
		stUnit.getStyleClass().add("unit");

		HBox stBox = createWrapperBox(stValue, stUnit);
		stBox.setAlignment(Pos.CENTER);
		add(stBox, 1, 0);
		// The current step type
		stepTypeName = new Label();
		stepTypeName.getStyleClass().addAll("unit");
		// The current step type time
		stepTypeTimeValue = new Label();
		stepTypeTimeValue.getStyleClass().addAll("unit");

		HBox stepTypeBox = createWrapperBox(stepTypeName, stepTypeTimeValue);
		stepTypeBox.setAlignment(Pos.CENTER_RIGHT);
		add(stepTypeBox, 2, 0);

		// The current step
		stepName = new Label();
		stepName.getStyleClass().addAll("unit");
		// The step duration or remaining time of the current step
		stepTimeValue = new Label();
		stepTimeValue.getStyleClass().addAll("unit");

		// Don't show the step time when no step name is shown
		stepTimeValue.visibleProperty().bind(stepName.textProperty().isNotEmpty());

		HBox stepBox = createWrapperBox(stepName, stepTimeValue);
		stepBox.setAlignment(Pos.CENTER_RIGHT);
		add(stepBox, 3, 0);

	}

	@Override
	public Node getNode() {
		return this;
	}

	@Override
	public void onResume() {
		// Bind HR feedback
		DataDevices.getInstance().addVisualisationListener(hrLabel);

		// All bindings are made on resume and released in onPause, so the header does not follow
		// the model while paused.
		stValue.textProperty().bind(acquireDataModel.stMaxValueStringBinding());
		stUnit.textProperty().bind(acquireDataModel.stMaxUnitStringBinding());

		stepTypeName.textProperty().bind(acquireDataModel.stepTypeNameStringBinding());
		stepTypeTimeValue.textProperty().bind(acquireDataModel.phaseDurationStringBinding());

		stepName.textProperty().bind(acquireDataModel.stepIndexNameStringBinding());

		// The step time switches between remaining and elapsed step duration as soon as the
		// setting changes, without rebinding.
		stepTimeValue.textProperty().bind(
		    Bindings.when(ExerciseRecorderSettings.STEP_TIME_TYPE.isEqualTo(EStepTimeType.Remaining))
		        .then(acquireDataModel.remainingStepDurationStringBinding())
		        .otherwise(acquireDataModel.stepDurationStringBinding()));

	}

	@Override
	public void onPause() {
		DataDevices.getInstance().removeVisualisationListener(hrLabel);

		// Each unbind matches a bind in onResume; a bound text property cannot be set directly.
		stValue.textProperty().unbind();
		stUnit.textProperty().unbind();

		stepTypeName.textProperty().unbind();
		stepTypeTimeValue.textProperty().unbind();

		stepName.textProperty().unbind();
		stepTimeValue.textProperty().unbind();
	}

	/**
	 * Creates a wrapper box
	 *
	 * @param nodes the nodes to place inside
	 * @return the box with nodes
	 */
	private HBox createWrapperBox(Node... nodes) {
		HBox box = new HBox(nodes);
		box.getStyleClass().add("wrapper-box");
		return box;
	}

}
