package ch.schiller.fx.components.leadconfig;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.EECGSignal;

// Stand-in for the missing library type ch.schiller.fx.components.leadconfig.DefaultLeadConfigItem, written from its
// callers: the lead chosen for one lead configuration, stored with the settings (XML).
@XmlAccessorType(XmlAccessType.FIELD)
public class DefaultLeadConfigItem
{
    private ELeadConfiguration leadConfiguration;
    private EECGSignal lead;

    public DefaultLeadConfigItem()
    {
    }

    public DefaultLeadConfigItem(ELeadConfiguration leadConfiguration, EECGSignal lead)
    {
        this.leadConfiguration = leadConfiguration;
        this.lead = lead;
    }

    public ELeadConfiguration getLeadConfiguration()
    {
        return leadConfiguration;
    }

    public EECGSignal getLead()
    {
        return lead;
    }
}
