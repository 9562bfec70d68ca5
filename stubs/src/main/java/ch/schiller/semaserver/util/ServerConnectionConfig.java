package ch.schiller.semaserver.util;

// Replacement for the missing library type ch.schiller.semaserver.util.ServerConnectionConfig, written from its callers:
// where the server is and who connects to it.
public class ServerConnectionConfig
{
    private String protocol = "https";
    private String host;
    private Integer port;
    private String server;
    private EDataMediaType mediaType = EDataMediaType.XML;
    private String deviceId;
    private String uid;
    private String pwd;
    private String userId;
    private long requiredVersion;

    public String getProtocol()
    {
        return protocol;
    }

    public void setProtocol(final String protocol)
    {
        this.protocol = protocol;
    }

    public String getHost()
    {
        return host;
    }

    public void setHost(final String host)
    {
        this.host = host;
    }

    public Integer getPort()
    {
        return port;
    }

    public void setPort(final Integer port)
    {
        this.port = port;
    }

    public String getServer()
    {
        return server;
    }

    public void setServer(final String server)
    {
        this.server = server;
    }

    public EDataMediaType getMediaType()
    {
        return mediaType;
    }

    public void setMediaType(final EDataMediaType mediaType)
    {
        this.mediaType = mediaType;
    }

    public String getDeviceId()
    {
        return deviceId;
    }

    public void setDeviceId(final String deviceId)
    {
        this.deviceId = deviceId;
    }

    public String getUid()
    {
        return uid;
    }

    public void setUid(final String uid)
    {
        this.uid = uid;
    }

    public String getPwd()
    {
        return pwd;
    }

    public void setPwd(final String pwd)
    {
        this.pwd = pwd;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(final String userId)
    {
        this.userId = userId;
    }

    public long getRequiredVersion()
    {
        return requiredVersion;
    }

    public void setRequiredVersion(final long requiredVersion)
    {
        this.requiredVersion = requiredVersion;
    }

    /** The server's base address, e.g. https://host:8181/SemaServer. */
    public String getBaseUrl()
    {
        return protocol + "://" + host + (port == null ? "" : ":" + port) + (server == null ? "" : "/" + server);
    }
}
