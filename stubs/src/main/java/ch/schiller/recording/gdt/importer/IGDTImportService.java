package ch.schiller.recording.gdt.importer;

import ch.schiller.recording.gdt.message.GDTMessage;

// Replacement for the missing library type ch.schiller.recording.gdt.importer.IGDTImportService, written from its
// callers: watches the GDT import folder and processes the messages found there.
public interface IGDTImportService
{
    void processMessage(GDTMessage message, boolean shutdownAfterCommandExecution);

    /** Starts watching when the settings allow it; true when it runs. */
    boolean start();

    void stop();

    boolean isRunning();
}
