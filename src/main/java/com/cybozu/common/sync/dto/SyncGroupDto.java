/*
 * Group record for synchronization, adding nothing to SyncEntityDto.
 */
package com.cybozu.common.sync.dto;

public class SyncGroupDto extends SyncEntityDto {
}
