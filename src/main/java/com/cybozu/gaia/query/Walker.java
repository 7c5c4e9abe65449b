/*
 * Walks an ANTLR tree node stream holding a parsed query and builds a Query model from it through
 * the Queries factory methods. run reads up to four sections in a fixed order, choosing each by
 * one token of lookahead: an optional filter expression, an optional ORDER BY list, an optional
 * LIMIT and an optional OFFSET. The filter goes to query, which recurses into itself for NEST,
 * NOT, AND and OR subtrees and calls value and values for the operands of comparison and IN nodes;
 * value recurses again for FUNCTION subtrees. Every rule uses the inherited input stream and
 * RecognizerSharedState, pushing a follow set before each sub-rule call and popping it afterwards.
 * Any RecognitionException goes straight back to the caller with no recovery.
 */
package com.cybozu.gaia.query;

import com.cybozu.gaia.query.node.ComparisonOperator;
import com.cybozu.gaia.query.node.InOperator;
import com.cybozu.gaia.query.node.LogicalOperator;
import com.cybozu.gaia.query.node.Order;
import com.cybozu.gaia.query.node.OrderOperator;
import com.cybozu.gaia.query.node.Queries;
import com.cybozu.gaia.query.node.Query;
import com.cybozu.gaia.query.node.QueryElement;
import com.cybozu.gaia.query.node.QueryNode;

import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.BitSet;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.TreeNodeStream;
import org.antlr.runtime.tree.TreeParser;
import org.apache.commons.lang.StringUtils;

public class Walker extends TreeParser {
    /**
     * Display names indexed by token type, so tokenNames[AND] is "AND" and tokenNames[2] is
     * "<DOWN>"; the entries must stay in step with the int constants below, because getTokenNames
     * hands this array to the ANTLR runtime for its error messages.
     */
    public static final String[] tokenNames = new String[] { "<invalid>", "<EOR>", "<DOWN>", "<UP>", "AND", "OR", "NOT", "EQ", "NE", "LT", "LE", "GT", "GE", "IN", "NOT_IN", "LIKE", "NOT_LIKE", "MINUS", "ORDER", "BY", "ASC", "DESC", "LIMIT", "OFFSET", "NEST", "FUNCTION", "IDENTIFIER", "NUMBER_LITERAL", "POSITIVE_INTEGER_LITERAL", "STRING_LITERAL", "DIGIT", "JSON_ESCAPE_SEQUENCE", "CONTROL_CHARACTER", "IDENTIFIER_PART", "SPACE", "WS", "BASIC_LATIN", "HEX_DIGIT", "'('", "')'", "','" };
    public static final int EOF = -1;
    /**
     * Token type codes shared with the tree that feeds this walker; the match calls below use the
     * raw numbers (24 for NEST, 26 for IDENTIFIER and so on), so renumbering a constant also means
     * changing those calls and the follow sets at the end of the class.
     */
    public static final int AND = 4;
    public static final int OR = 5;
    public static final int NOT = 6;
    public static final int EQ = 7;
    public static final int NE = 8;
    public static final int LT = 9;
    public static final int LE = 10;
    public static final int GT = 11;
    public static final int GE = 12;
    public static final int IN = 13;
    public static final int NOT_IN = 14;
    public static final int LIKE = 15;
    public static final int NOT_LIKE = 16;
    public static final int MINUS = 17;
    public static final int ORDER = 18;
    public static final int BY = 19;
    public static final int ASC = 20;
    public static final int DESC = 21;
    public static final int LIMIT = 22;
    public static final int OFFSET = 23;
    public static final int NEST = 24;
    public static final int FUNCTION = 25;
    public static final int IDENTIFIER = 26;
    public static final int NUMBER_LITERAL = 27;
    public static final int POSITIVE_INTEGER_LITERAL = 28;
    public static final int STRING_LITERAL = 29;
    public static final int DIGIT = 30;
    public static final int JSON_ESCAPE_SEQUENCE = 31;
    public static final int CONTROL_CHARACTER = 32;
    public static final int IDENTIFIER_PART = 33;
    public static final int SPACE = 34;
    public static final int WS = 35;
    public static final int BASIC_LATIN = 36;
    public static final int HEX_DIGIT = 37;
    /**
     * By their positions in tokenNames, types 38 to 40 are the literal tokens '(' ')' and ','.
     */
    public static final int T__38 = 38;
    public static final int T__39 = 39;
    public static final int T__40 = 40;

