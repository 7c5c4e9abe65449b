package com.cybozu.common.directory.util.query.condition;

import com.cybozu.common.directory.util.query.WhereCondition;

import java.util.List;

import org.apache.commons.lang.Validate;

/**
 * SQLの Where 句の条件を組み立てるビルダ。<br>
 * DSLのように使える
 */
public class Conditions {

    /**
     * プライベートコンストラクタ.
     */
    private Conditions() {
        // util
    }

    /**
     * NULL を判定する条件を構築します。
     * @param propertyName プロパティ名
     * @return 条件
     */
    public static WhereCondition isNull(String propertyName) {
        return new NullExpression(propertyName);
    }

    /**
     * NOT NULL を判定する条件を構築します。
     * @param propertyName プロパティ名
     * @return 条件
     */
    public static WhereCondition notNull(String propertyName) {
        return new NullExpression(propertyName, true);
    }

    /**
     * eq条件を構築します。
     * @param propertyName プロパティ名
     * @param value 値
     * @return 条件
     */
    public static WhereCondition eq(String propertyName, Object value) {
        // A null value would bind as "= NULL", which never matches; isNull or notNull must be used
        // instead.
        Validate.notNull(value);
        // Passing the relation key lets "organization", "title" and "group" become subqueries; for
        // other names find returns null and a plain comparison is built.
        return new BinaryExpression(propertyName, value, BinaryOperator.EQ, RelationKey.find(propertyName));
    }

    /**
     * ne条件を構築します。
     * @param propertyName プロパティ名
     * @param value 値
     * @return 条件
     */
    public static WhereCondition ne(String propertyName, Object value) {
        Validate.notNull(value);
        return new BinaryExpression(propertyName, value, BinaryOperator.NE, RelationKey.find(propertyName));
    }

    /**
     * lt条件を構築します。
     * @param propertyName プロパティ名
     * @param value 値
     * @return 条件
     */
    public static WhereCondition lt(String propertyName, Object value) {
        Validate.notNull(value);
        // With a relation key set, LT and LE throw AssertionError when the fragment is appended,
        // because only EQ and NE have a subquery form.
        return new BinaryExpression(propertyName, value, BinaryOperator.LT, RelationKey.find(propertyName));
    }

    /**
     * le条件を構築します。
     * @param propertyName プロパティ名
     * @param value 値
     * @return 条件
     */
    public static WhereCondition le(String propertyName, Object value) {
        Validate.notNull(value);
        return new BinaryExpression(propertyName, value, BinaryOperator.LE, RelationKey.find(propertyName));
    }

    /**
     * gt条件を構築します。
     * @param propertyName プロパティ名
     * @param value 値
     * @return 条件
     */
    public static WhereCondition gt(String propertyName, Object value) {
        Validate.notNull(value);
        // No relation key is looked up here, so gt, ge, like and notLike always compare the column
        // directly, even for relation property names.
        return new BinaryExpression(propertyName, value, BinaryOperator.GT);
    }

    /**
     * ge条件を構築します。
     * @param propertyName プロパティ名
     * @param value 値
     * @return 条件
     */
    public static WhereCondition ge(String propertyName, Object value) {
        Validate.notNull(value);
        return new BinaryExpression(propertyName, value, BinaryOperator.GE);
    }

    /**
     * like条件を構築します。
     * @param propertyName プロパティ名
     * @param value 値
     * @return 条件
     */
    public static WhereCondition like(String propertyName, Object value) {
        Validate.notNull(value);
        return new BinaryExpression(propertyName, value, BinaryOperator.LIKE);
    }

    /**
     * not like条件を構築します。
     * @param propertyName プロパティ名
     * @param value 値
     * @return 条件
     */
    public static WhereCondition notLike(String propertyName, Object value) {
        Validate.notNull(value);
        return new BinaryExpression(propertyName, value, BinaryOperator.NOT_LIKE);
    }

    /**
     * in条件を構築します。
     * @param propertyName プロパティ名
     * @param values 値
     * @return 条件
     */
    public static WhereCondition in(String propertyName, Object[] values) {
        // An empty array would produce "IN ()", which is invalid SQL, so it is rejected up front.
        Validate.notEmpty(values);
        return new InExpression(propertyName, values, false, RelationKey.find(propertyName));
    }

    /**
     * notIn条件を構築します。
     * @param propertyName プロパティ名
     * @param values 値
     * @return 条件
     */
    public static WhereCondition notIn(String propertyName, Object[] values) {
        Validate.notEmpty(values);
        return new InExpression(propertyName, values, true, RelationKey.find(propertyName));
    }

    /**
     * conjuction(AND)条件を構築します。
     * @param lhs 条件
     * @param rhs 条件
     * @return 条件
     */
    public static WhereCondition and(WhereCondition lhs, WhereCondition rhs) {
        // Both operands are required; a null operand would only fail later, when the fragment is
        // appended.
        Validate.notNull(lhs);
        Validate.notNull(rhs);
        return new LogicalExpression(LogicalOperator.AND, lhs, rhs);
    }

    /**
     * disjunction(OR)条件を構築します。
     * @param lhs 条件
     * @param rhs 条件
     * @return 条件
     */
    public static WhereCondition or(WhereCondition lhs, WhereCondition rhs) {
        Validate.notNull(lhs);
        Validate.notNull(rhs);
        return new LogicalExpression(LogicalOperator.OR, lhs, rhs);
    }

    /**
     * conjuction(AND)条件を構築します。
     * @param conditions 条件
     * @return 条件
     */
    public static WhereCondition conjunction(List<WhereCondition> conditions) {
        Validate.notEmpty(conditions);
        // The list is copied into a fresh array, so later changes to the list do not affect the
        // condition. A single element is still wrapped in parentheses.
        return new LogicalExpression(LogicalOperator.AND, conditions.toArray(new WhereCondition[conditions.size()]));
    }

    /**
     * disjunction(OR)条件を構築します。
     * @param conditions 条件
     * @return 条件
     */
    public static WhereCondition disjunction(List<WhereCondition> conditions) {
        Validate.notEmpty(conditions);
        return new LogicalExpression(LogicalOperator.OR, conditions.toArray(new WhereCondition[conditions.size()]));
    }

}
