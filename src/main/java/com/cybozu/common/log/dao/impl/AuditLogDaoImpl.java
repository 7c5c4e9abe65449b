/*
 * Reads and writes audit log rows in _audit_log and archive metadata in _audit_log_archive_info
 * through JDBC prepared statements from StatementFactory. Inserts build their column list with
 * ColumnListBuilder and bind values with SequentialValueSetter. The two must skip the same null
 * fields so that placeholders and values line up. Searches are built in two passes:
 * createSelectSQLWithPlaceHolders adds a condition for each non-empty filter and rewrites some
 * fields of the query, then bind walks the same filters in the same order. Result rows are mapped
 * to LogRecordDto or LogArchiveDto by column position or by name.
 */
package com.cybozu.common.log.dao.impl;

import com.cybozu.common.db.sql.SQLUtil;
import com.cybozu.common.db.sql.ps.StatementFactory;
import com.cybozu.common.log.AuditLogQuery;
import com.cybozu.common.log.dao.AuditLogDao;
import com.cybozu.common.log.dto.LogArchiveDto;
import com.cybozu.common.log.dto.LogRecordDto;
import com.cybozu.common.log.util.AuditLogUtil;
import com.google.common.collect.Lists;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;

public class AuditLogDaoImpl implements AuditLogDao {

    /**
     * Appends the _audit_log column names for an insert and returns how many were added, which
     * sets the size of the placeholder list. createdAt goes first and is always added, so no name
     * starts with a stray comma. Optional columns are left out when the DTO field is null, and
     * insert must skip exactly the same fields when binding.
     */
    private int appendEntityBaseColumns(LogRecordDto logDto, StringBuilder sb) {
        ColumnListBuilder clb = new ColumnListBuilder(false);
        clb.append("createdAt");
        clb.appendUnlessNull(",userId", logDto.getUserId());
        clb.append(",remoteAddr");
        clb.append(",serviceName");
        clb.appendUnlessNull(",applicationName", logDto.getApplicationName());
        clb.append(",priority");
        clb.append(",action");
        clb.append(",result");
        clb.appendUnlessNull(",errorNumber", logDto.getErrorNumber());
        clb.appendUnlessNull(",information", logDto.getInformation());
        sb.append(clb.toString());
        return clb.getColumnNum();
    }

    /**
     * ログ出力を支援するためのメソッド
     *
     * @param conn DB設定
     * @param logDto ログレコード
     * @throws SQLException
     */
    @Override
    public void insert(Connection conn, LogRecordDto logDto) throws SQLException {
        StringBuilder sqlBuilder = new StringBuilder("INSERT INTO _audit_log (");
        int numOfColumns = appendEntityBaseColumns(logDto, sqlBuilder);
        // With all four optional fields null, six columns are listed and the values part becomes
        // (?,?,?,?,?,?). With all of them present it has ten placeholders.
        sqlBuilder.append(") VALUES (")
                .append(StringUtils.repeat("?", ",", numOfColumns))
                .append(") ");

        String insertSQL = sqlBuilder.toString();
        try (PreparedStatement ps = StatementFactory.getStatement(conn, insertSQL);) {
            // Binding starts at parameter 1 and follows the column order of
            // appendEntityBaseColumns. Each UnlessNull call here pairs with an appendUnlessNull on
            // the same field, so a null skips both the column and its value.
            SequentialValueSetter svs = new SequentialValueSetter(ps, 1);
            svs.setTimestamp(logDto.getCreatedAt());
            svs.setLongUnlessNull(logDto.getUserId());
            svs.setString(logDto.getRemoteAddr());
            svs.setString(logDto.getServiceName());
            svs.setStringUnlessNull(logDto.getApplicationName());
            svs.setInt(logDto.getPriority());
            svs.setString(logDto.getAction());
            svs.setString(logDto.getResult());
            svs.setStringUnlessNull(logDto.getErrorNumber());
            svs.setStringUnlessNull(logDto.getInformation());

            ps.executeUpdate();
        }
    }

