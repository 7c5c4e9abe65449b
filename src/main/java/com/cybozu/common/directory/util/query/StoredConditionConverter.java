/*
 * Converts directory search conditions between a user-entered query expression and a stored JSON
 * form, in both directions. convertExpressionToStored parses the text with GaiaQuery and walks the
 * condition tree recursively. It checks each key/operator pair against validOperators and cuts
 * date values down to their date part. It then replaces user, organization, group and title codes
 * with numeric ids looked up through container components. convertStoredToExpression parses the
 * JSON, turns ids back into codes, script-escapes every value and renders the tree as text; both
 * directions rewrite the parsed nodes in place before serializing them.
 */
package com.cybozu.common.directory.util.query;

import com.cybozu.common.db.context.S2Util;
import com.cybozu.common.directory.EntityType;
import com.cybozu.common.directory.Removed;
import com.cybozu.common.directory.Valid;
import com.cybozu.common.directory.entity.IGroup;
import com.cybozu.common.directory.entity.IOrganization;
import com.cybozu.common.directory.entity.ITitle;
import com.cybozu.common.directory.entity.IUser;
import com.cybozu.common.directory.exception.CannotReverseToExpressionException;
import com.cybozu.common.directory.exception.IllegalGroupTypeQueryException;
import com.cybozu.common.directory.exception.IllegalKeyOperatorPairException;
import com.cybozu.common.directory.exception.InvalidQueryParameterException;
import com.cybozu.common.directory.exception.NonExistentEntityCodeException;
import com.cybozu.common.directory.logic.IGroupLogic;
import com.cybozu.common.directory.logic.IOrganizationLogic;
import com.cybozu.common.directory.logic.ITitleLogic;
import com.cybozu.common.directory.logic.IUserLogic;
import com.cybozu.common.directory.service.IDirectoryService;
import com.cybozu.gaia.query.GaiaQuery;
import com.cybozu.gaia.query.exception.TokenException;
import com.cybozu.gaia.query.node.ComparisonNode;
import com.cybozu.gaia.query.node.ComparisonOperator;
import com.cybozu.gaia.query.node.InNode;
import com.cybozu.gaia.query.node.InOperator;
import com.cybozu.gaia.query.node.LogicalNode;
import com.cybozu.gaia.query.node.Queries;
import com.cybozu.gaia.query.node.Query;
import com.cybozu.gaia.query.node.QueryElement;
import com.cybozu.gaia.query.node.QueryNode;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;

import java.util.List;

import net.arnx.jsonic.JSON;

import org.antlr.runtime.RecognitionException;
import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;

public class StoredConditionConverter {
	private static final String USER = "user";
	private static final String ORGANIZATION = "organization";
	private static final String GROUP = "group";
	private static final String TITLE = "title";
	private static final String EMPLOYEENUMBER = "employeeNumber";
	private static final String EMPLOYEETYPE = "employeeType";
	private static final String OFFICE = "office";
	private static final String BIRTHDATE = "birthDate";
	private static final String JOINDATE = "joinDate";

