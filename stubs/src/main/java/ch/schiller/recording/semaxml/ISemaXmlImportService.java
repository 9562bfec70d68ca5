package ch.schiller.recording.semaxml;

import ch.schiller.recording.semaxml.model.SemaXml;

// Replacement for the missing library type ch.schiller.recording.semaxml.ISemaXmlImportService, written from its
// callers: watches the import folder for SEMA XML messages and processes them.
public interface ISemaXmlImportService
{
    void processMessage(SemaXml message, boolean shutdownAfterCommandExecution);

    boolean start();

    void stop();

    boolean isRunning();
}
