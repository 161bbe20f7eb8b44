/*
 * Lists the supported IDEs, each with its display name, a version label and the plugin build the
 * profiler expects for it.
 */
package com.alvero.ide;

enum IdeKind {
   ECLIPSE("Eclipse", "3.4", "2019-03", "eclipse", "20180410"),
   MYECLIPSE("MyEclipse", "8.5", "CI 2018.12", "myeclipse", "20180410"),
   IDEA("IntelliJ IDEA", "13", "2019.1", "idea", "20180410"),
   NETBEANS("NetBeans", "7.0", "10", "netbeans", "20180410"),
   JDEVELOPER("JDeveloper", "11.1.2", "12c", "jdeveloper", "20180410");

   final String idKey;
   final String productName;
   final String versionLabel;
   /**
    * IdeIntegration matches productName against the saved IDE name and pluginBuild against the
    * saved plugin version to decide whether the integration is current.
    */
   final String pluginBuild;

   private IdeKind(String productName, String productVersion, String releaseInfo, String idKey, String pluginBuild) {
      if (productName == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else if (productVersion == null) {
         throw new IllegalArgumentException("Parameter 2 must not be null");
      } else if (releaseInfo == null) {
         throw new IllegalArgumentException("Parameter 3 must not be null");
      } else if (idKey == null) {
         throw new IllegalArgumentException("Parameter 4 must not be null");
      } else if (pluginBuild == null) {
         throw new IllegalArgumentException("Parameter 5 must not be null");
      } else {
         this.idKey = idKey;
         this.productName = productName;
         // Joins the two version strings with an en dash, e.g. "7.0" and "10" give "7.0 – 10".
         this.versionLabel = productVersion + " \u2013 " + releaseInfo;
         this.pluginBuild = pluginBuild;
      }
   }
}
