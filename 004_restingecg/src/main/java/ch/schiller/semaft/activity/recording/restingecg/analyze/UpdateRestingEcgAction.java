/*
 * Provides the save action of the resting ECG analyze navigation bar: when triggered, it asks the
 * updater to save and goes back only if that succeeds. While the owning activity is active,
 * onResume binds the disabled state to a newly built combined condition, and onPause removes that
 * binding.
 */
package ch.schiller.semaft.activity.recording.restingecg.analyze;

import ch.schiller.commons.I18N;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.recording.recg.RecgRemeasureTask;
import ch.schiller.recording.recg.ui.IRestingEcgModel;
import ch.schiller.semaft.recording.analyze.RecordingUpdater;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ui.workflow.ILifecycleComponent;
import ch.schiller.ui.workflow.Navigator;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ObjectProperty;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;

import javax.annotation.Nullable;

/**
 * Action to save the resting ecg data and navigate back.
 *
 */
public final class UpdateRestingEcgAction extends ActivityAction implements ILifecycleComponent {

	/**
	 * Same key as the default navigation bar entry at first coordinate 4.
	 */
	public static final String KEY = "UpdateRestingEcgAction";
	public static final KeyCombination KEY_COMBINATION = new KeyCodeCombination(KeyCode.S, KeyCombination.CONTROL_DOWN);

	private final RecordingUpdater updater;
	private final IRestingEcgModel restingEcgModel;
	/**
	 * When null, a remeasure task plays no part in disabling the action.
	 */
	private final @Nullable ObjectProperty<RecgRemeasureTask> remeasureTask;

	/**
	 * Constructor.
	 *
	 * @param navigator
	 * @param updater
	 * @param restingEcgModel
	 *            require for checking interpretation
	 * @param remeasureTask
	 *            observable remeasure task, if remeasure is possible, may be <code>null</code>
	 */
	public UpdateRestingEcgAction(Navigator navigator, RestingEcgUpdater updater, IRestingEcgModel restingEcgModel, ObjectProperty<RecgRemeasureTask> remeasureTask) {
		super(KEY, I18N.translate(UpdateRestingEcgAction.class, "UpdateRestingEcgAction.Save"), SchillerIconViewFactory.createGlyph(ESchillerIcon.SAVE));
		this.updater = updater;
		this.restingEcgModel = restingEcgModel;
		this.remeasureTask = remeasureTask;
		setEventHandler(e -> {
			// A false result keeps the user on the current view.
			if (updater.updateRecording()) {
				navigator.navigateBack();
			}
		});
		getStyleClass().add("navigation-default-action");
	}

	@Override
	public final String getOriginalDisplayName() {
		return I18N.translate(UpdateRestingEcgAction.class, "UpdateRestingEcgAction.Save");
	}

	@Override
	public void onResume() {
		// Disabled when the updater's binding says so, or when automatic interpretation is on and
		// reinterpretation is recommended. For example, with automatic interpretation enabled and
		// a reinterpretation recommended, saving stays disabled even when the updater would allow
		// it.
		BooleanBinding disableBinding = updater.createDisableBinding().or(restingEcgModel.automaticInterpretationEnabledProperty().and(restingEcgModel.isReinterpretationRecommended()));
		if (remeasureTask != null) {
			// Any non-null task value also disables saving.
			disableBinding = disableBinding.or(remeasureTask.isNotNull());
		}
		disabledProperty().bind(disableBinding);
	}

	@Override
	public void onPause() {
		// Unbinding lets the next onResume bind a newly built condition without stacking bindings.
		disabledProperty().unbind();
	}

}
