package ch.schiller.services.update;

import ch.schiller.semaserver.util.ServerConnectionConfig;
import ch.schiller.update.ManifestService;
import ch.schiller.updater.model.manifest.Manifest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

// Replacement for the missing library type ch.schiller.services.update.DownloadUpdateFilesService, written from its
// callers: downloads the files of an update for this module from the update server into the download folder, checking
// each file's SHA-256 against the manifest when validation is on. The value is the downloaded files, relative to the
// download folder.
public class DownloadUpdateFilesService extends Service<List<Path>>
{
    private ServerConnectionConfig serverConfig;
    private UpdateInfo updateInfo;
    private Path downloadDir;
    private Locale locale = Locale.getDefault();
    private int hardwareId;
    private String moduleName;
    private boolean signatureValidationEnabled = true;

    public void setServerConfig(final ServerConnectionConfig serverConfig)
    {
        this.serverConfig = serverConfig;
    }

    public void setUpdateInfo(final UpdateInfo updateInfo)
    {
        this.updateInfo = updateInfo;
    }

    public Path getDownloadDir()
    {
        return downloadDir;
    }

    public void setDownloadDir(final Path downloadDir)
    {
        this.downloadDir = downloadDir;
    }

    public void setLocale(final Locale locale)
    {
        this.locale = locale;
    }

    public void setHardwareId(final int hardwareId)
    {
        this.hardwareId = hardwareId;
    }

    public void setModuleName(final String moduleName)
    {
        this.moduleName = moduleName;
    }

    public void setSignatureValidationEnabled(final boolean signatureValidationEnabled)
    {
        this.signatureValidationEnabled = signatureValidationEnabled;
    }

    @Override
    protected Task<List<Path>> createTask()
    {
        final ServerConnectionConfig config = serverConfig;
        final Manifest manifest = updateInfo.getManifest();
        final Path target = downloadDir;
        final String module = moduleName;
        final boolean validate = signatureValidationEnabled;
        final String query = "?hardwareId=" + hardwareId + "&locale=" + URLEncoder.encode(locale.toLanguageTag(), StandardCharsets.UTF_8);
        return new Task<List<Path>>()
        {
            @Override
            protected List<Path> call() throws Exception
            {
                final ManifestService manifestService = new ManifestService();
                manifestService.setServerConfig(config);
                final List<Manifest.ManifestFile> files = new ArrayList<>();
                for (final Manifest.ManifestFile file : manifest.getFiles())
                {
                    if (module == null || file.getModule() == null || module.equalsIgnoreCase(file.getModule()))
                    {
                        files.add(file);
                    }
                }
                Files.createDirectories(target);
                final List<Path> downloaded = new ArrayList<>();
                for (int i = 0; i < files.size() && !isCancelled(); i++)
                {
                    final Manifest.ManifestFile file = files.get(i);
                    final Path relative = Path.of(file.getName()).getFileName();
                    final String checksum = download(manifestService, manifest.getVersionId(), file.getName(), target.resolve(relative));
                    if (validate && (file.getSha256() == null || !file.getSha256().equalsIgnoreCase(checksum)))
                    {
                        Files.deleteIfExists(target.resolve(relative));
                        throw new IOException("Checksum of " + file.getName() + " does not match the manifest");
                    }
                    downloaded.add(relative);
                    updateProgress(i + 1, files.size());
                }
                return downloaded;
            }

            private String download(final ManifestService service, final long versionId, final String name, final Path file)
                    throws IOException, InterruptedException, NoSuchAlgorithmException
            {
                final HttpResponse<InputStream> response = service.get("/files/" + versionId + "/"
                        + URLEncoder.encode(name, StandardCharsets.UTF_8) + query);
                if (response.statusCode() != 200)
                {
                    throw new IOException("Update server answered " + response.statusCode() + " for " + name);
                }
                final MessageDigest digest = MessageDigest.getInstance("SHA-256");
                try (InputStream in = response.body();
                        OutputStream out = new DigestOutputStream(Files.newOutputStream(file), digest))
                {
                    in.transferTo(out);
                }
                return HexFormat.of().formatHex(digest.digest());
            }
        };
    }
}
