package com.velvefen.sybetro.parsers;

import com.velvefen.il2c.f_blocks.FunctionBlock;

import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;

import java_cup.runtime.Scanner;
import java_cup.runtime.Symbol;
import java_cup.runtime.SymbolFactory;
import java_cup.runtime.lr_parser;

/**
 * Parser of a block's calc/comp expression. The semantic actions are CUP$CalcCompParser$actions, the token codes
 * sym; the state they keep across reductions lives here. After a parse, type is 0 for an assignment or expression
 * and 1 for a bare comparison.
 */
public class CalcCompParser extends lr_parser {

    public CalcCompParser() {
        super();
    }

    public CalcCompParser(Scanner scanner) {
        super(scanner);
    }

    public CalcCompParser(Scanner scanner, SymbolFactory factory) {
        super(scanner, factory);
    }

    @Override
    public short[][] production_table() {
        throw new UnsupportedOperationException("not written yet");
    }

    @Override
    public short[][] action_table() {
        throw new UnsupportedOperationException("not written yet");
    }

    @Override
    public short[][] reduce_table() {
        throw new UnsupportedOperationException("not written yet");
    }

    protected CUP$CalcCompParser$actions action_obj;

    @Override
    protected void init_actions() {
        action_obj = new CUP$CalcCompParser$actions(this);
    }

    @Override
    public Symbol do_action(int act_num, lr_parser parser, Stack stack, int top) throws Exception {
        return action_obj.CUP$CalcCompParser$do_action(act_num, parser, stack, top);
    }

    @Override
    public int start_state() {
        return 0;
    }

    @Override
    public int start_production() {
        return 1;
    }

    @Override
    public int EOF_sym() {
        return 0;
    }

    @Override
    public int error_sym() {
        return 1;
    }

    public final Class getSymbolContainer() {
        return sym.class;
    }

    public int type;
    public Map<String, String> past_states = new TreeMap<String, String>();
    public int prev_count = 0;
    public Map<String, String> temp_xs = new TreeMap<String, String>();
    public int tx_count = 0;
    public Map<String, FunctionBlock> func_blocks = new TreeMap<String, FunctionBlock>();
}
