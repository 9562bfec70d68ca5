/*
 * Builds the general interpretation settings page from a switch for processing only validated
 * interpretations and its hint label. When the license has the ETMInterpretation option, it adds a
 * switch for automatic interpretation with its own hint. The license is checked each time the page
 * node is built.
 */
package ch.schiller.semaft.settings.interpretation;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.semaft.settings.SemaFTSettingPaneBuilder;
import ch.schiller.settings.AbstractSettingsPage;
import ch.schiller.settings.SettingPaneBuilder;

import java.util.Collection;
import java.util.Collections;

import javafx.scene.Node;

public final class InterpretationGeneralSettingsPage extends AbstractSettingsPage
{
	public InterpretationGeneralSettingsPage()
	{
		super(I18N.translate(InterpretationGeneralSettingsPage.class, "settings.interpretation.general.title"), null);
	}

	@Override
	public int getPosition()
	{
		return 100;
	}

	@Override
	public Collection<String> getSearchKeys()
	{
		// Only the validated-only setting is a search key, so a search for the automatic
		// interpretation setting does not find this page.
		return Collections.singleton(InterpretationSettings.PROCESS_ONLY_VALIDATED_INTERPRETATION.getDisplayName());
	}

	@Override
	protected Node createSettingsPageNode()
	{
		// The style class is set to "info-text-label" just before each hint node is added, so the
		// hint gets the info-text style.
		SettingPaneBuilder builder = new SemaFTSettingPaneBuilder(this.lockedProperty())//
							.addSetting(InterpretationSettings.PROCESS_ONLY_VALIDATED_INTERPRETATION)//
							.setCssStyleClassForComponents("info-text-label")//
							.addInfoTextNode(I18N.translate(InterpretationGeneralSettingsPage.class, "GeneralInterpretationSettingsPage.ProcessOnlyValidatedInterpretation.Hint"));
		ILicenseService svc = ServiceLookup.lookup(ILicenseService.class);
		if (svc.hasOption(EOption.ETMInterpretation))
		{
			// The style class is reset to null before the next setting is added, so the switch is
			// not added with the hint style set above.
			builder.setCssStyleClassForComponents(null)//
					.addSetting(InterpretationSettings.USE_AUTOMATIC_INTERPRETATION)//
					.setCssStyleClassForComponents("info-text-label")//
					.addInfoTextNode(I18N.translate(InterpretationGeneralSettingsPage.class, "GeneralInterpretationSettingsPage.UseAutomaticInterpretation.Hint"));
		}
		return builder.build();
	}
}
