/*
 * Builds the page that edits the six scale settings from ExerciseScaleSettings. It offers their
 * display names as search keys and lays them out as three amplitude-and-speed pairs, for the
 * rhythm, continuous and average views, split by separators.
 */
package ch.schiller.semaft.settings.exerciseecg;

import ch.schiller.commons.I18N;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.settings.AbstractSettingsPage;

import java.util.Arrays;
import java.util.Collection;

import javafx.scene.Node;

/**
 * This settings page lets the user change the default amplitude and speed scales.
 * 
 */
public class ExerciseScaleSettingsPage extends AbstractSettingsPage
{
	public ExerciseScaleSettingsPage()
	{
		super(I18N.translate(ExerciseScaleSettingsPage.class, "settings.recording.exerciseecg.scale.title"), null);
	}

	@Override
	public int getPosition()
	{
		return 200;
	}

	@Override
	public Collection<String> getSearchKeys()
	{
		// Lists the same six settings, in the same order, as the pane below; keep both lists in
		// step.
		return Arrays.asList(
				ExerciseScaleSettings.RHYTHM_AMPLITUDE.getDisplayName(),
				ExerciseScaleSettings.RHYTHM_SPEED.getDisplayName(),
				ExerciseScaleSettings.CONTINUOUS_AMPLITUDE.getDisplayName(),
				ExerciseScaleSettings.CONTINUOUS_SPEED.getDisplayName(),
				ExerciseScaleSettings.AVERAGE_AMPLITUDE.getDisplayName(),
				ExerciseScaleSettings.AVERAGE_SPEED.getDisplayName());
	}

	@Override
	protected Node createSettingsPageNode()
	{
		// Passes lockedProperty() from the base page to the pane builder, as the other pages here
		// do.
		return new SemaFTSettingPaneBuilder(lockedProperty())
				.addSetting(ExerciseScaleSettings.RHYTHM_AMPLITUDE)
				.addSetting(ExerciseScaleSettings.RHYTHM_SPEED)
				.addSeparator()
				.addSetting(ExerciseScaleSettings.CONTINUOUS_AMPLITUDE)
				.addSetting(ExerciseScaleSettings.CONTINUOUS_SPEED)
				.addSeparator()
				.addSetting(ExerciseScaleSettings.AVERAGE_AMPLITUDE)
				.addSetting(ExerciseScaleSettings.AVERAGE_SPEED)
				.build();
	}

}
