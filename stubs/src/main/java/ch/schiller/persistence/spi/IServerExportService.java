package ch.schiller.persistence.spi;

import ch.schiller.commons.service.ISchillerService;

// Stand-in for the missing library type ch.schiller.persistence.spi.IServerExportService, written from its callers.
public interface IServerExportService extends ISchillerService
{
    /** Exports the recording on the server; true if it succeeded. */
    boolean exportRecording(String recordingUUID);
}
