package ch.schiller.usermanagement.model;

// Replacement for the missing library type ch.schiller.usermanagement.model.ERealmType, written from its callers: where a
// user account is managed.
public enum ERealmType
{
    Local,
    SemaServer
}
