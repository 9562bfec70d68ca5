package ch.schiller.usermanagement.model;

// Replacement for the missing library type ch.schiller.usermanagement.model.EPrivilege, written from its callers: the
// privileges a role can grant; the key name is the permission string stored with the role.
public enum EPrivilege
{
    AddPatient,
    AddWorkitem,
    AdjustPDFGeneration,
    AdjustPrintingSettings,
    AdjustSystemSettings,
    AdjustUserSettings,
    AssignRecording,
    DeletePatient,
    DoAnalysis,
    DoRecording,
    DoRecordingReport,
    EditInterpretation,
    EditPatient,
    EditRecording,
    ElevateSettings,
    ExportManually,
    ImportExportRecording,
    RejectRecording,
    RestoreDefaultUser,
    RevalidateInterpretation,
    ServerExportManually,
    UnlockRecording,
    UpdateSystem,
    ValidateInterpretation,
    ViewPatient;

    public String getKeyName()
    {
        return name();
    }

    public static EPrivilege byKeyName(final String keyName)
    {
        for (final EPrivilege privilege : values())
        {
            if (privilege.getKeyName().equals(keyName))
            {
                return privilege;
            }
        }
        return null;
    }
}
