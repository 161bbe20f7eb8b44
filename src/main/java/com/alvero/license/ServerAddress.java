package com.alvero.license;

import com.alvero.util.StringUtils;

import java.net.MalformedURLException;
import java.net.URL;

public class ServerAddress {
	/**
	 * Wildcard host that checkToken treats as a valid token.
	 */
	public static final String ANY_HOST = "*";

	public final String serverSpec;

	public final String host;


	/**
	 * full URL of the server, or null if only a host was specified
	 */
	public final String serverUrl;

	public ServerAddress(String serverSpec) {
		if (serverSpec == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		this.serverSpec = serverSpec;
		// Only the first colon splits the spec, so "T:srv:8080" keeps "srv:8080" as the URL part.
		int pos = serverSpec.indexOf(':');
		if (pos == -1) {
			this.host = serverSpec;
			this.serverUrl = null;
		} else {
			this.host = serverSpec.substring(0, pos);
			String rest = serverSpec.substring(pos + 1);
			if (!rest.startsWith("http:") && !rest.startsWith("https:")) {
				rest = "http://" + rest;
			}
			try {
				if (validateUrl() == null) {
					URL url = new URL(rest);
					if (url.getPort() == -1) {
						// default port
						rest += ":10112";
					}
				}
			} catch (Exception ignore) {
			}

			this.serverUrl = rest;
		}
	}

	/**
	 * Returns null when there is no URL or it is acceptable. Otherwise it returns a readable
	 * reason: a query or a non-empty path, a port outside 1..65535, or text that java.net.URL
	 * cannot parse.
	 */
	public String validateUrl() {
		if (this.serverUrl == null) {
			return null;
		}
		try {
			URL url = new URL(this.serverUrl);
			if (url.getQuery() != null || !StringUtils.isEmpty(url.getPath())) {
				return "only host and port should be specified: " + this.serverUrl;
			}
			int port = url.getPort();
			if (port != -1) {
				if (port <= 0 || port > 65535) {
					return "port out of range: " + port;
				}
			}
			return null;
		} catch (MalformedURLException e) {
			return "malformed URL: " + this.serverUrl;
		}
	}

	/**
	 * A null address never matches. A fixed license needs the host to equal its token. An shls
	 * license accepts any valid-token host, but a locked one also needs a server URL. Other
	 * floating licenses accept any valid token except "*".
	 */
	public static boolean matchesLicense(ServerAddress serverAddress, License2 license) {
		if (license == null) {
			throw new IllegalArgumentException("Parameter 2 must not be null");
		}
		if (serverAddress == null) {
			return false;
		}
		TokenStatus status = License2.checkToken(serverAddress.host);
		if (status != TokenStatus.VALID_TOKEN) {
			return false;
		}
		if (!license.isFloating()) {
			return serverAddress.host.equals(license.getToken());
		} else if (license.isShls()) {
			if (license.isLocked()) {
				if (serverAddress.serverUrl == null) {
					return false;
				}
			}
			return true;
		} else {
			return !serverAddress.host.equals(ANY_HOST);
		}
	}
}
