/*
 * Holds one function block's editor model in a form JAXB can read and write: its name, flags and
 * description, its I/O declarations in a FunctionIO, some text fields, and the viewables placed on
 * its canvas. updateViewables sorts a mixed list of viewables into lists by kind and into a
 * priority map keyed by block or output priority. After that, getBlockObjects and getOuts read
 * from the map, so they return items in ascending priority order. They fall back to their stored
 * lists only while the map is empty. syntaxCheck and canRemoveFunctionOut work on that same view,
 * and the name helpers turn FunctionIO entries into name and type pairs.
 */
package sybetro.project.fb;

import app.components.editor.cfcEditor.ObjectPin;
import app.components.editor.cfcEditor.Viewable;
import app.components.editor.cfcEditor.ViewableLink;
import app.moduls.iedpro.blockEditor.viewables.ViewableBlockObject;
import app.moduls.iedpro.blockEditor.viewables.ViewableComment;
import app.moduls.iedpro.blockEditor.viewables.ViewableIn;
import app.moduls.iedpro.blockEditor.viewables.ViewableOut;
import app.moduls.iedpro.model.blockEditor.BlockObject;
import app.moduls.iedpro.model.blockEditor.BlockParameterMemento;
import app.moduls.iedpro.model.blockEditor.CommonBlockObject;
import app.moduls.iedpro.model.blockEditor.InMemento;
import app.moduls.iedpro.model.blockEditor.LocalMemento;
import app.moduls.iedpro.model.blockEditor.Out;
import app.moduls.iedpro.model.blockEditor.OutMemento;
import app.moduls.iedpro.model.blockEditor.Pin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang3.tuple.Pair;

