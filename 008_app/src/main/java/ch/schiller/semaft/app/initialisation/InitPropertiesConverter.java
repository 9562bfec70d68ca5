/*
 * Migrates values from a legacy init properties file into bootstrap.* keys of a settings
 * properties file. convert loads both files into two Properties fields and runs one converter per
 * legacy key in a fixed order. It writes the settings file back only if its key count changed.
 * Each converter reads initProperties, checks and normalises one value, and writes it to
 * settingsProperties only when that target key is still absent, so existing settings always win.
 * An invalid value is logged and skipped without stopping the other converters.
 */
package ch.schiller.semaft.app.initialisation;

import ch.schiller.commons.Strings;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.base.EScreenSize;
import ch.schiller.semaft.base.ESemaMode;
import ch.schiller.settings.regional.ECountry;
import ch.schiller.settings.regional.ELanguage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converts old init.properties to the new format.
 * The following keys are imported:
 *
 * NETWORKMODE, SERVERHOST, SERVERPORT, DEVICEID, LICENSESERVERHOST, LICENSESERVERPORT, LICENSEKEY,
 * SCREENSIZE, LANGUAGECODE, MULTIINSTANCE, STARTUPDELAY
 */
public final class InitPropertiesConverter {
  /**
   * These are the key names read from the legacy init file; the bootstrap.* target names are
   * written inline in each converter.
   */
  public static final String NETWORK_MODE = "NETWORKMODE";
  public static final String SERVER_HOST = "SERVERHOST";
  public static final String SERVER_PORT = "SERVERPORT";
  public static final String DEVICE_ID = "DEVICEID";
  public static final String LICENSE_SERVER_HOST = "LICENSESERVERHOST";
  public static final String LICENSE_SERVER_PORT = "LICENSESERVERPORT";
  public static final String LICENSE_KEY = "LICENSEKEY";
  public static final String LANGUAGE_CODE = "LANGUAGECODE";
  public static final String ALLOW_MULTIPLE_INSTANCES = "MULTIINSTANCE";
  public static final String STARTUP_DELAY = "STARTUPDELAY";
  public static final String SCREEN_SIZE = "SCREENSIZE";

  /**
   * This is the legacy NETWORKMODE value that means networked, compared case-insensitively; any
   * other non-blank value converts to false.
   */
  private static final String NETWORKED_KEY = "NETWORKED";

  private static final Logger LOG = LoggerFactory.getLogger(InitPropertiesConverter.class);

  /**
   * Both maps are created anew by each convert call and shared with the converter methods, which
   * read them only after both are loaded.
   */
  private Properties initProperties;
  private Properties settingsProperties;

  public void convert(final Path initPropertiesPath, final Path settingsPropertiesPath) {
    // A missing init file means there is nothing to migrate, and the settings file is left
    // untouched.
    if (Files.notExists(initPropertiesPath)) {
      return; //no need to convert, nothing found
    }

    initProperties = new Properties();
    settingsProperties = new Properties();

    // If the legacy file cannot be read, the migration is abandoned before the settings file is
    // touched.
    try (InputStream inputStream = Files.newInputStream(initPropertiesPath)) {
      initProperties.load(inputStream);
    } catch (IOException ex) {
      LOG.warn("Failed to load init properties from [{}]", initPropertiesPath, ex);
      return;
    }

    // A missing settings file is allowed and starts empty; an existing one that cannot be read
    // aborts the migration, so its content is never overwritten by a partial map.
    if (Files.exists(settingsPropertiesPath)) {
      try (InputStream inputStream = Files.newInputStream(settingsPropertiesPath)) {
        settingsProperties.load(inputStream);
      } catch (IOException ex) {
        LOG.warn("Failed to load settings properties from [{}]", settingsPropertiesPath, ex);
        return;
      }
    }

    // Each converter only adds keys absent from the settings, so the size difference shows whether
    // anything was migrated; e.g. 4 keys before and 6 after means two values were converted.
    final int initSize = settingsProperties.size();

    // Order matters: convertNetworkMode runs before convertServerHostProperty, so a migrated
    // network value of false blocks the server host, and the host step defaults network to true
    // only when no mode was set.
    convertLocaleProperty();
    convertLicenseProperty();
    convertNetworkMode();
    convertServerHostProperty();
    convertServerPortProperty();
    convertDeviceIdProperty();
    convertScreenSizeProperty();
    convertLicenseServerHostProperty();
    convertLicenseServerPortProperty();
    convertStartupDelayProperty();
    convertAllowMultiInstanceProperty();

    final boolean settingsConverted = settingsProperties.size() != initSize;

    if (!settingsConverted) {
      LOG.info("No init properties converted");
      return;
    }


    //write properties back to settings file
    try (OutputStream outputStream = Files.newOutputStream(settingsPropertiesPath)) {
      settingsProperties.store(outputStream, null);
    } catch (IOException ex) {
      LOG.warn("Failed to store settings properties to [{}]", settingsPropertiesPath, ex);
    }
  }

