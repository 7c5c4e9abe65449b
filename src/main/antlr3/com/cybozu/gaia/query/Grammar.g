/*
 * Query language parsed by GaiaQuery, for example
 *
 *   user in ("u1", "u2") and not (joinDate >= "2015-04-01") order by name desc, code limit 10 offset 5
 *
 * The tree built here is read by Walker, which matches token type numbers written as literals.
 * The numbers are therefore fixed by the imported vocabulary imports/Walker.tokens, and a token
 * may only be added, removed or renamed together with that file and Walker.
 */
grammar Grammar;

options {
    output = AST;
    ASTLabelType = CommonTree;
    tokenVocab = Walker;
}

@header {
package com.cybozu.gaia.query;

import com.cybozu.gaia.query.exception.TokenException;
}

@lexer::header {
package com.cybozu.gaia.query;
}

@members {
    /**
     * Syntax errors are not recovered from: the first one aborts the parse and reaches
     * GaiaQuery.parse, which rethrows the wrapped RecognitionException.
     */
    @Override
    public void reportError(RecognitionException e) {
        throw new ParseRuntimeException(e);
    }

    /**
     * A limit or offset must be written as digits only; a negative or decimal number is rejected
     * with the number's token.
     */
    private static void checkPositiveInteger(CommonTree number) {
        if (!number.getText().matches("[0-9]+")) {
            throw new ParseRuntimeException(new TokenException((CommonToken) number.getToken()));
        }
    }
}

@lexer::members {
    /**
     * Lexical errors abort the parse the same way as the parser's syntax errors.
     */
    @Override
    public void reportError(RecognitionException e) {
        throw new ParseRuntimeException(e);
    }
}

// ----------------------------------------------------------------- parser

/**
 * Every part is optional. The condition is one subtree; ORDER BY, LIMIT and OFFSET are flat
 * siblings after it. EOF is kept as the last node, so an empty query still gives a tree, which
 * Walker reads as a query without any part.
 */
run
    : condition? orderBy? limit? offset? EOF
    ;

condition
    : orCondition
    ;

/** Binary and left associative: a or b or c gives ^(OR ^(OR a b) c). */
orCondition
    : andCondition (OR^ andCondition)*
    ;

andCondition
    : notCondition (AND^ notCondition)*
    ;

notCondition
    : NOT^ notCondition
    | primary
    ;

primary
    : '(' condition ')' -> ^(NEST condition)
    | predicate
    ;

predicate
    : IDENTIFIER (EQ^ | NE^ | LT^ | LE^ | GT^ | GE^ | LIKE^) value
    | IDENTIFIER NOT LIKE value -> ^(NOT_LIKE IDENTIFIER value)
    | IDENTIFIER IN '(' value (',' value)* ')' -> ^(IN IDENTIFIER value+)
    | IDENTIFIER NOT IN '(' value (',' value)* ')' -> ^(NOT_IN IDENTIFIER value+)
    ;

value
    : IDENTIFIER
    | number
    | STRING_LITERAL
    | function
    ;

/** The function name comes first among the children, then the arguments. */
function
    : IDENTIFIER '(' (value (',' value)*)? ')' -> ^(FUNCTION IDENTIFIER value*)
    ;

/** A minus sign is folded into the number, so -5 becomes the single NUMBER_LITERAL "-5". */
number
    : NUMBER_LITERAL
    | MINUS n=NUMBER_LITERAL -> NUMBER_LITERAL[$n, "-" + $n.text]
    ;

orderBy
    : ORDER BY orderKey (','! orderKey)*
    ;

orderKey
    : IDENTIFIER (ASC | DESC)?
    ;

limit
    : LIMIT positiveInteger
    ;

offset
    : OFFSET positiveInteger
    ;

positiveInteger
    : n=number { checkPositiveInteger($n.tree); } -> POSITIVE_INTEGER_LITERAL[$n.start]
    ;

// ----------------------------------------------------------------- lexer

// Keywords come before IDENTIFIER so that they are not read as identifiers.
AND : 'and' ;
OR : 'or' ;
NOT : 'not' ;
EQ : '=' ;
NE : '!=' ;
LT : '<' ;
LE : '<=' ;
GT : '>' ;
GE : '>=' ;
IN : 'in' ;
LIKE : 'like' ;
MINUS : '-' ;
ORDER : 'order' ;
BY : 'by' ;
ASC : 'asc' ;
DESC : 'desc' ;
LIMIT : 'limit' ;
OFFSET : 'offset' ;

// The punctuation keeps the names and numbers ANTLR gives to literals, as listed in Walker.
T__38 : '(' ;
T__39 : ')' ;
T__40 : ',' ;

IDENTIFIER
    : (BASIC_LATIN | IDENTIFIER_PART) (BASIC_LATIN | DIGIT | IDENTIFIER_PART)*
    ;

NUMBER_LITERAL
    : DIGIT+ ('.' DIGIT+)?
    ;

/** A JSON string; its escape sequences are kept as written and decoded later. */
STRING_LITERAL
    : '"' (~('"' | '\\' | CONTROL_CHARACTER) | JSON_ESCAPE_SEQUENCE)* '"'
    ;

fragment DIGIT
    : '0'..'9'
    ;

fragment JSON_ESCAPE_SEQUENCE
    : '\\' ('"' | '\\' | '/' | 'b' | 'f' | 'n' | 'r' | 't' | 'u' HEX_DIGIT HEX_DIGIT HEX_DIGIT HEX_DIGIT)
    ;

fragment CONTROL_CHARACTER
    : '\u0000'..'\u001F'
    ;

/** A character outside Basic Latin that may appear in a Java identifier. */
fragment IDENTIFIER_PART
    : '\u0080'..'\uFFFE' { GaiaQuery.isIdentifierPart((char) input.LA(-1)) }?
    ;

fragment SPACE
    : ' ' | '\t' | '\r' | '\n' | '\f'
    ;

WS
    : SPACE+ { $channel = HIDDEN; }
    ;

/** The letters and the underscore of Basic Latin; digits are allowed only after the first character. */
fragment BASIC_LATIN
    : 'a'..'z' | 'A'..'Z' | '_'
    ;

fragment HEX_DIGIT
    : DIGIT | 'a'..'f' | 'A'..'F'
    ;
