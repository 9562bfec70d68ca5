package ch.schiller.fx.components.wavewidget.tool;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.fx.components.wavewidget.layer.CurveGroupLayer;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.tool.PreviewRotateLeadsTool, written from
// its callers: the rotate leads tool of the online (preview) curves, over the leads of a lead configuration in the
// lead order.
public class PreviewRotateLeadsTool extends RotateLeadsTool
{
    private final ObjectProperty<ELeadOrder> leadOrder = new SimpleObjectProperty<>(ELeadOrder.STANDARD);
    private ELeadConfiguration leadConfiguration;

    public PreviewRotateLeadsTool()
    {
        leadOrder.addListener(e -> updateSignals());
    }

    public void installOn(CurveGroupLayer curveGroup)
    {
        setCurveGroup(curveGroup);
    }

    public ObjectProperty<ELeadOrder> leadOrderProperty()
    {
        return leadOrder;
    }

    public void setLeadConfigAndRowCount(ELeadConfiguration leadConfiguration, int rowCount)
    {
        this.leadConfiguration = leadConfiguration;
        setRowCount(rowCount);
        updateSignals();
    }

    private void updateSignals()
    {
        if (leadConfiguration != null && leadConfiguration != ELeadConfiguration.UNDEFINED)
        {
            setAvailableSignals(leadConfiguration.getSignals(leadOrder.get() == null ? ELeadOrder.STANDARD : leadOrder.get()));
        }
    }
}
