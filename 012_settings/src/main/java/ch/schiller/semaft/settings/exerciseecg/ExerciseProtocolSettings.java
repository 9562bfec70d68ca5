/*
 * Builds and keeps a registry of exercise protocols for each exercise type, keyed by protocol
 * name. The registry holds every built-in bike and treadmill protocol plus the custom protocols
 * from a setting, and each protocol takes its warm-up and ramp flags from the protocol config
 * setting. A static initializer builds the registry once at class load and adds listeners so that
 * it is rebuilt whenever the custom protocols, stage printout or protocol config change. When
 * custom protocols change, names that are no longer in the registry are also pruned from the
 * user's selected bike and treadmill lists. The selected-protocol getters turn those stored names
 * into registry entries.
 */
package ch.schiller.semaft.settings.exerciseecg;

import ch.schiller.ecg.pdms.model.EExerciseType;
import ch.schiller.recording.exercise.acquire.EBikeProtocol;
import ch.schiller.recording.exercise.acquire.ETreadmillProtocol;
import ch.schiller.recording.exercise.acquire.IExerciseProtocol;
import ch.schiller.recording.exercise.acquire.protocols.ExerciseListProtocolFactory;
import ch.schiller.recording.exercise.acquire.protocols.setting.AvailableExerciseProtocolConfig;
import ch.schiller.recording.exercise.acquire.protocols.setting.CustomExerciseProtocol;
import ch.schiller.recording.exercise.acquire.protocols.setting.CustomExerciseProtocolSetting;
import ch.schiller.recording.exercise.acquire.protocols.setting.ExerciseProtocolConfig;
import ch.schiller.recording.exercise.report.EExerciseStageReport;
import ch.schiller.reporting.IReportFormat;
import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.EnumSettingsProperty;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All members are static; an instance exists only to report its section name.
 */
public final class ExerciseProtocolSettings extends AbstractSettingsProvider
{

	/**
	 * Maximum number of characters in a protocol label.
	 */
	public static final int PROTOCOL_TEXT_MAX_LENGTH = 80;

	/**
	 * Selected treadmill protocol names, by default only the name of ETreadmillProtocol.ModBruce;
	 * each entry is looked up as a key in the registry, so it must match a protocol name exactly.
	 */
	public static final XMLSettingsProperty<AvailableExerciseProtocolConfig> TREADMILL_PROTOCOLS = xmlSetting(ESettingLevel.USER, ExerciseProtocolSettings.class, "recording.exerciseecg.protocolsettings.treadmillprotocols", false,
			new AvailableExerciseProtocolConfig(Arrays.asList(ETreadmillProtocol.ModBruce.getName())), AvailableExerciseProtocolConfig.class);

	/**
	 * Bike counterpart of the treadmill selection; its default holds one built-in bike protocol
	 * name.
	 */
	public static final XMLSettingsProperty<AvailableExerciseProtocolConfig> BIKE_PROTOCOLS = xmlSetting(ESettingLevel.USER, ExerciseProtocolSettings.class, "recording.exerciseecg.protocolsettings.bikeprotocols", false,
			new AvailableExerciseProtocolConfig(Arrays.asList(EBikeProtocol._25_25__2_25.getName())), AvailableExerciseProtocolConfig.class);

	public static final EnumSettingsProperty<EExerciseStageReport> STAGE_PRINTOUT = enumSetting(ESettingLevel.USER, ExerciseProtocolSettings.class, "recording.exerciseecg.protocolsettings.stageprintout", false, EExerciseStageReport.class,
			EExerciseStageReport.Disabled, EExerciseStageReport.Disabled, EExerciseStageReport.LastStepRhythm2x6_25mm, EExerciseStageReport.LastStepRhythm1x6_50mm_2p, EExerciseStageReport.LastStepRhythm1x12_25mm);

