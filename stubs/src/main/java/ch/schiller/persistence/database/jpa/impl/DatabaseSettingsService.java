package ch.schiller.persistence.database.jpa.impl;

import ch.schiller.commons.service.EServiceType;
import ch.schiller.persistence.spi.ISettingsService;
import ch.schiller.services.settings.CachedSettings;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManagerFactory;

// Stand-in for the missing library type ch.schiller.persistence.database.jpa.impl.DatabaseSettingsService, written from its callers:
// the settings values of the local database, one row (scope, key, value) each in table SETTINGS.
public class DatabaseSettingsService implements ISettingsService, CachedSettings.ISettingStore
{
    public EServiceType getServiceType()
    {
        return EServiceType.Local;
    }

    protected EntityManagerFactory getEntityManagerFactory()
    {
        return JpaSupport.localFactory();
    }

    @Override
    public Map<String, String> loadSettings(final String scope)
    {
        return JpaSupport.read(getEntityManagerFactory(), em ->
        {
            @SuppressWarnings("unchecked")
            final List<Object[]> rows = em.createNativeQuery("SELECT SETTING_KEY, SETTING_VALUE FROM SETTINGS WHERE SCOPE = ?1")
                .setParameter(1, scope).getResultList();
            final Map<String, String> values = new LinkedHashMap<>();
            for (final Object[] row : rows)
            {
                values.put((String) row[0], (String) row[1]);
            }
            return values;
        });
    }

    @Override
    public void storeSettings(final String scope, final Map<String, String> values)
    {
        JpaSupport.run(getEntityManagerFactory(), em ->
        {
            em.createNativeQuery("DELETE FROM SETTINGS WHERE SCOPE = ?1").setParameter(1, scope).executeUpdate();
            for (final Map.Entry<String, String> entry : values.entrySet())
            {
                em.createNativeQuery("INSERT INTO SETTINGS (SCOPE, SETTING_KEY, SETTING_VALUE) VALUES (?1, ?2, ?3)")
                    .setParameter(1, scope).setParameter(2, entry.getKey()).setParameter(3, entry.getValue()).executeUpdate();
            }
        });
    }

    /** Removes the values the user set for himself (scope "user:<user name>"). */
    public void deleteUserSettings(final String username)
    {
        JpaSupport.run(getEntityManagerFactory(),
                       em -> em.createNativeQuery("DELETE FROM SETTINGS WHERE SCOPE = ?1").setParameter(1, "user:" + username).executeUpdate());
    }
}