    /**
     * Creates a fresh RecognizerSharedState, so the follow stack and error flags belong to this
     * walker alone.
     */
    public Walker(final TreeNodeStream input) {
        this(input, new RecognizerSharedState());
    }

    /**
     * Takes an external shared state, which lets another recognizer share the same follow stack
     * and error status; the state's _fsp index is what pushFollow raises and each rule lowers
     * again after every sub-rule call.
     */
    public Walker(final TreeNodeStream input, final RecognizerSharedState state) {
        super(input, state);
    }

    /**
     * The runtime uses these names when it turns a token type into readable text for error
     * reports.
     */
    public String[] getTokenNames() { return Walker.tokenNames;
    }

    public String getGrammarFileName() { return "com/cybozu/gaia/query/Walker.g";
    }

    /**
     * Builds the complete Query from the whole stream. Every section is optional, and a section
     * that is absent stays null and reaches Queries.query as null, so an empty stream gives
     * Queries.query(null, null, null, null). Sections are recognised only in the order filter,
     * ORDER, LIMIT, OFFSET.
     */
    public final Query run() throws RecognitionException {
        Query ret = null;
        QueryNode queryNode = null;
        List<Order> orders = null;
        Integer limitValue = null;
        Long offsetValue = null;
        try {
            int alt1;
        	// LA(1) peeks at the next token without consuming it; a filter can only start with one
        	// of the operator tokens or NEST listed here, and any other token (ORDER, LIMIT or end
        	// of stream) leaves alt1 at 2, so the filter is skipped without error.
        	alt1 = 2;
        	switch (this.input.LA(1)) {
                case AND:
                case OR:
                case NOT:
                case EQ:
                case NE:
                case LT:
                case LE:
                case GT:
                case GE:
                case IN:
                case NOT_IN:
                case LIKE:
                case NOT_LIKE:
                case NEST:
                	alt1 = 1;
                    break;
            }
            switch (alt1) {
                case 1: {
                    // pushFollow records the tokens allowed after the sub-rule so the runtime can
                    // resynchronise on a mismatch; the following --_fsp pops that entry once the
                    // call returns, and the two must stay paired or later rules read the wrong
                    // follow set.
                    this.pushFollow(Walker.FOLLOW_query_in_run53);
                    queryNode = this.query();
                    --this.state._fsp;
                    break;
                }
            }
            int alt2;
			alt2 = 2;
            // The same one-token test for ORDER, and the two blocks below do the same for LIMIT
            // and OFFSET, so each clause is read at most once and only if it comes after the ones
            // before it.
            switch (this.input.LA(1)) {
                case ORDER:
                	alt2 = 1;
                    break;
            }
            switch (alt2) {
                case 1: {
                    this.pushFollow(Walker.FOLLOW_orderBy_in_run56);
                    orders = this.orderBy();
                    --this.state._fsp;
                    break;
                }
            }
            int alt3;
			alt3 = 2;
            switch (this.input.LA(1)) {
                case LIMIT:
                	alt3 = 1;
                    break;
            }
            switch (alt3) {
                case 1: {
                    this.pushFollow(Walker.FOLLOW_limit_in_run59);
                    limitValue = this.limit();
                    --this.state._fsp;
                    break;
                }
            }
            int alt4;
			alt4 = 2;
            switch (this.input.LA(1)) {
                case OFFSET:
                	alt4 = 1;
                    break;
            }
            switch (alt4) {
                case 1: {
                    this.pushFollow(Walker.FOLLOW_offset_in_run62);
                    offsetValue = this.offset();
                    --this.state._fsp;
                    break;
                }
            }
            // For example, a stream holding only LIMIT 10 reaches this line with queryNode, orders
            // and offsetValue still null and limitValue 10.
            ret = Queries.query(queryNode, orders, limitValue, offsetValue);
        }
        catch (RecognitionException e) {
            // Errors are not recovered here: the exception is rethrown unchanged and the empty
            // finally does nothing.
            throw e;
        }
        finally {
        }
        return ret;
    }