	/**
	 * Stored at global level, unlike the user-level selections; any change rebuilds the registry
	 * and then prunes the selections.
	 */
	public static final XMLSettingsProperty<CustomExerciseProtocolSetting> CUSTOM_PROTOCOLS = xmlSetting(ESettingLevel.GLOBAL, ExerciseProtocolSettings.class, "recording.exerciseecg.protocolsettings.customprotocols", false, new CustomExerciseProtocolSetting(),
			CustomExerciseProtocolSetting.class);

	/**
	 * Supplies the warm-up and ramp flags, looked up by protocol name, that each protocol receives
	 * when the registry builds it.
	 */
	public static final XMLSettingsProperty<ExerciseProtocolConfig> PROTOCOL_CONFIG = xmlSetting(ESettingLevel.USER, ExerciseProtocolSettings.class, "recording.exerciseecg.protocolsettings.config", false, new ExerciseProtocolConfig(), ExerciseProtocolConfig.class);

	/**
	 * Rebuilt in place rather than replaced, so a caller holding this map sees later rebuilds.
	 */
	private static final Map<EExerciseType, Map<String, IExerciseProtocol>> AVAILABLE_PROTOCOLS = new EnumMap<>(EExerciseType.class);

	private static final Logger LOG = LoggerFactory.getLogger(ExerciseProtocolSettings.class);

	/**
	 * Static initializers run in textual order, so AVAILABLE_PROTOCOLS and LOG already exist when
	 * the initial build below runs.
	 */
	static
	{
		CUSTOM_PROTOCOLS.addListener((obs, oldValue, newValue) -> updateAvailableProtocols());
		// Pruning compares the selections with the registry, so it depends on the rebuild listener
		// above having already run for the same change.
		CUSTOM_PROTOCOLS.addListener((obs, oldValue, newValue) -> updateSelectedProtocols());
		STAGE_PRINTOUT.addListener((obs, oldValue, newValue) -> updateAvailableProtocols());
		// Warm-up and ramp flags are fixed into each protocol object when it is built, so a config
		// change needs a full rebuild.
		PROTOCOL_CONFIG.addListener((obs, oldValue, newValue) -> updateAvailableProtocols());
		updateAvailableProtocols();
	}

	/**
	 * Load custom protocols from settings and add them to the map.
	 */
	private static void updateAvailableProtocols()
	{
		// Clearing first means a custom protocol deleted from the setting does not survive the
		// rebuild.
		AVAILABLE_PROTOCOLS.clear();
		AVAILABLE_PROTOCOLS.put(EExerciseType.Bicycle, createDefaultBikeProtocols());
		AVAILABLE_PROTOCOLS.put(EExerciseType.Treadmill, createDefaultTreadmillProtocols());

		for (final CustomExerciseProtocol protocol : CUSTOM_PROTOCOLS.get().getProtocols())
		{
			try
			{
				final IExerciseProtocol exerprot = protocol.convertToExerciseProtocol(getHasWarmup(protocol.getKey()), getHasRamp(protocol.getKey()));
				// A custom key equal to a built-in name replaces that entry. A type with no inner
				// map gets null here, and the resulting NullPointerException is caught and logged,
				// so only that protocol is skipped.
				AVAILABLE_PROTOCOLS.get(protocol.getType()).put(protocol.getKey(), exerprot);
			} catch (final Exception e)
			{
				LOG.error("Error reading protocol [{}] from prtocol xml setting", protocol.getKey(), e);
			}
		}

	}

	/**
	 * Removes obsolete selected protocols. E.g. if a custom protocol was deleted
	 */

	private static void updateSelectedProtocols() {
		removeObsoleteSelectedProtocols(EExerciseType.Bicycle, BIKE_PROTOCOLS);
		removeObsoleteSelectedProtocols(EExerciseType.Treadmill, TREADMILL_PROTOCOLS);
	}

