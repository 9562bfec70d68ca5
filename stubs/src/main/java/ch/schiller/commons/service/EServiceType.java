package ch.schiller.commons.service;

// Replacement for the missing library type ch.schiller.commons.service.EServiceType, written from its callers:
// where a service's data lives.
public enum EServiceType
{
    Local,
    Remote,
    System
}
