/*
 * Runs RecordingImportService directly, without the activity, on three import files. They are the
 * Sema3 export of a recording already in the database, a file paired with a recording that has
 * only an id, and an unticked file. The service is started on the FX thread with the storage
 * manager from the service lookup. The test waits until it has succeeded and reads its result
 * list: two results, both in Error, the first for the exported file, and none for the unticked
 * one.
 */
package ch.schiller.semaft.activity.importexport.imp;

import static ch.schiller.semaft.activity.ActivityTestSupport.await;
import static ch.schiller.semaft.activity.ActivityTestSupport.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.database.jpa.impl.DatabaseRecordingService;
import ch.schiller.persistence.spi.storage.IStorageManager;
import ch.schiller.semaft.activity.ActivityTestSupport;
import ch.schiller.semaft.activity.importexport.EImportExportState;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import javafx.concurrent.Worker;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The import's rules: a recording stored already is refused, an anonymous one too, and unticked files are left. */
class RecordingImportServiceTest {

    @Test
    void storedAnonymousAndUntickedFilesAreNotImported(@TempDir Path folder) throws Exception {
        ActivityTestSupport.startStation();
        ActivityTestSupport.grant(EnumSet.noneOf(EOption.class));
        IStorageManager storage = ServiceLookup.lookup(IStorageManager.class);
        Recording stored = new DatabaseRecordingService().getRecording(
            ActivityTestSupport.storeRecording("TWICE-" + UUID.randomUUID(), "Doppelt").getId());
        storage.exportRecordingAsSema3(stored, folder);
        Path exported;
        // The folder holds only the export, so its first entry is that file.
        try (Stream<Path> files = Files.list(folder)) {
            exported = files.findFirst().get();
        }
        Recording anonymous = new Recording();
        anonymous.setId(UUID.randomUUID().toString());

        RecordingImportService service = new RecordingImportService();
        onFx(() -> {
            service.storageManagerProperty().set(storage);
            ImportFile notTicked = new ImportFile(folder.resolve("unticked.restingecg"), stored);
            // Unticking leaves this file out; the two results below show it gets no result.
            notTicked.selectedProperty().set(false);
            service.getImportFiles().setAll(new ImportFile(exported, stored),
                new ImportFile(folder.resolve("anonymous.restingecg"), anonymous), notTicked);
            service.start();
            return null;
        });
        // Refusals show as Error states in the result list while the service itself ends in
        // SUCCEEDED.
        await(() -> service.getState() == Worker.State.SUCCEEDED);
        List<ImportFileResult> results = onFx(service::getValue);

        assertEquals(2, results.size());
        // Results follow the order of the files, so the first belongs to the already stored
        // recording.
        assertEquals(exported, results.get(0).getPath());
        assertEquals(EImportExportState.Error, results.get(0).getState());
        assertEquals(EImportExportState.Error, results.get(1).getState());
    }
}
