/*
 * Declares the bootstrap settings as static typed properties at level BOOTSTRAP, with some
 * defaults computed during class initialization from the current mode and device information. Two
 * boolean bindings combine those properties into per-mode "initialized" checks, and
 * CLIENT_INITIALIZED is true when either one holds. Class initialization also reads the required
 * server version from a classpath resource. checkLicense validates a key against the device's
 * application id and serial number.
 */
package ch.schiller.semaft.base;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.deviceinfo.IDeviceInfo;
import ch.schiller.licensing.simple.DefaultLicense;
import ch.schiller.licensing.simple.exception.LicenseException;
import ch.schiller.services.settings.AbstractSettingsProvider;
import ch.schiller.services.settings.BooleanSettingsProperty;
import ch.schiller.services.settings.EnumSettingsProperty;
import ch.schiller.services.settings.IntegerSettingsProperty;
import ch.schiller.services.settings.StringSettingsProperty;
import ch.schiller.settings.model.ESettingLevel;
import ch.schiller.settings.regional.ECountry;
import ch.schiller.settings.regional.ELanguage;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;

import org.slf4j.LoggerFactory;

/**
 * Bootstrap settings that cannot be stored in database. This includes settings that are
 * necessary to connect to the server, settings that need to be stored before database
 * connection is established.
 */
public final class BootstrapSettingsProvider extends AbstractSettingsProvider
{

    public static final String PROPERTIES_FILE_NAME = "bootstrapsettings.properties";

    public static final String LANGUAGE_KEY = "bootstrap.language";
    public static final String COUNTRY_KEY = "bootstrap.country";
    public static final String DEVICE_ID_KEY = "bootstrap.client.deviceid";
    public static final String LICENSEKEY_KEY = "bootstrap.client.licensekey";

    public static final String SERVER_HOST_KEY = "bootstrap.server.host";
    public static final String SERVER_PORT_KEY = "bootstrap.server.port";
    public static final String ALLOW_MULTIPLE_INSTANCES_KEY = "bootstrap.allowmultipleinstances";
    public static final String NETWORK_KEY = "bootstrap.application.network";
    public static final String SCREENSIZE_KEY = "bootstrap.application.screensize";
    public static final String LICENSE_SERVER_HOST_KEY = "bootstrap.licenseserver.host";
    public static final String LICENSE_SERVER_PORT_KEY = "bootstrap.licenseserver.port";
    public static final String STARTUP_DELAY_KEY = "bootstrap.application.startupdelay.seconds";

    public static final String SERVER_PROTOCOL = "https";
    public static final String APPLICATION_NAME = "SemaServer";

    public static final EnumSettingsProperty<ELanguage> LANGUAGE =
            enumSetting(ESettingLevel.BOOTSTRAP, BootstrapSettingsProvider.class,
                    LANGUAGE_KEY, true, ELanguage.class, null,
                    getLanguages());

    public static final EnumSettingsProperty<ECountry> COUNTRY =
            enumSetting(ESettingLevel.BOOTSTRAP, BootstrapSettingsProvider.class,
                    COUNTRY_KEY, true, ECountry.class, null);

    public static final StringSettingsProperty DEVICE_ID =
            stringSetting(ESettingLevel.BOOTSTRAP, BootstrapSettingsProvider.class,
                    DEVICE_ID_KEY, true, "", 40);

    public static final BooleanSettingsProperty ALLOW_MULTIPLE_INSTANCES =
            booleanSetting(ESettingLevel.BOOTSTRAP, BootstrapSettingsProvider.class,
                    ALLOW_MULTIPLE_INSTANCES_KEY, false, Boolean.TRUE);

    public static final StringSettingsProperty LICENSE_KEY =
            stringSetting(ESettingLevel.BOOTSTRAP, BootstrapSettingsProvider.class,
                    LICENSEKEY_KEY, true, null, 38);

    public static final StringSettingsProperty SERVER_HOST =
            stringSetting(ESettingLevel.BOOTSTRAP, BootstrapSettingsProvider.class,
                    SERVER_HOST_KEY, true, "", 256);

    /**
     * Default 8181, with 1 and 65535 passed after it, which spans the whole TCP port range.
     */
    public static final IntegerSettingsProperty SERVER_PORT =
            intSetting(ESettingLevel.BOOTSTRAP, BootstrapSettingsProvider.class,
                    SERVER_PORT_KEY, true, 8181, 1, 65535);

