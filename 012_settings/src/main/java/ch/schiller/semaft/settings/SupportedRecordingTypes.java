/*
 * Builds lists of recording types from license options queried through ILicenseService, plus one
 * fixed list of external types. The analyzer list holds seven types when the
 * AnalyzeAllRecordingTypes option is present. Otherwise it follows the same option checks as the
 * recorder list. Every call queries the license service again. The analyzer and recorder lists are
 * new ArrayLists on each call, while the external list has a fixed size.
 */
package ch.schiller.semaft.settings;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class SupportedRecordingTypes {
	/**
	 * A static utility with no instances.
	 */
	private SupportedRecordingTypes() {}
	
	public static List<ERecordingType> getAnalyzerTypes() {
		final List<ERecordingType> types = new ArrayList<>();

		// AnalyzeAllRecordingTypes takes precedence over the single recorder options and adds
		// ErgoSpirometry, SaECG and Rescue, which are not reachable otherwise.
		if(ServiceLookup.<ILicenseService>lookup(ILicenseService.class).hasOption(EOption.AnalyzeAllRecordingTypes)) {
			types.add(ERecordingType.RestingECG);
			types.add(ERecordingType.RestingRhythm);
			types.add(ERecordingType.ExerciseECG);
			types.add(ERecordingType.ErgoSpirometry);
			types.add(ERecordingType.Spirometry);
			types.add(ERecordingType.SaECG);
			types.add(ERecordingType.Rescue);
		} else {
			// Mirrors getRecorderTypes. For example, a license holding only RestingRecorder and
			// SpiroRecorder yields RestingECG, RestingRhythm and Spirometry; with none of the
			// three options the list is empty.
			if(ServiceLookup.<ILicenseService>lookup(ILicenseService.class).hasOption(EOption.RestingRecorder)) {
				types.add(ERecordingType.RestingECG);
				types.add(ERecordingType.RestingRhythm);
			}
			if(ServiceLookup.<ILicenseService>lookup(ILicenseService.class).hasOption(EOption.ExerciseRecorder)) {
				types.add(ERecordingType.ExerciseECG);
			}
			if(ServiceLookup.<ILicenseService>lookup(ILicenseService.class).hasOption(EOption.SpiroRecorder)) {
				types.add(ERecordingType.Spirometry);
			}
		}

		return types;
	}
	
	/**
	 * Order follows the checks: resting types first, then exercise, then spirometry, with no
	 * duplicates because each type is added by only one check.
	 */
	public static List<ERecordingType> getRecorderTypes() {
		final List<ERecordingType> types = new ArrayList<>();

		if(ServiceLookup.<ILicenseService>lookup(ILicenseService.class).hasOption(EOption.RestingRecorder)) {
			types.add(ERecordingType.RestingECG);
			types.add(ERecordingType.RestingRhythm);
		}
		if(ServiceLookup.<ILicenseService>lookup(ILicenseService.class).hasOption(EOption.ExerciseRecorder)) {
			types.add(ERecordingType.ExerciseECG);
		}
		if(ServiceLookup.<ILicenseService>lookup(ILicenseService.class).hasOption(EOption.SpiroRecorder)) {
			types.add(ERecordingType.Spirometry);
		}

		return types;
	}

	public static List<ERecordingType> getExternalTypes() {
		// Returns fourteen types regardless of license; the list from Arrays.asList allows set but
		// throws UnsupportedOperationException on add or remove.
		return Arrays.asList(
		ERecordingType.RestingECG,
		ERecordingType.RestingRhythm,
		ERecordingType.ExerciseECG,
		ERecordingType.SaECG,
		ERecordingType.Spirometry,
		ERecordingType.ErgoSpirometry,
		ERecordingType.HolterECG,
		ERecordingType.HolterBloodpressure,
		ERecordingType.Bodyplethysmography,
		ERecordingType.Diffusion,
		ERecordingType.Resistance,
		ERecordingType.Provocation,
		ERecordingType.VitalSigns,
		ERecordingType.PFTCombined);
	}
}
