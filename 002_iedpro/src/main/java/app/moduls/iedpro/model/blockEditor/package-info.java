/**
 * The function-block model. Classes that appear in a .jfb file are bound by JAXB with access type
 * NONE: only fields annotated here are written, so owners, links and listener lists never are.
 */
@XmlAccessorType(XmlAccessType.NONE)
package app.moduls.iedpro.model.blockEditor;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
