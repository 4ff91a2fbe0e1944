/*
 * Saved reference to a linked view by its serial number.
 */
package app.raven.ui;

class ViewLinkState
	implements java.io.Serializable
{
	static final long serialVersionUID = -111109466578786407L;
	protected long viewSerialNumber;
}
