package ch.schiller.semaft.app.external.imp.gdt;

import ch.schiller.recording.gdt.message.GDTMessage;
import ch.schiller.semaft.app.automation.Command;

/**
 * Interface to be implemented to process GDT messages of different capabilities.
 */
public interface IGDTImporter {

    /**
     * @param message the GDT message.
     * @return true if the implementation supports the message.
     */
    boolean doesSupport(GDTMessage message);

    /**
     * @param gdtMessage the GDT message.
     * @param shutdownAfterCommandExecution true if the command should shut down the
     *                                      system after performing the command.
     * @return command to execute.
     */
    Command createCommand(GDTMessage gdtMessage, boolean shutdownAfterCommandExecution);
}