    /**
     * Reads one filter subtree rooted at an operator token and returns its node, recursing for the
     * operands of NEST, NOT, AND and OR. Unlike run, it throws NoViableAltException when the next
     * token cannot start a filter, so the first operand of AND, for instance, is required.
     */
    public final QueryNode query() throws RecognitionException {
        QueryNode ret = null;
		CommonTree op = null;
        QueryNode left = null;
        QueryNode right = null;
        QueryElement k = null;
        QueryElement v = null;
        List<QueryElement> vs = null;
        try {
			// Alternative numbers follow the order of the rule's branches, not the order of token
			// types: LT selects 8 and LE 7, GT 10 and GE 9. Each branch still matches its own
			// token, e.g. LE (type 10) picks alternative 7, which matches type 10 and builds
			// ComparisonOperator.LE.
			int alt5 = 14;
        	switch (this.input.LA(1)) {
                case NEST:
                    alt5 = 1;
                    break;
                case NOT:
                    alt5 = 2;
                    break;
                case AND:
                    alt5 = 3;
                    break;
                case OR:
                    alt5 = 4;
                    break;
                case EQ:
                    alt5 = 5;
                    break;
                case NE:
                    alt5 = 6;
                    break;
                case LT:
                    alt5 = 8;
                    break;
                case LE:
                    alt5 = 7;
                    break;
                case GT:
                    alt5 = 10;
                    break;
                case GE:
                    alt5 = 9;
                    break;
                case LIKE:
                    alt5 = 11;
                    break;
                case NOT_LIKE:
                    alt5 = 12;
                    break;
                case IN:
                    alt5 = 13;
                    break;
                case NOT_IN:
                    alt5 = 14;
                    break;
                default:
                    throw new NoViableAltException("", 5, 0, this.input);
            }
            switch (alt5) {
                case 1: {
                    // Every branch follows the same shape: match the root token, then type 2 (the
                    // DOWN marker entering its children), the children, then type 3 (the UP marker
                    // closing the subtree). A node with more or fewer children than the branch
                    // expects fails on one of these matches with a RecognitionException.
                    op = (CommonTree)this.match(this.input, 24, Walker.FOLLOW_NEST_in_query87);
                    this.match(this.input, 2, null);
                    this.pushFollow(Walker.FOLLOW_query_in_query93);
                    left = this.query();
                    --this.state._fsp;
                    this.match(this.input, 3, null);
                    // NEST has exactly one child filter, which Queries.nest wraps as given.
                    ret = Queries.nest(left);
                    break;
                }
                case 2: {
                    op = (CommonTree)this.match(this.input, 6, Walker.FOLLOW_NOT_in_query107);
                    this.match(this.input, 2, null);
                    this.pushFollow(Walker.FOLLOW_query_in_query113);
                    left = this.query();
                    --this.state._fsp;
                    this.match(this.input, 3, null);
                    // NOT is unary, so only left is read and right stays null in this branch.
                    ret = Queries.logical(LogicalOperator.NOT, left);
                    break;
                }
                case 3: {
                    // AND takes exactly two child filters, left then right; a chain of three terms
                    // must arrive as nested binary subtrees, since a third child would meet the
                    // match for UP and fail.
                    op = (CommonTree)this.match(this.input, 4, Walker.FOLLOW_AND_in_query127);
                    this.match(this.input, 2, null);
                    this.pushFollow(Walker.FOLLOW_query_in_query133);
                    left = this.query();
                    --this.state._fsp;
                    this.pushFollow(Walker.FOLLOW_query_in_query139);
                    right = this.query();
                    --this.state._fsp;
                    this.match(this.input, 3, null);
                    ret = Queries.logical(LogicalOperator.AND, left, right);
                    break;
                }
                case 4: {
                    // OR has the same two-child shape as AND.
                    op = (CommonTree)this.match(this.input, 5, Walker.FOLLOW_OR_in_query153);
                    this.match(this.input, 2, null);
                    this.pushFollow(Walker.FOLLOW_query_in_query159);
                    left = this.query();
                    --this.state._fsp;
                    this.pushFollow(Walker.FOLLOW_query_in_query165);
                    right = this.query();
                    --this.state._fsp;
                    this.match(this.input, 3, null);
                    ret = Queries.logical(LogicalOperator.OR, left, right);
                    break;
                }
                case 5: {
                    op = (CommonTree)this.match(this.input, 7, Walker.FOLLOW_EQ_in_query179);
                    this.match(this.input, 2, null);
                    this.pushFollow(Walker.FOLLOW_value_in_query185);
                    // The first operand is the compared key and any value form is accepted for it,
                    // but only its getValue() result goes to Queries.comparison, while the second
                    // operand is passed on as the whole QueryElement.
                    k = this.value();
                    --this.state._fsp;
                    this.pushFollow(Walker.FOLLOW_value_in_query191);
                    v = this.value();
                    --this.state._fsp;
                    this.match(this.input, 3, null);
                    ret = Queries.comparison(ComparisonOperator.EQ, k.getValue(), v);
                    break;
                }
                case 6: {
                    // The remaining comparison branches repeat the EQ shape with their own token
                    // and operator.
                    op = (CommonTree)this.match(this.input, 8, Walker.FOLLOW_NE_in_query205);
                    this.match(this.input, 2, null);
                    this.pushFollow(Walker.FOLLOW_value_in_query211);
                    k = this.value();
                    --this.state._fsp;
                    this.pushFollow(Walker.FOLLOW_value_in_query217);
                    v = this.value();
                    --this.state._fsp;
                    this.match(this.input, 3, null);
                    ret = Queries.comparison(ComparisonOperator.NE, k.getValue(), v);
                    break;
                }
                case 7: {
                    op = (CommonTree)this.match(this.input, 10, Walker.FOLLOW_LE_in_query231);
                    this.match(this.input, 2, null);
                    this.pushFollow(Walker.FOLLOW_value_in_query237);
                    k = this.value();
                    --this.state._fsp;
                    this.pushFollow(Walker.FOLLOW_value_in_query243);
                    v = this.value();
                    --this.state._fsp;
                    this.match(this.input, 3, null);
                    ret = Queries.comparison(ComparisonOperator.LE, k.getValue(), v);
                    break;
                }
                case 8: {
                    op = (CommonTree)this.match(this.input, 9, Walker.FOLLOW_LT_in_query257);
                    this.match(this.input, 2, null);
                    this.pushFollow(Walker.FOLLOW_value_in_query263);
                    k = this.value();
                    --this.state._fsp;
                    this.pushFollow(Walker.FOLLOW_value_in_query269);
                    v = this.value();
                    --this.state._fsp;
                    this.match(this.input, 3, null);
                    ret = Queries.comparison(ComparisonOperator.LT, k.getValue(), v);
                    break;
                }
                case 9: {
                    op = (CommonTree)this.match(this.input, 12, Walker.FOLLOW_GE_in_query283);
                    this.match(this.input, 2, null);
                    this.pushFollow(Walker.FOLLOW_value_in_query289);
                    k = this.value();
                    --this.state._fsp;
                    this.pushFollow(Walker.FOLLOW_value_in_query295);
                    v = this.value();
                    --this.state._fsp;
                    this.match(this.input, 3, null);
                    ret = Queries.comparison(ComparisonOperator.GE, k.getValue(), v);
                    break;
                }
                case 10: {
                    op = (CommonTree)this.match(this.input, 11, Walker.FOLLOW_GT_in_query309);
                    this.match(this.input, 2, null);
                    this.pushFollow(Walker.FOLLOW_value_in_query315);
                    k = this.value();
                    --this.state._fsp;
                    this.pushFollow(Walker.FOLLOW_value_in_query321);
                    v = this.value();
                    --this.state._fsp;
                    this.match(this.input, 3, null);
                    ret = Queries.comparison(ComparisonOperator.GT, k.getValue(), v);
                    break;
                }
                case 11: {
                    op = (CommonTree)this.match(this.input, 15, Walker.FOLLOW_LIKE_in_query335);
                    this.match(this.input, 2, null);
                    this.pushFollow(Walker.FOLLOW_value_in_query341);
                    k = this.value();
                    --this.state._fsp;
                    this.pushFollow(Walker.FOLLOW_value_in_query347);
                    v = this.value();
                    --this.state._fsp;
                    this.match(this.input, 3, null);
                    ret = Queries.comparison(ComparisonOperator.LIKE, k.getValue(), v);
                    break;
                }
                case 12: {
                    op = (CommonTree)this.match(this.input, 16, Walker.FOLLOW_NOT_LIKE_in_query361);
                    this.match(this.input, 2, null);
                    this.pushFollow(Walker.FOLLOW_value_in_query367);
                    k = this.value();
                    --this.state._fsp;
                    this.pushFollow(Walker.FOLLOW_value_in_query373);
                    v = this.value();
                    --this.state._fsp;
                    this.match(this.input, 3, null);
                    ret = Queries.comparison(ComparisonOperator.NOT_LIKE, k.getValue(), v);
                    break;
                }
                case 13: {
                    op = (CommonTree)this.match(this.input, 13, Walker.FOLLOW_IN_in_query387);
                    this.match(this.input, 2, null);
                    this.pushFollow(Walker.FOLLOW_value_in_query393);
                    // IN has the same key handling as the comparisons, but its right-hand side is
                    // a list of values.
                    k = this.value();
                    --this.state._fsp;
                    this.pushFollow(Walker.FOLLOW_values_in_query399);
                    // values() collects every value left before the UP marker, so an IN node whose
                    // only child is the key yields an empty list rather than an error.
                    vs = this.values();
                    --this.state._fsp;
                    this.match(this.input, 3, null);
                    ret = Queries.in(InOperator.IN, k.getValue(), vs);
                    break;
                }
                case 14: {
                    // NOT_IN mirrors IN with InOperator.NOT_IN.
                    op = (CommonTree)this.match(this.input, 14, Walker.FOLLOW_NOT_IN_in_query413);
                    this.match(this.input, 2, null);
                    this.pushFollow(Walker.FOLLOW_value_in_query419);
                    k = this.value();
                    --this.state._fsp;
                    this.pushFollow(Walker.FOLLOW_values_in_query425);
                    vs = this.values();
                    --this.state._fsp;
                    this.match(this.input, 3, null);
                    ret = Queries.in(InOperator.NOT_IN, k.getValue(), vs);
                    break;
                }
            }
        }
        catch (RecognitionException e) {
            throw e;
        }
        finally {
        }
        return ret;
    }

