/*
 * Turns instruction-list (.il) programs named in a list file into C sources, and prepares a build
 * directory beside that list for several targets. The parsing methods read the list and then feed
 * one shared Parser, in this order: the optional main.preset, each function's optional .preset,
 * each function's .il file, and main.il last. They swap only the parser's scanner between files,
 * so counts, function blocks and past states gathered from earlier files carry into later ones.
 * After parsing they write built_in.h/.c, a Makefile filled from a template, a func_blk_init.c
 * that lays out function-block storage, and copies of template files. The other public methods
 * skip parsing and only write a Makefile and copy templates; every failure is raised through
 * ReportError.
 */
package com.velvefen.il2c;

import com.velvefen.il2c.f_blocks.Counter;
import com.velvefen.il2c.f_blocks.Encoder;
import com.velvefen.il2c.f_blocks.Filter;
import com.velvefen.il2c.f_blocks.FunctionBlock;
import com.velvefen.il2c.f_blocks.PID;
import com.velvefen.il2c.f_blocks.PWM;
import com.velvefen.il2c.f_blocks.Timer;
import com.velvefen.il2c.rootdata.RootData;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import java_cup.runtime.Symbol;

/**
 * Holds only static members, so each conversion keeps its state in local variables of the method
 * being called.
 */
public class Convert {
	
	/**
	 * Pairs a function block's original index (old_v) with the slot it was given (new_v). The
	 * func_blk_init.c writers use it to emit the RW table rows in new-index order.
	 */
	public static class ShortPair implements Comparable<ShortPair> {
		private short old_v;
		private short new_v;
		
		public ShortPair(short old_v, short new_v) {
			this.old_v = old_v;
			this.new_v = new_v;
		}
		
		public short getOld() {
			return old_v;
		}
		
		public short getNew() {
			return new_v;
		}
		
		/**
		 * Orders by new_v alone, so two pairs with the same new value compare as equal whatever
		 * their old value. Example: (old 7, new 2) sorts before (old 1, new 5) and returns -1 when
		 * compared with it.
		 */
		public int compareTo(ShortPair arg0) {			
			if (this.new_v < arg0.getNew()) { 
				return -1;
			} else if (this.new_v == arg0.getNew()) {
				return 0;
			} else return 1;
		}
	}

	/**
	 * Always throws and never returns normally, so code placed after a ReportError call in a catch
	 * block does not run. The checked Exception carries the localized message and leaves through
	 * every conversion method, all of which declare throws Exception.
	 */
	public static void ReportError(String msg) throws Exception {
		throw new Exception(msg);
	}

	/**
	 * The console's "C Module: file:line:character: message" line ("msg.err.file") of the parser's
	 * syntax error in the file, or otherwise when the parser stopped for another reason.
	 */
	private static String ParseError(Parser p, String file, String otherwise) {
		// Used only by Il2CparsePLCSim. It adds 1 to the parser's errorAt left and right values to
		// get the line and column shown. Example: error "x" at left 4, right 9 in "/w/mix.il"
		// fills the pattern with "mix.il:5" and "10: x". When p.error is null, the caller's
		// fallback text is returned unchanged.
		return p.error == null ? otherwise : MessageFormat.format(RootData.language.getString("msg.err.file"),
				new File(file).getName() + ":" + (p.errorAt.left + 1), (p.errorAt.right + 1) + ": " + p.error);
	}
	
