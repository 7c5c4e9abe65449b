package com.cybozu.common.db;

import com.cybozu.common.db.context.Context;
import com.cybozu.common.db.context.Contexts;
import com.cybozu.common.db.shard.Shard;
import com.google.common.base.Optional;

import java.sql.Connection;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Connection properties for JDBC connection.
 */
public class ConnectionProperties {
    /**
     * Defaults applied in the constructor when a builder field was left unset.
     */
    private static final String HOST = "localhost";
    private static final int PORT = 3306;
    private static final String DATABASE = "";
    private static final String USERNAME = "root";
    private static final String PASSWORD = "";
    private static final boolean AUTO_COMMIT = false;
    private static final boolean READ_ONLY = false;
    /**
     * The default isolation level is READ COMMITTED, not the driver's own default.
     */
    private static final int TRANSACTION_ISOLATION = Connection.TRANSACTION_READ_COMMITTED;
    private static final boolean RECOVERABLE = false;

    private final String host;
    private final int port;
    private final String databaseName;
    private final String username;
    private final String password;
    private final boolean autoCommit;
    private final boolean readOnly;
    private final int transactionIsolation;
    private final boolean recoverable;

    /**
     * Create ConnectionProperties from builder.
     *
     * @param builder ConnectionProperties builder.
     */
    ConnectionProperties(Builder builder) {
        // Builder fields are boxed so that "unset" (null) can be told apart from an explicit false
        // or 0; only null falls back to the default.
        this.host = Optional.fromNullable(builder.host).or(HOST);
        this.port = Optional.fromNullable(builder.port).or(PORT);
        this.databaseName = Optional.fromNullable(builder.database).or(DATABASE);
        this.username = Optional.fromNullable(builder.username).or(USERNAME);
        // Setting a null host, database, username or password on the builder also falls back to
        // the default rather than keeping null.
        this.password = Optional.fromNullable(builder.password).or(PASSWORD);
        this.autoCommit = Optional.fromNullable(builder.autoCommit).or(AUTO_COMMIT);
        this.readOnly = Optional.fromNullable(builder.readOnly).or(READ_ONLY);
        this.transactionIsolation =
                Optional.fromNullable(builder.transactionIsolation).or(TRANSACTION_ISOLATION);
        this.recoverable = Optional.fromNullable(builder.recoverable).or(RECOVERABLE);
    }

    /**
     * Every field, password included, takes part in hashing and equality, so two property sets
     * differing only in password are distinct map keys.
     */
    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(host);
        builder.append(port);
        builder.append(databaseName);
        builder.append(username);
        builder.append(password);
        builder.append(autoCommit);
        builder.append(readOnly);
        builder.append(transactionIsolation);
        builder.append(recoverable);
        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // The instanceof check already rejects null; subclasses compare equal to the base when all
        // fields match.
        if (obj == null || !(obj instanceof ConnectionProperties)) {
            return false;
        }

        ConnectionProperties props = (ConnectionProperties) obj;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(host, props.host);
        builder.append(port, props.port);
        builder.append(databaseName, props.databaseName);
        builder.append(username, props.username);
        builder.append(password, props.password);
        builder.append(autoCommit, props.autoCommit);
        builder.append(readOnly, props.readOnly);
        builder.append(transactionIsolation, props.transactionIsolation);
        builder.append(recoverable, props.recoverable);
        return builder.isEquals();
    }

    @Override
    public String toString() {
        // Reflection includes every field, so the password appears in the output.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
    }

    /**
     * Return instance of ConnectionProperties builder.
     *
     * @return builder.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Return instance of ConnectionProperties builder with application info.
     * <p/>
     * Apply domain id and application name in context to database name.
     *
     * @param context Environment context for service.
     * @return builder.
     */
    public static Builder newBuilderWithContext(Context context) {
        // The database name is derived as domainId_applicationName, e.g. domain "d1" and
        // application "app" give "d1_app".
        String database = DatabaseUtil.buildDatabaseName(
                context.getDomainId(), context.getApplicationName());

        // Host, port and credentials are still unset here and take the defaults unless set
        // afterwards.
        return newBuilder().setDatabase(database);
    }

    /**
     * Return instance of ConnectionProperties builder with current application info.
     * <p/>
     * Apply domain id in current context and application name to database name.
     *
     * @return builder.
     */
    public static Builder newBuilderWithCurrentContext() {
        return newBuilderWithContext(Contexts.currentContext());
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public boolean isAutoCommit() {
        return autoCommit;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public int getTransactionIsolation() {
        return transactionIsolation;
    }

    public boolean isRecoverable() {
        return recoverable;
    }


    /**
     * Builder for ConnectionProperties.
     */
    public static class Builder {
        private String database;
        private String host;
        private Integer port;
        private String username;
        private String password;
        private Boolean autoCommit;
        private Boolean readOnly;
        private Integer transactionIsolation;
        private Boolean recoverable;

        /**
         * Instances come only from newBuilder() and the context helpers.
         */
        private Builder() {
        }

        /**
         * Set database name.
         *
         * @param database Database name.
         * @return This builder.
         */
        public Builder setDatabase(String database) {
            this.database = database;
            return this;
        }

        /**
         * Set host.
         *
         * @param host Host name or IP address.
         * @return This builder.
         */
        public Builder setHost(String host) {
            this.host = host;
            return this;
        }

        /**
         * Set port.
         *
         * @param port Port number.
         * @return This builder.
         */
        public Builder setPort(int port) {
            // Arguments are primitive, so these setters can never reset a value back to "unset".
            this.port = port;
            return this;
        }

        /**
         * Set username.
         *
         * @param username Username to connect DB.
         * @return This builder.
         */
        public Builder setUsername(String username) {
            this.username = username;
            return this;
        }

        /**
         * Set password.
         *
         * @param password Password to connect DB.
         * @return This builder.
         */
        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        /**
         * Set auto commit.
         *
         * @param autoCommit Auto commit.
         * @return This builder.
         */
        public Builder setAutoCommit(boolean autoCommit) {
            this.autoCommit = autoCommit;
            return this;
        }

        /**
         * Set read only.
         *
         * @param readOnly Read only.
         * @return This builder.
         */
        public Builder setReadOnly(boolean readOnly) {
            this.readOnly = readOnly;
            return this;
        }

        /**
         * Set transaction isolation.
         *
         * @param transactionIsolation Transaction isolation.
         * @return This builder.
         */
        public Builder setTransactionIsolation(int transactionIsolation) {
            this.transactionIsolation = transactionIsolation;
            return this;
        }

        /**
         * Set recoverable.
         *
         * @param recoverable Recoverable.
         * @return This builder.
         */
        public Builder setRecoverable(boolean recoverable) {
            this.recoverable = recoverable;
            return this;
        }

        /**
         * Set host, port, username and password from Shard.
         *
         * @param shard Shard.
         * @return This builder.
         */
        public Builder setShard(Shard shard) {
            // Database, isolation and the flags are left untouched, so calling this after
            // setDatabase keeps the chosen database.
            setHost(shard.getHost());
            setPort(shard.getPort());
            setUsername(shard.getUsername());
            setPassword(shard.getPassword());
            return this;
        }

        /**
         * Build ConnectionProperties from this builder.
         *
         * @return ConnectionProperties.
         */
        public ConnectionProperties build() {
            return new ConnectionProperties(this);
        }
    }
}
