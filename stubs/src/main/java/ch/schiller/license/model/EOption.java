package ch.schiller.license.model;

// Replacement for the missing library type ch.schiller.license.model.EOption, written from its callers: the program
// options a licence can grant.
public enum EOption
{
    AdvancedInterpretationEditor,
    AdvancedSearch,
    AnalyzeAllRecordingTypes,
    ArrhythmiaDetection,
    Client,
    CreateRestingFromRhythm,
    DicomBasicExport,
    DicomExerciseEcgExport,
    ETMInterpretation,
    ETMSport,
    ExerciseRecorder,
    ExternalAnalyzer,
    ExternalRecorder,
    FT1Streaming,
    HL7AEcgExport,
    InboxSearch,
    MaintenanceRecordingExport,
    Network,
    ReassignRecordings,
    RescueSearchAndCardBin,
    RestingRecorder,
    SpiroRecorder,
    VectorEcgCalculation,
    VisualComparison,
    Worklist,
    WorklistManager
}
