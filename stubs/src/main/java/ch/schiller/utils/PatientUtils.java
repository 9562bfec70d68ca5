package ch.schiller.utils;

import ch.schiller.ecg.pdms.model.Patient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Set;
import java.util.function.Consumer;

// Replacement for the missing library type ch.schiller.utils.PatientUtils, written from its callers.
public final class PatientUtils
{
    private static final Set<String> NOT_MERGED = Set.of("Id", "Patient", "Visits", "Recordings", "DataSourceFlag");

    private PatientUtils()
    {
    }

    /**
     * Copies every value of the imported patient that is valid (not null and not the invalid text) onto the stored
     * patient, which is returned; the database id, relations and data source stay as stored.
     */
    public static Patient mergeValidFields(final Patient stored, final Patient imported, final String invalidText)
    {
        if (stored == null || imported == null)
        {
            return stored == null ? imported : stored;
        }
        copyValid(imported.getPatientId(), stored::setPatientId, invalidText);
        copyValid(imported.getAlternatePatientId(), stored::setAlternatePatientId, invalidText);
        copyValid(imported.getAccountNumber(), stored::setAccountNumber, invalidText);
        copyValid(imported.getSocialSecurityNumber(), stored::setSocialSecurityNumber, invalidText);
        copyValid(imported.getLastname(), stored::setLastname, invalidText);
        copyValid(imported.getFirstname(), stored::setFirstname, invalidText);
        copyValid(imported.getMiddlename(), stored::setMiddlename, invalidText);
        copyValid(imported.getTitle(), stored::setTitle, invalidText);
        copyValid(imported.getBirthdate(), stored::setBirthdate, invalidText);
        copyValid(imported.getGender(), stored::setGender, invalidText);
        copyValid(imported.getEthnicity(), stored::setEthnicity, invalidText);
        copyValid(imported.getHeight(), stored::setHeight, invalidText);
        copyValid(imported.getWeight(), stored::setWeight, invalidText);
        copyValid(imported.getPacemaker(), stored::setPacemaker, invalidText);
        copyValid(imported.getAddress(), stored::setAddress, invalidText);
        copyValid(imported.getPrefixname(), stored::setPrefixname, invalidText);
        copyValid(imported.getSuffixname(), stored::setSuffixname, invalidText);
        copyValid(imported.getMaidenname(), stored::setMaidenname, invalidText);
        copyValid(imported.getSalutation(), stored::setSalutation, invalidText);
        copyValid(imported.getInitials(), stored::setInitials, invalidText);
        copyValid(imported.getPhoneNumber(), stored::setPhoneNumber, invalidText);
        copyValid(imported.getEmail(), stored::setEmail, invalidText);
        return stored;
    }

    private static <V> void copyValid(final V value, final Consumer<V> setter, final String invalidText)
    {
        if (value != null && !(value instanceof String && value.equals(invalidText)))
        {
            setter.accept(value);
        }
    }

    /** Copies the valid values of the simple bean properties of source onto target (used by VisitUtils). */
    static <T> T merge(final T target, final T source, final String invalidText)
    {
        if (target == null || source == null)
        {
            return target == null ? source : target;
        }
        for (final Method getter : target.getClass().getMethods())
        {
            final String name = getter.getName();
            if (!name.startsWith("get") || getter.getParameterCount() != 0 || NOT_MERGED.contains(name.substring(3))
                    || Collection.class.isAssignableFrom(getter.getReturnType()) || getter.getDeclaringClass() == Object.class)
            {
                continue;
            }
            try
            {
                final Method setter = target.getClass().getMethod("set" + name.substring(3), getter.getReturnType());
                final Object value = getter.invoke(source);
                if (value != null && !(value instanceof String && value.equals(invalidText)))
                {
                    setter.invoke(target, value);
                }
            }
            catch (final NoSuchMethodException e)
            {
                // read-only value: nothing to merge
            }
            catch (final IllegalAccessException | InvocationTargetException e)
            {
                throw new IllegalStateException("Cannot merge " + name, e);
            }
        }
        return target;
    }
}
