package com.cybozu.common.notification.push;

import com.cybozu.common.core.PropertiesUtil;
import com.cybozu.common.notification.dto.GCMContent;
import com.google.common.annotations.VisibleForTesting;

import java.io.File;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;

import net.arnx.jsonic.JSON;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Apple Push Notification Service, Google Cloud Messaging を使う上で必要な要素を
 * 外部設定ファイルから読み込むクラスです.
 */
public class PushNotificationUtil {
	private static final Logger log = LoggerFactory.getLogger(PushNotificationUtil.class);

	private static final String PUSH_DIR_KEY = "common.notification.push.dir";
	private static final String DEFAULT_PUSH_DIR = "/usr/local/cydec/push/";
	/**
	 * Read once at class load; override it with -Dcommon.notification.push.dir.
	 */
	private static final String PUSH_DIR = System.getProperty(PUSH_DIR_KEY, DEFAULT_PUSH_DIR);
	private static final String PUSH_PROP_NAME = "push.properties";

	private static final Properties PROPERTIES = new Properties();

	static {
		// Loads push.properties when the class initializes, so every getter below sees that file.
		load(PUSH_DIR);
	}

	private PushNotificationUtil() {
		throw new AssertionError();
	}

	@VisibleForTesting
	static void load(String pushDir) {
		// Clears first so that reloading from another directory leaves no keys from an earlier
		// load.
		PROPERTIES.clear();
		File props = new File(pushDir, PUSH_PROP_NAME);
		PROPERTIES.putAll(PropertiesUtil.load(props));
		log.debug("loaded " + props.getAbsolutePath());
	}

	/**
	 * GCM のAPI キーを取得するメソッドです.
	 *
	 * @return Google のクラウドから発行されたコア API キー
	 */
	public static String getAPIKeyForGCM() {
		return PROPERTIES.getProperty("common.notification.gcm.api.key");
	}

	public static boolean isAPNSDevelopMode(String mobileAppName) {
		// The key is suffixed with the app name; a missing key means production.
		return BooleanUtils.toBoolean(PROPERTIES.getProperty("common.notification.apns.develop." + mobileAppName));
	}

	/**
	 * 証明書の絶対パスを取得するメソッドです.
	 *
	 * @param mobileAppName 証明書を提供するアプリの名前.
	 *
	 * @return 証明書の絶対パス
	 */
	public static String getCertificatePathForAPNS(String mobileAppName) {
		return getCertificatePathForAPNS(PUSH_DIR, mobileAppName);
	}

	@VisibleForTesting
	static String getCertificatePathForAPNS(String pushDir, String mobileAppName) {
		// The certificate file is named "<mobileAppName>.cert" inside the push directory.
		File cert = new File(pushDir, mobileAppName + ".cert");
		// Throws IllegalArgumentException with the absolute path as its message when the file is
		// absent.
		Validate.isTrue(cert.exists(), cert.getAbsolutePath());
		return cert.getAbsolutePath();
	}

	/**
	 * 証明書のパスワードを取得するメソッドです.
	 *
	 * @param mobileAppName 証明書を提供するアプリの名前.
	 *
	 * @return 証明書のパスワード
	 */
	public static String getCertPasswordForAPNS(String mobileAppName) {
		// Returns null when no password is configured for this app.
		return PROPERTIES.getProperty("common.notification.apns.password." + mobileAppName);
	}

