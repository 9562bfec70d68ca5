package ch.schiller.semaft.base;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.commons.service.EServiceType;
import ch.schiller.commons.service.ISchillerService;
import ch.schiller.persistence.spi.IMedicationService;
import ch.schiller.persistence.spi.IPatientService;
import ch.schiller.persistence.spi.IPdqService;
import ch.schiller.persistence.spi.IRecordingService;
import ch.schiller.persistence.spi.IVisitService;
import ch.schiller.services.ObservableServerConnectionState;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Picks remote, local or combined SDS services from the current ESemaMode, the network setting and
 * the server availability.
 */
public final class SemaFTServiceLocator {
    private static final Map<Class<? extends ISchillerService>, ISchillerService> SDS_SERVICES;
    static {
        // Each key maps to an instance of that same interface, which the unchecked cast in
        // getService relies on.
        final Map<Class<? extends ISchillerService>, ISchillerService> sdsServices = new HashMap<>();
        sdsServices.put(IPatientService.class, new SDSPatientService());
        sdsServices.put(IVisitService.class, new SDSVisitService());
        sdsServices.put(IRecordingService.class, new SDSRecordingService());
        sdsServices.put(IMedicationService.class, new SDSMedicationService());
        sdsServices.put(IPdqService.class, new SDSPdqService());
        SDS_SERVICES = Collections.unmodifiableMap(sdsServices);
    }

    /**
     * Constructor
     */
    private SemaFTServiceLocator() {
    }

    /**
     * Return a Service-Instance decided by the current Sema mode.
     *
     * @param serviceInterface
     *            The Service-Interface to return.
     * @return A Service-Instance decided by the current Sema mode.
     */
    public static <T extends ISchillerService> T getService(final Class<T> serviceInterface) {
        // SEMA mode always returns remote services. Availability is only refreshed here, not
        // checked.
        if (ESemaMode.getCurrent() == ESemaMode.SEMA) {
            // try to refresh connection state
            ServiceLookup.<ObservableServerConnectionState> lookup(ObservableServerConnectionState.class).refresh();

            return getService(serviceInterface, EServiceType.Remote);
        } else if ((ESemaMode.getCurrent() == ESemaMode.SDS) && BootstrapSettingsProvider.NETWORK.get()) {
            // try to refresh connection state
            ServiceLookup.<ObservableServerConnectionState> lookup(ObservableServerConnectionState.class).refresh();

            // Interfaces with an SDS wrapper get the wrapper whatever the server state is, and the
            // wrapper decides per call.
            final ISchillerService service = SDS_SERVICES.get(serviceInterface);
            if (service != null) {
                return (T) service;
            }

            // Other interfaces get the local service if the freshly refreshed state reports the
            // server unavailable, and the remote service otherwise.
            return getService(serviceInterface, ServiceLookup.<ObservableServerConnectionState> lookup(ObservableServerConnectionState.class).serverUnavailableProperty().get() ? EServiceType.Local : EServiceType.Remote);
        }

        // Any other mode, or SDS with networking off, gets local services only.
        return getService(serviceInterface, EServiceType.Local);
    }

    /**
     * Return a Service-Instance determined by Service-Interface and Persistence-Type.
     *
     * @param serviceInterface
     *            The Service-Interface to return.
     * @param serviceType
     *            The Persistence-Type to return.
     *
     * @return A Service-Instance determined by Service-Interface and Persistence-Type.
     */
    public static <T extends ISchillerService> T getService(final Class<T> serviceInterface, final EServiceType serviceType) {
        // Only Local and Remote are accepted; any other value throws IllegalStateException.
        switch (serviceType) {
            case Local:
            case Remote:
                return ServiceLookup.lookupService(serviceInterface, serviceType);
            default:
                throw new IllegalStateException("Unknown service type");
        }
    }
}
