/*
 * Maps SDS license options to the numeric ids that SDSLicenseManager passes to ILicense.getOption
 * when it reads the options of a key-based license.
 */
package ch.schiller.semaft.base.licensing;

import ch.schiller.license.model.ILicenseOption;

public enum ESDSLicenseOption implements ILicenseOption {
    Client(0),
    Network(1),
    ETMInterpretation(2),
    RestingRecorder(3),
    VectorEcgCalculation(4),
    HL7AEcgExport(5),
    SpirometryRecorder(6),
    ExerciseRecorder(7),
    ArrhythmiaDetection(8),
    AdvancedInterpretationEditor(9),
    AnalyzeAllRecordingTypes(10),
    ExternalRecorder(11),
    VisualComparison(12),
    FT1Streaming(13),
    Worklist(14);

    /**
     * Ids are given explicitly and run from 0 to 14, so reordering the constants does not change
     * what is queried.
     */
    private final int id;

    ESDSLicenseOption(int id) {
        this.id = id;
    }

    @Override
    public int getId() {
        return id;
    }
}
