/*
 * Reads export choices from JVM system properties once, when the class is initialized; a property
 * counts as set when it is present, whatever its value. Content kinds and output formats form two
 * groups. Within each group, setting no property turns every choice on, while setting some turns
 * on only those. For example, with only export.csv and export.summary set, isCsv and isSummary are
 * true, isTxt, isHtml and isXml are false, and every other content check is false. Applying
 * filters has no such fallback and stays off unless its property is set.
 */
package com.alvero.export;

public final class ExportOptions {
  public static boolean isClassList() {
    return classListEnabled || !anyDetailFlagSet;
  }

  public static boolean isClassLoaders() {
    return classLoadersEnabled || !anyDetailFlagSet;
  }

  public static boolean isStrings() {
    return stringsEnabled || !anyDetailFlagSet;
  }

  public static boolean isCpuMethodList() {
    return cpuMethodListEnabled || !anyDetailFlagSet;
  }

  public static boolean isCpuCallTree() {
    return cpuCallTreeEnabled || !anyDetailFlagSet;
  }

  public static boolean isAllocMethodList() {
    return allocMethodListEnabled || !anyDetailFlagSet;
  }

  public static boolean isGcMethodList() {
    return gcMethodListEnabled || !anyDetailFlagSet;
  }

  public static boolean isSummary() {
    return summaryEnabled || !anyDetailFlagSet;
  }

  public static boolean isProbes() {
    return probesEnabled || !anyDetailFlagSet;
  }

  public static boolean isCharts() {
    return chartsEnabled || !anyDetailFlagSet;
  }

  public static boolean isTxt() {
    return txtEnabled || !anyFormatFlagSet;
  }

  public static boolean isCsv() {
    return csvEnabled || !anyFormatFlagSet;
  }

  public static boolean isHtml() {
    return htmlEnabled || !anyFormatFlagSet;
  }

  public static boolean isXml() {
    return xmlEnabled || !anyFormatFlagSet;
  }

  public static boolean isApplyFilters() {
    return applyFiltersEnabled;
  }

  private static final boolean classListEnabled = System.getProperty("export.class.list") != null;
  private static final boolean classLoadersEnabled = System.getProperty("export.class.loaders") != null;
  private static final boolean stringsEnabled = System.getProperty("export.strings") != null;
  private static final boolean cpuMethodListEnabled = System.getProperty("export.method.list.cpu") != null;
  private static final boolean cpuCallTreeEnabled = System.getProperty("export.call.tree.cpu") != null;
  private static final boolean allocMethodListEnabled = System.getProperty("export.method.list.alloc") != null;
  private static final boolean gcMethodListEnabled = System.getProperty("export.method.list.gc") != null;
  private static final boolean summaryEnabled = System.getProperty("export.summary") != null;
  private static final boolean probesEnabled = System.getProperty("export.probes") != null;
  private static final boolean chartsEnabled = System.getProperty("export.charts") != null;
  private static final boolean applyFiltersEnabled = System.getProperty("export.apply.filters") != null;

  /**
   * Declared after the flags it combines: static fields initialize in textual order, so moving it
   * above them would read them all as false.
   */
  private static final boolean anyDetailFlagSet =
      classListEnabled || classLoadersEnabled || stringsEnabled
          || cpuMethodListEnabled || cpuCallTreeEnabled
          || allocMethodListEnabled || gcMethodListEnabled
          || summaryEnabled || probesEnabled || chartsEnabled;

  private static final boolean txtEnabled = System.getProperty("export.txt") != null;
  private static final boolean csvEnabled = System.getProperty("export.csv") != null;
  private static final boolean htmlEnabled = System.getProperty("export.html") != null;
  private static final boolean xmlEnabled = System.getProperty("export.xml") != null;

  /**
   * Same rule for the formats; it must also stay below the four format flags it reads.
   */
  private static final boolean anyFormatFlagSet = txtEnabled || csvEnabled || htmlEnabled || xmlEnabled;
}
