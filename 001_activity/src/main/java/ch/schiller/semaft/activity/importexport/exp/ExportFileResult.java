/*
 * Holds the outcome of exporting one recording. The constructor is private, so the state set
 * through the two factories is only Done or Error.
 */
package ch.schiller.semaft.activity.importexport.exp;

import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.semaft.activity.importexport.EImportExportState;

public final class ExportFileResult {

    private final SimpleRecording recording;
    private final EImportExportState state;
    private final String message;

    private ExportFileResult(SimpleRecording recording, EImportExportState state, String message) {
        this.recording = recording;
        this.state = state;
        this.message = message;
    }

    public static ExportFileResult success(SimpleRecording recording) {
        // A successful result carries a null message.
        return new ExportFileResult(recording, EImportExportState.Done, null);
    }

    /**
     * The message is stored as given. RecordingExportActivity counts the results in Error state to
     * decide which balloon it shows.
     */
    public static ExportFileResult error(SimpleRecording recording, String message) {
        return new ExportFileResult(recording, EImportExportState.Error, message);
    }

    public SimpleRecording getRecording() {
		return recording;
	}
    
    public EImportExportState getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }
}
