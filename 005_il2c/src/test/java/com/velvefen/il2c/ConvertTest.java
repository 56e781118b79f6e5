/*
 * Builds a small exported IL project in a temporary folder, runs each Convert target over its list
 * file, and checks fragments of the generated C, headers and Makefile plus the support files
 * placed next to them. Only the PLCSim test goes on to compile and run its output, and only where
 * gcc and make are found.
 */
package com.velvefen.il2c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvefen.il2c.rootdata.RootData;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.ResourceBundle;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConvertTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void setUpRootData() {
		// RootData fields are static, so setting them once here serves every test in the class.
		RootData.language = ResourceBundle.getBundle("sybetro");
		RootData.appDir = new File("stubs/appdir").getAbsolutePath();
		RootData.ATMEL_COMPILER_PATH = "/opt/arm/bin/";
	}

	private static void write(File dir, String name, String text) throws IOException {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), text);
	}

	private static String read(File dir, String name) throws IOException {
		return Files.readString(new File(dir, name).toPath());
	}

	private static void assertHas(String text, String... parts) {
		for (String part : parts)
			assertTrue("no " + part + " in\n" + text, text.contains(part));
	}

	/** A project as the IDE's export leaves it in build/: list, IL, presets, modules, headers. */
	private File project() throws IOException {
		// TemporaryFolder is a per-test rule, so each test gets a fresh build folder and never
		// sees another test's output.
		File dir = tmp.newFolder("build");
		write(dir, "proj.conf", "main.il\nfunc1.il\n");
		// Preset files are named after their IL file; TIM[1] T#500ms ends up as P.L=500 and CNT[2]
		// 10, 3 as P.W=10 and V.W=3, as checked below.
		write(dir, "main.preset", "PRESET(TIM[1], T#500ms)\nPRESET(FLT[1], 200)\n");
		write(dir, "func1.preset", "PRESET(CNT[2], 10, 3)\n");
		write(dir, "main.il", "LD IX[0]\nST TIM[1].S\nFB_CALL TIM[1]()\nLD TIM[1].O\nST QX[0]\n"
				+ "LD MX[0]\nST FLT[1].S\nFB_CALL FLT[1]()\nCALL func1\nEND\n");
		write(dir, "func1.il", "LD UP(IX[1])\nST CNT[2].U\nFB_CALL CNT[2]()\nEXPR(MW[0] += 1)\n");
		write(dir, "modules.conf", "mod.c\n");
		write(dir, "mod.c", "#include \"upg.h\"\nvoid mod_tick(void) { MW[1]++; }\n");
		write(dir, "symbols.h", "");
		write(dir, "constants.h", "");
		new File(dir, "UPG_BACnet").mkdir();
		return dir;
	}

	private static boolean runs(File dir, String... cmd) throws InterruptedException {
		try {
			Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
			// All output is read before waitFor, so a child that fills its pipe cannot stall; it
			// is printed only on a non-zero exit.
			String out = new String(p.getInputStream().readAllBytes());
			if (p.waitFor() != 0)
				System.out.println(out);
			return p.exitValue() == 0;
		} catch (IOException e) {
			return false;
		}
	}

	@Test
	public void plcSimOutputIsWrittenAndBuilt() throws Exception {
		File dir = project();
		Convert.Il2CparsePLCSim(new File(dir, "proj.conf").getPath());
		// Instances are renumbered from 0, so TIM[1] becomes VELVEFEN_TIM[0], and CALL func1 runs
		// only while accum is set.
		assertHas(read(dir, "main.c"), "void app_call() {", "\t_plc_timer_call( &VELVEFEN_TIM[0]);",
				"\tQX[0]=accum;", "\tif(accum) func1();");
		assertHas(read(dir, "func1.c"), "void func1(){", "\taccum=(!prev_val[0]&&IX[1]);",
				"\t_plc_counter_call( &VELVEFEN_CNT[0]);", "\tif(accum) {MW[0]+=1;}");
		assertHas(read(dir, "built_in.h"), "void func1();");
		// UP(IX[1]) is the only edge, so one prev_val slot is stored and sized.
		assertHas(read(dir, "built_in.c"), "\tprev_val[0]=IX[1];", "sizeof(unsigned char)*1);");
		assertHas(read(dir, "Makefile"), "block_functions.c \\\n\t\tmod.c \\\n\t\tfunc1.c \\\n");
		// CNT[2] becomes VELVEFEN_CNT[0], yet CNTrw[0].old keeps the IL number 2.
		assertHas(read(dir, "func_blk_init.c"), "\tTIMnum=FBhead[TIMNUM].count=1;", "\tVELVEFEN_TIM[0].P.L=500;",
				"\tVELVEFEN_FLT[0].L=200;", "\tVELVEFEN_CNT[0].P.W=10;", "\tVELVEFEN_CNT[0].V.W=3;",
				"\tCNTrw[0].old=2;", "\tCNTrw[0].new=0;");
		assertTrue(new File(dir, "UPG_BACnet/bacenum.h").isFile() && new File(dir, "include/functions.h").isFile());

		// Without gcc or make the rest of the test is skipped, not failed.
		Assume.assumeTrue("gcc and make are needed", runs(dir, "gcc", "--version") && runs(dir, "make", "--version"));
		assertTrue("make failed", runs(dir, "make"));
		assertTrue(new File(dir, "eplcapp.tar.gz").isFile());
		assertTrue("eplcapp failed", runs(dir, "./eplcapp", "2"));
	}

	@Test
	public void makefileTargetsAreWritten() throws Exception {
		File dir = project();
		String list = new File(dir, "proj.conf").getPath();
		// a blank line between the modules is passed over
		write(dir, "modules.conf", "mod.c\n \nio.c\n");
		Convert.Il2CparseFB(list, "C:\\cygwin");
		assertHas(read(dir, "Makefile"), "SRCS = block_functions.c \\\n\t\tmod.c \\\n\t\tio.c \\\n", "\nCYGWIN_PATH=\n");
		for (String f : Arrays.asList("eplc.a", "UPG_BACnet/BACnet_objects.h", "include/functions.h", "const.awk", "symb.awk"))
			assertTrue(f, new File(dir, f).isFile());

		Convert.Il2CparseTeslaLET(list, "C:\\cygwin");
		// TeslaLET indents its source list with one tab where the FB target uses two.
		assertHas(read(dir, "Makefile"), "SRCS = block_functions.c \\\n\tmod.c \\\n\tio.c \\\n");
		assertTrue(new File(dir, "libxml2.a").isFile() && new File(dir, "drec.h").isFile());

		File src = new File(dir, "source_project");
		src.mkdir();
		// With the list inside source_project, the Makefile still lands in the parent folder and
		// names sources by the ./source_project/ path; SAM4S gets upg_init.c and no time_diff.c.
		Convert.Il2CparseC2Series(new File(src, "p.conf").getPath(), Arrays.asList("mod.c"), "SAM4S", "SAM4S8B", "upg_sam4s8.ld", "");
		String make = read(dir, "Makefile");
		assertHas(make, "COMPILER_PATH=/opt/arm/bin/\n", "\nCHIP=SAM4S8B\n", "\nLDSCRIPT=upg_sam4s8.ld\n", "TARGET = UPG_SAM4S",
				"\t\t./source_project/mod.c \\\n\t\t./source_project/upg_init.c \\\n", "\t\t./source_project/variables.c\n");
		assertFalse(make.contains("time_diff.c"));
		assertTrue(new File(src, "upg_init.c").isFile());

		Convert.Il2CparseC2Series(new File(src, "p.conf").getPath(), Arrays.asList("mod.c"), "SAM7X", "SAM7X", "upg_sam7x.ld", "");
		// SAM7X changes the target name and the ./UPG/ prefix and adds time_diff.c, also written
		// into the source folder.
		assertHas(read(dir, "Makefile"), "TARGET = UPGx256", "\t\t./UPG/mod.c \\\n\t\t./UPG/time_diff.c \\\n");
		assertTrue(new File(src, "time_diff.c").isFile());
	}

	@Test
	public void otherIlTargetsAreWritten() throws Exception {
		File dir = project();
		String list = new File(dir, "proj.conf").getPath();
		Convert.Il2CparseFBOld(list);
		assertTrue(read(dir, "main.c").endsWith("return;\n\tcall_fb();\n\t}\n"));
		assertHas(read(dir, "built_in.h"), "void call_fb();");
		assertHas(read(dir, "Makefile"), "CROSS_COMPILE", "\t\tmod.c \\\n\t\tfunc1.c \\\n");

		// TeslaPAC runs in the same folder, so main.c and built_in.h are rewritten and the call_fb
		// lines from FBOld must be gone.
		Convert.Il2CparseTeslaPAC(list);
		assertTrue(read(dir, "main.c").endsWith("return;\n\t}\n"));
		assertFalse(read(dir, "built_in.h").contains("call_fb"));
		// upg.h is copied unchanged from the application's tesla_templates folder.
		assertEquals(read(new File(RootData.appDir), "resources/tesla_templates/upg.h"), read(dir, "upg.h"));
	}
}
