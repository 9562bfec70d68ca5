package ch.schiller.fx.components.leadconfig;

import java.util.HashMap;
import java.util.Map;

import ch.schiller.ecg.EElectrodePosition;
import javafx.geometry.Point3D;

// Stand-in for the missing library type ch.schiller.fx.components.leadconfig.EecgElectrodePositionLookup3d, written from
// its callers: where the electrodes of an exercise ECG sit on the torso (limb electrodes moved to the trunk), in cm:
// x to the patient's left, y up from the navel, z to the front.
public class EecgElectrodePositionLookup3d
{
    private static final Map<String, Point3D> POSITIONS = new HashMap<>();

    static
    {
        POSITIONS.put("RA", new Point3D(-15, 38, 4));
        POSITIONS.put("LA", new Point3D(15, 38, 4));
        POSITIONS.put("RL", new Point3D(-12, 0, 8));
        POSITIONS.put("LL", new Point3D(12, 0, 8));
        POSITIONS.put("C1", new Point3D(-3, 24, 12));
        POSITIONS.put("C2", new Point3D(3, 24, 12));
        POSITIONS.put("C3", new Point3D(6, 20, 12));
        POSITIONS.put("C4", new Point3D(9, 17, 11));
        POSITIONS.put("C5", new Point3D(13, 17, 8));
        POSITIONS.put("C6", new Point3D(16, 17, 2));
        POSITIONS.put("C7", new Point3D(16, 17, -4));
        POSITIONS.put("C8", new Point3D(12, 17, -10));
        POSITIONS.put("C9", new Point3D(6, 17, -12));
        POSITIONS.put("C3R", new Point3D(-6, 20, 12));
        POSITIONS.put("C4R", new Point3D(-9, 17, 11));
        POSITIONS.put("C5R", new Point3D(-13, 17, 8));
        POSITIONS.put("C6R", new Point3D(-16, 17, 2));
    }

    /** The place of the electrode, or null for one not placed on the torso. */
    public Point3D getPosition(EElectrodePosition position)
    {
        return position == null ? null : POSITIONS.get(position.name().toUpperCase());
    }
}
