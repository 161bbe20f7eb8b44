/*
 * Builds a license from a pasted key. decipherKey keeps only the alphanumeric characters, checks
 * the AM…MA marker, decodes and natively deciphers the payload, and parses the result into
 * LicenseProperties for the superclass constructor. The protected constructor can then tie the
 * license to this machine and this process through the host id and the pid_ and activation_ flags,
 * and can reject it by platform support level. formatLicense and exportKey turn the fields into a
 * report and, for non-floating or locked licenses, add the key text in 60-character lines.
 * checkToken classifies a host string through a native call.
 */
package com.alvero.license;

import com.alvero.Natives;
import com.alvero.setup.AgentLocator;
import com.alvero.util.ArrayUtil;
import com.alvero.util.ReportBuilder;
import com.alvero.util.StringUtils;
import com.alvero.util.UnexpectedValueException;

import lombok.SneakyThrows;

public final class License2 extends License {
	/**
	 * Boxed so that null means "not set", in which case isLocked falls back to the flags. The
	 * constructor only ever sets it to true, for shls keys containing "#shls_lock".
	 */
	public Boolean locked;

	/**
	 * Taken from an "activation_N" flag when host checks run, e.g. flags "a,activation_3" give 3;
	 * stays 0 otherwise or when no such flag exists.
	 */
	protected int activationValue;

	/**
	 * Stored after extractAlphanumeric; formatLicense writes this form back out when exporting.
	 */
	private final String keyText;

	public License2(String keyText, boolean checkHostId, boolean checkLock, boolean checkShlsToken, boolean checkSupportLevel) throws LicenseException2 {
		// decipherKey runs as an argument expression, before this(...) and so before any field
		// exists; an unreadable key fails at this point.
		this(keyText, decipherKey(keyText, checkHostId), checkHostId, checkLock, checkShlsToken, checkSupportLevel);
	}

	@SneakyThrows
	protected License2(String keyText, LicenseProperties license, boolean checkHostId, boolean checkLock, boolean checkShlsToken, boolean checkSupportLevel) {
		// checkNull runs inside the super(...) argument because no statement may come before the
		// superclass constructor call.
		super(checkNull(keyText, license), checkLock, checkShlsToken);
		this.keyText = extractAlphanumeric(keyText);
		if (checkHostId) {
			// Machine binding is checked only on request; fromKey always requests it.
			if (!Natives.matchHostId(this.hostId, false)) {
				throw new ActivationException("this activation is not valid for this machine");
			}
			String[] flags = this.flags.split(",");
			// Any "pid_" text in the flags ties the license to one process: the exact entry "pid_"
			// plus this process id must be one of the comma-separated flags, e.g. "x,pid_4120"
			// passes only in process 4120.
			if (this.flags.contains("pid_") && !ArrayUtil.contains(flags, "pid_" + Natives.getPid())) {
				throw new ActivationException("this activation is not valid for this running instance");
			}
			Integer activationNumber = findPrefixedInteger(flags, "activation_");
			this.activationValue = activationNumber != null ? activationNumber : 0;
		}
		// Searches the raw parameter text, not the stored keyText field.
		if (this.isShls() && keyText.contains("#shls_lock")) {
			this.locked = true;
		}
		if (checkSupportLevel) {
			checkSupportLevel();
		}
	}

