/*
 * Adapts the external recorder settings of one recording type to the GDT configuration interface,
 * so the GDT export code reads EMR id, device id, export directory, file extension mode, static
 * extension and charset from those settings. Only export is served: the import directory and both
 * setting checks throw UnsupportedOperationException, and no PDF is configured.
 */
package ch.schiller.semaft.activity.externalrecorder;

import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.recording.gdt.EGDTPdfMode;
import ch.schiller.recording.gdt.GDTPdfObject;
import ch.schiller.recording.gdt.IGDTConfigProvider;
import ch.schiller.recording.gdt.model.EGDTFileExtensionMode;
import ch.schiller.semaft.settings.importexport.externalrecorder.ExternalRecorderSettings;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public final class ExternalRecorderGDTConfigProvider implements IGDTConfigProvider {

  /**
   * Selects which per-type settings every getter reads; it is fixed for the provider's whole life.
   */
  private final ERecordingType type;

  public ExternalRecorderGDTConfigProvider(final ERecordingType type) {
    this.type = type;
  }

  public GDTPdfObject getGDTPdfObject() {
    // Mode None with a null second argument, so no PDF is configured for external recorder
    // exports.
    return new GDTPdfObject(EGDTPdfMode.None, null);
  }

  @Override
  public String getEmrId() {
    return ExternalRecorderSettings.EMR_DEVICE.get(type).get();
  }

  @Override
  public String getDeviceId() {
    return ExternalRecorderSettings.DEVICE_ID.get(type).get();
  }

  public String getImportDirectory() {
    throw new UnsupportedOperationException("External recorder does not import gdt messages, just export");
  }

  @Override
  public String getExportDirectory() {
    return ExternalRecorderSettings.EXPORT_DIRECTORY.get(type).get();
  }

  public EGDTFileExtensionMode getFileExtensionMode() {
    return ExternalRecorderSettings.FILE_EXTENSION_USE.get(type).get();
  }

  public String getStaticFileExtension() {
    return ExternalRecorderSettings.STATIC_FILE_EXTENSION.get(type).get();
  }

  public String getCharset() {
    final Charset charset = ExternalRecorderSettings.CHARSET.get(type).get();
    // Returns null when no charset is configured, instead of calling name() on null.
    return charset == null ? null : charset.name();
  }

  public Map<String, Object> getFormatOptions() {
    return new HashMap<>();
  }

  public boolean useAbsolutePdfPath() {
    return false;
  }

  @Override
  public boolean isImportSettingOK() {
    // The exporter checks the EMR id, device id and export directory itself in
    // validateGDTExportSettings.
    throw new UnsupportedOperationException();
  }

  public boolean isExportSettingOK() {
    throw new UnsupportedOperationException();
  }
}
