package ch.schiller.semaft.activity.importexport.imp;

import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.semaft.activity.importexport.ImportExportFile;

import java.nio.file.Path;
import java.util.Objects;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

/**
 * Table row for one file found by the import scan. A sema 3 file carries its recording and the
 * recording's visit; a card bin file has no recording and needs a visit assigned by hand.
 */
public final class ImportFile extends ImportExportFile
{
	private final Path path;

	private final Recording recording;

	private final ObjectProperty<Visit> visit = new SimpleObjectProperty<>();

	private boolean manualAssignment;

	/**
	 * A file without recording data, whose visit must be assigned by hand.
	 */
	public ImportFile(Path path)
	{
		this(path, null, null, true);
	}

	/**
	 * A recording file carrying its own visit.
	 */
	public ImportFile(Path path, Recording recording)
	{
		this(path, recording, recording.getVisit(), false);
	}

	private ImportFile(Path path, Recording recording, Visit visit, boolean manualAssignment)
	{
		// New files start out selected for import.
		super(true);
		this.path = Objects.requireNonNull(path);
		this.recording = recording;
		this.visit.set(visit);
		this.manualAssignment = manualAssignment;
	}

	public Path getPath()
	{
		return path;
	}

	public Recording getRecording()
	{
		return recording;
	}

	public ReadOnlyObjectProperty<Visit> visitProperty()
	{
		return visit;
	}

	public Visit getVisit()
	{
		return visit.get();
	}

	public boolean isManualAssignment()
	{
		return manualAssignment;
	}

	public void setAssignment(Visit visit, boolean manualAssignment)
	{
		this.manualAssignment = manualAssignment;
		this.visit.set(visit);
	}
}
