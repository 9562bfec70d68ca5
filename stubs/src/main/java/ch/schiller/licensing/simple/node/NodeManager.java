package ch.schiller.licensing.simple.node;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

// Replacement for the missing library type ch.schiller.licensing.simple.node.NodeManager, written from its callers: the
// host id of this installation, made once at random and kept in "<application id>.hostid" in the given folder.
public class NodeManager
{
    public String loadHostId(final String applicationId, final Path directory) throws IOException
    {
        final Path file = directory.resolve(applicationId + ".hostid");
        if (Files.isRegularFile(file))
        {
            final String stored = new String(Files.readAllBytes(file), StandardCharsets.UTF_8).trim();
            if (!stored.isEmpty())
            {
                return stored;
            }
        }
        final String hostId = UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase();
        Files.createDirectories(directory);
        Files.write(file, hostId.getBytes(StandardCharsets.UTF_8));
        return hostId;
    }
}
