/*
 * Appends each relay message it receives to a queue table in the master database of the village
 * shard. The job framework calls init, then run once per message, then clean. init fixes the path
 * of the shard definition file. run opens the master connection through getConnectionForVillage,
 * inserts one queue row, and commits every connection the connection service holds. clean closes
 * those same connections.
 */
package com.cybozu.common.directory.async;

import com.cybozu.common.async.AbstractJob;
import com.cybozu.common.async.JobRequest;
import com.cybozu.common.async.JobResponse;
import com.cybozu.common.core.Constants;
import com.cybozu.common.db.ConnectionProperties;
import com.cybozu.common.db.ConnectionService;
import com.cybozu.common.db.shard.Shard;
import com.cybozu.common.db.shard.ShardList;
import com.cybozu.common.db.shard.ShardService;
import com.cybozu.common.directory.dao.IVillageRelayQueueDao;
import com.cybozu.common.directory.dto.VillageRelayMessageDto;
import com.cybozu.common.directory.entity.VillageRelayQueue;
import com.google.common.annotations.VisibleForTesting;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;

import net.arnx.jsonic.JSON;

import org.apache.commons.collections.CollectionUtils;
import org.seasar.framework.container.annotation.tiger.Binding;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VillageRelayHandler extends AbstractJob {

  private static final Logger log = LoggerFactory
      .getLogger(VillageRelayHandler.class);

  /**
   * Database name passed to the connection builder for the master shard.
   */
  public static final String masterDBName = "village";

  /**
   * Set by the constructor and replaced in init. getConnectionForVillage reads whichever value was
   * set last.
   */
  private String definitionPath;

  private ConnectionService connectionService;

  private ShardService shardService;

  @Binding
  private IVillageRelayQueueDao relayQueueDao;

  public VillageRelayHandler(String settingFilePath) {
    this.definitionPath = settingFilePath;
  }

  /**
   * 設定ファイルのパスを設定する。
   *
   * @throws Exception 何か失敗したら
   */
  @Override
  public void init() throws Exception {
    // Overwrites the path given to the constructor, so every later connection uses village.json
    // under the config root.
    definitionPath = Constants.CONFIG_ROOT_DIRECTORY + "/village.json";

    log.info("init definitionPath=" + definitionPath);
  }

  /**
   * VillageのMasterへの接続を取得する。
   */
  @VisibleForTesting
  Connection getConnectionForVillage() throws IOException, SQLException {
    ShardList family;
    try (InputStream input = new FileInputStream(definitionPath)) {
      // Loads every shard family from the file and keeps only the first one.
      family = shardService.load(input).get(0);
    }

    // CollectionUtils.isEmpty is true for both null and empty, so a missing family also fails here
    // before get(0) is reached.
    if (CollectionUtils.isEmpty(family)) {
      throw new IllegalArgumentException(definitionPath + "is illegal");
    }
    Shard shard = family.get(0); // masterはリストの先頭
    // Autocommit is off, so the insert in run takes effect only when this connection is committed.
    return connectionService.getConnection(
        ConnectionProperties.newBuilder()
        .setShard(shard)
        .setDatabase(masterDBName)
        .setAutoCommit(false)
        .setReadOnly(false)
        .setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED)
        .build());
  }

  /**
   * 受け取ったメッセージをVillageRelayQueueに挿入する。
   *
   * @param req リクエスト
   * @param rsp レスポンス
   * @throws Exception 何か失敗したら
   */
  @Override
  public void run(JobRequest req, JobResponse rsp) throws Exception {
    // Raises the attempt limit to the largest int value before any work is done.
    rsp.setAttemptLimit(Integer.MAX_VALUE);
    VillageRelayMessageDto dto = JSON.decode(req.getMessage(), VillageRelayMessageDto.class);

    Connection conn = getConnectionForVillage();
    VillageRelayQueue entity = new VillageRelayQueue();
    entity.setBody(dto.serialize());
    // The group id is the domainId entry of the message data, stored as its string form. The
    // entity gets null when that entry is absent.
    Object groupId = dto.getData().get("domainId");
    entity.setGroupId(groupId == null ? null : groupId.toString());

    relayQueueDao.insert(conn, entity);

    // Commits every connection the service reports, not only the one opened above.
    for (Connection c : connectionService.getAll().values()) {
      // 取得済みの全接続をcommitする
      c.commit();
    }
  }

  @Override
  public void clean() throws Exception {
    // Closes every connection the service reports, including the one opened in run.
    for (Connection c : connectionService.getAll().values()) {
      c.close();
    }
  }

  public void setConnectionService(ConnectionService connectionService) {
    this.connectionService = connectionService;
  }

  public void setShardService(ShardService shardService) {
    this.shardService = shardService;
  }

  public void setRelayQueueDao(IVillageRelayQueueDao relayQueueDao) {
    this.relayQueueDao = relayQueueDao;
  }
}
