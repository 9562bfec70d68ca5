/*
 * Carries one file's import progress as a JavaFX event: the file's path and an optional text. A
 * handler registered for IMPORT_ANY receives all four subtypes, because each is declared with
 * IMPORT_ANY as its supertype.
 */
package ch.schiller.semaft.activity.importexport.imp;

import java.nio.file.Path;

import javafx.event.Event;
import javafx.event.EventType;

import javax.annotation.Nullable;

/**
 * Event about the import of one file. All types have IMPORT_ANY as their supertype; IMPORT_MESSAGE
 * only carries a text for the log.
 */
public final class ImportEvent extends Event
{
	public static final EventType<ImportEvent> IMPORT_ANY = new EventType<>(Event.ANY, "IMPORT_ANY");
	public static final EventType<ImportEvent> IMPORT_PROCESSING = new EventType<>(IMPORT_ANY, "IMPORT_PROCESSING");
	public static final EventType<ImportEvent> IMPORT_DONE = new EventType<>(IMPORT_ANY, "IMPORT_DONE");
	public static final EventType<ImportEvent> IMPORT_ERROR = new EventType<>(IMPORT_ANY, "IMPORT_ERROR");
	public static final EventType<ImportEvent> IMPORT_MESSAGE = new EventType<>(IMPORT_ANY, "IMPORT_MESSAGE");

	private final Path path;

	@Nullable
	private final String messageText;

	/**
	 * Path-only form for the state events; the message stays null.
	 */
	public ImportEvent(final EventType<ImportEvent> eventType, final Path path)
	{
		this(eventType, path, null);
	}

	public ImportEvent(final EventType<ImportEvent> eventType, final Path path, final @Nullable String messageText)
	{
		super(eventType);
		this.path = path;
		this.messageText = messageText;
	}

	public Path getPath()
	{
		return path;
	}

	/**
	 * Non-null only when a caller passed a text to the three-argument constructor.
	 */
	@Nullable
	public String getMessage()
	{
		return messageText;
	}
}
