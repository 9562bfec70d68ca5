package ch.schiller.recording.sema2;

import java.util.Map;

// Replacement for the missing library type ch.schiller.recording.sema2.ISema2ConfigProvider, written from its
// callers: the Sema2 exchange settings: folders, charset, PDF attachment and options.
public interface ISema2ConfigProvider
{
    boolean attachPdf();

    String getImportDirectory();

    String getExportDirectory();

    String getCharset();

    Map<String, Object> getFormatOptions();

    boolean useAbsolutePdfPath();

    boolean isImportSettingOK();

    boolean isExportSettingOK();
}
