/*
 * Models a URL as scheme, host, port, path and a map of query parameters, and renders it with or
 * without the query. Parameters with null or empty values are removed when set and skipped when
 * the query is built, and names and values are form-encoded. The request classes call
 * toBaseString() and buildQuery() separately, so a form POST can move the parameters into its
 * body. parse() builds an instance from an absolute string, and equality covers all five parts.
 */
package com.alvero.util.http;

import com.alvero.util.Asserts;
import com.alvero.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

@SuppressWarnings("javadoc")
public class HttpUrl
{
    private @NonNull UrlScheme scheme;
    private @NonNull String host;
    /**
     * -1 means no explicit port, and then no port is written.
     */
    private int port;
    private @NonNull String path = "";
    
    /**
     * Keys are unique, so setting a name again replaces its value; the order comes from the
     * HashMap, so the order of query parameters is not fixed.
     */
    private final HashMap<String,String> queryParams = new HashMap<>(2);
    
    
    /**
     * The argument is treated as a path only: the host is empty and the port is -1, so rendering
     * gives just this string plus any query, and the string must not contain '?'.
     */
    public HttpUrl(@NonNull String path_query)
    {
        this( UrlScheme.RELATIVE, "",-1,path_query);
    }
    
    
    public HttpUrl(@NonNull UrlScheme scheme, @NonNull String host)
    {
        this(scheme,host,-1,"");
    }
  
    
    public HttpUrl(@NonNull UrlScheme scheme, @NonNull String host, @NonNull String path)
    {
        this(scheme,host,-1,path);
    }

    public HttpUrl(@NonNull UrlScheme scheme, @NonNull String host, int port, @NonNull String full_path_query )
    {
        this.scheme = scheme;
        this.host = host;
        this.port = port;
        
        setPath( full_path_query );
    }
    
    
    public @NonNull UrlScheme getScheme() { return scheme; }
    
    public void setScheme(@NonNull UrlScheme scheme) { this.scheme = scheme; }
    
    
    public @NonNull String getHost() { return host; }
    
    public void setHost(@NonNull String host) { this.host = host; }
    
    
    public final int getPort() { return port; }
    	
    public void setPort(int port) { this.port = port; }
    
    
    public @NonNull String getPath() { return path; }
    
    /**
     * @param path no question mark
     */
    public void setPath(@NonNull String path) 
    {
        // The path must not carry query text, which is held in queryParams instead.
        if( path.contains("?")) Asserts.fail();
        
        this.path = path; 
    }

    
    public final String getQueryParam(String key)
    {
        return queryParams.get(key);
    }

    /**
     * 
     * @param key param name, no null/empty
     * @param value if null/empty, parameter will not be set
     */
    public final void setQueryParam(@NonNull String key, String value)
    {
        // Null or "" removes an existing entry, so setQueryParam("page", "") deletes "page".
        if( value == null || value.isEmpty() ) queryParams.remove(key);
        else queryParams.put(key,value);
    }
 
    public final void setQueryParam(@NonNull String key, int value)
    {
        setQueryParam(key, Integer.toString( value) );
    }


    /**
     * Each entry goes through setQueryParam, so null or empty values in the map remove those keys
     * instead of adding them.
     */
    public final void setQueryParams(@NonNull Map<String, String> params)
    {
        for(@NonNull Entry<String, String> kv : params.entrySet() )
        {
            setQueryParam(kv.getKey(),kv.getValue());
        }
    }
    
    public final @NonNull Map<String, String> getQueryParams()
    {
        // A read-only view that still shows later setQueryParam calls.
        return Collections.unmodifiableMap( queryParams );
    }

    /**
     * For parameters {q=a b, n=2} the result is "q=a+b&n=2" or "n=2&q=a+b", depending on HashMap
     * order; an empty map gives "".
     */
    public final @NonNull String buildQuery()
    {
        StringBuilder query = new StringBuilder();

        for(@NonNull Entry<String, String> e : queryParams.entrySet() )
        {
            String name = e.getKey();
            
            if( name == null ) Asserts.fail();
            if( name.isEmpty() ) Asserts.fail();
            
            @Nullable String value = e.getValue();
            
            if( value == null || value.isEmpty() ) continue;

            // The separator goes only between pairs, so there is no leading or trailing '&'.
            if( query.length() > 0 ) query.append("&");
            
            query.append( encode(name) ).append( "=" ).append( encode(value) );
        }
        
        return query.toString();
    }
    
    /**
     * Prefix + path + query
     */
    private @NonNull String buildString(boolean includeQuery)
    {
        // Nothing before the path is written when the host is empty, whatever the scheme or port.
        StringBuilder url = new StringBuilder();

        // scheme
        if( host.length() > 0 )
        {
            if(scheme != UrlScheme.RELATIVE) url.append( getScheme().value ).append(":");
        
            url.append("//").append( getHost() );
        
            // port
            int port = getPort();
                if( port >= 0 ) url.append(":").append( port );
        }
        // path
        String path = getPath();
            if( path.length() > 0 ) url.append( path );
        

        if( includeQuery )
        {
            String query = buildQuery();
            // '?' is added only when at least one parameter remains.
            if( query.length() > 0 ) url.append("?").append( query );
        }

        return url.toString();
    }
    
    
    public String toString()
    {
        return toFullString();
    }

    public final @NonNull String toBaseString()
    {
        return buildString( false );
    }

    
    public final @NonNull String toFullString()
    {
        return buildString( true );
    }
    
    
    /**
     * Returns null for malformed strings and for protocols that match no UrlScheme value.
     */
    public static @Nullable HttpUrl parse(@NonNull String url)
    {
        URL u;
        try
        {
            u = new URL(url);
        } catch( MalformedURLException e) { return null; }
        
        UrlScheme scheme = UrlScheme.fromProtocol( u.getProtocol() );
        if(scheme == null) return null;
        
        // URL.getPort() gives -1 when the string has no port, which matches this class's no-port
        // value; the string's query is not copied into queryParams.
        return new HttpUrl( scheme, u.getHost(), u.getPort(), u.getPath() );
    }

    private static @NonNull String encode(@NonNull String value) 
    { 
        // Form encoding turns spaces into '+' and other reserved characters into %XX escapes of
        // their bytes in the charset named by StringUtils.UTF_8; the checked exception is rethrown
        // unchecked.
        try { return URLEncoder.encode( value, StringUtils.UTF_8.name() ); } 
        catch (UnsupportedEncodingException e) { throw new RuntimeException(e); }
    }

    @Override
    public boolean equals(Object obj)
    {
        if(!(obj instanceof HttpUrl)) return false;
        
        HttpUrl r = (HttpUrl)obj;

        return 
                scheme.equals( r.scheme )
                && host.equals( r.host )
                && port == r.port
                && path.equals( r.path )
                && queryParams.equals( r.queryParams )
                ;
        
    }

    @Override
    public int hashCode()
    {
        // Sums the hashes of the same five fields that equals compares, so equal URLs get equal
        // hashes.
        return scheme.hashCode() + host.hashCode() + port + path.hashCode() + queryParams.hashCode();
    }
    
}
