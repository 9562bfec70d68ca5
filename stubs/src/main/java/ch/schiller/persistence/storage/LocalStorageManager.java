package ch.schiller.persistence.storage;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.commons.service.EServiceType;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.EFileFormat;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.RecordingFile;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.persistence.spi.IPatientService;
import ch.schiller.persistence.spi.IRecordingService;
import ch.schiller.persistence.spi.IVisitService;
import ch.schiller.persistence.spi.storage.IStorageManager;
import ch.schiller.persistence.spi.storage.LocalFileCorruptException;
import ch.schiller.persistence.spi.storage.StorageException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.function.Consumer;

// Stand-in for the missing library type ch.schiller.persistence.storage.LocalStorageManager, written from its callers:
// the recording files in the storage folder (system property schiller.sema.storagedir), each as <file id>.<type>
// with a <file id>.manifest holding its size and SHA-256 checksum.
public class LocalStorageManager implements IStorageManager
{
    public static final String STORAGE_DIR_PROPERTY = "schiller.sema.storagedir";

    public EServiceType getServiceType()
    {
        return EServiceType.Local;
    }

    protected Path getStorageDirectory()
    {
        final String dir = System.getProperty(STORAGE_DIR_PROPERTY);
        return dir == null ? Paths.get(System.getProperty("java.io.tmpdir"), "semaft-storage") : Paths.get(dir);
    }

    private static String extension(final RecordingFile file)
    {
        if (file.getFiletype() == EFileFormat.PDF)
        {
            return "pdf";
        }
        if (file.getFiletype() == EFileFormat.REF)
        {
            return "ref";
        }
        final Recording recording = file.getRecording();
        return recording == null || recording.getRecordingType() == null ? "sema3" : recording.getRecordingType().name().toLowerCase(Locale.ROOT);
    }

    @Override
    public Path getLocalStoragePath(final RecordingFile recordingFile)
    {
        if (recordingFile == null)
        {
            return null;
        }
        if (recordingFile.getId() == null)
        {
            recordingFile.setId(UUID.randomUUID().toString());
        }
        return getStorageDirectory().resolve(recordingFile.getId() + "." + extension(recordingFile));
    }

    private Path manifestPath(final RecordingFile recordingFile)
    {
        return getStorageDirectory().resolve(recordingFile.getId() + ".manifest");
    }

