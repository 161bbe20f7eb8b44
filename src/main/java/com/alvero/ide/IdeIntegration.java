/*
 * Connects the profiler UI to an IDE plugin over a local socket to open classes, methods and
 * fields in the IDE, and checks whether the saved integration is current. Each open request checks
 * the saved IDE config, finds a plugin port with detectIdePort, sends the snapshot's project name,
 * then sends the open request. Every exchange goes through exchangeWithPlugin, which opens a fresh
 * connection per call and turns any failure into a CleanupException. startIntegrationChecker runs
 * on a daemon thread and posts update warnings to the event queue, tagged with the shared lock
 * object so dismissUpdateNotifications can remove them.
 */
package com.alvero.ide;

import com.alvero.config.ServerSupport;
import com.alvero.deobfuscator.FieldName;
import com.alvero.runtime.Packet;
import com.alvero.setup.AgentLocator;
import com.alvero.setup.LaunchOptions;
import com.alvero.snapshot.MethodProbe;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.heap.model.TypeNames;
import com.alvero.n.notification.NotificationKind;
import com.alvero.n.notification.NotificationManager;
import com.alvero.n.notification.NotificationModel;
import com.alvero.util.ArrayUtil;
import com.alvero.util.Assertions;
import com.alvero.util.Asserts;
import com.alvero.util.CleanupException;
import com.alvero.util.Dialogs;
import com.alvero.util.FileUtils2;
import com.alvero.util.Log;
import com.alvero.util.Hosts;
import com.alvero.util.StringUtils;
import com.alvero.util.TempDirs;
import com.alvero.util.Result;