    @Override
    public void insertArchiveInfo(Connection conn, LogArchiveDto dto) throws SQLException {
        // REPLACE stores the row and replaces any existing row that clashes on a primary or unique
        // key, instead of failing with a duplicate-key error.
        String insertSQL="REPLACE INTO _audit_log_archive_info (partitionDate, `size`, blobId, `format`) VALUES (?, ?, ?, ?)";
        try(PreparedStatement ps= StatementFactory.getStatement(conn,insertSQL)){
            SequentialValueSetter svs=new SequentialValueSetter(ps,1);
            svs.setTimestamp(dto.getPartitionDate());
            svs.setLong(dto.getSize());
            svs.setString(dto.getBlobId());
            svs.setString(dto.getFormat());

            ps.executeUpdate();
        }
    }


    @Override
    public void deleteArchiveInfo(Connection conn, DateTime time) throws SQLException {
        String deleteSQL="DELETE from _audit_log_archive_info where partitionDate = ?";
        try(PreparedStatement ps= StatementFactory.getStatement(conn,deleteSQL)){
            // Deletes only rows whose partitionDate equals the converted timestamp exactly.
            ps.setTimestamp(1, SQLUtil.convertSQLTimestamp(time));
            ps.executeUpdate();
        }
    }

    /**
     * Runs the query and maps each row but keeps only the last one read. Returns null when no row
     * matches.
     */
    private LogArchiveDto getLogArchiveDto(PreparedStatement ps) throws SQLException{
        LogArchiveDto record=null;
        try(ResultSet rs = ps.executeQuery()){
            while(rs.next()){
                 record=generateLogArchiveDto(rs);
            }
        }
        return record;
    }

    /**
     * Reads columns by position, so it depends on SELECT * returning partitionDate, size, blobId
     * and format in that order.
     */
    private LogArchiveDto generateLogArchiveDto(ResultSet rs) throws SQLException{
        LogArchiveDto record=new LogArchiveDto();
        record.setPartitionDate(new DateTime(rs.getDate(1).getTime()));
        record.setSize(rs.getLong(2));
        record.setBlobId(rs.getString(3));
        record.setFormat(rs.getString(4));
        return record;
    }

    @Override
    public LogArchiveDto selectArchiveInfo(Connection conn,DateTime time) throws SQLException{
        // BETWEEN includes both ends, so the window runs from time through exactly one week later.
        String selectSQL="SELECT * from _audit_log_archive_info where `partitionDate` BETWEEN ? AND ?";

        try(PreparedStatement ps = StatementFactory.getStatement(conn, selectSQL)){
            Timestamp from=SQLUtil.convertSQLTimestamp(time);
            Timestamp to=SQLUtil.convertSQLTimestamp(time.plusWeeks(1));
            ps.setTimestamp(1,from);
            ps.setTimestamp(2,to);
            return getLogArchiveDto(ps);
        }
    }

    @Override
    public LogArchiveDto selectArchiveInfo(Connection conn,String blobId) throws SQLException{
        // Looks up by blob id. Returns null when no row matches, or the last row read when several
        // do.
        String selectSQL="SELECT * from _audit_log_archive_info where `blobId` = ?";
        try(PreparedStatement ps=StatementFactory.getStatement(conn,selectSQL)){
            ps.setString(1,blobId);
            return getLogArchiveDto(ps);
        }
    }

