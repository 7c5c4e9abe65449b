/*
 * Checks GaiaQuery on one compound query covering in, comparison, not, order by, limit and offset.
 * It checks the tree that evaluate builds, that toString text parses back to the same text, and
 * that toJson and fromJson round-trip a query. A table of malformed inputs must raise
 * RecognitionException, and bad limit or offset values must raise TokenException.
 */
package com.cybozu.gaia.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cybozu.gaia.query.exception.TokenException;
import com.cybozu.gaia.query.node.ComparisonNode;
import com.cybozu.gaia.query.node.ComparisonOperator;
import com.cybozu.gaia.query.node.InNode;
import com.cybozu.gaia.query.node.LogicalNode;
import com.cybozu.gaia.query.node.LogicalOperator;
import com.cybozu.gaia.query.node.OrderOperator;
import com.cybozu.gaia.query.node.Query;

import org.antlr.runtime.RecognitionException;
import org.junit.Test;

public class GaiaQueryTest {

    /**
     * "and" binds tighter than "or", so the condition is OR(AND(user in …, organization <= "dev"),
     * NOT(group)).
     */
    private static final String QUERY = "user in (\"u1\",\"u2\") and organization <= \"dev\""
            + " or not (joinDate >= \"2015-04-01\") order by name desc, code limit 10 offset 5";

    @Test
    public void evaluateBuildsTree() throws Exception {
        Query query = GaiaQuery.evaluate(QUERY);

        LogicalNode or = (LogicalNode) query.getCondition();
        assertEquals(LogicalOperator.OR, or.getOp());
        LogicalNode and = (LogicalNode) or.getChildren().get(0);
        assertEquals(LogicalOperator.AND, and.getOp());
        InNode in = (InNode) and.getChildren().get(0);
        assertEquals("user", in.getKey());
        assertEquals("[\"u1\", \"u2\"]", in.getValues().toString());
        ComparisonNode le = (ComparisonNode) and.getChildren().get(1);
        assertEquals(ComparisonOperator.LE, le.getOp());
        LogicalNode not = (LogicalNode) or.getChildren().get(1);
        assertEquals(LogicalOperator.NOT, not.getOp());
        // The parenthesised group under "not" has nest depth 1.
        assertEquals(1, not.getChildren().get(0).getNest());

        assertEquals(2, query.getOrders().size());
        assertEquals(OrderOperator.DESC, query.getOrders().get(0).getOp());
        // "code" has no direction, so its order op is null, not ASC.
        assertNull(query.getOrders().get(1).getOp());
        assertEquals(Integer.valueOf(10), query.getLimit());
        assertEquals(Long.valueOf(5), query.getOffset());
        // An empty query gives a Query with no condition, not an error.
        assertNull(GaiaQuery.evaluate("").getCondition());
    }

    @Test
    public void toStringParsesBack() throws Exception {
        String text = GaiaQuery.evaluate("code = f(x, -1.5) and name not like \"a\\\"b\" and " + QUERY).toString();
        // Checks that printing is a fixed point: printing, parsing and printing again gives the
        // same text.
        assertEquals(text, GaiaQuery.evaluate(text).toString());
        // The function call, the negative decimal and the escaped quote must be printed exactly as
        // written.
        assertTrue(text, text.startsWith("code = f(x, -1.5) and name not like \"a\\\"b\" and "));
    }

    @Test
    public void jsonRoundTrip() throws Exception {
        Query query = GaiaQuery.evaluate(QUERY);
        Query back = GaiaQuery.fromJson(GaiaQuery.toJson(query));
        assertEquals(query.toString(), back.toString());
        // JSON output is compared too, so it must be the same text for the same query.
        assertEquals(GaiaQuery.toJson(query), GaiaQuery.toJson(back));
    }

    @Test(expected = RecognitionException.class)
    public void syntaxErrorIsChecked() throws Exception {
        GaiaQuery.evaluate("user = ");
    }

    @Test
    public void parserErrorPaths() throws Exception {
        String[] syntaxErrors = {
            "user = \"u1\" garbage", "user in ()", "(a = 1", "a = 1 order by", "a == 1",
            "a = \"unterminated", "a = \"bad \\x escape\"", "a = 1 limit \"10\"", "a = #",
            "a = 1 and", "1 = a", "a = 1 order a",
        };
        // fail sits inside the try but is not caught, because it throws an AssertionError; a parse
        // that succeeds fails the test and names the input.
        for (String expr : syntaxErrors) {
            try {
                GaiaQuery.parse(expr);
                fail(expr);
            } catch (RecognitionException expected) {
                // expected
            }
        }
        // These parse as syntax but carry a non-integer or negative number. The exception's token
        // must be the trailing literal: for "offset 2.0" that is "2.0".
        String[] tokenErrors = { "limit 1.5", "limit -1", "offset 2.0", "a = 1 offset -3" };
        for (String expr : tokenErrors) {
            try {
                GaiaQuery.parse(expr);
                fail(expr);
            } catch (TokenException expected) {
                assertTrue(expr, expr.endsWith(expected.getToken().getText()));
            }
        }
    }
}