    /**
     * Collects zero or more consecutive values and always returns a list, never null. The loop
     * stops at the first token that cannot begin a value (the UP of the enclosing subtree in every
     * caller here) without consuming it, so the caller's match for UP still sees that token.
     */
    public final List<QueryElement> values() throws RecognitionException {
        List<QueryElement> ret = null;
        QueryElement v = null;
        ret = new ArrayList<QueryElement>();
        try {
            while (true) {
                int alt6 = 2;
                // Only FUNCTION, IDENTIFIER, NUMBER_LITERAL and STRING_LITERAL can start a value,
                // the same four tokens value() itself accepts.
                switch (this.input.LA(1)) {
                    case FUNCTION:
                    case IDENTIFIER:
                    case NUMBER_LITERAL:
                    case STRING_LITERAL:
                        alt6 = 1;
                        break;
                }
				switch (alt6) {
                    case 1: {
                        this.pushFollow(Walker.FOLLOW_value_in_values455);
                        v = this.value();
                        --this.state._fsp;
                        // Values keep their tree order, so IN(k, "a", "b") gives a list holding a
                        // then b.
                        ret.add(v);
                    	break;
                    }
                    default: {
                        return ret;
                    }
                }
            }
        }
        catch (RecognitionException e) {
            throw e;
        }
        finally {
        }
    }