    /**
     * The default is fixed when this class initializes: the first host literal is used only if an
     * IDeviceInfo is registered by then and reports a final version; otherwise the second is used.
     */
    public static final StringSettingsProperty LICENSE_SERVER_URL =
            stringSetting(ESettingLevel.BOOTSTRAP, BootstrapSettingsProvider.class,
                    LICENSE_SERVER_HOST_KEY, true, getDefaultLicenseServerUrl(), 256);

    /**
     * Chosen by the same device-version test as LICENSE_SERVER_URL, giving 443 or 8181.
     */
    public static final IntegerSettingsProperty LICENSE_SERVER_PORT =
            intSetting(ESettingLevel.BOOTSTRAP, BootstrapSettingsProvider.class,
                    LICENSE_SERVER_PORT_KEY, true, getDefaultLicenseServerPort(), 1, 65535);

    public static final EnumSettingsProperty<EScreenSize> SCREENSIZE =
            enumSetting(ESettingLevel.BOOTSTRAP, BootstrapSettingsProvider.class,
                    SCREENSIZE_KEY, false, EScreenSize.class, null);

    public static final IntegerSettingsProperty MAC_PRINTER_DPI =
            intSetting(ESettingLevel.BOOTSTRAP, BootstrapSettingsProvider.class,
                    "bootstrap.macprinterdpi", false, 300, 0, 10000);

    public static final IntegerSettingsProperty APPLICATION_SHUTDOWN_TIMEOUT =
            intSetting(ESettingLevel.BOOTSTRAP, BootstrapSettingsProvider.class,
                    "bootstrap.application.shutdown.timeout", false, 60, 1, 1200);

    public static final IntegerSettingsProperty STARTUP_DELAY =
            intSetting(ESettingLevel.BOOTSTRAP, BootstrapSettingsProvider.class,
                    STARTUP_DELAY_KEY, false, 10, 0, 600);

    /**
     * In SEMA mode this defaults to true. In any other mode it starts as null, so isSDSInitialized
     * stays false until a network choice is stored.
     */
    public static final BooleanSettingsProperty NETWORK =
            booleanSetting(ESettingLevel.BOOTSTRAP, BootstrapSettingsProvider.class,
                    NETWORK_KEY, true, getDefaultValue());

    /**
     * Read once during class initialization; later changes to the resource are not picked up.
     */
    public static final long REQUIRED_SERVER_VERSION = getRequiredServerVersion();

    /**
     * These bindings must come after every property they list, because static fields initialize in
     * textual order and an earlier declaration would see null dependencies. The binding
     * re-evaluates only when a listed property changes; the mode is read only at those moments.
     */
    static final BooleanBinding WORKSTATION_INITIALIZED = Bindings.createBooleanBinding(
            BootstrapSettingsProvider::isSEMAInitialized,
            SERVER_HOST, SERVER_PORT, DEVICE_ID, LANGUAGE, COUNTRY, NETWORK);

    /**
     * Unlike WORKSTATION_INITIALIZED, this one also depends on LICENSE_KEY, because
     * isSDSInitialized requires a license key.
     */
    static final BooleanBinding DIAGNOSTIC_INITIALIZED = Bindings.createBooleanBinding(
            BootstrapSettingsProvider::isSDSInitialized,
            SERVER_HOST, SERVER_PORT, DEVICE_ID, LICENSE_KEY, LANGUAGE, COUNTRY, NETWORK);

    public static final BooleanBinding CLIENT_INITIALIZED = WORKSTATION_INITIALIZED.or(DIAGNOSTIC_INITIALIZED);

    /**
     * Returns a Boolean rather than boolean so that null can serve as "not yet chosen".
     */
    private static Boolean getDefaultValue()
    {
        if (ESemaMode.getCurrent() == ESemaMode.SEMA)
        {
            return Boolean.TRUE;
        }
        else
        {
            return null;
        }
    }

    private static String getDefaultLicenseServerUrl()
    {
        if (ServiceLookup.lookupOptional(IDeviceInfo.class).isPresent() &&
                ServiceLookup.lookup(IDeviceInfo.class).getVersion() != null &&
                ServiceLookup.lookup(IDeviceInfo.class).getVersion().isFinal())
        {
            return "license.vendor.example";
        }
        else
        {
            return "licensetest.example";
        }
    }

