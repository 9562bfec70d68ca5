/*
 * Builds one compound command from an import-patient command followed by a show-patient command
 * for the same patient ID. The same shutdown flag is passed to the compound command and to both
 * inner commands.
 */
package ch.schiller.semaft.app.external.imp.sema2;

import ch.schiller.recording.sema2.message.Sema2PatientMessage;
import ch.schiller.semaft.app.automation.Command;
import ch.schiller.semaft.app.automation.CompoundCommand;
import ch.schiller.semaft.app.automation.ImportPatientCommand;
import ch.schiller.semaft.app.automation.ShowPatientCommand;

/**
 * SEMA2 importer.
 */
public class Sema2PatientImporter {

    public Command createCommand(Sema2PatientMessage message, boolean shutdownAfterCommandExecution) {
        return new CompoundCommand(shutdownAfterCommandExecution,
                new ImportPatientCommand(shutdownAfterCommandExecution, message.getPatient()),
                new ShowPatientCommand(shutdownAfterCommandExecution, true, message.getPatient().getPatientId())
        );
    }
}
