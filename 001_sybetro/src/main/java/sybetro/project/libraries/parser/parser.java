/*
 * LR parser built on the CUP runtime: the production, action and reduce tables are unpacked once
 * when the class loads, and each reduction is handed through do_action to a separate actions
 * object. main opens the file named by its first argument, feeds it through a Lexer into parse,
 * closes the reader, and shows a window only if the static functions list is set.
 */
package sybetro.project.libraries.parser;

import java.io.FileReader;
import java.util.List;
import java.util.Stack;

import java_cup.runtime.Scanner;
import java_cup.runtime.Symbol;
import java_cup.runtime.SymbolFactory;
import java_cup.runtime.lr_parser;

import javax.swing.JFrame;

import sybetro.project.libraries.Function;

@SuppressWarnings({"unchecked", "rawtypes"})
public class parser extends lr_parser {

    public parser() {
        super();
    }

    public parser(Scanner s) {
        super(s);
    }

    public parser(Scanner s, SymbolFactory sf) {
        super(s, sf);
    }

    protected final static short _production_table[][] = unpackFromStrings(new String[]{""});

    public short[][] production_table() {
        return _production_table;
    }

    protected final static short _action_table[][] = unpackFromStrings(new String[]{""});

    public short[][] action_table() {
        return _action_table;
    }

    protected final static short _reduce_table[][] = unpackFromStrings(new String[]{""});

    public short[][] reduce_table() {
        return _reduce_table;
    }

    protected CUP$parser$actions action_obj;

    /**
     *  Konstrukcija objekta za izvođenje akcija specificiranih unutar CUP specifikacije
     */
    protected void init_actions() {
        // lr_parser calls this before parsing starts, so do_action has an object to delegate to.
        action_obj = new CUP$parser$actions(this);
    }

    /**
     *  Pozivanje akcija iz ranije konstruiranog objekta
     */
    public Symbol do_action(int act_num, lr_parser parser, Stack stack, int top) throws Exception {
        return action_obj.CUP$parser$do_action(act_num, parser, stack, top);
    }

    public int start_state() {
        return 0;
    }

    public int start_production() {
        return 1;
    }

    // Must match sym.EOF (0), and error_sym must match sym.error (1), or the lexer's tokens are
    // misread.
    public int EOF_sym() {
        return 0;
    }

    public int error_sym() {
        return 1;
    }

    // Static and shared across all parser instances; main checks it only after parsing ends.
    public static List<Function> functions;

    public static void main(String[] args) {
        FileReader r = null;
        try {
            r = new FileReader(args[0]);
            Lexer skener = new Lexer(r);
            parser p = new parser(skener);
            p.parse();
        }
        catch (Exception ex) {
            // Any failure, including a missing argument or an unreadable file, prints a blank line
            // and falls through to closing the reader.
            System.out.println("");
        }
        finally {
            try {
                if(r != null)
                    r.close();
            } catch (Exception ex) {}
        }
        if(functions != null) {
            JFrame frame = new JFrame();
            // Closing this window ends the whole process.
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setSize(900, 700);
            frame.setVisible(true);
        }
    }
}


    /**
     *  Akcije definirane unutar CUP specifikacije
     */
    class CUP$parser$actions {



    public CUP$parser$actions(parser parser){

    }


    public Symbol CUP$parser$do_action(
            int        CUP$parser$act_num,
            lr_parser  CUP$parser$parser,
            Stack      CUP$parser$stack,
            int        CUP$parser$top)
            throws Exception
    {

        return new Symbol(0, null);
    }
}