    /**
     * Turns one operand into a QueryElement: leaf tokens become an id, a number or a string, and a
     * FUNCTION subtree is read recursively. POSITIVE_INTEGER_LITERAL is not accepted here; it
     * appears only after LIMIT and OFFSET.
     */
    public final QueryElement value() throws RecognitionException {
        QueryElement ret = null;
        CommonTree v = null;
        QueryElement k = null;
        List<QueryElement> vs = null;
        try {
			int alt7 = 4;
            switch (this.input.LA(1)) {
                case IDENTIFIER:
                    alt7 = 1;
                    break;
                case NUMBER_LITERAL:
                    alt7 = 2;
                    break;
                case STRING_LITERAL:
                    alt7 = 3;
                    break;
                case FUNCTION:
                    alt7 = 4;
                    break;
                default:
                    throw new NoViableAltException("", 7, 0, this.input);
            }
            switch (alt7) {
                case 1: {
                    v = (CommonTree)this.match(this.input, 26, Walker.FOLLOW_IDENTIFIER_in_value480);
                    // Token text is passed as read; number text, too, goes to Queries.number as a
                    // string without conversion here.
                    ret = Queries.id(v.getText());
                    break;
                }
                case 2: {
                    v = (CommonTree)this.match(this.input, 27, Walker.FOLLOW_NUMBER_LITERAL_in_value492);
                    ret = Queries.number(v.getText());
                    break;
                }
                case 3: {
                    v = (CommonTree)this.match(this.input, 29, Walker.FOLLOW_STRING_LITERAL_in_value504);
                    // StringUtils.substring counts a negative end from the string's end, so this
                    // drops the first and last characters: the five-character text "abc" with its
                    // quotes becomes abc, and text of two characters or fewer becomes the empty
                    // string. Escape sequences inside are left as they are.
                    ret = Queries.string(StringUtils.substring(v.getText(), 1, -1));
                    break;
                }
                case 4: {
                    // A FUNCTION subtree holds the function name as its first child, read through
                    // value() and reduced to getValue(), followed by zero or more argument values,
                    // each of which may itself be a FUNCTION subtree.
                    this.match(this.input, 25, Walker.FOLLOW_FUNCTION_in_value513);
                    this.match(this.input, 2, null);
                    this.pushFollow(Walker.FOLLOW_value_in_value519);
                    k = this.value();
                    --this.state._fsp;
                    this.pushFollow(Walker.FOLLOW_values_in_value525);
                    vs = this.values();
                    --this.state._fsp;
                    this.match(this.input, 3, null);
                    ret = Queries.function(k.getValue(), vs);
                    break;
                }
            }
        }
        catch (RecognitionException e) {
            throw e;
        }
        finally {
        }
        return ret;
    }

