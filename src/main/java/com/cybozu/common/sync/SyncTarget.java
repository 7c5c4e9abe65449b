/*
 * Lists the sync targets; each constant supplies an availability check from SyncUtil, the
 * strategies that build the XML for its script, and the property key naming that script.
 * getScriptPath looks the key up in the current context's properties, so it needs a context on the
 * calling thread, and it throws CBRuntimeException when the value is missing or blank. getName
 * returns the constant name, which SyncScriptRunner puts into its log prefix.
 */
package com.cybozu.common.sync;

import com.cybozu.common.db.context.Contexts;
import com.cybozu.common.exception.CBRuntimeException;
import com.cybozu.common.sync.generate.SyncDataContext;
import com.cybozu.common.sync.generate.strategy.CompanyDataStrategy;
import com.cybozu.common.sync.generate.strategy.CustomItemsStrategy;
import com.cybozu.common.sync.generate.strategy.GURelationStrategy;
import com.cybozu.common.sync.generate.strategy.GaroonUserDataStrategy;
import com.cybozu.common.sync.generate.strategy.GroupDataStrategy;
import com.cybozu.common.sync.generate.strategy.GroupOrderStrategy;
import com.cybozu.common.sync.generate.strategy.MailwiseUserDataStrategy;
import com.cybozu.common.sync.generate.strategy.OfficeGURelationStrategy;
import com.cybozu.common.sync.generate.strategy.OfficeUserDataStrategy;
import com.cybozu.common.sync.generate.strategy.OrganizationDataStrategy;
import com.cybozu.common.sync.generate.strategy.OrganizationOrderStrategy;
import com.cybozu.common.sync.generate.strategy.SystemConfigDataStrategy;
import com.cybozu.common.sync.generate.strategy.UGRelationStrategy;
import com.cybozu.common.sync.generate.strategy.UORelationStrategy;
import com.cybozu.common.sync.util.SyncUtil;

import java.sql.SQLException;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

/**
 * Sync 対象の製品を定義し、それに対応したの処理の割り当てを行う Enum です。
 *
 */
public enum SyncTarget implements ISyncTarget {
	/**
	 * Builds a new context on each call with ten strategies, including custom items, groups and
	 * group order, which the other two targets do not add.
	 */
	GAROON {
		@Override
		public boolean isAvailable() throws SQLException {
			// Any SQLException from the check reaches the caller unchanged.
			return SyncUtil.getGaroonAvailability();
		}

		@Override
		public SyncDataContext getSyncDataContext() {
			SyncDataContext context = new SyncDataContext();
			context.add(new CustomItemsStrategy());
			context.add(new GaroonUserDataStrategy());
			context.add(new OrganizationDataStrategy());
			context.add(new GroupDataStrategy());
			context.add(new UORelationStrategy());
			context.add(new UGRelationStrategy());
			context.add(new GURelationStrategy());
			context.add(new SystemConfigDataStrategy());
			context.add(new OrganizationOrderStrategy());
			context.add(new GroupOrderStrategy());
			return context;
		}

		@Override
		protected String getScriptPathKey() {
			return GAROON_SCRIPT_PATH_KEY;
		}
	},
	/**
	 * Seven strategies, using company and office-level user and group-relation data in place of
	 * the group-based ones GAROON adds.
	 */
	VARAHA {
		@Override
		public boolean isAvailable() throws SQLException {
			return SyncUtil.getVarahaAvailability();
		}

		@Override
		public SyncDataContext getSyncDataContext() {
			SyncDataContext context = new SyncDataContext();
			context.add(new CompanyDataStrategy());
			context.add(new OfficeUserDataStrategy());
			context.add(new SystemConfigDataStrategy());
			context.add(new OfficeGURelationStrategy());
			context.add(new OrganizationDataStrategy());
			context.add(new UORelationStrategy());
			context.add(new OrganizationOrderStrategy());
			return context;
		}

		@Override
		protected String getScriptPathKey() {
			return VARAHA_SCRIPT_PATH_KEY;
		}
	},
	/**
	 * Same seven strategies in the same order as VARAHA, except that MailwiseUserDataStrategy
	 * takes the place of OfficeUserDataStrategy.
	 */
	MAILWISE {
		@Override
		public boolean isAvailable() throws SQLException {
			return SyncUtil.getMailwiseAvailability();
		}

		@Override
		public SyncDataContext getSyncDataContext() {
			SyncDataContext context = new SyncDataContext();
			context.add(new CompanyDataStrategy());
			context.add(new MailwiseUserDataStrategy());
			context.add(new SystemConfigDataStrategy());
			context.add(new OfficeGURelationStrategy());
			context.add(new OrganizationDataStrategy());
			context.add(new UORelationStrategy());
			context.add(new OrganizationOrderStrategy());
			return context;
		}

		@Override
		protected String getScriptPathKey() {
			return MAILWISE_SCRIPT_PATH_KEY;
		}
	};

	/**
	 * Keys into the current context's Properties; the value found is run as the script command.
	 */
	final static String GAROON_SCRIPT_PATH_KEY = "com.cybozu.common.directory.sync.script.garoon";
	final static String VARAHA_SCRIPT_PATH_KEY = "com.cybozu.common.directory.sync.script.varaha";
	final static String MAILWISE_SCRIPT_PATH_KEY = "com.cybozu.common.directory.sync.script.mailwise";

	/**
	 * Package-private here; each constant's body overrides it as protected, which widens access.
	 */
	abstract String getScriptPathKey();

	@Override
	public String getScriptPath() {
		String scriptPathKey = getScriptPathKey();// 抽象メソッドから enum 独自の定数を取得
		Properties props = Contexts.currentContext().getProperties();
		final String scriptAbsPath = props.getProperty(scriptPathKey);
		// isBlank rejects null, empty and whitespace-only values; a value of "  " for MAILWISE
		// throws with "...of MAILWISE".
		if (StringUtils.isBlank(scriptAbsPath)) {
			String targetName = name();
			throw new CBRuntimeException("[DirectorySync]Cannot found sync script of " + targetName);
		}
		return scriptAbsPath;
	}

	@Override
	public String getName() {
		// Equal to name(), so the runner logs under a prefix such as "[DirectorySync:GAROON]".
		return name();
	}
}
