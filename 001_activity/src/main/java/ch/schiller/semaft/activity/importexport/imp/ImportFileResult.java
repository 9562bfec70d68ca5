package ch.schiller.semaft.activity.importexport.imp;

import ch.schiller.semaft.activity.importexport.EImportExportState;

import java.nio.file.Path;

/**
 * Outcome of importing one file: success gives state Done and no message, error gives state Error
 * and the given message.
 */
public final class ImportFileResult
{
	private final Path path;
	private final EImportExportState state;
	private final String message;

	private ImportFileResult(Path path, EImportExportState state, String message)
	{
		this.path = path;
		this.state = state;
		this.message = message;
	}

	public static ImportFileResult success(Path path)
	{
		return new ImportFileResult(path, EImportExportState.Done, null);
	}

	public static ImportFileResult error(Path path, String message)
	{
		return new ImportFileResult(path, EImportExportState.Error, message);
	}

	public Path getPath()
	{
		return path;
	}

	public EImportExportState getState()
	{
		return state;
	}

	/**
	 * Null for a successful result.
	 */
	public String getMessage()
	{
		return message;
	}
}