    /**
     * Validates the query and builds the search SQL with one placeholder per bound value. It also
     * changes the query: LIKE filters are replaced by the output of AuditLogUtil.convertLike, and
     * a missing limit is set to DEFAULT_LIMIT_SIZE. bind reads these changed values, so it must be
     * called after this method on the same query object.
     */
    private String createSelectSQLWithPlaceHolders(AuditLogQuery query) {
        AuditLogUtil.validateQuery(query);

        StringBuilder sb = new StringBuilder("SELECT * from _audit_log where createdAt BETWEEN ? AND ?");

        if (StringUtils.isNotEmpty(query.getServiceName())) {
            sb.append(" AND serviceName = ?");
        }
        if (CollectionUtils.isNotEmpty(query.getUserIds())) {
            // The IN clause gets one placeholder per user id, so three ids add three values, which
            // bind supplies in iteration order.
            sb.append(" AND " + SQLUtil.buildInClause("userId", true, query.getUserIds().size()));
        }
        if (StringUtils.isNotEmpty(query.getResult())) {
            sb.append(" AND result = ?");
        }
        if (StringUtils.isNotEmpty(query.getErrorNumber())) {
            sb.append(" AND errorNumber = ?");
        }
        if (query.getLowestPriority() != null) {
            sb.append(" AND priority >= ?");
        }
        if (StringUtils.isNotEmpty(query.getApplicationName())) {
            sb.append(" AND applicationName like ?");
            query.setApplicationName(AuditLogUtil.convertLike(query.getApplicationName()));
        }
        if (StringUtils.isNotEmpty(query.getAction())) {
            sb.append(" AND action like ?");
            query.setAction(AuditLogUtil.convertLike(query.getAction()));
        }
        if (StringUtils.isNotEmpty(query.getInformation())) {
            sb.append(" AND information like ?");
            query.setInformation(AuditLogUtil.convertLike(query.getInformation()));
        }
        // LIMIT is always present, which is why a null limit gets the default below. OFFSET is
        // added only when an offset is set.
        sb.append(" ORDER BY createdAt desc LIMIT ?");

        if (query.getLimit() == null) {
            query.setLimit(Integer.valueOf(AuditLogUtil.DEFAULT_LIMIT_SIZE));
        }
        if (query.getOffset() != null) {
            sb.append(" OFFSET ?");
        }

        return sb.toString();
    }

    /**
     * The order of bindings must match the order conditions are appended in
     * createSelectSQLWithPlaceHolders, and a condition that was not added binds no value.
     */
    private PreparedStatement bind(PreparedStatement ps, AuditLogQuery query) throws SQLException {
        SequentialValueSetter svs = new SequentialValueSetter(ps, 1);
        svs.setTimestamp(query.getFrom());
        svs.setTimestamp(query.getTo());
        // Filters are added only when non-empty and are bound under the same condition, so an
        // empty string binds no value.
        if (StringUtils.isNotEmpty(query.getServiceName())) {
            svs.setString(query.getServiceName());
        }
        if (CollectionUtils.isNotEmpty(query.getUserIds())) {
            for (Long id : query.getUserIds()) {
                svs.setLong(id);
            }
        }
        if (StringUtils.isNotEmpty(query.getResult())) {
            svs.setString(query.getResult());
        }
        if (StringUtils.isNotEmpty(query.getErrorNumber())) {
            svs.setString(query.getErrorNumber());
        }
        // Priority needs no separate check here: setIntUnlessNull binds only a non-null value,
        // which matches the null test that added priority >= ?.
        svs.setIntUnlessNull(query.getLowestPriority());
        if (StringUtils.isNotEmpty(query.getApplicationName())) {
            svs.setString(query.getApplicationName());
        }
        if (StringUtils.isNotEmpty(query.getAction())) {
            svs.setString(query.getAction());
        }
        if (StringUtils.isNotEmpty(query.getInformation())) {
            svs.setString(query.getInformation());
        }
        // The limit is never null here because createSelectSQLWithPlaceHolders fills in the
        // default.
        svs.setInt(query.getLimit());
        svs.setIntUnlessNull(query.getOffset());

        return ps;
    }

    @Override
    public PreparedStatement getPreparedStatement(Connection conn, AuditLogQuery query) throws SQLException {
        // The statement is built for streaming and returned open with its values bound. Closing it
        // is left to the caller.
        String sql = createSelectSQLWithPlaceHolders(query);
        PreparedStatement ps = StatementFactory.getStatementForStreaming(conn, sql);
        ps = bind(ps, query);

        return ps;
    }