  /**
   * Converts LANGUAGECODE written as language_country, e.g. "de_CH" splits into "de" and "CH"; the
   * language comes from ELanguage.fromString, and the country is matched case-insensitively
   * against that language's countries.
   */
  private void convertLocaleProperty() {
    if (initProperties.containsKey(LANGUAGE_CODE) && !Strings.isBlank(initProperties.getProperty(LANGUAGE_CODE))) {

      final String languageCode = initProperties.getProperty(LANGUAGE_CODE);
      final String[] split = languageCode.split("_");
      // A wrong part count only causes a warning: with one part the language is still migrated and
      // the country is skipped, and with three or more parts the first two are used.
      if (split.length != 2) {
        LOG.warn("Language code should be of form xx_yy: {}", languageCode);
      }

      final ELanguage language = ELanguage.fromString(split[0]);
      if (language == null) {
        LOG.warn("Language [{}] is not supported", split[0]);
        return;
      }

      // The language is written before the country is checked, so an unknown country still leaves
      // the language migrated.
      if (!settingsProperties.containsKey("bootstrap.language")) {
        settingsProperties.setProperty("bootstrap.language", language.name());
      }

      if (split.length < 2) {
        LOG.warn("No country code specified");
        return;
      }

      if (!settingsProperties.containsKey("bootstrap.country")) {
        ECountry country = null;
        for (final ECountry languageCountry : language.getCountries()) {
          if (languageCountry.getCountry().equalsIgnoreCase(split[1])) {
            country = languageCountry;
            break;
          }
        }
        if (country == null) {
          LOG.warn("Country [{}] is not supported for language [{}]", split[1], split[0]);
          return;
        }
        settingsProperties.setProperty("bootstrap.country", country.name());
      }
    }
  }

  private void convertLicenseProperty() {
    // The license key is migrated only in SDS mode and is stored upper-cased, e.g. "ab12" becomes
    // "AB12".
    if (ESemaMode.getCurrent() != ESemaMode.SDS) {
      return;
    }

    if (!settingsProperties.containsKey("bootstrap.client.licensekey")) {
      if (initProperties.containsKey(LICENSE_KEY) && Strings.isNotBlank(initProperties.getProperty(LICENSE_KEY))) {
        settingsProperties.setProperty(
                "bootstrap.client.licensekey", initProperties.getProperty(LICENSE_KEY).toUpperCase());
      }
    }
  }

  private void convertNetworkMode() {
    if (settingsProperties.containsKey("bootstrap.application.network")) {
      return;
    }

    if (initProperties.containsKey(NETWORK_MODE) && Strings.isNotBlank(initProperties.getProperty(NETWORK_MODE))) {
      // Any non-blank value other than NETWORKED, in any case, becomes "false"; e.g. "networked"
      // gives "true".
      final Boolean networked = initProperties.getProperty(NETWORK_MODE).equalsIgnoreCase(NETWORKED_KEY);

      settingsProperties.setProperty("bootstrap.application.network", networked.toString());
    }
  }

