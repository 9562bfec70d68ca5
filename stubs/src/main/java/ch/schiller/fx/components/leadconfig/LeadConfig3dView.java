package ch.schiller.fx.components.leadconfig;

import java.util.LinkedHashSet;
import java.util.Set;

import ch.schiller.ecg.EElectrodeCodingSchema;
import ch.schiller.ecg.EElectrodePosition;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.dataprocessor.lqm.hint.LeadToElectrodeMapping;
import javafx.beans.Observable;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Point3D;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Ellipse;

// Stand-in for the missing library type ch.schiller.fx.components.leadconfig.LeadConfig3dView, written from its callers.
// Plain stand-in for the 3D torso view: the electrodes of the lead configuration are drawn at their torso positions
// seen from the front (or from the back for those behind); clicking one selects it.
public class LeadConfig3dView extends Pane
{
    private static final double SCALE = 6;
    private static final double RADIUS = 7;

    private final ObjectProperty<ELeadConfiguration> leadConfiguration = new SimpleObjectProperty<>();
    private final ObjectProperty<EElectrodeCodingSchema> codingSchema = new SimpleObjectProperty<>();
    private final ObjectProperty<EecgElectrodePositionLookup3d> electrodePositionLookup = new SimpleObjectProperty<>();
    private final ObjectProperty<EElectrodePosition> selectedElectrode = new SimpleObjectProperty<>();
    private final BooleanProperty manualCameraControl = new SimpleBooleanProperty(false);

    public LeadConfig3dView()
    {
        getStyleClass().add("lead-config-3d-view");
        setMinSize(200, 300);
        for (Observable o : new Observable[] { leadConfiguration, codingSchema, electrodePositionLookup, selectedElectrode, widthProperty(),
            heightProperty() })
        {
            o.addListener(e -> rebuild());
        }
    }

    private void rebuild()
    {
        getChildren().clear();
        double cx = getWidth() / 2;
        double cy = getHeight() * 0.75;
        getChildren().add(new Ellipse(cx, cy - 20 * SCALE, 22 * SCALE, 28 * SCALE));
        ((Ellipse) getChildren().get(0)).setFill(Color.web("#f1d3c0"));
        EecgElectrodePositionLookup3d lookup = electrodePositionLookup.get();
        ELeadConfiguration config = leadConfiguration.get();
        if (lookup == null || config == null || config == ELeadConfiguration.UNDEFINED)
        {
            return;
        }
        Set<EElectrodePosition> electrodes = new LinkedHashSet<>();
        for (ISignal lead : config.getSignals(ELeadOrder.STANDARD))
        {
            electrodes.addAll(LeadToElectrodeMapping.getElectrodePositions(lead));
        }
        for (EElectrodePosition electrode : electrodes)
        {
            Point3D p = lookup.getPosition(electrode);
            if (p == null)
            {
                continue;
            }
            Circle dot = new Circle(cx + p.getX() * SCALE, cy - p.getY() * SCALE, RADIUS);
            dot.setFill(electrode == selectedElectrode.get() ? Color.ORANGE : p.getZ() < 0 ? Color.LIGHTGRAY : Color.WHITE);
            dot.setStroke(Color.DIMGRAY);
            dot.setOnMouseClicked(e -> selectedElectrode.set(electrode));
            Label label = new Label(electrode.name());
            label.setMouseTransparent(true);
            label.relocate(dot.getCenterX() + RADIUS + 2, dot.getCenterY() - RADIUS);
            getChildren().addAll(dot, label);
        }
    }

    public ObjectProperty<ELeadConfiguration> leadConfigurationProperty()
    {
        return leadConfiguration;
    }

    public ObjectProperty<EElectrodeCodingSchema> codingSchemaProperty()
    {
        return codingSchema;
    }

    public ObjectProperty<EecgElectrodePositionLookup3d> electrodePositionLookupProperty()
    {
        return electrodePositionLookup;
    }

    public ObjectProperty<EElectrodePosition> selectedElectrodeProperty()
    {
        return selectedElectrode;
    }

    public EElectrodePosition getSelectedElectrode()
    {
        return selectedElectrode.get();
    }

    public void setSelectedElectrode(EElectrodePosition electrode)
    {
        selectedElectrode.set(electrode);
    }

    /** Whether the user turns the view; this flat view keeps the front view. */
    public BooleanProperty manualCameraControlProperty()
    {
        return manualCameraControl;
    }
}
