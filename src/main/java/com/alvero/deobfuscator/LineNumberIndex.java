package com.alvero.deobfuscator;

import com.alvero.util.collections.IntMap;
import com.alvero.util.Asserts;
import com.alvero.util.FileUtils2;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

final class LineNumberIndex {
  private final HashMap<String, String> sourceFiles;
  private final HashMap<String, IntMap<MethodLine>> classMethods;

  // Lines are ".class <class> <source file>", ".method <method>"
  // or "<original line> ... <obfuscated line>" for the current class and method
  public LineNumberIndex(File linesFile) throws FileNotFoundException {
    super();
    if(linesFile == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    else {
      this.sourceFiles = new HashMap();
      this.classMethods = new HashMap();
      // methodMap is the table of the most recent ".class" header; number lines are added to it.
      IntMap methodMap = null;
      String currentMethod = null;
      int i = 0;
      List lines = Arrays.asList(FileUtils2.readLines(linesFile));
      while(i < lines.size()) {
        String line = (String) lines.get(i);
        if(line.startsWith(".class ")) {
          // Code 32 is a space. In ".class a.b Foo.java", the text between the prefix and the next
          // space, "a.b", is the class and the rest, "Foo.java", is the source file.
          int key = line.indexOf(32, ".class ".length());
          String value = line.substring(".class ".length(), key);
          String obfuscatedSourceFile = line.substring(key + 1);
          // A repeated header for the same class replaces both its earlier table and its earlier
          // source file.
          methodMap = new IntMap();
          this.sourceFiles.put(value, obfuscatedSourceFile);
          this.classMethods.put(value, methodMap);
        }
        else if(line.startsWith(".method ")) {
          currentMethod = line.substring(".method ".length());
        }
        else {
          int startIndex = line.indexOf(32);
          int originalLine = Integer.parseInt(line.substring(0, startIndex));
          int endIndex = line.lastIndexOf(32);
          int obfuscatedLine = Integer.parseInt(line.substring(endIndex + 1));
          // A number line before any ".class" header has no table to go into.
          if(methodMap == null) {
            Asserts.fail();
          }

          methodMap.put(obfuscatedLine, new MethodLine(currentMethod, originalLine));
        }

        ++i;
      }

      return;
    }
  }

  public String getSourceFile(String className) {
    if(className == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    else {
      return this.sourceFiles.get(className);
    }
  }

  /**
   * Returns null when either the class or the line is unknown.
   */
  public String getMethodName(String className, int obfuscatedLine) {
    IntMap methodIndex = this.classMethods.get(className);
    if(methodIndex == null) {
      return null;
    }
    else {
      MethodLine methodLine = (MethodLine) methodIndex.get(obfuscatedLine);
      return methodLine == null ? null : methodLine.getMethod();
    }
  }

  /**
   * Falls back to the given line: with an entry 7→12, 7 gives 12, while an unmapped 8 gives 8.
   */
  public int getOriginalLine(String className, int obfuscatedLine) {
    IntMap methodIndex = this.classMethods.get(className);
    if(methodIndex == null) {
      return obfuscatedLine;
    }
    else {
      MethodLine methodLine = (MethodLine) methodIndex.get(obfuscatedLine);
      return methodLine == null ? obfuscatedLine : methodLine.getLine();
    }
  }

}
