/*
 * Handles GDT 6302 messages. It turns one into a compound command that imports the patient and
 * then either shows the patient or starts a recording. A license check requires at least one of
 * four recorder options. A message with no usable recording type only imports and shows the
 * patient. A message with a named type must match a built-in recorder type or an available
 * external recorder, and it yields an import followed by a perform-recording command for that
 * patient and type.
 */
package ch.schiller.semaft.app.external.imp.gdt;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.recording.gdt.exception.GDTImportException;
import ch.schiller.recording.gdt.importer.EGDTImportError;
import ch.schiller.recording.gdt.message.GDT6302;
import ch.schiller.recording.gdt.message.GDTMessage;
import ch.schiller.semaft.activity.externalrecorder.ExternalRecorderUtils;
import ch.schiller.semaft.app.automation.Command;
import ch.schiller.semaft.app.automation.CompoundCommand;
import ch.schiller.semaft.app.automation.ImportPatientCommand;
import ch.schiller.semaft.app.automation.PerformRecordingCommand;
import ch.schiller.semaft.app.automation.ShowPatientCommand;
import ch.schiller.semaft.settings.SupportedRecordingTypes;

public final class Gdt6302Importer implements IGDTImporter {

    @Override
    public boolean doesSupport(final GDTMessage gdtMessage) {

        return gdtMessage instanceof GDT6302;
    }

    @Override
    public Command createCommand(final GDTMessage gdtMessage, final boolean shutdownAfterCommandExecution) {

        if (!doesSupport(gdtMessage)) {

            throw new GDTImportException(EGDTImportError.InvalidMessageForImporter, gdtMessage.getFilePath(), getClass().getName());
        }

        final GDT6302 gdt6302Message = (GDT6302) gdtMessage;
        // The message's recording-type value is mapped to an ERecordingType, which may be null or
        // Unknown and is handled below.
        final ERecordingType recordingType = gdt6302Message.getRecordingType().getRecordingType();

        // Passes if any one of the resting, exercise, spiro or external recorder options is
        // licensed; the error is thrown only when all four are missing.
        if (!ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.RestingRecorder)
                && !ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.ExerciseRecorder)
                && !ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.SpiroRecorder)
                && !ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.ExternalRecorder)) {

            throw new GDTImportException(EGDTImportError.NoRecorderWorkflow, gdtMessage.getFilePath(), recordingType.name());
        }

        // The patient import is built once and used as the first step of either compound returned
        // below.
        final Command importPatientCommand = new ImportPatientCommand(shutdownAfterCommandExecution,
            gdt6302Message.getPatient());

        // With no usable recording type, the patient is imported and shown and no recording is
        // started; the recorder-type check below is skipped.
        if (recordingType == null || recordingType == ERecordingType.Unknown) {

            // The show command gets false for its boolean, where the 6301 importer passes true.
            final Command showPatientCommand = new ShowPatientCommand(shutdownAfterCommandExecution, false,
                gdt6302Message.getPatientId());
            return new CompoundCommand(shutdownAfterCommandExecution, importPatientCommand, showPatientCommand);
        }

        // A type passes if it is in either the built-in recorder types or the external recorders
        // loaded now; for example, a type found only among external recorders is accepted.
        if (!SupportedRecordingTypes.getRecorderTypes().contains(recordingType)
                && !ExternalRecorderUtils.loadAvailableRecorders().contains(recordingType)) {

            throw new GDTImportException(EGDTImportError.InvalidRecorderType, gdtMessage.getFilePath(), recordingType.name());
        }

        // The recording command targets the same patient id as the import.
        final Command performRecordingCommand = new PerformRecordingCommand(shutdownAfterCommandExecution,
            gdt6302Message.getPatientId(), null, recordingType);
        // The import runs before the recording, so the patient exists when the recording command
        // starts.
        return new CompoundCommand(shutdownAfterCommandExecution, importPatientCommand, performRecordingCommand);

    }
}
