/*
 * Translates each grammar reduction of an IL program into C text. The java_cup parser calls
 * CUP$Parser$do_action with a production number, and the matching case reads the right-hand-side
 * symbols from the parse stack, builds a value and returns a new Symbol for the left-hand
 * nonterminal. Statement productions append C lines to the parser's shared code buffer, all
 * working through one accum variable; expression productions only return strings that enclosing
 * productions splice in. Function-block initializations record instances in parser.func_blocks and
 * per-type counts in parser.func_cnt, which later calls and field references look up, so an
 * instance must be initialized earlier in the input than its uses. Edge tests and TX temporaries
 * get numbered slots from maps on the parser, so a repeated name reuses its slot.
 */
package com.velvefen.il2c;

import com.velvefen.il2c.f_blocks.Counter;
import com.velvefen.il2c.f_blocks.Encoder;
import com.velvefen.il2c.f_blocks.Filter;
import com.velvefen.il2c.f_blocks.FunctionBlock;
import com.velvefen.il2c.f_blocks.PID;
import com.velvefen.il2c.f_blocks.PWM;
import com.velvefen.il2c.f_blocks.Timer;

import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import java_cup.runtime.Symbol;
import java_cup.runtime.lr_parser;

/** Semantic actions of the IL grammar, invoked by the parser on each reduction. */
class CUP$Parser$actions {
    /**
     * The owning parser. Every action uses it for its symbol factory, and many use it for the
     * translation state shared across reductions: the output buffer code, the function-block
     * registry func_blocks with its per-type counters func_cnt, the edge-slot map past_states with
     * prev_count, and the temporary map temp_xs with tx_count.
     */
    private final Parser parser;
    /** Constructor */
    CUP$Parser$actions(Parser parser) {
        this.parser = parser;
    }
    /** Executes the semantic action for the given production number. */
    public final Symbol CUP$Parser$do_action(
        int                        CUP$Parser$act_num,
        lr_parser CUP$Parser$parser,
        Stack  CUP$Parser$stack,
        int        CUP$Parser$top)
        throws Exception
        {
        /* Symbol object for return from actions */
        Symbol CUP$Parser$result;

        /* select the action based on the action number */
        switch (CUP$Parser$act_num)
        {
          // Empty il_list. A production with no right-hand symbols has nothing of its own to span,
          // so both position arguments take the current stack top. The value stays null because
          // statement lists carry no value: their C text is already in parser.code.
          case 0:
            {
              Object RESULT =null;

              // The integer after the nonterminal name is its index in the grammar tables. The two
              // Symbol arguments give the left and right positions of the result, so a reduction
              // spans from its leftmost to its rightmost right-hand symbol. Case 38 reads such
              // positions to build its error message.
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("il_list",0, ((Symbol)CUP$Parser$stack.peek()), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Accept production for $START. It passes the value of the symbol one below the stack
          // top through as the result of the whole parse.
          case 1:
            {
              Object RESULT =null;
		// peek() is elementAt(top). In an n-symbol production the rightmost symbol sits at top and
		// the leftmost at top-(n-1), so here top-1 is the first of two symbols. Every case below
		// uses this same offset rule.
		int startleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).left;
		int startright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).right;
		Object start = (Object)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		RESULT = start;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("$START",0, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          // done_parsing must run before the return: it ends the java_cup shift/reduce loop, so no
          // further input is read after the accept reduction and this symbol becomes the parse
          // result.
          CUP$Parser$parser.done_parsing();
          return CUP$Parser$result;

          // Grows il_list by one statement; the two-symbol span runs from top-1 to top. Like case
          // 0 it has no value, because each statement reduction has already appended its own C
          // line in input order.
          case 2:
            {
              Object RESULT =null;

              CUP$Parser$result = parser.getSymbolFactory().newSymbol("il_list",0, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Load: puts the operand into accum. With v "IX[0]" it appends "\taccum=IX[0];\n".
          // Operands reach this point already translated by the il_val and var actions, so edge
          // tests and TX slots show up here in their C form.
          case 3:
            {
              Object RESULT =null;
		int vleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int vright = ((Symbol)CUP$Parser$stack.peek()).right;
		String v = (String)((Symbol) CUP$Parser$stack.peek()).value;
		
			parser.code.append("\taccum=" + v + ";\n");
		
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("il_expr",1, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Inverted load: v "IX[0]" appends "\taccum=!IX[0];\n", which leaves accum at 1 when the
          // operand is zero and at 0 otherwise.
          case 4:
            {
              Object RESULT =null;
		int vleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int vright = ((Symbol)CUP$Parser$stack.peek()).right;
		String v = (String)((Symbol) CUP$Parser$stack.peek()).value;
		
			parser.code.append("\taccum=!" + v + ";\n");
		
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("il_expr",1, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Store: copies accum into the target. m "QX[1]" appends "\tQX[1]=accum;\n". The target
          // string goes into the output unchanged, so it must already be a valid C lvalue.
          case 5:
            {
              Object RESULT =null;
		int mleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int mright = ((Symbol)CUP$Parser$stack.peek()).right;
		String m = (String)((Symbol) CUP$Parser$stack.peek()).value;
		
			parser.code.append("\t" + m + "=accum;\n");
		
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("il_expr",1, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Inverted store: m "QX[1]" appends "\tQX[1]=!accum;\n", so the target gets 1 exactly
          // when accum is zero.
          case 6:
            {
              Object RESULT =null;
		int mleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int mright = ((Symbol)CUP$Parser$stack.peek()).right;
		String m = (String)((Symbol) CUP$Parser$stack.peek()).value;
		
			parser.code.append("\t" + m + "=!accum;\n");
		
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("il_expr",1, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Set: writes 1 into the target only while accum is non-zero and leaves it untouched
          // otherwise. With m "MX[3]" it appends "\tif(accum) MX[3]=1;\n".
          case 7:
            {
              Object RESULT =null;
		int mleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int mright = ((Symbol)CUP$Parser$stack.peek()).right;
		String m = (String)((Symbol) CUP$Parser$stack.peek()).value;
		
			parser.code.append("\tif(accum) " + m + "=1;\n");
		
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("il_expr",1, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Reset: writes 0 into the target under the same accum condition. The emitted text has
          // no space before the target ("\tif(accum)MX[3]=0;\n"), which C reads the same way as
          // the spaced form.
          case 8:
            {
              Object RESULT =null;
		int mleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int mright = ((Symbol)CUP$Parser$stack.peek()).right;
		String m = (String)((Symbol) CUP$Parser$stack.peek()).value;
		
			parser.code.append("\tif(accum)" + m + "=0;\n");
		
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("il_expr",1, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // AND: combines the operand into accum. A rising-edge operand from case 85 yields
          // "\taccum&=(!prev_val[0]&&IX[0]);\n". Because &= is bitwise, both sides are expected to
          // be 0 or 1, which the ! operators and the case 89 wrapping provide.
          case 9:
            {
              Object RESULT =null;
		int vleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int vright = ((Symbol)CUP$Parser$stack.peek()).right;
		String v = (String)((Symbol) CUP$Parser$stack.peek()).value;
		
			parser.code.append("\taccum&=" + v + ";\n");
		
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("il_expr",1, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // AND with the negated operand: v "IX[2]" appends "\taccum&=!IX[2];\n", clearing accum
          // whenever IX[2] is non-zero.
          case 10:
            {
              Object RESULT =null;
		int vleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int vright = ((Symbol)CUP$Parser$stack.peek()).right;
		String v = (String)((Symbol) CUP$Parser$stack.peek()).value;
		
			parser.code.append("\taccum&=!" + v + ";\n");
		
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("il_expr",1, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // OR: v "MX[0]" appends "\taccum|=MX[0];\n". As with AND, the bitwise operator stays a
          // logical OR only while both sides hold 0 or 1.
          case 11:
            {
              Object RESULT =null;
		int vleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int vright = ((Symbol)CUP$Parser$stack.peek()).right;
		String v = (String)((Symbol) CUP$Parser$stack.peek()).value;
		
			parser.code.append("\taccum|=" + v + ";\n");
		
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("il_expr",1, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // OR with the negated operand: v "MX[0]" appends "\taccum|=!MX[0];\n".
          case 12:
            {
              Object RESULT =null;
		int vleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int vright = ((Symbol)CUP$Parser$stack.peek()).right;
		String v = (String)((Symbol) CUP$Parser$stack.peek()).value;
		
			parser.code.append("\taccum|=!" + v + ";\n");
		
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("il_expr",1, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Conditional jump: emits a C goto to the label text id only when accum is non-zero. The
          // C compiler rejects the output unless a label with that exact name appears in the same
          // emitted function.
          case 13:
            {
              Object RESULT =null;
		int idleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int idright = ((Symbol)CUP$Parser$stack.peek()).right;
		String id = (String)((Symbol) CUP$Parser$stack.peek()).value;
		
			parser.code.append("\tif (accum) goto " + id + ";\n");
		
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("il_expr",1, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Jump when accum is zero: id "L1" appends "\tif (!accum) goto L1;\n".
          case 14:
            {
              Object RESULT =null;
		int idleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int idright = ((Symbol)CUP$Parser$stack.peek()).right;
		String id = (String)((Symbol) CUP$Parser$stack.peek()).value;
		
			parser.code.append("\tif (!accum) goto " + id + ";\n");
		
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("il_expr",1, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Unconditional jump: id "L1" appends "\tgoto L1;\n" whatever accum holds.
          case 15:
            {
              Object RESULT =null;
		int idleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int idright = ((Symbol)CUP$Parser$stack.peek()).right;
		String id = (String)((Symbol) CUP$Parser$stack.peek()).value;
		
			parser.code.append("\tgoto " + id + ";\n");
		
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("il_expr",1, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Calls a registered function-block instance. This is a four-symbol production (top-3 to
          // top) whose instance name fb is second, at top-2; the call is appended as a statement
          // with no accum condition.
          case 16:
            {
              Object RESULT =null;
		int fbleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int fbright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String fb = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
		
			// The first three characters choose both the runtime call and the VELVEFEN_ array name.
			// A name shorter than three characters throws StringIndexOutOfBoundsException before
			// the type check runs.
			String p3 = fb.substring(0,3);
			// Only these six prefixes map to a runtime call. Any other three-character prefix
			// throws before func_blocks is consulted, so an unregistered type never reaches the
			// lookup below.
			if(p3.equals("TIM")) {
				p3 = "_plc_timer_call";
			} else if(p3.equals("PID")){
				p3 = "_plc_pid_call";
			} else if(p3.equals("PWM")){
				p3 = "_plc_pwm_call";
			} else if(p3.equals("CNT")){
				p3 = "_plc_counter_call";
			} else if(p3.equals("ENC")){
				p3 = "_plc_encoder_call";
			} else if(p3.equals("FLT")){
				p3 = "_plc_filter_call";
			} else throw new Exception("Unknown function block type");
			// Looks the instance up by its full name, for example "PID[2]". It exists only if one
			// of the initialization cases (26 to 37) already ran for that name, so the
			// initialization has to come earlier in the input than the call.
			FunctionBlock f = parser.func_blocks.get(fb);
			if(f == null) throw new Exception("Unknown function block instance " + fb);
			// The array index in the emitted call comes from f.getNew(), not from the digits in
			// the instance name. With slot 0, "PID[2]" emits "\t_plc_pid_call( &VELVEFEN_PID[0]);".
			parser.code.append("\t" + p3 + "( &VELVEFEN_" + fb.substring(0,3) + "[" + f.getNew() + "]);\n");
		
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("il_expr",1, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-3)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Conditional call: id "init" appends "\tif(accum) init();\n". The id is written as a
          // plain C function name with an empty argument list.
          case 17:
            {
              Object RESULT =null;
		int idleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int idright = ((Symbol)CUP$Parser$stack.peek()).right;
		String id = (String)((Symbol) CUP$Parser$stack.peek()).value;
		
			parser.code.append("\tif(accum) " + id + "();\n");
		
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("il_expr",1, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Unconditional return. Unlike the other lines, the emitted "return;\n" has no leading
          // tab. The production has one symbol, so both positions come from the stack top.
          case 18:
            {
              Object RESULT =null;
		
			parser.code.append("return;\n");
		
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("il_expr",1, ((Symbol)CUP$Parser$stack.peek()), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Copies two tokens into the output verbatim, id directly followed by c, then a newline.
          // No semicolon is added here, so any terminator the C line needs has to be part of c.
          case 19:
            {
              Object RESULT =null;
		int idleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).left;
		int idright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).right;
		String id = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int cleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int cright = ((Symbol)CUP$Parser$stack.peek()).right;
		String c = (String)((Symbol) CUP$Parser$stack.peek()).value;
		
			parser.code.append("\t" + id + c + "\n");
		
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("il_expr",1, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Mid-rule action NT$0. It runs as soon as the assignment st is on the stack, before the
          // rest of the production is shifted, so the line lands in code in input order. With st
          // "x=1" from case 45 it appends "\tif(accum) {x=1;}\n".
          case 20:
            {
              Object RESULT =null;
		int stleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int stright = ((Symbol)CUP$Parser$stack.peek()).right;
		String st = (String)((Symbol) CUP$Parser$stack.peek()).value;
		
			parser.code.append("\tif(accum) {" + st + ";}\n");
		
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("NT$0",14, ((Symbol)CUP$Parser$stack.peek()), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Closing reduction of the production that holds NT$0. It passes NT$0's null value on
          // from top-1 and spans five symbols (top-4 to top). It writes nothing, because case 20
          // already emitted the line.
          case 21:
            {
              Object RESULT =null;
		RESULT = ((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int stleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int stright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String st = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("il_expr",1, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-4)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Mid-rule action NT$1 for a function call. With fc "foo(a, b)" from case 102 it appends
          // "\tif(accum) {foo(a, b);}\n", so the call only runs while accum is non-zero.
          case 22:
            {
              Object RESULT =null;
		int fcleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int fcright = ((Symbol)CUP$Parser$stack.peek()).right;
		String fc = (String)((Symbol) CUP$Parser$stack.peek()).value;
		
			parser.code.append("\tif(accum) {" + fc + ";}\n");
		
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("NT$1",15, ((Symbol)CUP$Parser$stack.peek()), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Closing reduction for NT$1: same five-symbol layout as case 21, with fc at top-2 and
          // the marker's value at top-1. It emits nothing further.
          case 23:
            {
              Object RESULT =null;
		RESULT = ((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int fcleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int fcright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String fc = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("il_expr",1, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-4)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Mid-rule action NT$2 for an increment/decrement. With ua "cnt++" from case 76 it
          // appends "\tif(accum) {cnt++;}\n".
          case 24:
            {
              Object RESULT =null;
		int ualeft = ((Symbol)CUP$Parser$stack.peek()).left;
		int uaright = ((Symbol)CUP$Parser$stack.peek()).right;
		String ua = (String)((Symbol) CUP$Parser$stack.peek()).value;
		
			parser.code.append("\tif(accum) {" + ua + ";}\n");
		
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("NT$2",16, ((Symbol)CUP$Parser$stack.peek()), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Closing reduction for NT$2, again five symbols with the operand at top-2; its output
          // already exists.
          case 25:
            {
              Object RESULT =null;
		RESULT = ((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int ualeft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int uaright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String ua = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("il_expr",1, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-4)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Mid-rule action NT$3 that records a Timer initialization. f is the instance name at
          // top-2 and t the parameter at top. It runs before the rest of the production is read,
          // so the registration exists as soon as this point of the input is passed.
          case 26:
            {
              Object RESULT =null;
		int fleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int fright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String f = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
		int tleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int tright = ((Symbol)CUP$Parser$stack.peek()).right;
		String t = (String)((Symbol) CUP$Parser$stack.peek()).value;
		
			// Extracts the index between the brackets: for "TIM[2]" substring(4, 5) gives "2",
			// parsed as 2. Short.parseShort throws NumberFormatException if the text is not a
			// decimal number within the short range.
			Timer temp = new Timer(Short.parseShort(f.substring(4,f.length()-1)),t);
			FunctionBlock prev = parser.func_blocks.get(f);
			// The number of timers registered so far. It is read before any change, so it doubles
			// as the slot for a new instance.
			short tim_cnt = parser.func_cnt[Timer.getFbId()];
			// Re-initializing a registered instance is allowed only with the same parameters, as
			// judged by Timer.equals. An equal repeat is ignored and takes no new slot; a
			// different one aborts the parse with the exception below.
			if(tim_cnt != 0 && prev != null) {
				if(!temp.equals(prev))
					throw new Exception(f + " is initialized twice, with different parameters");
			} else {
				// Slots follow the order of first initialization, not the index digits. If
				// "TIM[5]" is initialized first it gets slot 0 and "TIM[2]" then gets slot 1, so
				// case 16 emits VELVEFEN_TIM[0] for TIM[5]. The counter is raised right after,
				// keeping slots unique per type.
				temp.setNew(tim_cnt);
				parser.func_blocks.put(f,temp);
				parser.func_cnt[Timer.getFbId()]++;
			}
		
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("NT$3",17, ((Symbol)CUP$Parser$stack.peek()), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Closing reduction of the Timer initialization. Seven symbols (top-6 to top), with f at
          // top-4, t at top-2 and NT$3's null value at top-1. All the work happened in case 26.
          case 27:
            {
              Object RESULT =null;
		RESULT = ((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int fleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-4)).left;
		int fright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-4)).right;
		String f = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-4)).value;
		int tleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int tright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String t = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("il_expr",1, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-6)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Mid-rule action NT$4 for a Counter initialization with two parameters: f at top-4, p
          // at top-2 and v at top. It uses the same slot and duplicate rules as the Timer case,
          // but with the Counter counter in func_cnt.
          case 28:
            {
              Object RESULT =null;
		int fleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-4)).left;
		int fright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-4)).right;
		String f = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-4)).value;
		int pleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int pright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String p = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
		int vleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int vright = ((Symbol)CUP$Parser$stack.peek()).right;
		String v = (String)((Symbol) CUP$Parser$stack.peek()).value;
		
			// "CNT[3]" gives index 3 through the same substring(4, length-1) extraction. The
			// Counter object stores both parameter strings, and those are what Counter.equals
			// compares against a previous registration.
			Counter temp = new Counter(Short.parseShort(f.substring(4,f.length()-1)),p,v);
			FunctionBlock prev = parser.func_blocks.get(f);
			short cnt_cnt = parser.func_cnt[Counter.getFbId()];
			if(cnt_cnt != 0 && prev != null) {
				if(!temp.equals(prev))
					throw new Exception(f + " is initialized twice, with different parameters");
			} else {
				// A new counter takes the current Counter count as its slot; the first counter
				// initialized gets 0 whatever its bracket index.
				temp.setNew(cnt_cnt);
				parser.func_blocks.put(f,temp);
				parser.func_cnt[Counter.getFbId()]++;
			}
		
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("NT$4",18, ((Symbol)CUP$Parser$stack.peek()), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Closing reduction of the Counter initialization: nine symbols (top-8 to top), with f
          // at top-6, p at top-4, v at top-2 and NT$4 at top-1. It has no side effect of its own.
          case 29:
            {
              Object RESULT =null;
		RESULT = ((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int fleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-6)).left;
		int fright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-6)).right;
		String f = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-6)).value;
		int pleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-4)).left;
		int pright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-4)).right;
		String p = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-4)).value;
		int vleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int vright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String v = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("il_expr",1, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-8)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Mid-rule action NT$5 for an Encoder initialization with one parameter sa at top and
          // the name f at top-2. It follows the same register-or-compare scheme.
          case 30:
            {
              Object RESULT =null;
		int fleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int fright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String f = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
		int saleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int saright = ((Symbol)CUP$Parser$stack.peek()).right;
		String sa = (String)((Symbol) CUP$Parser$stack.peek()).value;
		
			// "ENC[0]" yields index 0. The Encoder constructor receives that index and sa, and
			// Encoder.equals decides whether a repeat matches.
			Encoder temp = new Encoder(Short.parseShort(f.substring(4,f.length()-1)),sa);
			FunctionBlock prev = parser.func_blocks.get(f);
			short enc_cnt = parser.func_cnt[Encoder.getFbId()];
			if(enc_cnt != 0 && prev != null) {
				if(!temp.equals(prev))
					throw new Exception(f + " is initialized twice, with different parameters");
			} else {
				// The slot comes from the Encoder count in func_cnt, which is separate from other
				// types' counters, so an encoder and a timer can both hold slot 0.
				temp.setNew(enc_cnt);
				parser.func_blocks.put(f,temp);
				parser.func_cnt[Encoder.getFbId()]++;
			}
		
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("NT$5",19, ((Symbol)CUP$Parser$stack.peek()), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Closing reduction of the Encoder initialization: seven symbols with f at top-4 and sa
          // at top-2. It only passes NT$5's null value on.
          case 31:
            {
              Object RESULT =null;
		RESULT = ((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int fleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-4)).left;
		int fright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-4)).right;
		String f = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-4)).value;
		int saleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int saright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String sa = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("il_expr",1, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-6)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Mid-rule action NT$6 for a Filter initialization with one parameter l. It registers or
          // compares exactly as the other single-parameter types do.
          case 32:
            {
              Object RESULT =null;
		int fleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int fright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String f = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
		int lleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int lright = ((Symbol)CUP$Parser$stack.peek()).right;
		String l = (String)((Symbol) CUP$Parser$stack.peek()).value;
		
			// "FLT[1]" gives index 1. A repeat initialization with a different l fails the equals
			// check below and aborts the parse.
			Filter temp = new Filter(Short.parseShort(f.substring(4,f.length()-1)),l);
			FunctionBlock prev = parser.func_blocks.get(f);
			short flt_cnt = parser.func_cnt[Filter.getFbId()];
			if(flt_cnt != 0 && prev != null) {
				if(!temp.equals(prev))
					throw new Exception(f + " is initialized twice, with different parameters");
			} else {
				// A first-time filter takes the current Filter count as its slot; the counter is
				// then raised so the next new filter gets the following slot.
				temp.setNew(flt_cnt);
				parser.func_blocks.put(f,temp);
				parser.func_cnt[Filter.getFbId()]++;
			}
		
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("NT$6",20, ((Symbol)CUP$Parser$stack.peek()), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Closing reduction of the Filter initialization: seven symbols with f at top-4 and l at
          // top-2. It emits nothing.
          case 33:
            {
              Object RESULT =null;
		RESULT = ((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int fleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-4)).left;
		int fright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-4)).right;
		String f = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-4)).value;
		int lleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int lright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String l = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("il_expr",1, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-6)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Mid-rule action NT$7 for a PID initialization with three parameters: p at top-4, i at
          // top-2 and d at top. The name f is at top-6.
          case 34:
            {
              Object RESULT =null;
		int fleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-6)).left;
		int fright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-6)).right;
		String f = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-6)).value;
		int pleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-4)).left;
		int pright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-4)).right;
		String p = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-4)).value;
		int ileft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int iright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String i = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
		int dleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int dright = ((Symbol)CUP$Parser$stack.peek()).right;
		String d = (String)((Symbol) CUP$Parser$stack.peek()).value;
		
			// "PID[2]" yields index 2. Whether a repeated PID initialization counts as the same is
			// decided by PID.equals over the object built from these four values.
			PID temp = new PID(Short.parseShort(f.substring(4,f.length()-1)),p,i,d);
			FunctionBlock prev = parser.func_blocks.get(f);
			short pid_cnt = parser.func_cnt[PID.getFbId()];
			if(pid_cnt != 0 && prev != null) {
				if(!temp.equals(prev))
					throw new Exception(f + " is initialized twice, with different parameters");
			} else {
				// The slot is the number of PID instances registered so far. Case 16 uses it as
				// the array index after VELVEFEN_PID.
				temp.setNew(pid_cnt);
				parser.func_blocks.put(f,temp);
				parser.func_cnt[PID.getFbId()]++;
			}
		
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("NT$7",21, ((Symbol)CUP$Parser$stack.peek()), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Closing reduction of the PID initialization: eleven symbols (top-10 to top), with f at
          // top-8, p at top-6, i at top-4, d at top-2 and the NT$7 marker at top-1.
          case 35:
            {
              Object RESULT =null;
		RESULT = ((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int fleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-8)).left;
		int fright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-8)).right;
		String f = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-8)).value;
		int pleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-6)).left;
		int pright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-6)).right;
		String p = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-6)).value;
		int ileft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-4)).left;
		int iright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-4)).right;
		String i = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-4)).value;
		int dleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int dright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String d = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("il_expr",1, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-10)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Mid-rule action NT$8 for a PWM initialization with one parameter t. It uses the same
          // register-or-compare rule and its own PWM counter.
          case 36:
            {
              Object RESULT =null;
		int fleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int fright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String f = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
		int tleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int tright = ((Symbol)CUP$Parser$stack.peek()).right;
		String t = (String)((Symbol) CUP$Parser$stack.peek()).value;
		
			// "PWM[4]" yields index 4 through the shared substring(4, length-1) extraction.
			PWM temp = new PWM(Short.parseShort(f.substring(4,f.length()-1)),t);
			FunctionBlock prev = parser.func_blocks.get(f);
			short pwm_cnt = parser.func_cnt[PWM.getFbId()];
			if(pwm_cnt != 0 && prev != null) {
				if(!temp.equals(prev))
					throw new Exception(f + " is initialized twice, with different parameters");
			} else {
				// A new PWM instance takes the current PWM count as its slot before the counter is
				// raised, so slots run 0, 1, 2 in order of first initialization.
				temp.setNew(pwm_cnt);
				parser.func_blocks.put(f,temp);
				parser.func_cnt[PWM.getFbId()]++;
			}
		
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("NT$8",22, ((Symbol)CUP$Parser$stack.peek()), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Closing reduction of the PWM initialization: seven symbols with f at top-4 and t at
          // top-2. All the work happened in case 36.
          case 37:
            {
              Object RESULT =null;
		RESULT = ((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int fleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-4)).left;
		int fright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-4)).right;
		String f = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-4)).value;
		int tleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int tright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String t = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("il_expr",1, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-6)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Error-recovery production: the java_cup runtime reduces it when a statement cannot be
          // parsed. The value of the error symbol is not used; only its positions feed the
          // message.
          case 38:
            {
              Object RESULT =null;
		int erleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int erright = ((Symbol)CUP$Parser$stack.peek()).right;
		Object er = (Object)((Symbol) CUP$Parser$stack.peek()).value;
		 // Adds 1 to the symbol's left and right positions for the message. A symbol at left 4 and
		 // right 9 reports "Syntax error in 5 line, 10 character of the input". What happens
		 // afterwards depends on the parser's report_fatal_error.
		 parser.report_fatal_error("Syntax error in " + (erleft+1) + " line, "+(erright+1)+" character of the input, trying to recover...", null); 
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("il_expr",1, ((Symbol)CUP$Parser$stack.peek()), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Cases 39 to 44 are six alternatives of func_block. Each passes its token's text
          // through unchanged, so case 16 and the initialization cases receive the instance name
          // exactly as it was scanned.
          case 39:
            {
              String RESULT =null;
		int fbleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int fbright = ((Symbol)CUP$Parser$stack.peek()).right;
		String fb = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = fb;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("func_block",12, ((Symbol)CUP$Parser$stack.peek()), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          case 40:
            {
              String RESULT =null;
		int fbleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int fbright = ((Symbol)CUP$Parser$stack.peek()).right;
		String fb = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = fb;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("func_block",12, ((Symbol)CUP$Parser$stack.peek()), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          case 41:
            {
              String RESULT =null;
		int fbleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int fbright = ((Symbol)CUP$Parser$stack.peek()).right;
		String fb = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = fb;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("func_block",12, ((Symbol)CUP$Parser$stack.peek()), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          case 42:
            {
              String RESULT =null;
		int fbleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int fbright = ((Symbol)CUP$Parser$stack.peek()).right;
		String fb = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = fb;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("func_block",12, ((Symbol)CUP$Parser$stack.peek()), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          case 43:
            {
              String RESULT =null;
		int fbleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int fbright = ((Symbol)CUP$Parser$stack.peek()).right;
		String fb = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = fb;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("func_block",12, ((Symbol)CUP$Parser$stack.peek()), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          case 44:
            {
              String RESULT =null;
		int fbleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int fbright = ((Symbol)CUP$Parser$stack.peek()).right;
		String fb = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = fb;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("func_block",12, ((Symbol)CUP$Parser$stack.peek()), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Cases 45 to 55 build an assignment string by joining operand, operator and operand
          // with nothing in between. For example "x", "=" and "1" give "x=1". The eleven actions
          // are identical; whichever token stands between the operands is copied as is.
          case 45:
            {
              String RESULT =null;
		int e1left = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int e1right = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String e1 = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
		int opleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).left;
		int opright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).right;
		String op = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int e2left = ((Symbol)CUP$Parser$stack.peek()).left;
		int e2right = ((Symbol)CUP$Parser$stack.peek()).right;
		String e2 = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = e1+op+e2;
              // The assignment spans its three symbols, top-2 to top. The string is only returned;
              // case 20 and case 105 decide where it ends up in the output.
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("assignment",3, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          case 46:
            {
              String RESULT =null;
		int e1left = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int e1right = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String e1 = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
		int opleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).left;
		int opright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).right;
		String op = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int e2left = ((Symbol)CUP$Parser$stack.peek()).left;
		int e2right = ((Symbol)CUP$Parser$stack.peek()).right;
		String e2 = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = e1+op+e2;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("assignment",3, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          case 47:
            {
              String RESULT =null;
		int e1left = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int e1right = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String e1 = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
		int opleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).left;
		int opright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).right;
		String op = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int e2left = ((Symbol)CUP$Parser$stack.peek()).left;
		int e2right = ((Symbol)CUP$Parser$stack.peek()).right;
		String e2 = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = e1+op+e2;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("assignment",3, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          case 48:
            {
              String RESULT =null;
		int e1left = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int e1right = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String e1 = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
		int opleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).left;
		int opright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).right;
		String op = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int e2left = ((Symbol)CUP$Parser$stack.peek()).left;
		int e2right = ((Symbol)CUP$Parser$stack.peek()).right;
		String e2 = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = e1+op+e2;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("assignment",3, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          case 49:
            {
              String RESULT =null;
		int e1left = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int e1right = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String e1 = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
		int opleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).left;
		int opright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).right;
		String op = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int e2left = ((Symbol)CUP$Parser$stack.peek()).left;
		int e2right = ((Symbol)CUP$Parser$stack.peek()).right;
		String e2 = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = e1+op+e2;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("assignment",3, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          case 50:
            {
              String RESULT =null;
		int e1left = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int e1right = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String e1 = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
		int opleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).left;
		int opright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).right;
		String op = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int e2left = ((Symbol)CUP$Parser$stack.peek()).left;
		int e2right = ((Symbol)CUP$Parser$stack.peek()).right;
		String e2 = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = e1+op+e2;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("assignment",3, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          case 51:
            {
              String RESULT =null;
		int e1left = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int e1right = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String e1 = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
		int opleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).left;
		int opright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).right;
		String op = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int e2left = ((Symbol)CUP$Parser$stack.peek()).left;
		int e2right = ((Symbol)CUP$Parser$stack.peek()).right;
		String e2 = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = e1+op+e2;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("assignment",3, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          case 52:
            {
              String RESULT =null;
		int e1left = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int e1right = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String e1 = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
		int opleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).left;
		int opright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).right;
		String op = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int e2left = ((Symbol)CUP$Parser$stack.peek()).left;
		int e2right = ((Symbol)CUP$Parser$stack.peek()).right;
		String e2 = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = e1+op+e2;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("assignment",3, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          case 53:
            {
              String RESULT =null;
		int e1left = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int e1right = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String e1 = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
		int opleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).left;
		int opright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).right;
		String op = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int e2left = ((Symbol)CUP$Parser$stack.peek()).left;
		int e2right = ((Symbol)CUP$Parser$stack.peek()).right;
		String e2 = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = e1+op+e2;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("assignment",3, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          case 54:
            {
              String RESULT =null;
		int e1left = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int e1right = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String e1 = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
		int opleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).left;
		int opright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).right;
		String op = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int e2left = ((Symbol)CUP$Parser$stack.peek()).left;
		int e2right = ((Symbol)CUP$Parser$stack.peek()).right;
		String e2 = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = e1+op+e2;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("assignment",3, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          case 55:
            {
              String RESULT =null;
		int e1left = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int e1right = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String e1 = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
		int opleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).left;
		int opright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).right;
		String op = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int e2left = ((Symbol)CUP$Parser$stack.peek()).left;
		int e2right = ((Symbol)CUP$Parser$stack.peek()).right;
		String e2 = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = e1+op+e2;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("assignment",3, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Cases 56 to 61 build a comparison string the same way: "a", ">" and "b" give "a>b".
          // Case 89 wraps it as a 0/1 operand for accum, and case 107 uses it as it stands inside
          // an expression.
          case 56:
            {
              String RESULT =null;
		int e1left = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int e1right = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String e1 = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
		int opleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).left;
		int opright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).right;
		String op = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int e2left = ((Symbol)CUP$Parser$stack.peek()).left;
		int e2right = ((Symbol)CUP$Parser$stack.peek()).right;
		String e2 = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = e1+op+e2;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("comparison",2, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          case 57:
            {
              String RESULT =null;
		int e1left = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int e1right = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String e1 = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
		int opleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).left;
		int opright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).right;
		String op = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int e2left = ((Symbol)CUP$Parser$stack.peek()).left;
		int e2right = ((Symbol)CUP$Parser$stack.peek()).right;
		String e2 = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = e1+op+e2;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("comparison",2, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          case 58:
            {
              String RESULT =null;
		int e1left = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int e1right = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String e1 = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
		int opleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).left;
		int opright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).right;
		String op = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int e2left = ((Symbol)CUP$Parser$stack.peek()).left;
		int e2right = ((Symbol)CUP$Parser$stack.peek()).right;
		String e2 = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = e1+op+e2;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("comparison",2, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          case 59:
            {
              String RESULT =null;
		int e1left = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int e1right = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String e1 = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
		int opleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).left;
		int opright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).right;
		String op = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int e2left = ((Symbol)CUP$Parser$stack.peek()).left;
		int e2right = ((Symbol)CUP$Parser$stack.peek()).right;
		String e2 = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = e1+op+e2;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("comparison",2, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          case 60:
            {
              String RESULT =null;
		int e1left = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int e1right = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String e1 = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
		int opleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).left;
		int opright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).right;
		String op = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int e2left = ((Symbol)CUP$Parser$stack.peek()).left;
		int e2right = ((Symbol)CUP$Parser$stack.peek()).right;
		String e2 = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = e1+op+e2;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("comparison",2, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          case 61:
            {
              String RESULT =null;
		int e1left = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int e1right = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String e1 = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
		int opleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).left;
		int opright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).right;
		String op = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int e2left = ((Symbol)CUP$Parser$stack.peek()).left;
		int e2right = ((Symbol)CUP$Parser$stack.peek()).right;
		String e2 = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = e1+op+e2;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("comparison",2, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Cases 62 to 73 build a binary calculation string by plain concatenation: "a", "+" and
          // "b" give "a+b". No parentheses are added, so C's own precedence applies when the
          // result is nested in a larger expression.
          case 62:
            {
              String RESULT =null;
		int e1left = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int e1right = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String e1 = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
		int opleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).left;
		int opright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).right;
		String op = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int e2left = ((Symbol)CUP$Parser$stack.peek()).left;
		int e2right = ((Symbol)CUP$Parser$stack.peek()).right;
		String e2 = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = e1+op+e2;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("bin_calc",4, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          case 63:
            {
              String RESULT =null;
		int e1left = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int e1right = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String e1 = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
		int opleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).left;
		int opright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).right;
		String op = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int e2left = ((Symbol)CUP$Parser$stack.peek()).left;
		int e2right = ((Symbol)CUP$Parser$stack.peek()).right;
		String e2 = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = e1+op+e2;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("bin_calc",4, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          case 64:
            {
              String RESULT =null;
		int e1left = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int e1right = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String e1 = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
		int opleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).left;
		int opright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).right;
		String op = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int e2left = ((Symbol)CUP$Parser$stack.peek()).left;
		int e2right = ((Symbol)CUP$Parser$stack.peek()).right;
		String e2 = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = e1+op+e2;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("bin_calc",4, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          case 65:
            {
              String RESULT =null;
		int e1left = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int e1right = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String e1 = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
		int opleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).left;
		int opright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).right;
		String op = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int e2left = ((Symbol)CUP$Parser$stack.peek()).left;
		int e2right = ((Symbol)CUP$Parser$stack.peek()).right;
		String e2 = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = e1+op+e2;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("bin_calc",4, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          case 66:
            {
              String RESULT =null;
		int e1left = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int e1right = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String e1 = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
		int opleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).left;
		int opright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).right;
		String op = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int e2left = ((Symbol)CUP$Parser$stack.peek()).left;
		int e2right = ((Symbol)CUP$Parser$stack.peek()).right;
		String e2 = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = e1+op+e2;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("bin_calc",4, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          case 67:
            {
              String RESULT =null;
		int e1left = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int e1right = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String e1 = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
		int opleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).left;
		int opright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).right;
		String op = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int e2left = ((Symbol)CUP$Parser$stack.peek()).left;
		int e2right = ((Symbol)CUP$Parser$stack.peek()).right;
		String e2 = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = e1+op+e2;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("bin_calc",4, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          case 68:
            {
              String RESULT =null;
		int e1left = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int e1right = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String e1 = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
		int opleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).left;
		int opright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).right;
		String op = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int e2left = ((Symbol)CUP$Parser$stack.peek()).left;
		int e2right = ((Symbol)CUP$Parser$stack.peek()).right;
		String e2 = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = e1+op+e2;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("bin_calc",4, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          case 69:
            {
              String RESULT =null;
		int e1left = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int e1right = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String e1 = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
		int opleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).left;
		int opright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).right;
		String op = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int e2left = ((Symbol)CUP$Parser$stack.peek()).left;
		int e2right = ((Symbol)CUP$Parser$stack.peek()).right;
		String e2 = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = e1+op+e2;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("bin_calc",4, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          case 70:
            {
              String RESULT =null;
		int e1left = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int e1right = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String e1 = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
		int opleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).left;
		int opright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).right;
		String op = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int e2left = ((Symbol)CUP$Parser$stack.peek()).left;
		int e2right = ((Symbol)CUP$Parser$stack.peek()).right;
		String e2 = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = e1+op+e2;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("bin_calc",4, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          case 71:
            {
              String RESULT =null;
		int e1left = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int e1right = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String e1 = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
		int opleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).left;
		int opright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).right;
		String op = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int e2left = ((Symbol)CUP$Parser$stack.peek()).left;
		int e2right = ((Symbol)CUP$Parser$stack.peek()).right;
		String e2 = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = e1+op+e2;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("bin_calc",4, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          case 72:
            {
              String RESULT =null;
		int e1left = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int e1right = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String e1 = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
		int opleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).left;
		int opright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).right;
		String op = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int e2left = ((Symbol)CUP$Parser$stack.peek()).left;
		int e2right = ((Symbol)CUP$Parser$stack.peek()).right;
		String e2 = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = e1+op+e2;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("bin_calc",4, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          case 73:
            {
              String RESULT =null;
		int e1left = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int e1right = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String e1 = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
		int opleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).left;
		int opright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).right;
		String op = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int e2left = ((Symbol)CUP$Parser$stack.peek()).left;
		int e2right = ((Symbol)CUP$Parser$stack.peek()).right;
		String e2 = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = e1+op+e2;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("bin_calc",4, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Prefix increment or decrement: the operator precedes the operand, so "++" and "i" give
          // "++i". The span covers the two symbols top-1 and top.
          case 74:
            {
              String RESULT =null;
		int opleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).left;
		int opright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).right;
		String op = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int eleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int eright = ((Symbol)CUP$Parser$stack.peek()).right;
		String e = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = op+e;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("unary_ass",5, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Second prefix form with the same action: "--" and "i" give "--i".
          case 75:
            {
              String RESULT =null;
		int opleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).left;
		int opright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).right;
		String op = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int eleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int eright = ((Symbol)CUP$Parser$stack.peek()).right;
		String e = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = op+e;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("unary_ass",5, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Postfix form: the operand e is at top-1 and the operator at top, so "i" and "++" give
          // "i++".
          case 76:
            {
              String RESULT =null;
		int eleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).left;
		int eright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).right;
		String e = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int opleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int opright = ((Symbol)CUP$Parser$stack.peek()).right;
		String op = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = e+op;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("unary_ass",5, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Second postfix form: "i" and "--" give "i--". This string becomes the ua of case 24
          // when used as a conditional statement.
          case 77:
            {
              String RESULT =null;
		int eleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).left;
		int eright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).right;
		String e = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int opleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int opright = ((Symbol)CUP$Parser$stack.peek()).right;
		String op = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = e+op;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("unary_ass",5, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Lets a unary_ass value stand wherever a unary is expected, without any change to the
          // string.
          case 78:
            {
              String RESULT =null;
		int uleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int uright = ((Symbol)CUP$Parser$stack.peek()).right;
		String u = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = u;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("unary",6, ((Symbol)CUP$Parser$stack.peek()), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Cases 79 to 82 are prefix unary operators: the operator token is joined directly in
          // front of the operand, so "-" and "x" give "-x" and "~" and "x" give "~x".
          case 79:
            {
              String RESULT =null;
		int opleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).left;
		int opright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).right;
		String op = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int eleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int eright = ((Symbol)CUP$Parser$stack.peek()).right;
		String e = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = op+e;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("unary",6, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          case 80:
            {
              String RESULT =null;
		int opleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).left;
		int opright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).right;
		String op = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int eleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int eright = ((Symbol)CUP$Parser$stack.peek()).right;
		String e = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = op+e;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("unary",6, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          case 81:
            {
              String RESULT =null;
		int opleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).left;
		int opright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).right;
		String op = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int eleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int eright = ((Symbol)CUP$Parser$stack.peek()).right;
		String e = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = op+e;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("unary",6, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          case 82:
            {
              String RESULT =null;
		int opleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).left;
		int opright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).right;
		String op = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int eleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int eright = ((Symbol)CUP$Parser$stack.peek()).right;
		String e = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = op+e;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("unary",6, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Cases 83 and 84 pass a single operand's string through as il_val, the operand form
          // used by the load, logic and store statements.
          case 83:
            {
              String RESULT =null;
		int vleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int vright = ((Symbol)CUP$Parser$stack.peek()).right;
		String v = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = v;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("il_val",11, ((Symbol)CUP$Parser$stack.peek()), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          case 84:
            {
              String RESULT =null;
		int vleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int vright = ((Symbol)CUP$Parser$stack.peek()).right;
		String v = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = v;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("il_val",11, ((Symbol)CUP$Parser$stack.peek()), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Mid-rule action NT$9 for a rising-edge operand. It gives the variable v a prev_val
          // slot and builds an expression that is true when v is set and the recorded previous
          // value is not.
          case 85:
            {
              String RESULT =null;
		int vleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int vright = ((Symbol)CUP$Parser$stack.peek()).right;
		String v = (String)((Symbol) CUP$Parser$stack.peek()).value;
		
			String prev = null;
			// Reuses the slot if this variable already has one, so every edge test on the same
			// name, rising or falling, reads the same prev_val element.
			if( (prev = parser.past_states.get(v)) == null) {
				// A new slot is named from the running counter, then the counter is raised: the
				// first edge variable gets "prev_val[0]" and the next distinct one "prev_val[1]".
				prev = "prev_val[" + new Integer(parser.prev_count) + "]";
				parser.past_states.put(v,prev);
				parser.prev_count++;
			}
			// With v "IX[0]" and slot 0 the result is "(!prev_val[0]&&IX[0])". Nothing in these
			// actions writes prev_val itself; they only name the slots.
			RESULT = "(!" + prev + "&&" + v + ")";
		
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("NT$9",23, ((Symbol)CUP$Parser$stack.peek()), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Closing reduction for the rising edge: the built expression comes from NT$9's value at
          // top-1 rather than from the raw variable at top-2. That is why the mid-rule result, not
          // v, becomes the il_val. The span covers five symbols.
          case 86:
            {
              String RESULT =null;
		RESULT = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int vleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int vright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String v = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("il_val",11, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-4)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Mid-rule action NT$10 for a falling-edge operand, using the same slot lookup as case
          // 85 through past_states and prev_count.
          case 87:
            {
              String RESULT =null;
		int vleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int vright = ((Symbol)CUP$Parser$stack.peek()).right;
		String v = (String)((Symbol) CUP$Parser$stack.peek()).value;
		
			String prev = null;
			if( (prev = parser.past_states.get(v)) == null) {
				prev = "prev_val[" + new Integer(parser.prev_count) + "]";
				parser.past_states.put(v,prev);
				parser.prev_count++;
			}
			// With v "IX[0]" in slot 0 the result is "(prev_val[0]&&!IX[0])": true when the
			// recorded value is set and the current value is not.
			RESULT = "(" + prev + "&&!" + v + ")";
		
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("NT$10",24, ((Symbol)CUP$Parser$stack.peek()), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Closing reduction for the falling edge: like case 86, it returns NT$10's expression
          // from top-1 over a five-symbol span.
          case 88:
            {
              String RESULT =null;
		RESULT = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int vleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int vright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String v = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("il_val",11, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-4)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Mid-rule action NT$11 that turns a comparison into an operand of exactly 0 or 1. "a>b"
          // becomes "((a>b)?1:0)", which keeps the bitwise &= and |= of cases 9 to 12 working as
          // logical operations.
          case 89:
            {
              String RESULT =null;
		int compleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int compright = ((Symbol)CUP$Parser$stack.peek()).right;
		String comp = (String)((Symbol) CUP$Parser$stack.peek()).value;
		
			RESULT = "((" + comp + ")?1:0)";
		
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("NT$11",25, ((Symbol)CUP$Parser$stack.peek()), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Closing reduction for the comparison operand: the wrapped string comes from NT$11 at
          // top-1 over a five-symbol span.
          case 90:
            {
              String RESULT =null;
		RESULT = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int compleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int compright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String comp = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("il_val",11, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-4)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Cases 91 to 93 are the const alternatives; each copies its token text into the output
          // unchanged, so numeric formats pass straight through to C.
          case 91:
            {
              String RESULT =null;
		int vleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int vright = ((Symbol)CUP$Parser$stack.peek()).right;
		String v = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = v;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("const",9, ((Symbol)CUP$Parser$stack.peek()), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          case 92:
            {
              String RESULT =null;
		int vleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int vright = ((Symbol)CUP$Parser$stack.peek()).right;
		String v = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = v;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("const",9, ((Symbol)CUP$Parser$stack.peek()), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          case 93:
            {
              String RESULT =null;
		int vleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int vright = ((Symbol)CUP$Parser$stack.peek()).right;
		String v = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = v;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("const",9, ((Symbol)CUP$Parser$stack.peek()), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Variable reference. Names beginning with "TX" are temporaries mapped to compact TX[]
          // slots; any other name is used as written.
          case 94:
            {
              String RESULT =null;
		int vleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int vright = ((Symbol)CUP$Parser$stack.peek()).right;
		String v = (String)((Symbol) CUP$Parser$stack.peek()).value;
		// temporary TX variables are mapped to consecutive TX[] slots
		if(v.charAt(0) == 'T' && v.charAt(1) == 'X') {
			v.substring(3,v.length());
			String temp;
			// A name seen before returns its stored slot, so two uses of one temporary refer to
			// the same TX element.
			if((temp = parser.temp_xs.get(v)) != null)
				RESULT = "TX[" + temp + "]";
			else {
				// A new temporary takes the current tx_count as its slot. For example, if "TX[7]"
				// is seen first it becomes "TX[0]", a different name next becomes "TX[1]", and
				// "TX[7]" again becomes "TX[0]".
				RESULT = "TX[" + parser.tx_count + "]";
				// The post-increment stores the old count, matching the index just written into
				// RESULT, and then advances the counter for the next new temporary.
				parser.temp_xs.put(v,new Integer(parser.tx_count++).toString());
			}
		} else RESULT = v;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("var",10, ((Symbol)CUP$Parser$stack.peek()), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Second var alternative: the token text is used as the C variable with no remapping.
          case 95:
            {
              String RESULT =null;
		int vleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int vright = ((Symbol)CUP$Parser$stack.peek()).right;
		String v = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = v;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("var",10, ((Symbol)CUP$Parser$stack.peek()), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Field access on a function-block instance. fb is at top-2 and the field name v1 at
          // top; the middle symbol is the separator and is not copied.
          case 96:
            {
              String RESULT =null;
		int fbleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int fbright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String fb = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
		int v1left = ((Symbol)CUP$Parser$stack.peek()).left;
		int v1right = ((Symbol)CUP$Parser$stack.peek()).right;
		String v1 = (String)((Symbol) CUP$Parser$stack.peek()).value;
		
			// The instance must already be registered by an initialization case; otherwise the
			// parse stops with an exception naming the instance.
			FunctionBlock f = parser.func_blocks.get(fb);
			if(f == null) 
				throw new Exception("Unknown function block instance " + fb);
			// resolveExt gives the C expression for the named field of this instance, or null when
			// the block type has no such field, and that null raises the second exception.
			if((RESULT = f.resolveExt(v1)) == null)
				throw new Exception("Unknown field " + v1 + " in function block " + fb);
		
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("var",10, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Four tokens joined with nothing between them, i, l, e and r in order. If they were
          // "arr", "[", "i+1" and "]", the result would be "arr[i+1]".
          case 97:
            {
              String RESULT =null;
		int ileft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-3)).left;
		int iright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-3)).right;
		String i = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-3)).value;
		int lleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int lright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String l = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
		int eleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).left;
		int eright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).right;
		String e = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int rleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int rright = ((Symbol)CUP$Parser$stack.peek()).right;
		String r = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = i+l+e+r;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("var",10, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-3)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Cases 98 and 99 join two variable parts around an operator token with no spaces: v1,
          // op and v2 become a single var string.
          case 98:
            {
              String RESULT =null;
		int v1left = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int v1right = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String v1 = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
		int opleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).left;
		int opright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).right;
		String op = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int v2left = ((Symbol)CUP$Parser$stack.peek()).left;
		int v2right = ((Symbol)CUP$Parser$stack.peek()).right;
		String v2 = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = v1+op+v2;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("var",10, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          case 99:
            {
              String RESULT =null;
		int v1left = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int v1right = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String v1 = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
		int opleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).left;
		int opright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).right;
		String op = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int v2left = ((Symbol)CUP$Parser$stack.peek()).left;
		int v2right = ((Symbol)CUP$Parser$stack.peek()).right;
		String v2 = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = v1+op+v2;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("var",10, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Left-recursive list growth: the list built so far is at top-2, the separator at top-1
          // and the new element at top. Elements are appended in source order.
          case 100:
            {
              List<String> RESULT =null;
		int lleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int lright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		List<String> l = (List<String>)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
		int opleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).left;
		int opright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).right;
		String op = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int eleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int eright = ((Symbol)CUP$Parser$stack.peek()).right;
		String e = (String)((Symbol) CUP$Parser$stack.peek()).value;
		// Appends to the same LinkedList object and returns it, so no copy is made per element.
		// The separator token is dropped, and case 102 adds its own ", " when it prints the list.
		l.add(e); RESULT = l;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("com_sep_list",13, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // First element of an argument list: a new LinkedList is started here, and case 100 then
          // extends this same object.
          case 101:
            {
              List<String> RESULT =null;
		int eleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int eright = ((Symbol)CUP$Parser$stack.peek()).right;
		String e = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = new LinkedList<String>(); RESULT.add(e);
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("com_sep_list",13, ((Symbol)CUP$Parser$stack.peek()), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Function call with arguments: name i at top-3, opening token l at top-2, the argument
          // list c at top-1 and closing token r at top. Two built-in names get their arguments
          // rewritten below.
          case 102:
            {
              String RESULT =null;
		int ileft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-3)).left;
		int iright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-3)).right;
		String i = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-3)).value;
		int lleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int lright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String l = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
		int cleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).left;
		int cright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).right;
		List<String> c = (List<String>)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int rleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int rright = ((Symbol)CUP$Parser$stack.peek()).right;
		String r = (String)((Symbol) CUP$Parser$stack.peek()).value;
		
			// LinkedList.toString prints "[IB[0], QW[2], 5]". Dropping the first and last
			// characters leaves "IB[0], QW[2], 5", because only the outer bracket pair is removed
			// and the brackets inside arguments survive.
			String lista = c.toString();
			lista = lista.substring(1,lista.length()-1);
			// The default result is the call with its arguments as written. The built-in branches
			// below replace it, except that bx_move keeps it when its second argument is not a
			// memory operand.
			RESULT = i+l+lista+r;
			// bx_move needs exactly three arguments; with two it throws "... called with 2". When
			// the second argument is a memory operand it is passed by address.
			if(i.equals("bx_move")) {
				if(c.size() != 3)
					throw new Exception("built-in function \"bx_move\" must be called with 3 arguments, called with " + c.size());
				String mem = c.get(1);
				// The pattern accepts one letter from IQMSTD, one from XBWL and a bracketed
				// decimal index, matched against the whole string. "MW[4]" and "TX[0]" pass, while
				// "MW[i]" and "w" do not, so those keep the plain call form.
				if(mem.matches("[IQMSTD][XBWL]\\[\\d+\\]"))
					RESULT = i+l+c.get(0)+", &"+c.get(1)+", "+c.get(2)+r;
			} else if(i.equals("move")) {
				if(c.size() != 3)
					throw new Exception("built-in function \"move\" must be called with 3 arguments, called with " + c.size());
				String mem0 = c.get(0);
				String mem1 = c.get(1);
				// high nibble: source width, low nibble: destination width
				byte param = 0;
				if(mem0.matches("[IQMSTD][XBWL]\\[\\d+\\]")) {
					switch(mem0.charAt(1)){
					case 'X':
						param = 1<<4;
						break;
					case 'B':
						param = 2<<4;
						break;
					case 'W':
						param = 3<<4;
						break;
					}
					// char plus String concatenates, so "IB[0]" becomes "&IB[0]". The width is
					// read before the prefix is added, because charAt(1) must still see the width
					// letter.
					mem0 = '&'+mem0;
				}
				if(mem1.matches("[IQMSTD][XBWL]\\[\\d+\\]")) {
					switch(mem1.charAt(1)){
					case 'X':
						param |= 1;
						break;
					case 'B':
						param |= 2;
						break;
					case 'W':
						param |= 3;
						break;
					}
					mem1 = '&'+mem1;
				}
				// With arguments "IB[0]", "QW[2]" and "5", param is 2<<4 | 3 = 35, and the
				// arguments become "&IB[0], &QW[2], 5, 35" between l and r. The byte is printed in
				// decimal.
				RESULT = i+l+mem0+", "+mem1+", "+c.get(2)+", "+param+r;
			}
		
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("f_call",8, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-3)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Function call without arguments: the name and the two surrounding tokens are joined
          // directly, giving i+l+r.
          case 103:
            {
              String RESULT =null;
		int ileft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int iright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String i = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
		int lleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).left;
		int lright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).right;
		String l = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int rleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int rright = ((Symbol)CUP$Parser$stack.peek()).right;
		String r = (String)((Symbol) CUP$Parser$stack.peek()).value;
		
			RESULT = i+l+r;
		
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("f_call",8, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Wraps an expression between two tokens, l at top-2 and r at top, with nothing added
          // between them. The span covers all three symbols.
          case 104:
            {
              String RESULT =null;
		int lleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int lright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String l = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
		int eleft = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).left;
		int eright = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).right;
		String e = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int rleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int rright = ((Symbol)CUP$Parser$stack.peek()).right;
		String r = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = l+e+r;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("a_expr",7, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Cases 105 and 107 to 111 let an assignment, comparison, calculation, unary, variable
          // or call stand as a_expr, passing the string through unchanged.
          case 105:
            {
              String RESULT =null;
		int stleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int stright = ((Symbol)CUP$Parser$stack.peek()).right;
		String st = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = st;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("a_expr",7, ((Symbol)CUP$Parser$stack.peek()), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Five-part expression: three operands and two operator tokens joined with no spaces,
          // top-4 to top. Given "c", "?", "a", ":" and "b" it would produce "c?a:b".
          case 106:
            {
              String RESULT =null;
		int e1left = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-4)).left;
		int e1right = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-4)).right;
		String e1 = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-4)).value;
		int op1left = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-3)).left;
		int op1right = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-3)).right;
		String op1 = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-3)).value;
		int e2left = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left;
		int e2right = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).right;
		String e2 = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-2)).value;
		int op2left = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).left;
		int op2right = ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).right;
		String op2 = (String)((Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int e3left = ((Symbol)CUP$Parser$stack.peek()).left;
		int e3right = ((Symbol)CUP$Parser$stack.peek()).right;
		String e3 = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = e1+op1+e2+op2+e3;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("a_expr",7, ((Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-4)), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          case 107:
            {
              String RESULT =null;
		int compleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int compright = ((Symbol)CUP$Parser$stack.peek()).right;
		String comp = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = comp;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("a_expr",7, ((Symbol)CUP$Parser$stack.peek()), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          case 108:
            {
              String RESULT =null;
		int bcleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int bcright = ((Symbol)CUP$Parser$stack.peek()).right;
		String bc = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = bc;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("a_expr",7, ((Symbol)CUP$Parser$stack.peek()), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          case 109:
            {
              String RESULT =null;
		int uleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int uright = ((Symbol)CUP$Parser$stack.peek()).right;
		String u = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = u;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("a_expr",7, ((Symbol)CUP$Parser$stack.peek()), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          case 110:
            {
              String RESULT =null;
		int vleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int vright = ((Symbol)CUP$Parser$stack.peek()).right;
		String v = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = v;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("a_expr",7, ((Symbol)CUP$Parser$stack.peek()), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          case 111:
            {
              String RESULT =null;
		int fcleft = ((Symbol)CUP$Parser$stack.peek()).left;
		int fcright = ((Symbol)CUP$Parser$stack.peek()).right;
		String fc = (String)((Symbol) CUP$Parser$stack.peek()).value;
		RESULT = fc;
              CUP$Parser$result = parser.getSymbolFactory().newSymbol("a_expr",7, ((Symbol)CUP$Parser$stack.peek()), ((Symbol)CUP$Parser$stack.peek()), RESULT);
            }
          return CUP$Parser$result;

          // Reached only when the parser passes a production number that has no case here; the
          // exception aborts the parse.
          default:
            throw new Exception(
               "Invalid action number found in internal parse table");

        }
    }
}