	/**
	 * Fetches the directory service from the container on every call instead of holding it in a
	 * field; only the forward title lookup uses it.
	 */
	private static IDirectoryService getService() {
		return S2Util.getComponent(IDirectoryService.class);
	}
	/**
	 * Keys whose values are entity codes that must be swapped for numeric ids; every other
	 * accepted key keeps its string value.
	 */
	private static final List<String> convertCandidateKeys =
			Lists.newArrayList(USER, ORGANIZATION, GROUP, TITLE);
	/**
	 * Allowed operator strings per key, compared by their toString form; its key set is also the
	 * full list of keys the forward conversion accepts.
	 */
	private static final ArrayListMultimap<String, String> validOperators = ArrayListMultimap.create();
	static {
		validOperators.put(USER, InOperator.IN.toString());
		validOperators.put(USER, InOperator.NOT_IN.toString());
		validOperators.put(USER, ComparisonOperator.EQ.toString());
		validOperators.put(USER, ComparisonOperator.NE.toString());

		validOperators.put(TITLE, InOperator.IN.toString());
		validOperators.put(TITLE, InOperator.NOT_IN.toString());
		validOperators.put(TITLE, ComparisonOperator.EQ.toString());
		validOperators.put(TITLE, ComparisonOperator.NE.toString());

		// Organization alone among the code keys also allows LE and LT.
		validOperators.put(ORGANIZATION, ComparisonOperator.EQ.toString());
		validOperators.put(ORGANIZATION, ComparisonOperator.NE.toString());
		validOperators.put(ORGANIZATION, ComparisonOperator.LE.toString());
		validOperators.put(ORGANIZATION, ComparisonOperator.LT.toString());
		validOperators.put(ORGANIZATION, InOperator.IN.toString());
		validOperators.put(ORGANIZATION, InOperator.NOT_IN.toString());

		validOperators.put(GROUP, ComparisonOperator.EQ.toString());
		validOperators.put(GROUP, ComparisonOperator.NE.toString());
		validOperators.put(GROUP, InOperator.IN.toString());
		validOperators.put(GROUP, InOperator.NOT_IN.toString());

		validOperators.put(EMPLOYEENUMBER, ComparisonOperator.EQ.toString());
		validOperators.put(EMPLOYEENUMBER, ComparisonOperator.NE.toString());
		validOperators.put(EMPLOYEENUMBER, InOperator.IN.toString());
		validOperators.put(EMPLOYEENUMBER, InOperator.NOT_IN.toString());

		validOperators.put(EMPLOYEETYPE, ComparisonOperator.EQ.toString());
		validOperators.put(EMPLOYEETYPE, ComparisonOperator.NE.toString());
		validOperators.put(EMPLOYEETYPE, InOperator.IN.toString());
		validOperators.put(EMPLOYEETYPE, InOperator.NOT_IN.toString());

		validOperators.put(OFFICE, ComparisonOperator.EQ.toString());
		validOperators.put(OFFICE, ComparisonOperator.NE.toString());
		validOperators.put(OFFICE, InOperator.IN.toString());
		validOperators.put(OFFICE, InOperator.NOT_IN.toString());

		// Date keys allow ordering comparisons and EQ, but not NE, IN or NOT_IN.
		validOperators.put(BIRTHDATE, ComparisonOperator.EQ.toString());
		validOperators.put(BIRTHDATE, ComparisonOperator.LE.toString());
		validOperators.put(BIRTHDATE, ComparisonOperator.LT.toString());
		validOperators.put(BIRTHDATE, ComparisonOperator.GE.toString());
		validOperators.put(BIRTHDATE, ComparisonOperator.GT.toString());

		validOperators.put(JOINDATE, ComparisonOperator.EQ.toString());
		validOperators.put(JOINDATE, ComparisonOperator.LE.toString());
		validOperators.put(JOINDATE, ComparisonOperator.LT.toString());
		validOperators.put(JOINDATE, ComparisonOperator.GE.toString());
		validOperators.put(JOINDATE, ComparisonOperator.GT.toString());
	}

	/**
	 * Null or whitespace-only input returns null; parse failures surface as unchecked
	 * IllegalArgumentException, while operator, value and entity problems surface as the declared
	 * checked exceptions.
	 */
	public static String convertExpressionToStored(String expression)
			throws InvalidQueryParameterException, IllegalGroupTypeQueryException,
			NonExistentEntityCodeException, IllegalKeyOperatorPairException {

		try {
			if (StringUtils.isBlank(expression)) {
				return null;
			}
			Query query;
			query = GaiaQuery.evaluate(expression);
			QueryNode queryNode = query.getCondition();

			convertToStoredFormat(queryNode);

			// Only the converted condition node is passed on; the other three constructor
			// arguments are null.
			return GaiaQuery.toJson(new Query(queryNode, null, null, null));

		} catch (TokenException | RecognitionException e) {
			throw new IllegalArgumentException(e);
		}

	}

	private static void convertToStoredFormat(QueryNode queryNode)
			throws InvalidQueryParameterException, IllegalGroupTypeQueryException,
			NonExistentEntityCodeException, IllegalKeyOperatorPairException {
		// Node types other than logical, comparison and in are left untouched here, whereas the
		// reverse dispatch throws for them.
		switch (queryNode.getType()) {
			case LOGICAL:
				convertToStoredFormat((LogicalNode)queryNode);
				break;
			case COMPARISON:
				convertToStoredFormat((ComparisonNode)queryNode);
				break;
			case IN:
				convertToStoredFormat((InNode)queryNode);
				break;
			default:
				// 対応しない。
				break;
		}
	}

	/**
	 * Recursing into every child means nested and/or groups of any depth are validated and
	 * converted.
	 */
	private static void convertToStoredFormat(LogicalNode logicalNode)
			throws InvalidQueryParameterException, IllegalGroupTypeQueryException,
			NonExistentEntityCodeException, IllegalKeyOperatorPairException {
		for (QueryNode child : logicalNode.getChildren()) {
			convertToStoredFormat(child);
		}
	}

	private static void convertToStoredFormat(ComparisonNode comparisonNode)
			throws InvalidQueryParameterException, IllegalGroupTypeQueryException,
			NonExistentEntityCodeException, IllegalKeyOperatorPairException {
		// The operator is checked before the value, so an illegal pair fails without any entity
		// lookup.
		validateOperator(comparisonNode.getKey(), comparisonNode.getOp().toString());
		QueryElement value = evaluateQueryElement(
				comparisonNode.getKey(), comparisonNode.getValue());
		comparisonNode.setValue(value);
	}

