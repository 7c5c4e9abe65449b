/*
 * Converts sync objects to and from JSON with jsonic through one shared SyncJSON instance that
 * adds type rules before the library defaults. On encode, preformat turns DateTime values into
 * epoch milliseconds, the two SyncMessage enums into their names and the password policy value
 * objects into plain ints. On decode, postparse reverses each of these: it rebuilds DateTime, enum
 * and policy objects from numbers or strings, and parses JSON objects aimed at the user, group,
 * organization or password policy interfaces into their Simple or Impl classes. Any value these
 * rules do not match falls through to the default jsonic behaviour.
 */
package com.cybozu.common.sync.util;

import com.cybozu.common.directory.entity.IGroup;
import com.cybozu.common.directory.entity.IOrganization;
import com.cybozu.common.directory.entity.IUser;
import com.cybozu.common.directory.entity.impl.SimpleGroupImpl;
import com.cybozu.common.directory.entity.impl.SimpleOrganizationImpl;
import com.cybozu.common.directory.entity.impl.SimpleUserImpl;
import com.cybozu.common.directory.passwordpolicy.IPasswordPolicy;
import com.cybozu.common.directory.passwordpolicy.LockoutAttempts;
import com.cybozu.common.directory.passwordpolicy.LockoutMinutes;
import com.cybozu.common.directory.passwordpolicy.MinLength;
import com.cybozu.common.directory.passwordpolicy.impl.PasswordPolicyImpl;
import com.cybozu.common.sync.message.SyncMessage;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.Map;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

import org.joda.time.DateTime;

/**
 * SyncDto用のJSON変換ユーティリティ
 */
public class SyncJsonUtil {

    /**
     * コンストラクタ
     */
    private SyncJsonUtil() {
        // Blocks instantiation, even through reflection.
        throw new AssertionError();
    }

    /**
     * The single JSON instance shared by decode and encode; encode sets its pretty-print flag
     * before every format.
     */
    static JSON json = new SyncJSON();

    private static class SyncJSON extends JSON {
        @Override
        protected Object preformat(Context context, Object value) throws Exception {
            if (value instanceof DateTime) {
                DateTime dt = (DateTime) value;
                // DateTime is written as epoch milliseconds, so one second after the epoch becomes
                // 1000 whatever its zone.
                return dt.getMillis();
            } else if (value instanceof SyncMessage.Operation) {
                SyncMessage.Operation op = (SyncMessage.Operation) value;
                // Writing the enum name lets valueOf in postparse restore the same constant.
                return op.name();
            } else if (value instanceof SyncMessage.Type) {
                SyncMessage.Type type = (SyncMessage.Type) value;
                return type.name();
            } else if (value instanceof MinLength) {
                // MinLength is written as its bare int length, which postparse rebuilds with
                // MinLength.create.
                return ((MinLength) value).getLength();
            } else if (value instanceof LockoutAttempts) {
                return ((LockoutAttempts) value).getValue();
            } else if (value instanceof LockoutMinutes) {
                return ((LockoutMinutes) value).getValue();
            }
            // All other values use the default formatting.
            return super.preformat(context, value);
        }

        @Override
        protected <T> T postparse(Context context, Object value, Class<? extends T> c, Type t) throws Exception {
            // A number aimed at a DateTime becomes that many milliseconds in the JVM default zone,
            // so 1000 reads back as one second after the epoch, though not in its original zone.
            if (DateTime.class.isAssignableFrom(c) && (value instanceof BigDecimal)) {
                long millis = ((BigDecimal) value).longValue();
                DateTime dt = new DateTime(millis);
                return c.cast(dt);
            } else if (IUser.class.isAssignableFrom(c) && (value instanceof Map)) {
                // インターフェースは実装クラスとして解析する
                return c.cast(super.postparse(context, value, SimpleUserImpl.class, SimpleUserImpl.class));
            } else if (IGroup.class.isAssignableFrom(c) && (value instanceof Map)) {
                // Interface targets cannot be built directly, so the map is parsed as the
                // implementation class and cast back.
                return c.cast(super.postparse(context, value, SimpleGroupImpl.class, SimpleGroupImpl.class));
            } else if (IOrganization.class.isAssignableFrom(c) && (value instanceof Map)) {
                return c.cast(
                        super.postparse(context, value, SimpleOrganizationImpl.class, SimpleOrganizationImpl.class));
            } else if (IPasswordPolicy.class.isAssignableFrom(c) && (value instanceof Map)) {
                return c.cast(
                        super.postparse(context, value, PasswordPolicyImpl.class, PasswordPolicyImpl.class));
            } else if (SyncMessage.Operation.class.isAssignableFrom(c) && (value instanceof String)) {
                // valueOf throws IllegalArgumentException for a name that is not a constant.
                SyncMessage.Operation op = SyncMessage.Operation.valueOf((String) value);
                return c.cast(op);
            } else if (SyncMessage.Type.class.isAssignableFrom(c) && (value instanceof String)) {
                SyncMessage.Type type = SyncMessage.Type.valueOf((String) value);
                return c.cast(type);
            } else if (MinLength.class.isAssignableFrom(c) && (value instanceof BigDecimal)) {
                // ここでMinLengthにまで上げてしまう
                int minValue = ((BigDecimal) value).intValue();
                // intValue drops any fraction, so 8.9 becomes a MinLength of 8.
                MinLength minLength = MinLength.create(minValue);
                return c.cast(minLength);
            } else if (LockoutAttempts.class.isAssignableFrom(c) && (value instanceof BigDecimal)) {
                LockoutAttempts lockoutAttempts = LockoutAttempts.create(((BigDecimal) value).intValue());
                return c.cast(lockoutAttempts);
            } else if (LockoutMinutes.class.isAssignableFrom(c) && (value instanceof BigDecimal)) {
                // LockoutMinutes is obtained through get, while the other two value types use
                // create.
                LockoutMinutes lockoutMinutes = LockoutMinutes.get(((BigDecimal) value).intValue());
                return c.cast(lockoutMinutes);
            }
            // Any type or value shape not matched above uses the default parsing.
            return super.postparse(context, value, c, t);
        }
    }

    /**
     * 文字列をJsonとしてデコードする
     * 
     * @param <T> 型
     * @param source compact json
     * @param cls クラス
     * @return 型に合わせた値
     * @throws JSONException JSON例外 
     */
    public static <T> T decode(String source, Class<? extends T> cls) throws JSONException {
        // The result is typed by cls, so the interface and value-object rules in postparse apply
        // to its fields.
        return json.parse(source, cls);
    }

    /**
     * オブジェクトをJSON文字列にエンコード
     * 
     * @param source JSONに変換したいオブジェクト
     * @param prettyPrint 見やすくするかどうか
     * @return JSON文字列
     * @throws JSONException JSON例外
     */
    public static String encode(Object source, boolean prettyPrint) throws JSONException {
        // The flag stays set on the shared instance until the next encode changes it.
        json.setPrettyPrint(prettyPrint);
        return json.format(source);
    }
}
