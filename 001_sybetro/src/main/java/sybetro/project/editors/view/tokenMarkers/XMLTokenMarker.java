/*
 * Marks XML with the HTML marker, passing false to its constructor.
 */
package sybetro.project.editors.view.tokenMarkers;

/**
 * XML token marker.
 */
public class XMLTokenMarker extends HTMLTokenMarker
{
        public XMLTokenMarker()
        {
                super(false);
        }
}
