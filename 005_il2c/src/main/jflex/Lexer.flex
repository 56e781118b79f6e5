/* Scanner of the IL that com.velvefen.il2c.Parser reads; token ids are those of sym.java. Each
 * token's value is the text the grammar actions paste into the C output. */
package com.velvefen.il2c;

import java_cup.runtime.Symbol;

%%

%public
%class Lexer
%cup
%line
%column
%unicode

%{
	private Symbol tok(int id) { return tok(id, yytext()); }
	private Symbol tok(int id, String value) { return new Symbol(id, yyline, yycolumn, value); }
%}

DIGITS = [0-9]+
INDEX = "[" {DIGITS} "]"
DURATION = ({DIGITS} ("ms" | "MS" | [dDhHmMsS]))+

%%

[ \t\f\r\n]+            { }
"(*" ~"*)"              { }

"LD"                    { return tok(sym.LD); }
"LDN"                   { return tok(sym.LDN); }
"ST"                    { return tok(sym.ST); }
"STN"                   { return tok(sym.STN); }
"SET"                   { return tok(sym.SET); }
"SETN"                  { return tok(sym.SETN); }
"AND"                   { return tok(sym.AND); }
"ANDN"                  { return tok(sym.ANDN); }
"OR"                    { return tok(sym.OR); }
"ORN"                   { return tok(sym.ORN); }
"JMP"                   { return tok(sym.JMP); }
"JMPN"                  { return tok(sym.JMPN); }
"LJMP"                  { return tok(sym.LJMP); }
"CALL"                  { return tok(sym.CALL); }
"UP"                    { return tok(sym.UP); }
"DOWN"                  { return tok(sym.DOWN); }
"END"                   { return tok(sym.END); }
"EXPR"                  { return tok(sym.EXPR); }
"COND"                  { return tok(sym.COND); }
"FB_CALL"               { return tok(sym.FB_CALL); }
"PRESET"                { return tok(sym.PRESET); }
"TRUE"                  { return tok(sym.TRUE, "1"); }
"FALSE"                 { return tok(sym.FALSE, "0"); }

"TIM" {INDEX}           { return tok(sym.TIM); }
"CNT" {INDEX}           { return tok(sym.CNT); }
"ENC" {INDEX}           { return tok(sym.ENC); }
"FLT" {INDEX}           { return tok(sym.FLT); }
"PID" {INDEX}           { return tok(sym.PID); }
"PWM" {INDEX}           { return tok(sym.PWM); }
[IQMSTD][XBWL] {INDEX}  { return tok(sym.MEMZ); }

/* the duration goes on without "T#", as FunctionBlock.dayTime2Millis reads it */
("T" | "t" | "TIME" | "time") "#" {DURATION}   { return tok(sym.TIME, yytext().substring(yytext().indexOf('#') + 1)); }
"16#" [0-9A-Fa-f]+      { return tok(sym.NUM, "0x" + yytext().substring(3)); }
{DIGITS} ("." {DIGITS})?   { return tok(sym.NUM); }
[A-Za-z_][A-Za-z0-9_]*  { return tok(sym.ID); }

"<<="                   { return tok(sym.LS_AS); }
">>="                   { return tok(sym.RS_AS); }
"+="                    { return tok(sym.P_AS); }
"-="                    { return tok(sym.S_AS); }
"*="                    { return tok(sym.T_AS); }
"/="                    { return tok(sym.D_AS); }
"%="                    { return tok(sym.M_AS); }
"&="                    { return tok(sym.AND_AS); }
"^="                    { return tok(sym.XOR_AS); }
"|="                    { return tok(sym.OR_AS); }
"=="                    { return tok(sym.EQ); }
"!="                    { return tok(sym.NEQ); }
">="                    { return tok(sym.GTEQ); }
"<="                    { return tok(sym.LTEQ); }
"<<"                    { return tok(sym.LSHIFT); }
">>"                    { return tok(sym.RSHIFT); }
"++"                    { return tok(sym.INC); }
"--"                    { return tok(sym.DEC); }
"->"                    { return tok(sym.ARROW); }
"&&"                    { return tok(sym.L_AND); }
"||"                    { return tok(sym.L_OR); }
">"                     { return tok(sym.GT); }
"<"                     { return tok(sym.LT); }
"="                     { return tok(sym.ASSIGN); }
"+"                     { return tok(sym.PLUS); }
"-"                     { return tok(sym.MINUS); }
"*"                     { return tok(sym.TIMES); }
"/"                     { return tok(sym.DIV); }
"%"                     { return tok(sym.MOD); }
"&"                     { return tok(sym.B_AND); }
"|"                     { return tok(sym.B_OR); }
"^"                     { return tok(sym.B_XOR); }
"~"                     { return tok(sym.B_NOT); }
"!"                     { return tok(sym.L_NOT); }
"("                     { return tok(sym.LP); }
")"                     { return tok(sym.RP); }
"["                     { return tok(sym.LB); }
"]"                     { return tok(sym.RB); }
"{"                     { return tok(sym.LC); }
"}"                     { return tok(sym.RC); }
","                     { return tok(sym.COMMA); }
":"                     { return tok(sym.COLON); }
"?"                     { return tok(sym.QST); }
"."                     { return tok(sym.DOT); }

[^]                     { return tok(sym.ERROR); }
