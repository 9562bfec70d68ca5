package ch.schiller.commons.service;

// Replacement for the missing library type ch.schiller.commons.service.ISchillerService, written from its callers.
public interface ISchillerService
{
    EServiceType getServiceType();
}