    @Override
    public LogRecordDto createRecord(java.sql.ResultSet rs) throws SQLException {
        LogRecordDto dto = new LogRecordDto();
        dto.setCreatedAt(new DateTime(rs.getTimestamp(1).getTime()));
        if (rs.getObject(2) != null) {
            dto.setUserId(rs.getLong(2));
        }
        dto.setRemoteAddr(rs.getString(3));
        dto.setServiceName(rs.getString(4));
        dto.setApplicationName(rs.getString(5));
        dto.setPriority(rs.getInt(6));
        dto.setAction(rs.getString(7));
        dto.setResult(rs.getString(8));
        dto.setErrorNumber(rs.getString(9));
        dto.setInformation(rs.getString(10));
        return dto;
    }

    /**
     * 検索表示を支援するためのメソッド
     *
     * @param conn DB接続
     * @param query 検索条件
     * @return 検索結果のログ
     * @throws SQLException
     */
    @Override
    public Collection<LogRecordDto> select(Connection conn, AuditLogQuery query) throws SQLException {
        // Unlike getPreparedStatement, this uses a plain statement and reads every row into a
        // list, closing the statement and result set before returning. The number of rows is
        // bounded by the query limit.
        String sql = createSelectSQLWithPlaceHolders(query);
        Collection<LogRecordDto> records = Lists.newArrayList();
        try (PreparedStatement ps = bind(StatementFactory.getStatement(conn, sql), query);
                ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                records.add(createRecord(rs));
            }
        }
        return records;
    }

    @Override
    public List<LogArchiveDto> selectOldArchiveInfo(Connection conn, int logRetentionPeriod) throws SQLException {
        // SUBDATE(UTC_DATE, INTERVAL ? year) is the current UTC date minus the given number of
        // years. A retention of 3 therefore selects archives whose partitionDate is earlier than
        // that day three years ago, and the cutoff day itself is excluded.
        String selectSQL = "SELECT * from _audit_log_archive_info where `partitionDate` < SUBDATE(UTC_DATE, INTERVAL ? year)";
        LogArchiveDto record=null;
        List<LogArchiveDto> result = Lists.newArrayList();
        try (PreparedStatement ps = StatementFactory.getStatement(conn, selectSQL)) {
            ps.setInt(1,logRetentionPeriod);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    record=new LogArchiveDto();
                    record.setPartitionDate(new DateTime(rs.getDate(1).getTime()));
                        record.setSize(rs.getLong(2));
                        record.setBlobId(rs.getString(3));
                        record.setFormat(rs.getString(4));
                    result.add(record);
                }
            }
        }
        return result;
    }

    @Override
    public List<LogArchiveDto> selectArchiveList(Connection conn, int yearNumber)throws SQLException{
        String selectSQL="select * from _audit_log_archive_info where partitionDate BETWEEN ? AND ?";
        LogArchiveDto record=null;
        List<LogArchiveDto> result = Lists.newArrayList();
        try(PreparedStatement ps=StatementFactory.getStatement(conn,selectSQL)){
            // The bounds are bound as text in the form year-01-01 and year-12-31 and compared by
            // the database. BETWEEN includes both bounds.
            String startDate=yearNumber+"-01-01";
            String endDate=yearNumber+"-12-31";
            ps.setString(1,startDate);
            ps.setString(2,endDate);
            try(ResultSet rs=ps.executeQuery()){
                while(rs.next()){
                    record=new LogArchiveDto();
                    // Unlike the other archive readers, this maps columns by name, so it does not
                    // depend on their position in the table.
                    record.setPartitionDate(new DateTime(rs.getDate("partitionDate").getTime()));
                    record.setSize(rs.getLong("size"));
                    record.setBlobId(rs.getString("blobId"));
                    record.setFormat(rs.getString("format"));
                    result.add(record);
                }
            }
        }

        return result;
    }
}
