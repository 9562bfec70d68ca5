package ch.schiller.semaft.activity.recording.spirometry.acquire.mvv;

import ch.schiller.ecg.pdms.model.event.spirometry.ESpirometryMVVFormula;
import ch.schiller.semaft.activity.recording.spirometry.acquire.AbstractSpirometryRecorderModel;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

/**
 * Model for the SpirometryMVVRecorder Activity
 */
public final class SpirometryMvvRecorderModel extends AbstractSpirometryRecorderModel {

    /** The MVV formula */
    private final ObjectProperty<ESpirometryMVVFormula> mvvFormula =
            new SimpleObjectProperty<>(ESpirometryMVVFormula._35_TIMES_FEV1);

    /**
     * The MVV formula
     * 
     * @return the MVV formula property
     */
    public ObjectProperty<ESpirometryMVVFormula> mvvFormulaProperty() {
        // Holds 35 times FEV1 by default until the activity's onResume sets the value from the
        // settings.
        return mvvFormula;
    }
}
