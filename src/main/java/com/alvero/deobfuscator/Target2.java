package com.alvero.deobfuscator;

import com.alvero.mapping.xml.MappingXmlReader;
import com.alvero.mapping.dotfuscator.DotfuscatorMapReader;
import com.alvero.mapping.proguard.ProguardMapReader;
import com.alvero.mapping.jarmap.JarMapReader;
import com.alvero.mapping.xml.XmlMappingLoader;
import com.alvero.mapping.text.TextMappingLoader;
import com.alvero.heap.model.NameTranslator;
import com.alvero.heap.model.TypeNames;
import com.alvero.util.Asserts;
import com.alvero.util.Log;
import com.alvero.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public final class Target2 {

  public static final HashMap<String, Target2> INSTANCES = new HashMap();

  private DeobfuscatorType type;
  private File logFile;
  /**
   * Used by field and method lookups, whose owner names arrive already mapped to original form.
   */
  private final HashMap<String, ClassMapping> byOriginalName;
  private final HashMap<String, ClassMapping> byObfuscatedName;
  /**
   * Set even when reading failed, so a failing file is not read again until setTarget resets the
   * flag.
   */
  private boolean loaded;
  private LineNumberIndex lineIndex;
  /**
   * Incremented on each setTarget call.
   */
  public int version;
  /**
   * Ignores its second argument and maps each class name through lookupClassName; only the
   * DOTFUSCATOR path uses it.
   */
  private final NameTranslator translator;

  /**
   * NONE loads no mappings, so every lookup on this target returns its input unchanged.
   */
  public static Target2 createEmpty() {
    Target2 target = new Target2(DeobfuscatorType.NONE, null);
    if(target != null) {
      return target;
    }
    else {
      throw new IllegalStateException("Method must not return null");
    }
  }

  public Target2(DeobfuscatorType type, File logFile) {
    super();
    if(type == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    this.translator = (className, mangled) -> lookupClassName(className);
    // Every kind except NONE needs a mapping file.
    if(type != DeobfuscatorType.NONE && logFile == null) {
      Asserts.fail();
    }

    this.type = type;
    this.logFile = logFile;
    this.byOriginalName = new HashMap();
    this.byObfuscatedName = new HashMap();
    // Line number data lives next to the log file, with ".log" replaced by ".lines"
    if(type == DeobfuscatorType.RETRO_GUARD || type == DeobfuscatorType.PROGUARD) {
      // For example, "/maps/out.log" leads to "/maps/out.lines".
      String lineFilePath = StringUtils.removeSuffix(logFile.getAbsolutePath(), ".log") + ".lines";
      File lineFile = new File(lineFilePath);
      // A missing lines file is not an error: lineIndex stays null and the line queries return
      // their inputs.
      if(lineFile.isFile()) {
        try {
          this.lineIndex = new LineNumberIndex(lineFile);
        }
        catch(IOException error) {
          // A read failure is logged and the target goes on without line data. Line data is read
          // only in this constructor; setTarget does not reload it.
          Log.error("Cannot read " + lineFilePath, error);
        }
      }
    }

    return;
  }

  /**
   * Runs on the first lookup after construction or setTarget; later calls return at once.
   */
  private void loadMappings() {
    if(this.loaded) {
      return;
    }

    ClassMapping[] mappings = ClassMapping.EMPTY;
    // NONE skips all reading and leaves the empty mapping array.
    if(this.type != DeobfuscatorType.NONE) {
      try {
        File key = this.logFile;
        if(key == null) {
          Asserts.fail();
        }

        if(this.type == DeobfuscatorType.RETRO_GUARD) {
          mappings = JarMapReader.read(key);
        }
        else if(this.type == DeobfuscatorType.ZKM) {
          mappings = TextMappingLoader.load(key);
        }
        else if(this.type == DeobfuscatorType.YGUARD) {
          mappings = XmlMappingLoader.load(key);
        }
        else if(this.type == DeobfuscatorType.ALLATORI) {
          mappings = MappingXmlReader.read(key);
        }
        else if(this.type == DeobfuscatorType.PROGUARD) {
          mappings = ProguardMapReader.read(key);
        }
        else if(this.type == DeobfuscatorType.DOTFUSCATOR) {
          mappings = DotfuscatorMapReader.read(key);
        }
        else {
          // A kind with no reader is logged, and the target behaves as if no mappings exist.
          Log.error(new Exception("Unknown obfuscator type: " + this.type));
        }
      }
      catch(IOException error) {
        // I/O failures are logged, not rethrown; lookups then pass names through unchanged.
        Log.error(error);
      }
    }

    this.loaded = true;
    for(int i = 0; i < mappings.length; ++i) {
      ClassMapping classMapping = mappings[i];
      // If two mappings share a name, the later one replaces the earlier one in that index.
      this.byOriginalName.put(classMapping.getOriginalName(), classMapping);
      this.byObfuscatedName.put(classMapping.getObfuscatedName(), classMapping);
    }

    return;
  }

  public DeobfuscatorType getType() {
    DeobfuscatorType result = this.type;
    if(result != null) {
      return result;
    }
    else {
      throw new IllegalStateException("Method must not return null");
    }
  }

  public File getLogFile() {
    return this.logFile;
  }

  /**
   * Only NONE accepts a null file. Loading is deferred to the next lookup, which sees loaded as
   * false.
   */
  public void setTarget(DeobfuscatorType type, File logFile) {
    if(type == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    else if(DeobfuscatorType.NONE != type && logFile == null) {
      throw new IllegalArgumentException("logFile cannot be null; type=" + type);
    }
    else {
      this.type = type;
      this.logFile = logFile;
      ++this.version;
      this.loaded = false;
      this.byObfuscatedName.clear();
      this.byOriginalName.clear();
      return;
    }
  }

  public String mapTypeName(String typeName) {
    String result;
    if(typeName == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    else {
      // Array suffixes ("[]") are kept as they are
      int bracketIndex = typeName.indexOf(91);
      if(bracketIndex == -1) {
        result = this.mapClassName(typeName);
      }
      else {
        // For "a.b[][]", only "a.b" is mapped and "[][]" is appended again.
        String className = typeName.substring(0, bracketIndex);
        String brackets = typeName.substring(bracketIndex);
        result = this.mapClassName(className) + brackets;
      }

      if(result != null) {
        return result;
      }
      else {
        throw new IllegalStateException("Method must not return null");
      }
    }
  }

  /**
   * For DOTFUSCATOR, TypeNames.translateNames applies the translator to the name's parts; every
   * other kind does one direct lookup.
   */
  private String mapClassName(String className) {
    String result;
    if(className == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    else {
      this.loadMappings();
      if(this.type == DeobfuscatorType.DOTFUSCATOR) {
        result = TypeNames.translateNames(className, this.translator);
        if(result != null) {
          return result;
        }
      }
      else {
        result = this.lookupClassName(className);
        if(result != null) {
          return result;
        }
      }

      throw new IllegalStateException("Method must not return null");
    }
  }

  /**
   * Unknown names are returned unchanged: with a mapping from "a" to "app.Order", "a" gives
   * "app.Order" and an unmapped "b" stays "b".
   */
  private String lookupClassName(String className) {
    ClassMapping classMapping = this.byObfuscatedName.get(className);
    String name;
    if(classMapping == null) {
      name = className;
    }
    else {
      name = classMapping.getOriginalName();
    }

    return name;
  }

  public String mapFieldName(String ownerName, String obfuscatedFieldName) {
    String originalFieldName;
    if(ownerName == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    else if(obfuscatedFieldName == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    else {
      this.loadMappings();
      String translatedOwnerName = null;
      if(this.type != DeobfuscatorType.DOTFUSCATOR) {
        translatedOwnerName = ownerName;
      }
      else {
        translatedOwnerName = TypeNames.stripTypeArguments(ownerName);
      }

      ClassMapping classMapping = this.byOriginalName.get(translatedOwnerName);
      if(classMapping == null) {
        if(obfuscatedFieldName != null) {
          originalFieldName = obfuscatedFieldName;
        }
        else {
          originalFieldName = obfuscatedFieldName;
        }

        return originalFieldName;
      }
      else {
        String originalFieldName2 = classMapping.getFieldMapping(obfuscatedFieldName);
        if(originalFieldName2 == null) {
          if(obfuscatedFieldName != null) {
            originalFieldName = obfuscatedFieldName;
          }
          else {
            originalFieldName = obfuscatedFieldName;
          }

          return originalFieldName;
        }
        else {
          if(originalFieldName2 != null) {
            originalFieldName = originalFieldName2;
          }
          else {
            originalFieldName = originalFieldName2;
          }

          return originalFieldName;
        }
      }
    }
  }

  public String mapMethodName(String ownerName, String obfuscatedMethodSignature, String obfuscatedMethodName) {
    String result;
    if(ownerName == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    else if(obfuscatedMethodSignature == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    else if(obfuscatedMethodName == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    else {
      this.loadMappings();
      ClassMapping classMapping = this.byOriginalName.get(ownerName);
      if(classMapping == null) {
        if(obfuscatedMethodName != null) {
          result = obfuscatedMethodName;
        }
        else {
          result = obfuscatedMethodName;
        }

        return result;
      }
      else {
        String originalFieldName = classMapping.getMethodMapping(obfuscatedMethodName, obfuscatedMethodSignature);
        if(originalFieldName == null) {
          if(obfuscatedMethodName != null) {
            result = obfuscatedMethodName;
          }
          else {
            result = obfuscatedMethodName;
          }

          return result;
        }
        else {
          if(originalFieldName != null) {
            result = originalFieldName;
          }
          else {
            result = originalFieldName;
          }

          return result;
        }
      }
    }
  }

  public boolean hasLineNumbers() {
    return this.lineIndex != null;
  }

  /**
   * Zero and negative line numbers are returned without lookup. With an entry 7→12 for the class,
   * 7 gives 12.
   */
  public int mapLineNumber(int lineNumber, String className) {
    int result;
    if(className == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    else if(lineNumber <= 0) {
      result = lineNumber;
    }
    else {
      LineNumberIndex key = this.lineIndex;
      if(key == null) {
        result = lineNumber;
      }
      else {
        result = key.getOriginalLine(className, lineNumber);
      }
    }

    return result;
  }

  /**
   * Returns defaultValue when there is no line data or the class has no recorded source file.
   */
  public String mapSourceFile(String defaultValue, String className) {
    String result;
    if(className == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    else {
      LineNumberIndex key = this.lineIndex;
      if(key == null) {
        result = defaultValue;
      }
      else {
        String sourceFile = key.getSourceFile(className);
        if(sourceFile != null) {
          result = sourceFile;
        }
        else {
          result = defaultValue;
        }
      }

      return result;
    }
  }

  /**
   * Returns null when there is no line data or the class or line is unknown.
   */
  public String getMethodNameAt(String className, int obfuscatedLine) {
    String result;
    if(className == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    else {
      LineNumberIndex key = this.lineIndex;
      if(key == null) {
        result = null;
      }
      else {
        result = key.getMethodName(className, obfuscatedLine);
      }

      return result;
    }
  }

}