  private void convertServerHostProperty() {
    // Skips when networking is explicitly "false" or a host is already set; an absent network key
    // still allows the host to be migrated.
    if ( (settingsProperties.containsKey("bootstrap.application.network")
              && Objects.equals(
                    settingsProperties.getProperty("bootstrap.application.network")
                    ,Boolean.FALSE.toString()))
          || settingsProperties.containsKey("bootstrap.server.host")) {
      return;
    }

    if (initProperties.containsKey(SERVER_HOST) && Strings.isNotBlank(initProperties.getProperty(SERVER_HOST))) {
      try {
        // The host must resolve through InetAddress.getByName, which may do a name lookup; any
        // exception keeps the host out of the settings.
        InetAddress.getByName(initProperties.getProperty(SERVER_HOST));
      } catch (Exception ex) {
        LOG.warn("Sema server host is not reachable", ex);
        return;
      }
      settingsProperties.setProperty("bootstrap.server.host", initProperties.getProperty(SERVER_HOST));

      // A migrated host implies networked mode unless a network setting already exists.
      if (!settingsProperties.containsKey("bootstrap.application.network")) {
        settingsProperties.setProperty("bootstrap.application.network", Boolean.TRUE.toString());
      }
    }
  }

  private void convertServerPortProperty() {
    if (settingsProperties.containsKey("bootstrap.server.port")) {
      return;
    }

    if (initProperties.containsKey(SERVER_PORT) && Strings.isNotBlank(initProperties.getProperty(SERVER_PORT))) {
      try {
        // The port must parse as an int in 1..65535; the original string is stored, e.g. "8080" is
        // written as "8080".
        final int port = Integer.parseInt(initProperties.getProperty(SERVER_PORT));
        if (port < 1 || port > 65535) {
          LOG.warn("Sema server port must be between 1 and 65535");
          return;
        }
      } catch (NumberFormatException ex) {
        LOG.warn("Sema server port must be numeric: {}", initProperties.getProperty(SERVER_PORT), ex);
        return;
      }
      settingsProperties.setProperty("bootstrap.server.port", initProperties.getProperty(SERVER_PORT));
    }
  }

  private void convertDeviceIdProperty() {
    if (settingsProperties.containsKey("bootstrap.client.deviceid")) {
      return;
    }

    if (initProperties.containsKey(DEVICE_ID) && Strings.isNotBlank(initProperties.getProperty(DEVICE_ID))) {

      final String deviceId = initProperties.getProperty(DEVICE_ID);

      // An id longer than 50 characters is skipped as a whole, not truncated.
      if (deviceId.length() > 50) {
        LOG.warn("Device id is too long, max length = 50");
        return;
      }
      settingsProperties.setProperty("bootstrap.client.deviceid", deviceId);
    }
  }

  private void convertScreenSizeProperty() {
    if (settingsProperties.containsKey("bootstrap.application.screensize")) {
      return;
    }

    if (initProperties.containsKey(SCREEN_SIZE) && Strings.isNotBlank(initProperties.getProperty(SCREEN_SIZE))) {

      final String value = initProperties.getProperty(SCREEN_SIZE);
      // The value is stored as the enum constant name; a null from EScreenSize.fromString marks an
      // unknown value.
      final EScreenSize screenSize = EScreenSize.fromString(value);
      if (screenSize == null) {
        LOG.warn("Invalid screen size: {}", value);
        return;
      }
      settingsProperties.setProperty("bootstrap.application.screensize", screenSize.name());
    }
  }