	private static void convertToStoredFormat(InNode inNode)
			throws InvalidQueryParameterException, IllegalGroupTypeQueryException,
			NonExistentEntityCodeException, IllegalKeyOperatorPairException {
		validateOperator(inNode.getKey(), inNode.getOp().toString());
		// A new list is built because conversion can return a different element, a number in place
		// of a code string.
		List<QueryElement> values = Lists.newArrayList();
		for (QueryElement qe : inNode.getValues()) {
			values.add(evaluateQueryElement(inNode.getKey(), qe));
		}
		inNode.setValues(values);
	}

	private static QueryElement evaluateQueryElement(String key,
			QueryElement queryElement)
					throws InvalidQueryParameterException, IllegalGroupTypeQueryException,
					NonExistentEntityCodeException {

		// Only string literals are accepted, for any key; a number or other element type is
		// rejected before the key is looked at.
		if (queryElement.getType() != QueryElement.ElementType.STRING) {
			throw new InvalidQueryParameterException(key, queryElement);
		}
		queryElement.decodeString();
		// A date value is first checked by DateTime and then cut at the first "T", keeping only
		// the date part; an unparsable value gives null and is rejected as an invalid parameter.
		if (JOINDATE.equals(key) || BIRTHDATE.equals(key)) {
			String dateValue = evaluateDate(queryElement.getValue());
			if (StringUtils.isEmpty(dateValue)) {
				throw new InvalidQueryParameterException(key, queryElement);
			}
			queryElement.setValue(dateValue);
		}
		// Date keys are not code keys, so a date element is returned by the next check after its
		// trim.
		if (convertCandidateKeys.contains(key)) {
			return convertElementCodeToId(key, queryElement);
		}
		// Keys with operators but no conversion, such as employeeNumber or office, keep the
		// decoded string as is.
		if (validOperators.keySet().contains(key)) {
			return queryElement;
		}
		throw new InvalidQueryParameterException(key, queryElement);
	}

	/**
	 * The DateTime object is built only to test parsability and then discarded; the original text
	 * is returned. A string with no "T" comes back whole, because substringBefore returns the full
	 * input when the separator is absent.
	 */
	private static String evaluateDate(String dateString) {
		try {
			new DateTime(dateString);
		} catch (IllegalArgumentException e) {
			return null;
		}
		return StringUtils.substringBefore(dateString, "T");
	}

	/**
	 * Callers pass only keys from convertCandidateKeys, so the final else branch is not reached
	 * from this class.
	 */
	private static QueryElement convertElementCodeToId(String key,
			QueryElement qe)
					throws IllegalGroupTypeQueryException, NonExistentEntityCodeException {
		String code = qe.getValue();
		if (key.equals(USER)) {
			return convertUserQueryElement(code);
		} else if (key.equals(ORGANIZATION)) {
			return convertOrgQueryElement(code);
		} else if (key.equals(GROUP)) {
			return convertGroupQueryElement(code);
		} else if (key.equals(TITLE)) {
			return convertTitleQueryElement(code);
		} else {
			throw new AssertionError("Never reach.");
		}
	}

	private static QueryElement convertUserQueryElement(String code)
			throws NonExistentEntityCodeException {
		IUserLogic userLogic = S2Util.getComponent(IUserLogic.class);
		// Looks the user up with the same Valid.IGNORE and Removed.IGNORE flags that convertValue
		// uses for the reverse lookup by id.
		IUser user = userLogic.getByCode(null, code, Valid.IGNORE, Removed.IGNORE);
		if (user == null) {
			throw new NonExistentEntityCodeException(code, EntityType.USER);
		}
		// The id's text is wrapped as a number element; convertValue later reads it back with
		// Long.parseLong.
		return Queries.number(user.getId().toString());
	}

	private static QueryElement convertOrgQueryElement(String code)
			throws NonExistentEntityCodeException {
		IOrganizationLogic orgLogic =
				S2Util.getComponent(IOrganizationLogic.class);
		IOrganization org = orgLogic.getByCode(code);
		if (org == null) {
			throw new NonExistentEntityCodeException(code,
					EntityType.ORGANIZATION);
		}
		return Queries.number(org.getId().toString());
	}

	private static QueryElement convertGroupQueryElement(String code)
			throws IllegalGroupTypeQueryException, NonExistentEntityCodeException {
		IGroupLogic groupLogic = S2Util.getComponent(IGroupLogic.class);
		IGroup group = groupLogic.getByCode(code);
		if (group == null) {
			throw new NonExistentEntityCodeException(code, EntityType.GROUP);
		}
		// A group whose isType() is true is refused with IllegalGroupTypeQueryException even
		// though its code exists.
		if (group.isType()) {
			throw new IllegalGroupTypeQueryException(code);
		}
		return Queries.number(group.getId().toString());
	}

