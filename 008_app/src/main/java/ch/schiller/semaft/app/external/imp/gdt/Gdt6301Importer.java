/*
 * Handles GDT 6301 messages. It turns one into a compound command that first imports the message's
 * patient and then shows that patient by id.
 */
package ch.schiller.semaft.app.external.imp.gdt;

import ch.schiller.recording.gdt.exception.GDTImportException;
import ch.schiller.recording.gdt.importer.EGDTImportError;
import ch.schiller.recording.gdt.message.GDT6301;
import ch.schiller.recording.gdt.message.GDTMessage;
import ch.schiller.semaft.app.automation.Command;
import ch.schiller.semaft.app.automation.CompoundCommand;
import ch.schiller.semaft.app.automation.ImportPatientCommand;
import ch.schiller.semaft.app.automation.ShowPatientCommand;

public final class Gdt6301Importer implements IGDTImporter {

    @Override
    public boolean doesSupport(final GDTMessage message) {

        return message instanceof GDT6301;
    }

    @Override
    public Command createCommand(final GDTMessage gdtMessage, final boolean shutdownAfterCommandExecution) {

        // Guards against being called directly with a message type it does not support, naming the
        // file and this importer class in the error.
        if (!doesSupport(gdtMessage)) {

            throw new GDTImportException(EGDTImportError.InvalidMessageForImporter, gdtMessage.getFilePath(), getClass().getName());
        }

        final GDT6301 gdt6301 = (GDT6301) gdtMessage;

        // The compound runs the import before the show step, so the patient exists when shown; the
        // same shutdown flag goes to the compound and both parts.
        return new CompoundCommand(shutdownAfterCommandExecution,
            new ImportPatientCommand(shutdownAfterCommandExecution, gdt6301.getPatient()),
            new ShowPatientCommand(shutdownAfterCommandExecution, true, gdt6301.getPatientId()));
    }
}
