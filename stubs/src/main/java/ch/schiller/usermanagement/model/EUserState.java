package ch.schiller.usermanagement.model;

// Replacement for the missing library type ch.schiller.usermanagement.model.EUserState, written from its callers.
public enum EUserState
{
    Enabled,
    Disabled
}
