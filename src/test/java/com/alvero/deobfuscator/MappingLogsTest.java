package com.alvero.deobfuscator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.snapshot.TargetRef;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Mapping logs in each obfuscator's format, on a snapshot opened with them as the snapshot manager
 * opens one, and names of classes, fields and methods shown through them.
 */
class MappingLogsTest {
  @TempDir
  Path dir;

  /**
   * Each call writes the given log text to a new file in the test's directory and builds the
   * snapshot on that file alone.
   */
  private SnapshotDatabase snapshotWith(DeobfuscatorType type, String fileName, String log) throws Exception {
    File file = dir.resolve(fileName).toFile();
    Files.writeString(file.toPath(), log);
    return new SnapshotDatabase(null, null, new TargetRef(new Target2(type, file)));
  }

  /** The class, its field and its method sell(int) as shown in views. */
  private static void assertShown(SnapshotDatabase snapshot, String obfuscatedClass, String originalClass,
                                  String obfuscatedField, String obfuscatedMethod) {
    ClassName owner = new ClassName(snapshot, obfuscatedClass);
    assertEquals(originalClass, owner.getName());
    // An array of a mapped class maps to the array of the original name.
    assertEquals(originalClass + "[]", new ClassName(snapshot, obfuscatedClass + "[]").getName());
    FieldName field = new FieldName(snapshot, obfuscatedField);
    // The field is resolved within its owner, so the owner is set before getName.
    field.setOwner(owner);
    assertEquals("stock", field.getName());
    if (obfuscatedMethod != null) {
      assertEquals("sell", new MethodName(snapshot, owner, new MethodDescriptor(snapshot, "(int)"), obfuscatedMethod).getName());
    }
    // A name absent from the log comes back unchanged.
    assertEquals("unknown", new ClassName(snapshot, "unknown").getName());
  }

  @Test
  void proguardMapWithLineNumbers() throws Exception {
    Files.writeString(dir.resolve("app.lines"), ".class com.example.Shop Shop.java\n.method sell\n12 -> 3\n");
    SnapshotDatabase snapshot = snapshotWith(DeobfuscatorType.PROGUARD, "app.log",
        "com.example.Shop -> a.a:\n    int stock -> a\n    12:14:void sell(int) -> b\n\ncom.example.Order -> a.b:\n");
    assertShown(snapshot, "a.a", "com.example.Shop", "a", "b");
    Target2 target = snapshot.getPlatformInfo();
    assertEquals(12, target.mapLineNumber(3, "com.example.Shop"));
    // A line without an entry is returned as it came.
    assertEquals(7, target.mapLineNumber(7, "com.example.Shop"));
    assertEquals("Shop.java", target.mapSourceFile("SourceFile", "com.example.Shop"));
    assertEquals("sell", target.getMethodNameAt("com.example.Shop", 3));
    // A class entry with no members still maps its name.
    assertEquals("com.example.Order", new ClassName(snapshot, "a.b").getName());
  }

  @Test
  void retroGuardLog() throws Exception {
    SnapshotDatabase snapshot = snapshotWith(DeobfuscatorType.RETRO_GUARD, "rg.log",
        ".class_map com/example/Shop a\n.field_map com/example/Shop/stock b\n.method_map com/example/Shop/sell (I)V c\n");
    // The log renames only the simple name, so the class stays in package com.example as
    // com.example.a.
    assertShown(snapshot, "com.example.a", "com.example.Shop", "b", "c");
  }

  @Test
  void zelixKlassMasterLog() throws Exception {
    SnapshotDatabase snapshot = snapshotWith(DeobfuscatorType.ZKM, "zkm.txt",
        "Obfuscation log\n\nClass: public com.example.Shop => a\n    int stock => b\n    void sell(int) => c\n"
            + "Class: com.example.Order NameNotChanged\n");
    assertShown(snapshot, "a", "com.example.Shop", "b", "c");
  }

  @Test
  void yGuardLog() throws Exception {
    SnapshotDatabase snapshot = snapshotWith(DeobfuscatorType.YGUARD, "yguard.xml",
        "<yguard version=\"1.5\"><map>\n"
            + "<package name=\"com.example\" map=\"x\"/>\n"
            + "<class name=\"com.example.Shop\" map=\"A\"/>\n"
            + "<field class=\"com.example.Shop\" name=\"stock\" map=\"b\"/>\n"
            + "<method class=\"com.example.Shop\" name=\"void sell(int)\" map=\"c\"/>\n"
            + "</map></yguard>\n");
    // a package entry renames the last segment of the package name
    assertShown(snapshot, "com.x.A", "com.example.Shop", "b", "c");
  }

  @Test
  void allatoriLog() throws Exception {
    SnapshotDatabase snapshot = snapshotWith(DeobfuscatorType.ALLATORI, "log.xml",
        "<output><mapping>\n<class old=\"com.example.Shop\" new=\"a\">\n"
            + "<field old=\"stock\" new=\"b\"/>\n<method old=\"sell(int)\" new=\"c\"/>\n"
            + "</class>\n</mapping></output>\n");
    // Field and method entries sit inside their class element here, unlike in the other XML
    // formats.
    assertShown(snapshot, "a", "com.example.Shop", "b", "c");
  }

  @Test
  void dotfuscatorMap() throws Exception {
    SnapshotDatabase snapshot = snapshotWith(DeobfuscatorType.DOTFUSCATOR, "map.xml",
        "<dotfuscatorMap><mapping><module><type><name>Com/Example/Shop</name><newname>a</newname>"
            + "</type></module></mapping></dotfuscatorMap>\n");
    // type arguments keep their place, and each name in them is looked up
    assertEquals("Com.Example.Shop<Com.Example.Shop>", new ClassName(snapshot, "a<a>").getName());
  }
}
