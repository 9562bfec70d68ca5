/*
 * Keeps a second local copy of the application from starting by taking an exclusive lock on a file
 * in the program-data folder. In SEMA mode with multiple instances allowed, startup skips the
 * check. Otherwise it tries the lock; if that fails, it throws unless the import startup parameter
 * was given, in which case it asks the shutdown service to stop. A lock that is taken stays held
 * until the JVM exits, when a shutdown hook releases it, closes the file and deletes it.
 */
package ch.schiller.semaft.init;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.base.ESemaMode;
import ch.schiller.semaft.init.programdata.AbstractProgramData;
import ch.schiller.services.IShutdown;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An {@link IInitializer} instance that forbids the execution of a second local instance of the application.
 */
public class SingleApplicationInitializer implements IInitializer {
	private static final String LOCKFILE_NAME = "lockfile";
	private static final Logger LOG = LoggerFactory.getLogger(SingleApplicationInitializer.class);
	private final boolean hasImportStartupParam;

	public SingleApplicationInitializer(boolean hasImportStartupParam) {
		this.hasImportStartupParam = hasImportStartupParam;
	}

	@Override
	public void startup() throws InitException {
		if (ESemaMode.getCurrent() == ESemaMode.SEMA && BootstrapSettingsProvider.ALLOW_MULTIPLE_INSTANCES.get()) {
			return;
		}

		// False covers both another process holding the lock and any error while creating or
		// locking the file, because lockSingleInstance reports both the same way.
		if (!lockSingleInstance()) {
			if (!hasImportStartupParam) {
				throw new InitException(EInitFailure.ApplicationAlreadyRunning);
			}

			ServiceLookup.lookup(IShutdown.class).shutdown(true);
		}
	}

	private boolean lockSingleInstance() {
		try {
			AbstractProgramData programData = ServiceLookup.lookup(AbstractProgramData.class);

			// SEMA keeps its lock file in the per-user folder, so the check applies per user;
			// every other mode locks the global folder, shared across users.
			java.nio.file.Path applicationPath = ESemaMode.getCurrent() == ESemaMode.SEMA ? programData.getUserApplicationPath() : programData.getGlobalApplicationPath();
			java.io.File file = applicationPath.resolve(LOCKFILE_NAME).toFile();

			RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
			FileLock fileLock;
			try {
				fileLock = randomAccessFile.getChannel().tryLock();
			} catch (IOException e) {
				// Not on an OverlappingFileLockException: this JVM holds the lock then, and closing
				// another channel of the file would release it.
				randomAccessFile.close();
				throw e;
			}
			// tryLock returns null when another process holds the lock, and nothing else needs the
			// open file then.
			if (fileLock == null) {
				randomAccessFile.close();
				return false;
			}

			// The channel must stay open for the lock to hold, so the file is closed only by the
			// hook at JVM exit.
			Runtime.getRuntime().addShutdownHook(new ShutdownHook(fileLock, randomAccessFile, file));
			return true;
		} catch (Exception e) {
			LOG.error("Unable to create and/or lock file: " + LOCKFILE_NAME, e);
			return false;
		}
	}

	private class ShutdownHook extends Thread {
		private final FileLock fileLock;
		private final RandomAccessFile randomAccessFile;
		private final java.io.File file;

		private ShutdownHook(FileLock fileLock, RandomAccessFile randomAccessFile, java.io.File file) {
			this.fileLock = fileLock;
			this.randomAccessFile = randomAccessFile;
			this.file = file;
		}

		@Override
		public void run() {
			try {
				fileLock.release();
				randomAccessFile.close();
				if (!file.delete()) {
					LOG.error("Unable to remove lock file: " + LOCKFILE_NAME);
				}
			} catch (Exception e) {
				LOG.error("Unable to remove lock file: " + LOCKFILE_NAME, e);
			}
		}
	}
}
