package ch.schiller.fx.components.icon;

import ch.schiller.ecg.pdms.model.ERecordingType;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Label;

// Stand-in for the missing library type ch.schiller.fx.components.icon.RecordingTypeIcon, written from its callers:
// shows the icon of the recording type it is given.
public class RecordingTypeIcon extends Label
{
    private final ObjectProperty<ERecordingType> recordingType = new SimpleObjectProperty<>(this, "recordingType");

    public RecordingTypeIcon()
    {
        getStyleClass().addAll(SchillerIconViewFactory.ICON_STYLE_CLASS, "recording-type-icon");
        recordingType.addListener((o, ov, nv) -> {
            final ESchillerIcon icon = getIcon(nv);
            setText(icon == null ? null : icon.getGlyph());
        });
    }

    public ObjectProperty<ERecordingType> recordingTypeProperty()
    {
        return recordingType;
    }

    public ERecordingType getRecordingType()
    {
        return recordingType.get();
    }

    public void setRecordingType(ERecordingType type)
    {
        recordingType.set(type);
    }

    // The recording types are matched by name. An unknown type has no icon.
    public static ESchillerIcon getIcon(Enum<?> type)
    {
        if (type == null)
        {
            return null;
        }
        switch (type.name())
        {
            case "RestingECG":
                return ESchillerIcon.RESTING_ECG;
            case "RestingRhythm":
                return ESchillerIcon.RHYTHM_ECG;
            case "ExerciseECG":
                return ESchillerIcon.EXERCISE_ECG;
            case "ErgoSpirometry":
                return ESchillerIcon.EXERCISE_START;
            case "SaECG":
                return ESchillerIcon.ECG_S;
            case "Rescue":
                return ESchillerIcon.RESCUE;
            case "VitalSigns":
                return ESchillerIcon.PULSE;
            case "HolterECG":
                return ESchillerIcon.HEART;
            case "HolterBloodpressure":
                return ESchillerIcon.BLOOD_PRESSURE;
            case "Spirometry":
            case "Resistance":
            case "Provocation":
            case "PFTCombined":
            case "Diffusion":
            case "Bodyplethysmography":
                return ESchillerIcon.SPIROMETRY;
            default:
                return null;
        }
    }
}
