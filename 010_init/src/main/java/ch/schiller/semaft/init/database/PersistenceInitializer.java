/*
 * Starts and stops persistence and prunes the recording storage directory at shutdown. In SDS
 * mode, startup runs a DatabaseManager over HSQLDB, which migrates only on the program's first
 * initialization, and then creates an EntityManager from the registered factory. Shutdown prunes
 * storage first and only then, in SDS mode, closes the factory. Pruning deletes storage files that
 * have a matching manifest, along with that manifest and the numbered delta files. In SEMA mode
 * this applies to every matched file; in other modes it applies only to files that no local
 * recording references. SDS without network mode skips pruning.
 */
package ch.schiller.semaft.init.database;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.commons.service.EServiceType;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.RecordingFile;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.persistence.spi.IRecordingService;
import ch.schiller.persistence.spi.criteria.Field;
import ch.schiller.persistence.spi.criteria.Query;
import ch.schiller.persistence.spi.storage.IStorageManager;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.base.ESemaMode;
import ch.schiller.semaft.init.IInitializer;
import ch.schiller.semaft.init.InitException;
import ch.schiller.semaft.init.programdata.AbstractProgramData;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManagerFactory;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.LoggerFactory;

public class PersistenceInitializer implements IInitializer
{

    @Override
    public void startup() throws InitException
    {
        if (ESemaMode.getCurrent() == ESemaMode.SDS) 
        {
            DatabaseManager dbManager = new DatabaseManager(new HSqlDatabase(), ServiceLookup.lookup(AbstractProgramData.class).isFirstInitialization());
            dbManager.startup();
            // Startup fails here if the factory registered by the manager cannot produce an
            // EntityManager; the EntityManager itself is not kept.
            ServiceLookup.lookup(EntityManagerFactory.class).createEntityManager();
        }
    }

    @Override
    public void shutdown()
    {
        // Storage is pruned before the SDS factory is closed below, so the recording queries in
        // createReferencedFileSet run while the factory is still open.
        cleanupStorage();
        
        if (ESemaMode.getCurrent() == ESemaMode.SDS) 
        {
            // The update flag has no effect here, because shutdown only closes and unregisters
            // factories.
            DatabaseManager dbManager = new DatabaseManager(new HSqlDatabase(), ServiceLookup.lookup(AbstractProgramData.class).isFirstInitialization());
            dbManager.shutdown();
        }
    }

    /**
     * An unset NETWORK setting (null) counts as off, so SDS prunes only when the setting is
     * explicitly true.
     */
    private void cleanupStorage()
    {
        // If not in network mode on DS, then there should be no files in the storage
        if (ESemaMode.getCurrent() == ESemaMode.SDS &&  (BootstrapSettingsProvider.NETWORK.get() == null || !BootstrapSettingsProvider.NETWORK.get() ))
            return;
        
        Set<String> extensions = createExtensionSet();
        
        // Needs the system property schiller.sema.storagedir. The listing is recursive and matches
        // only the extensions built by createExtensionSet.
        Path storageDir = Paths.get(System.getProperty("schiller.sema.storagedir"));
        Collection<File> storageFiles = FileUtils.listFiles(storageDir.toFile(), extensions.toArray(new String[extensions.size()]), true);
        
        if (ESemaMode.getCurrent() == ESemaMode.SEMA) 
        {
            // In SEMA mode every matched file goes to deleteFileFromStorage without any reference
            // check.
            storageFiles.forEach(this::deleteFileFromStorage);
        }
        else 
        {
            Set<File> referencedFiles = createReferencedFileSet();
            for (File storageFile : storageFiles) 
            {
                // File.equals compares path names, so a file survives only if the storage manager
                // returns its path in the same form as the listing.
                if (!referencedFiles.contains(storageFile)) 
                {
                    deleteFileFromStorage(storageFile);
                }        
            }
        }
     
    }
    
    private Set<String> createExtensionSet()
    {
        Set<String> extensions = new HashSet<>();
        for (ERecordingType recordingType : ERecordingType.values())
        {
            // Each extension is an enum name in lower case, so a constant FOO gives "foo".
            // FileUtils matches extensions given without the dot.
            extensions.add(recordingType.name().toLowerCase());
        }
        extensions.add("ref");
        extensions.add("pdf");
        return extensions;
    }
    
    
    private Set<File> createReferencedFileSet()
    {
        IStorageManager storageManager = ServiceLookup.lookup(IStorageManager.class);
        
        Set<File> referencedFiles = new HashSet<>();
        // The list query fetches only ids. Each recording is then reloaded in full to get its
        // files, and ids that no longer resolve (null) are skipped.
        Query<Recording> query = new Query<>(Recording.class,null);
        query.setResultFields(Arrays.asList(new Field(null, Recording.class, "id")));
        IRecordingService service = ServiceLookup.lookupService(IRecordingService.class, EServiceType.Local);
        List<SimpleRecording> localRecordings = service.getSimpleRecordingList(query);
        for (SimpleRecording recording: localRecordings) 
        {
            Recording refreshedRecording = service.getRecording(recording.getId());
            if (refreshedRecording == null) 
                continue;
            
            for (RecordingFile recordingFile: refreshedRecording.getRecordingFiles()) 
                referencedFiles.add(storageManager.getLocalStoragePath(recordingFile).toFile());
        }
        return referencedFiles;
    }
    
    private void deleteFileFromStorage(File storageFile)
    {
        // Check for remaining manifest file as an indicator
        Path parentFolder = storageFile.getParentFile().toPath();
        String baseName = FilenameUtils.getBaseName(storageFile.getName());
        Path manifestFile = parentFolder.resolve(baseName + ".manifest");
        // Files without a sibling manifest of the same base name are left in place. For rec1.pdf
        // the manifest is rec1.manifest and the deltas are rec1.delta1, rec1.delta2, and so on.
        if (!Files.exists(manifestFile)) 
            return;
        
        try 
        {
            Files.delete(storageFile.toPath());
            Files.delete(manifestFile);

            int deltaIdx = 1;
            // Deltas are removed from index 1 upward until the first missing one, so after a gap
            // any higher-numbered deltas stay.
            while (Files.deleteIfExists(parentFolder.resolve(String.format("%s.delta%d", baseName, deltaIdx)))) 
                deltaIdx++;
        } 
        catch (IOException ex) 
        {
            // A failed delete stops cleanup of this one file and is logged; the caller's loop
            // continues with the remaining files.
            LoggerFactory.getLogger(PersistenceInitializer.class).error("Error while cleaning up storage directory", ex);
        }
    }
    
}
