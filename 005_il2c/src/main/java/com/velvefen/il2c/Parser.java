package com.velvefen.il2c;

import com.velvefen.il2c.f_blocks.FunctionBlock;

import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;

import java_cup.runtime.Scanner;
import java_cup.runtime.Symbol;
import java_cup.runtime.SymbolFactory;
import java_cup.runtime.lr_parser;

public class Parser extends lr_parser
{

	public Parser()
	{

		super();
	}

	public Parser(Scanner scanner)
	{
		super(scanner);
	}

	public Parser(Scanner scannerInstance,SymbolFactory factoryInstance)
	{
		super(scannerInstance,factoryInstance);
	}

	protected static final short _production_table[][] =
		unpackFromStrings(new String[] {
		""
	});

	public short[][] production_table()
	{
		return _production_table;
	}

	protected static final short _action_table[][] =
		unpackFromStrings(new String[] {
		""
	});

	public short[][] action_table()
	{
		return _action_table;
	}

	protected static final short _reduce_table[][] =
		unpackFromStrings(new String[] {
		""
	});

	public short[][] reduce_table()
	{
		return _reduce_table;
	}

	protected CUP$Parser$actions action_obj;

	protected void init_actions()
	{
		action_obj = new CUP$Parser$actions(this);
	}

	public Symbol do_action(int act_num,lr_parser parser,Stack stack,int top) throws Exception
	{
		return action_obj.CUP$Parser$do_action(act_num,parser,stack,top);
	}

	public int start_state() {return 0;}
	public int start_production() {return 1;}

	public int EOF_sym() {return 0;}

	public int error_sym() {return 1;}

	public void user_init()throws Exception
	{
		// start every parse with empty output buffers
		header=new StringBuffer();
		code=new StringBuffer();
		footer=new StringBuffer();

		
	}
	
	public StringBuffer header=new StringBuffer();
	public StringBuffer code=new StringBuffer();
	public StringBuffer footer=new StringBuffer();

	public Map<String,String> past_states=new TreeMap<String,String>();
	public Map<String,FunctionBlock> func_blocks=new TreeMap<String,FunctionBlock>();
	public Map<String,String> temp_xs=new TreeMap<String,String>();
	public short[] func_cnt={0,0,0,0,0,0};
	public int prev_count=0;
	public int tx_count=0;
	public Lexer lexer;
}
