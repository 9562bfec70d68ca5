/*
 * Validates one SemaXML message and turns it into a compound automation command that first imports
 * the patient and then either shows that patient or performs the requested recording.
 * createCommand runs the checks in a fixed order: patient ID, recording type, custom generic
 * fields, then visit-to-patient consistency. Each failed check throws SemaXmlImportException with
 * a specific error, so no command is built for an invalid message. Supported recording types and
 * custom field rules come from application settings, and stored visits are looked up through the
 * visit service.
 */
package ch.schiller.semaft.app.external.imp.semaxml;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.Strings;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.persistence.spi.IVisitService;
import ch.schiller.recording.semaxml.exception.ESemaXmlImportError;
import ch.schiller.recording.semaxml.exception.SemaXmlImportException;
import ch.schiller.recording.semaxml.model.SemaXml;
import ch.schiller.recording.semaxml.model.SemaXmlExaminationRequest;
import ch.schiller.semaft.activity.externalrecorder.ExternalRecorderUtils;
import ch.schiller.semaft.app.automation.Command;
import ch.schiller.semaft.app.automation.CompoundCommand;
import ch.schiller.semaft.app.automation.ImportPatientCommand;
import ch.schiller.semaft.app.automation.PerformRecordingCommand;
import ch.schiller.semaft.app.automation.ShowPatientCommand;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.semaft.settings.SupportedRecordingTypes;
import ch.schiller.semaft.settings.general.CustomFieldsSettings;
import ch.schiller.services.settings.StringListSettingsProperty;
import ch.schiller.services.settings.StringSettingsProperty;

import java.util.List;
import java.util.Objects;

public class SemaXmlImporter {

	/**
	 * Builds the command that imports the patient of the message and then either shows the patient
	 * or starts the requested recording.
	 */
	public Command createCommand(SemaXml message, boolean shutdownAfterCommandExecution) {
		// extractPatient must run before checkPatientVisitConsistency, which reads the patient ID
		// without a null check.
		final Patient patient = extractPatient(message);
		final ERecordingType recordingType = extractRecordingType(message);

		checkCustomFieldConfig(message.getExamination());
		checkPatientVisitConsistency(message);

		final Command importPatientCommand = new ImportPatientCommand(shutdownAfterCommandExecution, patient);

		// Unknown covers a missing examination, a missing type, or an explicit Unknown type.
		if (recordingType == ERecordingType.Unknown) {
			// no recording requested: show the patient
			if (message.getVisit() != null) {
				// The visit is attached to the patient only in this branch; the recording branch
				// passes it to PerformRecordingCommand instead.
				patient.addVisit(message.getVisit());
			}
			final Command showPatientCommand = new ShowPatientCommand(shutdownAfterCommandExecution, false, patient.getPatientId());
			return new CompoundCommand(shutdownAfterCommandExecution, importPatientCommand, showPatientCommand);
		} else {
			// create a recording context fom examination object
			final PerformRecordingCommand performRecordingCommand = new PerformRecordingCommand(shutdownAfterCommandExecution, patient.getPatientId(), message.getVisit(), recordingType);
			// The generic data are passed on as transmitted; checkCustomFieldConfig has already
			// validated them.
			performRecordingCommand.setGenericData1(message.getExamination() == null ? null : message.getExamination().getGenericData1());
			performRecordingCommand.setGenericData2(message.getExamination() == null ? null : message.getExamination().getGenericData2());
			performRecordingCommand.setGenericData3(message.getExamination() == null ? null : message.getExamination().getGenericData3());
			return new CompoundCommand(shutdownAfterCommandExecution, importPatientCommand, performRecordingCommand);
		}
	}

	private Patient extractPatient(SemaXml message) {
		final Patient patient = message.getPatient();
		if (patient != null && !Strings.isEmpty(patient.getPatientId())) {
			return patient;
		} else {
			throw new SemaXmlImportException(ESemaXmlImportError.MissingPatientId);
		}
	}

