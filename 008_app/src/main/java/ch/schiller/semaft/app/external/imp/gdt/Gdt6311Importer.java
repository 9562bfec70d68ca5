/*
 * Turns a GDT 6311 message into a command that shows the recording found by the message's patient
 * ID and acquisition date and time. doesSupport accepts only GDT6311 instances, and createCommand
 * relies on it before casting.
 */
package ch.schiller.semaft.app.external.imp.gdt;

import ch.schiller.recording.gdt.exception.GDTImportException;
import ch.schiller.recording.gdt.importer.EGDTImportError;
import ch.schiller.recording.gdt.message.GDT6311;
import ch.schiller.recording.gdt.message.GDTMessage;
import ch.schiller.semaft.app.automation.Command;
import ch.schiller.semaft.app.automation.ShowRecordingByDateTimeCommand;

/** Importer to process GDT 6311. */
public final class Gdt6311Importer implements IGDTImporter {

    @Override
    public boolean doesSupport(GDTMessage message) {
        return message instanceof GDT6311;
    }

    @Override
    public Command createCommand(GDTMessage gdtMessage, boolean shutdownAfterCommandExecution) {
        // A mismatched message fails here with an import error naming its file and this class,
        // instead of a ClassCastException at the cast.
        if (!doesSupport(gdtMessage)) {
            throw new GDTImportException(EGDTImportError.InvalidMessageForImporter,
                new Object[]{gdtMessage.getFilePath(), getClass().getName()});
        }
        final GDT6311 gdt6311 = (GDT6311) gdtMessage;
        return new ShowRecordingByDateTimeCommand(shutdownAfterCommandExecution,
            gdt6311.getPatient().getPatientId(), gdt6311.getAcquisitionDateTime());
    }
}
