/*
 * String names for event types. SQL names are dot-separated paths, so "SQL.Prepared
 * Statement.Query" sits under "SQL.Prepared Statement", which sits under "SQL". Database, JPA,
 * I/O, UI and test types are listed alongside.
 */
package com.alvero.snapshot;

public class EventTypes {
    public static final String SQL = "SQL";
    /**
     * Derived from SQL when the class is initialized, not written out as a literal.
     */
    public static final String SQL_LOWER_CASE = SQL.toLowerCase();
    public static final String SQL_STATEMENT = "SQL.Statement";
    public static final String SQL_STATEMENT_QUERY = "SQL.Statement.Query";
    public static final String SQL_PREPARED_STATEMENT = "SQL.Prepared Statement";
    public static final String SQL_PREPARED_STATEMENT_OPEN = "SQL.Prepared Statement.Open";
    public static final String SQL_PREPARED_STATEMENT_QUERY = "SQL.Prepared Statement.Query";
    public static final String MONGODB = "MongoDB";
    public static final String CASSANDRA = "Cassandra";
    public static final String HBASE = "HBase";

    public static final String JPA_HIBERNATE = "JPA/Hibernate";
    public static final String JPA_ECLIPSELINK = "JPA/EclipseLink";
    public static final String JPA_DATANUCLEUS = "JPA/DataNucleus";
    public static final String JPA_OPENJPA = "JPA/OpenJPA";

    public static final String LONG_AWT_EVENT = "Long AWT Event";
    public static final String CLASS_LOADING = "Class Loading";
    public static final String FILE = "File";
    public static final String JNDI = "JNDI";
    public static final String MESSAGE = "Message";
    public static final String SOCKET = "Socket";
    public static final String THREAD = "Thread";
    public static final String JSP_SERVLET = "JSP/Servlet";
    public static final String PROCESS = "Process";

    public static final String JUNIT_TEST = "JUnit Test";
    public static final String TESTNG_METHOD = "TestNG Method";

    public static final String SQL_COMMAND = "SQL.Command";
}
