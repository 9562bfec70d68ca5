/*
 * Helpers for the GDT 6302 file written for an external recorder. They check that a config
 * provider has an EMR id, device id and export directory, read the per-type setting to decide
 * whether a GDT file is wanted, and write the file through GDTExportFacade.
 */
package ch.schiller.semaft.activity.externalrecorder;

import ch.schiller.commons.Strings;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.recording.gdt.IGDTConfigProvider;
import ch.schiller.recording.gdt.exception.GDTExportException;
import ch.schiller.recording.gdt.export.EGDTExportError;
import ch.schiller.recording.gdt.export.GDTExportFacade;
import ch.schiller.semaft.settings.importexport.externalrecorder.EAdditionalInformationFileType;
import ch.schiller.semaft.settings.importexport.externalrecorder.ExternalRecorderSettings;

public final class ExternalRecorderGDTExporter {

  //region Methods

  void validateGDTExportSettings(final IGDTConfigProvider configProvider) {
    final String emrId = configProvider.getEmrId();
    final String deviceId = configProvider.getDeviceId();
    final String exportDir = configProvider.getExportDirectory();

    // Checks run in this order and stop at the first blank value, so the exception names only the
    // first missing setting.
    if (Strings.isBlank(emrId)) {
      throw new GDTExportException(EGDTExportError.SettingEmrIdNotConfigured);
    }
    if (Strings.isBlank(deviceId)) {
      throw new GDTExportException(EGDTExportError.SettingDeviceIdNotConfigured);
    }
    if (Strings.isBlank(exportDir)) {
      throw new GDTExportException(EGDTExportError.SettingExportPathNotConfigured);
    }
  }

  boolean needsGdtFile(final ERecordingType recordingType) {
    // Any other value of the additional-information file type setting yields false.
    return ExternalRecorderSettings.ADDITIONAL_INFO_FILE_TYPE.get(recordingType).get() == EAdditionalInformationFileType.GDT_6302;
  }

  void writeGdtFile(final Patient patient, final ERecordingType recordingType, final IGDTConfigProvider configProvider) {
    // A new facade per call, bound to the given provider, which supplies the ids and export
    // directory.
    final GDTExportFacade exportFacade = new GDTExportFacade(configProvider);
    exportFacade.export6302(recordingType, patient);
  }

  //endregion
}
