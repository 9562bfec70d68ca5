package ch.schiller.recording.sema2.importer;

import ch.schiller.recording.sema2.message.Sema2PatientMessage;

// Replacement for the missing library type ch.schiller.recording.sema2.importer.ISema2ImportService, written from its
// callers: watches the Sema2 import folder and imports the patients found there.
public interface ISema2ImportService
{
    void processMessage(Sema2PatientMessage message, boolean shutdownAfterCommandExecution);

    boolean start();

    void stop();

    boolean isRunning();
}
