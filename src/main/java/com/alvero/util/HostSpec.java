/*
 * Parses "host:port" or, when a default port is given, a bare "host". The constructor runs parse,
 * which fills a host holder and a port holder and returns either an error message or null. On
 * error, host becomes "" and port 0, and getError returns the message. Equality and hash use only
 * the raw spec text.
 */
package com.alvero.util;

public final class HostSpec
{
    public final String spec;
    public final String host;
    public final int port;
    /**
     * Null when parsing succeeded; otherwise it holds the message returned by parse.
     */
    private final String error;

    public HostSpec(String s)
    {
        this(s, null);
    }

    public HostSpec(String s, Integer integer)
    {
        if(s == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        spec = s;
        TypedStringHolder typedstringholder = new TypedStringHolder();
        PortHolder portholder = new PortHolder();
        error = parse(s, integer, typedstringholder, portholder);
        if(error != null)
        {
            host = "";
            port = 0;
        } else
        {
            host = typedstringholder.getValue();
            port = portholder.get();
        }
    }

    public String getError()
    {
        return error;
    }

    private static String parse(String s, Integer integer, TypedStringHolder typedstringholder, PortHolder portholder)
    {
        if(s == null)
            throw new IllegalArgumentException("Parameter 1 must not be null");
        if(typedstringholder == null)
            throw new IllegalArgumentException("Parameter 3 must not be null");
        typedstringholder.setValue(null);
        portholder.set(0);
        String formatHint;
        String hostPart;
        // The hint appended to each format error mentions a bare host only when a default port
        // exists.
        if(integer != null)
            formatHint = " (format \"host:port\" or \"host\")";
        else
            formatHint = " (format \"host:port\")";
        if(s.isEmpty())
            return (new StringBuilder()).append("Host name or IP address should be specified").append(formatHint).toString();
        // Splits at the first ':', so "a:b:c" gives host "a" and port text "b:c", which then fails
        // as not a number.
        int i = s.indexOf(':');
        if(i == -1)
        {
            if(integer == null)
            {
                return (new StringBuilder()).append("Port must be specified").append(formatHint).toString();
            } else
            {
                typedstringholder.setValue(s);
                // The default port is taken as given, without the 1..65535 check applied to parsed
                // ports. For example, "db" with default 5432 gives host "db" and port 5432.
                portholder.set(integer.intValue());
                return null;
            }
        }
        hostPart = s.substring(0, i);
        s = s.substring(i + 1);
        if(hostPart.isEmpty())
            return (new StringBuilder()).append("Host name or IP address should be specified").append(formatHint).toString();
        if(s.isEmpty())
            return (new StringBuilder()).append("Port should be specified").append(formatHint).toString();
        try
        {
            portholder.set(Integer.parseInt(s));
        }
        catch(NumberFormatException numberformatexception)
        {
            return "Port should be a number";
        }
        // For example, "db:0" and "db:70000" fail here, while "db:5432" gives host "db" and port
        // 5432. parseInt accepts a sign, so "db:-1" also reaches this check and fails.
        if(portholder.get() <= 0 || portholder.get() > 65535)
        {
            return "Port should be in the range 1..65535";
        } else
        {
            typedstringholder.setValue(hostPart);
            return null;
        }
    }

    @Override
    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(obj != null && getClass() == obj.getClass())
        {
            obj = (HostSpec)obj;
            // Because only the text is compared, "db:80" and "db:080" are unequal even though both
            // parse to the same host and port.
            return spec.equals(((HostSpec) (obj)).spec);
        } else
        {
            return false;
        }
    }

    @Override
    public int hashCode()
    {
        return spec.hashCode();
    }
}