	// argument checks that must run before the superclass constructor
	private static LicenseProperties checkNull(String keyText, LicenseProperties license) {
		if (keyText == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		if (license == null) {
			throw new IllegalArgumentException("Parameter 2 must not be null");
		}
		return license;
	}

	@SneakyThrows
	private void checkSupportLevel() {
		String currentPlatform = AgentLocator.getCurrentPlatform().getPlatformName();
		if (LicenseManager.isProductAllowedFor(this, currentPlatform)) {
			String platformDisplayName = LicenseManager.platformName(currentPlatform);
			throw new LicenseMessageException("To run Acme Java Profiler on " + platformDisplayName
					+ "\nyou need a license with advanced support level."
					+ "\n\nTo get evaluation license for this advanced platform,"
					+ "\nor if you have questions, please contact sales@acme.example");
		}
	}


	/**
	 * An explicit locked value wins; otherwise "locked" anywhere in the flags string counts, even
	 * as part of a longer flag.
	 */
	public boolean isLocked() {
		return this.locked != null ? this.locked : this.flags.contains("locked");
	}

	public String exportKey() {
		String result = formatLicense(true);
		if (result == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return result;
	}

	public String formatLicense(boolean showKey) {
		ReportBuilder report = new ReportBuilder();
		report.add("token", this.token);
		// The "shls_no_host_id" placeholder is shown as "<SHLS> " followed by this machine's host
		// id from Natives.
		report.add("host_id", this.hostId.equals("shls_no_host_id") ? "<SHLS> " + Natives.getHostId() : this.hostId);
		report.add("licensee", this.licensee);
		report.add("activated_for_product", this.activatedForProduct);
		report.add("flags", this.flags);
		report.add("start", this.startDate);
		// Licenses without an expiration date show their support end; dated ones show the
		// expiration, with an expired marker when getActiveExpiration returns non-null.
		if (this.expirationDate == null) {
			report.add("support end", getSupportEndDate());
		} else {
			report.add("expiration", (getActiveExpiration() != null ? "(***** EXPIRED *****) " : "") + this.expirationDate);
		}
		String report2 = report.build();
		if (!showKey) {
			if (report2 != null) {
				return report2;
			}
		} else {
			// An unlocked floating license gets only the report, with no key block, so showKey
			// makes no difference for it.
			if (!isFloating() || isLocked()) {
				StringBuilder sb = new StringBuilder();
				// Each report line is prefixed with "# " so that the lines stay apart from the raw
				// key lines that follow.
				sb.append(StringUtils.prefixLines("# ", report2));
				// Wraps the key at 60 characters: a 130-character key gives lines of 60, 60 and
				// 10, followed by the "# key end" line.
				for (String rest = this.keyText; !rest.isEmpty();) {
					int step = Math.min(60, rest.length());
					sb.append(rest, 0, step);
					sb.append("\n");
					rest = rest.substring(step);
				}
				sb.append("# key end\n");
				String result = sb.toString();
				if (result != null) {
					return result;
				}
			} else if (report2 != null) {
				return report2;
			}
		}
		throw new IllegalStateException("Method must not return null");
	}

	/**
	 * Full validation: the host id, lock, shls token and support level checks are all enabled.
	 */
	public static License2 fromKey(String keyText) throws LicenseException2 {
		if (keyText == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		License2 result = new License2(keyText, true, true, true, true);
		if (result == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return result;
	}

	/**
	 * "*" is valid without a native call. Any other string goes to Natives.tryToken, whose codes
	 * 0, 1 and 2 map to not-a-token, valid and invalid; any other code throws
	 * UnexpectedValueException with the code and the candidate.
	 */
	public static TokenStatus checkToken(String candidate) {
		if (candidate == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		if (candidate.equals("*")) {
			TokenStatus result = TokenStatus.VALID_TOKEN;
			if (result != null) {
				return result;
			}
		} else {
			int status = Natives.tryToken(candidate);
			switch (status) {
				case 0: {
					TokenStatus result = TokenStatus.NOT_A_TOKEN;
					if (result != null) {
						return result;
					}
					break;
				}
				case 1: {
					TokenStatus result = TokenStatus.VALID_TOKEN;
					if (result != null) {
						return result;
					}
					break;
				}
				case 2: {
					TokenStatus result = TokenStatus.INVALID_TOKEN;
					if (result != null) {
						return result;
					}
					break;
				}
				default: {
					throw new UnexpectedValueException(status + " " + candidate);
				}
			}
		}
		throw new IllegalStateException("Method must not return null");
	}

	@SneakyThrows
	private static LicenseProperties decipherKey(String keyText, boolean useBestHostId) {
		if (keyText == null) {
			throw new IllegalArgumentException("Parameter 1 must not be null");
		}
		String cleanKey = extractAlphanumeric(keyText);
		if (!isWrappedInMarker(cleanKey)) {
			throw new Exception("Not a valid license key");
		}
		String decrypted;
		try {
			// The "AM" prefix and "MA" suffix are removed first, so only the text between the
			// markers is decoded; useBestHostId is passed straight to Natives.decipherAM.
			decrypted = Natives.decipherAM(KeyEncoding.decode(StringUtils.removeSuffix(StringUtils.removePrefix(cleanKey, "AM"), "MA")), useBestHostId);
		} catch (Exception e) {
			throw new ActivationException(StringUtils.defaultIfNull(e.getMessage(), e.toString()));
		}
		LicenseProperties result = new LicenseProperties(decrypted);
		if (result == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return result;
	}
}
