/*
 * Builds the exercise-recorder settings page. It supplies a searchable list of recorder settings
 * and a pane that lays them out, plus a button that previews the NIBP notification sound file. The
 * playing flag and the single MediaPlayer field are shared between the pane's play button and
 * playSound. The button stays disabled while no file is set or a preview is running, and the
 * player's end, error and stop callbacks clear the flag so the button is enabled again.
 */
package ch.schiller.semaft.settings.exerciseecg;

import ch.schiller.commons.I18N;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.recording.exercise.acquire.EMaxLoadType;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.settings.AbstractSettingsPage;
import ch.schiller.settings.SettingPaneBuilder;

import java.util.Arrays;
import java.util.Collection;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;
import javafx.scene.media.Media;
import javafx.scene.media.MediaPlayer;
import javafx.util.Duration;

/**
 * This settings page contains the recorder settings for the exercise ECG.
 * 
 */
public final class ExerciseRecorderSettingsPage extends AbstractSettingsPage
{
	/**
	 * True from the moment playSound starts playback until one of the player's end, error or stop
	 * callbacks fires; it feeds the play button's disable binding.
	 */
	private final BooleanProperty playing = new SimpleBooleanProperty();
	/**
	 * Holds the last preview player so the next press can dispose of it before a new one is
	 * created; null until the first press.
	 */
	private MediaPlayer mediaPlayer;

	public ExerciseRecorderSettingsPage()
	{
		super(I18N.translate(ExerciseRecorderSettingsPage.class, "settings.recording.exerciseecg.recorder.title"), null);
	}

	@Override
	public int getPosition()
	{
		return 150;
	}

	@Override
	public Collection<String> getSearchKeys()
	{
		// Returns the display names of the same ten settings that createSettingsPageNode places on
		// the pane; a setting added there should be added here too.
		return Arrays.asList(
				ExerciseRecorderSettings.DEFAULT_JPOINT.getDisplayName(),
				ExerciseRecorderSettings.TARGET_HR_CALCULATION_FORMULA.getDisplayName(),
				ExerciseRecorderSettings.TARGET_LOAD_CALCULATION_FORMULA.getDisplayName(),
				ExerciseRecorderSettings.MAX_LOAD_TYPE.getDisplayName(),
				ExerciseRecorderSettings.MAX_LOAD_TIME.getDisplayName(),
				ExerciseRecorderSettings.STEP_TIME_TYPE.getDisplayName(),
				ExerciseRecorderSettings.RECOVERY_TYPE.getDisplayName(),
				ExerciseRecorderSettings.SHOW_CHART_LEGEND.getDisplayName(),
				ExerciseRecorderSettings.SHOW_AVERAGE_COMPLEX.getDisplayName(),
				ExerciseRecorderSettings.NIBP_NOTIFICATION.getDisplayName());
	}

	@Override
	protected Node createSettingsPageNode()
	{
		final SettingPaneBuilder builder = new SemaFTSettingPaneBuilder(lockedProperty());

		final Button playButton = new Button(null, ESchillerIcon.CARET_RIGHT.createIconLabel());
		// Re-evaluated whenever NIBP_NOTIFICATION or playing changes: no file (getAsFile returns
		// null) or a running preview disables the button, so playSound is only reached with a file
		// present.
		playButton.disableProperty().bind(Bindings.createBooleanBinding(() -> ExerciseRecorderSettings.NIBP_NOTIFICATION.getAsFile() == null || playing.get(),
				ExerciseRecorderSettings.NIBP_NOTIFICATION, playing));
		playButton.setOnAction(e -> playSound());
		final HBox fileSelector = builder.createFileSelector(ExerciseRecorderSettings.NIBP_NOTIFICATION);
		// Appending puts the play button after the selector's own children, in the same row.
		fileSelector.getChildren().add(playButton);

		// The MAX_LOAD_TIME row goes through addConditionalSetting with the condition that
		// MAX_LOAD_TYPE is not EMaxLoadType.Time. The NIBP notification gets a hand-built labeled
		// row, so the file selector with its play button and that setting's elevate node share one
		// row.
		return builder
				.addSetting(ExerciseRecorderSettings.DEFAULT_JPOINT)
				.addSetting(ExerciseRecorderSettings.TARGET_HR_CALCULATION_FORMULA)
				.addSetting(ExerciseRecorderSettings.TARGET_LOAD_CALCULATION_FORMULA)
				.addSetting(ExerciseRecorderSettings.MAX_LOAD_TYPE)
				.addConditionalSetting(ExerciseRecorderSettings.MAX_LOAD_TYPE.isNotEqualTo(EMaxLoadType.Time), ExerciseRecorderSettings.MAX_LOAD_TIME)
				.addSetting(ExerciseRecorderSettings.STEP_TIME_TYPE)
				.addSetting(ExerciseRecorderSettings.RECOVERY_TYPE)
				.addSetting(ExerciseRecorderSettings.SHOW_CHART_LEGEND)
				.addSetting(ExerciseRecorderSettings.SHOW_AVERAGE_COMPLEX)
				.addSeparator()
				.addLabeledRow(ExerciseRecorderSettings.NIBP_NOTIFICATION.getDisplayName(), fileSelector,
						builder.createElevateNode(ExerciseRecorderSettings.NIBP_NOTIFICATION))
				.setCssStyleClassForComponents("info-text-label")
				.addInfoTextNode(I18N.translate(ExerciseRecorderSettingsPage.class, "recording.exerciseecg.recordersettings.nibpnotification.info"))
				.build();
	}

	private void playSound()
	{
		// Disposes of the previous player before the field is overwritten; on the first press the
		// field is still null and this is skipped.
		if (mediaPlayer != null)
		{
			mediaPlayer.dispose();
		}
		mediaPlayer = new MediaPlayer(new Media(ExerciseRecorderSettings.NIBP_NOTIFICATION.getAsFile().toURI().toString()));
		// Caps each preview at five seconds of the file, so a long recording does not keep the
		// button disabled for its whole length.
		mediaPlayer.setStopTime(Duration.seconds(5));
		// Each of the three ways playback can finish clears playing, which re-enables the play
		// button through its binding.
		mediaPlayer.setOnEndOfMedia(() -> playing.set(false));
		mediaPlayer.setOnError(() -> playing.set(false));
		mediaPlayer.setOnStopped(() -> playing.set(false));
		mediaPlayer.play();
		// Set once play() has been requested; while it is true, the button binding keeps a second
		// press from starting an overlapping preview.
		playing.set(true);
	}

}
