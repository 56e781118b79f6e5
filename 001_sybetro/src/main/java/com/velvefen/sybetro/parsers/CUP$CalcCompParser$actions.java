/*
 * Turns each reduction of an LR parse of an expression language into text, mostly by joining the
 * string values of the symbols being reduced, so the finished parse yields a rewritten expression
 * string. The java_cup lr_parser runtime calls the single dispatch method with the number of the
 * rule being reduced. That method reads the rule's symbols from the parse stack by their offset
 * from the top and returns a new Symbol carrying the built value and the span of those symbols.
 * Several rules also read and update state on the owning CalcCompParser: a map and counter that
 * assign prev_val slots for edge tests, a map and counter that assign TX[] slots, a table of
 * function block instances, and the type field set by the expr rules. Slot numbers are handed out
 * the first time an operand is seen, so the order in which operands are reduced decides which
 * index each one gets.
 */
package com.velvefen.sybetro.parsers;

import com.velvefen.il2c.f_blocks.FunctionBlock;

import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import java_cup.runtime.Symbol;
import java_cup.runtime.lr_parser;

/**
 * Action table bound to a single CalcCompParser; it keeps no state of its own, and every map,
 * counter or flag it touches lives on that parser, so results depend on what earlier reductions
 * left there.
 */
class CUP$CalcCompParser$actions {

    /**
     * Owning parser; its symbol factory builds every result Symbol, and its fields past_states,
     * prev_count, temp_xs, tx_count, func_blocks and type carry state from one reduction to the
     * next.
     */
    private final CalcCompParser parser;

    /**
     * Stores the owning parser and nothing else, so the maps and counters the actions dereference
     * must already exist on the parser before the first reduction that uses them, or that
     * reduction fails with a NullPointerException.
     */
    CUP$CalcCompParser$actions(CalcCompParser parser) {
        this.parser = parser;
    }

