package com.galvilio.utilities;

public class UrlParser
{
    private final String protocol;
    private final String host;
    private final int port;
    private final String path;

    /**
     * Every field is unset here, and toString() then returns an empty string.
     */
    public UrlParser()
    {
        protocol = null;
        host = null;
        port = -1;
        path = null;
    }

    public UrlParser(String url)
    {
        int x, e;

        // first, let's try to figure out the protocol
        e = url.indexOf("://");

        // With no "://", e stays -1, so the port search below starts at index 0.
        if (e == -1)
        {
            // default protocol
            protocol = "http";
        }
        else
        {
            protocol = url.substring(0, e);
        }

        // now, we will try to get the port:
        int p = url.indexOf(':', e + 1);

        // then the path
        x = url.indexOf('/', e == -1 ? 0 : e + 3);

        // a ':' found inside the path is not a port separator
        if (p >= x && x >= 0)
        {
            // Example: "a.b/x:1" has x=3 and p=5, so there is no port and the host is "a.b".
            p = -1;
        }

        if (x == -1)
        {
            // path not given, we will assume "/"
            path = "/";

            // we will assume the host name is to the end of the string
            x = url.length();
        }
        else
        {
            // Only spaces are escaped; other characters are left as given.
            path = url.substring(x).replace(" ", "%20");
        }

        if (p == -1)
        {
            // ok, we don't have an explicit port, let's figure out the host:
            if (e == -1)
            {
                // there was no '://', so the whole thing is just the host then
                host = url.substring(0, x);
            }
            else
            {
                // we have '://', so the host is from after '://' to the path
                host = url.substring(e + 3, x);
            }

            // there was no port, so using default
            port = protocol.equals("https") ? 443 : 80;
        }
        else
        {
            // ok, we have an explicit port...
            if (e == -1)
            {
                // there was no '://', so the host is everything before ':'
                host = url.substring(0, p);
            }
            else
            {
                // we have '://', so the host is from after '://' to ':'
                host = url.substring(e + 3, p);
            }

            // getting the port (p is the index of the ':')
            int port_num;

            try
            {
                // Example: "a.b:" parses an empty string, which falls back to 80.
                port_num = Integer.parseInt(url.substring(p + 1, x));
            }
            catch(NumberFormatException ex)
            {
                // Bad port number, using default
                port_num = protocol.equals("https") ? 443 : 80;
            }

            port = port_num;
        }
    }

    public String getProtocol()
    {
        return protocol;
    }

    public String getHost()
    {
        return host;
    }

    public int getPort()
    {
        return port;
    }

    public String getPath()
    {
        return path;
    }

    @Override
    public String toString()
    {
        StringBuffer url = new StringBuffer();

        if (protocol != null)
        {
            url.append(protocol).append("://");
        }

        if (host != null)
        {
            url.append(host);
        }

        // The port is just not generated for default values:
        if (port != -1 && (("http".equals(protocol) && port != 80) ||
                ("https".equals(protocol) && port != 443)))
        {
            url.append(":").append(port);
        }

        if (path != null)
        {
            url.append(path);
        }

        return url.toString();
    }
}
