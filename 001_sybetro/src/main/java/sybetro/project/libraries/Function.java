/*
 * Describes one C function read from documentation XML: name, return type, parameter list and
 * three description texts. toString renders a C-like signature, and getHTMLToString wraps that
 * signature and the descriptions in HTML. getFunctionsEntry converts the signature into a
 * FunctionsEntry by mapping the return type and each parameter type through getType, and gives up
 * if any type is unsupported.
 */
package sybetro.project.libraries;

import java.text.MessageFormat;
import java.util.List;

import sybetro.RootData;
import sybetro.project.functions.FunctionsEntry;
import sybetro.project.functions.Types;

public class Function
{
	private String name;

	private String retType;

	/**
	 * Null when a function has no parameters; toString, setParamDesc, getFunctionsEntry and
	 * getHTMLToString each check for that.
	 */
	private List<Parameter> params;

	private String briefDescription;

	private String detailedDescription;

	private String returnDescription;

	public Function()
	{
	}

	public Function(String name)
	{
		this.name = name;
	}

	public Function(String name, String retType)
	{
		this.name = name;
		this.retType = retType;
	}

	public Function(String name, String retType, List<Parameter> params)
	{
		this.name = name;
		this.retType = retType;
		this.params = params;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public List<Parameter> getParams()
	{
		return params;
	}

	public void setParams(List<Parameter> params)
	{
		this.params = params;
	}

	public String getRetType()
	{
		return retType;
	}

	public void setRetType(String retType)
	{
		this.retType = retType;
	}

	/**
	 * Null descriptions read back as empty strings, so the HTML formatting below never prints
	 * "null" for them.
	 */
	public String getBriefDescription()
	{
		return (briefDescription != null) ? briefDescription : "";
	}

	public void setBriefDescription(String briefDescription)
	{
		this.briefDescription = briefDescription;
	}

	public String getDetailedDescription()
	{
		return (detailedDescription != null) ? detailedDescription : "";
	}

	public void setDetailedDescription(String detailedDescription)
	{
		this.detailedDescription = detailedDescription;
	}

	public String getReturnDescription()
	{
		return (returnDescription != null) ? returnDescription : "";
	}

	public void setReturnDescription(String returnDescription)
	{
		this.returnDescription = returnDescription;
	}

	@Override
	public String toString()
	{
		// Uses the list's bracketed toString with brackets swapped for parentheses, giving "int
		// f(...)"; a null list prints "()".
		return retType + " " + name
			+ ((params != null) ? params.toString().replace("[", "(")
				.replace("]", ")") : "()");
	}

	public void setParamDesc(String name, String desc)
	{
		// Matches names case-insensitively and sets the description on every matching parameter,
		// not only the first; parameters without a name are skipped.
		if(params != null)
			for(Parameter p : params)
			{
				if(p.getName() != null && p.getName().equalsIgnoreCase(name))
					p.setDescription(desc);
			}
	}

	/**
	 * The return type takes the first slot and parameter types follow in order, so int f(char * s,
	 * bool b) gives [WORD, STRING, BIT]; any unmapped type, such as a void return, makes the whole
	 * result null.
	 */
	public FunctionsEntry getFunctionsEntry()
	{
		Types types = new Types();
		String type = getType(retType);
		if(type == null)
			return null;
		types.add(type);
		if(params != null)
			for(Parameter p : params)
			{
				type = getType(p.getType());
				if(type == null)
					return null;
				types.add(type);
			}
		return new FunctionsEntry(name, types);
	}

	/**
	 * This method translates a c type into jplc type. Supported, obviously, is
	 * only standard types.
	 */
	public static String getType(String type)
	{
		// Matches whole strings case-insensitively, so extra spaces or a qualifier such as const
		// make the lookup fail, and pointer types need exactly one space before the asterisk.
		if(type.equalsIgnoreCase("int") || type.equalsIgnoreCase("short")
			|| type.equalsIgnoreCase("signed")
			|| type.equalsIgnoreCase("unsigned")
			|| type.equalsIgnoreCase("long") || type.equalsIgnoreCase("double"))
			return "WORD";
		else
			if(type.equalsIgnoreCase("char"))
				return "BYTE";
			else
				if(type.equalsIgnoreCase("bool"))
					return "BIT";
				else
					if(type.equalsIgnoreCase("char *"))
						return "STRING";
					else
						if(type.equalsIgnoreCase("int *")
							|| type.equalsIgnoreCase("short *")
							|| type.equalsIgnoreCase("signed *")
							|| type.equalsIgnoreCase("unsigned *")
							|| type.equalsIgnoreCase("long *")
							|| type.equalsIgnoreCase("double *"))
							return "ADDR";
		// Reached for every type not listed above.
		return null;
	}

	public String getHTMLToString()
	{
		String s = "";
		StringBuilder ss = new StringBuilder("");
		// A non-null but empty list counts as having no parameters, so no empty list markup is
		// added.
		boolean hasParams = (getParams() != null && getParams().size() > 0);
		if(hasParams)
		{
			ss.append("<ul>");
			for(Parameter p : getParams())
				ss
					.append(String
						.format(
							"<li><b>%1$s</b> %2$s</li>",
							(p.getName() == null) ? "<i>Unnamed parameter</i>"
								: p.getName(), p.getDescription()));
			ss.append("</ul>");
		}
		// The heading is this object's toString signature. The parameter and return sections are
		// localized patterns filled by MessageFormat, and the return section appears whenever a
		// return type is set, even if its description is empty.
		s = s
			+ String
				.format(
					"<h2>%1$s</h2><p>%2$s<br/>%3$s</p>%4$s %5$s",
					this, getBriefDescription(), getDetailedDescription(),
					(hasParams) ? MessageFormat
						.format(
							RootData.language
								.getString("function.desc.params"),
							ss.toString()) : "",
					(getRetType() != null) ? MessageFormat
						.format(
							RootData.language
								.getString("function.desc.returns"),
							getReturnDescription()) : "");
		return s;
	}
}