    /**
     * Runs the action for rule actionNumber. The rule's right-hand-side symbols are read without
     * popping, with peek() being the last symbol and elementAt(top - k) the one k places below it.
     * The method builds the value and returns a Symbol named after the left-hand side, carrying
     * the nonterminal index the runtime uses for its next-state lookup. The left and right Symbols
     * passed to newSymbol give the result the span of the whole right-hand side. Every exception
     * thrown here, including the semantic errors below, leaves this method and ends the parse.
     */
    public final Symbol CUP$CalcCompParser$do_action(int actionNumber,
                                 lr_parser lrParser,
                                 Stack stack,
                                 int top)
            throws Exception {
        // Each case number is tied to one rule of the parse tables, and several cases have
        // identical bodies because they serve different alternatives of the same nonterminal;
        // moving a body to another number attaches the wrong text to a rule.
        switch (actionNumber) {
            // Single-symbol expr alternative: the value stays null and only parser.type is
            // written, here 0, so an expr carries no text upward and its effect is the flag alone.
            case 0: {
                Object resultValue = null;

                parser.type = 0;
                // Left and right both point at the top symbol because this rule covers exactly one
                // symbol; the nonterminal index is 0 for every expr rule.
                Symbol result = parser.getSymbolFactory().newSymbol("expr", 0, (Symbol) stack.peek(),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Accept rule: the start symbol sits one below the top with the end-of-input symbol on
            // top, and the start symbol's value is passed through as the value of the whole parse;
            // the span runs from that symbol to the top.
            case 1: {
                Object resultValue = null;

                int start_valleft = ((Symbol) stack.elementAt(top - 1)).left;
                int start_valright = ((Symbol) stack.elementAt(top - 1)).right;
                Object start_val = (Object) ((Symbol) stack.elementAt(top - 1)).value;
                // The value is passed on as the same object with no conversion, so whatever the
                // start rule produced is exactly what the parse returns.
                resultValue = start_val;

                Symbol result = parser.getSymbolFactory().newSymbol("$START", 0, (Symbol) stack.elementAt(top - 1),
                        (Symbol) stack.peek(), resultValue);
                // done_parsing makes the runtime's parse loop stop once this symbol is returned,
                // so no input after the accepted start symbol is read.
                lrParser.done_parsing();

                return result;
            }
            // Same behaviour as rule 0: a one-symbol expr alternative that records type 0 and
            // carries a null value.
            case 2: {
                Object resultValue = null;

                parser.type = 0;
                Symbol result = parser.getSymbolFactory().newSymbol("expr", 0, (Symbol) stack.peek(),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // A third type-0 expr alternative, identical in effect to rules 0 and 2; only the
            // grammar alternative it belongs to differs.
            case 3: {
                Object resultValue = null;

                parser.type = 0;
                Symbol result = parser.getSymbolFactory().newSymbol("expr", 0, (Symbol) stack.peek(),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Unlike rules 0, 2 and 3, this sets type to 1. Each of these rules overwrites the
            // field, so the last expr reduction of this kind decides what the parser holds when
            // parsing ends.
            case 4: {
                Object resultValue = null;

                parser.type = 1;
                Symbol result = parser.getSymbolFactory().newSymbol("expr", 0, (Symbol) stack.peek(),
                        (Symbol) stack.peek(), resultValue);
                return result;

            }
            // Error alternative of expr, reduced on the symbol the runtime placed for the input it
            // could not parse; it leaves type untouched and reports the left position of the top
            // symbol.
            case 5: {
                Object resultValue = null;

                int erleft = ((Symbol) stack.peek()).left;
                int erright = ((Symbol) stack.peek()).right;
                Object er = (Object) ((Symbol) stack.peek()).value;
                // The message is only '#' followed by that left position, e.g. '#42' when the
                // symbol's left is 42, with null as the info object; no input text is included.
                // Whether the expr symbol below is ever returned depends on what
                // report_fatal_error does.
                parser.report_fatal_error("#" + erleft, null);
                Symbol result = parser.getSymbolFactory().newSymbol("expr", 0, (Symbol) stack.peek(),
                        (Symbol) stack.peek(), resultValue);
                return result;

            }
            // Assignment form of three symbols e1, op and e2, read from top-2 up to the top and
            // joined with no separator, so e1 'x', op '=' and e2 'y+1' give 'x=y+1'. Cases 6 to 16
            // have this same body and differ only in the rule they serve.
            case 6: {
                String resultValue = null;

                int e1left = ((Symbol) stack.elementAt(top - 2)).left;
                int e1right = ((Symbol) stack.elementAt(top - 2)).right;
                String e1 = (String) ((Symbol) stack.elementAt(top - 2)).value;
                int opleft = ((Symbol) stack.elementAt(top - 1)).left;
                int opright = ((Symbol) stack.elementAt(top - 1)).right;
                String op = (String) ((Symbol) stack.elementAt(top - 1)).value;
                int e2left = ((Symbol) stack.peek()).left;
                int e2right = ((Symbol) stack.peek()).right;
                String e2 = (String) ((Symbol) stack.peek()).value;
                // Plain concatenation adds no parentheses or spaces, so grouping in the output
                // depends entirely on the strings the operands already carry; each value is cast
                // to String, and a symbol holding any other type raises ClassCastException here.
                resultValue = e1 + op + e2;
                // Index 2 is the assignment nonterminal number; the span starts at e1, two below
                // the top, and ends at e2 on top.
                Symbol result = parser.getSymbolFactory().newSymbol("assignment", 2, (Symbol) stack.elementAt(top - 2),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Second assignment alternative, joined exactly as in rule 6; the operator token's
            // text is copied verbatim, so whatever spelling the lexer gives it appears in the
            // output.
            case 7: {
                String resultValue = null;

                int e1left = ((Symbol) stack.elementAt(top - 2)).left;
                int e1right = ((Symbol) stack.elementAt(top - 2)).right;
                String e1 = (String) ((Symbol) stack.elementAt(top - 2)).value;
                int opleft = ((Symbol) stack.elementAt(top - 1)).left;
                int opright = ((Symbol) stack.elementAt(top - 1)).right;
                String op = (String) ((Symbol) stack.elementAt(top - 1)).value;
                int e2left = ((Symbol) stack.peek()).left;
                int e2right = ((Symbol) stack.peek()).right;
                String e2 = (String) ((Symbol) stack.peek()).value;
                resultValue = e1 + op + e2;
                Symbol result = parser.getSymbolFactory().newSymbol("assignment", 2, (Symbol) stack.elementAt(top - 2),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Third assignment alternative, same e1 + op + e2 join with the assignment index 2 and
            // the same three-symbol span.
            case 8: {
                String resultValue = null;

                int e1left = ((Symbol) stack.elementAt(top - 2)).left;
                int e1right = ((Symbol) stack.elementAt(top - 2)).right;
                String e1 = (String) ((Symbol) stack.elementAt(top - 2)).value;
                int opleft = ((Symbol) stack.elementAt(top - 1)).left;
                int opright = ((Symbol) stack.elementAt(top - 1)).right;
                String op = (String) ((Symbol) stack.elementAt(top - 1)).value;
                int e2left = ((Symbol) stack.peek()).left;
                int e2right = ((Symbol) stack.peek()).right;
                String e2 = (String) ((Symbol) stack.peek()).value;
                resultValue = e1 + op + e2;
                Symbol result = parser.getSymbolFactory().newSymbol("assignment", 2, (Symbol) stack.elementAt(top - 2),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Fourth assignment alternative; the body matches rule 6, so a change to how
            // assignments are emitted must be repeated in every case from 6 to 16.
            case 9: {
                String resultValue = null;

                int e1left = ((Symbol) stack.elementAt(top - 2)).left;
                int e1right = ((Symbol) stack.elementAt(top - 2)).right;
                String e1 = (String) ((Symbol) stack.elementAt(top - 2)).value;
                int opleft = ((Symbol) stack.elementAt(top - 1)).left;
                int opright = ((Symbol) stack.elementAt(top - 1)).right;
                String op = (String) ((Symbol) stack.elementAt(top - 1)).value;
                int e2left = ((Symbol) stack.peek()).left;
                int e2right = ((Symbol) stack.peek()).right;
                String e2 = (String) ((Symbol) stack.peek()).value;
                resultValue = e1 + op + e2;
                Symbol result = parser.getSymbolFactory().newSymbol("assignment", 2, (Symbol) stack.elementAt(top - 2),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Fifth assignment alternative, built the same way: no separator is inserted, so e.g.
            // 'a', '+=' and '1' give 'a+=1'.
            case 10: {
                String resultValue = null;

                int e1left = ((Symbol) stack.elementAt(top - 2)).left;
                int e1right = ((Symbol) stack.elementAt(top - 2)).right;
                String e1 = (String) ((Symbol) stack.elementAt(top - 2)).value;
                int opleft = ((Symbol) stack.elementAt(top - 1)).left;
                int opright = ((Symbol) stack.elementAt(top - 1)).right;
                String op = (String) ((Symbol) stack.elementAt(top - 1)).value;
                int e2left = ((Symbol) stack.peek()).left;
                int e2right = ((Symbol) stack.peek()).right;
                String e2 = (String) ((Symbol) stack.peek()).value;
                resultValue = e1 + op + e2;
                Symbol result = parser.getSymbolFactory().newSymbol("assignment", 2, (Symbol) stack.elementAt(top - 2),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Sixth assignment alternative, identical body; only the rule number the tables map to
            // it differs.
            case 11: {
                String resultValue = null;

                int e1left = ((Symbol) stack.elementAt(top - 2)).left;
                int e1right = ((Symbol) stack.elementAt(top - 2)).right;
                String e1 = (String) ((Symbol) stack.elementAt(top - 2)).value;
                int opleft = ((Symbol) stack.elementAt(top - 1)).left;
                int opright = ((Symbol) stack.elementAt(top - 1)).right;
                String op = (String) ((Symbol) stack.elementAt(top - 1)).value;
                int e2left = ((Symbol) stack.peek()).left;
                int e2right = ((Symbol) stack.peek()).right;
                String e2 = (String) ((Symbol) stack.peek()).value;
                resultValue = e1 + op + e2;
                Symbol result = parser.getSymbolFactory().newSymbol("assignment", 2, (Symbol) stack.elementAt(top - 2),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Seventh assignment alternative, again e1 + op + e2 under nonterminal index 2.
            case 12: {
                String resultValue = null;

                int e1left = ((Symbol) stack.elementAt(top - 2)).left;
                int e1right = ((Symbol) stack.elementAt(top - 2)).right;
                String e1 = (String) ((Symbol) stack.elementAt(top - 2)).value;
                int opleft = ((Symbol) stack.elementAt(top - 1)).left;
                int opright = ((Symbol) stack.elementAt(top - 1)).right;
                String op = (String) ((Symbol) stack.elementAt(top - 1)).value;
                int e2left = ((Symbol) stack.peek()).left;
                int e2right = ((Symbol) stack.peek()).right;
                String e2 = (String) ((Symbol) stack.peek()).value;
                resultValue = e1 + op + e2;
                Symbol result = parser.getSymbolFactory().newSymbol("assignment", 2, (Symbol) stack.elementAt(top - 2),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Eighth assignment alternative; the positional read of three symbols depends on the
            // rule having exactly three right-hand-side symbols.
            case 13: {
                String resultValue = null;

                int e1left = ((Symbol) stack.elementAt(top - 2)).left;
                int e1right = ((Symbol) stack.elementAt(top - 2)).right;
                String e1 = (String) ((Symbol) stack.elementAt(top - 2)).value;
                int opleft = ((Symbol) stack.elementAt(top - 1)).left;
                int opright = ((Symbol) stack.elementAt(top - 1)).right;
                String op = (String) ((Symbol) stack.elementAt(top - 1)).value;
                int e2left = ((Symbol) stack.peek()).left;
                int e2right = ((Symbol) stack.peek()).right;
                String e2 = (String) ((Symbol) stack.peek()).value;
                resultValue = e1 + op + e2;
                Symbol result = parser.getSymbolFactory().newSymbol("assignment", 2, (Symbol) stack.elementAt(top - 2),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Ninth assignment alternative, same concatenation and span.
            case 14: {
                String resultValue = null;

                int e1left = ((Symbol) stack.elementAt(top - 2)).left;
                int e1right = ((Symbol) stack.elementAt(top - 2)).right;
                String e1 = (String) ((Symbol) stack.elementAt(top - 2)).value;
                int opleft = ((Symbol) stack.elementAt(top - 1)).left;
                int opright = ((Symbol) stack.elementAt(top - 1)).right;
                String op = (String) ((Symbol) stack.elementAt(top - 1)).value;
                int e2left = ((Symbol) stack.peek()).left;
                int e2right = ((Symbol) stack.peek()).right;
                String e2 = (String) ((Symbol) stack.peek()).value;
                resultValue = e1 + op + e2;
                Symbol result = parser.getSymbolFactory().newSymbol("assignment", 2, (Symbol) stack.elementAt(top - 2),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Tenth assignment alternative, same concatenation and span.
            case 15: {
                String resultValue = null;

                int e1left = ((Symbol) stack.elementAt(top - 2)).left;
                int e1right = ((Symbol) stack.elementAt(top - 2)).right;
                String e1 = (String) ((Symbol) stack.elementAt(top - 2)).value;
                int opleft = ((Symbol) stack.elementAt(top - 1)).left;
                int opright = ((Symbol) stack.elementAt(top - 1)).right;
                String op = (String) ((Symbol) stack.elementAt(top - 1)).value;
                int e2left = ((Symbol) stack.peek()).left;
                int e2right = ((Symbol) stack.peek()).right;
                String e2 = (String) ((Symbol) stack.peek()).value;
                resultValue = e1 + op + e2;
                Symbol result = parser.getSymbolFactory().newSymbol("assignment", 2, (Symbol) stack.elementAt(top - 2),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Last assignment alternative in this run; the next block builds comparisons with the
            // same body but a different nonterminal.
            case 16: {
                String resultValue = null;

                int e1left = ((Symbol) stack.elementAt(top - 2)).left;
                int e1right = ((Symbol) stack.elementAt(top - 2)).right;
                String e1 = (String) ((Symbol) stack.elementAt(top - 2)).value;
                int opleft = ((Symbol) stack.elementAt(top - 1)).left;
                int opright = ((Symbol) stack.elementAt(top - 1)).right;
                String op = (String) ((Symbol) stack.elementAt(top - 1)).value;
                int e2left = ((Symbol) stack.peek()).left;
                int e2right = ((Symbol) stack.peek()).right;
                String e2 = (String) ((Symbol) stack.peek()).value;
                resultValue = e1 + op + e2;
                Symbol result = parser.getSymbolFactory().newSymbol("assignment", 2, (Symbol) stack.elementAt(top - 2),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Comparison form: e1, op and e2 are joined like the assignment rules but produce the
            // comparison nonterminal, index 1, so for 'a', '<=' and 'b' the value is 'a<=b'. Cases
            // 17 to 22 share this body.
            case 17: {
                String resultValue = null;

                int e1left = ((Symbol) stack.elementAt(top - 2)).left;
                int e1right = ((Symbol) stack.elementAt(top - 2)).right;
                String e1 = (String) ((Symbol) stack.elementAt(top - 2)).value;
                int opleft = ((Symbol) stack.elementAt(top - 1)).left;
                int opright = ((Symbol) stack.elementAt(top - 1)).right;
                String op = (String) ((Symbol) stack.elementAt(top - 1)).value;
                int e2left = ((Symbol) stack.peek()).left;
                int e2right = ((Symbol) stack.peek()).right;
                String e2 = (String) ((Symbol) stack.peek()).value;
                resultValue = e1 + op + e2;
                // The comparison result is later wrapped by rule 50 or passed through by rule 68,
                // so the text built here must stay a complete expression on its own.
                Symbol result = parser.getSymbolFactory().newSymbol("comparison", 1, (Symbol) stack.elementAt(top - 2),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Second comparison alternative, joined the same way as rule 17 with no spaces around
            // the operator.
            case 18: {
                String resultValue = null;

                int e1left = ((Symbol) stack.elementAt(top - 2)).left;
                int e1right = ((Symbol) stack.elementAt(top - 2)).right;
                String e1 = (String) ((Symbol) stack.elementAt(top - 2)).value;
                int opleft = ((Symbol) stack.elementAt(top - 1)).left;
                int opright = ((Symbol) stack.elementAt(top - 1)).right;
                String op = (String) ((Symbol) stack.elementAt(top - 1)).value;
                int e2left = ((Symbol) stack.peek()).left;
                int e2right = ((Symbol) stack.peek()).right;
                String e2 = (String) ((Symbol) stack.peek()).value;
                resultValue = e1 + op + e2;
                Symbol result = parser.getSymbolFactory().newSymbol("comparison", 1, (Symbol) stack.elementAt(top - 2),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Third comparison alternative, same three-symbol join and index 1.
            case 19: {
                String resultValue = null;

                int e1left = ((Symbol) stack.elementAt(top - 2)).left;
                int e1right = ((Symbol) stack.elementAt(top - 2)).right;
                String e1 = (String) ((Symbol) stack.elementAt(top - 2)).value;
                int opleft = ((Symbol) stack.elementAt(top - 1)).left;
                int opright = ((Symbol) stack.elementAt(top - 1)).right;
                String op = (String) ((Symbol) stack.elementAt(top - 1)).value;
                int e2left = ((Symbol) stack.peek()).left;
                int e2right = ((Symbol) stack.peek()).right;
                String e2 = (String) ((Symbol) stack.peek()).value;
                resultValue = e1 + op + e2;
                Symbol result = parser.getSymbolFactory().newSymbol("comparison", 1, (Symbol) stack.elementAt(top - 2),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Fourth comparison alternative; the operator text comes straight from the token's
            // value.
            case 20: {
                String resultValue = null;

                int e1left = ((Symbol) stack.elementAt(top - 2)).left;
                int e1right = ((Symbol) stack.elementAt(top - 2)).right;
                String e1 = (String) ((Symbol) stack.elementAt(top - 2)).value;
                int opleft = ((Symbol) stack.elementAt(top - 1)).left;
                int opright = ((Symbol) stack.elementAt(top - 1)).right;
                String op = (String) ((Symbol) stack.elementAt(top - 1)).value;
                int e2left = ((Symbol) stack.peek()).left;
                int e2right = ((Symbol) stack.peek()).right;
                String e2 = (String) ((Symbol) stack.peek()).value;
                resultValue = e1 + op + e2;
                Symbol result = parser.getSymbolFactory().newSymbol("comparison", 1, (Symbol) stack.elementAt(top - 2),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Fifth comparison alternative with the identical body.
            case 21: {
                String resultValue = null;

                int e1left = ((Symbol) stack.elementAt(top - 2)).left;
                int e1right = ((Symbol) stack.elementAt(top - 2)).right;
                String e1 = (String) ((Symbol) stack.elementAt(top - 2)).value;
                int opleft = ((Symbol) stack.elementAt(top - 1)).left;
                int opright = ((Symbol) stack.elementAt(top - 1)).right;
                String op = (String) ((Symbol) stack.elementAt(top - 1)).value;
                int e2left = ((Symbol) stack.peek()).left;
                int e2right = ((Symbol) stack.peek()).right;
                String e2 = (String) ((Symbol) stack.peek()).value;
                resultValue = e1 + op + e2;
                Symbol result = parser.getSymbolFactory().newSymbol("comparison", 1, (Symbol) stack.elementAt(top - 2),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Sixth and last comparison alternative, same body; the block after it switches to
            // bin_calc.
            case 22: {
                String resultValue = null;

                int e1left = ((Symbol) stack.elementAt(top - 2)).left;
                int e1right = ((Symbol) stack.elementAt(top - 2)).right;
                String e1 = (String) ((Symbol) stack.elementAt(top - 2)).value;
                int opleft = ((Symbol) stack.elementAt(top - 1)).left;
                int opright = ((Symbol) stack.elementAt(top - 1)).right;
                String op = (String) ((Symbol) stack.elementAt(top - 1)).value;
                int e2left = ((Symbol) stack.peek()).left;
                int e2right = ((Symbol) stack.peek()).right;
                String e2 = (String) ((Symbol) stack.peek()).value;
                resultValue = e1 + op + e2;
                Symbol result = parser.getSymbolFactory().newSymbol("comparison", 1, (Symbol) stack.elementAt(top - 2),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Binary calculation form: e1, op and e2 joined with no separator under the bin_calc
            // nonterminal, index 3, so 'a', '*' and '2' give 'a*2'. Cases 23 to 34 share this
            // body.
            case 23: {
                String resultValue = null;

                int e1left = ((Symbol) stack.elementAt(top - 2)).left;
                int e1right = ((Symbol) stack.elementAt(top - 2)).right;
                String e1 = (String) ((Symbol) stack.elementAt(top - 2)).value;
                int opleft = ((Symbol) stack.elementAt(top - 1)).left;
                int opright = ((Symbol) stack.elementAt(top - 1)).right;
                String op = (String) ((Symbol) stack.elementAt(top - 1)).value;
                int e2left = ((Symbol) stack.peek()).left;
                int e2right = ((Symbol) stack.peek()).right;
                String e2 = (String) ((Symbol) stack.peek()).value;
                resultValue = e1 + op + e2;
                // Nothing here reflects operator precedence; any precedence shows up only in how
                // the parser groups reductions, and the joined text does not record that grouping
                // with brackets.
                Symbol result = parser.getSymbolFactory().newSymbol("bin_calc", 3, (Symbol) stack.elementAt(top - 2),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Second bin_calc alternative, same join and span from e1 to e2.
            case 24: {
                String resultValue = null;

                int e1left = ((Symbol) stack.elementAt(top - 2)).left;
                int e1right = ((Symbol) stack.elementAt(top - 2)).right;
                String e1 = (String) ((Symbol) stack.elementAt(top - 2)).value;
                int opleft = ((Symbol) stack.elementAt(top - 1)).left;
                int opright = ((Symbol) stack.elementAt(top - 1)).right;
                String op = (String) ((Symbol) stack.elementAt(top - 1)).value;
                int e2left = ((Symbol) stack.peek()).left;
                int e2right = ((Symbol) stack.peek()).right;
                String e2 = (String) ((Symbol) stack.peek()).value;
                resultValue = e1 + op + e2;
                Symbol result = parser.getSymbolFactory().newSymbol("bin_calc", 3, (Symbol) stack.elementAt(top - 2),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Third bin_calc alternative, same three-symbol concatenation.
            case 25: {
                String resultValue = null;

                int e1left = ((Symbol) stack.elementAt(top - 2)).left;
                int e1right = ((Symbol) stack.elementAt(top - 2)).right;
                String e1 = (String) ((Symbol) stack.elementAt(top - 2)).value;
                int opleft = ((Symbol) stack.elementAt(top - 1)).left;
                int opright = ((Symbol) stack.elementAt(top - 1)).right;
                String op = (String) ((Symbol) stack.elementAt(top - 1)).value;
                int e2left = ((Symbol) stack.peek()).left;
                int e2right = ((Symbol) stack.peek()).right;
                String e2 = (String) ((Symbol) stack.peek()).value;
                resultValue = e1 + op + e2;
                Symbol result = parser.getSymbolFactory().newSymbol("bin_calc", 3, (Symbol) stack.elementAt(top - 2),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Fourth bin_calc alternative, identical body under index 3.
            case 26: {
                String resultValue = null;

                int e1left = ((Symbol) stack.elementAt(top - 2)).left;
                int e1right = ((Symbol) stack.elementAt(top - 2)).right;
                String e1 = (String) ((Symbol) stack.elementAt(top - 2)).value;
                int opleft = ((Symbol) stack.elementAt(top - 1)).left;
                int opright = ((Symbol) stack.elementAt(top - 1)).right;
                String op = (String) ((Symbol) stack.elementAt(top - 1)).value;
                int e2left = ((Symbol) stack.peek()).left;
                int e2right = ((Symbol) stack.peek()).right;
                String e2 = (String) ((Symbol) stack.peek()).value;
                resultValue = e1 + op + e2;
                Symbol result = parser.getSymbolFactory().newSymbol("bin_calc", 3, (Symbol) stack.elementAt(top - 2),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Fifth bin_calc alternative, same concatenation of operand, operator and operand.
            case 27: {
                String resultValue = null;

                int e1left = ((Symbol) stack.elementAt(top - 2)).left;
                int e1right = ((Symbol) stack.elementAt(top - 2)).right;
                String e1 = (String) ((Symbol) stack.elementAt(top - 2)).value;
                int opleft = ((Symbol) stack.elementAt(top - 1)).left;
                int opright = ((Symbol) stack.elementAt(top - 1)).right;
                String op = (String) ((Symbol) stack.elementAt(top - 1)).value;
                int e2left = ((Symbol) stack.peek()).left;
                int e2right = ((Symbol) stack.peek()).right;
                String e2 = (String) ((Symbol) stack.peek()).value;
                resultValue = e1 + op + e2;
                Symbol result = parser.getSymbolFactory().newSymbol("bin_calc", 3, (Symbol) stack.elementAt(top - 2),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Sixth bin_calc alternative with the identical body.
            case 28: {
                String resultValue = null;

                int e1left = ((Symbol) stack.elementAt(top - 2)).left;
                int e1right = ((Symbol) stack.elementAt(top - 2)).right;
                String e1 = (String) ((Symbol) stack.elementAt(top - 2)).value;
                int opleft = ((Symbol) stack.elementAt(top - 1)).left;
                int opright = ((Symbol) stack.elementAt(top - 1)).right;
                String op = (String) ((Symbol) stack.elementAt(top - 1)).value;
                int e2left = ((Symbol) stack.peek()).left;
                int e2right = ((Symbol) stack.peek()).right;
                String e2 = (String) ((Symbol) stack.peek()).value;
                resultValue = e1 + op + e2;
                Symbol result = parser.getSymbolFactory().newSymbol("bin_calc", 3, (Symbol) stack.elementAt(top - 2),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Seventh bin_calc alternative; like the others it reads its three symbols by fixed
            // offsets from the top.
            case 29: {
                String resultValue = null;

                int e1left = ((Symbol) stack.elementAt(top - 2)).left;
                int e1right = ((Symbol) stack.elementAt(top - 2)).right;
                String e1 = (String) ((Symbol) stack.elementAt(top - 2)).value;
                int opleft = ((Symbol) stack.elementAt(top - 1)).left;
                int opright = ((Symbol) stack.elementAt(top - 1)).right;
                String op = (String) ((Symbol) stack.elementAt(top - 1)).value;
                int e2left = ((Symbol) stack.peek()).left;
                int e2right = ((Symbol) stack.peek()).right;
                String e2 = (String) ((Symbol) stack.peek()).value;
                resultValue = e1 + op + e2;
                Symbol result = parser.getSymbolFactory().newSymbol("bin_calc", 3, (Symbol) stack.elementAt(top - 2),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Eighth bin_calc alternative, same join.
            case 30: {
                String resultValue = null;

                int e1left = ((Symbol) stack.elementAt(top - 2)).left;
                int e1right = ((Symbol) stack.elementAt(top - 2)).right;
                String e1 = (String) ((Symbol) stack.elementAt(top - 2)).value;
                int opleft = ((Symbol) stack.elementAt(top - 1)).left;
                int opright = ((Symbol) stack.elementAt(top - 1)).right;
                String op = (String) ((Symbol) stack.elementAt(top - 1)).value;
                int e2left = ((Symbol) stack.peek()).left;
                int e2right = ((Symbol) stack.peek()).right;
                String e2 = (String) ((Symbol) stack.peek()).value;
                resultValue = e1 + op + e2;
                Symbol result = parser.getSymbolFactory().newSymbol("bin_calc", 3, (Symbol) stack.elementAt(top - 2),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Ninth bin_calc alternative, same join.
            case 31: {
                String resultValue = null;

                int e1left = ((Symbol) stack.elementAt(top - 2)).left;
                int e1right = ((Symbol) stack.elementAt(top - 2)).right;
                String e1 = (String) ((Symbol) stack.elementAt(top - 2)).value;
                int opleft = ((Symbol) stack.elementAt(top - 1)).left;
                int opright = ((Symbol) stack.elementAt(top - 1)).right;
                String op = (String) ((Symbol) stack.elementAt(top - 1)).value;
                int e2left = ((Symbol) stack.peek()).left;
                int e2right = ((Symbol) stack.peek()).right;
                String e2 = (String) ((Symbol) stack.peek()).value;
                resultValue = e1 + op + e2;
                Symbol result = parser.getSymbolFactory().newSymbol("bin_calc", 3, (Symbol) stack.elementAt(top - 2),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Tenth bin_calc alternative, same join.
            case 32: {
                String resultValue = null;

                int e1left = ((Symbol) stack.elementAt(top - 2)).left;
                int e1right = ((Symbol) stack.elementAt(top - 2)).right;
                String e1 = (String) ((Symbol) stack.elementAt(top - 2)).value;
                int opleft = ((Symbol) stack.elementAt(top - 1)).left;
                int opright = ((Symbol) stack.elementAt(top - 1)).right;
                String op = (String) ((Symbol) stack.elementAt(top - 1)).value;
                int e2left = ((Symbol) stack.peek()).left;
                int e2right = ((Symbol) stack.peek()).right;
                String e2 = (String) ((Symbol) stack.peek()).value;
                resultValue = e1 + op + e2;
                Symbol result = parser.getSymbolFactory().newSymbol("bin_calc", 3, (Symbol) stack.elementAt(top - 2),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Eleventh bin_calc alternative, same join.
            case 33: {
                String resultValue = null;

                int e1left = ((Symbol) stack.elementAt(top - 2)).left;
                int e1right = ((Symbol) stack.elementAt(top - 2)).right;
                String e1 = (String) ((Symbol) stack.elementAt(top - 2)).value;
                int opleft = ((Symbol) stack.elementAt(top - 1)).left;
                int opright = ((Symbol) stack.elementAt(top - 1)).right;
                String op = (String) ((Symbol) stack.elementAt(top - 1)).value;
                int e2left = ((Symbol) stack.peek()).left;
                int e2right = ((Symbol) stack.peek()).right;
                String e2 = (String) ((Symbol) stack.peek()).value;
                resultValue = e1 + op + e2;
                Symbol result = parser.getSymbolFactory().newSymbol("bin_calc", 3, (Symbol) stack.elementAt(top - 2),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Twelfth and last bin_calc alternative; the unary rules follow.
            case 34: {
                String resultValue = null;

                int e1left = ((Symbol) stack.elementAt(top - 2)).left;
                int e1right = ((Symbol) stack.elementAt(top - 2)).right;
                String e1 = (String) ((Symbol) stack.elementAt(top - 2)).value;
                int opleft = ((Symbol) stack.elementAt(top - 1)).left;
                int opright = ((Symbol) stack.elementAt(top - 1)).right;
                String op = (String) ((Symbol) stack.elementAt(top - 1)).value;
                int e2left = ((Symbol) stack.peek()).left;
                int e2right = ((Symbol) stack.peek()).right;
                String e2 = (String) ((Symbol) stack.peek()).value;
                resultValue = e1 + op + e2;
                Symbol result = parser.getSymbolFactory().newSymbol("bin_calc", 3, (Symbol) stack.elementAt(top - 2),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Prefix unary assignment: the operator one below the top is placed before the operand
            // on top, so '++' and 'i' give '++i'; rule 36 has the same body for its own operator.
            case 35: {
                String resultValue = null;

                int opleft = ((Symbol) stack.elementAt(top - 1)).left;
                int opright = ((Symbol) stack.elementAt(top - 1)).right;
                String op = (String) ((Symbol) stack.elementAt(top - 1)).value;
                int eleft = ((Symbol) stack.peek()).left;
                int eright = ((Symbol) stack.peek()).right;
                String e = (String) ((Symbol) stack.peek()).value;
                resultValue = op + e;
                // unary_ass has index 4, and the span covers the two symbols from the operator to
                // the operand.
                Symbol result = parser.getSymbolFactory().newSymbol("unary_ass", 4, (Symbol) stack.elementAt(top - 1),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Second prefix unary assignment, same order: operator text first, operand second.
            case 36: {
                String resultValue = null;

                int opleft = ((Symbol) stack.elementAt(top - 1)).left;
                int opright = ((Symbol) stack.elementAt(top - 1)).right;
                String op = (String) ((Symbol) stack.elementAt(top - 1)).value;
                int eleft = ((Symbol) stack.peek()).left;
                int eright = ((Symbol) stack.peek()).right;
                String e = (String) ((Symbol) stack.peek()).value;
                resultValue = op + e;
                Symbol result = parser.getSymbolFactory().newSymbol("unary_ass", 4, (Symbol) stack.elementAt(top - 1),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Postfix unary assignment: here the operand is one below the top and the operator on
            // top, so the order is reversed from rules 35 and 36, and 'i' with '--' gives 'i--';
            // rule 38 has the same body.
            case 37: {
                String resultValue = null;

                int eleft = ((Symbol) stack.elementAt(top - 1)).left;
                int eright = ((Symbol) stack.elementAt(top - 1)).right;
                String e = (String) ((Symbol) stack.elementAt(top - 1)).value;
                int opleft = ((Symbol) stack.peek()).left;
                int opright = ((Symbol) stack.peek()).right;
                String op = (String) ((Symbol) stack.peek()).value;
                resultValue = e + op;
                Symbol result = parser.getSymbolFactory().newSymbol("unary_ass", 4, (Symbol) stack.elementAt(top - 1),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Second postfix unary assignment, same operand-then-operator order.
            case 38: {
                String resultValue = null;

                int eleft = ((Symbol) stack.elementAt(top - 1)).left;
                int eright = ((Symbol) stack.elementAt(top - 1)).right;
                String e = (String) ((Symbol) stack.elementAt(top - 1)).value;
                int opleft = ((Symbol) stack.peek()).left;
                int opright = ((Symbol) stack.peek()).right;
                String op = (String) ((Symbol) stack.peek()).value;
                resultValue = e + op;
                Symbol result = parser.getSymbolFactory().newSymbol("unary_ass", 4, (Symbol) stack.elementAt(top - 1),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Lifts a unary_ass value to unary (index 5) unchanged; the span covers the single
            // symbol.
            case 39: {
                String resultValue = null;

                int uleft = ((Symbol) stack.peek()).left;
                int uright = ((Symbol) stack.peek()).right;
                String u = (String) ((Symbol) stack.peek()).value;
                resultValue = u;
                Symbol result = parser.getSymbolFactory().newSymbol("unary", 5, (Symbol) stack.peek(),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Prefix unary operator joined directly to its operand, so '-' and 'x' give '-x', with
            // no space or bracket added; rules 41 to 43 do the same for their own operator tokens.
            case 40: {
                String resultValue = null;

                int opleft = ((Symbol) stack.elementAt(top - 1)).left;
                int opright = ((Symbol) stack.elementAt(top - 1)).right;
                String op = (String) ((Symbol) stack.elementAt(top - 1)).value;
                int eleft = ((Symbol) stack.peek()).left;
                int eright = ((Symbol) stack.peek()).right;
                String e = (String) ((Symbol) stack.peek()).value;
                resultValue = op + e;
                Symbol result = parser.getSymbolFactory().newSymbol("unary", 5, (Symbol) stack.elementAt(top - 1),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Second prefix unary alternative, same op + e order and two-symbol span.
            case 41: {
                String resultValue = null;

                int opleft = ((Symbol) stack.elementAt(top - 1)).left;
                int opright = ((Symbol) stack.elementAt(top - 1)).right;
                String op = (String) ((Symbol) stack.elementAt(top - 1)).value;
                int eleft = ((Symbol) stack.peek()).left;
                int eright = ((Symbol) stack.peek()).right;
                String e = (String) ((Symbol) stack.peek()).value;
                resultValue = op + e;
                Symbol result = parser.getSymbolFactory().newSymbol("unary", 5, (Symbol) stack.elementAt(top - 1),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Third prefix unary alternative, same body.
            case 42: {
                String resultValue = null;

                int opleft = ((Symbol) stack.elementAt(top - 1)).left;
                int opright = ((Symbol) stack.elementAt(top - 1)).right;
                String op = (String) ((Symbol) stack.elementAt(top - 1)).value;
                int eleft = ((Symbol) stack.peek()).left;
                int eright = ((Symbol) stack.peek()).right;
                String e = (String) ((Symbol) stack.peek()).value;
                resultValue = op + e;
                Symbol result = parser.getSymbolFactory().newSymbol("unary", 5, (Symbol) stack.elementAt(top - 1),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Fourth prefix unary alternative, same body.
            case 43: {
                String resultValue = null;

                int opleft = ((Symbol) stack.elementAt(top - 1)).left;
                int opright = ((Symbol) stack.elementAt(top - 1)).right;
                String op = (String) ((Symbol) stack.elementAt(top - 1)).value;
                int eleft = ((Symbol) stack.peek()).left;
                int eright = ((Symbol) stack.peek()).right;
                String e = (String) ((Symbol) stack.peek()).value;
                resultValue = op + e;
                Symbol result = parser.getSymbolFactory().newSymbol("unary", 5, (Symbol) stack.elementAt(top - 1),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Passes a single symbol's string through as il_val, index 10; rule 45 is identical
            // for another alternative.
            case 44: {
                String resultValue = null;

                int vleft = ((Symbol) stack.peek()).left;
                int vright = ((Symbol) stack.peek()).right;
                String v = (String) ((Symbol) stack.peek()).value;
                resultValue = v;
                Symbol result = parser.getSymbolFactory().newSymbol("il_val", 10, (Symbol) stack.peek(),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Second pass-through il_val alternative.
            case 45: {
                String resultValue = null;

                int vleft = ((Symbol) stack.peek()).left;
                int vright = ((Symbol) stack.peek()).right;
                String v = (String) ((Symbol) stack.peek()).value;
                resultValue = v;
                Symbol result = parser.getSymbolFactory().newSymbol("il_val", 10, (Symbol) stack.peek(),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Embedded action that runs as soon as the operand v has been reduced, before the rest
            // of its il_val rule is read; it builds the rising-edge test and hands it to rule 47
            // through the NT$0 symbol.
            case 46: {
                String resultValue = null;

                int vleft = ((Symbol) stack.peek()).left;
                int vright = ((Symbol) stack.peek()).right;
                String v = (String) ((Symbol) stack.peek()).value;

                String prev = null;

                // each operand gets its own prev_val slot holding its previous state
                if ((prev = parser.past_states.get(v)) == null) {
                    // Slots follow first appearance: with prev_count at 0, operand 'a' gets
                    // 'prev_val[0]' and the counter becomes 1, a later 'b' gets 'prev_val[1]', and
                    // 'a' seen again reuses 'prev_val[0]' without moving the counter. The map is
                    // shared with the falling-edge rule 48, so one operand tested for both edges
                    // uses one slot.
                    prev = "prev_val[" + new Integer(parser.prev_count) + "]";
                    parser.past_states.put(v, prev);
                    parser.prev_count++;
                }

                // rising edge: was false, now true
                resultValue = "(!" + prev + "&&" + v + ")";
                // For operand 'a' held in prev_val[0] the value is '(!prev_val[0]&&a)'. Index 13
                // identifies the embedded NT$0 nonterminal, whose span is the operand symbol
                // alone.
                Symbol result = parser.getSymbolFactory().newSymbol("NT$0", 13, (Symbol) stack.peek(),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Completes the five-symbol rising-edge il_val rule. The string from the embedded
            // action, one below the top, becomes the value; the operand, two below the top, is
            // already inside that string. The span starts four below the top so it covers the
            // whole rule.
            case 47: {
                String resultValue = null;

                resultValue = (String) ((Symbol) stack.elementAt(top - 1)).value;
                int vleft = ((Symbol) stack.elementAt(top - 2)).left;
                int vright = ((Symbol) stack.elementAt(top - 2)).right;
                String v = (String) ((Symbol) stack.elementAt(top - 2)).value;
                Symbol result = parser.getSymbolFactory().newSymbol("il_val", 10, (Symbol) stack.elementAt(top - 4),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Embedded action for the falling-edge form; it runs after the operand is reduced and
            // passes its test to rule 49 through NT$1.
            case 48: {
                String resultValue = null;

                int vleft = ((Symbol) stack.peek()).left;
                int vright = ((Symbol) stack.peek()).right;
                String v = (String) ((Symbol) stack.peek()).value;

                String prev = null;

                // Same slot lookup as rule 46 on the same past_states map and counter, so slot
                // numbers are unique across rising and falling tests together.
                if ((prev = parser.past_states.get(v)) == null) {
                    prev = "prev_val[" + new Integer(parser.prev_count) + "]";
                    parser.past_states.put(v, prev);
                    parser.prev_count++;
                }

                // falling edge: was true, now false
                resultValue = "(" + prev + "&&!" + v + ")";
                // For operand 'a' in prev_val[0] the value is '(prev_val[0]&&!a)'; index 14
                // identifies NT$1.
                Symbol result = parser.getSymbolFactory().newSymbol("NT$1", 14, (Symbol) stack.peek(),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Completes the falling-edge il_val rule exactly as rule 47 does: the embedded
            // action's string one below the top becomes the value, and the span runs from four
            // below the top to the top.
            case 49: {
                String resultValue = null;

                resultValue = (String) ((Symbol) stack.elementAt(top - 1)).value;
                int vleft = ((Symbol) stack.elementAt(top - 2)).left;
                int vright = ((Symbol) stack.elementAt(top - 2)).right;
                String v = (String) ((Symbol) stack.elementAt(top - 2)).value;
                Symbol result = parser.getSymbolFactory().newSymbol("il_val", 10, (Symbol) stack.elementAt(top - 4),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Embedded action that turns a comparison string into a numeric one with a conditional
            // operator, so 'a<b' becomes '((a<b)?1:0)'; the extra parentheses keep the comparison
            // grouped whatever operators it contains.
            case 50: {
                String resultValue = null;

                int compleft = ((Symbol) stack.peek()).left;
                int compright = ((Symbol) stack.peek()).right;
                String comp = (String) ((Symbol) stack.peek()).value;

                resultValue = "((" + comp + ")?1:0)";
                Symbol result = parser.getSymbolFactory().newSymbol("NT$2", 15, (Symbol) stack.peek(),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Completes the il_val rule for a converted comparison, taking the NT$2 string one
            // below the top as the value and spanning five symbols from top-4 upward.
            case 51: {
                String resultValue = null;

                resultValue = (String) ((Symbol) stack.elementAt(top - 1)).value;
                int compleft = ((Symbol) stack.elementAt(top - 2)).left;
                int compright = ((Symbol) stack.elementAt(top - 2)).right;
                String comp = (String) ((Symbol) stack.elementAt(top - 2)).value;
                Symbol result = parser.getSymbolFactory().newSymbol("il_val", 10, (Symbol) stack.elementAt(top - 4),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Passes a constant token's string through as const, index 8; rules 53 and 54 do the
            // same for other constant alternatives.
            case 52: {
                String resultValue = null;

                int vleft = ((Symbol) stack.peek()).left;
                int vright = ((Symbol) stack.peek()).right;
                String v = (String) ((Symbol) stack.peek()).value;
                resultValue = v;
                Symbol result = parser.getSymbolFactory().newSymbol("const", 8, (Symbol) stack.peek(),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Second const alternative, value passed through unchanged.
            case 53: {
                String resultValue = null;

                int vleft = ((Symbol) stack.peek()).left;
                int vright = ((Symbol) stack.peek()).right;
                String v = (String) ((Symbol) stack.peek()).value;
                resultValue = v;
                Symbol result = parser.getSymbolFactory().newSymbol("const", 8, (Symbol) stack.peek(),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Third const alternative, value passed through unchanged.
            case 54: {
                String resultValue = null;

                int vleft = ((Symbol) stack.peek()).left;
                int vright = ((Symbol) stack.peek()).right;
                String v = (String) ((Symbol) stack.peek()).value;
                resultValue = v;
                Symbol result = parser.getSymbolFactory().newSymbol("const", 8, (Symbol) stack.peek(),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Variable reference: names starting with 'TX' are renamed to TX[] slots, and every
            // other name passes through unchanged under var, index 9.
            case 55: {
                String resultValue = null;

                int vleft = ((Symbol) stack.peek()).left;
                int vright = ((Symbol) stack.peek()).right;
                String v = (String) ((Symbol) stack.peek()).value;
                // temporary TX variables are mapped to consecutive TX[] slots
                if (v.startsWith("TX")) {
                    v.substring(3, v.length());

                    String temp = null;

                    // temp_xs is keyed by the full name, so with tx_count at 0 'TX1' becomes
                    // 'TX[0]', 'TX7' next becomes 'TX[1]', and 'TX1' again finds '0' and becomes
                    // 'TX[0]' without advancing the counter.
                    if ((temp = parser.temp_xs.get(v)) != null) {
                        resultValue = "TX[" + temp + "]";
                    } else {
                        resultValue = "TX[" + parser.tx_count + "]";
                        // The post-increment stores the old count as the slot number and advances
                        // tx_count for the next new name, so the map entry agrees with the index
                        // just written into resultValue.
                        parser.temp_xs.put(v, new Integer(parser.tx_count++).toString());
                    }
                } else {
                    resultValue = v;
                }
                Symbol result = parser.getSymbolFactory().newSymbol("var", 9, (Symbol) stack.peek(), (Symbol) stack.peek(),
                        resultValue);
                return result;
            }
            // Second var alternative that passes the name through with no TX renaming.
            case 56: {
                String resultValue = null;

                int vleft = ((Symbol) stack.peek()).left;
                int vright = ((Symbol) stack.peek()).right;
                String v = (String) ((Symbol) stack.peek()).value;
                resultValue = v;
                Symbol result = parser.getSymbolFactory().newSymbol("var", 9, (Symbol) stack.peek(),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Member access on a function block instance: fb, two below the top, names the
            // instance and v1, on top, names the field. The result is whatever the FunctionBlock's
            // resolveExt returns for that field, not the source text.
            case 57: {
                String resultValue = null;

                int fbleft = ((Symbol) stack.elementAt(top - 2)).left;
                int fbright = ((Symbol) stack.elementAt(top - 2)).right;
                String fb = (String) ((Symbol) stack.elementAt(top - 2)).value;
                int v1left = ((Symbol) stack.peek()).left;
                int v1right = ((Symbol) stack.peek()).right;
                String v1 = (String) ((Symbol) stack.peek()).value;
                // Lookup is by exact name, so the instance must already be registered in
                // func_blocks before parsing reaches this point.
                FunctionBlock f = parser.func_blocks.get(fb);

                // An unknown instance throws with a message naming it, which ends the parse.
                if (f == null) {
                    throw new Exception("Unknown function block instance " + fb);
                }
                // A null from resolveExt is treated as an unknown field; the assignment inside the
                // condition leaves resultValue holding the resolved text only when it is non-null.
                if ((resultValue = f.resolveExt(v1)) == null) {
                    throw new Exception("Unknown field " + v1 + " in function block " + fb);
                }
                Symbol result = parser.getSymbolFactory().newSymbol("var", 9, (Symbol) stack.elementAt(top - 2),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Four-symbol var form joined in order with no separator, so tokens 'arr', '[', '3'
            // and ']' would give 'arr[3]'; the span runs from three below the top to the top.
            case 58: {
                String resultValue = null;

                int ileft = ((Symbol) stack.elementAt(top - 3)).left;
                int iright = ((Symbol) stack.elementAt(top - 3)).right;
                String i = (String) ((Symbol) stack.elementAt(top - 3)).value;
                int lleft = ((Symbol) stack.elementAt(top - 2)).left;
                int lright = ((Symbol) stack.elementAt(top - 2)).right;
                String l = (String) ((Symbol) stack.elementAt(top - 2)).value;
                int eleft = ((Symbol) stack.elementAt(top - 1)).left;
                int eright = ((Symbol) stack.elementAt(top - 1)).right;
                String e = (String) ((Symbol) stack.elementAt(top - 1)).value;
                int rleft = ((Symbol) stack.peek()).left;
                int rright = ((Symbol) stack.peek()).right;
                String r = (String) ((Symbol) stack.peek()).value;

                resultValue = i + l + e + r;
                Symbol result = parser.getSymbolFactory().newSymbol("var", 9, (Symbol) stack.elementAt(top - 3),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Three-symbol var form joined as v1 + op + v2; rule 60 has the same body for another
            // operator.
            case 59: {
                String resultValue = null;

                int v1left = ((Symbol) stack.elementAt(top - 2)).left;
                int v1right = ((Symbol) stack.elementAt(top - 2)).right;
                String v1 = (String) ((Symbol) stack.elementAt(top - 2)).value;
                int opleft = ((Symbol) stack.elementAt(top - 1)).left;
                int opright = ((Symbol) stack.elementAt(top - 1)).right;
                String op = (String) ((Symbol) stack.elementAt(top - 1)).value;
                int v2left = ((Symbol) stack.peek()).left;
                int v2right = ((Symbol) stack.peek()).right;
                String v2 = (String) ((Symbol) stack.peek()).value;

                resultValue = v1 + op + v2;
                Symbol result = parser.getSymbolFactory().newSymbol("var", 9, (Symbol) stack.elementAt(top - 2),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Second three-symbol var alternative, same join and span.
            case 60: {
                String resultValue = null;

                int v1left = ((Symbol) stack.elementAt(top - 2)).left;
                int v1right = ((Symbol) stack.elementAt(top - 2)).right;
                String v1 = (String) ((Symbol) stack.elementAt(top - 2)).value;
                int opleft = ((Symbol) stack.elementAt(top - 1)).left;
                int opright = ((Symbol) stack.elementAt(top - 1)).right;
                String op = (String) ((Symbol) stack.elementAt(top - 1)).value;
                int v2left = ((Symbol) stack.peek()).left;
                int v2right = ((Symbol) stack.peek()).right;
                String v2 = (String) ((Symbol) stack.peek()).value;

                resultValue = v1 + op + v2;
                Symbol result = parser.getSymbolFactory().newSymbol("var", 9, (Symbol) stack.elementAt(top - 2),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Appends e to the list carried by the left symbol and returns that same list object,
            // so ['a'] with 'b' becomes ['a', 'b'] and the list grows in place as each element is
            // reduced. The separator token's text is not stored; rule 63 later puts ', ' between
            // elements.
            case 61: {
                List<String> resultValue = null;

                int lleft = ((Symbol) stack.elementAt(top - 2)).left;
                int lright = ((Symbol) stack.elementAt(top - 2)).right;
                List<String> l = (List<String>) ((Symbol) stack.elementAt(top - 2)).value;
                int opleft = ((Symbol) stack.elementAt(top - 1)).left;
                int opright = ((Symbol) stack.elementAt(top - 1)).right;
                String op = (String) ((Symbol) stack.elementAt(top - 1)).value;
                int eleft = ((Symbol) stack.peek()).left;
                int eright = ((Symbol) stack.peek()).right;
                String e = (String) ((Symbol) stack.peek()).value;

                l.add(e);
                resultValue = l;
                Symbol result = parser.getSymbolFactory().newSymbol("com_sep_list", 12, (Symbol) stack.elementAt(top - 2),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Starts a new list holding its first element. Lists are only created here and only
            // extended by rule 61, so every list that reaches rule 63 has at least one element.
            case 62: {
                List<String> resultValue = null;

                int eleft = ((Symbol) stack.peek()).left;
                int eright = ((Symbol) stack.peek()).right;
                String e = (String) ((Symbol) stack.peek()).value;

                resultValue = new LinkedList<>();
                resultValue.add(e);
                Symbol result = parser.getSymbolFactory().newSymbol("com_sep_list", 12, (Symbol) stack.peek(),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Call with arguments: name i, opening token l, argument list c and closing token r,
            // read from three below the top up to the top.
            case 63: {
                String resultValue = null;

                int ileft = ((Symbol) stack.elementAt(top - 3)).left;
                int iright = ((Symbol) stack.elementAt(top - 3)).right;
                String i = (String) ((Symbol) stack.elementAt(top - 3)).value;
                int lleft = ((Symbol) stack.elementAt(top - 2)).left;
                int lright = ((Symbol) stack.elementAt(top - 2)).right;
                String l = (String) ((Symbol) stack.elementAt(top - 2)).value;
                int cleft = ((Symbol) stack.elementAt(top - 1)).left;
                int cright = ((Symbol) stack.elementAt(top - 1)).right;
                List<String> c = (List<String>) ((Symbol) stack.elementAt(top - 1)).value;
                int rleft = ((Symbol) stack.peek()).left;
                int rright = ((Symbol) stack.peek()).right;
                String r = (String) ((Symbol) stack.peek()).value;

                // LinkedList.toString gives '[a, b, c]'; dropping the first and last characters
                // leaves 'a, b, c', which is the argument text used for any name other than
                // bx_move and move.
                String lista = c.toString();
                lista = lista.substring(1, lista.length() - 1);

                resultValue = i + l + lista + r;
                // bx_move requires exactly three arguments. When its second argument is a memory
                // reference matching the pattern, e.g. 'MB[4]', that argument gets an '&' prefix;
                // any other second argument keeps the plain joined text from above.
                if (i.equals("bx_move")) {
                    if (c.size() != 3) {
                        throw new Exception("built-in function \"bx_move\" must be called with 3 arguments, called with " + c.size());
                    }
                    String mem = c.get(1);
                    if (mem.matches("[IQMSTD][XBWL]\\[\\d+\\]")) {
                        // The rebuilt string uses the same ', ' separators as the default join, so
                        // the '&' is the only difference from the default text.
                        resultValue = i + l + c.get(0) + ", &" + c.get(1) + ", " + c.get(2) + r;
                    }
                } else if (i.equals("move")) {
                    if (c.size() != 3) {
                        throw new Exception("built-in function \"move\" must be called with 3 arguments, called with " + c.size());
                    }
                    String mem0 = c.get(0), mem1 = c.get(1);
                    // high nibble encodes the source operand width, low nibble the destination width
                    byte param = 0;
                    // The match must cover the whole string: 'MW[2]' qualifies but 'MW[2]+1' or a
                    // plain variable does not, and a source that does not match adds nothing to
                    // param and gets no '&'.
                    if (mem0.matches("[IQMSTD][XBWL]\\[\\d+\\]")) {
                        // On a match the second letter picks the value: 'B' 32, 'W' 48, 'X' 16,
                        // while 'L' matches no case and leaves 0.
                        switch (mem0.charAt(1)) {
                            case 'B':
                                param = 32;
                                break;
                            case 'W':
                                param = 48;
                                break;
                            case 'X':
                                param = 16;
                                break;
                        }
                        mem0 = '&' + mem0;
                    }
                    // Destination letters are combined with OR into the low bits: 'B' 2, 'W' 3,
                    // 'X' 1, 'L' nothing. Copying 'MW[2]' to 'QB[0]' gives 48 | 2 = 50.
                    if (mem1.matches("[IQMSTD][XBWL]\\[\\d+\\]")) {
                        switch (mem1.charAt(1)) {
                            case 'B':
                                param |= 2;
                                break;
                            case 'W':
                                param |= 3;
                                break;
                            case 'X':
                                param |= 1;
                                break;
                        }
                        mem1 = '&' + mem1;
                    }
                    // param is concatenated as its decimal value, so that example becomes move
                    // with '&MW[2], &QB[0], ' then the third argument, then ', 50'; the largest
                    // value reachable is 48 | 3 = 51, well inside the byte range.
                    resultValue = i + l + mem0 + ", " + mem1 + ", " + c.get(2) + ", " + param + r;
                }
                // f_call has index 7, and the span runs from the function name, three below the
                // top, to the closing token.
                Symbol result = parser.getSymbolFactory().newSymbol("f_call", 7, (Symbol) stack.elementAt(top - 3),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Call without arguments: name, opening and closing tokens joined as i + l + r, so
            // 'reset', '(' and ')' would give 'reset()'.
            case 64: {
                String resultValue = null;

                int ileft = ((Symbol) stack.elementAt(top - 2)).left;
                int iright = ((Symbol) stack.elementAt(top - 2)).right;
                String i = (String) ((Symbol) stack.elementAt(top - 2)).value;
                int lleft = ((Symbol) stack.elementAt(top - 1)).left;
                int lright = ((Symbol) stack.elementAt(top - 1)).right;
                String l = (String) ((Symbol) stack.elementAt(top - 1)).value;
                int rleft = ((Symbol) stack.peek()).left;
                int rright = ((Symbol) stack.peek()).right;
                String r = (String) ((Symbol) stack.peek()).value;

                resultValue = i + l + r;
                Symbol result = parser.getSymbolFactory().newSymbol("f_call", 7, (Symbol) stack.elementAt(top - 2),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // An expression between the tokens l and r, kept verbatim under a_expr, index 6, so
            // grouping written in the source survives into the output.
            case 65: {
                String resultValue = null;

                int lleft = ((Symbol) stack.elementAt(top - 2)).left;
                int lright = ((Symbol) stack.elementAt(top - 2)).right;
                String l = (String) ((Symbol) stack.elementAt(top - 2)).value;
                int eleft = ((Symbol) stack.elementAt(top - 1)).left;
                int eright = ((Symbol) stack.elementAt(top - 1)).right;
                String e = (String) ((Symbol) stack.elementAt(top - 1)).value;
                int rleft = ((Symbol) stack.peek()).left;
                int rright = ((Symbol) stack.peek()).right;
                String r = (String) ((Symbol) stack.peek()).value;

                resultValue = l + e + r;
                Symbol result = parser.getSymbolFactory().newSymbol("a_expr", 6, (Symbol) stack.elementAt(top - 2),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Passes a single symbol's string through as a_expr; the span covers that one symbol.
            case 66: {
                String resultValue = null;

                int stleft = ((Symbol) stack.peek()).left;
                int stright = ((Symbol) stack.peek()).right;
                String st = (String) ((Symbol) stack.peek()).value;
                resultValue = st;
                Symbol result = parser.getSymbolFactory().newSymbol("a_expr", 6, (Symbol) stack.peek(), (Symbol) stack.peek(),
                        resultValue);
                return result;
            }
            // Five symbols joined in order with no spaces, so 'c', '?', 'a', ':' and 'b' would
            // give 'c?a:b'; the span starts four below the top.
            case 67: {
                String resultValue = null;

                int e1left = ((Symbol) stack.elementAt(top - 4)).left;
                int e1right = ((Symbol) stack.elementAt(top - 4)).right;
                String e1 = (String) ((Symbol) stack.elementAt(top - 4)).value;
                int op1left = ((Symbol) stack.elementAt(top - 3)).left;
                int op1right = ((Symbol) stack.elementAt(top - 3)).right;
                String op1 = (String) ((Symbol) stack.elementAt(top - 3)).value;
                int e2left = ((Symbol) stack.elementAt(top - 2)).left;
                int e2right = ((Symbol) stack.elementAt(top - 2)).right;
                String e2 = (String) ((Symbol) stack.elementAt(top - 2)).value;
                int op2left = ((Symbol) stack.elementAt(top - 1)).left;
                int op2right = ((Symbol) stack.elementAt(top - 1)).right;
                String op2 = (String) ((Symbol) stack.elementAt(top - 1)).value;
                int e3left = ((Symbol) stack.peek()).left;
                int e3right = ((Symbol) stack.peek()).right;
                String e3 = (String) ((Symbol) stack.peek()).value;
                resultValue = e1 + op1 + e2 + op2 + e3;
                Symbol result = parser.getSymbolFactory().newSymbol("a_expr", 6, (Symbol) stack.elementAt(top - 4),
                        (Symbol) stack.peek(), resultValue);
                return result;
            }
            // Passes a comparison string through as a_expr unchanged, without the 1/0 wrapping
            // that rule 50 adds on the il_val path.
            case 68: {
                String resultValue = null;

                int compleft = ((Symbol) stack.peek()).left;
                int compright = ((Symbol) stack.peek()).right;
                String comp = (String) ((Symbol) stack.peek()).value;
                resultValue = comp;
                Symbol result = parser.getSymbolFactory().newSymbol("a_expr", 6, (Symbol) stack.peek(), (Symbol) stack.peek(),
                        resultValue);
                return result;
            }
            // Passes a bin_calc string through as a_expr unchanged.
            case 69: {
                String resultValue = null;

                int bcleft = ((Symbol) stack.peek()).left;
                int bcright = ((Symbol) stack.peek()).right;
                String bc = (String) ((Symbol) stack.peek()).value;
                resultValue = bc;
                Symbol result = parser.getSymbolFactory().newSymbol("a_expr", 6, (Symbol) stack.peek(), (Symbol) stack.peek(),
                        resultValue);
                return result;
            }
            // Passes a unary string through as a_expr unchanged.
            case 70: {
                String resultValue = null;

                int uleft = ((Symbol) stack.peek()).left;
                int uright = ((Symbol) stack.peek()).right;
                String u = (String) ((Symbol) stack.peek()).value;
                resultValue = u;
                Symbol result = parser.getSymbolFactory().newSymbol("a_expr", 6, (Symbol) stack.peek(), (Symbol) stack.peek(),
                        resultValue);
                return result;
            }
            // Passes a var string through as a_expr unchanged; any TX[] or function block
            // rewriting has already been applied when var was reduced.
            case 71: {
                String resultValue = null;

                int vleft = ((Symbol) stack.peek()).left;
                int vright = ((Symbol) stack.peek()).right;
                String v = (String) ((Symbol) stack.peek()).value;
                resultValue = v;
                Symbol result = parser.getSymbolFactory().newSymbol("a_expr", 6, (Symbol) stack.peek(), (Symbol) stack.peek(),
                        resultValue);
                return result;
            }
            // Passes an f_call string through as a_expr unchanged; any bx_move or move rewriting
            // has already been applied in rule 63.
            case 72: {
                String resultValue = null;

                int fcleft = ((Symbol) stack.peek()).left;
                int fcright = ((Symbol) stack.peek()).right;
                String fc = (String) ((Symbol) stack.peek()).value;
                resultValue = fc;
                Symbol result = parser.getSymbolFactory().newSymbol("a_expr", 6, (Symbol) stack.peek(), (Symbol) stack.peek(),
                        resultValue);
                return result;
            }
            // Any number without a case means this table and the parse tables disagree; an
            // exception is thrown instead of returning a symbol.
            default:
                throw new Exception("Invalid action number found in internal parse table");
        }
    }
}
