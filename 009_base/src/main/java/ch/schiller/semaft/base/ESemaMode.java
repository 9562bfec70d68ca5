/*
 * Identifies the running product mode from the registered IDeviceInfo's device model by prefix
 * match, falling back to Undefined when no device info is registered.
 */
package ch.schiller.semaft.base;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.deviceinfo.IDeviceInfo;

import java.util.Objects;

public enum ESemaMode
{
    Undefined("Undefined"),
    SDS("CS-104"),
    SEMA("SEMA");

    private static final String SYSTEM_PROPERTY_CS104_SYSTEM = "schiller.cs104.system";
    private final String productName;

    private ESemaMode(String productName)
    {
        this.productName = productName;
    }

    public String getProductName()
    {
        return productName;
    }

    private static ESemaMode fromProductName(String productName)
    {
        for (ESemaMode mode : ESemaMode.values())
        {
            // Values are tried in declaration order and the first prefix match wins, so Undefined
            // is tested before SDS and SEMA.
            if (productName.startsWith(mode.productName))
            {
                return mode;
            }
        }

        // A model that starts with none of the three product names fails here instead of mapping
        // to Undefined.
        throw new IllegalStateException("Unknown product name: " + productName);
    }

    public static ESemaMode getCurrent()
    {
        // Looked up on every call, so the mode can change from Undefined to a real value once
        // device info is registered.
        IDeviceInfo deviceInfo = ServiceLookup.lookupOptional(IDeviceInfo.class).orElse(null);
        if (deviceInfo == null)
        {
            return Undefined;
        }
        else
        {
            return fromProductName(deviceInfo.getDeviceModel());
        }
    }

    /**
     * Taken from the system properties. Only the exact value "1" counts, and only in SDS mode.
     */
    public static boolean isCS104System()
    {
        if (getCurrent() != SDS)
        {
            return false;
        }

        return Objects.equals(System.getProperty(SYSTEM_PROPERTY_CS104_SYSTEM), "1");
    }

}
