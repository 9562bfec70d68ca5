package ch.schiller.settings.model;

// Replacement for the missing library type ch.schiller.settings.model.ESettingLevel, written from its callers: where a
// setting's value is kept (bootstrap file, per device, for all users, per user).
public enum ESettingLevel
{
    BOOTSTRAP,
    DEVICE,
    GLOBAL,
    USER
}