    /**
     * ORDER and BY are matched as consecutive flat tokens, not as a root with a DOWN marker, and
     * are followed by sort keys, each optionally followed by ASC or DESC. If no key follows BY,
     * the result is an empty list.
     */
    public final List<Order> orderBy() throws RecognitionException {
        List<Order> ret = null;
        QueryElement k = null;
        OrderOperator v = null;
        ret = new ArrayList<Order>();
        try {
            this.match(this.input, 18, Walker.FOLLOW_ORDER_in_orderBy550);
            this.match(this.input, 19, Walker.FOLLOW_BY_in_orderBy552);
            while (true) {
				int alt11 = 2;
                switch (this.input.LA(1)) {
                    case FUNCTION:
                    case IDENTIFIER:
                    case NUMBER_LITERAL:
                    case STRING_LITERAL:
                        alt11 = 1;
                        break;
                }
                switch (alt11) {
                    case 1: {
                        this.pushFollow(Walker.FOLLOW_value_in_orderBy559);
                        k = this.value();
                        --this.state._fsp;
						// The direction is optional: order() is called only when the very next
						// token is ASC or DESC.
						int alt10 = 2;
                        switch (this.input.LA(1)) {
                            case ASC:
                            case DESC:
                                alt10 = 1;
                                break;
                        }
                        switch (alt10) {
                            case 1: {
                                this.pushFollow(Walker.FOLLOW_order_in_orderBy565);
                                v = this.order();
                                --this.state._fsp;
                            	break;
                            }
                        }
                        // When no direction was given, v is null here and Queries.order receives
                        // null.
                        ret.add(Queries.order(k.getValue(), v));
                        // Resetting v keeps a key without a direction from reusing the previous
                        // key's one: for "a DESC b", without this line b would also be passed
                        // DESC.
                        v = null;
                    	break;
                    }
                    default: {
                        // The list ends at the first token that cannot start a value, such as
                        // LIMIT, OFFSET or the end of the stream; that token is left unconsumed
                        // for run.
                        return ret;
                    }
                }
            }
        }
        catch (RecognitionException e) {
            throw e;
        }
        finally {
        }
    }

    /**
     * Maps a single ASC or DESC token to OrderOperator. orderBy calls it only after seeing one of
     * those tokens, so the NoViableAltException branch can only be reached when something else
     * calls it directly.
     */
    public final OrderOperator order() throws RecognitionException {
        OrderOperator ret = null;
        try {
            int alt12 = 2;
            switch (this.input.LA(1)) {
                case ASC:
                    alt12 = 1;
                    break;
                case DESC:
                    alt12 = 2;
                    break;
                default:
                    throw new NoViableAltException("", 10, 0, this.input);
            }
			switch (alt12) {
                case 1: {
                    this.match(this.input, 20, Walker.FOLLOW_ASC_in_order587);
                    ret = OrderOperator.ASC;
                    break;
                }
                case 2: {
                    this.match(this.input, 21, Walker.FOLLOW_DESC_in_order596);
                    ret = OrderOperator.DESC;
                    break;
                }
            }
        }
        catch (RecognitionException e) {
            throw e;
        }
        finally {
        }
        return ret;
    }

