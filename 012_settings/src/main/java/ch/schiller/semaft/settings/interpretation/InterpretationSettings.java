/*
 * Declares the global interpretation settings: two boolean switches, a custom acronym list per
 * recording type, the stored interpretation templates as XML, and acronym whitelists held as
 * strings. Two static helpers read these values. One returns the stored templates for a recording
 * type, but only when the AdvancedInterpretationEditor option is licensed. The other turns a
 * whitelist string into acronym ids: a blank string means every acronym of the provider for that
 * mime type, "NONE" means none, and anything else is a comma-separated list of integer ids.
 */
package ch.schiller.semaft.settings.interpretation;

import ch.schiller.commons.Strings;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.ETextblockDocumentMimeType;
import ch.schiller.ecg.pdms.model.IAcronymProvider;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.BooleanSettingsProperty;
import ch.schiller.services.settings.StringListSettingsProperty;
import ch.schiller.services.settings.StringSettingsProperty;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;
import ch.schiller.ui.interpretationeditor.InterpretationTemplate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class InterpretationSettings extends AbstractSettingsProvider
{
	public static final BooleanSettingsProperty			PROCESS_ONLY_VALIDATED_INTERPRETATION	= booleanSetting(ESettingLevel.GLOBAL, InterpretationSettings.class, "interpretationsettings.process_only_validated_interpretation", false, Boolean.FALSE);

	public static final BooleanSettingsProperty			USE_AUTOMATIC_INTERPRETATION	= booleanSetting(ESettingLevel.GLOBAL, InterpretationSettings.class, "interpretationsettings.use_automatic_interpretation", false, Boolean.TRUE);

	public static final StringListSettingsProperty		CUSTOM_RESTING_ECG_ACRONYMS				= textSetting(ESettingLevel.GLOBAL, InterpretationSettings.class, "interpretationsettings.custom_resting_ecg_acronyms", false, 4096, 200);

	public static final StringListSettingsProperty		CUSTOM_RHYTHM_ECG_ACRONYMS				= textSetting(ESettingLevel.GLOBAL, InterpretationSettings.class, "interpretationsettings.custom_rhythm_ecg_acronyms", false, 4096, 200);

	public static final StringListSettingsProperty		CUSTOM_EXERCISE_ECG_ACRONYMS			= textSetting(ESettingLevel.GLOBAL, InterpretationSettings.class, "interpretationsettings.custom_exercise_ecg_acronyms", false, 4096, 200);

	public static final StringListSettingsProperty		CUSTOM_ERGO_SPIROMETRY_ACRONYMS			= textSetting(ESettingLevel.GLOBAL, InterpretationSettings.class, "interpretationsettings.custom_ergo_spirometry_acronyms", false, 4096, 200);

	public static final StringListSettingsProperty		CUSTOM_SPIROMETRY_ACRONYMS				= textSetting(ESettingLevel.GLOBAL, InterpretationSettings.class, "interpretationsettings.custom_spirometry_acronyms", false, 4096, 200);

	public static final StringListSettingsProperty		CUSTOM_SAECG_ACRONYMS					= textSetting(ESettingLevel.GLOBAL, InterpretationSettings.class, "interpretationsettings.custom_saecg_acronyms", false, 4096, 200);

	public static final XMLSettingsProperty<InterpretationTemplatesDTO>	TEMPLATES								= xmlSetting(ESettingLevel.GLOBAL, InterpretationSettings.class, "interpretationsettings.templates", false, new InterpretationTemplatesDTO(), InterpretationTemplatesDTO.class, InterpretationTemplate.class);

	/**
	 * Each whitelist property below uses the format read by getSelectedAcronyms. The default "" is
	 * blank, so by default all acronyms are selected.
	 */
	public static final StringSettingsProperty			RECG_ACRONYMS_WHITELIST					= stringSetting(ESettingLevel.GLOBAL, InterpretationSettings.class, "interpretationsettings.recg_acronym_whitelist", false, "", Integer.MAX_VALUE);

	/**
	 * Marker value that selects no acronyms. It is compared by exact, case-sensitive equality.
	 */
	public static final String							ACRONYMS_WHITELIST_NONE					= "NONE";

	public static final String							ACRONYMS_WHITELIST_DELIMITER			= ",";

	public static final StringSettingsProperty			CCAA_ACRONYMS_WHITELIST					= stringSetting(ESettingLevel.GLOBAL, InterpretationSettings.class, "interpretationsettings.ccaa_acronym_whitelist", false, "", Integer.MAX_VALUE);

	public static final StringSettingsProperty			ETM_SPORT_ACRONYMS_WHITELIST			= stringSetting(ESettingLevel.GLOBAL, InterpretationSettings.class, "interpretationsettings.etm_sport_acronym_whitelist", false, "", Integer.MAX_VALUE);

	public static final StringSettingsProperty			ETM_SPORT_2017_ACRONYMS_WHITELIST		= stringSetting(ESettingLevel.GLOBAL, InterpretationSettings.class, "interpretationsettings.etm_sport_2017_acronym_whitelist", false, "", Integer.MAX_VALUE);

	public static final StringSettingsProperty			SAECG_ACRONYMS_WHITELIST				= stringSetting(ESettingLevel.GLOBAL, InterpretationSettings.class, "interpretationsettings.saecg_acronym_whitelist", false, "", Integer.MAX_VALUE);

	public static final StringSettingsProperty			SPIROMETRY_ACRONYMS_WHITELIST			= stringSetting(ESettingLevel.GLOBAL, InterpretationSettings.class, "interpretationsettings.spirometry_acronym_whitelist", false, "", Integer.MAX_VALUE);

	private static final Logger						LOG										= LoggerFactory.getLogger(InterpretationSettings.class);

	/**
	 * Returns an empty, immutable list when the option is missing, whatever templates are stored.
	 * Otherwise it returns a new list of the stored templates whose recording type is the same
	 * enum constant as the argument.
	 */
	public static List<InterpretationTemplate> getTemplatesByRecordingType(ERecordingType recordingType)
	{
		if (!ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.AdvancedInterpretationEditor))
		{
			return Collections.emptyList();
		}
		List<InterpretationTemplate> templates = new ArrayList<>();
		// TEMPLATES.get().getTemplates() builds a fresh list from the stored DTOs, so the loop
		// does not work on the stored list itself.
		for (InterpretationTemplate template : TEMPLATES.get().getTemplates())
		{
			if (template.getRecordingType() == recordingType)
			{
				templates.add(template);
			}
		}
		return templates;
	}

	@Override
	public String getSectionName()
	{
		// Matches the "interpretationsettings." prefix of every key declared above.
		return "interpretationsettings";
	}

	public static List<Integer> getSelectedRECGAcronyms()
	{
		return getSelectedAcronyms(RECG_ACRONYMS_WHITELIST, ETextblockDocumentMimeType.RECG);
	}

	/**
	 * Looks up the acronym provider before reading the whitelist, so a mime type with no provider
	 * throws IllegalStateException even when the whitelist is "NONE". Ids parsed from the
	 * whitelist are not checked against the provider's acronyms. Duplicates are kept, so "3,3"
	 * gives [3, 3].
	 */
	public static List<Integer> getSelectedAcronyms(StringSettingsProperty setting, ETextblockDocumentMimeType mimeType)
	{
		List<Integer> allAcronyms = new ArrayList<>();
		// If several providers report the same mime type, the first one returned by the lookup is
		// used.
		java.util.Optional<? extends IAcronymProvider> acronymProvider = ServiceLookup.lookupAll(IAcronymProvider.class).stream().filter(provider -> mimeType == provider.getMimeType()).findFirst();
		if (!acronymProvider.isPresent())
		{
			throw new IllegalStateException("No acronym provider for mimetype " + mimeType + " found");
		}
		// The keys of the provider's text block map for the default locale make up the full
		// acronym set, which is used only when the whitelist is blank.
		allAcronyms.addAll(acronymProvider.get().getTextBlockMap(Locale.getDefault()).keySet());
		List<Integer> selectedAcronyms = new ArrayList<>();
		// blank whitelist selects all acronyms, "NONE" selects none
		if (Strings.isBlank(setting.get()))
		{
			selectedAcronyms.addAll(allAcronyms);
		}
		else if (ACRONYMS_WHITELIST_NONE.equals(setting.get()))
		{
			selectedAcronyms.clear();
		}
		else
		{
			// For "3,x,,7," the split gives "3", "x", "" and "7", because String.split drops
			// trailing empty strings. The result is [3, 7], and both "x" and "" are logged.
			// Integer.valueOf does not trim, so " 7" with a space is also rejected.
			for (String id : (setting.get()).split(InterpretationSettings.ACRONYMS_WHITELIST_DELIMITER))
			{
				try
				{
					selectedAcronyms.add(Integer.valueOf(id));
				}
				catch (NumberFormatException nfe)
				{
					// A bad entry is logged and skipped instead of failing the whole whitelist.
					LOG.error("Error in acronym whitelist setting", nfe);
				}
			}
		}
		return selectedAcronyms;
	}
}
