package ch.schiller.services.update;

// Stand-in for the missing library type ch.schiller.services.update.DownloadUpdateFilesService, written from its callers.
public class DownloadUpdateFilesService {
}
