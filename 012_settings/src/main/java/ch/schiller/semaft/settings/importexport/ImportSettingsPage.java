/*
 * Builds the import settings page with three fixed rows: interface, then a separator, then mode
 * and directory. There are no license checks or visibility conditions, and the search keys are the
 * display names of the same three properties.
 */
package ch.schiller.semaft.settings.importexport;

import ch.schiller.commons.I18N;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.settings.AbstractSettingsPage;

import java.util.Arrays;
import java.util.Collection;

import javafx.scene.Node;

public final class ImportSettingsPage extends AbstractSettingsPage {

	/** Creates a new instance of this class. */
	public ImportSettingsPage() {
		super(I18N.translate(ImportSettingsPage.class, "settings.importexport.import.title"), null);
	}

	@Override
	public int getPosition() {
		// ExportSettingsPage returns 200 for its position.
		return 100;
	}

	@Override
	public Collection<String> getSearchKeys() {
		return Arrays.asList(ImportSettings.INTERFACE.getDisplayName(), ImportSettings.MODE.getDisplayName(),
				ImportSettings.DIRECTORY.getDisplayName());
	}

	@Override
	protected Node createSettingsPageNode() {
		return new SemaFTSettingPaneBuilder(lockedProperty()).addSetting(ImportSettings.INTERFACE).addSeparator()
				.addSetting(ImportSettings.MODE).addSetting(ImportSettings.DIRECTORY).build();
	}
}
