package ch.schiller.semaft.settings.importexport.externalrecorder;

import java.util.Objects;

/**
 * This enum contains settings values for which file type used to write additional information about the examination
 * or patient.
 */
public enum EAdditionalInformationFileType {

	/**
	 * No additional information to be written.
	 */
	None,

	/**
	 * Write an additional file with the content in GDT 6302 format.
	 */
	GDT_6302;

	/**
	 * Find the matching value for the given name.
	 *
	 * @param name Name to look for.
	 * @return Value matching the given name or {@code None} if no match was found.
	 */
	public static EAdditionalInformationFileType fromName(String name) {
		// Objects.equals matches a null name against nothing, and matching is case-sensitive.
		for (EAdditionalInformationFileType additionalInformationFileType : values()) {
			if (Objects.equals(additionalInformationFileType.name(), name)) {
				return additionalInformationFileType;
			}
		}

		// A null or unrecognised name falls back to None, so no additional file gets written.
		return None;
	}
}
