package ch.schiller.ecg.fileformat.spi.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// Stand-in for the missing library type ch.schiller.ecg.fileformat.spi.model.ReferenceData, written
// from its callers: a reference recording, i.e. the command of the external analyser that holds
// the recording.
public class ReferenceData
{
    private final String executable;
    private final List<String> args;

    public ReferenceData(final String executable, final List<String> args)
    {
        this.executable = executable;
        this.args = Collections.unmodifiableList(new ArrayList<>(args));
    }

    public String getExecutable()
    {
        return executable;
    }

    public List<String> getArgs()
    {
        return args;
    }
}
