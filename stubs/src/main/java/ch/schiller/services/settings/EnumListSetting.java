package ch.schiller.services.settings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

// Replacement for the missing library type ch.schiller.services.settings.EnumListSetting, written from its callers: an
// ordered list of enum constants kept by name in an XML setting.
@XmlRootElement(name = "enumList")
@XmlAccessorType(XmlAccessType.FIELD)
public class EnumListSetting<E extends Enum<E>> implements IXMLSetting
{
    @XmlElement(name = "value")
    private List<String> values = new ArrayList<>();

    public EnumListSetting()
    {
    }

    public EnumListSetting(final Collection<E> values)
    {
        setValues(values);
    }

    /** The constants of the given type named in this list, in list order; unknown names are skipped. */
    public List<E> getValues(final Class<E> type)
    {
        final List<E> result = new ArrayList<>();
        for (final String name : values)
        {
            for (final E constant : type.getEnumConstants())
            {
                if (constant.name().equals(name))
                {
                    result.add(constant);
                }
            }
        }
        return result;
    }

    public final void setValues(final Collection<E> newValues)
    {
        values = new ArrayList<>();
        if (newValues != null)
        {
            for (final E value : newValues)
            {
                values.add(value.name());
            }
        }
    }

    @Override
    public boolean equals(final Object obj)
    {
        return obj instanceof EnumListSetting && values.equals(((EnumListSetting<?>) obj).values);
    }

    @Override
    public int hashCode()
    {
        return values.hashCode();
    }
}