    static String checksum(final Path file) throws IOException
    {
        try (InputStream in = Files.newInputStream(file))
        {
            final MessageDigest digest = MessageDigest.getInstance("SHA-256");
            final byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer))
            {
                digest.update(buffer, 0, n);
            }
            final StringBuilder hex = new StringBuilder();
            for (final byte b : digest.digest())
            {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        }
        catch (final NoSuchAlgorithmException ex)
        {
            throw new IllegalStateException(ex);
        }
    }

    /** Records size and checksum of the stored file in the recording file and in its manifest. */
    protected void writeManifest(final RecordingFile recordingFile) throws IOException
    {
        final Path file = getLocalStoragePath(recordingFile);
        recordingFile.setFileSize(Files.size(file));
        recordingFile.setChecksum(checksum(file));
        final Properties manifest = new Properties();
        manifest.setProperty("filename", String.valueOf(recordingFile.getFilename()));
        manifest.setProperty("size", String.valueOf(recordingFile.getFileSize()));
        manifest.setProperty("checksum", recordingFile.getChecksum());
        try (OutputStream out = Files.newOutputStream(manifestPath(recordingFile)))
        {
            manifest.store(out, null);
        }
    }

    /** Whether the local copy is there and matches the stored checksum. */
    protected boolean isLocalCopyValid(final RecordingFile recordingFile) throws IOException
    {
        final Path file = getLocalStoragePath(recordingFile);
        if (!Files.exists(file))
        {
            return false;
        }
        return recordingFile.getChecksum() == null || recordingFile.getChecksum().equals(checksum(file));
    }

    @Override
    public Future<Path> getFileForRead(final RecordingFile recordingFile, final Consumer<ProgressEvent> progressListener)
    {
        final CompletableFuture<Path> future = new CompletableFuture<>();
        try
        {
            final Path file = getLocalStoragePath(recordingFile);
            if (!Files.exists(file))
            {
                throw new StorageException("Recording file " + file + " does not exist");
            }
            if (!isLocalCopyValid(recordingFile))
            {
                throw new LocalFileCorruptException("Recording file " + file + " does not match its checksum");
            }
            if (progressListener != null)
            {
                progressListener.accept(new ProgressEvent(100));
            }
            future.complete(file);
        }
        catch (final IOException ex)
        {
            future.completeExceptionally(ex);
        }
        return future;
    }

    /** Called after a file was written to the storage folder; the server storage uploads it. */
    protected void fileStored(final RecordingFile recordingFile) throws IOException
    {
        // Local files stay where they are.
    }

    /** Called when a file is removed; the server storage removes its copy. */
    protected void fileDeleted(final RecordingFile recordingFile)
    {
        // Nothing kept elsewhere.
    }

    private RecordingFile fileOf(final Recording recording, final EFileFormat format, final String filename, final String description)
    {
        RecordingFile recordingFile = format == EFileFormat.SEMA3 ? recording.getSingleRecordingFileByFileFormat(EFileFormat.SEMA3) : null;
        if (recordingFile == null)
        {
            recordingFile = new RecordingFile(filename, format, description);
            recordingFile.setId(UUID.randomUUID().toString());
            recording.addRecordingFile(recordingFile);
        }
        return recordingFile;
    }

    /** Writes the data as the SEMA3 file of the recording (added to it if it has none yet). */
    public RecordingFile storeRecordingData(final Recording recording, final RecordingData data) throws IOException
    {
        final RecordingFile recordingFile = fileOf(recording, EFileFormat.SEMA3, recording.getId() + ".sema3", String.valueOf(recording.getRecordingType()));
        final Path file = getLocalStoragePath(recordingFile);
        Files.createDirectories(file.getParent());
        findWriter("SEMA3").writeFile(data, file);
        writeManifest(recordingFile);
        fileStored(recordingFile);
        return recordingFile;
    }

    /** Copies the file into the storage as a file of the recording in the given format. */
    public RecordingFile storeFile(final Recording recording, final EFileFormat format, final Path source, final String description)
        throws IOException
    {
        final RecordingFile recordingFile = fileOf(recording, format, source.getFileName().toString(), description);
        final Path file = getLocalStoragePath(recordingFile);
        Files.createDirectories(file.getParent());
        Files.copy(source, file, StandardCopyOption.REPLACE_EXISTING);
        writeManifest(recordingFile);
        fileStored(recordingFile);
        return recordingFile;
    }

    /** Removes the stored files of the recording. */
    public void deleteFiles(final Recording recording)
    {
        for (final RecordingFile recordingFile : recording.getRecordingFiles())
        {
            try
            {
                Files.deleteIfExists(getLocalStoragePath(recordingFile));
                Files.deleteIfExists(manifestPath(recordingFile));
            }
            catch (final IOException ex)
            {
                // A file that cannot be removed now is removed by the storage cleanup at shutdown.
            }
            fileDeleted(recordingFile);
        }
    }

    protected static IRecordingFileWriter findWriter(final String formatName) throws IOException
    {
        for (final IRecordingFileWriter writer : ServiceLookup.lookupAll(IRecordingFileWriter.class))
        {
            if (formatName.equalsIgnoreCase(writer.getFormatName()))
            {
                return writer;
            }
        }
        throw new StorageException("No " + formatName + " file writer available");
    }

    @Override
    public void exportRecordingAsSema3(final Recording recording, final Path destination) throws IOException
    {
        throw new StorageException("SEMA3 export not available");
    }

    @Override
    public void exportRecordingAsDicom(final Recording recording, final Consumer<RecordingData> filter, final Path destination) throws IOException
    {
        throw new StorageException("DICOM export not available");
    }

    @Override
    public void exportRecordingAsAecg(final Recording recording, final Consumer<RecordingData> filter, final Path destination) throws IOException
    {
        throw new StorageException("HL7 aECG export not available");
    }

    /**
     * Stores the recording read from the SEMA3 file, with its visit and patient where these are
     * new, and the file as its SEMA3 file.
     *
     * @throws FileAlreadyExistsException if the recording is stored already
     */
    @Override
    public void importRecording(final Recording recording, final Path file) throws IOException
    {
        final IPatientService patients = ServiceLookup.lookupService(IPatientService.class, getServiceType());
        final IVisitService visits = ServiceLookup.lookupService(IVisitService.class, getServiceType());
        final IRecordingService recordings = ServiceLookup.lookupService(IRecordingService.class, getServiceType());
        if (recording.getId() != null && recordings.getRecording(recording.getId()) != null)
        {
            throw new FileAlreadyExistsException(file.toString(), null, "Recording " + recording.getId() + " is stored already");
        }
        if (recording.getId() == null)
        {
            recording.setId(UUID.randomUUID().toString());
        }
        recording.getRecordingFiles().clear();
        storeFile(recording, EFileFormat.SEMA3, file, String.valueOf(recording.getRecordingType()));
        final Visit visit = recording.getVisit();
        visit.addRecording(recording);
        final Patient patient = visit.getPatient();
        if (patient != null && (patient.getId() == null || patients.getPatientByUID(patient.getId()) == null))
        {
            patient.addVisit(visit);
            patients.storePatient(patient);
        }
        else if (visit.getId() == null || visits.getVisitByUID(visit.getId()) == null)
        {
            visits.storeVisit(visit);
        }
        recordings.storeRecording(recording, null);
    }

    @Override
    public void importCardbin(final Path file, final Patient patient, final Visit visit, final boolean skipShortRecordings) throws IOException
    {
        throw new StorageException("Cardbin import not available");
    }
}