	private ERecordingType extractRecordingType(SemaXml message) {
		ERecordingType recordingType = ERecordingType.Unknown;
		if (message.getExamination() != null && message.getExamination().getType() != null) {
			recordingType = message.getExamination().getType();
		}
		// Unknown is returned without a support check, so a message without an examination can
		// still import and show the patient.
		if (recordingType == ERecordingType.Unknown) {
			return recordingType;
		}
		// The type is accepted if either the built-in recorder types or the available external
		// recorders contain it; only when neither does, the import fails with the translated type
		// name.
		if (!SupportedRecordingTypes.getRecorderTypes().contains(recordingType) &&
				!ExternalRecorderUtils.loadAvailableRecorders().contains(recordingType)) {
			throw new SemaXmlImportException(ESemaXmlImportError.UnsupportedRecordingType, EnumTranslator.translate(recordingType));
		} else {
			return recordingType;
		}
	}

	/**
	 * No examination means no generic data, so nothing needs checking.
	 */
	private void checkCustomFieldConfig(SemaXmlExaminationRequest examination) {
		if (examination == null) {
			return;
		}

		// Blank values are skipped, so only fields that carry data must be configured.
		if (Strings.isNotBlank(examination.getGenericData1())) {
			checkCustomField(1, examination.getGenericData1());
		}
		if (Strings.isNotBlank(examination.getGenericData2())) {
			checkCustomField(2, examination.getGenericData2());
		}
		if (Strings.isNotBlank(examination.getGenericData3())) {
			checkCustomField(3, examination.getGenericData3());
		}
	}

	private void checkCustomField(int idx, String value) {
		StringSettingsProperty labelSetting;
		StringListSettingsProperty valueSetting;
		switch (idx) {
			case 1:
				labelSetting = CustomFieldsSettings.FIELD1_LABEL;
				valueSetting = CustomFieldsSettings.FIELD1_VALUE;
				break;
			case 2:
				labelSetting = CustomFieldsSettings.FIELD2_LABEL;
				valueSetting = CustomFieldsSettings.FIELD2_VALUE;
				break;
			case 3:
				labelSetting = CustomFieldsSettings.FIELD3_LABEL;
				valueSetting = CustomFieldsSettings.FIELD3_VALUE;
				break;
			default:
				// Unreachable from checkCustomFieldConfig, which passes only 1 to 3.
				throw new IllegalArgumentException(String.format("There is no custom field for index %s", idx));
		}
		// A field with data but no configured label is rejected whatever its value.
		if (Strings.isEmpty(labelSetting.get())) {
			throw new SemaXmlImportException(ESemaXmlImportError.GenericFieldNotConfigured, idx);
		}

		// An empty accepted-value setting allows any value. Otherwise the match is exact, as
		// List.contains uses equals: with items A, an empty entry and B, value B passes and b
		// fails; blank entries are dropped first.
		if (Strings.isNotBlank(valueSetting.get())) {
			List<String> acceptedValues = valueSetting.getItemsProperty();
			acceptedValues.removeIf(Strings::isBlank);
			if (!acceptedValues.contains(value)) {
				throw new SemaXmlImportException(ESemaXmlImportError.GenericFieldValueNotConfigured, value, idx);
			}
		}
	}

	private void checkPatientVisitConsistency(SemaXml message) {
		String patientId = message.getPatient().getPatientId();
		// Defaults to the message patient ID, so the check passes when there is no visit ID or no
		// stored visit with that ID.
		String patientVisitId = patientId;

		//If we have a visit ID, get the visit from persistence
		if (message.getVisit() != null && Strings.isNotBlank(message.getVisit().getVisitId())) {
			Visit visit = SemaFTServiceLocator.getService(IVisitService.class).getVisitByVisitId(message.getVisit().getVisitId());

			//If a stored visit exists, get the patient ID
			if (visit != null) {
				// The stored visit's owner wins over the transmitted patient, so an existing visit
				// cannot be reassigned to another patient.
				patientVisitId = visit.getPatient().getPatientId();
			}
		}

		//If the stored or the transmitted visit patient ID is different from the transmitted patient ID, throw mismatch exception
		if (!Objects.equals(patientId, patientVisitId)) {
			throw new SemaXmlImportException(ESemaXmlImportError.VisitIdPatientIdMismatch, message.getVisit().getVisitId(), patientVisitId, patientId);
		}
	}
}