	private static QueryElement convertTitleQueryElement(String code)
			throws NonExistentEntityCodeException {
		// Titles are found by code through IDirectoryService, while the reverse lookup by id goes
		// through ITitleLogic.
		ITitle title = getService().getTitleByCode(code);
		if (title == null) {
			throw new NonExistentEntityCodeException(code, EntityType.TITLE);
		}
		return Queries.number(title.getId().toString());
	}

	private static void validateOperator(String key, String op)
			throws IllegalKeyOperatorPairException {
		// ArrayListMultimap.get returns an empty list for an absent key, so an unknown key fails
		// here as an illegal key/operator pair rather than with a null pointer.
		List<String> availableOperators = validOperators.get(key);
		if (!availableOperators.contains(op)) {
			throw new IllegalKeyOperatorPairException(key, op);
		}
	}

	/**
	 * Blank input returns null; any RuntimeException from JSON parsing, id parsing or entity
	 * lookup is wrapped in CannotReverseToExpressionException.
	 */
	public static String convertStoredToExpression(String storedJson)
			throws CannotReverseToExpressionException {
		if (StringUtils.isBlank(storedJson)) {
			return null;
		}
		try {
			QueryNode queryNode = GaiaQuery.fromJson(storedJson).getCondition();
			convertStoredToInput(queryNode);
			return queryNode.toString();
		} catch (RuntimeException e) {
			throw new CannotReverseToExpressionException(e);
		}
	}

	private static void convertStoredToInput(QueryNode queryNode) {
		switch (queryNode.getType()) {
			case LOGICAL:
				convertStoredToInput((LogicalNode)queryNode);
				break;
			case COMPARISON:
				convertStoredToInput((ComparisonNode)queryNode);
				break;
			case IN:
				convertStoredToInput((InNode)queryNode);
				break;
			default:
				// AssertionError is an Error, not a RuntimeException, so the catch in
				// convertStoredToExpression does not wrap it and it propagates unchanged.
				throw new AssertionError();
		}
	}

	private static void convertStoredToInput(LogicalNode logicalNode) {
		for (QueryNode child : logicalNode.getChildren()) {
			convertStoredToInput(child);
		}
	}

	private static void convertStoredToInput(ComparisonNode comparisonNode) {
		QueryElement value = convertValue(
				comparisonNode.getKey(), comparisonNode.getValue());
		comparisonNode.setValue(value);
	}

	/**
	 * Builds a fresh list because code keys get new string elements in place of the stored number
	 * elements.
	 */
	private static void convertStoredToInput(InNode inNode) {
		List<QueryElement> values = Lists.newArrayList();
		for (QueryElement qe : inNode.getValues()) {
			values.add(convertValue(inNode.getKey(), qe));
		}
		inNode.setValues(values);
	}

	/**
	 * For the four code keys the stored value is parsed as a long id and replaced by a string
	 * element holding that entity's code. If a lookup returns null, the getCode call throws
	 * NullPointerException, which the caller wraps. Other keys keep their element.
	 */
	private static QueryElement convertValue(String key, QueryElement qe) {
		QueryElement result = qe;
		if (key.equals(USER)) {
			IUserLogic userLogic = S2Util.getComponent(IUserLogic.class);
			IUser user = userLogic.getById(
					null, Long.parseLong(qe.getValue()), Valid.IGNORE, Removed.IGNORE);
			result = Queries.string(user.getCode());
		} else if (key.equals(ORGANIZATION)) {
			IOrganizationLogic orgLogic =
					S2Util.getComponent(IOrganizationLogic.class);
			IOrganization org = orgLogic.getById(
					Long.parseLong(qe.getValue()));
			result = Queries.string(org.getCode());
		} else if (key.equals(GROUP)) {
			IGroupLogic groupLogic = S2Util.getComponent(IGroupLogic.class);
			IGroup group = groupLogic.getById(
					Long.parseLong(qe.getValue()));
			result = Queries.string(group.getCode());
		} else if (key.equals(TITLE)) {
			ITitleLogic titleLogic = S2Util.getComponent(ITitleLogic.class);
			ITitle title = titleLogic.getById(Long.parseLong(qe.getValue()));
			result = Queries.string(title.getCode());
		}
		// Every value is escaped, converted or not, before the tree is rendered back to text.
		return escapeJS(result);
	}

	private static QueryElement escapeJS(QueryElement qe) {
		String escapedValue = JSON.escapeScript(qe.getValue());

		// JSON.escapeScriptは両端をクォートで囲ってくれるのでクォートをはずす
		escapedValue = StringUtils.substring(escapedValue, 1,
				escapedValue.length() - 1);
		// The same element is changed and returned, so the node ends up holding the escaped text
		// without the outer quotes.
		qe.setValue(escapedValue);
		return qe;
	}

}
