/*
 * Toolbar action that switches the ECG device's pacemaker protection on or off and shows an on or
 * off pacemaker icon depending on whether the action is active. A click asks the current device
 * for the opposite of the action's active state. The action never changes its own active flag, so
 * the icon follows only whatever updates activeProperty.
 */
package ch.schiller.semaft.recording.acquire;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.dataprocessor.spi.device.IEcgDevice;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.TextIcon;
import ch.schiller.services.datamanager.DataDevices;
import ch.schiller.ui.workflow.ActivityAction;

import javafx.beans.binding.Bindings;

public final class DetectPmAction extends ActivityAction {
//////////////////////////////////////////////////////////////////////////////
//  Var
//////////////////////////////////////////////////////////////////////////////

    public static final String KEY = "DetectPmAction";

//////////////////////////////////////////////////////////////////////////////
//  Init
//////////////////////////////////////////////////////////////////////////////

    public DetectPmAction() {
        super(KEY, I18N.translate(DetectPmAction.class, "DetectPmAction.Text"), null);

        TextIcon pmOnIcon = new TextIcon(I18N.translate(DetectPmAction.class, "DetectPmAction.On.Text"), ESchillerIcon.PACEMAKER);
        TextIcon pmOffIcon = new TextIcon(I18N.translate(DetectPmAction.class, "DetectPmAction.Off.Text"), ESchillerIcon.PACEMAKER);

        // Initial graphic. The binding below takes over the graphic property, so calling
        // setGraphic after it would fail on a bound property.
        setGraphic(pmOffIcon);
        setEventHandler(e -> execute());

        this.getStyleClass().add("navigation-action");
        this.graphicProperty().bind(Bindings.when(this.activeProperty()).then(pmOnIcon).otherwise(pmOffIcon));
    }

//////////////////////////////////////////////////////////////////////////////
//  Implementation
//////////////////////////////////////////////////////////////////////////////

    private void execute() {
        IEcgDevice ecgDevice = DataDevices.getInstance().getEcgDevice();
        // Does nothing when no device is present or the device cannot switch its protection state.
        if (ecgDevice != null && ecgDevice.supportPaceMakerProtectionStateChange()) {
            ecgDevice.setPaceMakerProtectionState(!this.isActive());
        }
    }

}
