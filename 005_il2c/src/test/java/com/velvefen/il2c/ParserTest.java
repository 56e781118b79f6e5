/*
 * Parses IL held in a string and compares the C text the parser builds, its per-type block counts
 * and the messages of rejected input.
 */
package com.velvefen.il2c;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.velvefen.il2c.rootdata.RootData;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.ResourceBundle;

import org.junit.BeforeClass;
import org.junit.Test;

public class ParserTest {

	@BeforeClass
	public static void setUpRootData() {
		RootData.language = ResourceBundle.getBundle("sybetro");
	}

	private static Parser parse(String il) throws Exception {
		Parser parser = new Parser(new Lexer(new StringReader(il)));
		parser.parse();
		return parser;
	}

	/**
	 * Returns the exception's message, and fails the test when parsing succeeds.
	 */
	private static String failure(String il) {
		try {
			parse(il);
		} catch (Exception e) {
			return e.getMessage();
		}
		fail("no error for " + il);
		return null;
	}

	@Test
	public void ilProgramBecomesC() throws Exception {
		// Each instruction kind appears at least once; presets, temporaries and edges are
		// renumbered from 0 in order of appearance, so TIM[9] becomes VELVEFEN_TIM[1], TX[7]
		// becomes TX[0] and the DOWN edge uses prev_val[1].
		Parser parser = parse(String.join("\n",
				"PRESET(TIM[3], T#1h30m) PRESET(TIM[9], T#2s) PRESET(CNT[1], 10, 0) PRESET(ENC[4], 2)",
				"PRESET(FLT[2], 200) PRESET(PID[2], 2.5, 1, 0.5) PRESET(PWM[7], T#200ms)",
				"start: LD IX[0]",
				"ANDN MX[5]",
				"OR UP(IX[1])",
				"AND COND(MW[2] > 10)",
				"ORN TRUE",
				"ST QX[0]",
				"STN TX[7]",
				"SET MX[1]",
				"SETN MX[2]",
				"LD TIM[3].O",
				"JMPN start",
				"JMP done",
				"FB_CALL TIM[9]()",
				"FB_CALL PID[2]()",
				"EXPR(MW[3] = MW[3] + 1 << 2)",
				"EXPR(move(MB[2], QW[4], 1))",
				"EXPR(cnt++)",
				"CALL myfunc",
				"LJMP done",
				"LD DOWN(TX[7]) (* falling edge of a temporary *)",
				"LDN 16#FF",
				"done: END"));
		assertEquals(String.join("\n",
				"\tstart:",
				"\taccum=IX[0];",
				"\taccum&=!MX[5];",
				"\taccum|=(!prev_val[0]&&IX[1]);",
				"\taccum&=((MW[2]>10)?1:0);",
				"\taccum|=!1;",
				"\tQX[0]=accum;",
				"\tTX[0]=!accum;",
				"\tif(accum) MX[1]=1;",
				"\tif(accum)MX[2]=0;",
				"\taccum=VELVEFEN_TIM[0].O;",
				"\tif (!accum) goto start;",
				"\tif (accum) goto done;",
				"\t_plc_timer_call( &VELVEFEN_TIM[1]);",
				"\t_plc_pid_call( &VELVEFEN_PID[0]);",
				"\tif(accum) {MW[3]=MW[3]+1<<2;}",
				"\tif(accum) {move(&MB[2], &QW[4], 1, 35);}",
				"\tif(accum) {cnt++;}",
				"\tif(accum) myfunc();",
				"\tgoto done;",
				"\taccum=(prev_val[1]&&!TX[0]);",
				"\taccum=!0xFF;",
				"\tdone:",
				"return;",
				""), parser.code.toString());
		// Only TIM has two presets, so the 2 is its count and the five 1s belong to the other
		// preset block types.
		assertArrayEquals(new short[] {2, 1, 1, 1, 1, 1}, parser.func_cnt);
	}

	@Test
	public void errorsAreReported() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Syntax errors are printed to System.err, so it is captured here and restored in finally
		// even if the assertion fails.
		System.setErr(new PrintStream(buf, true));
		try {
			assertEquals("Can't recover from previous error(s)", failure("LD IX[0]\nST $$"));
		} finally {
			System.setErr(err);
		}
		assertTrue(buf.toString(), buf.toString().contains("Syntax error in 2 line, 1 character of the input"));
		// PWM[1] has no preset, so calling it is refused.
		assertEquals("Unknown function block instance PWM[1]", failure("FB_CALL PWM[1]()"));
		assertEquals("TIM[1] is initialized twice, with different parameters",
				failure("PRESET(TIM[1], T#1s) PRESET(TIM[1], T#2s)"));
		// A filter preset of 1001 is refused with the bundle's message, while 200 is accepted in
		// the program above.
		assertEquals(RootData.language.getString("il2c.exception04"), failure("PRESET(FLT[1], 1001)"));
	}
}
