package ch.schiller.persistence.storage;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.commons.service.EServiceType;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.fileformat.aecg.AecgFileWriter;
import ch.schiller.ecg.fileformat.cardbin.CardBinFileHandler;
import ch.schiller.ecg.fileformat.dicom.DicomFileWriter;
import ch.schiller.ecg.fileformat.sema.SemaFileExporter;
import ch.schiller.ecg.fileformat.sema.SemaFileImporter;
import ch.schiller.ecg.fileformat.sema.SemaFileWriter;
import ch.schiller.ecg.fileformat.spi.ICardBinFileHandler;
import ch.schiller.ecg.fileformat.spi.RecordingFileHelper;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.fileformat.spi.model.RescueData;
import ch.schiller.ecg.pdms.model.EFileFormat;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.RecordingFile;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.ecg.pdms.model.measurement.MeasurementRescue;
import ch.schiller.persistence.spi.IPatientService;
import ch.schiller.persistence.spi.IRecordingService;
import ch.schiller.persistence.spi.IVisitService;
import ch.schiller.persistence.spi.storage.IStorageManager;
import ch.schiller.persistence.spi.storage.LocalFileCorruptException;
import ch.schiller.persistence.spi.storage.StorageException;
import ch.schiller.recording.rescue.ui.RescueModel;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Duration;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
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

    /** Writes the data as the SEMA3 file of the recording (added to it if it has none yet). */
    public RecordingFile storeRecordingData(final Recording recording, final RecordingData data) throws IOException
    {
        RecordingFile recordingFile = recording.getSingleRecordingFileByFileFormat(EFileFormat.SEMA3);
        if (recordingFile == null)
        {
            recordingFile = new RecordingFile(recording.getId() + ".sema3", EFileFormat.SEMA3, String.valueOf(recording.getRecordingType()));
            recordingFile.setId(UUID.randomUUID().toString());
            recording.addRecordingFile(recordingFile);
        }
        final Path file = getLocalStoragePath(recordingFile);
        Files.createDirectories(file.getParent());
        ServiceLookup.lookupOptional(SemaFileWriter.class).orElseGet(SemaFileWriter::new).writeFile(data, file);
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

    /** The data of the recording's SEMA3 file, linked to the recording. */
    protected RecordingData loadRecordingData(final Recording recording) throws IOException
    {
        final RecordingFile recordingFile = recording.getSingleRecordingFileByFileFormat(EFileFormat.SEMA3);
        if (recordingFile == null)
        {
            throw new StorageException("Recording " + recording.getId() + " has no SEMA3 file");
        }
        final Path file;
        try
        {
            file = getFileForRead(recordingFile, null).get();
        }
        catch (final ExecutionException ex)
        {
            throw ex.getCause() instanceof IOException ? (IOException) ex.getCause() : new StorageException("Reading the recording file failed", ex);
        }
        catch (final InterruptedException ex)
        {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("Reading the recording file was interrupted");
        }
        final RecordingData data = RecordingFileHelper.lookupFileLoader(EFileFormat.SEMA3, recording.getRecordingType()).loadFile(file.toUri(),
                                                                                                                                 RecordingData.class);
        data.setRecording(recording);
        return data;
    }

    /** The export file in the folder: <recording id>.<extension>; the folder is made if needed. */
    private static Path exportFile(final Path destination, final Recording recording, final String extension) throws IOException
    {
        if (destination == null)
        {
            throw new StorageException("No export folder");
        }
        Files.createDirectories(destination);
        return destination.resolve(recording.getId() + "." + extension);
    }

    /** Writes the recording with its patient (as the recording holds it) as SEMA3 export file into the folder. */
    @Override
    public void exportRecordingAsSema3(final Recording recording, final Path destination) throws IOException
    {
        final RecordingData data = loadRecordingData(recording);
        data.setRecording(recording);
        final SemaFileExporter exporter = ServiceLookup.lookupOptional(SemaFileExporter.class).orElseGet(SemaFileExporter::new);
        exporter.exportFile(exportFile(destination, recording, recording.getRecordingType().name().toLowerCase(Locale.ROOT)), data,
                            recording.getVisit() == null ? null : recording.getVisit().getPatient());
    }

    @Override
    public void exportRecordingAsDicom(final Recording recording, final Consumer<RecordingData> filter, final Path destination) throws IOException
    {
        final RecordingData data = loadRecordingData(recording);
        filter.accept(data);
        ServiceLookup.lookupOptional(DicomFileWriter.class).orElseGet(DicomFileWriter::new).writeFile(data, exportFile(destination, recording, "dcm"));
    }

    @Override
    public void exportRecordingAsAecg(final Recording recording, final Consumer<RecordingData> filter, final Path destination) throws IOException
    {
        final RecordingData data = loadRecordingData(recording);
        filter.accept(data);
        ServiceLookup.lookupOptional(AecgFileWriter.class).orElseGet(AecgFileWriter::new).writeFile(data, exportFile(destination, recording, "xml"));
    }

    /**
     * Stores the recording read from the SEMA3 file, with its visit and patient where these are
     * new, and the file's data as its SEMA3 file.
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
        // A SEMA3 file as stored or as exported (with its patient).
        final RecordingData data = ServiceLookup.lookupOptional(SemaFileImporter.class).orElseGet(SemaFileImporter::new).importFile(file)
            .getRecordingData();
        recording.getRecordingFiles().clear();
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
        recordings.storeRecording(recording, data);
    }

    /** Recordings shorter than this are left out of a card import when asked to. */
    private static final Duration SHORT_RECORDING = Duration.ofMinutes(1);

    /**
     * Stores the recordings on the card in the visit of the patient (both stored first where they
     * are new), or each unassigned when none is given; a rescue record with its measurement.
     */
    @Override
    public void importCardbin(final Path file, final Patient patient, final Visit visit, final boolean skipShortRecordings) throws IOException
    {
        final ICardBinFileHandler handler = ServiceLookup.lookupOptional(ICardBinFileHandler.class).orElseGet(CardBinFileHandler::new);
        final IPatientService patients = ServiceLookup.lookupService(IPatientService.class, getServiceType());
        final IVisitService visits = ServiceLookup.lookupService(IVisitService.class, getServiceType());
        final IRecordingService recordings = ServiceLookup.lookupService(IRecordingService.class, getServiceType());
        if (patient != null)
        {
            patient.addVisit(visit);
            if (patient.getId() == null || patients.getPatientByUID(patient.getId()) == null)
            {
                patients.storePatient(patient);
            }
        }
        if (visit != null && (visit.getId() == null || visits.getVisitByUID(visit.getId()) == null))
        {
            visits.storeVisit(visit);
        }
        for (final RecordingData data : handler.readCardBin(file))
        {
            final Recording recording = data.getRecording() == null ? new Recording() : data.getRecording();
            if (skipShortRecordings && recording.getStartTime() != null && recording.getEndTime() != null
                && Duration.between(recording.getStartTime(), recording.getEndTime()).compareTo(SHORT_RECORDING) < 0)
            {
                continue;
            }
            recording.setId(UUID.randomUUID().toString());
            recording.setRecordingType(data.getRecordingType());
            recording.getRecordingFiles().clear();
            recording.setVisit(null);
            (visit != null ? visit : unassignedVisit(recording)).addRecording(recording);
            data.setRecording(recording);
            if (data instanceof RescueData)
            {
                recording.setMeasurement(rescueMeasurement((RescueData) data));
            }
            recordings.storeRecording(recording, data);
        }
    }

    /** The measurement of a rescue record: its times, counts and shares as the rescue analyser works them out. */
    private static MeasurementRescue rescueMeasurement(final RescueData data)
    {
        final RescueModel model = new RescueModel();
        model.fillModelWithRescueData(data);
        final MeasurementRescue measurement = new MeasurementRescue();
        measurement.setDurationIntervention((int) model.recordingDurationProperty().get().toMillis());
        measurement.setDurationAedAnalysis((int) model.analysisDurationProperty().get().toMillis());
        measurement.setNumberOfAedAnalyses(data.getEventList().getEvents(EEventType.AED_ANALYSIS).size());
        measurement.setNumberOfAdvisedShocks(model.shockAdvisedCountProperty().get());
        measurement.setNumberOfDeliveredShocks(model.shockDeliveredCountProperty().get());
        measurement.setNumberOfInterruptedAnalyses(model.interruptedAnalysisCountProperty().get());
        measurement.setOverallChestCompressionTime((int) model.compressionDurationProperty().get().toMillis());
        measurement.setRatioChestCompressionTime((int) Math.round(100 * model.compressionFactorProperty().get()));
        measurement.setOverallHandsOffTime((int) model.noCompressionDurationProperty().get().toMillis());
        measurement.setRatioHandsOffTime((int) Math.round(100 * model.noCompressionFactorProperty().get()));
        return measurement;
    }

    /**
     * A card record without a visit is stored unassigned, as a recording of an unknown patient is
     * (StoreRecordingTask): an emergency recording in a visit of its own from the record's start, of
     * a patient known only by a generated patient id. It is reassigned to its patient later.
     */
    private static Visit unassignedVisit(final Recording recording)
    {
        final Patient unknown = new Patient();
        unknown.setPatientId(UUID.randomUUID().toString());
        final Visit visit = new Visit();
        visit.setStartTime(recording.getStartTime());
        unknown.addVisit(visit);
        recording.setEmergency((byte) 1);
        return visit;
    }
}