  private void convertStartupDelayProperty() {
    if (settingsProperties.containsKey("bootstrap.application.startupdelay.seconds")) {
      return;
    }

    if (initProperties.containsKey(STARTUP_DELAY) && Strings.isNotBlank(initProperties.getProperty(STARTUP_DELAY))) {
      try {
        // The delay range comes from the STARTUP_DELAY setting's minimum and maximum, both
        // inclusive; the parsed int is stored, so "+5" or "05" is written as "5".
        final int delay = Integer.parseInt(initProperties.getProperty(STARTUP_DELAY));

        if (delay >= BootstrapSettingsProvider.STARTUP_DELAY.getMinValue()
                    && delay <= BootstrapSettingsProvider.STARTUP_DELAY.getMaxValue()) {
          settingsProperties.setProperty("bootstrap.application.startupdelay.seconds", String.valueOf(delay));
        } else {
          LOG.warn("Startup delay must be between {} and {}",
                  BootstrapSettingsProvider.STARTUP_DELAY.getMinValue(), BootstrapSettingsProvider.STARTUP_DELAY.getMaxValue());
          return;
        }
      } catch (NumberFormatException ex) {
        LOG.warn("Startup delay must be a numeric value: {}", initProperties.getProperty(STARTUP_DELAY), ex);
        return;
      }
    }
  }

  private void convertAllowMultiInstanceProperty() {
    if (settingsProperties.containsKey("bootstrap.allowmultipleinstances")) {
      return;
    }

    if (initProperties.containsKey(ALLOW_MULTIPLE_INSTANCES) && Strings.isNotBlank(initProperties.getProperty(ALLOW_MULTIPLE_INSTANCES))) {

      final String allowString = initProperties.getProperty(ALLOW_MULTIPLE_INSTANCES);

      // Only "true" or "false", in any case, is accepted and is stored lower-case, e.g. "TRUE"
      // becomes "true"; anything else, such as "yes", is skipped.
      if (!Boolean.TRUE.toString().equalsIgnoreCase(allowString) && !Boolean.FALSE.toString().equalsIgnoreCase(allowString)) {
        LOG.warn("Allow multiple instances must be either true or false, was {}", allowString);
      } else {
        settingsProperties.setProperty("bootstrap.allowmultipleinstances",
                String.valueOf( Boolean.parseBoolean(allowString)) );
      }
    }
  }

  private void convertLicenseServerHostProperty() {
    if (settingsProperties.containsKey("bootstrap.licenseserver.host")) {
      return;
    }

    if (initProperties.containsKey(LICENSE_SERVER_HOST) && Strings.isNotBlank(initProperties.getProperty(LICENSE_SERVER_HOST))) {
      try {
        // As with the server host, the license server host must resolve through
        // InetAddress.getByName before it is stored.
        InetAddress.getByName(initProperties.getProperty(LICENSE_SERVER_HOST));
      } catch (Exception ex) {
        LOG.warn("License server host is not reachable", ex);
        return;
      }
      settingsProperties.setProperty("bootstrap.licenseserver.host", initProperties.getProperty(LICENSE_SERVER_HOST));
    }
  }

  private void convertLicenseServerPortProperty() {
    if (settingsProperties.containsKey("bootstrap.licenseserver.port")) {
      return;
    }

    if (initProperties.containsKey(LICENSE_SERVER_PORT) && Strings.isNotBlank(initProperties.getProperty(LICENSE_SERVER_PORT))) {
      try {
        // The range bounds come from the LICENSE_SERVER_PORT setting and are inclusive; the string
        // as read is stored once it parses and lies in range.
        final int port = Integer.parseInt(initProperties.getProperty(LICENSE_SERVER_PORT));
        if (port < BootstrapSettingsProvider.LICENSE_SERVER_PORT.getMinValue() || port > BootstrapSettingsProvider.LICENSE_SERVER_PORT.getMaxValue()) {
          LOG.warn("Sema server port must be between 1 and 65535");
          return;
        }
      } catch (NumberFormatException ex) {
        LOG.warn("Sema server port must be numeric: {}", initProperties.getProperty(LICENSE_SERVER_PORT), ex);
        return;
      }
      settingsProperties.setProperty("bootstrap.licenseserver.port", initProperties.getProperty(LICENSE_SERVER_PORT));
    }
  }

}
