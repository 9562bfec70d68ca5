package ch.schiller.ecg.fileformat.sema;

import ch.schiller.ecg.fileformat.spi.IReferenceFileLoader;
import ch.schiller.ecg.fileformat.spi.model.ReferenceData;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

// Stand-in for the missing library type ch.schiller.ecg.fileformat.sema.ReferenceFileLoader, written
// from its callers. The maker's layout is not known; a reference file here is a UTF-8 properties
// file with "executable" and the arguments "arg.0", "arg.1", ... in order.
public class ReferenceFileLoader implements IReferenceFileLoader
{
    public static final String EXECUTABLE = "executable";
    public static final String ARGUMENT_PREFIX = "arg.";

    public ReferenceFileLoader()
    {
    }

    @Override
    public ReferenceData loadReferenceData(final Path referenceFile) throws IOException
    {
        final Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(referenceFile, StandardCharsets.UTF_8))
        {
            properties.load(reader);
        }
        final String executable = properties.getProperty(EXECUTABLE);
        if (executable == null || executable.trim().isEmpty())
        {
            throw new IOException("Reference file " + referenceFile + " names no executable");
        }
        final List<String> args = new ArrayList<>();
        for (int i = 0; properties.containsKey(ARGUMENT_PREFIX + i); i++)
        {
            args.add(properties.getProperty(ARGUMENT_PREFIX + i));
        }
        return new ReferenceData(executable.trim(), args);
    }
}
