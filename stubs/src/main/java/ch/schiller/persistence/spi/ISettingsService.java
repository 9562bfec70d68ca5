package ch.schiller.persistence.spi;

import java.util.Map;

// Stand-in for the missing library type ch.schiller.persistence.spi.ISettingsService, written from its callers:
// the settings values stored by scope ("global", "device:<id>", "user:<name>").
public interface ISettingsService
{
    Map<String, String> loadSettings(String scope);

    void storeSettings(String scope, Map<String, String> values);
}