	/**
	 * JSON の文字列に含まれるプレースホルダーを, 指定された引数の抜き出し対象で置き換えるメソッドです.
	 * <p>
	 * JSON にのみ部分的に対応しており, JSONICにデコードさせられない場合、正しく動作しない可能性があります.
	 * </p>
	 * プレースホルダは “%%” に囲われた名前です.
	 * 例: json 引数に "{id:1, name:’%%userName%%'}" を指定し,
	 *  placeholder 引数として [userName:'Taro'] を指定すると, 戻りの値は "{id:1, name:'Taro'}" になります.
	 * @param json プレースホルダを含む JSON 文字列.
	 * @param placeholder プレースホルダと実際の値を表す Map.
	 * @return プレースホルダを実際の値に置換した JSON 文字列
	 */
	public static String replaceJson(String json, Map<String, Object> placeholder) {
		Validate.notNull(json);
		Validate.notNull(placeholder);

		// Keys are replaced one at a time in map iteration order; a value containing another
		// placeholder may be replaced again.
		for (String name : placeholder.keySet()) {
			Object value = placeholder.get(name);
			// The value is escaped for a JSON string literal, and quoteReplacement then makes "$"
			// and "\" in it literal in replaceAll.
			String replacement = Matcher.quoteReplacement(StringEscapeUtils.escapeJava(String.valueOf(value)));
			// The name is inserted unescaped, so regex metacharacters in a name act as regex
			// syntax.
			String regex = "%%" + name + "%%";
			// For numbers, booleans and null, the surrounding quotes are removed first so the JSON
			// type changes. For example, "\"%%ttl%%\"" with 100 becomes 100, and with null becomes
			// null.
			if (value instanceof Number || value instanceof Boolean || value == null) {
				json = json.replaceAll("\"" + regex + "\"", replacement);
			}
			// Strings, and unquoted occurrences of the other types, are substituted in place; for
			// example, "Hi %%name%%" with Taro becomes "Hi Taro".
			json = json.replaceAll(regex, replacement);
		}
		return json;
	}

	/**
	 * Map に含まれるプレースホルダーを, 指定された引数の抜き出し対象で置き換えて返却するメソッドです.
	 * <p>
	 * data は Map に加え, 対応した JSON の型 (String, Number, Object) のみをサポートします.
	 * また, 以下の条件で動作しない可能性があります:
	 * <ul>
	 *  <li>data で利用、placeholder で指定されたプレースホルダーが JSON の構造をはみ出ている.</li>
	 *  <li>プレースホルダーが、 data 内の文字列と区別できない.</li>
	 * </ul>
	 * </p>
	 * プレースホルダは “%%” に囲われた名前です.
	 * 例: data 引数に json:[‘{id:1, name:’%%userName%%'}’] を指定し,
	 *  placeholder 引数として [userName:'Taro'] を指定すると, 戻りの値は [json:[‘{id:1, name:'Taro'}’]] になります.
	 *
	 * @param data プレースホルダを含む data Map.
	 * @param placeholder プレースホルダと実際の値を表す Map.
	 *
	 * @return プレースホルダが実際の値に置換され, 必要に応じて実際の型に復元された Map
	 */
	public static Map<String, Object> extract(Map<String, Object> data, Map<String, Object> placeholder) {
		// Null input returns data unchanged, with no copy and no replacement.
		if (data == null || placeholder == null) {
			return data;
		}
		// Works on the JSON text, so the result is a newly decoded map rather than the input map.
		String json = PushNotificationUtil.replaceJson(JSON.encode(data), placeholder);
		return JSON.decode(json);
	}

	/**
	 * GCMContent に含まれるプレースホルダーを, 指定された引数の抜き出し対象で置き換え、返却するメソッドです。
	 * <p>
	 * プレースホルダは “%%” に囲われた文字列で、 Map の key と一致する文字列を Map の value に置換します。
	 * </p>
	 * 例:
	 * content引数のdataフィールドに { "message": "%%message%%", "time_to_live": "%%ttl%%" } があり、
	 * placeholderに Map:{ "message": "Hello, World!", "ttl": 100 } を指定すると、
	 * 戻り値は { "message": "Hello, World!", "time_to_live": 100 } になります。
	 *
	 * <p>
	 * GCMContent に含まれる文字列以外のフィールドに PlaceHolder は解析されません。
	 * また、 data フィールドは GCMContent 以下のクラスの型を継承した情報を失う可能性があることに注意してください。
	 * サポートする型は GCMContent のフィールドのみで、 String 以外のプリミティブ型、プリミティブのラッパー型は
	 * 全て、無視されます。
	 * </p>
	 *
	 * @param data プレースホルダが含まれる content 値。
	 * @param placeholder プレースホルダと実際の値を表す Map 。
	 *
	 * @return プレースホルダが実際の値に置換された GCMContent
	 */
	public static GCMContent extract(GCMContent data, Map<String, Object> placeholder) {
		if (data == null || placeholder == null) {
			return data;
		}
		// Round-trips through JSON, so only the properties JSONIC can encode and decode survive.
		String json = PushNotificationUtil.replaceJson(JSON.encode(data), placeholder);
		return JSON.decode(json, GCMContent.class);
	}
}
