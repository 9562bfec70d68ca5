package ch.schiller.ecg.dataprocessor.spdi.impl;

// Native library stand-in for the missing library type ch.schiller.ecg.dataprocessor.spdi.impl.SPDINative,
// written from its callers: the binding of the native SPDI interpretation library, which is not
// available here. It reports the version of this stand-in and makes no interpretation statements.
public final class SPDINative
{
    private static final String VERSION = "SPDI stand-in 0.0 (no native library)";

    private SPDINative()
    {
    }

    public static String getVersionStringStatic()
    {
        return VERSION;
    }
}
