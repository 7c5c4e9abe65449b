package com.cybozu.common.directory.util;

import com.cybozu.common.directory.entity.IUser;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;

/**
 * パスワードを暗号化します。
 *
 */
public class PasswordUtil {

    private PasswordUtil() {
        throw new AssertionError();
    }

    /**
     * パスワードを暗号化します。
     *
     * @param password 暗号化する文字列
     * @return 暗号化された文字列
     */
    public static String encryptPassword(String password) {

        // SHA-256 is required of every Java platform, so the exception branch is not expected to
        // run.
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
        // Uses the platform default charset, so non-ASCII passwords hash differently on hosts with
        // different default encodings; a null password throws NullPointerException.
        byte[] raw = password.getBytes();
        byte[] enc = md.digest(raw);
        // Result is 64 uppercase hex characters for the 32-byte digest.
        return byteArraytoHexString(enc);
    }

    /**
     * 暗号化ユーティリティ
     *
     * @param md 暗号化された文字列
     * @return 正規化された文字列
     */
    public static String byteArraytoHexString(byte md[]) {
        StringBuffer mdString = new StringBuffer();

        for (int i = 0; i < md.length; i++) {
            // Masks the signed byte to 0..255; e.g. byte -1 becomes 255, "FF".
            int n = md[i] & 255;
            // Pads single-digit values so each byte is exactly two characters, e.g. 10 becomes
            // "0A" not "A".
            if (n < 16) {
                mdString.append("0");
            }

            mdString.append(Integer.toHexString(n).toUpperCase());
        }
        return mdString.toString();
    }

    /**
     * @param user ユーザエンティティ
     * @return 旧システムのログインパスワードを持つ場合 true
     */
    public static boolean hasLegacyPassword(IUser user) {
        return StringUtils.isNotEmpty(user.getLegacyPassword());
    }

    /**
     * Garoon or Officeの以前を使っていたパスワードを暗号化します。
     *
     * @param password 暗号化する文字列
     * @param user 旧システムのパスワードを暗号化したことがあるユーザ（GaroonまたはOfficeのユーザのみサポート）
     * @return 暗号化された文字列
     */
    public static String encryptLegacyPassword(String password, IUser user) {
        // Garoon is checked first because both variants require a legacy password and differ only
        // in whether a salt is present.
        if (hasGaroonPassword(user)) {
            return encryptGaroonPassword(password, user.getLegacySalt());
        } else if (hasOfficePassword(user)) {
            return encryptOfficePassword(password);
        }
        // Callers should check hasLegacyPassword first; a user without a legacy password reaches
        // this throw.
        throw new IllegalArgumentException("The user doesn't have legacy password.");
    }

    /**
     * Officeのパスワードを暗号化します。
     *
     * @param password Office設定画面で設定したパスワード
     * @return MD5 ハッシュ化されたパスワード
     */
    public static String encryptOfficePassword(String password) {
        // Lowercase hex, unlike encryptPassword, which returns uppercase.
        return DigestUtils.md5Hex(password);
    }

    /**
     * Garoonのパスワードを暗号化します。
     *
     * @param password Garoon設定画面で設定したパスワード
     * @param salt ソルト文字列
     * @return sha1 ハッシュ化されたパスワード
     */
    public static String encryptGaroonPassword(String password, String salt) {
        // Salt is prefixed, not appended; swapping the order gives a different hash. Output is 40
        // lowercase hex characters.
        return DigestUtils.shaHex(salt + password);
    }

    /**
     * ユーザがOfficeのログインパスワードを持つかどうかを判定します。
     *
     * Office のログインパスワードは、user.LEGACY_PASSWORD に保存されていて、 user.LEGACY_SALT が空となります。
     *
     * @param user  ユーザエンティティ
     * @return Officeのパスワードを持つ場合 true
     */
    private static boolean hasOfficePassword(IUser user) {
        return StringUtils.isNotEmpty(user.getLegacyPassword()) &&
               StringUtils.isEmpty(user.getLegacySalt());
    }

    /**
     * ユーザがGaroonのログインパスワードを持つかどうかを判定します。
     *
     * Garoon のログインパスワードは、user.LEGACY_PASSWORD に保存されていて、 user.LEGACY_SALT にソルト文字列が保存されています。
     *
     * @param user  ユーザエンティティ
     * @return Garoonのパスワードを持つ場合 true
     */
    private static boolean hasGaroonPassword(IUser user) {
        return StringUtils.isNotEmpty(user.getLegacyPassword()) && StringUtils.isNotEmpty(user.getLegacySalt());
    }
}
