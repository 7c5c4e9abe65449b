package com.cybozu.common.db.shard;

import java.util.List;

/**
 * DB接続情報を1つ以上提供する順序を持ったリスト.<br>
 * 
 *
 */
public interface ShardList extends List<Shard> {

}
