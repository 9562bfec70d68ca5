/*
 * Reports export progress for one recording through JavaFX event dispatch: processing, done or
 * error, each with an optional message text. The three specific types are children of EXPORT_ANY,
 * so a handler registered for EXPORT_ANY receives every one of them.
 */
package ch.schiller.semaft.activity.importexport.exp;

import ch.schiller.ecg.pdms.model.SimpleRecording;

import javafx.event.Event;
import javafx.event.EventType;

import javax.annotation.Nullable;

public final class ExportEvent extends Event {

	/**
	 * Root export type, parented to Event.ANY, which groups the processing, done and error types
	 * beneath it.
	 */
	public static final EventType<ExportEvent> EXPORT_ANY = new EventType<ExportEvent>(Event.ANY, "EXPORT_ANY");
	public static final EventType<ExportEvent> EXPORT_PROCESSING = new EventType<ExportEvent>(EXPORT_ANY, "EXPORT_PROCESSING");
	public static final EventType<ExportEvent> EXPORT_DONE = new EventType<ExportEvent>(EXPORT_ANY, "EXPORT_DONE");
	public static final EventType<ExportEvent> EXPORT_ERROR = new EventType<ExportEvent>(EXPORT_ANY, "EXPORT_ERROR");
	
	private final SimpleRecording recording;

	@Nullable
	private final String messageText;

	public ExportEvent(final EventType<ExportEvent> eventType, final SimpleRecording recording) {
		// Delegates with a null message, so getMessage returns null for events built this way.
		this(eventType, recording, null);
	}
	
	public ExportEvent(final EventType<ExportEvent> eventType, final SimpleRecording recording, final @Nullable String messageText) {
		super(eventType);
		this.recording = recording;
		this.messageText = messageText;
	}

	public SimpleRecording getRecording() {
		return this.recording;
	}

	@Nullable
	public String getMessage() {
		return this.messageText;
	}
}