	/**
	 * Template files copied verbatim into the target directory by Il2CparseFBOld, Il2CparseFB,
	 * Il2CparseTeslaPAC and Il2CparsePLCSim. Entries with a UPG_BACnet prefix are written into
	 * that subfolder of the target, and FileOutputStream does not create folders. If that folder
	 * is absent, the copy fails with FileNotFoundException and is reported as il2c.msg.err16 for
	 * that name.
	 */
	public static String[] c_files_cpu21 = {
		"eplcutil.h",
		"func_blk.h",
		"upg.h",
		"id_rsa",
		"UPG_BACnet" + File.separator + "BACnet_objects.h",
		"UPG_BACnet" + File.separator + "BACnet_read_functions.h",
		"UPG_BACnet" + File.separator + "BACnet_write_functions.h",
		"UPG_BACnet" + File.separator + "bacenum.h",
		"bacnet_sybetro.a",
		"eplc.a",
		"block_functions.c",
		"PLCmemConstants.csv",
		"PLCmemSymbols.csv"
	};
	/**
	 * Copied only by Il2CparseTeslaLET, from the tesla_let_templates folder.
	 */
	public static String[] c_files_tesla_let = {
		"eplcutil.h",
		"func_blk.h",
		"upg.h",
		"id_rsa",
		"eplc.a",
		"libxml2.a",
		"drec.h",
		"block_functions.c",
		"comtrade.h",
		"PLCmemConstants.csv",
		"PLCmemSymbols.csv"
	};
	/**
	 * Copied by Il2CparseC2Series when processorType equals "SAM7X".
	 */
	public static String[] c_files_C2Series_7X = {
		"upg_init.c",
		"time_diff.c"
	};
	/**
	 * Copied by Il2CparseC2Series for every processorType other than "SAM7X", including "SAM3S"
	 * and "SAM4S".
	 */
	public static String[] c_files_C2Series_SAM3S = {
		"upg_init.c"
	};
	/**
	 * Scripts copied from awkPath by Il2CparseFB and Il2CparseTeslaLET.
	 */
	public static String[] awk_files = {
		"const.awk",
		"symb.awk"
	};
	/**
	 * Computed once, when the class is initialized, from RootData.appDir, so a later change to
	 * appDir does not move it. The trailing separator lets file names be appended directly.
	 */
	public static String awkPath = RootData.appDir + File.separator + "awk" + File.separator; 
	/**
	 * Takes ownership of both streams and closes them after a complete copy. Any IOException
	 * during the copy is turned into il2c.msg.err02.
	 */
	private static void copyFile(InputStream in, OutputStream out) throws Exception {
		try {
			byte[] buf = new byte[4096];
			int len;
			// InputStream.read blocks until at least one byte is read or returns -1 at end of
			// stream. With a 4096-byte buffer, the "> 0" test therefore ends the loop exactly at
			// end of input.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		} catch (FileNotFoundException e) {
			ReportError(RootData.language.getString("il2c.msg.err01") + in);
		} catch (IOException e) {
			ReportError(RootData.language.getString("il2c.msg.err02"));
		}
	}
	/**
	 * Ignores null and swallows IOException. This lets finally blocks call it without replacing an
	 * exception already on its way out. Closing a Closeable a second time has no effect, so it is
	 * harmless after a successful close.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
	/**
	 * The list file holds one .il path per line, relative to the list's folder. A line equal to
	 * "main.il", ignoring case, becomes app_call in main.c; every other line becomes a C function
	 * named after the file's base name, written to "<name>.c". All output goes into the list's
	 * folder, using resources/m_fb_templates for the Makefile and the copied files.
	 */
	public static void Il2CparseFBOld(String list) throws Exception {
		Parser ilParser = null;
		Symbol parse_tree = null;
		String main_name = null;
		String main_preset = null;
		// A TreeMap keyed by base name, so functions are parsed, declared and listed in the
		// Makefile in sorted name order. A repeated base name replaces the earlier path: "a.il"
		// then "sub/a.il" both key "a", and only the second is converted.
		Map<String, String> functions = new TreeMap<String, String>();
		List<String> modules = new LinkedList<String>();
		// The single Parser is built on the first file that opens successfully; later files only
		// get a new Lexer through setScanner. This keeps func_cnt, func_blocks, past_states,
		// prev_count and tx_count accumulating across every file, which the later output sections
		// read.
		boolean first_parse = true;
		// Parent of the list's absolute path. Every input name in the list, the presets,
		// modules.conf and every generated file resolve against this folder.
		String target_dir = new File(new File(list).getAbsolutePath()).getParent();
		BufferedReader file_list = null;
		
		try {
			// If the list cannot be opened, ReportError throws here, so the read loop below always
			// has a reader.
			file_list = new BufferedReader(new FileReader(list));
		} catch (FileNotFoundException e) {
			ReportError(RootData.language.getString("il2c.msg.err03") + list);
		}
		String file_name;
		try {
			while ((file_name = file_list.readLine()) != null) {
				String tmp_name = new File(file_name).getName();
				// Keeps the text before the first dot. "timer.ctl.il" gives "timer", a name with
				// no dot is kept whole, and ".il" gives the empty string as its key.
				tmp_name = tmp_name.split("\\.")[0];
				// Compares the whole line, not the base name. "MAIN.IL" matches, but "dir/main.il"
				// does not and becomes an ordinary function keyed "main".
				if (file_name.compareToIgnoreCase("main.il") != 0) {
					functions.put(tmp_name, target_dir + File.separator + file_name);
				} else {
					main_name = target_dir + File.separator + file_name;
					// Example: for main.il in /w this is "/w/main.preset", the file parsed first
					// below.
					main_preset = target_dir+File.separator+tmp_name + ".preset";
				}
			}
		} catch (IOException e) {
			ReportError(RootData.language.getString("il2c.msg.err04") + list);
		} finally {
			try {
				// Runs for both success and read failure. A close failure is reported as
				// il2c.msg.err05.
				file_list.close();
			}
			catch (IOException e) {
				ReportError(RootData.language.getString("il2c.msg.err05") + list);
			}
		}
		// Without a main.il line there is nothing to build app_call from. The throw means
		// main_name is non-null from here on.
		if (main_name == null) {
			ReportError(RootData.language.getString("il2c.msg.err06"));
		}
		
		String preset_name = main_preset;
		FileReader preset_fr = null;
		try {
			// Preset files are optional: FileNotFoundException is ignored, and the parser is then
			// created later by whichever file opens first. first_parse is cleared only after the
			// reader has opened, so a missing preset leaves it true.
			preset_fr = new FileReader(preset_name);
			ilParser = new Parser(new Lexer(preset_fr));
		    first_parse = false;
		    // This result is not checked; later assignments replace it. What carries forward is
		    // the state the parse leaves in ilParser.
		    parse_tree = ilParser.parse();
		}
		catch (FileNotFoundException e) {
			
		}
		catch (Exception e) {			
			ReportError(MessageFormat.format(RootData.language.getString("il2c.msg.err07"), preset_name, e));
		}
		finally {
			closeQuietly(preset_fr);
		}
		// Each function's preset, in key order, is fed to the same parser before any .il body. A
		// missing preset is skipped silently; a parse failure is reported with the preset's path
		// and the exception through il2c.msg.err07.
		for (String s :functions.keySet()) {
			preset_name = target_dir+File.separator+s + ".preset";
			FileReader fr = null;
			try {
				fr = new FileReader(preset_name);
				if (first_parse) {
					ilParser = new Parser(new Lexer(fr));
				    first_parse = false;
				}
				else {
					ilParser.setScanner(new Lexer(fr));
				}
			    parse_tree = ilParser.parse();
			}
			catch (FileNotFoundException e) {
			}
			catch (Exception e) {
				ReportError(MessageFormat.format(RootData.language.getString("il2c.msg.err07"), preset_name, e));
			}
			finally {
				closeQuietly(fr);
			}
		}
		
		// Unlike presets, a missing function .il file is an error (il2c.msg.err01), and
		// ReportError stops the conversion there.
		for (String s : functions.keySet()) {
			FileReader fr = null;
			try {
				fr = new FileReader(functions.get(s));
			} catch (FileNotFoundException e) {
				ReportError(RootData.language.getString("il2c.msg.err01") + functions.get(s));
			}
			if (first_parse) {
				ilParser = new Parser(new Lexer(fr));
				first_parse = false;
			}
			else {
				ilParser.setScanner(new Lexer(fr));
			}
			try {
				parse_tree = ilParser.parse();
			} catch (Exception e) {
				ReportError(RootData.language.getString("il2c.msg.err08") + functions.get(s));
			}
			// A parse that returns null without throwing is treated as a failure of its own
			// (il2c.msg.err09).
			if (parse_tree == null) {
				ReportError(RootData.language.getString("il2c.msg.err09") + functions.get(s));
			}
			try {
				fr.close();
			}
			catch (IOException e){
				ReportError(RootData.language.getString("il2c.msg.err10") + functions.get(s));
			}
			System.out.println("isparsirao sam " + s);
			// The parse fills ilParser.code; the includes, signature and closing brace are added
			// to header and footer afterwards. The file written below is header, then code, then
			// footer. For key "mix" this gives mix.c with "void mix(){", the accum declaration,
			// the generated body and "}".
			ilParser.header.append("#include <stdlib.h>\n");
			ilParser.header.append("#include <stdint.h>\n");
			ilParser.header.append("#include \"upg.h\"\n");
			ilParser.header.append("#include \"built_in.h\"\n");
			ilParser.header.append("#include \"func_blk.h\"\n");
			ilParser.header.append("#include \"functions.h\"\n");
			ilParser.header.append("#include \"symbols.h\"\n");
			ilParser.header.append("#include \"constants.h\"\n");
			ilParser.header.append("void " + s + "(){\n");
			// Every generated function declares its own accum working register starting at 0.
			ilParser.header.append("\tregister unsigned int accum=0;\n");
			ilParser.footer.append("}\n");
			try {
				FileWriter fw = new FileWriter(target_dir + File.separator + s +  ".c");
				fw.write(ilParser.header.toString());
				fw.write(ilParser.code.toString());
				fw.write(ilParser.footer.toString());
				fw.close();
			}
			catch (IOException e) {
				ReportError(RootData.language.getString("il2c.msg.err11") + target_dir+File.separator+s +  ".c");
			}
		}
		// main.il is parsed after all presets and functions, so it sees every function block
		// already recorded in the parser.
		FileReader fr = null;
		try {
			fr = new FileReader(main_name);
		} catch (FileNotFoundException e) {
			ReportError(RootData.language.getString("il2c.msg.err12") + main_name);
		}
		if (first_parse) {
			ilParser = new Parser(new Lexer(fr));
			first_parse = false;
		}
		else {
			ilParser.setScanner(new Lexer(fr));
		}
		try {
			parse_tree = ilParser.parse();
		} catch (Exception e) {
			ReportError(RootData.language.getString("il2c.msg.err13") + main_name);
		}
		if (parse_tree == null) {
			ReportError(RootData.language.getString("il2c.msg.err14") + main_name);
		}
		try {
			fr.close();
		}
		catch (IOException e){
			ReportError(RootData.language.getString("il2c.msg.err15") + main_name);
		}
		// main.c gets the same includes as the functions except stdlib.h, and its body is wrapped
		// as app_call().
		ilParser.header.append("#include <stdint.h>\n");
		ilParser.header.append("#include \"upg.h\"\n");
		ilParser.header.append("#include \"built_in.h\"\n");
		ilParser.header.append("#include \"functions.h\"\n");
		ilParser.header.append("#include \"func_blk.h\"\n");
		ilParser.header.append("#include \"symbols.h\"\n");
		ilParser.header.append("#include \"constants.h\"\n");

		ilParser.header.append("void app_call() {\n");
		ilParser.header.append("\tregister unsigned int accum=0;\n");
		// Only this method ends app_call with a call to call_fb(), and only this method's
		// built_in.h declares call_fb.
		ilParser.footer.append("\tcall_fb();\n");
		ilParser.footer.append("\t}\n");
		try {
			FileWriter fw = new FileWriter(target_dir + File.separator + "main.c");
			fw.write(ilParser.header.toString());
			fw.write(ilParser.code.toString());
			fw.write(ilParser.footer.toString());
			fw.close();
		}
		catch (IOException e) {
			ReportError(RootData.language.getString("il2c.msg.err11") + target_dir+File.separator+"main.c");
		}
		try {
			// Declares the runtime hooks written into built_in.c below and one prototype per
			// function key, in the same sorted order used for the .c files. This lets main.c and
			// the functions call each other by name.
			FileWriter fw = new FileWriter(target_dir + File.separator + "built_in.h");
			fw.write("#ifndef BUILT_IN_H\n");
			fw.write("#define BUILT_IN_H\n");
			fw.write("extern unsigned char* prev_val;\n");
			fw.write("void prev_val_alloc();\n");
			fw.write("void tx_alloc();\n");
			fw.write("void app_call();\n");
			fw.write("void call_fb();\n");
			fw.write("void now2prev();\n");
			for (String s : functions.keySet()) {
				fw.write("void " + s + "();\n");
			}
			fw.write("#endif\n");
			fw.close();
		}
		catch (IOException e) {
			ReportError(RootData.language.getString("il2c.msg.err11") + target_dir+File.separator+"built_in.h");
		}
		try {
			FileWriter fw = new FileWriter(target_dir + File.separator + "built_in.c");
			fw.write("#include <stdlib.h>\n");
			fw.write("#include <stdint.h>\n");
			fw.write("#include \"built_in.h\"\n");
			fw.write("#include \"upg.h\"\n");
			fw.write("#include \"functions.h\"\n");
			fw.write("#include \"func_blk.h\"\n");
			fw.write("#include \"symbols.h\"\n");
			fw.write("#include \"constants.h\"\n");
			fw.write("unsigned char* prev_val;\n");
			fw.write("void now2prev(){\n");
			// now2prev copies current values into their stored past values. Each past_states entry
			// with key K and value V becomes the C line "V=K;", in the map's iteration order.
			for (String s : ilParser.past_states.keySet()) {
				fw.write("\t" + ilParser.past_states.get(s) + "="+ s + ";\n");
			}
			fw.write("}\n");
			fw.write("void prev_val_alloc(){\n");
			// Buffer sizes come from counts the parser accumulated over all files. Example:
			// prev_count 12 gives malloc(sizeof(unsigned char)*12); tx_count sizes TX the same way
			// in bytes.
			fw.write("\tprev_val=(unsigned char *)malloc(sizeof(unsigned char)*" + ilParser.prev_count +");\n");
			fw.write("}\n");
			fw.write("void tx_alloc(){\n");
			fw.write("\tTX=(uint8_t *)malloc(sizeof(uint8_t)*" + ilParser.tx_count +");\n");
			fw.write("}\n");
			fw.close();
		} catch (IOException e) {
			ReportError(RootData.language.getString("il2c.msg.err11") + target_dir+File.separator+"built_in.c");
		}
		try {
			// modules.conf must exist in target_dir. A missing file raises FileNotFoundException,
			// which is an IOException, and is reported through il2c.msg.err11.
			BufferedReader bfr = new BufferedReader(new FileReader(target_dir + File.separator + "modules.conf"));
			String module;
			// Each line loses its last two characters, e.g. "uart.c" becomes "uart", and ".c" is
			// added back in the Makefile. A blank or one-character line is skipped.
			while((module = bfr.readLine()) != null) {
				if (module.trim().length() < 2) continue;
				module = module.substring(0, module.length() - 2);
				modules.add(module);
			}
			bfr.close();
		} catch (IOException e) {
			ReportError(RootData.language.getString("il2c.msg.err11") + target_dir+File.separator+"modules.conf");
		}
		
		BufferedReader makefileReader = null;
		try {
			FileWriter fw = new FileWriter(target_dir + File.separator + "Makefile");
			// The template is read from resources/m_fb_templates under the application folder. Its
			// lines are copied unchanged except for the placeholder.
			makefileReader = new BufferedReader(new FileReader(new File(RootData.appDir + File.separator + "resources" + File.separator + "m_fb_templates" + File.separator + "Makefile")));
			String line;
			while ((line = makefileReader.readLine()) != null) {
				// Only a line exactly equal to "<MODULES>" is replaced. It becomes one "\t\tname.c
				// \" line per module, then one per function key, each ending in a backslash so
				// make continues the list. Example: modules [uart] and functions [mix] give
				// "uart.c \" and "mix.c \".
				if (line.equals("<MODULES>")) {
					for (String module: modules) {
						fw.write("\t\t"+ module + ".c \\");
						fw.write("\n");
					}
					for (String s : functions.keySet()) {
						fw.write("\t\t" + s + ".c \\");
						fw.write("\n");
					}
				} else {
					fw.write(line);
					fw.write("\n");
				}
			}			
			fw.close();
		} catch (IOException e) {
			ReportError(RootData.language.getString("il2c.msg.err11") + target_dir+File.separator+"Makefile");
		} finally {
			if (makefileReader != null) {
				// Only the template reader is closed here. The Makefile writer is closed at the
				// end of the try block.
				makefileReader.close();
			}
		}
		// Each array is sized from the parser's count for that block type, and each block is
		// stored at the slot given by getNew(). New indices are expected to run from 0 to count-1,
		// one block per slot, so that every slot is filled for the loops that follow.
		Timer[] timers = new Timer[ilParser.func_cnt[Timer.getFbId()]];
		Counter[] counters = new Counter[ilParser.func_cnt[Counter.getFbId()]];
		Encoder[] encoders = new Encoder [ilParser.func_cnt[Encoder.getFbId()]];
		Filter[] filters = new Filter[ilParser.func_cnt[Filter.getFbId()]];
		PID[] pids = new PID [ilParser.func_cnt[PID.getFbId()]];
		PWM[] pwms = new PWM[ilParser.func_cnt[PWM.getFbId()]];
		// Blocks are dispatched by runtime type. A FunctionBlock that is none of the six types is
		// not placed in any array.
		for (FunctionBlock fb: ilParser.func_blocks.values()) {
			if (fb instanceof Timer) {
				Timer temp = (Timer)fb;
				timers[temp.getNew()] = temp;
			} else if (fb instanceof Counter) {
				Counter temp = (Counter)fb;
				counters[temp.getNew()] = temp;
			} else if (fb instanceof Encoder) {
				Encoder temp = (Encoder)fb;
				encoders[temp.getNew()] = temp;
			} else if (fb instanceof Filter) {
				Filter temp = (Filter)fb;
				filters[temp.getNew()] = temp;
			} else if (fb instanceof PID) {
				PID temp = (PID)fb;
				pids[temp.getNew()] = temp;
			} else if (fb instanceof PWM) {
				PWM temp = (PWM)fb;
				pwms[temp.getNew()] = temp;
			}
		}		
		FileWriter fw = null;
		try {
			fw = new FileWriter(target_dir + File.separator + "func_blk_init.c");
			fw.write("#include <stdint.h>\n");
			fw.write("#include <stdlib.h>\n");
			fw.write("#include \"func_blk.h\"\n");
			fw.write("#include \"upg.h\"\n");
			// The generated fb_init carves one memory area, starting at FBhead, into a header
			// table, then per-type block arrays, then per-type RW tables.
			fw.write("void fb_init(){\n");
			fw.write("\tvoid *tmp=FBhead;\n");
			fw.write("\tuint32_t offset=0;\n");
			fw.write("\tRWtable *TIMrw;\n");
			fw.write("\tRWtable *CNTrw;\n");
			fw.write("\tRWtable *ENCrw;\n");
			fw.write("\tRWtable *FLTrw;\n");
			fw.write("\tRWtable *PIDrw;\n");
			fw.write("\tRWtable *PWMrw;\n");
			// Counts are baked into the C source as literals. Each one is stored both in the
			// global count variable and in the matching FBhead entry.
			fw.write("\tTIMnum=FBhead[TIMNUM].count=" + timers.length + ";\n");
			fw.write("\tCNTnum=FBhead[CNTNUM].count=" + counters.length + ";\n");
			fw.write("\tENCnum=FBhead[ENCNUM].count=" + encoders.length + ";\n");
			fw.write("\tFLTnum=FBhead[FLTNUM].count=" + filters.length + ";\n");
			fw.write("\tPIDnum=FBhead[PIDNUM].count=" + pids.length + ";\n");
			fw.write("\tPWMnum=FBhead[PWMNUM].count=" + pwms.length + ";\n");			
			// The layout begins after six FBhead_t entries, one per block type. The arrays then
			// follow in the order TIM, CNT, ENC, FLT, PID, PWM, and each offset adds the size of
			// the region before it. Example: TIMnum=2, CNTnum=1 puts TIM at 6*sizeof(FBhead_t),
			// CNT 2*sizeof(TIMtype) later, and ENC one CNTtype after that. Reordering these lines
			// shifts every region after them.
			fw.write("\tFBhead[TIMNUM].ptr_off=(offset+=6*sizeof(FBhead_t));\n");
			fw.write("\tTIM=(TIMtype *)(tmp+offset);\n");
			fw.write("\tFBhead[CNTNUM].ptr_off=(offset+=TIMnum*sizeof(TIMtype));\n");
			fw.write("\tCNT=(CNTtype *)(tmp+offset);\n");
			fw.write("\tFBhead[ENCNUM].ptr_off=(offset+=CNTnum*sizeof(CNTtype));\n");
			fw.write("\tENC=(ENCtype *)(tmp+offset);\n");
			fw.write("\tFBhead[FLTNUM].ptr_off=(offset+=ENCnum*sizeof(ENCtype));\n");
			fw.write("\tFLT=(FLTtype *)(tmp+offset);\n");
			fw.write("\tFBhead[PIDNUM].ptr_off=(offset+=FLTnum*sizeof(FLTtype));\n");
			fw.write("\tPID=(PIDtype *)(tmp+offset);\n");
			fw.write("\tFBhead[PWMNUM].ptr_off=(offset+=PIDnum*sizeof(PIDtype));\n");
			fw.write("\tPWM=(PWMtype *)(tmp+offset);\n");
			
			// The RW tables start after the PWM array, in the same type order, with one RWtable
			// row per block.
			fw.write("\tFBhead[TIMNUM].rw_off=(offset+=PWMnum*sizeof(PWMtype));\n");
			fw.write("\tTIMrw=(RWtable *)(tmp+offset);\n");
			fw.write("\tFBhead[CNTNUM].rw_off=(offset+=TIMnum*sizeof(RWtable));\n");
			fw.write("\tCNTrw=(RWtable *)(tmp+offset);\n");
			fw.write("\tFBhead[ENCNUM].rw_off=(offset+=CNTnum*sizeof(RWtable));\n");
			fw.write("\tENCrw=(RWtable *)(tmp+offset);\n");
			fw.write("\tFBhead[FLTNUM].rw_off=(offset+=ENCnum*sizeof(RWtable));\n");
			fw.write("\tFLTrw=(RWtable *)(tmp+offset);\n");
			fw.write("\tFBhead[PIDNUM].rw_off=(offset+=FLTnum*sizeof(RWtable));\n");
			fw.write("\tPIDrw=(RWtable *)(tmp+offset);\n");
			fw.write("\tFBhead[PWMNUM].rw_off=(offset+=PIDnum*sizeof(RWtable));\n");
			fw.write("\tPWMrw=(RWtable *)(tmp+offset);\n");
			
			// Each block writes its preset lines in slot order, and its (original, new) pair is
			// collected. Because slot equals getNew(), the pairs are already in new-index order
			// before the sort.
			ShortPair[] pairs = new ShortPair[ilParser.func_cnt[Timer.getFbId()]];
			int i = 0;
			for (Timer t: timers) {
				t.writePreset(fw);
				pairs[i++] = new ShortPair(t.getOrig(), t.getNew());
			}
			Arrays.sort(pairs);
			for (i = 0; i < pairs.length; ++i) {
				// Row i of the timer RW table gets the original index in .old and the new one in
				// .new. For example, a timer first seen as 4 that received slot 0 emits
				// TIMrw[0].old=4 and TIMrw[0].new=0.
				fw.write("\tTIMrw[" + i + "].old=" + pairs[i].old_v + ";\n");
				fw.write("\tTIMrw[" + i + "].new=" + pairs[i].new_v + ";\n");
			}
			// Counters repeat the timer steps, filling CNTrw.
			pairs = new ShortPair[ilParser.func_cnt[Counter.getFbId()]];
			i = 0;
			for (Counter c: counters) {
				c.writePreset(fw);
				pairs[i++] = new ShortPair(c.getOrig(), c.getNew());
			}
			Arrays.sort(pairs);
			for (i = 0; i < pairs.length; ++i) {
				fw.write("\tCNTrw[" + i + "].old=" + pairs[i].old_v + ";\n");
				fw.write("\tCNTrw[" + i + "].new=" + pairs[i].new_v + ";\n");
			}
			// Encoders repeat the timer steps, filling ENCrw.
			pairs = new ShortPair[ilParser.func_cnt[Encoder.getFbId()]];
			i = 0;
			for (Encoder e: encoders) {
				e.writePreset(fw);
				pairs[i++] = new ShortPair(e.getOrig(), e.getNew());
			}
			Arrays.sort(pairs);
			for (i = 0; i < pairs.length; ++i) {
				fw.write("\tENCrw[" + i + "].old=" + pairs[i].old_v + ";\n");
				fw.write("\tENCrw[" + i + "].new=" + pairs[i].new_v + ";\n");
			}
			// Filters repeat the timer steps, filling FLTrw.
			pairs = new ShortPair[ilParser.func_cnt[Filter.getFbId()]];
			i = 0;
			for (Filter f: filters) {
				f.writePreset(fw);
				pairs[i++] = new ShortPair(f.getOrig(), f.getNew());
			}
			Arrays.sort(pairs);
			for (i = 0; i < pairs.length; ++i) {
				fw.write("\tFLTrw[" + i + "].old=" + pairs[i].old_v + ";\n");
				fw.write("\tFLTrw[" + i + "].new=" + pairs[i].new_v + ";\n");
			}
			// PID blocks repeat the timer steps, filling PIDrw.
			pairs = new ShortPair[ilParser.func_cnt[PID.getFbId()]];
			i = 0;
			for (PID p: pids) {
				p.writePreset(fw);
				pairs[i++] = new ShortPair(p.getOrig(), p.getNew());
			}
			Arrays.sort(pairs);
			for (i = 0; i < pairs.length; ++i) {
				fw.write("\tPIDrw[" + i + "].old=" + pairs[i].old_v + ";\n");
				fw.write("\tPIDrw[" + i + "].new=" + pairs[i].new_v + ";\n");
			}
			// PWM blocks repeat the timer steps, filling PWMrw.
			pairs = new ShortPair[ilParser.func_cnt[PWM.getFbId()]];
			i = 0;
			for (PWM p: pwms) {
				p.writePreset(fw);
				pairs[i++] = new ShortPair(p.getOrig(), p.getNew());
			}
			Arrays.sort(pairs);
			for (i = 0; i < pairs.length; ++i) {
				fw.write("\tPWMrw[" + i + "].old=" + pairs[i].old_v + ";\n");
				fw.write("\tPWMrw[" + i + "].new=" + pairs[i].new_v + ";\n");
			}			
			// The generated fb_init sorts every RW table at run time with fb_rw_compare. The
			// Java-side sort only fixes the order in which the rows are written.
			fw.write("\tqsort (&TIMrw[0], TIMnum, sizeof(RWtable), fb_rw_compare);\n");
			fw.write("\tqsort (&CNTrw[0], CNTnum, sizeof(RWtable), fb_rw_compare);\n");
			fw.write("\tqsort (&ENCrw[0], ENCnum, sizeof(RWtable), fb_rw_compare);\n");
			fw.write("\tqsort (&FLTrw[0], FLTnum, sizeof(RWtable), fb_rw_compare);\n");
			fw.write("\tqsort (&PIDrw[0], PIDnum, sizeof(RWtable), fb_rw_compare);\n");
			fw.write("\tqsort (&PWMrw[0], PWMnum, sizeof(RWtable), fb_rw_compare);\n");
			
			fw.write("}\n");
			fw.close();
		} catch (Exception e) {
			ReportError(e.toString());
		} finally {
			// After a successful close this has no effect. When a write failed, it closes the
			// writer left open by the try block.
			closeQuietly(fw);
		}
		// Copies each c_files_cpu21 entry from m_fb_templates to the same relative name in
		// target_dir.
		String cFilesFolPath = RootData.appDir + File.separator + "resources" + File.separator + "m_fb_templates" + File.separator;
		for (String s: c_files_cpu21) {
			FileInputStream in = null;
			try {
				in = new FileInputStream(cFilesFolPath + s);
				copyFile(in, new FileOutputStream(new File(target_dir + File.separator + s)));
			} catch (FileNotFoundException e) {
				// If the output file cannot be created, the input stream is already open, so it is
				// closed before the error is raised.
				closeQuietly(in);
				ReportError(RootData.language.getString("il2c.msg.err16") + s);	
			}
		}
		String includeFilesFolPath = RootData.appDir + File.separator + "resources" + File.separator + "m_fb_templates" + File.separator + "include";
		File includeFolder = new File(includeFilesFolPath);
		File[] includeFiles = includeFolder.listFiles();
		File destIncludeDir = new File(target_dir + File.separator + "include");
		// mkdir creates only the last folder level and returns false when include already exists.
		// The result is ignored, so a rerun copies over the files already there.
		destIncludeDir.mkdir();
		for (File file: includeFiles) { 
			try {
				copyFile(new FileInputStream(file), new FileOutputStream(new File(destIncludeDir, file.getName())));
			} catch(FileNotFoundException e) {
				ReportError(RootData.language.getString("il2c.msg.err16") + file.getName());
			}
		}
		first_parse = true;
	}
	/**
	 * Prepares a build folder without parsing anything: list only locates target_dir. It writes
	 * the Makefile from m_fb_templates directly under the application folder (no resources
	 * segment), then copies c_files_cpu21, the template include folder and the awk scripts.
	 * cygwinPath is used only when running on Windows.
	 */
	public static void Il2CparseFB(String list, String cygwinPath) throws Exception {
		List<String> modules = new LinkedList<String>();
		String target_dir = new File(new File(list).getAbsolutePath()).getParent();		
		
		try {
			BufferedReader bfr = new BufferedReader(new FileReader(target_dir + File.separator + "modules.conf"));
			String module;
			while((module = bfr.readLine()) != null) {
				// Lines are cut with the same rule as in Il2CparseFBOld: the last two characters
				// are dropped, and lines under two characters after trimming are skipped.
				if (module.trim().length() < 2) continue;
				module = module.substring(0, module.length() - 2);
				modules.add(module);
			}
			bfr.close();
		} catch (IOException e) {
			ReportError(RootData.language.getString("il2c.msg.err11") + target_dir+File.separator+"modules.conf");
		}
		BufferedReader makefileReader = null;
		try {
			FileWriter fw = new FileWriter(target_dir + File.separator + "Makefile");
			// Windows is detected when the lowercased os.name property contains "windows".
			boolean windows = System.getProperty("os.name").toLowerCase().contains("windows");
			String makefilePath = RootData.appDir + File.separator + "m_fb_templates" + File.separator +"Makefile";
			makefileReader = new BufferedReader(new FileReader(new File(makefilePath)));
			String line;
			while ((line = makefileReader.readLine()) != null) {
				// Here a line that merely contains "<MODULES>" is replaced as a whole, and only
				// modules are listed, because this method builds no function files.
				if (line.contains("<MODULES>")) {
					for (String module: modules) {
						fw.write("\t\t"+ module + ".c \\");
						fw.write("\n");
					}
				} else if (windows && line.startsWith("CYGWIN_PATH=")) {
					fw.write(line);
					fw.write(cygwinPath.replaceAll("\\\\", "/")); 
					fw.write("\n");
				} else {
					fw.write(line);
					fw.write("\n");
				}
			}			
			fw.close();
		} catch (IOException e) {
			ReportError(RootData.language.getString("il2c.msg.err11") + target_dir+File.separator+"Makefile");
		} finally {
			if (makefileReader != null) {
				makefileReader.close();
			}
		}

		// Uses the same template root as the Makefile above, so the copied files come from
		// m_fb_templates directly under appDir.
		String cFilesFolPath = RootData.appDir + File.separator + "m_fb_templates" + File.separator;
		for (String s: c_files_cpu21) {
			FileInputStream in = null;
			try {
				in = new FileInputStream(cFilesFolPath + s);
				copyFile(in, new FileOutputStream(new File(target_dir + File.separator + s)));
			} catch (FileNotFoundException e) {
				closeQuietly(in);
				ReportError(RootData.language.getString("il2c.msg.err16") + s);	
			}
		}
		String includeFilesFolPath = RootData.appDir + File.separator + "m_fb_templates" + File.separator + "include";
		File includeFolder = new File(includeFilesFolPath);
		File[] includeFiles = includeFolder.listFiles();
		File destIncludeDir = new File(target_dir + File.separator + "include");
		destIncludeDir.mkdir();
		for (File file: includeFiles) { 
			try {
				copyFile(new FileInputStream(file), new FileOutputStream(new File(destIncludeDir, file.getName())));
			} catch(FileNotFoundException e) {
				ReportError(RootData.language.getString("il2c.msg.err16") + file.getName());
			}
		}
		// The awk scripts are copied from awkPath into target_dir under the same names.
		for (String s: awk_files) {
			try {
				copyFile(new FileInputStream(awkPath + s), new FileOutputStream(new File(target_dir + File.separator + s)));
			} catch (FileNotFoundException e) {
				ReportError(RootData.language.getString("il2c.msg.err16") + s);	
			}
		}

	}	
	/**
	 * Writes a Makefile for a processor-specific template and copies its C starter files; no .il
	 * parsing happens. The processor type chooses the folder: "SAM3S" gives sam3s_templates,
	 * "SAM4S" gives sam4s_templates, and any other value gives 7x_templates. cModules names are
	 * listed verbatim, so they must already carry their extension.
	 */
	public static void Il2CparseC2Series(String list, List<String> cModules, String processorType, String chip, String ldscript, String cygwinPath) throws Exception {
		
		String target_dir = new File(new File(list).getAbsolutePath()).getParent();
		boolean windows = System.getProperty("os.name").toLowerCase().contains("windows");
		String subFolder;
		if (processorType.equals("SAM3S"))
			subFolder = "sam3s_templates";
		else if (processorType.equals("SAM4S"))
			subFolder = "sam4s_templates";
		else 
			subFolder = "7x_templates";
		// Diagnostic output of the chosen folder and inputs, printed to standard output only.
		System.out.println("subFolder: " + subFolder);
		
		System.out.println("processorType: " + processorType);
		System.out.println("chip: " + chip);
		System.out.println("ldscript: " + ldscript);
		BufferedReader reader = null;
		PrintWriter writer = null;
		try {
			// On Windows the template named "Makefile_win" is read instead of "Makefile".
			reader = new BufferedReader(new FileReader(RootData.appDir + File.separator + File.separator + subFolder + File.separator + "Makefile" + (windows?"_win":"")));
			// Unlike the other methods, the Makefile goes one folder above target_dir, while the C
			// files copied below stay in target_dir.
			String makefile = new File(target_dir).getParent() + File.separator + "Makefile";
			// PrintWriter methods never throw IOException. Beyond opening failures, the catch
			// below therefore sees only errors from reading the template.
			writer = new PrintWriter(makefile);
			String line;
			// The source folder prefix is "UPG" only for "SAM7X"; other types use
			// "source_project". Example: "SAM7X" gives "./UPG/time_diff.c \" among the entries,
			// while "SAM4S" gives "./source_project/upg_init.c \" and no time_diff.c.
			String upg_folder = processorType.equals("SAM7X") ? "UPG" : "source_project";
			while ((line = reader.readLine()) != null) {
				// The placeholder expands to the user modules and then the fixed runtime files.
				// variables.c is written last without a backslash, which ends the continued list.
				if (line.contains("<UPG_files>")) {
					for (String s: cModules) {
						writer.println("\t\t./" + upg_folder +"/" + s + " \\");
					}
					if (processorType.equals("SAM7X")) {
						writer.println("\t\t./" + upg_folder +"/" + "time_diff.c" + " \\");	
					}
					writer.println("\t\t./" + upg_folder +"/"  + "upg_init.c" + " \\");
					writer.println("\t\t./" + upg_folder +"/"  + "init_func_blocks.c" + " \\" );
					writer.println("\t\t./" + upg_folder +"/"  + "constants.c" + " \\" );
					writer.println("\t\t./" + upg_folder +"/"  + "symbols.c" + " \\");
					writer.println("\t\t./" + upg_folder +"/"  + "variables.c");
				} else if (line.startsWith("<CHIP>")) {
					writer.println("CHIP=" + chip);
				} else if (line.startsWith("<LDSCRIPT>")){
					writer.println("LDSCRIPT=" + ldscript);
				} else if (line.trim().startsWith("COMPILER_PATH=")) {
					writer.print(line);
					writer.println(RootData.ATMEL_COMPILER_PATH);
				} else if (windows && line.startsWith("CYGWIN_PATH=")) {
					writer.write(line);
					writer.write(cygwinPath.replaceAll("\\\\", "/")); 
					writer.write("\n");
				} else {
					writer.println(line);
				}
			}
			// The flush precedes the close in finally so that the whole Makefile reaches the file
			// before it is released.
			writer.flush();			
		} catch (IOException e) {
			ReportError(RootData.language.getString("il2c.msg.err11") + target_dir+File.separator+"Makefile");
		}
		finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {}
			}
			if (writer != null) {
				writer.close();
			}
		}
		
		String cTemplatesFolPath = RootData.appDir + File.separator + File.separator + subFolder + File.separator;
		String[] C_files_list;
		// SAM7X copies upg_init.c and time_diff.c; every other type copies only upg_init.c.
		if (processorType.equals("SAM7X"))
			C_files_list = c_files_C2Series_7X;
		else
			C_files_list = c_files_C2Series_SAM3S;
		for (String s: C_files_list) {
			try {
				copyFile(new FileInputStream(cTemplatesFolPath + s), new FileOutputStream(new File(target_dir + File.separator + s)));
			} catch (FileNotFoundException e) {
				ReportError(RootData.language.getString("il2c.msg.err16") + s);	
			}
		}
	}

	/**
	 * Follows the same steps as Il2CparseFBOld, but its Makefile, template files and include
	 * folder come from resources/tesla_templates. app_call ends without a call_fb() call, and
	 * built_in.h has no call_fb prototype.
	 */
	public static void Il2CparseTeslaPAC(String list) throws Exception {
		Parser ilParser = null;
		Symbol parse_tree = null;
		String main_name = null;
		String main_preset = null;
		Map<String, String> functions = new TreeMap<String, String>();
		List<String> modules = new LinkedList<String>();
		boolean first_parse = true;
		String target_dir = new File(new File(list).getAbsolutePath()).getParent();
		BufferedReader file_list = null;
		// One writer variable is reused for every output file here. The closeQuietly at the end of
		// the func_blk_init.c block acts only on the last writer assigned.
		FileWriter fw = null;
		
		try {
			file_list = new BufferedReader(new FileReader(list));
		} catch (FileNotFoundException e) {
			ReportError(RootData.language.getString("il2c.msg.err03") + list);
		}
		String file_name;
		try {
			while ((file_name = file_list.readLine()) != null) {
				String tmp_name = new File(file_name).getName();
				// Same base-name rule as in Il2CparseFBOld: text before the first dot names the
				// function.
				tmp_name = tmp_name.split("\\.")[0];
				if (file_name.compareToIgnoreCase("main.il") != 0) {
					functions.put(tmp_name, target_dir + File.separator + file_name);
				} else {
					main_name = target_dir + File.separator + file_name;
					main_preset = target_dir+File.separator+tmp_name + ".preset";
				}
			}
		} catch (IOException e) {
			ReportError(RootData.language.getString("il2c.msg.err04") + list);
		} finally {
			try {
				file_list.close();
			}
			catch (IOException e) {
				ReportError(RootData.language.getString("il2c.msg.err05") + list);
			}
		}
		if (main_name == null) {
			ReportError(RootData.language.getString("il2c.msg.err06"));
		}		
		
		// As in Il2CparseFBOld, the main preset opens the shared parser when it exists, and its
		// absence is ignored.
		String preset_name = main_preset;
		FileReader preset_fr = null;
		try {
			preset_fr = new FileReader(preset_name);
			ilParser = new Parser(new Lexer(preset_fr));
		    first_parse = false;
		    parse_tree = ilParser.parse();
		}
		catch (FileNotFoundException e) {
			
		}
		catch (Exception e) {			
			ReportError(MessageFormat.format(RootData.language.getString("il2c.msg.err07"), preset_name, e));
		}
		finally {
			closeQuietly(preset_fr);
		}
		// Function presets are parsed in sorted key order before any .il body, so preset state is
		// in place first.
		for (String s :functions.keySet()) {
			preset_name = target_dir+File.separator+s + ".preset";
			FileReader fr = null;
			try {
				fr = new FileReader(preset_name);
				if (first_parse) {
					ilParser = new Parser(new Lexer(fr));
				    first_parse = false;
				}
				else {
					ilParser.setScanner(new Lexer(fr));
				}
			    parse_tree = ilParser.parse();
			}
			catch (FileNotFoundException e) {
			}
			catch (Exception e) {
				ReportError(MessageFormat.format(RootData.language.getString("il2c.msg.err07"), preset_name, e));
			}
			finally {
				closeQuietly(fr);
			}
		}
		
		// Each function file must exist and parse to a non-null result, or the conversion stops
		// with an error naming that file.
		for (String s : functions.keySet()) {
			FileReader fr = null;
			try {
				fr = new FileReader(functions.get(s));
			} catch (FileNotFoundException e) {
				ReportError(RootData.language.getString("il2c.msg.err01") + functions.get(s));
			}
			if (first_parse) {
				ilParser = new Parser(new Lexer(fr));
				first_parse = false;
			}
			else {
				ilParser.setScanner(new Lexer(fr));
			}
			try {
				parse_tree = ilParser.parse();
			} catch (Exception e) {
				ReportError(RootData.language.getString("il2c.msg.err08") + functions.get(s));
			}
			if (parse_tree == null) {
				ReportError(RootData.language.getString("il2c.msg.err09") + functions.get(s));
			}
			try {
				fr.close();
			}
			catch (IOException e){
				ReportError(RootData.language.getString("il2c.msg.err10") + functions.get(s));
			}
			System.out.println("isparsirao sam " + s);
			ilParser.header.append("#include <stdlib.h>\n");
			ilParser.header.append("#include <stdint.h>\n");
			ilParser.header.append("#include \"upg.h\"\n");
			ilParser.header.append("#include \"built_in.h\"\n");
			ilParser.header.append("#include \"func_blk.h\"\n");
			ilParser.header.append("#include \"functions.h\"\n");
			ilParser.header.append("#include \"symbols.h\"\n");
			ilParser.header.append("#include \"constants.h\"\n");
			ilParser.header.append("void " + s + "(){\n");
			ilParser.header.append("\tregister unsigned int accum=0;\n");
			ilParser.footer.append("}\n");
			try {
				// Writes header, code and footer for the function in that order, as in
				// Il2CparseFBOld.
				fw = new FileWriter(target_dir + File.separator + s +  ".c");
				fw.write(ilParser.header.toString());
				fw.write(ilParser.code.toString());
				fw.write(ilParser.footer.toString());
				fw.close();
			}
			catch (IOException e) {
				ReportError(RootData.language.getString("il2c.msg.err11") + target_dir+File.separator+s +  ".c");
			}
		}
		// main.il is parsed last with the same parser, after every function has been processed.
		FileReader fr = null;
		try {
			fr = new FileReader(main_name);
		} catch (FileNotFoundException e) {
			ReportError(RootData.language.getString("il2c.msg.err12") + main_name);
		}
		if (first_parse) {
			ilParser = new Parser(new Lexer(fr));
			first_parse = false;
		}
		else {
			ilParser.setScanner(new Lexer(fr));
		}
		try {
			parse_tree = ilParser.parse();
		} catch (Exception e) {
			ReportError(RootData.language.getString("il2c.msg.err13") + main_name);
		}
		if (parse_tree == null) {
			ReportError(RootData.language.getString("il2c.msg.err14") + main_name);
		}
		try {
			fr.close();
		}
		catch (IOException e){
			ReportError(RootData.language.getString("il2c.msg.err15") + main_name);
		}
		ilParser.header.append("#include <stdint.h>\n");
		ilParser.header.append("#include \"upg.h\"\n");
		ilParser.header.append("#include \"built_in.h\"\n");
		ilParser.header.append("#include \"functions.h\"\n");
		ilParser.header.append("#include \"func_blk.h\"\n");
		ilParser.header.append("#include \"symbols.h\"\n");
		ilParser.header.append("#include \"constants.h\"\n");

		ilParser.header.append("void app_call() {\n");
		ilParser.header.append("\tregister unsigned int accum=0;\n");
		// The closing brace alone ends app_call here; there is no call_fb().
		ilParser.footer.append("\t}\n");
		try {
			fw = new FileWriter(target_dir + File.separator + "main.c");
			fw.write(ilParser.header.toString());
			fw.write(ilParser.code.toString());
			fw.write(ilParser.footer.toString());
			fw.close();
		}
		catch (IOException e) {
			ReportError(RootData.language.getString("il2c.msg.err11") + target_dir+File.separator+"main.c");
		}
		try {
			fw = new FileWriter(target_dir + File.separator + "built_in.h");
			fw.write("#ifndef BUILT_IN_H\n");
			fw.write("#define BUILT_IN_H\n");
			fw.write("extern unsigned char* prev_val;\n");
			fw.write("void prev_val_alloc();\n");
			fw.write("void tx_alloc();\n");
			fw.write("void app_call();\n");
			// Declares the same hooks as Il2CparseFBOld except call_fb.
			fw.write("void now2prev();\n");
			for (String s : functions.keySet()) {
				fw.write("void " + s + "();\n");
			}
			fw.write("#endif\n");
			fw.close();
		}
		catch (IOException e) {
			ReportError(RootData.language.getString("il2c.msg.err11") + target_dir+File.separator+"built_in.h");
		}
		try {
			fw = new FileWriter(target_dir + File.separator + "built_in.c");
			fw.write("#include <stdlib.h>\n");
			fw.write("#include <stdint.h>\n");
			fw.write("#include \"built_in.h\"\n");
			fw.write("#include \"upg.h\"\n");
			fw.write("#include \"functions.h\"\n");
			fw.write("#include \"func_blk.h\"\n");
			fw.write("#include \"symbols.h\"\n");
			fw.write("#include \"constants.h\"\n");
			fw.write("unsigned char* prev_val;\n");
			fw.write("void now2prev(){\n");
			// One "value=key;" assignment per past_states entry, copying current values into their
			// stored past values.
			for (String s : ilParser.past_states.keySet()) {
				fw.write("\t" + ilParser.past_states.get(s) + "="+ s + ";\n");
			}
			fw.write("}\n");
			fw.write("void prev_val_alloc(){\n");
			fw.write("\tprev_val=(unsigned char *)malloc(sizeof(unsigned char)*" + ilParser.prev_count +");\n");
			fw.write("}\n");
			fw.write("void tx_alloc(){\n");
			fw.write("\tTX=(uint8_t *)malloc(sizeof(uint8_t)*" + ilParser.tx_count +");\n");
			fw.write("}\n");
			fw.close();
		} catch (IOException e) {
			ReportError(RootData.language.getString("il2c.msg.err11") + target_dir+File.separator+"built_in.c");
		}
		try {
			// Uses the same two-character trim and short-line skip as the other methods.
			BufferedReader bfr = new BufferedReader(new FileReader(target_dir + File.separator + "modules.conf"));
			String module;
			while((module = bfr.readLine()) != null) {
				if (module.trim().length() < 2) continue;
				module = module.substring(0, module.length() - 2);
				modules.add(module);
			}
			bfr.close();
		} catch (IOException e) {
			ReportError(RootData.language.getString("il2c.msg.err11") + target_dir+File.separator+"modules.conf");
		}
		
		BufferedReader makefileReader = null;
		try {
			fw = new FileWriter(target_dir + File.separator + "Makefile");
			// The Makefile template comes from resources/tesla_templates and is expanded only
			// where a line equals "<MODULES>" exactly.
			makefileReader = new BufferedReader(new FileReader(new File(RootData.appDir + File.separator + "resources" + File.separator + "tesla_templates" + File.separator + "Makefile")));
			String line;
			while ((line = makefileReader.readLine()) != null) {
				if (line.equals("<MODULES>")) {
					for (String module: modules) {
						fw.write("\t\t"+ module + ".c \\");
						fw.write("\n");
					}
					for (String s : functions.keySet()) {
						fw.write("\t\t" + s + ".c \\");
						fw.write("\n");
					}
				} else {
					fw.write(line);
					fw.write("\n");
				}
			}			
			fw.close();
		} catch (IOException e) {
			ReportError(RootData.language.getString("il2c.msg.err11") + target_dir+File.separator+"Makefile");
		} finally {
			if (makefileReader != null) {
				makefileReader.close();
			}
		}
		// Slot arrays are built exactly as in Il2CparseFBOld, so each block's getNew() must fall
		// within its type's count.
		Timer[] timers = new Timer[ilParser.func_cnt[Timer.getFbId()]];
		Counter[] counters = new Counter[ilParser.func_cnt[Counter.getFbId()]];
		Encoder[] encoders = new Encoder [ilParser.func_cnt[Encoder.getFbId()]];
		Filter[] filters = new Filter[ilParser.func_cnt[Filter.getFbId()]];
		PID[] pids = new PID [ilParser.func_cnt[PID.getFbId()]];
		PWM[] pwms = new PWM[ilParser.func_cnt[PWM.getFbId()]];
		for (FunctionBlock fb: ilParser.func_blocks.values()) {
			if (fb instanceof Timer) {
				Timer temp = (Timer)fb;
				timers[temp.getNew()] = temp;
			} else if (fb instanceof Counter) {
				Counter temp = (Counter)fb;
				counters[temp.getNew()] = temp;
			} else if (fb instanceof Encoder) {
				Encoder temp = (Encoder)fb;
				encoders[temp.getNew()] = temp;
			} else if (fb instanceof Filter) {
				Filter temp = (Filter)fb;
				filters[temp.getNew()] = temp;
			} else if (fb instanceof PID) {
				PID temp = (PID)fb;
				pids[temp.getNew()] = temp;
			} else if (fb instanceof PWM) {
				PWM temp = (PWM)fb;
				pwms[temp.getNew()] = temp;
			}
		}	
		
		try {
			fw = new FileWriter(target_dir + File.separator + "func_blk_init.c");
			fw.write("#include <stdint.h>\n");
			fw.write("#include <stdlib.h>\n");
			fw.write("#include \"func_blk.h\"\n");
			fw.write("#include \"upg.h\"\n");
			fw.write("void fb_init(){\n");
			// The same memory layout as in Il2CparseFBOld: header table, block arrays, then RW
			// tables, in TIM, CNT, ENC, FLT, PID, PWM order.
			fw.write("\tvoid *tmp=FBhead;\n");
			fw.write("\tuint32_t offset=0;\n");
			fw.write("\tRWtable *TIMrw;\n");
			fw.write("\tRWtable *CNTrw;\n");
			fw.write("\tRWtable *ENCrw;\n");
			fw.write("\tRWtable *FLTrw;\n");
			fw.write("\tRWtable *PIDrw;\n");
			fw.write("\tRWtable *PWMrw;\n");
			fw.write("\tTIMnum=FBhead[TIMNUM].count=" + timers.length + ";\n");
			fw.write("\tCNTnum=FBhead[CNTNUM].count=" + counters.length + ";\n");
			fw.write("\tENCnum=FBhead[ENCNUM].count=" + encoders.length + ";\n");
			fw.write("\tFLTnum=FBhead[FLTNUM].count=" + filters.length + ";\n");
			fw.write("\tPIDnum=FBhead[PIDNUM].count=" + pids.length + ";\n");
			fw.write("\tPWMnum=FBhead[PWMNUM].count=" + pwms.length + ";\n");			
			fw.write("\tFBhead[TIMNUM].ptr_off=(offset+=6*sizeof(FBhead_t));\n");
			fw.write("\tTIM=(TIMtype *)(tmp+offset);\n");
			fw.write("\tFBhead[CNTNUM].ptr_off=(offset+=TIMnum*sizeof(TIMtype));\n");
			fw.write("\tCNT=(CNTtype *)(tmp+offset);\n");
			fw.write("\tFBhead[ENCNUM].ptr_off=(offset+=CNTnum*sizeof(CNTtype));\n");
			fw.write("\tENC=(ENCtype *)(tmp+offset);\n");
			fw.write("\tFBhead[FLTNUM].ptr_off=(offset+=ENCnum*sizeof(ENCtype));\n");
			fw.write("\tFLT=(FLTtype *)(tmp+offset);\n");
			fw.write("\tFBhead[PIDNUM].ptr_off=(offset+=FLTnum*sizeof(FLTtype));\n");
			fw.write("\tPID=(PIDtype *)(tmp+offset);\n");
			fw.write("\tFBhead[PWMNUM].ptr_off=(offset+=PIDnum*sizeof(PIDtype));\n");
			fw.write("\tPWM=(PWMtype *)(tmp+offset);\n");
			
			fw.write("\tFBhead[TIMNUM].rw_off=(offset+=PWMnum*sizeof(PWMtype));\n");
			fw.write("\tTIMrw=(RWtable *)(tmp+offset);\n");
			fw.write("\tFBhead[CNTNUM].rw_off=(offset+=TIMnum*sizeof(RWtable));\n");
			fw.write("\tCNTrw=(RWtable *)(tmp+offset);\n");
			fw.write("\tFBhead[ENCNUM].rw_off=(offset+=CNTnum*sizeof(RWtable));\n");
			fw.write("\tENCrw=(RWtable *)(tmp+offset);\n");
			fw.write("\tFBhead[FLTNUM].rw_off=(offset+=ENCnum*sizeof(RWtable));\n");
			fw.write("\tFLTrw=(RWtable *)(tmp+offset);\n");
			fw.write("\tFBhead[PIDNUM].rw_off=(offset+=FLTnum*sizeof(RWtable));\n");
			fw.write("\tPIDrw=(RWtable *)(tmp+offset);\n");
			fw.write("\tFBhead[PWMNUM].rw_off=(offset+=PIDnum*sizeof(RWtable));\n");
			fw.write("\tPWMrw=(RWtable *)(tmp+offset);\n");
			
			// Presets and RW rows are emitted per type in slot order, as in Il2CparseFBOld.
			ShortPair[] pairs = new ShortPair[ilParser.func_cnt[Timer.getFbId()]];
			int i = 0;
			for (Timer t: timers) {
				t.writePreset(fw);
				pairs[i++] = new ShortPair(t.getOrig(), t.getNew());
			}
			Arrays.sort(pairs);
			for (i = 0; i < pairs.length; ++i) {
				fw.write("\tTIMrw[" + i + "].old=" + pairs[i].old_v + ";\n");
				fw.write("\tTIMrw[" + i + "].new=" + pairs[i].new_v + ";\n");
			}
			pairs = new ShortPair[ilParser.func_cnt[Counter.getFbId()]];
			i = 0;
			for (Counter c: counters) {
				c.writePreset(fw);
				pairs[i++] = new ShortPair(c.getOrig(), c.getNew());
			}
			Arrays.sort(pairs);
			for (i = 0; i < pairs.length; ++i) {
				fw.write("\tCNTrw[" + i + "].old=" + pairs[i].old_v + ";\n");
				fw.write("\tCNTrw[" + i + "].new=" + pairs[i].new_v + ";\n");
			}
			pairs = new ShortPair[ilParser.func_cnt[Encoder.getFbId()]];
			i = 0;
			for (Encoder e: encoders) {
				e.writePreset(fw);
				pairs[i++] = new ShortPair(e.getOrig(), e.getNew());
			}
			Arrays.sort(pairs);
			for (i = 0; i < pairs.length; ++i) {
				fw.write("\tENCrw[" + i + "].old=" + pairs[i].old_v + ";\n");
				fw.write("\tENCrw[" + i + "].new=" + pairs[i].new_v + ";\n");
			}
			pairs = new ShortPair[ilParser.func_cnt[Filter.getFbId()]];
			i = 0;
			for (Filter f: filters) {
				f.writePreset(fw);
				pairs[i++] = new ShortPair(f.getOrig(), f.getNew());
			}
			Arrays.sort(pairs);
			for (i = 0; i < pairs.length; ++i) {
				fw.write("\tFLTrw[" + i + "].old=" + pairs[i].old_v + ";\n");
				fw.write("\tFLTrw[" + i + "].new=" + pairs[i].new_v + ";\n");
			}
			pairs = new ShortPair[ilParser.func_cnt[PID.getFbId()]];
			i = 0;
			for (PID p: pids) {
				p.writePreset(fw);
				pairs[i++] = new ShortPair(p.getOrig(), p.getNew());
			}
			Arrays.sort(pairs);
			for (i = 0; i < pairs.length; ++i) {
				fw.write("\tPIDrw[" + i + "].old=" + pairs[i].old_v + ";\n");
				fw.write("\tPIDrw[" + i + "].new=" + pairs[i].new_v + ";\n");
			}
			pairs = new ShortPair[ilParser.func_cnt[PWM.getFbId()]];
			i = 0;
			for (PWM p: pwms) {
				p.writePreset(fw);
				pairs[i++] = new ShortPair(p.getOrig(), p.getNew());
			}
			Arrays.sort(pairs);
			for (i = 0; i < pairs.length; ++i) {
				fw.write("\tPWMrw[" + i + "].old=" + pairs[i].old_v + ";\n");
				fw.write("\tPWMrw[" + i + "].new=" + pairs[i].new_v + ";\n");
			}			
			// The RW tables are again sorted by the generated C at run time with fb_rw_compare.
			fw.write("\tqsort (&TIMrw[0], TIMnum, sizeof(RWtable), fb_rw_compare);\n");
			fw.write("\tqsort (&CNTrw[0], CNTnum, sizeof(RWtable), fb_rw_compare);\n");
			fw.write("\tqsort (&ENCrw[0], ENCnum, sizeof(RWtable), fb_rw_compare);\n");
			fw.write("\tqsort (&FLTrw[0], FLTnum, sizeof(RWtable), fb_rw_compare);\n");
			fw.write("\tqsort (&PIDrw[0], PIDnum, sizeof(RWtable), fb_rw_compare);\n");
			fw.write("\tqsort (&PWMrw[0], PWMnum, sizeof(RWtable), fb_rw_compare);\n");
			
			fw.write("}\n");
			fw.close();
		} catch (Exception e) {
			ReportError(e.toString());
		} finally {
			closeQuietly(fw);
		}
		// Copies the c_files_cpu21 set, but from tesla_templates instead of m_fb_templates.
		String cFilesFolPath = RootData.appDir + File.separator + "resources" + File.separator + "tesla_templates" + File.separator;
		for (String s: c_files_cpu21) {
			FileInputStream in = null;
			try {
				in = new FileInputStream(cFilesFolPath + s);
				copyFile(in, new FileOutputStream(new File(target_dir + File.separator + s)));
			} catch (FileNotFoundException e) {
				closeQuietly(in);
				ReportError(RootData.language.getString("il2c.msg.err16") + s);	
			}
		}
		String includeFilesFolPath = RootData.appDir + File.separator + "resources" + File.separator + "tesla_templates" + File.separator + "include";
		File includeFolder = new File(includeFilesFolPath);
		// Lists only the direct entries of the template include folder, and each one is copied by
		// name into target_dir/include.
		File[] includeFiles = includeFolder.listFiles();
		File destIncludeDir = new File(target_dir + File.separator + "include");
		destIncludeDir.mkdir();
		for (File file: includeFiles) { 
			try {
				copyFile(new FileInputStream(file), new FileOutputStream(new File(destIncludeDir, file.getName())));
			} catch(FileNotFoundException e) {
				ReportError(RootData.language.getString("il2c.msg.err16") + file.getName());
			}
		}
		first_parse = true;
	}	
	/**
	 * Prepares a build directory without parsing. It writes the Makefile from tesla_let_templates
	 * (with "_win" on Windows) and copies the tesla_let template files and the awk scripts.
	 * list is used only to find the target directory.
	 */
	public static void Il2CparseTeslaLET(String list, String cygwinPath) throws Exception {
		List<String> modules = new LinkedList<String>();
		String target_dir = new File(new File(list).getAbsolutePath()).getParent();
		
		try {
			BufferedReader bfr = new BufferedReader(new FileReader(target_dir + File.separator + "modules.conf"));
			String module;
			while ((module = bfr.readLine()) != null) {
				// Lines shorter than two characters after trimming are skipped; others lose their
				// final two characters, the ".c" that the Makefile adds back.
				if (module.trim().length() < 2) continue;
				module = module.substring(0, module.length() - 2);
				modules.add(module);
			}
			bfr.close();
		} catch (IOException e) {
			ReportError(RootData.language.getString("il2c.msg.err11") + target_dir+File.separator+"modules.conf");
		}
		BufferedReader makefileReader = null;
		// Declared outside the try block so that the finally block can close the writer even when
		// reading the template fails.
		FileWriter fw = null;
		try {
			fw = new FileWriter(target_dir + File.separator + "Makefile");
			boolean windows = System.getProperty("os.name").toLowerCase().contains("windows");
			// The template comes from resources/tesla_let_templates, with the "_win" variant on
			// Windows.
			makefileReader = new BufferedReader(new FileReader(new File(RootData.appDir + File.separator + "resources" + File.separator + "tesla_let_templates" + File.separator + "Makefile" + (windows?"_win":""))));
			String line;
			while ((line = makefileReader.readLine()) != null) {
				if (line.contains("<MODULES>")) {
					for (String module: modules) {
						// Module entries here use one tab, not two, and a line only needs to
						// contain the placeholder to be replaced.
						fw.write("\t" + module + ".c \\");
						fw.write("\n");
					}
				} else if (windows && line.startsWith("CYGWIN_PATH=")) {
					fw.write(line);
					fw.write(cygwinPath.replaceAll("\\\\", "/")); 
					fw.write("\n");
				} else {
					fw.write(line);
					fw.write("\n");
				}
			}		
			fw.flush();
			
		} catch (IOException e) {
			ReportError(RootData.language.getString("il2c.msg.err11") + target_dir+File.separator+"Makefile");
		} finally {
			if (makefileReader != null) {
				makefileReader.close();
			}
			if (fw != null)
				fw.close();	
		}
		
		String cFilesFolPath = RootData.appDir + File.separator + "resources" + File.separator + "tesla_let_templates" + File.separator;
		// Copies the tesla_let file set; this method copies no include folder.
		for (String s: c_files_tesla_let) {
			try {
				copyFile(new FileInputStream(cFilesFolPath + s), new FileOutputStream(new File(target_dir + File.separator + s)));
			} catch (FileNotFoundException e) {
				ReportError(RootData.language.getString("il2c.msg.err16") + s);	
			}
		}
		for (String s: awk_files) {
			try {
				copyFile(new FileInputStream(awkPath + s), new FileOutputStream(new File(target_dir + File.separator + s)));
			} catch (FileNotFoundException e) {
				ReportError(RootData.language.getString("il2c.msg.err16") + s);	
			}
		}
	}
	/**
	 * Follows the same steps as Il2CparseTeslaPAC, with plc_sim_templates as the template source.
	 * When a function or main parse throws, the error goes through ParseError, so the message can
	 * show the file, line and column the parser recorded.
	 */
	public static void Il2CparsePLCSim(String list) throws Exception {
		Parser ilParser = null;
		Symbol parse_tree = null;
		String main_name = null;
		String main_preset = null;
		Map<String, String> functions = new TreeMap<String, String>();
		List<String> modules = new LinkedList<String>();
		boolean first_parse = true;
		String target_dir = new File(new File(list).getAbsolutePath()).getParent();
		BufferedReader file_list = null;
		
		try {
			file_list = new BufferedReader(new FileReader(list));
		} catch (FileNotFoundException e) {
			ReportError(RootData.language.getString("il2c.msg.err03") + list);
		}
		String file_name;
		try {
			while ((file_name = file_list.readLine()) != null) {
				String tmp_name = new File(file_name).getName();
				// Same base-name rule as in the other parsing methods: text before the first dot
				// names the function.
				tmp_name = tmp_name.split("\\.")[0];
				if (file_name.compareToIgnoreCase("main.il") != 0) {
					functions.put(tmp_name, target_dir + File.separator + file_name);
				} else {
					main_name = target_dir + File.separator + file_name;
					main_preset = target_dir+File.separator+tmp_name + ".preset";
				}
			}
		} catch (IOException e) {
			ReportError(RootData.language.getString("il2c.msg.err04") + list);
		} finally {
			try {
				file_list.close();
			}
			catch (IOException e) {
				ReportError(RootData.language.getString("il2c.msg.err05") + list);
			}
		}
		if (main_name == null) {
			ReportError(RootData.language.getString("il2c.msg.err06"));
		}
		
		// The main preset goes first and is optional, as in the other parsing methods.
		String preset_name = main_preset;
		FileReader preset_fr = null;
		try {
			preset_fr = new FileReader(preset_name);
			ilParser = new Parser(new Lexer(preset_fr));
		    first_parse = false;
		    parse_tree = ilParser.parse();
		}
		catch (FileNotFoundException e) {
			
		}
		catch (Exception e) {			
			ReportError(MessageFormat.format(RootData.language.getString("il2c.msg.err07"), preset_name, e));
		}
		finally {
			closeQuietly(preset_fr);
		}
		// Function presets are parsed in sorted key order, and each missing one is skipped.
		for (String s :functions.keySet()) {
			preset_name = target_dir+File.separator+s + ".preset";
			FileReader fr = null;
			try {
				fr = new FileReader(preset_name);
				if (first_parse) {
					ilParser = new Parser(new Lexer(fr));
				    first_parse = false;
				}
				else {
					ilParser.setScanner(new Lexer(fr));
				}
			    parse_tree = ilParser.parse();
			}
			catch (FileNotFoundException e) {
			}
			catch (Exception e) {
				ReportError(MessageFormat.format(RootData.language.getString("il2c.msg.err07"), preset_name, e));
			}
			finally {
				closeQuietly(fr);
			}
		}
		
		for (String s : functions.keySet()) {
			FileReader fr = null;
			try {
				// A missing function .il file stops the conversion with il2c.msg.err01.
				fr = new FileReader(functions.get(s));
			} catch (FileNotFoundException e) {
				ReportError(RootData.language.getString("il2c.msg.err01") + functions.get(s));
			}
			if (first_parse) {
				ilParser = new Parser(new Lexer(fr));
				first_parse = false;
			}
			else {
				ilParser.setScanner(new Lexer(fr));
			}
			try {
				parse_tree = ilParser.parse();
			} catch (Exception e) {
				// When the parser recorded a syntax error, the message gives "file:line" and
				// "column: error"; otherwise it falls back to il2c.msg.err08 with the path.
				ReportError(ParseError(ilParser, functions.get(s), RootData.language.getString("il2c.msg.err08") + functions.get(s)));
			}
			if (parse_tree == null) {
				ReportError(RootData.language.getString("il2c.msg.err09") + functions.get(s));
			}
			try {
				fr.close();
			}
			catch (IOException e){
				ReportError(RootData.language.getString("il2c.msg.err10") + functions.get(s));
			}
			System.out.println("isparsirao sam " + s);
			ilParser.header.append("#include <stdlib.h>\n");
			ilParser.header.append("#include <stdint.h>\n");
			ilParser.header.append("#include \"upg.h\"\n");
			ilParser.header.append("#include \"built_in.h\"\n");
			ilParser.header.append("#include \"func_blk.h\"\n");
			ilParser.header.append("#include \"functions.h\"\n");
			ilParser.header.append("#include \"symbols.h\"\n");
			ilParser.header.append("#include \"constants.h\"\n");
			ilParser.header.append("void " + s + "(){\n");
			ilParser.header.append("\tregister unsigned int accum=0;\n");
			// Wraps the parsed code as "void <name>(){" ... "}" with the shared include set, as
			// the other parsing methods do.
			ilParser.footer.append("}\n");
			try {
				FileWriter fw = new FileWriter(target_dir + File.separator + s +  ".c");
				fw.write(ilParser.header.toString());
				fw.write(ilParser.code.toString());
				fw.write(ilParser.footer.toString());
				fw.close();
			}
			catch (IOException e) {
				ReportError(RootData.language.getString("il2c.msg.err11") + target_dir+File.separator+s +  ".c");
			}
		}
		FileReader fr = null;
		try {
			fr = new FileReader(main_name);
		} catch (FileNotFoundException e) {
			ReportError(RootData.language.getString("il2c.msg.err12") + main_name);
		}
		// main.il goes through the same parser last, so all function blocks from earlier files are
		// already known.
		if (first_parse) {
			ilParser = new Parser(new Lexer(fr));
			first_parse = false;
		}
		else {
			ilParser.setScanner(new Lexer(fr));
		}
		try {
			parse_tree = ilParser.parse();
		} catch (Exception e) {
			// Uses the same ParseError formatting as the function files, with il2c.msg.err13 as
			// the fallback.
			ReportError(ParseError(ilParser, main_name, RootData.language.getString("il2c.msg.err13") + main_name));
		}
		if (parse_tree == null) {
			ReportError(RootData.language.getString("il2c.msg.err14") + main_name);
		}
		try {
			fr.close();
		}
		catch (IOException e){
			ReportError(RootData.language.getString("il2c.msg.err15") + main_name);
		}
		ilParser.header.append("#include <stdint.h>\n");
		ilParser.header.append("#include \"upg.h\"\n");
		ilParser.header.append("#include \"built_in.h\"\n");
		ilParser.header.append("#include \"functions.h\"\n");
		ilParser.header.append("#include \"func_blk.h\"\n");
		ilParser.header.append("#include \"symbols.h\"\n");
		ilParser.header.append("#include \"constants.h\"\n");

		ilParser.header.append("void app_call() {\n");
		ilParser.header.append("\tregister unsigned int accum=0;\n");
		// app_call is closed without a call_fb() call, as in Il2CparseTeslaPAC.
		ilParser.footer.append("\t}\n");
		try {
			FileWriter fw = new FileWriter(target_dir + File.separator + "main.c");
			fw.write(ilParser.header.toString());
			fw.write(ilParser.code.toString());
			fw.write(ilParser.footer.toString());
			fw.close();
		}
		catch (IOException e) {
			ReportError(RootData.language.getString("il2c.msg.err11") + target_dir+File.separator+"main.c");
		}
		try {
			FileWriter fw = new FileWriter(target_dir + File.separator + "built_in.h");
			fw.write("#ifndef BUILT_IN_H\n");
			fw.write("#define BUILT_IN_H\n");
			fw.write("extern unsigned char* prev_val;\n");
			fw.write("void prev_val_alloc();\n");
			fw.write("void tx_alloc();\n");
			fw.write("void app_call();\n");
			// built_in.h has no call_fb prototype here, and lists one prototype per function key.
			fw.write("void now2prev();\n");
			for (String s : functions.keySet()) {
				fw.write("void " + s + "();\n");
			}
			fw.write("#endif\n");
			fw.close();
		}
		catch (IOException e) {
			ReportError(RootData.language.getString("il2c.msg.err11") + target_dir+File.separator+"built_in.h");
		}
		try {
			FileWriter fw = new FileWriter(target_dir + File.separator + "built_in.c");
			fw.write("#include <stdlib.h>\n");
			fw.write("#include <stdint.h>\n");
			fw.write("#include \"built_in.h\"\n");
			fw.write("#include \"upg.h\"\n");
			fw.write("#include \"functions.h\"\n");
			fw.write("#include \"func_blk.h\"\n");
			fw.write("#include \"symbols.h\"\n");
			fw.write("#include \"constants.h\"\n");
			fw.write("unsigned char* prev_val;\n");
			fw.write("void now2prev(){\n");
			// now2prev gets one assignment per past_states entry, copying current values into
			// their stored past values.
			for (String s : ilParser.past_states.keySet()) {
				fw.write("\t" + ilParser.past_states.get(s) + "="+ s + ";\n");
			}
			fw.write("}\n");
			fw.write("void prev_val_alloc(){\n");
			// Buffer sizes come from prev_count and tx_count accumulated over every parsed file.
			fw.write("\tprev_val=(unsigned char *)malloc(sizeof(unsigned char)*" + ilParser.prev_count +");\n");
			fw.write("}\n");
			fw.write("void tx_alloc(){\n");
			fw.write("\tTX=(uint8_t *)malloc(sizeof(uint8_t)*" + ilParser.tx_count +");\n");
			fw.write("}\n");
			fw.close();
		} catch (IOException e) {
			ReportError(RootData.language.getString("il2c.msg.err11") + target_dir+File.separator+"built_in.c");
		}
		try {
			BufferedReader bfr = new BufferedReader(new FileReader(target_dir + File.separator + "modules.conf"));
			String module;
			while((module = bfr.readLine()) != null) {
				if (module.trim().length() < 2) continue;
				module = module.substring(0, module.length() - 2);
				modules.add(module);
			}
			bfr.close();
		} catch (IOException e) {
			ReportError(RootData.language.getString("il2c.msg.err11") + target_dir+File.separator+"modules.conf");
		}
		
		BufferedReader makefileReader = null;
		try {
			FileWriter fw = new FileWriter(target_dir + File.separator + "Makefile");
			// The Makefile template is read from resources/plc_sim_templates, and a line equal to
			// "<MODULES>" expands into the modules followed by the functions.
			makefileReader = new BufferedReader(new FileReader(new File(RootData.appDir + File.separator + "resources" + File.separator + "plc_sim_templates" + File.separator + "Makefile")));
			String line;
			while ((line = makefileReader.readLine()) != null) {
				if (line.equals("<MODULES>")) {
					for (String module: modules) {
						fw.write("\t\t"+ module + ".c \\");
						fw.write("\n");
					}
					for (String s : functions.keySet()) {
						fw.write("\t\t" + s + ".c \\");
						fw.write("\n");
					}
				} else {
					fw.write(line);
					fw.write("\n");
				}
			}			
			fw.close();
		} catch (IOException e) {
			ReportError(RootData.language.getString("il2c.msg.err11") + target_dir+File.separator+"Makefile");
		} finally {
			if (makefileReader != null) {
				makefileReader.close();
			}
		}
		// Slot arrays are filled by getNew(), so each type's new indices must fit its count, as in
		// Il2CparseFBOld.
		Timer[] timers = new Timer[ilParser.func_cnt[Timer.getFbId()]];
		Counter[] counters = new Counter[ilParser.func_cnt[Counter.getFbId()]];
		Encoder[] encoders = new Encoder [ilParser.func_cnt[Encoder.getFbId()]];
		Filter[] filters = new Filter[ilParser.func_cnt[Filter.getFbId()]];
		PID[] pids = new PID [ilParser.func_cnt[PID.getFbId()]];
		PWM[] pwms = new PWM[ilParser.func_cnt[PWM.getFbId()]];
		for (FunctionBlock fb: ilParser.func_blocks.values()) {
			if (fb instanceof Timer) {
				Timer temp = (Timer)fb;
				timers[temp.getNew()] = temp;
			} else if (fb instanceof Counter) {
				Counter temp = (Counter)fb;
				counters[temp.getNew()] = temp;
			} else if (fb instanceof Encoder) {
				Encoder temp = (Encoder)fb;
				encoders[temp.getNew()] = temp;
			} else if (fb instanceof Filter) {
				Filter temp = (Filter)fb;
				filters[temp.getNew()] = temp;
			} else if (fb instanceof PID) {
				PID temp = (PID)fb;
				pids[temp.getNew()] = temp;
			} else if (fb instanceof PWM) {
				PWM temp = (PWM)fb;
				pwms[temp.getNew()] = temp;
			}
		}		
		FileWriter fw = null;
		try {
			fw = new FileWriter(target_dir + File.separator + "func_blk_init.c");
			fw.write("#include <stdint.h>\n");
			fw.write("#include <stdlib.h>\n");
			fw.write("#include \"func_blk.h\"\n");
			fw.write("#include \"upg.h\"\n");
			fw.write("void fb_init(){\n");
			fw.write("\tvoid *tmp=FBhead;\n");
			fw.write("\tuint32_t offset=0;\n");
			fw.write("\tRWtable *TIMrw;\n");
			fw.write("\tRWtable *CNTrw;\n");
			fw.write("\tRWtable *ENCrw;\n");
			fw.write("\tRWtable *FLTrw;\n");
			fw.write("\tRWtable *PIDrw;\n");
			fw.write("\tRWtable *PWMrw;\n");
			fw.write("\tTIMnum=FBhead[TIMNUM].count=" + timers.length + ";\n");
			fw.write("\tCNTnum=FBhead[CNTNUM].count=" + counters.length + ";\n");
			fw.write("\tENCnum=FBhead[ENCNUM].count=" + encoders.length + ";\n");
			fw.write("\tFLTnum=FBhead[FLTNUM].count=" + filters.length + ";\n");
			fw.write("\tPIDnum=FBhead[PIDNUM].count=" + pids.length + ";\n");
			fw.write("\tPWMnum=FBhead[PWMNUM].count=" + pwms.length + ";\n");			
			// The same offset chain as in Il2CparseFBOld: each region starts where the previous
			// one ends.
			fw.write("\tFBhead[TIMNUM].ptr_off=(offset+=6*sizeof(FBhead_t));\n");
			fw.write("\tTIM=(TIMtype *)(tmp+offset);\n");
			fw.write("\tFBhead[CNTNUM].ptr_off=(offset+=TIMnum*sizeof(TIMtype));\n");
			fw.write("\tCNT=(CNTtype *)(tmp+offset);\n");
			fw.write("\tFBhead[ENCNUM].ptr_off=(offset+=CNTnum*sizeof(CNTtype));\n");
			fw.write("\tENC=(ENCtype *)(tmp+offset);\n");
			fw.write("\tFBhead[FLTNUM].ptr_off=(offset+=ENCnum*sizeof(ENCtype));\n");
			fw.write("\tFLT=(FLTtype *)(tmp+offset);\n");
			fw.write("\tFBhead[PIDNUM].ptr_off=(offset+=FLTnum*sizeof(FLTtype));\n");
			fw.write("\tPID=(PIDtype *)(tmp+offset);\n");
			fw.write("\tFBhead[PWMNUM].ptr_off=(offset+=PIDnum*sizeof(PIDtype));\n");
			fw.write("\tPWM=(PWMtype *)(tmp+offset);\n");
			
			fw.write("\tFBhead[TIMNUM].rw_off=(offset+=PWMnum*sizeof(PWMtype));\n");
			fw.write("\tTIMrw=(RWtable *)(tmp+offset);\n");
			fw.write("\tFBhead[CNTNUM].rw_off=(offset+=TIMnum*sizeof(RWtable));\n");
			fw.write("\tCNTrw=(RWtable *)(tmp+offset);\n");
			fw.write("\tFBhead[ENCNUM].rw_off=(offset+=CNTnum*sizeof(RWtable));\n");
			fw.write("\tENCrw=(RWtable *)(tmp+offset);\n");
			fw.write("\tFBhead[FLTNUM].rw_off=(offset+=ENCnum*sizeof(RWtable));\n");
			fw.write("\tFLTrw=(RWtable *)(tmp+offset);\n");
			fw.write("\tFBhead[PIDNUM].rw_off=(offset+=FLTnum*sizeof(RWtable));\n");
			fw.write("\tPIDrw=(RWtable *)(tmp+offset);\n");
			fw.write("\tFBhead[PWMNUM].rw_off=(offset+=PIDnum*sizeof(RWtable));\n");
			fw.write("\tPWMrw=(RWtable *)(tmp+offset);\n");
			
			// Presets and RW rows are written per type in slot order; sorting the pairs by new
			// index keeps that order.
			ShortPair[] pairs = new ShortPair[ilParser.func_cnt[Timer.getFbId()]];
			int i = 0;
			for (Timer t: timers) {
				t.writePreset(fw);
				pairs[i++] = new ShortPair(t.getOrig(), t.getNew());
			}
			Arrays.sort(pairs);
			for (i = 0; i < pairs.length; ++i) {
				fw.write("\tTIMrw[" + i + "].old=" + pairs[i].old_v + ";\n");
				fw.write("\tTIMrw[" + i + "].new=" + pairs[i].new_v + ";\n");
			}
			pairs = new ShortPair[ilParser.func_cnt[Counter.getFbId()]];
			i = 0;
			for (Counter c: counters) {
				c.writePreset(fw);
				pairs[i++] = new ShortPair(c.getOrig(), c.getNew());
			}
			Arrays.sort(pairs);
			for (i = 0; i < pairs.length; ++i) {
				fw.write("\tCNTrw[" + i + "].old=" + pairs[i].old_v + ";\n");
				fw.write("\tCNTrw[" + i + "].new=" + pairs[i].new_v + ";\n");
			}
			pairs = new ShortPair[ilParser.func_cnt[Encoder.getFbId()]];
			i = 0;
			for (Encoder e: encoders) {
				e.writePreset(fw);
				pairs[i++] = new ShortPair(e.getOrig(), e.getNew());
			}
			Arrays.sort(pairs);
			for (i = 0; i < pairs.length; ++i) {
				fw.write("\tENCrw[" + i + "].old=" + pairs[i].old_v + ";\n");
				fw.write("\tENCrw[" + i + "].new=" + pairs[i].new_v + ";\n");
			}
			pairs = new ShortPair[ilParser.func_cnt[Filter.getFbId()]];
			i = 0;
			for (Filter f: filters) {
				f.writePreset(fw);
				pairs[i++] = new ShortPair(f.getOrig(), f.getNew());
			}
			Arrays.sort(pairs);
			for (i = 0; i < pairs.length; ++i) {
				fw.write("\tFLTrw[" + i + "].old=" + pairs[i].old_v + ";\n");
				fw.write("\tFLTrw[" + i + "].new=" + pairs[i].new_v + ";\n");
			}
			pairs = new ShortPair[ilParser.func_cnt[PID.getFbId()]];
			i = 0;
			for (PID p: pids) {
				p.writePreset(fw);
				pairs[i++] = new ShortPair(p.getOrig(), p.getNew());
			}
			Arrays.sort(pairs);
			for (i = 0; i < pairs.length; ++i) {
				fw.write("\tPIDrw[" + i + "].old=" + pairs[i].old_v + ";\n");
				fw.write("\tPIDrw[" + i + "].new=" + pairs[i].new_v + ";\n");
			}
			pairs = new ShortPair[ilParser.func_cnt[PWM.getFbId()]];
			i = 0;
			for (PWM p: pwms) {
				p.writePreset(fw);
				pairs[i++] = new ShortPair(p.getOrig(), p.getNew());
			}
			Arrays.sort(pairs);
			for (i = 0; i < pairs.length; ++i) {
				fw.write("\tPWMrw[" + i + "].old=" + pairs[i].old_v + ";\n");
				fw.write("\tPWMrw[" + i + "].new=" + pairs[i].new_v + ";\n");
			}			
			// The generated C re-sorts each RW table at run time with fb_rw_compare.
			fw.write("\tqsort (&TIMrw[0], TIMnum, sizeof(RWtable), fb_rw_compare);\n");
			fw.write("\tqsort (&CNTrw[0], CNTnum, sizeof(RWtable), fb_rw_compare);\n");
			fw.write("\tqsort (&ENCrw[0], ENCnum, sizeof(RWtable), fb_rw_compare);\n");
			fw.write("\tqsort (&FLTrw[0], FLTnum, sizeof(RWtable), fb_rw_compare);\n");
			fw.write("\tqsort (&PIDrw[0], PIDnum, sizeof(RWtable), fb_rw_compare);\n");
			fw.write("\tqsort (&PWMrw[0], PWMnum, sizeof(RWtable), fb_rw_compare);\n");
			
			fw.write("}\n");
			fw.close();
		} catch (Exception e) {
			ReportError(e.toString());
		} finally {
			closeQuietly(fw);
		}
		// The copied files and include folder come from plc_sim_templates.
		String cFilesFolPath = RootData.appDir + File.separator + "resources" + File.separator + "plc_sim_templates" + File.separator;
		for (String s: c_files_cpu21) {
			FileInputStream in = null;
			try {
				in = new FileInputStream(cFilesFolPath + s);
				copyFile(in, new FileOutputStream(new File(target_dir + File.separator + s)));
			} catch (FileNotFoundException e) {
				closeQuietly(in);
				ReportError(RootData.language.getString("il2c.msg.err16") + s);	
			}
		}
		String includeFilesFolPath = RootData.appDir + File.separator + "resources" + File.separator + "plc_sim_templates" + File.separator + "include";
		File includeFolder = new File(includeFilesFolPath);
		File[] includeFiles = includeFolder.listFiles();
		File destIncludeDir = new File(target_dir + File.separator + "include");
		// mkdir's result is ignored, so an existing include folder is reused and its files are
		// overwritten.
		destIncludeDir.mkdir();
		for (File file: includeFiles) { 
			try {
				copyFile(new FileInputStream(file), new FileOutputStream(new File(destIncludeDir, file.getName())));
			} catch(FileNotFoundException e) {
				ReportError(RootData.language.getString("il2c.msg.err16") + file.getName());
			}
		}
		first_parse = true;
	}	
}
