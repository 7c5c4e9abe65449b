package com.cybozu.common.directory.passwordpolicy;

/**
 * Holds the password policy settings together. Each value type has its own SETTING_KEY and its own
 * default for a stored setting that is missing.
 */
public interface IPasswordPolicy {
    /**
     * このインスタンスの最小パスワード文字数を返す。
     *
     * @return 最小パスワード文字数
     */
    public MinLength getMinLength();

    /**
     * このインスタンスに最小パスワード文字数を設定する。
     *
     * @param minLength 最小パスワード文字数
     */
    public void setMinLength(final MinLength minLength);

    /**
     * このインスタンスに設定された、認証失敗回数の制限値を返す。
     *
     * @return 認証失敗回数の制限値
     */
    public LockoutAttempts getLockoutAttempts();

    /**
     * このインスタンスに認証失敗回数の制限値を設定する。
     *
     * @param lockoutAttempts 認証失敗回数の制限値
     */
    public void setLockoutAttempts(final LockoutAttempts lockoutAttempts);

    /**
     * このインスタンスに設定されているロックアウト時間を返す。
     *
     * @return ロックアウト時間
     */
    public LockoutMinutes getLockoutMinutes();

    /**
     * このインスタンスにロックアウト時間を設定する。
     *
     * @param lockoutMinutes ロックアウト時間
     */
    public void setLockoutMinutes(final LockoutMinutes lockoutMinutes);

    /**
     * このインスタンスに設定されたパスワードの有効期限を表す {@code ExpireTime} を返す。
     *
     * @return パスワードの有効期限
     */
    public ExpireTime getExpireTime();

    /**
     * このインスタンスにパスワードの有効期限を設定する。
     *
     * @param expireTime  パスワードの有効期限
     */
    public void setExpireTime(final ExpireTime expireTime);

    /**
     * このインスタンスに設定されたパスワードの文字種の制限を表す {@code Complexity} を返す。
     *
     * @return パスワードの文字種制限
     */
    public Complexity getComplexity();

    /**
     * このインスタンスにパスワードの文字種の制限を設定する。
     *
     * @param complexity  パスワードの文字種制限
     */
    public void setComplexity(final Complexity complexity);

    /**
     * このインスタンスに設定されている、
     * ID=パスワード で認証を許可するかの設定を返す。
     *
     * @return ID=パスワード で認証を許可するかの設定
     */
    public JoePassword getJoePassword();

    /**
     * このインスタンスに
     * ID=パスワード で認証を許可するかの設定を行う。
     *
     * @param joePassword ID=パスワード で認証を許可するかの設定
     */
    public void setJoePassword(final JoePassword joePassword);

    /**
     * このインスタンスに設定されている中身変更の設定を返す。
     *
     * @return 中身変更による認証失敗回数のリセットを許可するかの設定
     */
    public Mutability getMutability();

    /**
     * このインスタンスに中身変更の設定を行う。
     *
     * @param mutability 中身変更による認証失敗回数のリセットを許可するかの設定
     */
    public void setMutability(final Mutability mutability);
}
