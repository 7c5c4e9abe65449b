/*
 * Turns directory users and their related rows into sync transfer objects. convertToDto copies a
 * user's non-null bean properties onto a SyncUserDto, then sets the custom item values, service
 * codes, photo blob id and reading itself. The other methods reshape lists of rows into id lists,
 * or into multimaps keyed by user id that a caller can look up per user before calling
 * convertToDto.
 */
package com.cybozu.common.sync.dxo;

import com.cybozu.common.directory.dto.CustomItemDto;
import com.cybozu.common.directory.dto.CustomItemValueDto;
import com.cybozu.common.directory.entity.AvailableUser;
import com.cybozu.common.directory.entity.IUser;
import com.cybozu.common.sync.dto.SyncCustomItemValue;
import com.cybozu.common.sync.dto.SyncUserDto;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * IUserの変換をサポートします。
 *
 */

public class SyncUserDxo extends SyncBaseDxo {

    /**
     * ドメインのユーザーを同期用DTOに変換します。
     *
     * @param src
     *            変換元のドメインのユーザー
     * @param availableServices
     *            使用可能サービス一覧
     * @return 同期用dto
     */
    public SyncUserDto convertToDto(IUser src,
            List<SyncCustomItemValue> customItemValues,
            String... availableServices) {
        // Building a set drops repeated service codes before the set overload does the work.
        Set<String> availableServiceSet = Sets.newHashSet(availableServices);
        return convertToDto(src, customItemValues, availableServiceSet);
    }

    /**
     * ドメインのユーザーを同期用DTOに変換します。
     *
     * @param src
     *            変換元のドメインのユーザー
     * @param availableServices
     *            使用可能サービス一覧
     * @return 同期用dto
     */
    public SyncUserDto convertToDto(IUser src,
            List<SyncCustomItemValue> customItemValues,
            Set<String> availableServices) {
        // The copy skips null source properties. The four setters below run afterwards, so their
        // values are the ones left on the DTO.
        SyncUserDto dto = convertExcludesNull(SyncUserDto.class, src);
        dto.setCustomItemValues(customItemValues);
        dto.setAvailableAppCodes(availableServices);
        String photoBlobId = extractUserPhotoBlobId(src.getPhoto());
        dto.setPhotoBlobId(photoBlobId);
        String reading = buildReading(src.getSurNameReading(),
                src.getGivenNameReading());
        dto.setReading(reading);
        return dto;
    }

    private static final String USER_PHOTO_DELIMITER = "\n";

    @VisibleForTesting
    String extractUserPhotoBlobId(String photo) {
        if (StringUtils.isNotEmpty(photo)) {
            // StringUtils.split treats the delimiter as separator characters and skips leading and
            // adjacent separators, so the first non-empty line is taken; for example
            // "abc\nimage/png" yields "abc". Null or empty input is returned unchanged.
            return StringUtils.split(photo, USER_PHOTO_DELIMITER)[0];
        }
        return photo;
    }

    /**
     * Joins the surname and given-name readings with one space and skips blank parts. "Yamada" and
     * "Taro" give "Yamada Taro", only "Taro" gives "Taro", and two blanks give an empty string
     * rather than null. The final trim strips whitespace at the outer ends of the joined parts.
     */
    private String buildReading(String sur, String given) {
        StringBuilder result = new StringBuilder();
        if (StringUtils.isNotBlank(sur)) {
            result.append(sur);
        }
        if (StringUtils.isNotBlank(given)) {
            if (result.length() != 0) {
                result.append(" ");
            }
            result.append(given);
        }
        return StringUtils.trim(result.toString());
    }

    /**
     * ユーザーカスタム項目の{@link List}を、カスタムの項目IDの{@link List}に変換します。
     *
     * @param customItems
     *            ユーザーカスタム項目の{@link List}
     * @return カスタムの項目IDの{@link List}
     */
    public List<Long> convertToItemIds(List<CustomItemDto> customItems) {
        List<Long> result = Lists.newArrayList();
        for (CustomItemDto customItem : customItems) {
            result.add(customItem.getId());
        }
        return result;
    }

    /**
     * {@link CustomItemValueDto}のリストから、ユーザーIDをキーとする{@link SyncCustomItemValue}のリストのMapを作成します。
     *
     * @param values
     *            {@link CustomItemValueDto}のリスト
     * @return ユーザーIDをキーとする{@link SyncCustomItemValue}のリストのMap
     */
    public ListMultimap<Long, SyncCustomItemValue> convertCustomItemValue(
            Collection<CustomItemValueDto> values) {
        // ArrayListMultimap keeps every value per user in input order, including repeated item
        // ids.
        ListMultimap<Long, SyncCustomItemValue> result = ArrayListMultimap
                .create();
        for (CustomItemValueDto value : values) {
            result.put(value.getUserId(),
                    new SyncCustomItemValue(value.getItemId().longValue(),
                            value.getValue()));
        }
        return result;
    }

    /**
     * {@link AvailableUser}のリストから、ユーザーIDをキーとするそのユーザーが利用できるサービスのコードセットのMapを作成します。
     *
     * @param availableUsers
     *            {@link AvailableUser}のリスト
     * @return ユーザーIDをキーとするユーザーが利用できるサービスのコードセットのMap
     */
    public HashMultimap<Long, String> convertUserServices(
            Collection<AvailableUser> availableUsers) {
        // HashMultimap stores each user and service pair once, so duplicate rows collapse into one
        // entry.
        HashMultimap<Long, String> result = HashMultimap.create();
        for (AvailableUser availableUser : availableUsers) {
            result.put(availableUser.getUserId(), availableUser.getService());
        }
        return result;
    }

    /**
     * ユーザーのリストから、IDのリストを返します。
     *
     * @param users
     *            ユーザーのリスト
     * @return IDのリスト
     */
    public List<Long> convertToIds(List<IUser> users) {
        List<Long> result = Lists.newArrayList();
        // Null or empty input yields a new, empty, mutable list rather than null.
        if (CollectionUtils.isEmpty(users)) {
            return result;
        }
        for (IUser user : users) {
            result.add(user.getId());
        }
        return result;
    }
}
