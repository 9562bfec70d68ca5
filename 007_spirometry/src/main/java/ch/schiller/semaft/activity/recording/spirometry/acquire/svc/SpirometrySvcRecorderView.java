/*
 * Specialises the common spirometry recorder view for SVC. It returns the SVC table type and the
 * SVC reference and lower limit bindings from the model. It also supplies the volume and time
 * choices from the SVC/MVV scale settings, and the model properties that hold the selected scales.
 * These are the same properties the activity resets from settings on resume. Everything else is
 * handled by AbstractSpirometryRecorderView.
 */
package ch.schiller.semaft.activity.recording.spirometry.acquire.svc;

import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.recording.spiro.ESpirometryTableType;
import ch.schiller.recording.spiro.ESpirometryTime;
import ch.schiller.recording.spiro.ESpirometryVolume;
import ch.schiller.recording.spiro.acquire.SpirometrySvcDataController;
import ch.schiller.recording.spiro.ui.SpirometryRecorderHeader;
import ch.schiller.semaft.activity.recording.spirometry.acquire.AbstractSpirometryRecorderView;
import ch.schiller.semaft.settings.spirometry.SpirometryScaleSettings;
import ch.schiller.ui.workflow.Navigator;

import java.util.List;

import javafx.beans.binding.DoubleBinding;
import javafx.beans.property.ObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public final class SpirometrySvcRecorderView extends
        AbstractSpirometryRecorderView<SpirometrySvcDataController, SpirometrySvcRecorderModel> {
    
    public SpirometrySvcRecorderView(Navigator navigator, SpirometrySvcDataController dataController,
            SpirometrySvcRecorderModel dataModel, SpirometryRecorderHeader header) {
        // The view type SvcView ties this view to the "ESpirometrySvcRecorderViews.SvcView" entry
        // of the activity bar layout.
        super(navigator, dataController, dataModel, header, ESpirometrySvcRecorderViews.SvcView,
              ESchillerIcon.SPIRO_SVC.createIconLabel());
    }
    
    @Override
    protected ESpirometryTableType getTableType() {
        return ESpirometryTableType.SVC;
    }
    
    @Override
    protected List<ESpirometryVolume> getAvailableVolumes() {
        // The setting's value list is returned directly, without copying it.
        return SpirometryScaleSettings.SVC_MVV_VOLUME.getSettingValues();
    }
    
    @Override
    protected ObservableList<ESpirometryTime> getAvailableTimes() {
        // FXCollections copies the setting values into a new observable list on every call.
        return FXCollections.observableArrayList(SpirometryScaleSettings.SVC_MVV_TIME.getSettingValues());
    }
    
    @Override
    protected DoubleBinding referenceBinding() {
        // These bindings are the SVC-specific ones of the model and are used alongside
        // hasReferenceSupport returning true.
        return getDataModel().svcReferenceBinding();
    }
    
    @Override
    protected DoubleBinding lowerLimitBinding() {
        return getDataModel().svcLowerLimitBinding();
    }
    
    @Override
    protected ObjectProperty<ESpirometryVolume> volumeProperty() {
        // This is the property that SpirometrySvcRecorderActivity.onResume sets from
        // SVC_MVV_VOLUME.
        return getDataModel().svcMvvVolumeProperty();
    }
    
    @Override
    protected ObjectProperty<ESpirometryTime> timeProperty() {
        return getDataModel().svcMvvTimeProperty();
    }
    
    @Override
    protected boolean hasReferenceSupport() {
        return true;
    }
    
    @Override
    protected String getViewId() {
        return "SpirometrySvcRecorderView";
    }
}
