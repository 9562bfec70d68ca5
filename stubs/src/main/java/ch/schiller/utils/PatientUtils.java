package ch.schiller.utils;

import ch.schiller.ecg.pdms.model.Patient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Set;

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
        return merge(stored, imported, invalidText);
    }

    /** Copies the valid values of the simple bean properties of source onto target. */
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
