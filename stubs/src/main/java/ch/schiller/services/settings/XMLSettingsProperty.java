package ch.schiller.services.settings;

import ch.schiller.settings.model.ESettingLevel;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

import org.slf4j.LoggerFactory;

// Replacement for the missing library type ch.schiller.services.settings.XMLSettingsProperty, written from its callers:
// a setting holding a JAXB-bound object, stored as its XML text.
public class XMLSettingsProperty<T> extends SettingsPropertyBase<T>
{
    private final Class<?>[] xmlClasses;
    private JAXBContext context;

    public XMLSettingsProperty(final ESettingLevel level, final Class<?> provider, final String keyName,
            final boolean restart, final T defaultValue, final Class<?>... xmlClasses)
    {
        super(level, provider, keyName, restart, defaultValue);
        this.xmlClasses = xmlClasses.clone();
        init();
    }

    private synchronized JAXBContext getContext() throws JAXBException
    {
        if (context == null)
        {
            final Set<Class<?>> classes = new LinkedHashSet<>();
            for (final Class<?> type : xmlClasses)
            {
                classes.add(type);
            }
            if (getDefaultValue() != null)
            {
                classes.add(getDefaultValue().getClass());
            }
            context = JAXBContext.newInstance(classes.toArray(new Class<?>[0]));
        }
        return context;
    }

    /** The type of the value: the first XML class given, else the default value's class. */
    private Class<?> mainType()
    {
        if (xmlClasses.length > 0)
        {
            return xmlClasses[0];
        }
        return getDefaultValue() == null ? null : getDefaultValue().getClass();
    }

    @Override
    public String convertToString(final T value)
    {
        if (value == null)
        {
            return null;
        }
        try
        {
            final Marshaller marshaller = getContext().createMarshaller();
            final StringWriter writer = new StringWriter();
            if (value.getClass().isAnnotationPresent(XmlRootElement.class))
            {
                marshaller.marshal(value, writer);
            }
            else
            {
                marshaller.marshal(new JAXBElement<>(new QName("setting"), Object.class, value), writer);
            }
            return writer.toString();
        }
        catch (final JAXBException e)
        {
            throw new IllegalStateException("Cannot write setting " + getKeyName() + " as XML", e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public T convertToObject(final String value)
    {
        if (value == null || value.isBlank())
        {
            return null;
        }
        try
        {
            final Class<?> type = mainType();
            if (type == null || type.isAnnotationPresent(XmlRootElement.class))
            {
                return (T) getContext().createUnmarshaller().unmarshal(new StringReader(value));
            }
            return (T) getContext().createUnmarshaller().unmarshal(new StreamSource(new StringReader(value)), type).getValue();
        }
        catch (final JAXBException | ClassCastException e)
        {
            LoggerFactory.getLogger(XMLSettingsProperty.class).warn("Stored value of {} is not readable, the default applies", getKeyName(), e);
            return null;
        }
    }
}