    /**
     * Reads LIMIT followed by POSITIVE_INTEGER_LITERAL as flat siblings. new Integer(String)
     * parses decimal text, so a value above 2147483647, e.g. 3000000000, throws
     * NumberFormatException, which is unchecked and passes by the RecognitionException handler.
     */
    public final Integer limit() throws RecognitionException {
        Integer ret = null;
        CommonTree v = null;
        try {
            this.match(this.input, 22, Walker.FOLLOW_LIMIT_in_limit615);
            v = (CommonTree)this.match(this.input, 28, Walker.FOLLOW_POSITIVE_INTEGER_LITERAL_in_limit621);
            // The text is whatever the literal token holds; its format is enforced by the token
            // type, and Integer parsing adds only the range limit.
            ret = new Integer(v.getText());
        }
        catch (RecognitionException e) {
            throw e;
        }
        finally {
        }
        return ret;
    }

    /**
     * Same shape as limit(), but parsed as Long, so 3000000000 is accepted here; only values above
     * 9223372036854775807 throw NumberFormatException.
     */
    public final Long offset() throws RecognitionException {
        Long ret = null;
        CommonTree v = null;
        try {
            this.match(this.input, 23, Walker.FOLLOW_OFFSET_in_offset640);
            v = (CommonTree)this.match(this.input, 28, Walker.FOLLOW_POSITIVE_INTEGER_LITERAL_in_offset646);
            ret = new Long(v.getText());
        }
        catch (RecognitionException e) {
            throw e;
        }
        finally {
        }
        return ret;
    }