    private static Integer getDefaultLicenseServerPort()
    {
        if (ServiceLookup.lookupOptional(IDeviceInfo.class).isPresent() &&
                ServiceLookup.lookup(IDeviceInfo.class).getVersion() != null &&
                ServiceLookup.lookup(IDeviceInfo.class).getVersion().isFinal())
        {
            return 443;
        }
        else
        {
            return 8181;
        }
    }

    @Override
    public String getSectionName()
    {
        return "bootstrap";
    }

    /**
     * Builds a new array on every call; it is the last argument given to LANGUAGE.
     */
    private static ELanguage[] getLanguages()
    {
        return new ELanguage[]
        {
                ELanguage.English,
                ELanguage.German,
                ELanguage.French,
                ELanguage.Russian,
                ELanguage.Chinese,
                ELanguage.Italian,
                ELanguage.Danish,
                ELanguage.Dutch,
                ELanguage.Swedish,
                ELanguage.Finnish,
                ELanguage.Spanish,
                ELanguage.Norwegian,
                ELanguage.Slovakian,
                ELanguage.Serbian,
                ELanguage.Portuguese,
                ELanguage.Polish,
                ELanguage.Hungarian,
                ELanguage.Czech,
                ELanguage.Croatian,
                ELanguage.Romanian,
                ELanguage.Slovene,
                ELanguage.Korean,
        };
    }

    static boolean isSEMAInitialized()
    {
        // The non-short-circuit & evaluates every operand. The result is true only in SEMA mode
        // with the network flag, host, port, device id, language and country all set. A license
        // key is not required here.
        return ESemaMode.getCurrent() == ESemaMode.SEMA
                & NETWORK.isNotNull().get()
                & SERVER_HOST.isNotEmpty().get()
                & SERVER_PORT.isNotNull().get()
                & DEVICE_ID.isNotEmpty().get()
                & LANGUAGE.isNotNull().get()
                & COUNTRY.isNotNull().get();
    }

    static boolean isSDSInitialized()
    {
        boolean hostNotEmpty = SERVER_HOST.isNotEmpty().get();
        boolean portNotEmpty = SERVER_PORT.isNotNull().get();

        // Host and port are required only when the network flag is true. Example: in SDS mode with
        // NETWORK false, device id, license key, language and country set, and an empty host, the
        // else branch returns true.
        if (NETWORK.isNotNull().get() == true && NETWORK.get())
        {
            return ESemaMode.getCurrent() == ESemaMode.SDS &
                    hostNotEmpty &
                    portNotEmpty &
                    DEVICE_ID.isNotEmpty().get() &
                    LICENSE_KEY.isNotEmpty().get() &
                    LANGUAGE.isNotNull().get() &
                    COUNTRY.isNotNull().get() &
                    NETWORK.isNotNull().get();
        }
        else
        {
            // Reached when NETWORK is false or null. The trailing NETWORK.isNotNull() makes the
            // null case return false.
            return ESemaMode.getCurrent() == ESemaMode.SDS &
                    DEVICE_ID.isNotEmpty().get() &
                    LICENSE_KEY.isNotEmpty().get() &
                    LANGUAGE.isNotNull().get() &
                    COUNTRY.isNotNull().get() &
                    NETWORK.isNotNull().get();
        }
    }

    private static long getRequiredServerVersion()
    {
        try (InputStream input = BootstrapSettingsProvider.class.getResourceAsStream("/versioninfo"))
        {
            Properties properties = new Properties();
            properties.load(input);
            return Long.parseLong(properties.getProperty("server_version"));
        }
        catch (IOException ex)
        {
            LoggerFactory.getLogger(BootstrapSettingsProvider.class).error("Could not load required server version information", ex);
            // Long.MAX_VALUE is the fallback when reading the resource fails with an IOException.
            return Long.MAX_VALUE;
        }
    }

    public static void checkLicense(String licenseKey) throws LicenseException
    {
        IDeviceInfo deviceInfo = ServiceLookup.lookup(IDeviceInfo.class);

        // The constructed object is not kept. The call matters only through the LicenseException
        // that this method declares, which propagates to the caller.
        new DefaultLicense(deviceInfo.getApplicationId(),
                deviceInfo.getSerialNumber().getAsString(),
                licenseKey);
    }

}
