package ch.schiller.ecg.dataprocessor.etm.binding;

// Native library stand-in for the missing library type ch.schiller.ecg.dataprocessor.etm.binding.ETMNative,
// written from its callers: the binding of the native ETM interpretation library, which is not
// available here. It reports the version of this stand-in and makes no interpretation statements.
public final class ETMNative
{
    private static final String VERSION = "ETM stand-in 0.0 (no native library)";

    private ETMNative()
    {
    }

    public static String getVersionStringStatic()
    {
        return VERSION;
    }
}
