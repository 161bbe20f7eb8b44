/*
 * Checks the cases in which loading a license refuses to start. The marker files of both license
 * types are saved, then deleted or overwritten, and finally restored byte for byte.
 * LicenseProperties text built from field values is turned into License2 objects, each expected to
 * throw its own exception. The native agent library path is set once, before any test, when none
 * is given.
 */
package com.alvero.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The licence states that start-up refuses: no key entered, a remembered key that this machine
 * cannot decipher, a license-server token, and the rules of the license fields (expired, support
 * ended before this build, another product, bound to another host).
 */
class LicenseRefusalTest {
  @BeforeAll
  static void nativeLibrary() {
    // The property is set only when it is missing or empty, so a path passed on the command line
    // takes precedence.
    if (System.getProperty("yjp.agent.path", "").isEmpty()) {
      System.setProperty("yjp.agent.path", new File("target/native/libyjpagent.so").getAbsolutePath());
    }
  }

  private static LicenseProperties props(String start, String expiration, String supportEnd, String product) throws Exception {
    // token and host_id are fixed values, so the expired-license exception can be compared against
    // "T1"; flags stays empty.
    return new LicenseProperties("token=T1\nhost_id=H1\nlicensee=Someone\nactivated_for_product=" + product
        + "\nflags=\nstart=" + start + "\nexpiration=" + expiration + "\nsupport_end=" + supportEnd + "\n");
  }

  private static License2 build(LicenseProperties p, boolean checkHostId) throws Exception {
    // Only checkHostId varies between cases; the key string and the three false flags are the same
    // every time.
    return new License2("AMxMA", p, checkHostId, false, false, false);
  }

  @Test
  void rememberedKeysAreRefused() throws Exception {
    File notEval = LicenseManager.markerFile(LicenseType.NOT_EVAL);
    File eval = LicenseManager.markerFile(LicenseType.EVAL);
    // The current markers are read first so an existing license survives the test; null means none
    // existed, and restore then deletes the file.
    byte[] savedNotEval = notEval.isFile() ? Files.readAllBytes(notEval.toPath()) : null;
    byte[] savedEval = eval.isFile() ? Files.readAllBytes(eval.toPath()) : null;
    try {
      notEval.delete();
      eval.delete();
      // With both markers gone, loading returns null instead of throwing.
      assertNull(LicenseManager.loadLicense(true), "no key entered: no license, the key dialog follows");

      LicenseManager.writeMarker(LicenseType.NOT_EVAL, "AM0123456789ABCDEFMA", null);
      Exception e = assertThrows(ActivationException.class, () -> LicenseManager.loadLicense(true));
      assertTrue(e.getMessage().contains("cannot be deciphered"), e.getMessage());

      LicenseManager.writeMarker(LicenseType.NOT_EVAL, "not a key", null);
      // A marker that is not a key at all also fails, and afterwards no license is current.
      assertThrows(Exception.class, () -> LicenseManager.loadLicense(true));
      assertNull(LicenseManager.getCurrent());
    } finally {
      restore(notEval, savedNotEval);
      restore(eval, savedEval);
    }
  }

  private static void restore(File file, byte[] content) throws Exception {
    if (content == null) {
      file.delete();
    } else {
      Files.write(file.toPath(), content);
    }
  }

  @Test
  void licenseServerTokensAreRefused() {
    // A server name is classed as a token and rejected, while a key-shaped string is classed as no
    // token.
    assertEquals(TokenStatus.INVALID_TOKEN, License2.checkToken("licserver.example.com"));
    // a pasted key is no token: it goes on to the decipher, which refuses it
    assertEquals(TokenStatus.NOT_A_TOKEN, License2.checkToken("AM0123456789ABCDEFMA"));
    assertThrows(ActivationException.class, () -> License2.fromKey("AMabcdefMA"));
  }

  @Test
  void fieldRulesRefuse() throws Exception {
    EvaluationExpiredException expired = assertThrows(EvaluationExpiredException.class,
        () -> build(props("2019-01-01", "2019-02-01", "", "yjp"), false));
    assertEquals("T1", expired.token);

    LicenseException2 old = assertThrows(LicenseException2.class,
        () -> build(props("2017-01-01", "", "2018-01-01", "yjp"), false));
    assertTrue(old.getMessage().contains("2017.02"), old.getMessage());

    // The product field differs from "yjp", so this license is refused even though its dates pass.
    assertThrows(ActivationException.class, () -> build(props("2019-01-01", "", "2099-01-01", "ynp"), false));
    // These are the same fields that pass the date rules, refused only because checkHostId is true
    // and host_id is H1.
    assertThrows(ActivationException.class, () -> build(props("2019-01-01", "", "2099-01-01", "yjp"), true));
  }
}
