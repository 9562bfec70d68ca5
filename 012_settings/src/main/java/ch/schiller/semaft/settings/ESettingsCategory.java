/*
 * Settings categories, each carrying a fixed position number from 1 to 16 in declaration order,
 * which getPosition returns.
 */
package ch.schiller.semaft.settings;

public enum ESettingsCategory {
    General(1),
    Regional(2),
    Connectivity(3),
    ImportExport(4),
    Interpretation(5),
    Search(6),
    Security(7),
    Licenses(8),
    Reports(9),
    ECG(10),
    RestingECG(11),
    RhythmECG(12),
    SAECG(13),
    ExerciseECG(14),
    Spirometry(15),
    Rescue(16)
    ;

    private final int position;

    ESettingsCategory(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
