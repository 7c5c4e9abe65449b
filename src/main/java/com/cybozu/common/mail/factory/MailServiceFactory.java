/*
 * Static access point that fetches the IMailService component from the container through S2Util;
 * the private constructor prevents instantiation.
 */
package com.cybozu.common.mail.factory;

import com.cybozu.common.db.context.S2Util;
import com.cybozu.common.mail.IMailService;

/**
 * <p>
 * このファクトリは{@link IMailService}のインスタンスを提供する
 * </p>
 * 
 */
public class MailServiceFactory {
	/**
	 * 本クラスはユーティリティクラスのため、プライベートのコンストラクタを持ちインスタンス化を出来なくしてある。
	 */
	private MailServiceFactory() {
	}

	/**
	 * @return {@link IMailService}のインスタンスを提供する
	 */
	public static IMailService getService() {
		// Each call asks the container again; nothing is cached here.
		return S2Util.getComponent(IMailService.class);
	}
}
