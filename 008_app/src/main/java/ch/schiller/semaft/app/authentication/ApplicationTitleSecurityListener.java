/*
 * Keeps an observable window title, rebuilt from a placeholder pattern on every login and logout.
 * Until the first rebuild the property holds a translated splash text. buildTitle fills in model,
 * version, optional domain, principal, roles and a release or licence notice by successive string
 * replacements, looking the services up again on each call. Every veto callback answers true, and
 * the remaining events do nothing.
 */
package ch.schiller.semaft.app.authentication;

import ch.schiller.commons.I18N;
import ch.schiller.commons.Strings;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.deviceinfo.IDeviceInfo;
import ch.schiller.deviceinfo.Version;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.security.simple.ISecurityListener;
import ch.schiller.security.simple.ISecuritySubject;
import ch.schiller.security.simple.data.AuthenticationInfo;
import ch.schiller.security.simple.data.EAuthenticationMode;
import ch.schiller.security.simple.data.IAuthenticationToken;
import ch.schiller.security.simple.exception.AuthenticationException;
import ch.schiller.semaft.init.programdata.AbstractProgramData;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class ApplicationTitleSecurityListener implements ISecurityListener {

    private static final String PRODUCTNAME = "{Productname}";
    private static final String VERSION = "{Version}";
    private static final String DOMAINCAPTION = "{DomainCaption}";
    private static final String DOMAINNAME = "{DomainName}";
    private static final String USERCAPTION = "{UserCaption}";
    private static final String USERNAME = "{UserName}";
    private static final String USERROLE = "{UserRole}";
    private static final String PRODUCTINFO = "{ProductInfo}";
    private static final String DOMAIN_PATTERN = " - " + DOMAINCAPTION + ": " + DOMAINNAME;
    /**
     * Filled in, the title reads "<model> <version> - <domain caption>: <domain> - <user caption>:
     * <principal> / <roles><info>", where the domain segment and the info may be absent.
     */
    private static final String PATTERN = PRODUCTNAME + ' '
            + VERSION
            + DOMAIN_PATTERN
            + " - " + USERCAPTION + ": " + USERNAME
            + " / " + USERROLE
            + PRODUCTINFO;

    /**
     * Only buildTitle writes this property after construction; bindings to it see each rebuilt
     * title.
     */
    private final StringProperty applicationTitleProperty = new SimpleStringProperty(
            I18N.translate(ApplicationTitleSecurityListener.class, "ApplicationTitleSecurityListener.SplashScreen"));

    @Override
    public void onLogout(final String principal) {
        buildTitle();
    }

    @Override
    public void onSuccess(final AuthenticationInfo aip) {
        buildTitle();
    }

    @Override
    public boolean onCanLock(final String principal) {
        return true;
    }

    @Override
    public boolean onCanUnlock() {
        return true;
    }

    @Override
    public void onPreLogout(final String principal) {
    }

    @Override
    public boolean onCanLogin() {
        return true;
    }

    @Override
    public boolean onCanLogout(final String principal) {
        return true;
    }

    @Override
    public void onFailure(final IAuthenticationToken token, final AuthenticationException ae) {
    }

    @Override
    public void onLock(final String principal, final EAuthenticationMode authenticationMode) {
    }

    @Override
    public void onUnlock(final AuthenticationInfo aip) {
    }

    /**
     * Exposed read-only, so outside code can observe the title but not change it.
     */
    public ReadOnlyStringProperty applicationTitleProperty() {
        return applicationTitleProperty;
    }

    public String getApplicationTitle() {
        return applicationTitleProperty.get();
    }

    public void buildTitle() {
        String title = PATTERN.replace(PRODUCTNAME, ServiceLookup.lookup(IDeviceInfo.class).getDeviceModel());
        title = title.replace(VERSION, ServiceLookup.lookup(IDeviceInfo.class).getVersion().getVersionName());

        final String domainId = ServiceLookup.lookup(AbstractProgramData.class).getDomainId();
        // For the "default" domain the whole segment, separator included, is removed. This works
        // only because DOMAIN_PATTERN is matched before its own placeholders are replaced.
        if (Objects.equals(domainId, "default"))
            title = title.replace(DOMAIN_PATTERN, "");
        else {
            title = title.replace(DOMAINCAPTION, I18N.translate(ApplicationTitleSecurityListener.class, "ApplicationTitle.Domain"));
            title = title.replace(DOMAINNAME, domainId);
        }
        final Optional<ISecuritySubject> securitySubject = ServiceLookup.lookupOptional(ISecuritySubject.class);

        // A missing security subject or a null principal shows "-" as the user name.
        String principal = "-";
        if (securitySubject.isPresent() && securitySubject.get().getPrincipal() != null)
            principal = securitySubject.get().getPrincipal();

        title = title.replace(USERCAPTION, I18N.translate(ApplicationTitleSecurityListener.class, "ApplicationTitle.User"));
        title = title.replace(USERNAME, principal);
        title = title.replace(USERROLE, getRoleString());
        // PRODUCTINFO is replaced last and brings its own leading " - ", or is removed entirely.
        applicationTitleProperty.set(title.replace(PRODUCTINFO, getProductInfo()));
    }

    private String getProductInfo() {
        final Version version = ServiceLookup.lookup(IDeviceInfo.class).getVersion();
        // The checks are ordered. Beta wins over release candidate, and only a final version with
        // a registered licence service can show licence text; every other case returns an empty
        // string.
        if (version.isBeta())
            return " - " + I18N.translate(ApplicationTitleSecurityListener.class, "ApplicationTitle.NoWarranty.Text");

        if (version.isReleaseCandidate())
            return " - " + I18N.translate(ApplicationTitleSecurityListener.class, "ApplicationTitle.ValidationRelease.Text");

        if (version.isFinal() && ServiceLookup.lookupOptional(ILicenseService.class).isPresent()) {
            final LocalDate expirationDate = ServiceLookup.lookup(ILicenseService.class).getExpirationDate();

            final DateTimeFormatter formatter = SemaRegionalSettings.DATE_FORMAT.get().getFormatter();

            // A trial licence always shows its expiry text; a non-trial licence shows one only
            // when an expiration date exists. Dates use the regional date format setting.
            if (ServiceLookup.lookup(ILicenseService.class).isTrialLicense())
                return " - " + I18N.translate(ApplicationTitleSecurityListener.class, "ApplicationTitle.TrialLicense.Text", formatter.format(expirationDate));

            if (expirationDate != null)
                return " - " + I18N.translate(ApplicationTitleSecurityListener.class, "ApplicationTitle.LicenseExpiration.Text", formatter.format(expirationDate));

        }

        return "";
    }

    private String getRoleString() {
        // Roles appear only for an authenticated subject. An absent subject, no authentication or
        // an empty role set each give "-"; otherwise roles are comma-joined in the set's iteration
        // order.
        if (ServiceLookup.lookupOptional(ISecuritySubject.class).isPresent()
                && ServiceLookup.lookup(ISecuritySubject.class).isAuthenticated()) {
            final Set<String> roles = ServiceLookup.lookup(ISecuritySubject.class).getRoles();
            if (roles.isEmpty()) {
                return "-";
            }
            return Strings.join(roles, ",");
        }
        return "-";
    }

}
