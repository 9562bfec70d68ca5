/*
 * Supplies the identity of the running installation. Mode, version and UDI are read once from the
 * versioninfo classpath resource. The application id, device id, serial number and host name are
 * derived from the mode. SDS uses the bootstrap device id and a host id from NodeManager. SEMA
 * prefers the CLIENTNAME environment variable and derives the serial number from an MD5 hash of
 * the host name. Device id, serial number and host name are computed lazily and cached. Department
 * and institute prefer station settings and otherwise fall back to the security subject.
 */
package ch.schiller.semaft.app;

import ch.schiller.commons.Strings;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.deviceinfo.EApplicationId;
import ch.schiller.deviceinfo.IDeviceInfo;
import ch.schiller.deviceinfo.ISerialNumber;
import ch.schiller.deviceinfo.Version;
import ch.schiller.licensing.simple.node.NodeManager;
import ch.schiller.security.simple.ISecuritySubject;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.base.ESemaMode;
import ch.schiller.semaft.init.programdata.AbstractProgramData;
import ch.schiller.semaft.settings.general.StationSettings;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DeviceInfo implements IDeviceInfo {

    private static final Logger LOG = LoggerFactory.getLogger(DeviceInfo.class);

    private ISerialNumber serialNumber;
    private String hostname;
    private String deviceId;
    private ESemaMode mode;
    private Version version;
    private String udi;

    public DeviceInfo() {
        try (InputStream is = DeviceInfo.class.getResourceAsStream("/versioninfo")) {
            Properties values = new Properties();
            values.load(is);
            this.mode = ESemaMode.valueOf(values.getProperty("application_mode"));
            this.version = new Version(values.getProperty("version_name"), Long.parseLong(values.getProperty("version_id")));
            this.udi = values.getProperty("application_udi");
        } catch (IOException ex) {
            LOG.error("Error reading versioninfo", ex);
            this.mode = ESemaMode.Undefined;
            this.version = new Version("<unknown>", 0);
            this.udi = null;
        }
    }

    @Override
    public String getApplicationId() {
        // The version's isFinal flag chooses between the release id and the beta id of the mode's
        // application.
        switch (this.mode) {
            case SDS:
                return this.version.isFinal() ? EApplicationId.SDS_FT.getId() : EApplicationId.SDS_FT.getBetaId();
            case SEMA:
                return this.version.isFinal() ? EApplicationId.SEMA_FT.getId() : EApplicationId.SEMA_FT.getBetaId();
            default:
                throw new IllegalStateException("Current client mode is invalid");
        }
    }

    public String getUDI() {
        return this.udi;
    }

    @Override
    public Version getVersion() {
        return this.version;
    }

    @Override
    public String getDeviceModel() {
        return this.mode.getProductName();
    }

    @Override
    public String getDeviceId() {
        // Only a non-blank value counts as cached, so a blank result is computed again on the next
        // call.
        if (Strings.isBlank(this.deviceId)) {
            switch (this.mode) {
                case SDS:
                    deviceId = BootstrapSettingsProvider.DEVICE_ID.get();
                    break;
                case SEMA:
                    String clientname = getVirtualHostName();
                    // In SEMA mode a set CLIENTNAME wins; otherwise the bootstrap device id is
                    // used, as in SDS.
                    deviceId = clientname != null ? clientname : BootstrapSettingsProvider.DEVICE_ID.get();
                    break;
                default:
                    throw new IllegalStateException("Current client mode is invalid");
            }
        }
        return this.deviceId;
    }

    public String getDepartment() {
        String stationDepartment = StationSettings.DEVICE_DEPARTMENT.get();
        // An empty station value falls through to the department of the current security subject.
        if (Strings.isNotEmpty(stationDepartment)) {
            return stationDepartment;
        }

        return ServiceLookup.lookup(ISecuritySubject.class).getDepartment();
    }

    public String getInstitute() {
        String stationInstitute = StationSettings.DEVICE_INSTITUTE.get();
        if (Strings.isNotEmpty(stationInstitute)) {
            return stationInstitute;
        }

        return ServiceLookup.lookup(ISecuritySubject.class).getInstitute();
    }

    @Override
    public synchronized ISerialNumber getSerialNumber() {
        if (this.serialNumber == null) {
            switch (this.mode) {
                case SDS:
                    try {
                        NodeManager nodeManager = new NodeManager();
                        Path nodeKey = ServiceLookup.lookup(AbstractProgramData.class).getGlobalApplicationPath();
                        // The host id is loaded for the current application id, so final and beta
                        // builds can get different ids.
                        this.serialNumber = new SemaFTSerialNumber(nodeManager.loadHostId(getApplicationId(), nodeKey));
                    } catch (Exception ex) {
                        LOG.error("Serialnumber is not readable", ex);
                        this.serialNumber = new SemaFTSerialNumber("N/A");
                    }
                    break;
                case SEMA:
                    // The serial number depends on getHostname, so it follows CLIENTNAME when that
                    // is set.
                    this.serialNumber = createSerialNumber(getHostname());
                    break;
                default:
                    throw new IllegalStateException("Current client mode is invalid");
            }
        }
        return this.serialNumber;
    }

    @Override
    public Set<Integer> getSerialNumberGroups() {
        return Collections.emptySet();
    }

    @Override
    public String getHardwareDeviceId() {
        return null;
    }

    @Override
    public String getHardwareRevision() {
        return null;
    }

    /**
     * Uses the same CLIENTNAME preference as getDeviceId and caches the first non-null result.
     */
    public String getHostname() {
        if (this.hostname == null) {
            String clientname = getVirtualHostName();
            if (clientname != null) {
                this.hostname = clientname;
            } else {
                try {
                    // Keeps the part before the first dot, upper-cased, so abc.def becomes ABC.
                    this.hostname = InetAddress.getLocalHost().getHostName().split("\\.")[0].toUpperCase();
                } catch (UnknownHostException ex) {
                    LOG.error("Error while looking up hostname: " + ex.getMessage(), ex);
                }
            }
        }
        return this.hostname;
    }

    private SemaFTSerialNumber createSerialNumber(String hostname) {
        // MD5 yields 32 hex characters; the first 16 are kept and upper-cased, giving a
        // 16-character serial.
        return new SemaFTSerialNumber(DigestUtils.md5Hex(hostname).substring(0, 16).toUpperCase());
    }

    private String getVirtualHostName() {
        // Returns null when the variable is not set.
        return System.getenv("CLIENTNAME");
    }
}
