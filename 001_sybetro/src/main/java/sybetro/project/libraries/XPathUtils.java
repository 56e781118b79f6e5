/*
 * Turns a C header into Function objects by running the doxygen executable on it and reading the
 * XML it writes. getFunctions loads the application's doxygen config and writes a copy that points
 * INPUT at the header and OUTPUT_DIRECTORY at a fresh temp directory. It runs the tool with
 * StreamReader draining its output, calls getParsedFunctions on xml/index.xml, then deletes the
 * temp directory. getParsedFunctions finds the header's compound file through the index, and
 * parseXMLDescription and fillDetailedDesc read each function's signature and descriptions from
 * it. main is a standalone viewer that shows the parsed functions as HTML in a window.
 */
package sybetro.project.libraries;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import sybetro.RootData;
import sybetro.utils.FileUtils;
import sybetro.utils.Language;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XPathUtils
{

	/**
	 * The language is set first because getFunctions and getHTMLToString read localized strings
	 * from RootData.language; any failure is logged, not thrown.
	 */
	public static void main(String[] args) throws ParserConfigurationException,
		SAXException, IOException, XPathExpressionException
	{
		try
		{
			RootData.language = Language.getLanguage(null, true);
			List<Function> functions = getFunctions(new File(
				"D:\\user\\workspace\\JPlcPro\\include\\bacnet_functions.h"));

			JFrame frame = new JFrame();
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.setPreferredSize(new Dimension(800, 800));
			JPanel panel = new JPanel(new BorderLayout());
			JEditorPane pane = new JEditorPane("text/html", null);

			// getFunctions returns null when XML parsing fails, which leaves the pane empty.
			if(functions != null)
			{
				String s = "";
				for(Function f : functions)
				{
					s = s + f.getHTMLToString();
					s = s + "<hr/>";
				}
				pane.setText(s);
			}
			else
			{
				pane.setText(null);
			}
			panel.add(new JScrollPane(pane), BorderLayout.CENTER);
			frame.setContentPane(panel);
			frame.pack();
			frame.setVisible(true);

		}
		catch(Exception ex)
		{
			Logger.getLogger(XPathUtils.class.getName()).log(Level.SEVERE, null,
				ex);
		}
	}

	/**
	 * With direct true the given file is itself the description XML; otherwise it is read as the
	 * index, and the refid of the compound named sourceFileName plus ".h" names the XML file,
	 * resolved in the same directory. Any failure, including a missing file, prints the exception
	 * and yields null.
	 */
	public static List<Function> getParsedFunctions(File file,
		String sourceFileName, boolean direct)
	{
		try
		{
			if(!file.exists())
				return null;
			DocumentBuilderFactory domFactory = DocumentBuilderFactory
				.newInstance();
			domFactory.setNamespaceAware(true);
			// do not resolve external entities or DTDs
			domFactory.setFeature(
				"http://xml.org/sax/features/external-general-entities", false);
			domFactory.setFeature(
				"http://xml.org/sax/features/external-parameter-entities", false);
			domFactory.setFeature(
				"http://apache.org/xml/features/nonvalidating/load-external-dtd",
				false);
			domFactory.setExpandEntityReferences(false);
			DocumentBuilder builder = domFactory.newDocumentBuilder();
			Document doc = builder.parse(file.getAbsolutePath());
			XPath xpath = XPathFactory.newInstance().newXPath();
			String s = file.getName();
			if(!direct)
			{
				// For sourceFileName "foo" this takes the refid of compound foo.h, so a refid R
				// selects R.xml; with no matching compound the refid is empty and the name becomes
				// just ".xml".
				XPathExpression expr = xpath
					.compile("//compound[name=\"" + sourceFileName
						+ ".h\"]/@refid");
				s = (String) expr.evaluate(doc, XPathConstants.STRING) + ".xml";
			}
			return parseXMLDescription(builder, file, s, xpath);
		}
		catch(Exception ex)
		{
			System.err.println(ex);
			return null;
		}
	}

	private static List<Function> parseXMLDescription(
		DocumentBuilder builder, File file, String s, XPath xpath)
		throws SAXException, DOMException, XPathExpressionException,
		IOException
	{
		Document doc = builder.parse(new File(file.getParentFile(), s)
			.getAbsolutePath());

		// Per-name queries below search the whole document, so when two memberdefs share a name
		// the type and description strings come from the first, while the param query collects
		// params of both.
		XPathExpression expr = xpath.compile("//memberdef[@kind=\"function\"]"
			+ "/name");
		Object result = expr.evaluate(doc, XPathConstants.NODESET);
		NodeList nodes = (NodeList) result;

		List<Function> functions = new ArrayList<Function>();
		for(int i = 0; i < nodes.getLength(); i++)
		{
			String name = nodes.item(i).getTextContent();
			String basicQ = "//memberdef[name=\"" + name + "\"]/";
			// Only the direct text of type is read, so any part of the type inside a child element
			// is not included.
			expr = xpath.compile(basicQ + "type/text()");
			String retType = (String) expr.evaluate(doc, XPathConstants.STRING);
			Function f = new Function(name, retType);

			expr = xpath.compile(basicQ + "param");
			NodeList nn = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
			List<Parameter> params = null;
			// Functions without param elements keep a null parameter list rather than an empty
			// one.
			if(nn != null && nn.getLength() > 0)
			{
				params = new ArrayList<Parameter>();
				for(int j = 0; j < nn.getLength(); j++)
				{
					Node node = nn.item(j);
					Parameter param = new Parameter();
					// The param's type child gives the type text and the first child of declname
					// gives the name; a param without declname keeps a null name.
					for(int p = 0; p < node.getChildNodes().getLength(); p++)
					{
						Node item = node.getChildNodes().item(p);
						if(item.getNodeName().equals("type"))
							param.setType(item.getTextContent());
						else
							if(item.getNodeName().equals("declname"))
								param
									.setName(item.getChildNodes().item(0)
										.getNodeValue());
					}
					params.add(param);
				}
			}
			f.setParams(params);

			expr = xpath.compile(basicQ + "briefdescription/para/text()");
			nn = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
			// The brief text is the first text node under briefdescription/para, and the detailed
			// description is parsed in both branches; either way each function found is added to
			// the result exactly once.
			if(nn != null && nn.getLength() != 0)
			{
				f.setBriefDescription(nn.item(0).getTextContent());
				expr = xpath.compile(basicQ + "detaileddescription/para");
				NodeList nn1 = (NodeList) expr.evaluate(doc,
					XPathConstants.NODESET);
				if(nn1 != null && nn1.getLength() != 0)
					fillDetailedDesc(nn1, f);
			}
			else
			{
				expr = xpath.compile(basicQ + "detaileddescription/para");
				NodeList nn1 = (NodeList) expr.evaluate(doc,
					XPathConstants.NODESET);
				if(nn1 != null && nn1.getLength() != 0)
				{
					fillDetailedDesc(nn1, f);
				}
				else
				{
					functions.add(f);
					continue;
				}
			}
			functions.add(f);
		}
		return functions;
	}

	/**
	 * Reads only the first detailed para. A leading text child becomes the detailed description,
	 * parameterlist children of kind param give per-parameter descriptions, and a simplesect of
	 * kind return gives the return description.
	 */
	private static void fillDetailedDesc(
		NodeList nn1, Function f) throws DOMException
	{
		Node node = nn1.item(0);
		if(node.hasChildNodes())
		{
			NodeList nList = node.getChildNodes();
			for(int j = 0; j < nList.getLength(); j++)
			{
				Node n = nList.item(j);
				String nodeName = n.getNodeName();
				if(nodeName.equalsIgnoreCase("#text") && j == 0)
				{
					// general function desc
					f.setDetailedDescription(n.getNodeValue().trim());
				}
				else
					// parameters desc
					if(nodeName.equalsIgnoreCase("parameterlist")
						&& n.getAttributes().getNamedItem("kind")
							.getNodeValue().equalsIgnoreCase("param"))
					{
						for(int k = 0; k < n.getChildNodes().getLength(); k++)
						{
							String tag = n.getChildNodes().item(k).getNodeName();
							if(tag.equalsIgnoreCase("parameteritem"))
							{
								// Fixed child indexes assume whitespace text nodes between
								// elements: parameteritem's child 1 holds the name in its child 1,
								// and child 3 holds the description in its child 1.
								String pName = n.getChildNodes().item(k)
									.getChildNodes().item(1).getChildNodes()
									.item(1).getTextContent();
								String pDesc = n.getChildNodes().item(k)
									.getChildNodes().item(3).getChildNodes()
									.item(1).getTextContent();
								f.setParamDesc(pName, pDesc);
							}
						}
					}
					else
						// return value desc
						if(nodeName.equalsIgnoreCase("simplesect")
							&& n.getAttributes().getNamedItem("kind")
								.getNodeValue().equalsIgnoreCase("return")
							&& n.hasChildNodes())
						{
							// With two or more children, index 1 is taken, which skips a leading
							// whitespace text node; a single child is used as is.
							if(n.getChildNodes().getLength() >= 2)
								f.setReturnDescription(n.getChildNodes()
									.item(1).getTextContent());
							else
								f.setReturnDescription(n.getChildNodes()
									.item(0).getTextContent());
						}
			}
		}
	}

	public static List<Function> getFunctions(File hFile)
		throws Exception
	{
		// check for doxygen existence
		File doxygenExecutable = new File(RootData.getAppDir()
			+ RootData.DOXYGEN_EXE + (RootData.WINDOWS ? ".exe" : ".sh"));

		if(!doxygenExecutable.exists())
			throw new Exception(RootData.language.getString("msg.err.nodoxy"));

		Properties doxyfile = new Properties();
		File configFile = new File(RootData.getAppDir()
			+ RootData.DOXYGEN_CONFIG_FILE);
		try
		{
			// Closed in finally so the reader is released even when loading fails; any open or
			// load error becomes the localized missing-config exception.
			FileReader configReader = new FileReader(configFile);
			try
			{
				doxyfile.load(configReader);
			}
			finally
			{
				configReader.close();
			}
		}
		catch(Exception ex)
		{
			throw new Exception(
				RootData.language.getString("msg.err.nodoxyfile"));
		}

		File tmp, tmpConfigFile;
		try
		{
			// create copy of doxygen config file with edited entries
			// "INPUT","OUTPUT_DIRECTORY"
			tmp = FileUtils.createTempDir("jplc.pro." + hFile.getName());
			// Wrapped in double quotes so paths with spaces stay a single value in the written
			// config.
			doxyfile.put("OUTPUT_DIRECTORY", "\"" + tmp.getAbsolutePath()
				+ "\"");
			doxyfile.put("INPUT", "\"" + hFile.getAbsolutePath() + "\"");
			tmpConfigFile = new File(tmp, "configFile");
			FileUtils
				.writePropertiesFile(doxyfile, tmpConfigFile);
		}
		catch(Exception ex)
		{
			throw new Exception(
				"<font color=\"red\"><b>Error!</b> Unable to create tmp dir. "
					+ ex);
		}

		try
		{
			// run doxygen
			List<String> command = new ArrayList<String>();
			command.add(doxygenExecutable.getAbsolutePath());
			command.add(tmpConfigFile.getAbsolutePath());
			ProcessBuilder builder = new ProcessBuilder(command);
			// Runs inside the temp directory with stderr merged into stdout, so the one
			// StreamReader drains both streams.
			builder.directory(tmp);
			builder.redirectErrorStream(true);
			Process process = builder.start();
			StreamReader reader = new StreamReader(process);
			reader.start();
			// Waits for the process and then for the reader thread, so getResult sees all
			// collected output.
			process.waitFor();
			reader.join();
			String result = reader.getResult();
			System.out.println(result);
		}
		catch(Exception ex)
		{
			// The temp directory is deleted on this failure path before rethrowing, as it is after
			// a successful parse.
			FileUtils.deleteDirectory(tmp);
			throw new Exception(
				"<font color=\"red\"><b>Error!</b> Unable to parse h file. "
					+ ex);
		}

		File xmlFile = new File(tmp.getAbsoluteFile()
			+ File.separator + "xml" + File.separator + "index.xml");
		String name = hFile.getName();
		// Drops the last two characters, assuming a ".h" name: foo.h gives foo, which
		// getParsedFunctions turns back into foo.h for the index lookup.
		name = name.substring(0, name.length() - 2);
		List<Function> functions = getParsedFunctions(xmlFile, name, false);

		// delete temp dir
		FileUtils.deleteDirectory(tmp);

		return functions;
	}

	/**
	 * Thread that copies a stream into a string one character at a time; the Process constructor
	 * also lets it stop the process.
	 */
	public static class StreamReader extends Thread
	{

		private Process process;

		private InputStream is;

		private StringWriter sw;

		public StreamReader(InputStream is)
		{
			this.is = is;
			sw = new StringWriter();
		}

		public StreamReader(Process process)
		{
			this(process.getInputStream());
			this.process = process;
		}

		@Override
		public void run()
		{
			// Read errors end the loop silently, keeping whatever was collected so far.
			try
			{
				int c;
				while((c = is.read()) != -1)
				{
					sw.write(c);
					// The whole buffer is checked after every character; once it ends with
					// "finished..." the process is destroyed and reading stops, so waitFor returns
					// even if the tool would keep running.
					if(sw.toString().endsWith("finished..."))
					{
						process.destroy();
						break;
					}
				}
			}
			catch(IOException e)
			{
			}
		}

		public String getResult()
		{
			return sw.toString();
		}
	}
}