/**
 * With access type NONE, only the annotated fields are written or read, and propOrder fixes the
 * order of the child elements in the XML.
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "function")
@XmlType(propOrder = {
	"functionIO",
	"functionPrototype",
	"functionExpressionString",
	"typedef",
	"priorityMap",
	"ins",
	"comments",
	"outs",
	"blockObjects",
	"links",
	"relations"
})
public class FunctionBlock {
	public static String DEFAULT_EMPTY_PHISICAL = "";
	public static String DEFAULT_NAME_PHIS = "- Physical -";
	public static String DEFAULT_NAME_FUNC = "Functional";
	
	@XmlAttribute
	private String name;
	
	@XmlAttribute
	private boolean fb_c;
	
	@XmlAttribute
	private String description;
	
	@XmlElement(name ="io", type = FunctionIO.class)
	private FunctionIO functionIO = new FunctionIO();
	
	@XmlElement(name = "functionPrototype")
	private String functionPrototype;
	
	@XmlElement(name = "expression")
	private String functionExpressionString;
	
	@XmlElement(name="typedef")
	private String typedef;
	
	// Keys are priorities taken from the matching model objects, and a later put with the same key
	// replaces the earlier viewable.
	@XmlElement(name="priorityMap", type = ObjectPin.class)
	private TreeMap<Integer, Viewable> priorityMap = new TreeMap<>();
	
	@XmlElement(name="viewableIn", type = ViewableIn.class)	
	private List<ViewableIn> ins = new ArrayList<>();
	
	@XmlElement(name="viewableOut", type = ViewableOut.class)	
	private List<ViewableOut> outs = new ArrayList<>();
	
	@XmlElement(name="viewableBO", type = ViewableBlockObject.class)	
	private List<ViewableBlockObject> blockObjects = new ArrayList<>();
	
	@XmlElement(name="viewableLink", type = ViewableLink.class)	
	private List<ViewableLink> links = new ArrayList<>();
	
	@XmlElement(name="viewableComment", type = ViewableComment.class)
	private List<ViewableComment> comments = new ArrayList<>();
	
	@XmlElement(name ="relations" , type = ObjectPin.class)
	private Map <ObjectPin, ObjectPin> relations = new HashMap<>();
	
	
	public FunctionBlock() {
	}
	
	public FunctionBlock(String name, boolean fb_c) {
		super();
		this.name = name;
		this.fb_c = fb_c;
	}

	// Rebuilds every viewable collection from the given list. Ins, comments and links are kept in
	// the order they arrive. Outs and block objects go only into the priority map, so the outs and
	// blockObjects fields are left empty afterwards. A viewable whose kind matches none of the
	// checks is dropped.
	public void updateViewables(List <? extends Viewable> viewables, List<CommonBlockObject> blockPriorities) {
		// Passing a list to its own removeAll empties it in place, so anyone who got these lists
		// through the getters sees them emptied.
		ins.removeAll(ins);
		comments.removeAll(comments);
		blockObjects.removeAll(blockObjects);
		links.removeAll(links);
		outs.removeAll(outs);
		// Replaces the map rather than clearing it, so a map handed out earlier by getPriorityMap
		// keeps its old entries.
		priorityMap = new TreeMap<>();
		List<ViewableBlockObject> blockObjects2 = new ArrayList<>();
		for (Viewable viewable : viewables) {
			if (viewable instanceof ViewableIn) {
				((ViewableIn) viewable).setLinked(!((ViewableIn) viewable).getIn().getPin().getOtherSide().isEmpty());
				ins.add((ViewableIn) viewable);
				continue;
			}
			if(viewable instanceof ViewableComment) {
				comments.add((ViewableComment) viewable);
				continue;
			}	
			if (viewable instanceof ViewableOut) {
				ViewableOut vOut = (ViewableOut) viewable;
				// An out is kept only if blockPriorities holds an Out with the same name and the
				// same priority. For example, if the viewable's out is priority 3 and the model's
				// Out is priority 4, the out is dropped and stays unlinked.
				for (CommonBlockObject commonObject : blockPriorities) {
					// The cast through Object lets this instanceof check compile whatever the
					// static relation between CommonBlockObject and Out.
					if((Object) commonObject instanceof Out) {
						Out out = (Out) (Object) commonObject;
						if ( out.getName().equals(vOut.getOut().getName())) {
								if(out.getPriority() == vOut.getOut().getPriority()) {
								((ViewableOut) viewable).setLinked(
									!vOut.getOut().getPin().getOtherSide().isEmpty());
								// The first matching Out ends the search, so later entries with
								// the same name are never checked.
								priorityMap.put(out.getPriority(), viewable);
								break;								
							}
						}						
					}
				}
				continue;
			}
			if(viewable instanceof ViewableLink) {
				links.add((ViewableLink) viewable);
				continue;
			}
			// Block objects are collected first and placed into the map after the loop.
			if (viewable instanceof ViewableBlockObject) {
				blockObjects2.add((ViewableBlockObject) viewable);
			}			
		}
		// block objects are ordered in the priority map by the priority of the matching block
		for (ViewableBlockObject blockObject2 : blockObjects2) {				
			for (CommonBlockObject commonObject : blockPriorities) {
				// Only the name is matched here, not the priority, so the first BlockObject with
				// that name decides where the viewable sits in the map.
				if((Object) commonObject instanceof BlockObject) {
					BlockObject blockObj = (BlockObject) (Object) commonObject;
					if (blockObj.getName().equals(blockObject2.getBlockObject().getName())) {
						priorityMap.put(blockObj.getBlockPriority(), blockObject2);
						break;
					}
				}
			}
		}
	}
	
	public String getName() {
		return name;
	}
	
	public String getDescription() {
		return description;
	}
	public List<ViewableIn> getIns() {
		return ins;
	}
	
	public List<ViewableComment> getComments() {
		return comments;
	}
	// Builds a new list on each call while the map has entries, so adding to the result does not
	// change this block. If the map holds only outs, the result is an empty list rather than the
	// stored field.
	public List<ViewableBlockObject> getBlockObjects() {
		if(!priorityMap.isEmpty()) {
			List<ViewableBlockObject> blocks = new ArrayList<>();
			for (Viewable value : priorityMap.values()) {
				if(value instanceof ViewableBlockObject) {
					blocks.add((ViewableBlockObject)value);
				}
			}
			return blocks;
		}
		else {
			return blockObjects;
		}
	}

	// Works like getBlockObjects: with outs at priorities 3 and 1 in the map, it returns the
	// priority 1 out first.
	public List<ViewableOut> getOuts() {
		if(!priorityMap.isEmpty()) {
			List<ViewableOut> blocks = new ArrayList<>();
			for (Viewable value : priorityMap.values()) {
				if(value instanceof ViewableOut) {
					blocks.add((ViewableOut)value);
				}
			}
			return blocks;
		}
		else {
			return outs;
		}
	}

	public List<ViewableLink> getLinks() {
		return links;
	}

	public String getFunctionPrototype() {
		return functionPrototype;
	}
	
	public String getTypedef() {
		return typedef;
	}

	public String getFunctionExpression() {
		return functionExpressionString;
	}

	public Map<ObjectPin, ObjectPin> getRelations() {
		return relations;
	}
	

	public void setName(String name) {
		this.name = name;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}

	public void setIns(List<ViewableIn> ins) {
		this.ins = ins;
	}

	public void setComments(List<ViewableComment> comments) {
		this.comments = comments;
	}

	public void setBlockObjects(List<ViewableBlockObject> blockObjects) {
		this.blockObjects = blockObjects;
	}

	public void setOuts(List<ViewableOut> outs) {
		this.outs = outs;
	}

	public void setLinks(List<ViewableLink> links) {
		this.links = links;
	}

	public void setFunctionPrototype(String functionOutput) {
		this.functionPrototype = functionOutput;
	}
	
	public void setTypedef(String typedef) {
		this.typedef = typedef;
	}
	
	public void setFunctionExpression(String functionExpressionString) {
		this.functionExpressionString = functionExpressionString;
	}
	
	// Returns false as soon as any shown out carries the given name. The null check looks at the
	// field, but the scan goes through getOuts and so may read the priority map.
	public boolean canRemoveFunctionOut (String name) {
		if(outs == null) {
			return true;
		}
		for (ViewableOut vOut : getOuts()) {
			if(vOut.getOut().getName().equals(name)) {
				return false;
			}
		}
		return true;
	}
	
	// Scans the ins field directly, since ins never go into the priority map.
	public boolean canRemoveFunctionIn(String name) {
		if(ins == null) {
			return true;
		}
		for (ViewableIn vIn : ins) {
			if(vIn.getIn().getName().equals(name)) {
				return false;
			}
		}
		return true;
	}
	
	public FunctionIO getFunctionIO() {
		return functionIO;
	}

	public void setFunctionIO(FunctionIO functionIO) {
		this.functionIO = functionIO;
	}

	public void setRelations(Map<ObjectPin, ObjectPin> relations) {
		this.relations = relations;
	}

	// Returns the first problem found, or an empty string when none is found. Any block input pin
	// with nothing connected fails the check, except an enable En, which runs the block when open.
	public String syntaxCheck() {
		// A null outs field gives this message before any block is looked at.
		if(outs == null) {
			return "NO OUTPUT";
		}
		// Blocks are checked in priority order when the map is filled, so the first unconnected
		// block by priority is the one reported.
		for(ViewableBlockObject vbo : getBlockObjects()) {
			List <Pin> inList = vbo.getBlockObject().getInList();
			for (Pin pin : inList) {
				List<Pin> otherSide = pin.getOtherSide();
				// The constant is placed first in the comparison so that a null pin name counts as
				// not En instead of throwing.
				if(otherSide.isEmpty() && !"En".equals(pin.getPinName())) {
					return "Check input connection";
				}
				for (Pin pin2 : otherSide) {
				}				
			}
		}
		return "";
	}
	
	// Each pair is the entry's name and its C type, in the order FunctionIO returns them. The
	// three helpers that follow do the same for outs, parameters and locals.
	public List<Pair<String,String>> getFunctionInputNames() {
		List<Pair<String,String>> listNames = new ArrayList<>();
		for(InMemento in : functionIO.getFunctionIns()) {
			listNames.add(Pair.of(in.getName(),in.getTypeC()));
		}
		return listNames;
	}
	
	public List<Pair<String,String>> getFunctionOutNames() {
		List<Pair<String,String>> listNames = new ArrayList<>();
		for(OutMemento out : functionIO.getFunctionOuts()) {
			listNames.add(Pair.of(out.getName(),out.getTypeC()));
		}
		return listNames;
	}
	
	public List<Pair<String,String>> getFunctionParamNames() {
		List<Pair<String,String> > listNames = new ArrayList<>();
		for(BlockParameterMemento param : functionIO.getFunctionParams()) {
			listNames.add(Pair.of(param.getName(),param.getTypeC()));
		}
		return listNames;
	}
	
	public List<Pair<String,String>> getFunctionLocalNames() {
		List<Pair<String,String>> listNames = new ArrayList<>();
		for(LocalMemento local : functionIO.getFunctionLocals()) {
			listNames.add(Pair.of(local.getName(),local.getTypeC()));
		}
		return listNames;
	}


	public boolean isFb_c() {
		return fb_c;
	}

	public void setFb_c(boolean fb_c) {
		this.fb_c = fb_c;
	}

	// Returns the live map, so changes made through it affect what getOuts and getBlockObjects
	// return.
	public TreeMap<Integer, Viewable> getPriorityMap() {
		return priorityMap;
	}

	public void setPriorityMap(TreeMap<Integer, Viewable> priorityMap) {
		this.priorityMap = priorityMap;
	}
	
}
