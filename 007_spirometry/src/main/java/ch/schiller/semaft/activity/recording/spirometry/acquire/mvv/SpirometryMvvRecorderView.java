/*
 * Provides the MVV variant of the shared spirometry recorder view, feeding the base class through
 * its hooks. It uses the MVV table type and takes volume and time choices from the SVC/MVV scale
 * settings. The selected volume and time are the model's SVC/MVV properties, which the activity
 * refreshes from settings on each resume. There is no reference or lower-limit data.
 */
package ch.schiller.semaft.activity.recording.spirometry.acquire.mvv;

import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.recording.spiro.ESpirometryTableType;
import ch.schiller.recording.spiro.ESpirometryTime;
import ch.schiller.recording.spiro.ESpirometryVolume;
import ch.schiller.recording.spiro.acquire.SpirometryMvvDataController;
import ch.schiller.recording.spiro.ui.SpirometryRecorderHeader;
import ch.schiller.semaft.activity.recording.spirometry.acquire.AbstractSpirometryRecorderView;
import ch.schiller.semaft.settings.spirometry.SpirometryScaleSettings;
import ch.schiller.ui.workflow.Navigator;

import java.util.List;

import javafx.beans.binding.DoubleBinding;
import javafx.beans.property.ObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * <p>
 * Implements a view to acquire spirometric data regarding MVV.
 * </p>
 */
public final class SpirometryMvvRecorderView
        extends AbstractSpirometryRecorderView<SpirometryMvvDataController, SpirometryMvvRecorderModel> {

    /**
     * Standard constructor
     */
    public SpirometryMvvRecorderView(final Navigator navigation, final SpirometryMvvDataController controller,
            final SpirometryMvvRecorderModel dataModel, final SpirometryRecorderHeader header) {
        // Passes the MvvView view type and the MVV icon label to the shared recorder view.
        super(navigation, controller, dataModel, header, ESpirometryMvvRecorderViews.MvvView,
                ESchillerIcon.SPIRO_MVV.createIconLabel());
    }

    @Override
    protected ESpirometryTableType getTableType() {
        return ESpirometryTableType.MVV;
    }

    @Override
    protected List<ESpirometryVolume> getAvailableVolumes() {
        // Volume choices come from the SVC/MVV volume scale setting.
        return SpirometryScaleSettings.SVC_MVV_VOLUME.getSettingValues();
    }

    @Override
    protected ObservableList<ESpirometryTime> getAvailableTimes() {
        // Builds a new list from the current setting values on every call. Unlike the FVC view, no
        // single shared list is kept or updated afterwards.
        return FXCollections.observableArrayList(SpirometryScaleSettings.SVC_MVV_TIME.getSettingValues());
    }

    @Override
    protected DoubleBinding referenceBinding() {
        // No reference binding is supplied, which matches hasReferenceSupport returning false.
        return null;
    }

    @Override
    protected DoubleBinding lowerLimitBinding() {
        // No lower-limit binding is supplied, for the same reason as the reference binding.
        return null;
    }

    @Override
    protected ObjectProperty<ESpirometryVolume> volumeProperty() {
        // This is the same property the activity sets from SVC_MVV_VOLUME on resume.
        return getDataModel().svcMvvVolumeProperty();
    }

    @Override
    protected ObjectProperty<ESpirometryTime> timeProperty() {
        // This is the same property the activity sets from SVC_MVV_TIME on resume.
        return getDataModel().svcMvvTimeProperty();
    }

    @Override
    protected boolean hasReferenceSupport() {
        return false;
    }

    @Override
    protected String getViewId() {
        return "SpirometryMvvRecorderView";
    }
}
