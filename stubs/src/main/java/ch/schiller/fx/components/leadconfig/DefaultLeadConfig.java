package ch.schiller.fx.components.leadconfig;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.ISignal;

// Stand-in for the missing library type ch.schiller.fx.components.leadconfig.DefaultLeadConfig, written from its
// callers: which lead a rhythm strip shows, per lead configuration, with a default lead for the others; stored with the
// settings (XML).
@XmlRootElement(name = "defaultLeadConfig")
@XmlAccessorType(XmlAccessType.FIELD)
public class DefaultLeadConfig
{
    private EECGSignal defaultLead;
    @XmlElement(name = "item")
    private final List<DefaultLeadConfigItem> items = new ArrayList<>();

    public EECGSignal getDefaultLead()
    {
        return defaultLead;
    }

    public void setDefaultLead(EECGSignal defaultLead)
    {
        this.defaultLead = defaultLead;
    }

    public List<DefaultLeadConfigItem> getItems()
    {
        return items;
    }

    /** The lead chosen for the configuration, or null when none is. */
    public EECGSignal getLead(ELeadConfiguration leadConfiguration)
    {
        for (DefaultLeadConfigItem item : items)
        {
            if (item.getLeadConfiguration() == leadConfiguration)
            {
                return item.getLead();
            }
        }
        return null;
    }

    public void setLead(ELeadConfiguration leadConfiguration, EECGSignal lead)
    {
        items.removeIf(item -> item.getLeadConfiguration() == leadConfiguration);
        if (lead != null)
        {
            items.add(new DefaultLeadConfigItem(leadConfiguration, lead));
        }
    }

    /**
     * The lead to show for a recording with this lead configuration: the one chosen for it, else the default lead if
     * the configuration has it, else the configuration's first lead.
     */
    public ISignal getSignalForLeadConfig(ELeadConfiguration leadConfiguration, ELeadOrder leadOrder)
    {
        if (leadConfiguration == null || leadConfiguration == ELeadConfiguration.UNDEFINED)
        {
            return defaultLead;
        }
        List<ISignal> signals = leadConfiguration.getSignals(leadOrder == null ? ELeadOrder.STANDARD : leadOrder);
        EECGSignal chosen = getLead(leadConfiguration);
        if (chosen != null && signals.contains(chosen))
        {
            return chosen;
        }
        if (defaultLead != null && signals.contains(defaultLead))
        {
            return defaultLead;
        }
        return signals.isEmpty() ? defaultLead : signals.get(0);
    }
}
