#!/bin/sh
# Starts the profiler UI (or a command-line mode: all arguments are passed to com.alvero.Main).
# Java search order, as Main's own message gives it: YJP_JAVA_HOME, JAVA_HOME, 'java' in PATH.
# Needs the build first: mvn -B package (classes in target/classes, dependencies in target/lib).

HOME_DIR=$(cd "$(dirname "$0")/.." && pwd)

if [ -n "$YJP_JAVA_HOME" ] && [ -x "$YJP_JAVA_HOME/bin/java" ]; then
  JAVA_EXE="$YJP_JAVA_HOME/bin/java"
elif [ -n "$JAVA_HOME" ] && [ -x "$JAVA_HOME/bin/java" ]; then
  JAVA_EXE="$JAVA_HOME/bin/java"
else
  JAVA_EXE=java
fi

CP="$HOME_DIR/target/classes:$HOME_DIR/target/lib/*"
MAIN=com.alvero.Main
JAVA_VERSION=$("$JAVA_EXE" -XshowSettings:properties -version 2>&1 | sed -n 's/^ *java.version = //p')
case "$JAVA_VERSION" in
  1.8*) OPENS= ;;
  *)
    # Not a Java 8 runtime: go through the Java 8 runtime stand-in (stubs/java/stubs/Java8Launcher.java)
    CP="$CP:$HOME_DIR/target/stub-classes"
    MAIN=stubs.Java8Launcher
    OPENS="--add-exports=java.desktop/sun.swing=ALL-UNNAMED
      --add-exports=java.desktop/sun.awt.image=ALL-UNNAMED
      --add-exports=jdk.internal.jvmstat/sun.jvmstat.monitor=ALL-UNNAMED
      --add-opens=java.desktop/javax.swing=ALL-UNNAMED
      --add-opens=java.desktop/javax.swing.plaf.basic=ALL-UNNAMED
      --add-opens=java.desktop/java.awt=ALL-UNNAMED
      --add-opens=java.base/java.lang=ALL-UNNAMED
      --add-opens=java.base/java.util=ALL-UNNAMED"
    ;;
esac

# the native library stand-in (stubs/native), built by the build
AGENT="-Dyjp.agent.path=$HOME_DIR/target/native/libyjpagent.so"

# shellcheck disable=SC2086
exec "$JAVA_EXE" $OPENS "$AGENT" $YJP_JAVA_OPTIONS -cp "$CP" $MAIN "$@"
