package ch.schiller.recording.gdt;

import ch.schiller.recording.gdt.model.EGDTFileExtensionMode;

import java.util.Map;

// Replacement for the missing library type ch.schiller.recording.gdt.IGDTConfigProvider, written from its callers:
// the GDT settings: the ids of the EMR and of this device, the exchange folders, file naming, charset and options.
public interface IGDTConfigProvider
{
    GDTPdfObject getGDTPdfObject();

    String getEmrId();

    String getDeviceId();

    String getImportDirectory();

    String getExportDirectory();

    EGDTFileExtensionMode getFileExtensionMode();

    String getStaticFileExtension();

    String getCharset();

    Map<String, Object> getFormatOptions();

    boolean useAbsolutePdfPath();

    boolean isImportSettingOK();

    boolean isExportSettingOK();
}
