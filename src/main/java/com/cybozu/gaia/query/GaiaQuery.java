package com.cybozu.gaia.query;

import com.cybozu.gaia.query.exception.TokenException;
import com.cybozu.gaia.query.node.Query;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

import net.arnx.jsonic.JSON;

import org.antlr.runtime.ANTLRInputStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.TokenStream;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.CommonTreeNodeStream;
import org.apache.commons.lang.Validate;

/**
 * Gaia のクエリをパース、評価するクラス。
 * 
 */
public class GaiaQuery {
    /**
     * クエリをパースし木構造のクエリを生成する。
     * 
     * @param query クエリ
     * @return パースされたクエリ
     * @throws RecognitionException パース時に文法不正が検出された場合に投げられる
     */
    public static CommonTree parse(String query) throws RecognitionException, TokenException {
        try {
            // A trailing space is appended before lexing; an empty query becomes a single space.
            query = query + " "; // 末尾に空白を付け足してからパースする
            // getBytes() uses the platform default charset, so how non-ASCII text reaches the
            // lexer depends on the JVM's encoding.
            ANTLRInputStream ani = new ANTLRInputStream(new ByteArrayInputStream(query.getBytes()));
            GrammarLexer lexer = new GrammarLexer(ani);
            TokenStream tokenStream = new CommonTokenStream(lexer);
            GrammarParser parser = new GrammarParser(tokenStream);
            GrammarParser.run_return runReturn = parser.run();
            return runReturn.getTree();
        } catch (ParseRuntimeException e) {
            // rethrow() only throws when the cause is a RecognitionException or TokenException;
            // any other cause falls through to the AssertionError below.
            e.rethrow();
            throw new AssertionError(e);
        } catch (IOException e) {
            // これは来てはいけない（ANTLRInputStream が投げるので）
            throw new AssertionError(e);
        }
    }

    /**
     * {@link #parse(String)} の結果を受けて、それをディスクリプタの木構造に変換する。
     * 
     * @param tree パースされたクエリ
     * @return 抽象構文木化されたクエリ
     * @throws RecognitionException 構文木に変換する際に不正な構造を検出した場合投げられる
     */
    public static Query evaluate(final CommonTree tree) throws RecognitionException {
        // The walker consumes the tree produced by parse(); a tree from elsewhere must have the
        // shape the walker's grammar expects.
        final CommonTreeNodeStream nfs = new CommonTreeNodeStream(tree);
        final Walker walker = new Walker(nfs);
        return walker.run();
    }

    /**
     * クエリを評価し内部形式に変換する。
     * クエリのパース後にそれを評価するショートカットとして利用できる。
     * 
     * @param expr クエリ
     * @return 抽象構文木化されたクエリ
     * @throws RecognitionException 構文木に変換する際に不正な構造を検出した場合投げられる
     * @throws TokenException 
     */
    public static Query evaluate(String expr) throws RecognitionException, TokenException {
        // Parsing runs first, so any syntax error surfaces here before the walker is built.
        CommonTree ast = parse(expr);
        return evaluate(ast);
    }

    /**
     * クエリを JSON に変換します。
     * 
     * @param query クエリ
     * @return JSON 形式の文字列
     */
    public static String toJson(Query query) {
        return new GaiaQueryJson().format(query);
    }

    /**
     * JSON からクエリを復元します。
     * 
     * @param json 文字列
     * @return クエリ
     */
    public static Query fromJson(String json) {
        return new GaiaQueryJson().parse(json, Query.class);
    }

    /**
     * Unicode エンコードされた JSON 内の文字列を元の文字列にデコードします。
     * 
     * @param jsonString エンコードされた文字列
     * @return 元の文字列
     */
    @SuppressWarnings("unchecked")
    public static String decodeJsonString(String jsonString) {
        // まず "" で包んで配列に変換することにより強制的に JSON 形式に直した後、
        // それを JSONic の JSON#decode でデコードし、List に変換し 1 要素を取り出す。
        List<Object> l = JSON.decode("[\"" + jsonString + "\"]", List.class);
        // The array always has exactly one element, so index 0 is the decoded string.
        return l.get(0).toString();
    }

    /**
     * Java 言語の仕様における Identifier の開始文字として利用可能か判断します。
     * 
     * @param c 文字
     * @return 利用可能ならば真
     */
    public static boolean isIdentifierStart(char c) {
        // Digits may appear inside an identifier but not first, e.g. "a1" passes and "1a" does
        // not.
        if ((c >= '0') && ('9' >= c)) {
            return false;
        }
        return isIdentifierPart(c);
    }

    /**
     * Java 言語の仕様における Identifier 構成文字として利用可能か判断します。
     * 
     * @param c 文字
     * @return 利用可能ならば真
     */
    public static boolean isIdentifierPart(char c) {
        // '$' is accepted by Character.isJavaIdentifierPart but is excluded here, so this is
        // stricter than the Java rule.
        if (c == '$') {
            return false;
        } else {
            return Character.isJavaIdentifierPart(c);
        }
    }

    /**
     * 文字列を Java 言語で識別子として利用できるか判断します。
     * 
     * @param expr 文字列
     * @return 利用可能ならば真
     */
    public static boolean isIdentifier(String expr) {
        // Null or empty input throws IllegalArgumentException instead of returning false.
        Validate.notEmpty(expr);

        if (!isIdentifierStart(expr.charAt(0))) {
            return false;
        }

        for (int i = 1; i < expr.length(); ++i) {
            if (!isIdentifierPart(expr.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 文字列を Java の識別子として扱えるようにします。
     * isIdentifier(washIdentifier(expr)) は常に true を返します。
     * 
     * @param expr 文字列
     * @return Java の識別子として扱える文字列
     */
    public static String washIdentifier(String expr) {
        Validate.notEmpty(expr);

        StringBuilder sb = new StringBuilder();
        char head = expr.charAt(0);
        // A leading digit gets a '_' prefix and is then still copied, e.g. "9x-y" becomes "_9x_y".
        if ('0' <= head && head <= '9') {
            sb.append('_');
        }

        for (int i = 0; i < expr.length(); ++i) {
            char c = expr.charAt(i);
            // Every character that is not an identifier part, including '$', is replaced by '_',
            // so the output length is the input length plus at most one.
            sb.append(isIdentifierPart(c) ? c : '_');
        }

        String identifier = sb.toString();
        // Guards the documented contract that the result always passes isIdentifier.
        Validate.isTrue(isIdentifier(identifier));
        return identifier;
    }
}