import java.awt.EventQueue;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public final class IdeIntegration {
   private static final String integrateTitle = "Integrate with IDE";
   private static final String needIntegrationMessage = "For source code navigation you need to integrate profiler with IDE.";
   private static final String noPluginMessage = "Cannot detect running IDE with up-to-date profiler plugin installed.\n\nPlease make sure you have integrated profiler with your IDE,\nand the IDE is running.";
   private static final String possibleReasonsMessage = "\n\nPossible reasons:\n\n- source code for the symbol is not available, e.g. it is declared in a library class\n- appropriate project is not open in Visual Studio";
   /**
    * Used only as a marker: it is stored as both key and value on update notifications, and
    * dismissUpdateNotifications matches against it by identity.
    */
   private static final Object lock = new Object();
   /**
    * Filled by the static initializer with the eight Java primitive type names and read by
    * isPrimitiveType.
    */
   private static final HashSet<String> primitiveTypeNames = new HashSet<>();

   /**
    * Returns the first port whose plugin answers a ping, or throws a bare Exception when none
    * does; callers catch it, log it and show the integration prompt.
    */
   private static int detectIdePort() throws Exception {
      try {
         // A port from the launch options is tried first; -1 means none was given, and any failure
         // here falls through to the port files.
         int port0 = LaunchOptions.getIdePort();
         if (port0 != -1) {
            return pingPlugin(port0);
         }
      } catch (Exception ignored) {
      }

      File[] files = TempDirs.listTempFiles(".yjp_ide");
      // Port files are tried oldest first, ordered by last-modified time.
      Arrays.sort(files, (f1, f2) -> {
         return Assertions.compare(f1.lastModified(), f2.lastModified());
      });
      File[] candidates = files;
      int count = files.length;

      for(int index = 0; index < count; ++index) {
         File file = candidates[index];
         String fileName = file.getName();

         int port1;
         try {
            // The port is the part of the name after the prefix, e.g. the prefix followed by 12345
            // gives port 12345; a suffix that is not a number skips the file.
            port1 = Integer.parseInt(fileName.substring(".yjp_ide".length()));
         } catch (NumberFormatException ignored) {
            continue;
         }

         try {
            // The first port that answers wins, so later files are not pinged.
            return pingPlugin(port1);
         } catch (Exception e) {
            // stale port file: the plugin behind it no longer answers
            FileUtils2.deleteFile(file);
         }
      }

      throw new Exception();
   }

   /**
    * Returns normally only if the ping exchange completes; any failure is thrown by
    * exchangeWithPlugin, so a returned port has a plugin listening that answered with the expected
    * reply header.
    */
   private static int pingPlugin(final int port) {
      exchangeWithPlugin(new PluginCall() {
         public void perform(DataInputStream in, DataOutputStream out) throws IOException {
            Packet.writeHeader(out, 30000);
            Packet.flush(out);
            Packet.readHeader(in, 30001, "Communication with the plugin failed.\nPossible reason: the plugin is incompatible with the current version of the profiler.\nRe-run IDE integration wizard from the profiler Welcome screen to ensure the latest plugin is installed.");
         }
      }, port);
      return port;
   }

   /**
    * Returns true only when the saved config file exists and IdeConfig.load parses it; in both
    * failure cases the user is offered the integration wizard instead.
    */
   private static boolean isIdeConfigured() {
      if (!IdeConfig.ide2019Config.isFile()) {
         showIntegrationPrompt("For source code navigation you need to integrate profiler with IDE.");
         return false;
      } else if (IdeConfig.load() == null) {
         Log.info("cannot parse IDE config");
         showIntegrationPrompt("For source code navigation you need to integrate profiler with IDE.");
         return false;
      } else {
         return true;
      }
   }

   private static void showIntegrationPrompt(String message) {
      if (message == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else {
         int choice = Dialogs.showChoiceDialogForText(message, "Error - Acme Java Profiler 2019.1-b117", new String[]{"Integrate with IDE...", "Cancel"}, 0, Dialogs.errorIcon(), null, true);
         // Choice 0 is the first button, which starts the integration wizard; any other result
         // does nothing.
         if (choice == 0) {
            IdeIntegrationAction.putNameValue("Integrate with IDE");
         }

      }
   }

   public static void openMethodInIde(SnapshotDatabase snapshot, MethodProbe method, int atLine) {
      if (snapshot == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else if (method == null) {
         throw new IllegalArgumentException("Parameter 2 must not be null");
      } else if (isIdeConfigured()) {
         String sign = method.getSignature().getName();
         // The signature's parameter types are collected in the order the parser reports them and
         // sent with the method name as the argument types.
         ArrayList argTypes = new ArrayList();
         (new TypeNameCollector(argTypes)).parseParams(sign);
         String[] argTypeArray = ArrayUtil.toStringArray(argTypes);
         String methodName = method.getName();
         String className = method.getDeclaringClass().getName();
         String errMsg = "IDE cannot open method " + methodName + " of class " + className;
         // The field name is null for a method request; the probe's source file and the given line
         // are passed through.
         openInIde(snapshot, className, (String)null, methodName, argTypeArray, method.getSourceFile(), atLine, errMsg);
      }
   }

   public static void openClassInIde(SnapshotDatabase snapshot, String className) {
      if (snapshot == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else if (className == null) {
         throw new IllegalArgumentException("Parameter 2 must not be null");
      } else if (isIdeConfigured()) {
         // The stripped name is used both in the request and in the error text.
         String className0 = TypeNames.stripArrayBrackets(className);
         String errMsg = "IDE cannot open class " + className0;
         openInIde(snapshot, className0, (String)null, (String)null, ArrayUtil.EMPTY_STRINGS, (String)null, 0, errMsg);
      }
   }

   public static boolean isPrimitiveType(String className) {
      if (className == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else {
         return primitiveTypeNames.contains(className);
      }
   }

   public static void openClassAtLine(SnapshotDatabase snapshot, String className, int line) {
      if (snapshot == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else if (className == null) {
         throw new IllegalArgumentException("Parameter 2 must not be null");
      } else {
         // Negative lines go to Asserts.fail; zero passes.
         if (line < 0) {
            Asserts.fail();
         }

         if (isIdeConfigured()) {
            int port;
            try {
               port = detectIdePort();
            } catch (Exception e) {
               Log.error(e);
               showIntegrationPrompt("Cannot detect running IDE with up-to-date profiler plugin installed.\n\nPlease make sure you have integrated profiler with your IDE,\nand the IDE is running.");
               return;
            }

            // Unlike openInIde, this path sends a class-at-line request and shows no success
            // notice when it succeeds.
            sendProjectName(snapshot, port);
            if (!requestOpenClass(port, className, line)) {
               throw new CleanupException("IDE cannot open class " + className + " at line " + line);
            }
         }
      }
   }

   public static void openFieldInIde(SnapshotDatabase snapshot, FieldName field) {
      if (snapshot == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else if (field == null) {
         throw new IllegalArgumentException("Parameter 2 must not be null");
      } else {
         openFieldInIde(snapshot, field.getOwner().getName(), field.getName());
      }
   }

   public static void openFieldInIde(SnapshotDatabase snapshot, String className, String fieldName) {
      if (snapshot == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else if (className == null) {
         throw new IllegalArgumentException("Parameter 2 must not be null");
      } else if (fieldName == null) {
         throw new IllegalArgumentException("Parameter 3 must not be null");
      } else if (isIdeConfigured()) {
         String errMsg = "IDE cannot open field " + fieldName + " of class " + className;
         openInIde(snapshot, className, fieldName, (String)null, ArrayUtil.EMPTY_STRINGS, (String)null, 0, errMsg);
      }
   }

   /**
    * Shared by the class, method and field entry points: field requests set only fieldName, method
    * requests set only methodName, and class requests leave both null.
    */
   private static void openInIde(SnapshotDatabase snapshot, String className, String fieldName, String methodName, String[] argTypes, String fileName, int atLine, String errMsg) {
      if (snapshot == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else if (className == null) {
         throw new IllegalArgumentException("Parameter 2 must not be null");
      } else if (argTypes == null) {
         throw new IllegalArgumentException("Parameter 5 must not be null");
      } else if (errMsg == null) {
         throw new IllegalArgumentException("Parameter 8 must not be null");
      } else {
         int port;
         try {
            port = detectIdePort();
         } catch (Exception e) {
            Log.error(e);
            showIntegrationPrompt("Cannot detect running IDE with up-to-date profiler plugin installed.\n\nPlease make sure you have integrated profiler with your IDE,\nand the IDE is running.");
            return;
         }

         // The project name goes first; sendProjectName swallows its own failures, so they never
         // stop the open request.
         sendProjectName(snapshot, port);
         // A false reply from the plugin becomes a CleanupException with the caller's message; a
         // true reply shows the success notice.
         if (!requestOpenMethod(port, className, fieldName, methodName, argTypes, fileName, atLine)) {
            throw new CleanupException(errMsg);
         } else {
            OpenInIdeAction.showSuccessNotice();
         }
      }
   }

   private static void sendProjectName(SnapshotDatabase snapshot, int ideServerPort) {
      if (snapshot == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else {
         // A snapshot without the project-name property sends an empty name, giving the command
         // "set_ide_project_name " with nothing after the space.
         final String projectName = StringUtils.nullToEmpty(snapshot.getStringProperty("yjp.ide_project_name"));

         try {
            exchangeWithPlugin(new PluginCall() {
               public void perform(DataInputStream in, DataOutputStream out) throws IOException {
                  Packet.writeHeader(out, 34000);
                  Packet.writeStringNotNull(out, "set_ide_project_name " + projectName);
                  Packet.flush(out);
                  Packet.readHeader(in, 34001, "Communication with the plugin failed.\nPossible reason: the plugin is incompatible with the current version of the profiler.\nRe-run IDE integration wizard from the profiler Welcome screen to ensure the latest plugin is installed.");
                  String msg = Packet.readStringNullable(in);
                  Log.info("set_ide_project_name(\"" + projectName + "\") -> " + msg);
               }
            }, ideServerPort);
         } catch (Exception ignored) {
         }
      }
   }

   private static boolean requestOpenMethod(int portid, final String className, final String fieldName, final String methodName, final String[] argTypes, final String fileName, final int atLine) {
      if (className == null) {
         throw new IllegalArgumentException("Parameter 2 must not be null");
      } else if (argTypes == null) {
         throw new IllegalArgumentException("Parameter 5 must not be null");
      } else {
         // The anonymous call cannot assign a local variable of this method, so the reply goes
         // into a Result holder that is read after exchangeWithPlugin returns.
         final Result result = new Result();
         exchangeWithPlugin(new PluginCall() {
            public void perform(DataInputStream in, DataOutputStream out) throws IOException {
               Packet.writeHeader(out, 31002);
               Packet.writeStringNotNull(out, className);
               Packet.writeStringNullable(out, fieldName);
               Packet.writeStringNullable(out, methodName);
               Packet.writeStringNullable(out, fileName);
               // The line is followed by a count and then each argument type, so the plugin knows
               // how many strings follow; an empty array sends a count of 0 and no strings.
               Packet.writeInt(out, atLine);
               Packet.writeInt(out, argTypes.length);
               String[] types = argTypes;
               int count = types.length;

               for(int index = 0; index < count; ++index) {
                  String argType = types[index];
                  Packet.writeStringNotNull(out, argType);
               }

               Packet.flush(out);
               Packet.readHeader(in, 31001, "Communication with the plugin failed.\nPossible reason: the plugin is incompatible with the current version of the profiler.\nRe-run IDE integration wizard from the profiler Welcome screen to ensure the latest plugin is installed.");
               // A reply of 1 means the IDE opened the target; any other value gives false.
               result.set(Packet.readInt(in) == 1);
            }
         }, portid);
         return result.get();
      }
   }

   private static boolean requestOpenClass(int ideServerPort, final String className, final int line) {
      if (className == null) {
         throw new IllegalArgumentException("Parameter 2 must not be null");
      } else {
         final Result result = new Result();
         exchangeWithPlugin(new PluginCall() {
            public void perform(DataInputStream in, DataOutputStream out) throws IOException {
               Packet.writeHeader(out, 33000);
               Packet.writeStringNotNull(out, className);
               Packet.writeInt(out, line);
               Packet.flush(out);
               Packet.readHeader(in, 33001, "Communication with the plugin failed.\nPossible reason: the plugin is incompatible with the current version of the profiler.\nRe-run IDE integration wizard from the profiler Welcome screen to ensure the latest plugin is installed.");
               result.set(Packet.readInt(in) == 1);
            }
         }, ideServerPort);
         return result.get();
      }
   }

   private static void exchangeWithPlugin(PluginCall call, int ideServerPort) {
      if (call == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else {
         // Each call makes a new connection to the local host, and try-with-resources closes the
         // streams and socket whether perform succeeds or throws.
         try (
            Socket s = new Socket(Hosts.getLocalHost(), ideServerPort);
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()))
         ) {
            // Set after connecting, so the 5-second limit applies to blocking reads of the reply,
            // not to the connect.
            s.setSoTimeout(5000);
            call.perform(in, out);
         } catch (Throwable e) {
            // Catching Throwable means every failure, including a read timeout, reaches callers as
            // a CleanupException.
            throw toIdeException(e);
         }
      }
   }

   private static CleanupException toIdeException(Throwable e) {
      if (e == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else {
         CleanupException ideException;
         // An UnknownHostException gives "Cannot connect to host"; a CleanupException passes
         // through unchanged; an IOException whose message starts with "Connection refused" or
         // "Connection reset" reports no plugin on the port; anything else gets the generic no-IDE
         // message with the original as cause.
         if (e instanceof UnknownHostException) {
            ideException = new CleanupException("Cannot connect to host");
            if (ideException != null) {
               return ideException;
            }
         } else if (e instanceof CleanupException) {
            ideException = (CleanupException)e;
            if (ideException != null) {
               return ideException;
            }
         } else {
            String msg;
            if (!(e instanceof IOException) || (msg = e.getMessage()) == null || !msg.startsWith("Connection refused") && !msg.startsWith("Connection reset")) {
               ideException = new CleanupException("There's no IDE running with profiler plugin installed \nor the profiler plugin is incompatible with current version of profiler", e);
               if (ideException != null) {
                  return ideException;
               }
            } else {
               ideException = new CleanupException("There's no plugin listening on given port");
               if (ideException != null) {
                  return ideException;
               }
            }
         }

         throw new IllegalStateException("Method must not return null");
      }
   }

   public static void startIntegrationChecker() {
      // Runs off the calling thread; as a daemon it does not keep the application alive.
      Thread thread = new Thread(() -> {
         IdeConfig config = IdeConfig.load();
         // Without a readable config, the warning appears only if one of the legacy config files
         // exists.
         if (config == null) {
            File[] legacyConfigs = IdeConfig.legacyConfigs;
            int count = legacyConfigs.length;

            for(int index = 0; index < count; ++index) {
               File file = legacyConfigs[index];
               if (file.exists()) {
                  showUpdateWarning();
                  break;
               }
            }

            return;
         }

         IdeKind ideKind = null;
         IdeKind[] kinds = IdeKind.values();

         // Finds the IdeKind whose productName equals the saved ideName; no match leaves ideKind
         // null, which counts as out of date.
         for(int index = 0; index < kinds.length; ++index) {
            IdeKind kind = kinds[index];
            if (kind.productName.equals(config.ideName)) {
               ideKind = kind;
               break;
            }
         }

         // Current means a kind was found and the saved plugin version equals that kind's
         // pluginBuild.
         boolean upToDate = ideKind != null && ideKind.pluginBuild.equals(config.pluginVersion);

         if (upToDate) {
            // When current, the config is rewritten with freshly copied agent paths, the install
            // directory and the server-support flag, keeping the kind's name and plugin build; a
            // write failure is only logged.
            try {
               (new IdeConfig(AgentLocator.copyAgentToSafePath(false), AgentLocator.copyAgentToSafePath(true), ideKind.productName, ideKind.pluginBuild, AgentLocator.getInstallDir().getAbsolutePath(), ServerSupport.isSupported())).save();
            } catch (Exception e) {
               Log.error("Cannot write configuration to " + IdeConfig.ide2019Config, e);
            }

            return;
         }

         showUpdateWarning();
      }, "IDE integration checker");
      thread.setDaemon(true);
      thread.start();
   }

   private static void showUpdateWarning() {
      // The notification is built and shown on the event dispatch thread because the checker calls
      // this from its background thread.
      EventQueue.invokeLater(() -> {
         NotificationModel model = new NotificationModel(NotificationKind.WARNING);
         // This tag lets dismissUpdateNotifications find these notifications later.
         model.putProperty(lock, lock);
         model.setMessage("<b>IDE integration needs an update.</b>\nPlease re-run <a href='action://integrate'>IDE integration wizard</a>.");
         model.addLinkListener(new IntegrateActionHandler());
         NotificationManager.getInstance().show(model);
      });
   }

   public static void dismissUpdateNotifications() {
      NotificationManager notifications = NotificationManager.getInstance();
      // Removes each notification tagged by showUpdateWarning and leaves all others.
      notifications.getModels().stream().filter((n) -> {
         return n.getProperty(lock) == lock;
      }).forEach(notifications::dismiss);
   }

   static {
      // Names are matched exactly: isPrimitiveType("int") is true, but "Integer" and "int[]" are
      // false.
      primitiveTypeNames.add("boolean");
      primitiveTypeNames.add("byte");
      primitiveTypeNames.add("char");
      primitiveTypeNames.add("double");
      primitiveTypeNames.add("float");
      primitiveTypeNames.add("int");
      primitiveTypeNames.add("long");
      primitiveTypeNames.add("short");
   }
}