	/**
	 * Example: if the selection is [A, B] and the registry holds only A, obsoleteList is [B],
	 * removeAll returns true and the setting is stored as [A]. If nothing is removed, the setting
	 * is not written.
	 */
	private static void removeObsoleteSelectedProtocols(EExerciseType type, XMLSettingsProperty<AvailableExerciseProtocolConfig> setting) 
	{
		List<String> selectedProtocols = setting.get().getValues();

		// find obsolete protocols
		List<String> obsoleteList = new ArrayList<>();
		for (String protocol : selectedProtocols) 
		{
			if (!AVAILABLE_PROTOCOLS.get(type).containsKey(protocol)) 
			{
				obsoleteList.add(protocol);
			}
		}

		// if result has changed, update setting
		if (selectedProtocols.removeAll(obsoleteList)) 
		{
			setting.set(new AvailableExerciseProtocolConfig(selectedProtocols));
		}
	}

	/**
	 * @return default bike protocols, regardless of the selected ones
	 */
	private static Map<String, IExerciseProtocol> createDefaultBikeProtocols()
	{
		HashMap<String, IExerciseProtocol> bikeProtocols = new HashMap<>();
		for (final EBikeProtocol protocol : EBikeProtocol.values())
		{
			bikeProtocols.put(protocol.getName(), ExerciseListProtocolFactory.createProtocol(protocol, getHasWarmup(protocol.getName()), getHasRamp(protocol.getName())));
		}
		return bikeProtocols;
	}

	/**
	 * @return default treadmill protocols, regardless of the selected ones
	 */
	private static Map<String, IExerciseProtocol> createDefaultTreadmillProtocols()
	{
		HashMap<String, IExerciseProtocol> treadmillProtocols = new HashMap<>();
		for (final ETreadmillProtocol protocol : ETreadmillProtocol.values())
		{
			treadmillProtocols.put(protocol.getName(), ExerciseListProtocolFactory.createProtocol(protocol, getHasWarmup(protocol.getName()), getHasRamp(protocol.getName())));
		}
		return treadmillProtocols;
	}

	public static Map<EExerciseType, Map<String, IExerciseProtocol>> getAvailableProtocols()
	{
		return AVAILABLE_PROTOCOLS;
	}

	public static List<IExerciseProtocol> getSelectedBikeProtocols()
	{
		// Keeps the stored order; a stored name that has no registry entry gives a null element.
		return BIKE_PROTOCOLS.getValue().getValues().stream().map(protocol -> getAvailableProtocols().get(EExerciseType.Bicycle).get(protocol)).collect(Collectors.toList());
	}

	public static List<IExerciseProtocol> getSelectedTreadmillProtocols()
	{
		return TREADMILL_PROTOCOLS.getValue().getValues().stream().map(protocol -> getAvailableProtocols().get(EExerciseType.Treadmill).get(protocol)).collect(Collectors.toList());
	}

	@Override
	public String getSectionName()
	{
		return "recording.exerciseecg.protocolsettings";
	}

	@Nullable
	public static IReportFormat getStagePrintout()
	{
		// Returns null both when no value is set and when Disabled is chosen, so callers need only
		// one null check.
		return STAGE_PRINTOUT.get() != null && STAGE_PRINTOUT.get() != EExerciseStageReport.Disabled ? STAGE_PRINTOUT.get().getReportFormat() : null;
	}

	/**
	 * False unless the protocol config has an entry with exactly this name; getHasRamp below
	 * follows the same rule.
	 */
	private static boolean getHasWarmup(final String protocolName)
	{

		boolean hasWarmup = false;
		final Optional<CustomExerciseProtocol> protocolConfig = PROTOCOL_CONFIG.get().getProtocolByKey(protocolName);
		if (protocolConfig.isPresent())
		{
			hasWarmup = protocolConfig.get().hasWarmup();
		}
		return hasWarmup;
	}

	private static boolean getHasRamp(final String protocolName)
	{
		boolean isRamp = false;
		final Optional<CustomExerciseProtocol> protocolConfig = PROTOCOL_CONFIG.get().getProtocolByKey(protocolName);
		if (protocolConfig.isPresent())
		{
			isRamp = protocolConfig.get().hasRamp();
		}
		return isRamp;
	}
}
