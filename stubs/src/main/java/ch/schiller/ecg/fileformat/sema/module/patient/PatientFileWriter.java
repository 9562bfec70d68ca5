package ch.schiller.ecg.fileformat.sema.module.patient;

import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.ResponsiblePerson;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.temporal.TemporalAccessor;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

// Stand-in for the missing library type ch.schiller.ecg.fileformat.sema.module.patient.PatientFileWriter,
// written from its callers: writes the patient part of an exported recording. The maker's layout
// is not known; this writes the patient's plain values (texts, numbers, dates, enum constants, as
// its public getters give them) as a sorted UTF-8 properties file.
public class PatientFileWriter
{
    public PatientFileWriter()
    {
    }

    public void writePatient(final Path target, final Patient patient) throws IOException
    {
        try (OutputStream out = Files.newOutputStream(target))
        {
            writePatient(out, patient);
        }
    }

    /** Writes the patient to the stream, which stays open. */
    public void writePatient(final OutputStream out, final Patient patient) throws IOException
    {
        final Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
        for (final Map.Entry<String, String> entry : values(patient).entrySet())
        {
            writer.write(escape(entry.getKey()) + "=" + escape(entry.getValue()) + "\n");
        }
        writer.flush();
    }

    /** The plain values of the public getters of the bean, by property name; a person's as "property.name" and the like. */
    public static Map<String, String> values(final Object bean)
    {
        final Map<String, String> values = new TreeMap<>();
        if (bean == null)
        {
            return values;
        }
        for (final Method method : bean.getClass().getMethods())
        {
            final String name = method.getName();
            final int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
            if (prefix == 0 || name.length() == prefix || method.getParameterCount() != 0
                    || Modifier.isStatic(method.getModifiers()) || method.getDeclaringClass() == Object.class)
            {
                continue;
            }
            final Class<?> type = method.getReturnType();
            if (!(type.isPrimitive() || type == String.class || Number.class.isAssignableFrom(type) || type == Boolean.class
                    || type.isEnum() || TemporalAccessor.class.isAssignableFrom(type) || Date.class.isAssignableFrom(type)
                    || type == ResponsiblePerson.class)
                    || type == void.class)
            {
                continue;
            }
            try
            {
                final Object value = method.invoke(bean);
                final String property = Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1);
                if (value instanceof ResponsiblePerson)
                {
                    values(value).forEach((key, personValue) -> values.put(property + "." + key, personValue));
                }
                else if (value != null)
                {
                    values.put(property, value instanceof Enum ? ((Enum<?>) value).name() : value.toString());
                }
            }
            catch (final ReflectiveOperationException | RuntimeException ex)
            {
                // a getter that fails gives no value
            }
        }
        return values;
    }

    private static String escape(final String text)
    {
        final StringBuilder sb = new StringBuilder();
        for (final char c : text.toCharArray())
        {
            switch (c)
            {
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '=': sb.append("\\="); break;
                case ':': sb.append("\\:"); break;
                case '#': sb.append("\\#"); break;
                case '!': sb.append("\\!"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
