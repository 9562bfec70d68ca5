package ch.schiller.settings;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ui.workflow.ViewType;

// Replacement for the missing library type ch.schiller.settings.ESettingsViews, written from its callers: the views of
// the settings activity.
public enum ESettingsViews implements ViewType
{
    SettingsView,
    ChangePasswordView,
    ImportSettingsView,
    ExportSettingsView,
    ResetSettingsView,
    ExportAuditLogView,
    UserManagementView,
    MaintenanceView;

    public String getKey()
    {
        return "ESettingsViews." + name();
    }

    public String getDisplayName()
    {
        return EnumTranslator.translate(this);
    }
}
