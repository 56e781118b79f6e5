/**
 * Block libraries of the palette. Nothing here is written to a file by JAXB.
 */
package app.moduls.iedpro.model.blockEditor.lib;