    /**
     * Follow sets, one per element reference in the rules above, named after the element and the
     * rule it appears in; each BitSet holds the token types allowed after that element, indexed by
     * the constants above, and is handed to pushFollow or match so the runtime can resynchronise
     * on a mismatch.
     */
    public static final BitSet FOLLOW_query_in_run53 = new BitSet(new long[] { 12845058L });
    public static final BitSet FOLLOW_orderBy_in_run56 = new BitSet(new long[] { 12582914L });
    public static final BitSet FOLLOW_limit_in_run59 = new BitSet(new long[] { 8388610L });
    public static final BitSet FOLLOW_offset_in_run62 = new BitSet(new long[] { 2L });
    /**
     * Sets used right after a subtree's root token are what the runtime consults when the DOWN
     * marker that should follow the root is missing.
     */
    public static final BitSet FOLLOW_NEST_in_query87 = new BitSet(new long[] { 4L });
    public static final BitSet FOLLOW_query_in_query93 = new BitSet(new long[] { 8L });
    public static final BitSet FOLLOW_NOT_in_query107 = new BitSet(new long[] { 4L });
    public static final BitSet FOLLOW_query_in_query113 = new BitSet(new long[] { 8L });
    public static final BitSet FOLLOW_AND_in_query127 = new BitSet(new long[] { 4L });
    public static final BitSet FOLLOW_query_in_query133 = new BitSet(new long[] { 16908272L });
    public static final BitSet FOLLOW_query_in_query139 = new BitSet(new long[] { 8L });
    public static final BitSet FOLLOW_OR_in_query153 = new BitSet(new long[] { 4L });
    public static final BitSet FOLLOW_query_in_query159 = new BitSet(new long[] { 16908272L });
    public static final BitSet FOLLOW_query_in_query165 = new BitSet(new long[] { 8L });
    public static final BitSet FOLLOW_EQ_in_query179 = new BitSet(new long[] { 4L });
    public static final BitSet FOLLOW_value_in_query185 = new BitSet(new long[] { 771751936L });
    public static final BitSet FOLLOW_value_in_query191 = new BitSet(new long[] { 8L });
    public static final BitSet FOLLOW_NE_in_query205 = new BitSet(new long[] { 4L });
    public static final BitSet FOLLOW_value_in_query211 = new BitSet(new long[] { 771751936L });
    public static final BitSet FOLLOW_value_in_query217 = new BitSet(new long[] { 8L });
    public static final BitSet FOLLOW_LE_in_query231 = new BitSet(new long[] { 4L });
    public static final BitSet FOLLOW_value_in_query237 = new BitSet(new long[] { 771751936L });
    public static final BitSet FOLLOW_value_in_query243 = new BitSet(new long[] { 8L });
    public static final BitSet FOLLOW_LT_in_query257 = new BitSet(new long[] { 4L });
    public static final BitSet FOLLOW_value_in_query263 = new BitSet(new long[] { 771751936L });
    public static final BitSet FOLLOW_value_in_query269 = new BitSet(new long[] { 8L });
    public static final BitSet FOLLOW_GE_in_query283 = new BitSet(new long[] { 4L });
    public static final BitSet FOLLOW_value_in_query289 = new BitSet(new long[] { 771751936L });
    public static final BitSet FOLLOW_value_in_query295 = new BitSet(new long[] { 8L });
    public static final BitSet FOLLOW_GT_in_query309 = new BitSet(new long[] { 4L });
    public static final BitSet FOLLOW_value_in_query315 = new BitSet(new long[] { 771751936L });
    public static final BitSet FOLLOW_value_in_query321 = new BitSet(new long[] { 8L });
    public static final BitSet FOLLOW_LIKE_in_query335 = new BitSet(new long[] { 4L });
    public static final BitSet FOLLOW_value_in_query341 = new BitSet(new long[] { 771751936L });
    public static final BitSet FOLLOW_value_in_query347 = new BitSet(new long[] { 8L });
    public static final BitSet FOLLOW_NOT_LIKE_in_query361 = new BitSet(new long[] { 4L });
    public static final BitSet FOLLOW_value_in_query367 = new BitSet(new long[] { 771751936L });
    public static final BitSet FOLLOW_value_in_query373 = new BitSet(new long[] { 8L });
    public static final BitSet FOLLOW_IN_in_query387 = new BitSet(new long[] { 4L });
    public static final BitSet FOLLOW_value_in_query393 = new BitSet(new long[] { 771751944L });
    public static final BitSet FOLLOW_values_in_query399 = new BitSet(new long[] { 8L });
    public static final BitSet FOLLOW_NOT_IN_in_query413 = new BitSet(new long[] { 4L });
    public static final BitSet FOLLOW_value_in_query419 = new BitSet(new long[] { 771751944L });
    public static final BitSet FOLLOW_values_in_query425 = new BitSet(new long[] { 8L });
    public static final BitSet FOLLOW_value_in_values455 = new BitSet(new long[] { 771751938L });
    public static final BitSet FOLLOW_IDENTIFIER_in_value480 = new BitSet(new long[] { 2L });
    public static final BitSet FOLLOW_NUMBER_LITERAL_in_value492 = new BitSet(new long[] { 2L });
    public static final BitSet FOLLOW_STRING_LITERAL_in_value504 = new BitSet(new long[] { 2L });
    public static final BitSet FOLLOW_FUNCTION_in_value513 = new BitSet(new long[] { 4L });
    public static final BitSet FOLLOW_value_in_value519 = new BitSet(new long[] { 771751944L });
    public static final BitSet FOLLOW_values_in_value525 = new BitSet(new long[] { 8L });
    /**
     * The orderBy, limit and offset sets describe the flat token sequences those rules match, not
     * subtrees.
     */
    public static final BitSet FOLLOW_ORDER_in_orderBy550 = new BitSet(new long[] { 524288L });
    public static final BitSet FOLLOW_BY_in_orderBy552 = new BitSet(new long[] { 771751938L });
    public static final BitSet FOLLOW_value_in_orderBy559 = new BitSet(new long[] { 774897666L });
    public static final BitSet FOLLOW_order_in_orderBy565 = new BitSet(new long[] { 771751938L });
    public static final BitSet FOLLOW_ASC_in_order587 = new BitSet(new long[] { 2L });
    public static final BitSet FOLLOW_DESC_in_order596 = new BitSet(new long[] { 2L });
    public static final BitSet FOLLOW_LIMIT_in_limit615 = new BitSet(new long[] { 268435456L });
    public static final BitSet FOLLOW_POSITIVE_INTEGER_LITERAL_in_limit621 = new BitSet(new long[] { 2L });
    public static final BitSet FOLLOW_OFFSET_in_offset640 = new BitSet(new long[] { 268435456L });
    public static final BitSet FOLLOW_POSITIVE_INTEGER_LITERAL_in_offset646 = new BitSet(new long[] { 2L });
}
